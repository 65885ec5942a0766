package de.brilaro.android.core.api;

import static de.brilaro.android.core.api.Devices$Device.*;
import static de.brilaro.android.core.api.Devices$Manufacturer.*;

/**
 * Groups Device models into product lines, so a Bug can name a whole line at once.
 */
public enum Devices$ProductLine
{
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

	private Devices$Manufacturer	manufacturer;
	private Devices$Device[]		devices;

	/**
	 * Keeps the varargs array as given; a line listed with no models never matches any device.
	 */
	private Devices$ProductLine(final Devices$Manufacturer manufacturer, final Devices$Device... devices)
	{
		this.manufacturer = manufacturer;
		this.devices = devices;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this line for every
	 * later lookup.
	 */
	public Devices$Device[] getDevices()
	{
		return devices;
	}
}
