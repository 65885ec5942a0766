package de.brilaro.android_native.wdyImageMetaData;

/** Wrapper class for the resource identifiers of this modules packages. */
@SuppressWarnings({ "unchecked" })
public final class R {
	private R() {
		super();
	}
}
