/*
 * Shared base for user insert requests: it holds every User profile field as an XML element under
 * root userinsert_request, on top of the data inherited from ClientSessionRequest. Callers fill it
 * through the setters or through transfer, which copies another User's values into it.
 * ensureAddressInitialized guarantees that getAddresses().getAddresses() is non-null. The
 * acknowledged payment data flag can be set either as a raw int wrapper or from a Boolean that is
 * turned into 1 or 0.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;

@Root(name = "userinsert_request")
public abstract class UserAbsRequest extends ClientSessionRequest implements Cloneable, Serializable, User {
	/**
	 * Only element in this class without an order value; the order numbers of the others do not
	 * follow declaration order, for example minimumAgeConfirmed, declared near the end, has order
	 * 7, and customerCard (16) is declared before lastLocationId (15).
	 */
	@Element(name = "defaulting_user")
	private InnerElementBoolean defaultingUser;

	@Element(order = 2)
	private InnerElementString login;

	@Element(order = 3)
	private InnerElementString pwd;

	@Element(order = 4)
	private Doi doi;

	@Element(name = "contact_email", order = 5)
	private InnerElementString contactEmail;

	@Element(order = 6)
	private InnerElementString nickname;

	@Element(name = "sec_question", order = 8)
	private InnerElementString secQuestion;

	@Element(name = "sec_answer", order = 9)
	private InnerElementString secAnswer;

	@Element(name = "accept_news_letter", order = 11)
	private InnerElementBoolean acceptNewsLetter;

	@Element(name = "customer_card", order = 16)
	private InnerElementString customerCard;

	@Element(name = "last_location_id", order = 15)
	private InnerElementString lastLocationId;

	@Element(name = "loyalty_partner_data", order = 17)
	private LoyaltyPartnerData loyaltyPartnerData;

	@Element(order = 18)
	private Addresses addresses;

	@Element(name = "advertising_lock", order = 10)
	private InnerElementBoolean advertisingLock;

	@Element(name = "accept_reorder_reminder", order = 12)
	private InnerElementBoolean reorderReminder;

	@Element(name = "accept_survey", order = 13)
	private InnerElementBoolean acceptSurvey;

	@Element(name = "accept_data_utilisation", order = 14)
	private InnerElementBoolean acceptDataUtilisation;

	@Element(name = "minimum_age_confirmed", order = 7)
	private InnerElementInt minimumAgeConfirmed;

	/**
	 * Stored as an int wrapper; setAcknowledgePaymentDatas writes 1 or 0 into it, and
	 * hasAcknowledgedPaymentDatas treats any nonzero value as acknowledged.
	 */
	@Element(name = "acknowledged_payment_datas", order = 20)
	private InnerElementInt acknowledged_payment_datas;

	public InnerElementBoolean getDefaultingUser() {
		return defaultingUser;
	}

	public void setDefaultingUser(InnerElementBoolean defaultingUser) {
		this.defaultingUser = defaultingUser;
	}

	public InnerElementString getLogin() {
		return login;
	}

	public void setLogin(InnerElementString login) {
		this.login = login;
	}

	public InnerElementString getPwd() {
		return pwd;
	}

	public void setPwd(InnerElementString pwd) {
		this.pwd = pwd;
	}

	public Doi getDoi() {
		return doi;
	}

	public void setDoi(Doi doi) {
		this.doi = doi;
	}

	public InnerElementString getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(InnerElementString contactEmail) {
		this.contactEmail = contactEmail;
	}

	public InnerElementString getNickname() {
		return nickname;
	}

	public void setNickname(InnerElementString nickname) {
		this.nickname = nickname;
	}

	public InnerElementString getSecQuestion() {
		return secQuestion;
	}

	public void setSecQuestion(InnerElementString secQuestion) {
		this.secQuestion = secQuestion;
	}

	public InnerElementString getSecAnswer() {
		return secAnswer;
	}

	public void setSecAnswer(InnerElementString secAnswer) {
		this.secAnswer = secAnswer;
	}

	public InnerElementBoolean getAcceptNewsLetter() {
		return acceptNewsLetter;
	}

	public void setAcceptNewsLetter(InnerElementBoolean acceptNewsLetter) {
		this.acceptNewsLetter = acceptNewsLetter;
	}

	public InnerElementString getCustomerCard() {
		return customerCard;
	}

	public void setCustomerCard(InnerElementString customerCard) {
		this.customerCard = customerCard;
	}

	public LoyaltyPartnerData getLoyaltyPartnerData() {
		return loyaltyPartnerData;
	}

	public void setLoyaltyPartnerData(LoyaltyPartnerData loyaltyPartnerData) {
		this.loyaltyPartnerData = loyaltyPartnerData;
	}

	public Addresses getAddresses() {
		return addresses;
	}

	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}

	/**
	 * Idempotent: creates an empty Addresses holder and an empty list (initial capacity 1) only
	 * where they are missing, so existing addresses are kept. After the call the inner list is
	 * non-null until a setter puts null back.
	 */
	public void ensureAddressInitialized() {
		if (addresses == null) {
			addresses = new Addresses();
		}

		if (addresses.getAddresses() == null) {
			addresses.setAddresses(new ArrayList<Address>(1));
		}
	}

	/**
	 * Copies all nineteen User properties from src to dest through the interface alone, so either
	 * side can be any User implementation. Each non-null value goes through its own clone() before
	 * it is set; a null source value sets null on dest, so every earlier dest value is
	 * overwritten. A null src or dest throws NullPointerException at the first call.
	 */
	public static void transfer(User src, User dest) {
		// Loyalty partner data is the one property handed over as the same object, without
		// clone(), so both users then refer to it.
		dest.setLoyaltyPartnerData(src.getLoyaltyPartnerData());

		if (src.getAcceptNewsLetter() != null) {
			dest.setAcceptNewsLetter(src.getAcceptNewsLetter().clone());
		}
		else {
			dest.setAcceptNewsLetter(null);
		}

		if (src.getContactEmail() != null) {
			dest.setContactEmail(src.getContactEmail().clone());
		}
		else {
			dest.setContactEmail(null);
		}

		if (src.getCustomerCard() != null) {
			dest.setCustomerCard(src.getCustomerCard().clone());
		}
		else {
			dest.setCustomerCard(null);
		}

		if (src.getDoi() != null) {
			dest.setDoi(src.getDoi().clone());
		}
		else {
			dest.setDoi(null);
		}

		if (src.getLogin() != null) {
			dest.setLogin(src.getLogin().clone());
		}
		else {
			dest.setLogin(null);
		}

		if (src.getNickname() != null) {
			dest.setNickname(src.getNickname().clone());
		}
		else {
			dest.setNickname(null);
		}

		if (src.getPwd() != null) {
			dest.setPwd(src.getPwd().clone());
		}
		else {
			dest.setPwd(null);
		}

		if (src.getSecAnswer() != null) {
			dest.setSecAnswer(src.getSecAnswer().clone());
		}
		else {
			dest.setSecAnswer(null);
		}

		if (src.getSecQuestion() != null) {
			dest.setSecQuestion(src.getSecQuestion().clone());
		}
		else {
			dest.setSecQuestion(null);
		}

		if (src.getAddresses() != null) {
			dest.setAddresses(src.getAddresses().clone());
		}
		else {
			dest.setAddresses(null);
		}

		if (src.getAdvertisingLock() != null) {
			dest.setAdvertisingLock(src.getAdvertisingLock().clone());
		}
		else {
			dest.setAdvertisingLock(null);
		}

		if (src.getReorderReminder() != null) {
			dest.setReorderReminder(src.getReorderReminder().clone());
		}
		else {
			dest.setReorderReminder(null);
		}

		if (src.getAcceptSurvey() != null) {
			dest.setAcceptSurvey(src.getAcceptSurvey().clone());
		}
		else {
			dest.setAcceptSurvey(null);
		}

		if (src.getAcceptDataUtilisation() != null) {
			dest.setAcceptDataUtilisation(src.getAcceptDataUtilisation().clone());
		}
		else {
			dest.setAcceptDataUtilisation(null);
		}

		if (src.getLastLocationId() != null) {
			dest.setLastLocationId(src.getLastLocationId().clone());
		}
		else {
			dest.setLastLocationId(null);
		}

		if (src.getDefaultingUser() != null) {
			dest.setDefaultingUser(src.getDefaultingUser().clone());
		}
		else {
			dest.setDefaultingUser(null);
		}

		if (src.getAckPaymentDataXML() != null) {
			dest.setAckPaymentDataXML(src.getAckPaymentDataXML().clone());
		}
		else {
			dest.setAckPaymentDataXML(null);
		}

		if (src.getMinimumAgeConfirmed() != null) {
			dest.setMinimumAgeConfirmed(src.getMinimumAgeConfirmed().clone());
		}
		else {
			dest.setMinimumAgeConfirmed(null);
		}
	}

	public InnerElementBoolean getAdvertisingLock() {
		return advertisingLock;
	}

	public void setAdvertisingLock(InnerElementBoolean advertisingLock) {
		this.advertisingLock = advertisingLock;
	}

	public InnerElementBoolean getReorderReminder() {
		return reorderReminder;
	}

	public void setReorderReminder(InnerElementBoolean reorderReminder) {
		this.reorderReminder = reorderReminder;
	}

	public InnerElementBoolean getAcceptSurvey() {
		return acceptSurvey;
	}

	public void setAcceptSurvey(InnerElementBoolean acceptSurvey) {
		this.acceptSurvey = acceptSurvey;
	}

	public InnerElementBoolean getAcceptDataUtilisation() {
		return acceptDataUtilisation;
	}

	public void setAcceptDataUtilisation(InnerElementBoolean acceptDataUtilisation) {
		this.acceptDataUtilisation = acceptDataUtilisation;
	}

	public InnerElementString getLastLocationId() {
		return lastLocationId;
	}

	public void setLastLocationId(InnerElementString lastLocationId) {
		this.lastLocationId = lastLocationId;
	}

	/**
	 * Maps a Boolean onto the int element: true gives 1, false gives 0, and null sets the field to
	 * null.
	 */
	public void setAcknowledgePaymentDatas(final Boolean acknowledged) {
		if (acknowledged == null) {
			this.acknowledged_payment_datas = null;
		}
		else {
			this.acknowledged_payment_datas = new InnerElementInt(acknowledged ? 1 : 0);
		}
	}

	/**
	 * A null field reads as not acknowledged; otherwise any value other than 0 counts, so 1 and
	 * also 2 return true and only 0 returns false.
	 */
	public boolean hasAcknowledgedPaymentDatas() {
		if (acknowledged_payment_datas == null) {
			return false;
		}

		return acknowledged_payment_datas.getValue() != 0;
	}

	/**
	 * Raw access used by transfer and the User interface; it bypasses the Boolean mapping, so any
	 * int value can be stored and read back.
	 */
	public InnerElementInt getAckPaymentDataXML() {
		return acknowledged_payment_datas;
	}

	public void setAckPaymentDataXML(InnerElementInt acknowledged_payment_datas) {
		this.acknowledged_payment_datas = acknowledged_payment_datas;
	}

	public InnerElementInt getMinimumAgeConfirmed() {
		return minimumAgeConfirmed;
	}

	public void setMinimumAgeConfirmed(InnerElementInt minimumAgeConfirmed) {
		this.minimumAgeConfirmed = minimumAgeConfirmed;
	}
}
