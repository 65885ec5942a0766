package de.brilaro.android.core.api;

import static de.brilaro.android.core.api.Devices$Device.*;
import static de.brilaro.android.core.api.Devices$ProductLine.*;

import java.util.LinkedList;

/**
 * Enumerates all known bugs on special {@link Devices$Device devices}
 * 
 */
public enum Devices$Bug {

	/**
	 * Constants listing product lines use the ProductLine constructor; constants listing single
	 * models use the Device constructor.
	 */
	COULD_NOT_START_PREVIEW(Optimus_G, Optimus_L), INVERTED_DEVICEORIENTATION_LANDSCAPEMODE(
			Kindle), FULLSCREEN_NOT_SUPPORTED_FOR_FRONT_CAM(
	GalaxyS4Mini), GS4MINI_MAX_PREVIEW_SIZE_UNSUPPORTED_ON_FRONT_CAM(GalaxyS4Mini),
	/**
	 * BROKEN_CLIP_RECT_WITH_ROTATION names single models, so it affects only those models, not
	 * their whole product lines.
	 */
	BROKEN_CONTINUOUS_FOCUS(Nexus4), BROKEN_INFINITY_FOCUS(GalaxyNote1, GalaxyNote2, GalaxyS4), BROKEN_MAKRO_FOCUS(
			GalaxyS4), BROKEN_CLIP_RECT_WITH_ROTATION(Samsung_SG4_Mini_1, Samsung_GalaxyTabA,
			Samsung_SG3_1), BROKEN_ORIENTATION_LOCK(GalaxyNote2, GalaxyNote1, GalaxyS2), KEYBOARD_IGNORES_NO_SUGGESTIONS_FLAG(GalaxyS2, GalaxyNote1, GalaxyNote2, GalaxyS3, GalaxyS4, GalaxyS4Mini),
	BROKEN_DRAWING_LIFECYCLE(Samsung_GalaxyNote1_1, Samsung_SG4_Mini_1, Samsung_GalaxyTabA,
			Samsung_SG3_1),
	/**
	 * Performance lags when many large bitmaps are in memory
	 */
	PERFORMANCE_LAGS_WITH_MANY_LARGE_BITMAPS(Samsung_GalaxyNote10_1, Samsung_GalaxyTab3);

	/**
	 * Fixed when each constant is built; with no arguments it is empty, and that bug then never
	 * reports an affected device.
	 */
	private Devices$Device[]	devices;

	private Devices$Bug(final Devices$Device... devices) {
		this.devices = devices;
	}

	/**
	 * Adds the devices included in the given product line with varargs-constructor
	 * 
	 * @param productlines
	 */
	private Devices$Bug(final Devices$ProductLine... productlines) {
		// Copies every line's models in argument order, so duplicates across lines stay in the
		// list.
		final LinkedList<Devices$Device> devices = new LinkedList<Devices$Device>();

		for (final Devices$ProductLine productline : productlines) {
			final Devices$Device[] productlineDevices = productline.getDevices();
			for (final Devices$Device pd : productlineDevices) {
				devices.add(pd);
			}
		}
		this.devices = devices.toArray(new Devices$Device[devices.size()]);

	}

	/**
	 * Returns the first listed model that matches the running device, or null if none matches.
	 */
	public Devices$Device getAffectedDevice() {
		for (final Devices$Device device : devices) {
			if (device.isCurrentDevice()) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Checks Build.MODEL again on each call; nothing is cached.
	 */
	public boolean isAffected() {
		return getAffectedDevice() != null;
	}

}
