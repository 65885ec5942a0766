/*
 * Deprecated holder of shared values: client ids and names, a client group, transfer models, input
 * sources, product group ids, currency codes and delivery types, all exposed as public static
 * fields.
 */
package de.brilaro.cewe.xtci.model;

@Deprecated
public class CeWeTags {
	/**
	 * Unlike the fields from TRANSFER_MODEL_STATIC on, these five strings are not final, so a
	 * reader gets whatever value they hold at that moment.
	 */
	public static String CLIENT_ID_ANDROID_MKV = "55";
	public static String CLIENT_NAME_ANDROID_MKV = "Android MKV [xtci]";
	public static String CLIENT_ID_ANDROID_EKV = "79";
	public static String CLIENT_NAME_ANDROID_EKV = "Android [xtci]";
	public static String CLIENT_GROUP_MPS = "MPS";

	public static final int TRANSFER_MODEL_STATIC = 1;
	public static final int TRANSFER_MODEL_DYNAMIC = 2;

	public static final int INPUT_SOURCE_INTERNET = 0;
	public static final int INPUT_SOURCE_ENVELOPE = 1;
	public static final int INPUT_SOURCE_MOBILE = 2;
	public static final int INPUT_SOURCE_EXTERN_INTERNET = 3;
	public static final int INPUT_SOURCE_KIOSK = 4;

	/**
	 * The group ids are neither contiguous nor declared in numeric order.
	 */
	public static final int GROUP_STANDARD_FOTOS = 1;
	public static final int GROUP_FOTOBUECHER = 5;
	public static final int GROUP_POSTER = 3;
	public static final int GROUP_GESCHENKE = 4;
	public static final int GROUP_KALENDE = 6;
	public static final int GROUP_LEINWAENDE = 10;
	public static final int GROUP_PREMIUM_FOTOS = 18;
	
	public static final String CURRENCY_EURO = "EUR";
	public static final String CURRENCY_USD = "USD";

	public static final int DELIVERY_TYPE_POS = 0;
	public static final int DELIVERY_TYPE_MAIL = 1;
	public static final int DELIVERY_TYPE_ONSITE = 2;
}
