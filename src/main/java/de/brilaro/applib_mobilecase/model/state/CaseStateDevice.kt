/*
 * Holds the device step of case creation, identified only by the device's marketing name. Equals,
 * hashCode and toString are written by hand and depend on that name alone.
 */
package de.brilaro.applib_mobilecase.model.state

class CaseStateDevice(val deviceMarketingName: String) : CaseState {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaseStateDevice) return false

        if (deviceMarketingName != other.deviceMarketingName) return false

        return true
    }

    override fun hashCode(): Int {
        return deviceMarketingName.hashCode()
    }

    override fun toString(): String {
        return "CaseStateDevice(deviceMarketingName=$deviceMarketingName)"
    }
}
