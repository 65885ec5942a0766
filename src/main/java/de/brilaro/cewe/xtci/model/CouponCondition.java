/*
 * Holds a coupon condition's single art_id attribute as a primitive int, read through getArtId; if
 * it is never set, it keeps Java's default of 0.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * An article a coupon applies to.
 */
@Root(name = "condition")
public class CouponCondition implements Serializable {
	@Attribute(name = "art_id")
	private int artId;

	public int getArtId() {
		return artId;
	}
}
