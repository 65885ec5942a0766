/*
 * Keeps a table of phone models, groups them into product lines with their maker, and ties each
 * known bug to the models it affects. Each device matches its model string against Build.MODEL. A
 * bug is given either a list of devices or a list of product lines; the product-line form is
 * expanded into devices once, when the constant is built. At run time a bug checks the current
 * model against that list.
 */
package de.brilaro.android.core.api;

import static de.brilaro.android.core.api.Devices.Device.*;
import static de.brilaro.android.core.api.Devices.Manufacturer.*;
import static de.brilaro.android.core.api.Devices.ProductLine.*;

import android.os.Build;

import java.util.LinkedList;

/**
 * Known devices, their product lines and makers, and the bugs known on them.
 */
public final class Devices
{
	/**
	 * Only the nested enums are used, so the class is never instantiated.
	 */
	private Devices()
	{
	}

	public enum Device
	{
		/**
		 * The string is compared exactly with Build.MODEL. SGH-I927 is listed twice, as
		 * Samsung_SG2_6 and Samsung_SG2_17, so both constants match that model.
		 */
		Samsung_SG2_1("GT-I9100G"),// S2
		Samsung_SG2_2("GT-I9210T"), // S2
		Samsung_SG2_3("GT-I9100M"), // S2
		Samsung_SG2_4("SGH-I757M"), // S2
		Samsung_SG2_5("SGH-I727R"), // S2
		Samsung_SG2_6("SGH-I927"), // S2
		Samsung_SG2_7("SGH-T989D"),
		Samsung_SG2_8("GT-I9108"), // S2
		Samsung_SG2_9("GT-I9100P"), // S2
		Samsung_SG2_10("ISW11SC"), // S2
		Samsung_SG2_11("SC-02C"),
		Samsung_SG2_12("SHW-M250K"), // S2
		Samsung_SG2_13("SHW-M250L"), // S2
		Samsung_SG2_14("SHW-M250S"), // S2
		Samsung_SG2_15("SGH-I777"), // S2
		Samsung_SG2_16("SGH-I727"), // S2
		Samsung_SG2_17("SGH-I927"), // S2
		Samsung_SG2_18("SPH-D710"),
		Samsung_SG2_19("SGH-T989"),
		Samsung_SG2_20("SCH-R760"),
		Samsung_SG2_21("GT-I9105"), // S2
		Samsung_SG2("GT-I9100"), // S2
		Samsung_SG3_1("GT-I9300"),
		Samsung_GalaxyNote1_1("GT-N7000"),
		Samsung_GalaxyNote2_1("GT-N7100"),
		Samsung_GalaxyNote10_1("SM-P600"),
		Samsung_GalaxyTabA("SM-T555"),
		Samsung_GalaxyTab3("SM-T311"),
		LG_Nexus_4("Nexus 4"),
		LG_Optimus_Black("LG-P970"), LG_Optimus_L5("LG-E612g"), LG_Optimus_L5_2("LG-E610"), LG_Optimus_L7(
				"LG-P700"), LG_Optimus_G("LG-E970"), LG_Optimus_4G("LG-LS970"), Samsung_SG4_1(
				"GT-I9500"), Samsung_SG4_2("HV-E300K"), Samsung_SG4_3("HV-E300L"), Samsung_SG4_4(
				"HV-E300S"), Samsung_SG4_5("GT-I9505"), Samsung_SG4_6("SGH-I337"), Samsung_SG4_7(
				"SGH-M919"), Samsung_SG4_8("SCH-I545"), Samsung_SG4_9("SPH-L720"), Samsung_SG4_10(
				"SCH-R970"), Samsung_SG4_11("GT-I9508"), Samsung_SG4_12("SCH-I959"), Samsung_SG4_13(
				"GT-I9502"), Samsung_SG4_14("SGH-N045"), Samsung_SG4_Mini_1("GT-I9195"), Kindle_Fire_1st_Gen(
				"Kindle Fire"), Kindle_Fire_2nd_Gen("KFOT"), Kindle_Fire_HD_7_Zoll_2nd_Gen("KFTT"), Kindle_Fire_HD_8_9_Zoll_2dn_Gen_WIFI(
				"WFJWI"), Kindle_Fire_HD_8_9_Zoll_2dn_Gen_WAN("WFJWA"), Kindle_Fire_HD_7_Zoll_3nd_Gen(
				"KFSOWI"), Kindle_3HT7G("3HT7G"), Kindle_Fire_HDX_7_Zoll_3rd_Gen_WIFI(
				"KFJWI"), Kindle_Fire_HDX_7_Zoll_3rd_Gen_WAN("KFTHWA"), Kindle_Fire_HDX_8_9_Zoll_3rd_Gen_WAN(
				"KFAPWA"), Kindle_Fire_HDX_8_9_Zoll_3rd_Gen_WIFI("KFAPWI"), Sony_Z1("C6902");

		private String	model;

		private Device(final String model)
		{
			this.model = model;
		}

		public boolean isCurrentDevice()
		{
			// The comparison is case-sensitive and whole-string, so a model reported with a
			// different case or an extra suffix does not match.
			return Build.MODEL.equals(model);
		}

	}

	public enum ProductLine
	{
		/**
		 * The generic Samsung_SG2 ("GT-I9100") is listed last, after the regional variants.
		 */
		GalaxyS2(Samsung, Samsung_SG2_1, Samsung_SG2_2, Samsung_SG2_3, Samsung_SG2_4, Samsung_SG2_5,
				Samsung_SG2_6, Samsung_SG2_7, Samsung_SG2_8, Samsung_SG2_9, Samsung_SG2_10,
				Samsung_SG2_11, Samsung_SG2_12, Samsung_SG2_13, Samsung_SG2_14, Samsung_SG2_15,
				Samsung_SG2_16, Samsung_SG2_17, Samsung_SG2_18, Samsung_SG2_19, Samsung_SG2_20,
				Samsung_SG2_21, Samsung_SG2), GalaxyS3(Samsung, Samsung_SG3_1), Nexus4(LG,
				LG_Nexus_4), Optimus_Black(LG, LG_Optimus_Black), Optimus_G(LG, LG_Optimus_G,
				LG_Optimus_4G), Optimus_L(LG, LG_Optimus_L5, LG_Optimus_L5_2, LG_Optimus_L7), GalaxyNote1(
				Samsung, Samsung_GalaxyNote1_1), GalaxyNote2(Samsung, Samsung_GalaxyNote2_1), GalaxyS4(
				Samsung, Samsung_SG4_1, Samsung_SG4_2, Samsung_SG4_3, Samsung_SG4_4, Samsung_SG4_5,
				Samsung_SG4_6, Samsung_SG4_7, Samsung_SG4_8, Samsung_SG4_9, Samsung_SG4_10,
				Samsung_SG4_11, Samsung_SG4_12, Samsung_SG4_13, Samsung_SG4_14), GalaxyS4Mini(Samsung,
				Samsung_SG4_Mini_1), Kindle(Amazon, Kindle_Fire_1st_Gen, Kindle_Fire_2nd_Gen,
				Kindle_Fire_HD_7_Zoll_2nd_Gen, Kindle_Fire_HD_7_Zoll_3nd_Gen,
				Kindle_Fire_HD_8_9_Zoll_2dn_Gen_WIFI, Kindle_Fire_HD_8_9_Zoll_2dn_Gen_WAN, Kindle_3HT7G,
				Kindle_Fire_HDX_7_Zoll_3rd_Gen_WIFI, Kindle_Fire_HDX_7_Zoll_3rd_Gen_WAN,
				Kindle_Fire_HDX_8_9_Zoll_3rd_Gen_WAN, Kindle_Fire_HDX_8_9_Zoll_3rd_Gen_WIFI), Sony_Z(
				Sony, Sony_Z1);

		private Manufacturer	manufacturer;
		private Device[]		devices;

		private ProductLine(final Manufacturer manufacturer, final Device... devices)
		{
			this.manufacturer = manufacturer;
			this.devices = devices;
		}

		/**
		 * Returns the enum's own array rather than a copy, so writing into it changes the product
		 * line for every bug built from it afterwards.
		 */
		public Device[] getDevices()
		{
			return devices;
		}
	}

	public enum Manufacturer
	{
		Samsung, LG, Amazon, HTC, Sony;
	}

	/**
	 * Enumerates all known bugs on special {@link Device devices}
	 * 
	 */
	public enum Bug {

		/**
		 * Java picks the constructor by the argument type. Most constants pass product lines,
		 * while BROKEN_CLIP_RECT_WITH_ROTATION, BROKEN_DRAWING_LIFECYCLE and
		 * PERFORMANCE_LAGS_WITH_MANY_LARGE_BITMAPS pass single devices, so one constant cannot mix
		 * the two kinds.
		 */
		COULD_NOT_START_PREVIEW(Optimus_G, Optimus_L), INVERTED_DEVICEORIENTATION_LANDSCAPEMODE(
				Kindle), FULLSCREEN_NOT_SUPPORTED_FOR_FRONT_CAM(
		GalaxyS4Mini), GS4MINI_MAX_PREVIEW_SIZE_UNSUPPORTED_ON_FRONT_CAM(GalaxyS4Mini),
		BROKEN_CONTINUOUS_FOCUS(Nexus4), BROKEN_INFINITY_FOCUS(GalaxyNote1, GalaxyNote2, GalaxyS4), BROKEN_MAKRO_FOCUS(
				GalaxyS4), BROKEN_CLIP_RECT_WITH_ROTATION(Samsung_SG4_Mini_1, Samsung_GalaxyTabA,
				Samsung_SG3_1), BROKEN_ORIENTATION_LOCK(GalaxyNote2, GalaxyNote1, GalaxyS2), KEYBOARD_IGNORES_NO_SUGGESTIONS_FLAG(GalaxyS2, GalaxyNote1, GalaxyNote2, GalaxyS3, GalaxyS4, GalaxyS4Mini),
		BROKEN_DRAWING_LIFECYCLE(Samsung_GalaxyNote1_1, Samsung_SG4_Mini_1, Samsung_GalaxyTabA,
				Samsung_SG3_1),
		/**
		 * Performance lags when many large bitmaps are in memory
		 */
		PERFORMANCE_LAGS_WITH_MANY_LARGE_BITMAPS(Samsung_GalaxyNote10_1, Samsung_GalaxyTab3);

		private Device[]	devices;

		/**
		 * The varargs array is kept as given, and its order is the search order of
		 * getAffectedDevice.
		 */
		private Bug(final Device... devices) {
			this.devices = devices;
		}

		/**
		 * Adds the devices included in the given product line with varargs-constructor
		 * 
		 * @param productlines
		 */
		private Bug(final ProductLine... productlines) {
			// Flattens the lines in argument order. For example, BROKEN_INFINITY_FOCUS
			// (GalaxyNote1, GalaxyNote2, GalaxyS4) becomes 1 + 1 + 14 = 16 devices, Note 1 first.
			final LinkedList<Device> devices = new LinkedList<Device>();

			for (final ProductLine productline : productlines) {
				final Device[] productlineDevices = productline.getDevices();
				for (final Device pd : productlineDevices) {
					devices.add(pd);
				}
			}
			this.devices = devices.toArray(new Device[devices.size()]);

		}

		/**
		 * Returns the first listed device whose model equals Build.MODEL, or null when none does.
		 * On an SGH-I927, BROKEN_ORIENTATION_LOCK finds Samsung_SG2_6 before Samsung_SG2_17,
		 * because the GalaxyS2 list has it first.
		 */
		public Device getAffectedDevice() {
			for (final Device device : devices) {
				if (device.isCurrentDevice()) {
					return device;
				}
			}
			return null;
		}

		public boolean isAffected() {
			// Scans the device list again on every call, since the result is not stored.
			return getAffectedDevice() != null;
		}

	}
}
