package de.brilaro.android.core.api;

import android.os.Build;

/**
 * Known handset models, each keyed by the exact string the device reports as Build.MODEL.
 */
public enum Devices$Device
{
	/**
	 * Several constants share the same model string, so more than one constant can match the same
	 * handset.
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

	/**
	 * The string must match Build.MODEL exactly, including case and spaces, or the device is never
	 * recognised.
	 */
	private Devices$Device(final String model)
	{
		this.model = model;
	}

	/**
	 * Uses an exact, case-sensitive comparison; a prefix or a variant suffix on the model string
	 * does not count as a match.
	 */
	public boolean isCurrentDevice()
	{
		return Build.MODEL.equals(model);
	}

}
