/*
 * Enumerates area subtypes; its single constant tags areas that hold a QR code for video storage.
 */
package de.brilaro.cewe.ppm;

public enum AreaSubType {
	QR_CODE_FOR_VIDEO_STORAGE
}
