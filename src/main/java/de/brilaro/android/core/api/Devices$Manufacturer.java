package de.brilaro.android.core.api;

/**
 * Makers referenced by ProductLine; some values may have no line of their own.
 */
public enum Devices$Manufacturer
{
	Samsung, LG, Amazon, HTC, Sony;
}
