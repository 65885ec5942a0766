/*
 * Parses a tracking reference made of underscore-separated parts, optionally followed by "||" and
 * URL-encoded JSON overrides. The static factories accept plain text, URLs or URIs and pull the
 * reference from the utm_term query parameter, or from a utm_term nested in a referrer parameter.
 * checkFormat keeps the first whitespace-free token and enforces the length and part-count limits
 * before the parts are split. The getters index into those parts, and Overrides decodes, holds and
 * re-encodes the optional override section.
 */
package de.brilaro.cewe.xtci;

import de.brilaro.core.json.JSONObject;
import de.brilaro.core.net.UtilNetwork;
import de.brilaro.core.text.UtilText;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import org.slf4j.LoggerFactory;

public class CREF {
    /**
     * Starts as an empty Overrides with all three fields null and is replaced only when the input
     * has a "||" section.
     */
    private Overrides mOverrides = new Overrides();
    private static final String UTM_TERM = "utm_term";
    /**
     * Holds at least five parts, as checkFormat ensures, and is read through the PART_IDX
     * constants.
     */
    private String[] mCref;

    private static final int PART_IDX_AGENCY = 0;
    private static final int PART_IDX_CAMPAIGNTYPE = 1;
    private static final int PART_IDX_CHANNEL = 2;
    private static final int PART_IDX_CREATIVEINFO = 3;
    private static final int PART_IDX_KEYACC = 4;
    private static final int PART_IDX_CLICKID = 5;

    private CREF(String cref) throws IllegalArgumentException {
        // For "a_b_c_d_5||x", split[0] is the reference and split[1] the encoded overrides;
        // further "||" pieces are ignored.
        if (cref.contains("||")) {
            final String[] split = cref.split("\\|\\|");
            mCref = checkFormat(split[0]).split("_");
            this.mOverrides = new Overrides(split[1]);
        } else {
            mCref = checkFormat(cref).split("_");
        }
    }


    private static String checkFormat(String cref) throws IllegalArgumentException {
        if (cref == null) {
            throw new IllegalArgumentException("cref is null");
        }
        // Only the text before the first whitespace counts, so "a_b_c_d_5 extra" becomes
        // "a_b_c_d_5"; a leading space gives an empty token that fails the part check.
        String first = cref.split("\\s+")[0];
        if (first.length() > 256) {
            throw new IllegalArgumentException("cref is longer than 256 characters: " + first);
        }
        // Five parts cover every getter up to the key account. split drops trailing empty parts,
        // so "a_b_c_d_" counts as four and is rejected.
        if (first.split("_").length < 5) {
            throw new IllegalArgumentException("cref does not consist of 5 or more parts: " + first);
        }
        return first;
    }

    public static CREF fromString(String s) throws IllegalArgumentException {
        try {
            // A MalformedURLException falls through to the text path below; an
            // IllegalArgumentException from fromURL still propagates.
            if (UtilNetwork.isURL(s)) {
                return fromURL(new URL(s));
            }
        } catch (MalformedURLException ignored) {
            //intentionally ignored
        }

        if (s.contains(UTM_TERM + "=")) {
            // Drops everything up to and including "utm_term=", so "x?utm_term=a_b_c_d_5" becomes
            // "a_b_c_d_5". Any trailing query parameters are dropped.
            s = s.substring(s.indexOf(UTM_TERM + "=") + UTM_TERM.length() + 1);
            int amp = s.indexOf('&');
            if (amp >= 0) {
                s = s.substring(0, amp);
            }
        }
        // Without utm_term the whole string goes to the constructor, which may still split off an
        // overrides section.
        return new CREF(s);
    }


    public static CREF fromURI(URI u) throws IllegalArgumentException {
        // There is no referrer fallback here, so a missing utm_term reaches checkFormat as null
        // and raises IllegalArgumentException.
        String cref = checkFormat(UtilNetwork.getQueryParameters(u).get(UTM_TERM));
        return new CREF(cref);
    }

    public static CREF fromURL(URL u) throws IllegalArgumentException {
        String cref = UtilNetwork.getQueryParameters(u).get(UTM_TERM);

        // crefs may also be passed within the referrer parameter
        if (cref == null) {
            String referrer = UtilNetwork.getQueryParameters(u).get("referrer");
            if (referrer == null) {
                throw new IllegalArgumentException("not a valid cref url " + u);
            }
            try {
                // The referrer value is itself a query string, so it is attached to a dummy base
                // URI to reuse the query parser; a referrer of "utm_term=a_b_c_d_5" yields
                // "a_b_c_d_5".
                URI uri = new URI("http://blub/?" + referrer);
                cref = UtilNetwork.getQueryParameters(uri).get(UTM_TERM);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // A referrer without utm_term leaves cref null here, and checkFormat rejects it.
        cref = checkFormat(cref);
        return new CREF(cref);
    }

    /**
     * The id of the (trading) agency
     */
    public String getAgency() {
        return mCref[PART_IDX_AGENCY];
    }

    /**
     * n_acq, wl_acq etc.
     */
    public String getCampaignType() {
        return mCref[PART_IDX_CAMPAIGNTYPE];
    }

    /**
     * online, flyer_43 etc.
     */
    public String getChannel() {
        return mCref[PART_IDX_CHANNEL];
    }

    /**
     * creative id/usage
     */
    public String getCreativeInfo() {
        return mCref[PART_IDX_CREATIVEINFO];
    }

    /**
     * keyaccount id (CEWE)
     */
    public Integer getKeyaccount() {
        try {
            // Parses the fifth part; a non-numeric value gives null instead of an exception.
            return Integer.parseInt(mCref[PART_IDX_KEYACC]);
        } catch (NumberFormatException ex) {
            // keyacc sometimes is missing
            return null;
        }
    }

    public String getClickId() {
        // Returns the click id only when there are exactly six parts; five or seven and more give
        // an empty string.
        return (mCref.length == 6 ? mCref[PART_IDX_CLICKID] : "");
    }

    /**
     * object that contains CREF overrides
     */
    public Overrides getOverrides() {
        return mOverrides;
    }

    /**
     * DO NOT USE THIS METHOD, USE toPersistableString() or toCREFString()
     */
    @Deprecated
    @Override
    public String toString() {
        // Gives the same text as toCREFString, with the overrides left out.
        return UtilText.join(mCref, '_');
    }

    /**
     * String-Representation of this CREF object
     * @return the CREF parts followed by the encoded overrides
     */
    public String toPersistableString() {
        // Always appends "||" and the encoded overrides, even default ones, matching the form the
        // constructor splits.
        return UtilText.join(mCref, '_') + "||" + mOverrides.toString();
    }

    /**
     * generates a CREF string without the overrides
     * @return
     */
    public String toCREFString() {
        return UtilText.join(mCref, '_');
    }

    public Integer getOverriddenKeyAccount() {
        // A key account set in the overrides wins; otherwise this falls back to getKeyaccount,
        // which may be null.
        if (mOverrides.getKeyAccount() != null) {
            return mOverrides.getKeyAccount();
        }
        return getKeyaccount();
    }

    /**
     * Whether the trading partner should be switched, as given by the overrides.
     * @return
     */
    public boolean getSwitchTradingPartner() {
        // Unboxes the override, so switchTradingPartner must be non-null; the string constructor
        // sets it, defaulting to true, whenever the JSON parses.
        return mOverrides.getSwitchTradingPartner();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CREF cref1 = (CREF) o;
        // Equal only if both the parts and the overrides match; hashCode combines the same two
        // values.
        if (!Arrays.equals(mCref, cref1.mCref)) return false;
        if (!mOverrides.equals(cref1.mOverrides)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mOverrides) * 31 + Arrays.hashCode(mCref);
    }


    /**
     * A non-static inner class, so every instance belongs to an enclosing CREF.
     */
    public class Overrides {
        String land = null;
        Integer keyAccount = null;
        Boolean switchTradingPartner = null;

        public Overrides() {}

        /**
         * Expects URL-encoded JSON with the optional keys land, keyAccount and
         * switchTradingPartner; a decode or parse failure is logged and leaves the fields assigned
         * so far.
         */
        public Overrides(String overridesString) {
            if (overridesString == null) {
                return;
            }
            try {
                String decoded = URLDecoder.decode(overridesString, StandardCharsets.UTF_8.name());
                JSONObject json = new JSONObject(decoded);
                // An absent land stays null, as in a default Overrides.
                this.land = json.optString("land", null);
                // -1337 marks an absent keyAccount, so the field then stays null; a stored value
                // of -1337 is treated the same way.
                int ka = json.optInt("keyAccount", -1337);
                if (ka != -1337) {
                    this.keyAccount = ka;
                }

                // Unlike the other fields, an absent switchTradingPartner becomes true rather than
                // null once JSON is parsed.
                switchTradingPartner = json.optBoolean("switchTradingPartner", true);
            } catch (Throwable t) {
                LoggerFactory.getLogger(CREF.class).error(t.toString());
            }
        }

        public void setLand(String land) {
            this.land = land;
        }

        public void setKeyAccount(Integer keyAccount) {
            this.keyAccount = keyAccount;
        }

        public String getLand() {
            return land;
        }

        public Integer getKeyAccount() {
            return keyAccount;
        }

        public Boolean getSwitchTradingPartner() {
            return switchTradingPartner;
        }

        public void setSwitchTradingPartner(Boolean switchTradingPartner) {
            this.switchTradingPartner = switchTradingPartner;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            json.put("land", land);
            json.put("keyAccount", keyAccount);
            json.put("switchTradingPartner", switchTradingPartner);
            try {
                // The inverse of the URLDecoder step in the string constructor.
                return URLEncoder.encode(json.toString(), StandardCharsets.UTF_8.name());
            } catch (UnsupportedEncodingException e) {
                LoggerFactory.getLogger(CREF.class).error(e.toString());
            }

            // Reached only if UTF-8 were unsupported, which the Java platform rules out; the raw
            // JSON is returned then.
            return json.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Overrides overrides = (Overrides) o;
            if (!Objects.equals(land, overrides.land)) return false;
            if (!Objects.equals(keyAccount, overrides.keyAccount)) return false;
            if (!Objects.equals(switchTradingPartner, overrides.switchTradingPartner)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(land, keyAccount, switchTradingPartner);
        }
    }
}
