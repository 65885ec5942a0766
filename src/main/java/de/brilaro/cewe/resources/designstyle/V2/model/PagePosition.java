/*
 * Parses a page position string into one int: positive constants for defined and undefined, and
 * zero or a negative offset for positions counted back from the last page.
 */
package de.brilaro.cewe.resources.designstyle.V2.model;

import de.brilaro.cewe.resources.designstyle.V2.exceptions.InvalidPagePositionException;

import java.util.regex.Pattern;

public class PagePosition {
	public static final int POS_DEFINED = 1;
	public static final int POS_UNDEFINED = 2;
	int mValue;

	/**
	 * Also true for a PagePosition built with the no-argument constructor, whose value is 0.
	 */
	public boolean isOffsetToLastPage() {
		return mValue<=0;
	}
	public boolean isUndefinedPage(){
		return mValue==POS_UNDEFINED;
	}
	
	public boolean isNextUndefinedPage(){
		return mValue==POS_DEFINED;
	}

	public int getOffsetToLastPage() {
		return mValue;
	}
	
	/**
	 * The group may repeat, so a value like last-1-2 passes here and is rejected later by
	 * parseInt; offsets using the digits 0 or 9 are rejected outright.
	 */
	private static Pattern sPattern = Pattern
			.compile("undefined|defined|last(-[1-8]{1})*");
	
	public PagePosition(){
		
	}
	
	public PagePosition(int i){
		mValue = i;
		
	}
	
	public static PagePosition fromXML(String value)
			throws InvalidPagePositionException {
		// A null value is not handled here; the two-argument overload substitutes a default for a
		// null or empty value.
		if (!sPattern.matcher(value).matches()) {
			throw new InvalidPagePositionException(value);
		} 
			if(value.equals("defined")){
				return new PagePosition(POS_DEFINED);
			}else if(value.equals("undefined")){
				return new PagePosition(POS_UNDEFINED);
			}else if(value.equals("last")){
				return new PagePosition(0);
			}else if(value.startsWith("last-")){
				try {
					// keeps the minus sign, so the offset is negative
					int offset = Integer.parseInt(value.substring("last"
							.length()));
					return new PagePosition(offset);
				} catch (NumberFormatException e) {
					throw new InvalidPagePositionException(value);
				}
			}else{
				throw new InvalidPagePositionException(value);
			}
				

	}
	public static PagePosition fromXML(String value, String defaultValue)
			throws InvalidPagePositionException {
		if(value==null||value.isEmpty()){
			return fromXML(defaultValue);
		}
		return fromXML(value);
	}

}
