/*
 * Enumerates fixed keyaccounts, each with a numeric id, a country and a flag that marks it as a
 * keyaccount group. getKeyaccountGroups scans values() in declaration order and collects the
 * flagged entries into a new list on every call. Nothing in the enum checks that ids are unique,
 * and no lookup by id is offered.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.core.i18n.CountryCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyaccount data: id and country of each keyaccount,
 * with keyaccountgroups flagged as such.
 */
public enum XTCIKeyaccount {

	/**
	 * The entries from here through DK_MC are the ones flagged true, so they form the list that
	 * getKeyaccountGroups returns.
	 */
	DE_MC_TEST(10422, CountryCode.DE, true),
	DE_MC(23617, CountryCode.DE, true),
	AT_MC(28493, CountryCode.AT, true),
	CH_MC(28801, CountryCode.CH, true),
	CZ_MC(24985, CountryCode.CZ, true),
	PL_MC(25523, CountryCode.PL, true),
	GB_MC(28629, CountryCode.GB, true),
	NL_MC(28641, CountryCode.NL, true),
	BE_MC(28642, CountryCode.BE, true),
	SE_MC(28635, CountryCode.SE, true),
	NO_MC(28632, CountryCode.NO, true),
	DK_MC(28894, CountryCode.DK, true),

	DE_SC_OFS(6822, CountryCode.DE, false),
	DE_SC_DM(1320, CountryCode.DE, false),
	DE_SC_MUELLER(3018, CountryCode.DE, false),
	DE_SC_BUDNI(1773, CountryCode.DE, false),
	DE_SC_SATURN(2363, CountryCode.DE, false),
	DE_CW_FRIENDS_AND_FAMILY(11665, CountryCode.DE, false),
	DE_CW_PIXUM(1291, CountryCode.DE, false),
	PL_SC_ROSSMANN(1661, CountryCode.PL, false),
	CZ_SC_FOTOLAB(4860, CountryCode.CZ, false),
	AT_SC_BIPA(14, CountryCode.AT, false),
	DE_SC_RINGPHOTO(15079, CountryCode.DE, false),
	FR_SC_LECLRK(8463, CountryCode.FR, false),
	DE_SC_EDEKA(24273, CountryCode.DE, false),
	GB_SC_SMARTPHOTO(28650, CountryCode.GB, false),
	NL_SC_KRUIDVAT(5, CountryCode.NL, false),
	BR_SC_REVELA_WEB(29613, CountryCode.BR, false)
	;

	private final int id;
	private final CountryCode country;
	private final boolean keyaccountGroup;

	XTCIKeyaccount(int id, CountryCode country, boolean keyaccountGroup){
		this.id = id;
		this.country = country;
		this.keyaccountGroup = keyaccountGroup;
	}

	/**
	 * Returns a fresh ArrayList each time, so a caller can change it without touching other
	 * callers' lists.
	 */
	public static List<XTCIKeyaccount> getKeyaccountGroups() {
		ArrayList<XTCIKeyaccount> groups = new ArrayList<XTCIKeyaccount>();
		for (XTCIKeyaccount xtciKeyaccount : values()) {
			if (xtciKeyaccount.keyaccountGroup) {
				groups.add(xtciKeyaccount);
			}
		}
		return groups;
	}

	public int getId() {
		return id;
	}

	public CountryCode getCountry() {
		return country;
	}

	public boolean isGroup() {
		return keyaccountGroup;
	}

	public String toStringDebug() {
		// Joins the constant name, the id and the country's string form, for example "DE_MC: 23617
		// in " followed by the country.
		return name() + ": " + id + " in " + country;
	}
}
