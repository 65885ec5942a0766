/*
 * Contract for a named entry stored as strings, with a value, a default value, a derived value, a
 * description and a type name. Typed accessors read and write the same entry as boolean, int,
 * Date, Serializable or String. Overloads that take a def argument return a primitive or non-null
 * fallback, while those without it return wrapper types.
 */
package de.brilaro.core.collections;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * Simple marshalling used for configurations for example.
 * 
 *
 */
public interface IEntry
{
	public java.lang.String getName();
	
	public java.lang.String getValue();
	public java.lang.String getDefaultValue();
	public java.lang.String getDerivedValue();
	public void setValue(java.lang.String value);
	public void setDefaultValue(java.lang.String value);
	public java.lang.String getDescription();
	public void setDescription(java.lang.String value);
	public java.lang.String getTypeName();
	public Class<?> getType() throws ClassNotFoundException;
	public void setType(Class<?> clazz);
	
	public void setBoolean(boolean value);
	public Boolean getBoolean();
	public boolean getBoolean(boolean def);
	
	public void setInteger(int value);
	public Integer getInteger();
	public int getInteger(int def);
	
	public void setDate(Date value);
	public Date getDate();
	
	/**
	 * Reading a Serializable can fail with an I/O or class-loading error, so callers must handle
	 * both.
	 */
	public Serializable getSerializable() throws IOException, ClassNotFoundException;
	public void setSerializable(Serializable serializable);
	
	public void setString(String value);
	public String getString();
	public String getString(String def);
}
