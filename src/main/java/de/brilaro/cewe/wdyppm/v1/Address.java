/*
 * Address is a mutable record of about two dozen nullable string fields describing a person or
 * company at a postal and phone contact, mapped to an XML element named "address" through the
 * serializer's Root and Attribute annotations. Every getter, setter, hash and hashCode runs under
 * the instance's own monitor, so readers on other threads see a consistent set of fields.
 * createCopy takes a snapshot under the source's monitor, and equals uses that snapshot so that
 * only one monitor is held at a time. The field set is listed by hand in createCopy, hash, equals
 * and hashCode, so a new field must be added to all four.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Hashable;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * The class is the XML root element "address"; each annotated field below becomes one attribute of
 * it, and all 23 fields are plain strings that start as null.
 */
@Root(name = "address")
public class Address
      implements Hashable, Serializable
{

   /**
    * Unlike most fields, area and layout carry no chars value in their Attribute annotation.
    */
   @Attribute
   private String area;
   @Attribute(chars = 80)
   private String city;

   /**
    * The annotation gives an explicit attribute name, so the XML name and the Java field name
    * differ here, as they do for the other camel-case fields that carry a name value.
    */
   @Attribute(chars = 80,name = "city_part")
   private String cityPart;
   @Attribute(chars = 25)
   private String company;

   @Attribute(chars = 80,name = "company_register_no")
   private String companyRegisterNo;

   @Attribute(chars = 80,name = "company_tax_no")
   private String companyTaxNo;
   @Attribute(chars = 25)
   private String country;
   @Attribute(chars = 20)
   private String fax;
   @Attribute(chars = 25)
   private String firstname;
   /**
    * The underscore field names house_no, house_no_additional and middle_name carry no explicit
    * name, and their accessors keep the underscore form, such as getHouse_no.
    */
   @Attribute(chars = 10)
   private String house_no;
   @Attribute(chars = 80)
   private String house_no_additional;
   @Attribute(chars = 2,name = "iso_country")
   private String isoCountry;
   @Attribute(chars = 25)
   private String lastname;
   @Attribute
   private String layout;
   @Attribute(chars = 25)
   private String middle_name;
   @Attribute(chars = 25,name = "mobile_phone")
   private String mobilePhone;
   @Attribute(chars = 35)
   private String phone;
   @Attribute(chars = 20)
   private String salutation;
   @Attribute(chars = 80,name = "state_province")
   private String stateProvince;
   @Attribute(chars = 16)
   private String status;
   @Attribute(chars = 80)
   private String street;
   @Attribute(chars = 25)
   private String title;
   @Attribute(chars = 10)
   private String zip;

   /**
    * Copies every one of the 23 fields by reference while holding the source's monitor, so no
    * synchronized setter on the source can interleave and leave a half-updated copy. Sharing the
    * strings is harmless because String is immutable. Passing null throws NullPointerException at
    * the synchronized statement. The copy itself is never locked, because no other thread can see
    * it yet.
    */
   static Address createCopy(Address address)
   {
      synchronized (address)
      {
         Address other = new Address();

         other.city                = address.city;
         other.cityPart            = address.cityPart;
         other.company             = address.company;
         other.companyTaxNo        = address.companyTaxNo;
         other.country             = address.country;
         other.fax                 = address.fax;
         other.firstname           = address.firstname;
         other.isoCountry          = address.isoCountry;
         other.lastname            = address.lastname;
         other.layout              = address.layout;
         other.mobilePhone         = address.mobilePhone;
         other.phone               = address.phone;
         other.salutation          = address.salutation;
         other.stateProvince       = address.stateProvince;
         other.status              = address.status;
         other.street              = address.street;
         other.title               = address.title;
         other.zip                 = address.zip;
         other.middle_name         = address.middle_name;
         other.house_no            = address.house_no;
         other.house_no_additional = address.house_no_additional;
         other.companyRegisterNo   = address.companyRegisterNo;
         other.area                = address.area;

         return other;
      }
   }

   /**
    * Returns an empty address with every field null; the class declares no other constructor, so
    * this matches new Address().
    */
   public static Address createAddress()
   {
      return new Address();
   }

   /**
    * Getters synchronize like the setters, so a value written by another thread's setter is
    * visible here once that setter has released the monitor.
    */
   public synchronized String getLayout()
   {
      return layout;
   }

   public synchronized void setLayout(String layout)
   {
      this.layout = layout;
   }

   public synchronized String getStatus()
   {
      return status;
   }

   public synchronized void setStatus(String status)
   {
      this.status = status;
   }

   public synchronized String getSalutation()
   {
      return salutation;
   }

   public synchronized void setSalutation(String salutation)
   {
      this.salutation = salutation;
   }

   public synchronized String getTitle()
   {
      return title;
   }

   public synchronized void setTitle(String title)
   {
      this.title = title;
   }

   public synchronized String getFirstname()
   {
      return firstname;
   }

   /**
    * Only some setters return this for chaining, among them setFirstname, setZip, setCity and
    * setCountry. Others, such as setLastname, setStreet and setArea, return void, so a chain of
    * calls ends at the first of those.
    */
   public synchronized Address setFirstname(String firstname)
   {
      this.firstname = firstname;
      return this;
   }

   public synchronized String getLastname()
   {
      return lastname;
   }

   public synchronized void setLastname(String lastname)
   {
      this.lastname = lastname;
   }

   public synchronized String getCompany()
   {
      return company;
   }

   public synchronized void setCompany(String company)
   {
      this.company = company;
   }

   public synchronized String getStreet()
   {
      return street;
   }

   public synchronized void setStreet(String street)
   {
      this.street = street;
   }

   public synchronized String getStateProvince()
   {
      return stateProvince;
   }

   public synchronized void setStateProvince(String stateProvince)
   {
      this.stateProvince = stateProvince;
   }

   public synchronized String getZip()
   {
      return zip;
   }

   public synchronized Address setZip(String zip)
   {
      this.zip = zip;
      return this;
   }

   public synchronized String getCity()
   {
      return city;
   }

   public synchronized Address setCity(String city)
   {
      this.city = city;
      return this;
   }

   public synchronized String getCityPart()
   {
      return cityPart;
   }

   public synchronized Address setCityPart(String cityPart)
   {
      this.cityPart = cityPart;
      return this;
   }

   public synchronized String getCompanyTaxNo()
   {
      return companyTaxNo;
   }

   public synchronized void setCompanyTaxNo(String companyTaxNo)
   {
      this.companyTaxNo = companyTaxNo;
   }

   public synchronized String getCountry()
   {
      return country;
   }

   public synchronized Address setCountry(String country)
   {
      this.country = country;
      return this;
   }

   public synchronized String getIsoCountry()
   {
      return isoCountry;
   }

   public synchronized Address setIsoCountry(String isoCountry)
   {
      this.isoCountry = isoCountry;
      return this;
   }

   public synchronized String getPhone()
   {
      return phone;
   }

   public synchronized Address setPhone(String phone)
   {
      this.phone = phone;
      return this;
   }

   public synchronized String getMobilePhone()
   {
      return mobilePhone;
   }

   public synchronized Address setMobilePhone(String mobilePhone)
   {
      this.mobilePhone = mobilePhone;
      return this;
   }

   public synchronized String getFax()
   {
      return fax;
   }

   public synchronized Address setFax(String fax)
   {
      this.fax = fax;
      return this;
   }

   public synchronized String getMiddle_name()
   {
      return middle_name;
   }

   public synchronized Address setMiddle_name(String middle_name)
   {
      this.middle_name = middle_name;
      return this;
   }

   public synchronized String getHouse_no()
   {
      return house_no;
   }

   public synchronized Address setHouse_no(String house_no)
   {
      this.house_no = house_no;
      return this;
   }

   public synchronized String getHouse_no_additional()
   {
      return house_no_additional;
   }

   public synchronized Address setHouse_no_additional(String house_no_additional)
   {
      this.house_no_additional = house_no_additional;
      return this;
   }

   public synchronized String getCompanyRegisterNo()
   {
      return companyRegisterNo;
   }

   public synchronized Address setCompanyRegisterNo(String companyRegisterNo)
   {
      this.companyRegisterNo = companyRegisterNo;
      return this;
   }

   public synchronized String getArea()
   {
      return area;
   }

   public synchronized void setArea(String area)
   {
      this.area = area;
   }

   /**
    * Passes all 23 fields, nulls included, to the calculator in a fixed sequence while holding
    * this monitor, so the fields fed in all belong to one state. The sequence matches createCopy,
    * not hashCode; reordering these calls changes the stream the calculator receives.
    */
   @Override
   public synchronized void hash(HashCalculator hashCalculator)
   {
      hashCalculator.update(city);
      hashCalculator.update(cityPart);
      hashCalculator.update(company);
      hashCalculator.update(companyTaxNo);
      hashCalculator.update(country);
      hashCalculator.update(fax);
      hashCalculator.update(firstname);
      hashCalculator.update(isoCountry);
      hashCalculator.update(lastname);
      hashCalculator.update(layout);
      hashCalculator.update(mobilePhone);
      hashCalculator.update(phone);
      hashCalculator.update(salutation);
      hashCalculator.update(stateProvince);
      hashCalculator.update(status);
      hashCalculator.update(street);
      hashCalculator.update(title);
      hashCalculator.update(zip);
      hashCalculator.update(middle_name);
      hashCalculator.update(house_no);
      hashCalculator.update(house_no_additional);
      hashCalculator.update(companyRegisterNo);
      hashCalculator.update(area);
   }

   @Override
   public boolean equals(Object o)
   {
      // Short-circuit for the same instance.
      if (this == o)
      {
         return true;
      }
      // Requires exactly the same runtime class, so an instance of a subclass never equals a plain
      // Address, even when every field matches.
      if (o == null || getClass() != o.getClass())
      {
         return false;
      }
      // Takes a snapshot of the other object under its own monitor first, then compares it under
      // this object's monitor, so no thread ever holds both monitors at once.
      Address address = createCopy((Address) o);
      synchronized (this)
      {


         // Each check is null-safe. Two nulls count as equal, a null against a non-null value
         // counts as different, and otherwise String.equals decides. For example, status null on
         // both sides passes, while null against "active" returns false. The first mismatch ends
         // the comparison.
         if (status != null ? !status.equals(address.status) : address.status != null)
         {
            return false;
         }
         if (salutation != null ? !salutation.equals(address.salutation) : address.salutation != null)
         {
            return false;
         }
         if (title != null ? !title.equals(address.title) : address.title != null)
         {
            return false;
         }
         if (firstname != null ? !firstname.equals(address.firstname) : address.firstname != null)
         {
            return false;
         }
         if (lastname != null ? !lastname.equals(address.lastname) : address.lastname != null)
         {
            return false;
         }
         if (company != null ? !company.equals(address.company) : address.company != null)
         {
            return false;
         }
         if (street != null ? !street.equals(address.street) : address.street != null)
         {
            return false;
         }
         if (stateProvince != null ? !stateProvince.equals(address.stateProvince) : address.stateProvince != null)
         {
            return false;
         }
         if (zip != null ? !zip.equals(address.zip) : address.zip != null)
         {
            return false;
         }
         if (city != null ? !city.equals(address.city) : address.city != null)
         {
            return false;
         }
         if (cityPart != null ? !cityPart.equals(address.cityPart) : address.cityPart != null)
         {
            return false;
         }
         if (companyTaxNo != null ? !companyTaxNo.equals(address.companyTaxNo) : address.companyTaxNo != null)
         {
            return false;
         }
         if (country != null ? !country.equals(address.country) : address.country != null)
         {
            return false;
         }
         if (isoCountry != null ? !isoCountry.equals(address.isoCountry) : address.isoCountry != null)
         {
            return false;
         }
         if (phone != null ? !phone.equals(address.phone) : address.phone != null)
         {
            return false;
         }
         if (mobilePhone != null ? !mobilePhone.equals(address.mobilePhone) : address.mobilePhone != null)
         {
            return false;
         }
         if (middle_name != null ? !middle_name.equals(address.middle_name) : address.middle_name != null)
         {
            return false;
         }
         if (house_no != null ? !house_no.equals(address.house_no) : address.house_no != null)
         {
            return false;
         }
         if (house_no_additional != null ? !house_no_additional.equals(address.house_no_additional) : address.house_no_additional != null)
         {
            return false;
         }
         if (companyRegisterNo != null ? !companyRegisterNo.equals(address.companyRegisterNo) : address.companyRegisterNo != null)
         {
            return false;
         }
         if (area != null ? !area.equals(address.area) : address.area != null)
         {
            return false;
         }
         if (fax != null ? !fax.equals(address.fax) : address.fax != null)
         {
            return false;
         }
         // The layout check is the last one, and its negated mismatch test is returned directly,
         // so true means every one of the 23 fields matched.
         return !(layout != null ? !layout.equals(address.layout) : address.layout != null);

      }
   }

   /**
    * Combines the same 23 fields that equals compares, so two addresses that are equal always
    * produce the same hash code. Each step multiplies the running value by 31 and adds the next
    * field's String hash, or 0 for null, letting int overflow wrap silently. For example, if only
    * area is "a", every earlier step stays 0 and the result is 97. If only companyRegisterNo is
    * "a", it is 97 * 31 = 3007.
    */
   @Override
   public synchronized int hashCode()
   {
      // status seeds the result, so with all fields null the hash is 0. The field order here
      // differs from equals and hash, but only the set of fields must match equals for the hash
      // contract to hold.
      int result = status != null ? status.hashCode() : 0;
      result = 31 * result + (salutation != null ? salutation.hashCode() : 0);
      result = 31 * result + (title != null ? title.hashCode() : 0);
      result = 31 * result + (firstname != null ? firstname.hashCode() : 0);
      result = 31 * result + (lastname != null ? lastname.hashCode() : 0);
      result = 31 * result + (company != null ? company.hashCode() : 0);
      result = 31 * result + (street != null ? street.hashCode() : 0);
      result = 31 * result + (stateProvince != null ? stateProvince.hashCode() : 0);
      result = 31 * result + (zip != null ? zip.hashCode() : 0);
      result = 31 * result + (city != null ? city.hashCode() : 0);
      result = 31 * result + (cityPart != null ? cityPart.hashCode() : 0);
      result = 31 * result + (companyTaxNo != null ? companyTaxNo.hashCode() : 0);
      result = 31 * result + (country != null ? country.hashCode() : 0);
      result = 31 * result + (isoCountry != null ? isoCountry.hashCode() : 0);
      result = 31 * result + (phone != null ? phone.hashCode() : 0);
      result = 31 * result + (mobilePhone != null ? mobilePhone.hashCode() : 0);
      result = 31 * result + (fax != null ? fax.hashCode() : 0);
      result = 31 * result + (layout != null ? layout.hashCode() : 0);
      result = 31 * result + (middle_name != null ? middle_name.hashCode() : 0);
      result = 31 * result + (house_no != null ? house_no.hashCode() : 0);
      result = 31 * result + (house_no_additional != null ? house_no_additional.hashCode() : 0);
      result = 31 * result + (companyRegisterNo != null ? companyRegisterNo.hashCode() : 0);
      result = 31 * result + (area != null ? area.hashCode() : 0);
      return result;
   }
}
