/*
 * Holds three integer password limits, a minimum character count and two word values, set through
 * the three-argument constructor; the no-argument constructor leaves all three at 0, and the class
 * itself has no setters. Equality and hashing use all three values.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name="password_policy")
public class PasswordPolicy implements Serializable{
	
	@Attribute(name="min_characters")
	int minCharacters;
	
	@Attribute(name = "green_word")
	int greenWord;
	
	@Attribute(name = "yellow_word")
	int yellowWord;
	
	public PasswordPolicy(){}
	
	public PasswordPolicy(int minCharacters, int greenWord, int yellowWord){
		this.minCharacters = minCharacters;
		this.greenWord = greenWord;
		this.yellowWord = yellowWord;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PasswordPolicy other = (PasswordPolicy) obj;
		if(minCharacters != other.minCharacters ||
			yellowWord != other.yellowWord ||
			greenWord != other.greenWord){
			return false;
		}else{
			return true;
		}
	} 

	/**
	 * Example: minCharacters 8, greenWord 3 and yellowWord 2 give 31+8=39, then 39*31+3=1212, then
	 * 1212*31+2=37574.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + minCharacters;
		result = prime * result + greenWord;
		result = prime * result + yellowWord;
		return result;
	}

	public int getMinCharacters() {
		return minCharacters;
	}
	
	public int getGreenWord() {
		return greenWord;
	}
	
	public int getYellowWord() {
		return yellowWord;
	}
	
  
}
