/*
 * Carries four attribution strings and an ignore flag taken from a deep link value, and passes
 * them between Android components as a Parcelable. Two entry points in the companion find the raw
 * value: parse reads it from a URI query parameter, and fromConversionDataOrNull reads it from a
 * conversion-data map. Both hand the value to parseDeepLinkValue, which URL-decodes it and splits
 * it on "||". writeToParcel and CREATOR must keep the same field order.
 */
package de.brilaro.cewe.applib.core.analytics.events.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

data class AppsFlyerData(
    val country: String,
    val keyAccount: String,
    val adset: String,
    val cref: String,
    val ignoreKA: Boolean
) : Parcelable {
    /**
     * All five fields are compared, and the javaClass check means an object of any other class is
     * never equal to this one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppsFlyerData

        if (country != other.country) return false
        if (keyAccount != other.keyAccount) return false
        if (adset != other.adset) return false
        if (cref != other.cref) return false
        if (ignoreKA != other.ignoreKA) return false

        return true
    }

    /**
     * The five fields are folded together with the multiplier 31, and the flag adds 1 or 0, so
     * objects that are equal by equals get the same hash.
     */
    override fun hashCode(): Int {
        var result = country.hashCode()
        result = 31 * result + keyAccount.hashCode()
        result = 31 * result + adset.hashCode()
        result = 31 * result + cref.hashCode()
        result = 31 * result + (if (ignoreKA) 1 else 0)
        return result
    }

    override fun describeContents(): Int = 0

    /**
     * The four strings are written first and the flag last, as an int; createFromParcel reads them
     * back in this exact order, so reordering either side shifts every field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(country)
            writeString(keyAccount)
            writeString(adset)
            writeString(cref)
            writeInt(if (ignoreKA) 1 else 0)
        }
    }

    companion object {
        private const val DATA_KEY_DEEP_LINK_VALUE = "deep_link_value"
        private const val DATA_KEY_IS_FIRST_LAUNCH = "is_first_launch"

        private const val URL_KEY_DEEP_LINK_VALUE = "deep_link_value"

        /**
         * The exception message holds the offending URI or the raw, undecoded value.
         */
        class InvalidUrlException(val uri: Uri) : Exception(uri.toString())
        class InvalidDeepLinkValueException(val value: String) : Exception(value)

        @JvmField
        val CREATOR: Parcelable.Creator<AppsFlyerData> =
            object : Parcelable.Creator<AppsFlyerData> {
                /**
                 * The !! relies on the parcel having been written by writeToParcel, which always
                 * writes four non-null strings.
                 */
                override fun createFromParcel(parcel: Parcel): AppsFlyerData =
                    AppsFlyerData(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0
                    )

                override fun newArray(size: Int): Array<AppsFlyerData?> =
                    arrayOfNulls(size)
            }

        @JvmStatic
        @Throws(
            InvalidUrlException::class,
            InvalidDeepLinkValueException::class,
            UnsupportedEncodingException::class
        )
        /**
         * A URI without a deep_link_value parameter throws InvalidUrlException.
         */
        fun parse(uri: Uri): AppsFlyerData {
            val deepLinkValue = uri.getQueryParameter(URL_KEY_DEEP_LINK_VALUE)
                ?: throw InvalidUrlException(uri)
            return parseDeepLinkValue(deepLinkValue)
        }

        // Expected format: country||keyAccount||adset||cref[||ignoreka]
        @Throws(InvalidDeepLinkValueException::class, UnsupportedEncodingException::class)
        private fun parseDeepLinkValue(deepLinkValue: String): AppsFlyerData {
            // Decoding happens before splitting, so an encoded separator such as %7C%7C also
            // splits the value, and a malformed percent escape makes URLDecoder throw
            // IllegalArgumentException.
            val decodedValue =
                URLDecoder.decode(deepLinkValue, StandardCharsets.UTF_8.name())
            val dataSplit = decodedValue.split("||")
            // A value with fewer than four parts is rejected.
            if (dataSplit.size < 4) {
                throw InvalidDeepLinkValueException(deepLinkValue)
            }

            // "DE||ka||set||ref" gives ignoreKA false, and "DE||ka||set||ref||IGNOREKA" gives true
            // because the match ignores case; any other fifth part gives false, and parts after
            // the fifth are dropped.
            return when (dataSplit.size) {
                4 -> {
                    AppsFlyerData(
                        dataSplit[0],
                        dataSplit[1],
                        dataSplit[2],
                        dataSplit[3],
                        false
                    )
                }
                else -> {
                    AppsFlyerData(
                        dataSplit[0],
                        dataSplit[1],
                        dataSplit[2],
                        dataSplit[3],
                        "ignoreka".equals(dataSplit[4], true)
                    )
                }
            }
        }

        @JvmStatic
        @Throws(InvalidDeepLinkValueException::class, UnsupportedEncodingException::class)
        fun fromConversionDataOrNull(conversionData: Map<String, Any>?): AppsFlyerData? {
            // This returns null when the map is null, the key is missing or the value is not a
            // String; a String value can still throw from parseDeepLinkValue.
            val deepLinkValue = conversionData?.get(DATA_KEY_DEEP_LINK_VALUE) as? String
                ?: return null

            return parseDeepLinkValue(deepLinkValue)
        }

        /**
         * Comparing toString() output accepts both a Boolean true and the String "true", but not
         * "True".
         */
        @JvmStatic
        fun isConversionDataFirstLaunch(conversionData: Map<String, Any>?): Boolean =
            conversionData?.get(DATA_KEY_IS_FIRST_LAUNCH)?.toString() == "true"
    }
}
