/*
 * Lets an object supply its own JSON text through toJSONString.
 */
package de.brilaro.core.json;

public interface JSONString {
	public String toJSONString();
}
