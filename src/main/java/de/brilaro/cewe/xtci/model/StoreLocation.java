/*
 * Models one store location, read from a location XML element and also exchanged as JSON. Each
 * value sits in a small wrapper object, so an absent value is a null field rather than a default.
 * The copy constructor builds new wrappers, while set and clone share the source's wrappers, and
 * none of the three copies the on-site printer. toJSON writes -1 for absent numbers, and fromJSON
 * turns -1 and empty strings back into null, so the two are meant to be used as a pair.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.core.json.JSONObject;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "location")
public class StoreLocation implements Serializable
{
    @Element
    private InnerElementString id;

    /**
     * The integer loc_id is kept alongside the string id, and both take part in equals and
     * hashCode.
     */
    @Element(name = "loc_id")
    private InnerElementInt locId;

    @Element
    private InnerElementString name;

    @Element
    private InnerElementString street;

    @Element
    private InnerElementString zip;

    @Element
    private InnerElementString city;

    @Element
    private InnerElementString phone;

    @Element(name = "iso_country")
    private InnerElementString isoCountry;

    /**
     * The three double wrappers are skipped by set, and clone copies them afterwards as shared
     * references.
     */
    @Element
    private InnerElementDouble latitude;

    @Element
    private InnerElementDouble longitude;

    @Element
    private InnerElementDouble distance;

    @Element
    private InnerElementString fax;

    @Element(name = "customer_id")
    private InnerElementInt customerId;

    @Element(name = "keyacc_id")
    private InnerElementInt keyaccId;

    /**
     * The on-site printer is carried through toJSON and fromJSON but is left out of set, clone,
     * the copy constructor, equals and hashCode.
     */
    @Element(name = "onsite_printer")
    private OnSitePrinter onSitePrinter;

    /**
     * Every field starts null, and fromJSON and clone begin from this constructor and fill the
     * fields afterwards.
     */
    public StoreLocation()
    {
    }

    /**
     * Copies the given location, creating new inner elements. The on-site printer is not copied.
     */
    public StoreLocation(StoreLocation other)
    {
        // A wrapper is rebuilt from its value only when the source has one, so null fields stay
        // null and the copy shares no wrapper with the source.
        if (other.id != null)
            this.id = new InnerElementString(other.id.getValue());
        if (other.locId != null)
            this.locId = new InnerElementInt(other.locId.getValue());
        if (other.name != null)
            this.name = new InnerElementString(other.name.getValue());
        if (other.street != null)
            this.street = new InnerElementString(other.street.getValue());
        if (other.zip != null)
            this.zip = new InnerElementString(other.zip.getValue());
        if (other.city != null)
            this.city = new InnerElementString(other.city.getValue());
        if (other.isoCountry != null)
            this.isoCountry = new InnerElementString(other.isoCountry.getValue());
        if (other.phone != null)
            this.phone = new InnerElementString(other.phone.getValue());
        if (other.fax != null)
            this.fax = new InnerElementString(other.fax.getValue());
        if (other.latitude != null)
            this.latitude = new InnerElementDouble(other.latitude.getValue());
        if (other.longitude != null)
            this.longitude = new InnerElementDouble(other.longitude.getValue());
        if (other.distance != null)
            this.distance = new InnerElementDouble(other.distance.getValue());
        if (other.customerId != null)
            this.customerId = new InnerElementInt(other.customerId.getValue());
        if (other.keyaccId != null)
            this.keyaccId = new InnerElementInt(other.keyaccId.getValue());
    }

    public InnerElementInt getLocId()
    {
        return locId;
    }

    public void setLocId(InnerElementInt locId)
    {
        this.locId = locId;
    }

    public InnerElementString getId()
    {
        return id;
    }

    public void setId(InnerElementString id)
    {
        this.id = id;
    }

    public InnerElementString getName()
    {
        return name;
    }

    public void setName(InnerElementString name)
    {
        this.name = name;
    }

    public InnerElementString getStreet()
    {
        return street;
    }

    public void setStreet(InnerElementString street)
    {
        this.street = street;
    }

    public InnerElementString getZip()
    {
        return zip;
    }

    public void setZip(InnerElementString zip)
    {
        this.zip = zip;
    }

    public InnerElementString getCity()
    {
        return city;
    }

    public void setCity(InnerElementString city)
    {
        this.city = city;
    }

    public InnerElementString getPhone()
    {
        return phone;
    }

    public void setPhone(InnerElementString phone)
    {
        this.phone = phone;
    }

    public InnerElementString getFax()
    {
        return fax;
    }

    public void setFax(InnerElementString fax)
    {
        this.fax = fax;
    }

    public InnerElementString getIsoCountry()
    {
        return isoCountry;
    }

    public void setIsoCountry(InnerElementString isoCountry)
    {
        this.isoCountry = isoCountry;
    }

    @Override
    public StoreLocation clone()
    {
        // set copies the shared references first, and the three double wrappers that set skips are
        // added after it. The result points at the same wrapper instances as this object and has
        // no on-site printer, yet it still equals this object because equals ignores the printer.
        StoreLocation store = new StoreLocation();
        store.set(this);
        store.latitude = latitude;
        store.longitude = longitude;
        store.distance = distance;
        return store;
    }

    public InnerElementDouble getLatitude()
    {
        return latitude;
    }

    public void setLatitude(InnerElementDouble latitude)
    {
        this.latitude = latitude;
    }

    public InnerElementDouble getLongitude()
    {
        return longitude;
    }

    public void setLongitude(InnerElementDouble longitude)
    {
        this.longitude = longitude;
    }

    public InnerElementDouble getDistance()
    {
        return distance;
    }

    public void setDistance(InnerElementDouble distance)
    {
        this.distance = distance;
    }

    /**
     * Copies references, not values, so both objects then hold the same wrapper instances.
     * Latitude, longitude, distance and the on-site printer of this instance stay as they were. A
     * null argument throws NullPointerException at the first field access.
     */
    public void set(StoreLocation other)
    {
        this.id = other.id;
        this.locId = other.locId;
        this.name = other.name;
        this.street = other.street;
        this.zip = other.zip;
        this.city = other.city;
        this.phone = other.phone;
        this.fax = other.fax;
        this.isoCountry = other.isoCountry;
        this.customerId = other.customerId;
        this.keyaccId = other.keyaccId;
    }

    @Override
    public int hashCode()
    {
        // Fourteen fields are combined in a fixed order, and each null counts as 0. The on-site
        // printer is excluded, which keeps this consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((distance == null) ? 0 : distance.hashCode());
        result = prime * result + ((fax == null) ? 0 : fax.hashCode());
        result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
        result = prime * result + ((locId == null) ? 0 : locId.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result + ((street == null) ? 0 : street.hashCode());
        result = prime * result + ((zip == null) ? 0 : zip.hashCode());
        result = prime * result + ((isoCountry == null) ? 0 : isoCountry.hashCode());
        result = prime * result + ((customerId == null) ? 0 : customerId.hashCode());
        result = prime * result + ((keyaccId == null) ? 0 : keyaccId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Checks the same fourteen fields as hashCode and returns false at the first mismatch, and
        // two nulls count as equal. A location copied with the copy constructor or clone therefore
        // equals its source even though its printer is missing.
        StoreLocation other = (StoreLocation) obj;
        if (city == null)
        {
            if (other.city != null)
                return false;
        }
        else if (!city.equals(other.city))
            return false;
        if (distance == null)
        {
            if (other.distance != null)
                return false;
        }
        else if (!distance.equals(other.distance))
            return false;
        if (fax == null)
        {
            if (other.fax != null)
                return false;
        }
        else if (!fax.equals(other.fax))
            return false;
        if (latitude == null)
        {
            if (other.latitude != null)
                return false;
        }
        else if (!latitude.equals(other.latitude))
            return false;
        if (locId == null)
        {
            if (other.locId != null)
                return false;
        }
        else if (!locId.equals(other.locId))
            return false;
        if (id == null)
        {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        if (longitude == null)
        {
            if (other.longitude != null)
                return false;
        }
        else if (!longitude.equals(other.longitude))
            return false;
        if (name == null)
        {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        if (phone == null)
        {
            if (other.phone != null)
                return false;
        }
        else if (!phone.equals(other.phone))
            return false;
        if (street == null)
        {
            if (other.street != null)
                return false;
        }
        else if (!street.equals(other.street))
            return false;
        if (zip == null)
        {
            if (other.zip != null)
                return false;
        }
        else if (!zip.equals(other.zip))
            return false;
        if (isoCountry == null)
        {
            if (other.isoCountry != null)
                return false;
        }
        else if (!isoCountry.equals(other.isoCountry))
            return false;
        if (customerId == null)
        {
            if (other.customerId != null)
                return false;
        }
        else if (!customerId.equals(other.customerId))
            return false;
        if (keyaccId == null)
        {
            if (other.keyaccId != null)
                return false;
        }
        else if (!keyaccId.equals(other.keyaccId))
            return false;
        return true;
    }

    public OnSitePrinter getOnSitePrinter()
    {

        return onSitePrinter;
    }

    public InnerElementInt getCustomerId()
    {

        return customerId;
    }

    public InnerElementInt getKeyaccId()
    {

        return keyaccId;
    }

    /**
     * Absent numeric fields are written as -1, or -1.0 for the doubles, and absent strings are
     * passed as null, which fromJSON depends on to restore nulls.
     */
    public JSONObject toJSON()
    {
        JSONObject obj = new JSONObject();
        obj.put("id", id != null ? id.getValue() : null);
        // customer_id and keyacc_id use the same -1 sentinel, so all four integer keys are decoded
        // by one rule in fromJSON.
        obj.put("loc_id", locId != null ? locId.getValue() : -1);
        obj.put("customer_id", customerId != null ? customerId.getValue() : -1);
        obj.put("name", name != null ? name.getValue() : null);
        obj.put("street", street != null ? street.getValue() : null);
        obj.put("zip", zip != null ? zip.getValue() : null);
        obj.put("city", city != null ? city.getValue() : null);
        obj.put("iso_country", isoCountry != null ? isoCountry.getValue() : null);
        obj.put("phone", phone != null ? phone.getValue() : null);
        obj.put("fax", fax != null ? fax.getValue() : null);
        obj.put("latitude", latitude != null ? latitude.getValue() : -1d);
        obj.put("longitude", longitude != null ? longitude.getValue() : -1d);
        obj.put("distance", distance != null ? distance.getValue() : -1d);
        obj.put("keyacc_id", keyaccId != null ? keyaccId.getValue() : -1);

        // The printer is converted by its own toJSON, so it appears as a nested object under
        // onsite_printer.
        obj.put("onsite_printer", onSitePrinter != null ? onSitePrinter.toJSON() : null);

        return obj;
    }

    /**
     * Returns null for a null input. Otherwise it rebuilds a location from the keys toJSON writes,
     * reversing each sentinel.
     */
    public static StoreLocation fromJSON(JSONObject obj)
    {
        if (obj == null)
        {
            return null;
        }
        StoreLocation loc = new StoreLocation();
        String tmpStr = obj.optString("id");
        // An empty string is stored as null, so a location whose name was an empty string comes
        // back with no name wrapper at all.
        loc.id = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        // The -1 that toJSON writes for a missing value maps back to null. A real loc_id of -1
        // therefore also comes back as null, while 0 produces a wrapper holding 0.
        int tmpIntNeg = obj.optInt("loc_id");
        loc.locId = tmpIntNeg != -1 ? new InnerElementInt(tmpIntNeg) : null;
        tmpIntNeg = obj.optInt("customer_id");
        loc.customerId = tmpIntNeg != -1 ? new InnerElementInt(tmpIntNeg) : null;
        tmpStr = obj.optString("name");
        loc.name = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("street");
        loc.street = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("zip");
        loc.zip = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("city");
        loc.city = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("iso_country");
        loc.isoCountry = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("phone");
        loc.phone = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        tmpStr = obj.optString("fax");
        loc.fax = tmpStr.isEmpty() ? null : new InnerElementString(tmpStr);
        // Doubles use the same exact -1 test as the ints, so a latitude of -1.0 reads as absent
        // while -0.5 keeps its wrapper.
        double tmpDoubleNeg = obj.optDouble("latitude");
        loc.latitude = tmpDoubleNeg != -1d ? new InnerElementDouble(tmpDoubleNeg) : null;
        tmpDoubleNeg = obj.optDouble("longitude");
        loc.longitude = tmpDoubleNeg != -1d ? new InnerElementDouble(tmpDoubleNeg) : null;
        tmpDoubleNeg = obj.optDouble("distance");
        loc.distance = tmpDoubleNeg != -1d ? new InnerElementDouble(tmpDoubleNeg) : null;

        tmpIntNeg = obj.optInt("keyacc_id");
        loc.keyaccId = tmpIntNeg != -1 ? new InnerElementInt(tmpIntNeg) : null;
        // The nested printer object, if any, is fetched with optJSONObject and handed to the
        // printer class's own parser.
        loc.onSitePrinter = OnSitePrinter.fromJSON(obj.optJSONObject("onsite_printer"));
        return loc;
    }
}
