/*
 * Holds one address as the attributes of an address element, plus an optional error element, with
 * helpers to build, copy, normalise and compare addresses. The copy constructor copies every
 * field, and clone delegates to it. fillNullWithEmptyStrings and createEmptyAddress turn unset
 * text into empty strings. isEmpty and equalsJustByPlainAddressData go through blank and same, so
 * null, empty and whitespace-only text count alike in both checks.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.cewe.xtci.enums.AddressEnums;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.Objects;

/**
 * An address of the user at the order service. The plain address data are attributes; the
 * address layouts name these fields (by their Java names) in their xtciField mappings, so the
 * names must stay as they are. id is the server's number of a stored address, no the position
 * of an address within one request.
 */
@Root(name = "address")
public class Address implements Serializable, Cloneable {
	/**
	 * A Long, so an address without a stored id can leave it null; the primitive no instead
	 * defaults to 0.
	 */
	@Attribute
	private Long id;
	@Attribute
	private int no;
	@Attribute
	private String type;
	@Attribute
	private String status;
	@Attribute
	private String layout;
	@Attribute
	private String salutation;
	@Attribute
	private String title;
	@Attribute
	private String firstname;
	@Attribute
	private String middle_name;
	@Attribute
	private String lastname;
	@Attribute
	private String company;
	@Attribute
	private String street;
	@Attribute
	private String house_no;
	@Attribute
	private String house_no_additional;
	@Attribute
	private String zip;
	@Attribute
	private String city;
	@Attribute(name = "city_part")
	private String cityPart;
	@Attribute(name = "state_province")
	private String stateProvince;
	@Attribute
	private String area;
	@Attribute
	private String country;
	@Attribute(name = "iso_country")
	private String isoCountry;
	@Attribute
	private String phone;
	@Attribute(name = "mobile_phone")
	private String mobilePhone;
	@Attribute
	private String birthdate;
	/**
	 * Set by the server on an address that its address check refused.
	 */
	@Element
	private AddressError error;

	/**
	 * Leaves every field null except no, which is 0.
	 */
	public Address() {
	}

	/**
	 * A reference to the stored address id, as an order names the user's billing or shipping
	 * address.
	 */
	public Address(Long id) {
		this.id = id;
	}

	/**
	 * Copies field by field, so other must not be null. Strings cannot change, so sharing them
	 * does not tie the two copies together, but error is the same AddressError object in both.
	 */
	public Address(Address other) {
		id = other.id;
		no = other.no;
		type = other.type;
		status = other.status;
		layout = other.layout;
		salutation = other.salutation;
		title = other.title;
		firstname = other.firstname;
		middle_name = other.middle_name;
		lastname = other.lastname;
		company = other.company;
		street = other.street;
		house_no = other.house_no;
		house_no_additional = other.house_no_additional;
		zip = other.zip;
		city = other.city;
		cityPart = other.cityPart;
		stateProvince = other.stateProvince;
		area = other.area;
		country = other.country;
		isoCountry = other.isoCountry;
		phone = other.phone;
		mobilePhone = other.mobilePhone;
		birthdate = other.birthdate;
		error = other.error;
	}

	/**
	 * An address whose text fields are all empty strings, ready to be filled in.
	 */
	public static Address createEmptyAddress() {
		Address a = new Address();
		a.fillNullWithEmptyStrings();
		return a;
	}

	/**
	 * Builds the copy through the copy constructor instead of super.clone, so no
	 * CloneNotSupportedException can arise and the result is always a plain Address sharing the
	 * error object.
	 */
	@Override
	public Address clone() {
		return new Address(this);
	}

	/**
	 * Replaces each unset text field by an empty string.
	 */
	public void fillNullWithEmptyStrings() {
		// id, no, type, status, birthdate and error are left untouched, so type and status can
		// still be null afterwards.
		layout = orEmpty(layout);
		salutation = orEmpty(salutation);
		title = orEmpty(title);
		firstname = orEmpty(firstname);
		middle_name = orEmpty(middle_name);
		lastname = orEmpty(lastname);
		company = orEmpty(company);
		street = orEmpty(street);
		house_no = orEmpty(house_no);
		house_no_additional = orEmpty(house_no_additional);
		zip = orEmpty(zip);
		city = orEmpty(city);
		cityPart = orEmpty(cityPart);
		stateProvince = orEmpty(stateProvince);
		area = orEmpty(area);
		country = orEmpty(country);
		isoCountry = orEmpty(isoCountry);
		phone = orEmpty(phone);
		mobilePhone = orEmpty(mobilePhone);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Whitespace only counts as blank, so "  " and null both give true.
	 */
	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * True when no name, company or place is given.
	 */
	public boolean isEmpty() {
		// All seven fields must be blank. An address with only a country, phone or state set still
		// counts as empty, while a single non-blank zip makes it non-empty.
		return blank(firstname) && blank(lastname) && blank(company) && blank(street) && blank(house_no) && blank(zip) && blank(city);
	}

	/**
	 * Compares what a letter would show: names, company, street, place and country; ids, type,
	 * status and layout are left out.
	 */
	public boolean equalsJustByPlainAddressData(Address o) {
		// The country is compared only through isoCountry; the free-text country, area, phones,
		// birthdate and error play no part. A null argument gives false. Example: firstname null
		// against "" matches, and " Anna " against "Anna" matches, but "anna" against "Anna" does
		// not, as the test is case-sensitive.
		return o != null && same(salutation, o.salutation) && same(title, o.title) && same(firstname, o.firstname)
				&& same(middle_name, o.middle_name) && same(lastname, o.lastname) && same(company, o.company)
				&& same(street, o.street) && same(house_no, o.house_no) && same(house_no_additional, o.house_no_additional)
				&& same(zip, o.zip) && same(city, o.city) && same(cityPart, o.cityPart) && same(stateProvince, o.stateProvince)
				&& same(isoCountry, o.isoCountry);
	}

	/** null and "" count as the same. */
	private static boolean same(String a, String b) {
		// Null becomes "" before both sides are trimmed, so leading and trailing spaces are
		// ignored as well.
		return Objects.equals(orEmpty(a).trim(), orEmpty(b).trim());
	}

	public AddressEnums.Type getAddressType() {
		// The stored type text goes to AddressEnums.Type.fromId as it is; what a null or unknown
		// type yields is decided there.
		return AddressEnums.Type.fromId(type);
	}

	public Long getId() {
		return id;
	}

	/**
	 * Setting null gives the same state as the no-argument constructor leaves: an address without
	 * a stored id.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getMiddle_name() {
		return middle_name;
	}

	public void setMiddle_name(String middle_name) {
		this.middle_name = middle_name;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHouse_no() {
		return house_no;
	}

	public void setHouse_no(String house_no) {
		this.house_no = house_no;
	}

	public String getHouse_no_additional() {
		return house_no_additional;
	}

	public void setHouse_no_additional(String house_no_additional) {
		this.house_no_additional = house_no_additional;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityPart() {
		return cityPart;
	}

	public void setCityPart(String cityPart) {
		this.cityPart = cityPart;
	}

	public String getStateProvince() {
		return stateProvince;
	}

	public void setStateProvince(String stateProvince) {
		this.stateProvince = stateProvince;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsoCountry() {
		return isoCountry;
	}

	public void setIsoCountry(String isoCountry) {
		this.isoCountry = isoCountry;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * birthdate has no setter here, and neither fillNullWithEmptyStrings nor the comparison
	 * touches it.
	 */
	public String getBirthdate() {
		return birthdate;
	}

	public AddressError getError() {
		return error;
	}

	/**
	 * Only this object's field changes; copies made earlier keep pointing to the old AddressError.
	 */
	public void setError(AddressError error) {
		this.error = error;
	}
}
