package de.brilaro.grendel.xml;

/**
 * Defines the scale type of an image
 */
public enum ScaleType
{
	/**
	 * Order of the constants sets their ordinal values.
	 */
	centerCrop, fitCenter, stretch;
}
