/*
 * Lists the supported currencies by their ISO 4217 letter code. Each constant carries a display
 * name, a local symbol, a numeric code and the countries that use it. UNKOWN has no countries, so
 * its countries array is empty. getByCode maps a letter code back to a constant.
 */
package de.brilaro.core.i18n;

public enum CurrencyCode {
    HRK("Croatic Kuna", "kn", 191, CountryCode.HR), RSD("Serbic dinar", "RSD", 941, CountryCode.RS), BRL("Brazilian real", "R$", 986, CountryCode.BR), EUR("Euro", "\u20AC", 978, CountryCode.DE, CountryCode.AT), NOK("Norwegian krone", "kr", 578, CountryCode.NO), CHF("Swiss franc", "CHF", 756, CountryCode.CH), GBP(
            "Great Britain Pound",
            "\u00A3",
            826,
            CountryCode.GB), CZK("Koruna česká", "Kč", 203, CountryCode.CZ), PLN("Polish złoty", "zł", 985, CountryCode.PL), DKK("Danish krone", "kr", 208, CountryCode.DK, CountryCode.FO, CountryCode.GL), SEK(
            "Swedish krona",
            "kr",
            752,
            CountryCode.SE), RON("Leu", "Lei", 4217, CountryCode.RO), HUF("Forint", "Ft", 348, CountryCode.HU), TRY("Turkish Lira", "TL", 949, CountryCode.TR), USD("United States dollar", "$", 840, CountryCode.US), CAD("Canadian dollar", "CA$", 124, CountryCode.CA), UNKOWN(
            "unkown",
            "-",
            0);

    /**
     * These are the countries passed to the constructor, one or more per currency except UNKOWN.
     */
    private CountryCode[] countries;
    private String name;
    private int numeric;
    private String symbol;

    private CurrencyCode(String name, String localizedSymbol, int numeric, CountryCode... country) {
        this.countries = country;
        this.name = name;
        this.numeric = numeric;
        this.symbol = localizedSymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getISOCode() {
        return name(); // this is also the iso currency code as defined by ISO 4217
    }

    /**
     * The lookup needs the exact constant name, so "eur" returns null. Enum.valueOf throws on an
     * unknown name or a null code, and both cases are caught here and turned into null.
     */
    public static CurrencyCode getByCode(String code) {

        try {
            return Enum.valueOf(CurrencyCode.class, code);
        } catch (Exception e) {
            return null;
        }

    }


}
