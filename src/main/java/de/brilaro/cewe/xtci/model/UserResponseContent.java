/*
 * Holds a user's account data as an XML-mapped object: the reflection serializer reads and writes
 * its annotated fields, and each value is an InnerElement wrapper or a nested model. Most
 * accessors implement User by plain field access. A few derive typed values instead, parsing a
 * stored numeric id into PaymentMethod, OnlineTransferMethod, CreditCard or Long, and giving null
 * when the id element is missing or blank. copy() and set() build a separate copy by cloning the
 * wrapper fields, and UserUpdateRequest.create takes such content as its source.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.OnlineTransferMethod;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.text.UtilText;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.util.ArrayList;

@Root(name="blub")
public class UserResponseContent implements Cloneable, Serializable, User{




	@Element(order = 2)
	private InnerElementString login;
	@Element(order = 3)
	private InnerElementString pwd;
 
	/**
	 * Static, so all instances share it; it is returned as the transfer method when the last
	 * payment was an online transfer but no transfer id element exists.
	 */
	private static OnlineTransferMethod defaultOnlineTransferMethod = OnlineTransferMethod.IDEAL;
	
	
 
	
	
	
	@Element(name = "defaulting_user")
	private InnerElementBoolean defaultingUser;
 
	
	@Element(order = 4)
	private Doi doi;
	
	
	@Element(name = "advertising_lock", order = 10)
	private InnerElementBoolean advertisingLock;
	@Element(name = "accept_news_letter", order = 11)
	private InnerElementBoolean acceptNewsLetter;
	@Element(name = "accept_reorder_reminder", order = 12)
	private InnerElementBoolean reorderReminder;
	@Element(name = "accept_survey", order = 13)
	private InnerElementBoolean acceptSurvey;
	@Element(name = "customer_card", order = 14)
	private InnerElementString customerCard;
	
	@Element(name = "loyalty_partner_data", order = 15)
	private LoyaltyPartnerData loyaltyPartnerData;
	
	@Element(name = "last_pay_method_id")
	private InnerElementString lastPayMethodId;
	@Element(name = "last_online_transfer_method_id")
	private InnerElementString lastOnlineTransferId;
	@Element(name = "last_credit_card_id")
	private InnerElementString lastCreditCardId;
	

	@Element(name = "last_location_id")
	private InnerElementString lastLocationId;
	@Element(order=7, name="minimum_age_confirmed")
	private InnerElementInt minimumAgeConfirmed;
	/**
	 * Stores the acknowledgement as an int, where 1 means acknowledged and 0 means not;
	 * setAcknowledgePaymentDatas and hasAcknowledgedPaymentDatas convert to and from a boolean.
	 */
	@Element(name = "acknowledged_payment_datas")
	private InnerElementInt acknowledged_payment_datas;
	
	@Override
	public InnerElementBoolean getDefaultingUser() {
		return defaultingUser;
	}

	@Override
	public void setDefaultingUser(InnerElementBoolean defaultingUser) {
		this.defaultingUser = defaultingUser;
	}

	@Override
	public InnerElementString getLogin() {
		return login;
	}

	@Override
	public void setLogin(InnerElementString login) {
		this.login = login;
	}

	@Override
	public InnerElementString getPwd() {
		return pwd;
	}

	@Override
	public void setPwd(InnerElementString pwd) {
		this.pwd = pwd;
	}

	@Override
	public Doi getDoi() {
		return doi;
	}

	@Override
	public void setDoi(Doi doi) {
		this.doi = doi;
	}

	@Element(name = "contact_email", order = 5)
	private InnerElementString contactEmail;

	@Override
	public InnerElementString getContactEmail() {
		return contactEmail;
	}

	@Override
	public void setContactEmail(InnerElementString contactEmail) {
		this.contactEmail = contactEmail;
	}

	@Element(order = 6)
	private InnerElementString nickname;

	@Override
	public InnerElementString getNickname() {
		return nickname;
	}

	@Override
	public void setNickname(InnerElementString nickname) {
		this.nickname = nickname;
	}

	@Element(name = "sec_question", order = 8)
	private InnerElementString secQuestion;

	@Override
	public InnerElementString getSecQuestion() {
		return secQuestion;
	}

	@Override
	public void setSecQuestion(InnerElementString secQuestion) {
		this.secQuestion = secQuestion;
	}

	@Element(name = "sec_answer", order = 9)
	private InnerElementString secAnswer;

	@Override
	public InnerElementString getSecAnswer() {
		return secAnswer;
	}

	@Override
	public void setSecAnswer(InnerElementString secAnswer) {
		this.secAnswer = secAnswer;
	}

	@Override
	public InnerElementBoolean getAcceptNewsLetter() {
		return acceptNewsLetter;
	}

	@Override
	public void setAcceptNewsLetter(InnerElementBoolean acceptNewsLetter) {
		this.acceptNewsLetter = acceptNewsLetter;
	}

	@Override
	public InnerElementString getCustomerCard() {
		return customerCard;
	}

	@Override
	public void setCustomerCard(InnerElementString customerCard) {
		this.customerCard = customerCard;
	}

	@Override
	public LoyaltyPartnerData getLoyaltyPartnerData() {
		return loyaltyPartnerData;
	}

	@Override
	public void setLoyaltyPartnerData(LoyaltyPartnerData loyaltyPartnerData) {
		this.loyaltyPartnerData = loyaltyPartnerData;
	}

	/**
	 * Returns null when the id element is missing or UtilText.isBlank reports its value blank;
	 * otherwise the text must parse as an int, or Integer.parseInt throws NumberFormatException,
	 * and PaymentMethod.fromId maps the number.
	 */
	public PaymentMethod getLastPaymentMethod(){
		if (lastPayMethodId == null || UtilText.isBlank(lastPayMethodId.getValue())) {
			return null;			
		}
		return PaymentMethod.fromId(Integer.parseInt(lastPayMethodId.getValue()));
	}
	
	/**
	 * Example: the last payment is ONLINE_TRANSFER and lastOnlineTransferId is null, which gives
	 * the static default IDEAL. If the element exists but its value is blank, the first branch is
	 * skipped and the second returns null.
	 */
	public OnlineTransferMethod getLastOnlineTransferMethod(){
		// online transfer chosen but no method stored: fall back to the default
		if (getLastPaymentMethod()!= null && getLastPaymentMethod().equals(PaymentMethod.ONLINE_TRANSFER) &&  lastOnlineTransferId==null){
			return defaultOnlineTransferMethod;
		}
		// For any payment method other than online transfer, a missing or blank id gives null;
		// non-numeric text makes Integer.parseInt throw.
		if (lastOnlineTransferId == null ||  UtilText.isBlank(lastOnlineTransferId.getValue())) {
			return null;			
		}
		return OnlineTransferMethod.fromId(Integer.parseInt(lastOnlineTransferId.getValue()));
	}
	
	
	/**
	 * Follows the same rule as the payment method: null for a missing or blank id, otherwise the
	 * parsed int goes to CreditCard.fromId.
	 */
	public CreditCard getLastCreditCard(){
		if (lastCreditCardId == null || UtilText.isBlank(lastCreditCardId.getValue())) {
			return null;			
		}
		return CreditCard.fromId(Integer.parseInt(lastCreditCardId.getValue()));
 
	}
 

	@Override
	public InnerElementString getLastLocationId() {
		return lastLocationId;
	}

	@Override
	public void setLastLocationId(InnerElementString lastLocationId) {
		this.lastLocationId = lastLocationId;
	}

	@Element(name = "last_shipping_address_id")
	private InnerElementString lastShippingAddressId;
	
	/**
	 * Parses with Long.parseLong, so ids beyond the int range are accepted; returns null for a
	 * missing or blank value and throws NumberFormatException on non-numeric text.
	 */
	public Long getLastShippingAddressId() {
		if (lastShippingAddressId == null || UtilText.isBlank(lastShippingAddressId.getValue())) {
			return null;			
		}
		return Long.parseLong(lastShippingAddressId.getValue());
	}

	@Element(order = 16)
	private Addresses addresses;

	@Override
	public Addresses getAddresses() {
		return addresses;
	}

	@Override
	public void setAddresses(Addresses addresses) {
		this.addresses = addresses;
	}
	
	@Override
	public InnerElementBoolean getAdvertisingLock() {
		return advertisingLock;
	}

	@Override
	public void setAdvertisingLock(InnerElementBoolean advertisingLock) {
		this.advertisingLock = advertisingLock;
	}

	@Override
	public InnerElementBoolean getReorderReminder() {
		return reorderReminder;
	}

	@Override
	public void setReorderReminder(InnerElementBoolean reorderReminder) {
		this.reorderReminder = reorderReminder;
	}

	@Override
	public InnerElementBoolean getAcceptSurvey() {
		return acceptSurvey;
	}

	@Override
	public void setAcceptSurvey(InnerElementBoolean acceptSurvey) {
		this.acceptSurvey = acceptSurvey;
	}

	@Element(name="risky_user")
	private InnerElementBoolean riskyUser;
	
	public InnerElementBoolean getRiskyUser() {
		return riskyUser;
	}

	public void setRiskyUser(InnerElementBoolean riskyUser) {
		this.riskyUser = riskyUser;
	}

	
	/**
	 * A missing element counts as not risky, so callers get a plain false instead of a null check.
	 */
	public boolean isRiskyUser(){
		if (riskyUser == null){
			return false;
		}
		return riskyUser.isValue();
	}
	
	/**
	 * After this call both addresses and its list are non-null, and the list starts empty with
	 * capacity 1, so callers can add an Address directly; any existing objects are kept.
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
	 * Starts from a fresh instance, so a field that set skips, such as minimumAgeConfirmed when
	 * the source has none, stays null in the copy.
	 */
	public UserResponseContent copy(){
		UserResponseContent out = new UserResponseContent();
		out.set(this);
		return out;
	}
	
	@Element(name="photopacks")
	private Photopacks photopacks;
	
	public Photopacks getPhotopacks() {
		return photopacks;
	}

	/**
	 * Overwrites this object from other, which must be non-null: each wrapper is cloned when
	 * present and set to null when absent, so later edits to one object's cloned wrappers do not
	 * reach the other.
	 */
	public void set(UserResponseContent other){
		
		// Assigned by reference, not cloned, so both objects share the same LoyaltyPartnerData
		// instance.
		loyaltyPartnerData = other.loyaltyPartnerData;
		if (other.acceptNewsLetter != null) {
			acceptNewsLetter = other.acceptNewsLetter.clone();
		} else {
			acceptNewsLetter = null;
		}
		if (other.advertisingLock != null){
			advertisingLock = other.advertisingLock.clone();
		} else {
			advertisingLock = null;
		}
		if (other.reorderReminder != null){
			reorderReminder = other.reorderReminder.clone();
		} else {
			reorderReminder = null;
		}
		if (other.acceptSurvey != null){
			acceptSurvey = other.acceptSurvey.clone();
		} else {
			acceptSurvey = null;
		}
		if (other.contactEmail != null){
			contactEmail = other.contactEmail.clone();
		} else {
			contactEmail = null;
		}
		if (other.customerCard != null){
			customerCard = other.customerCard.clone();
		} else {
			customerCard = null;
		}
		if (other.doi != null) {
			doi = other.doi.clone();
		} else {
			doi = null;
		}
		if (other.login != null){
			login = other.login.clone();
		} else {
			login = null;
		}
		if (other.nickname != null){
			nickname = other.nickname.clone();
		} else {
			nickname = null;
		}
		if (other.pwd != null){
			pwd = other.pwd.clone();
		} else {
			pwd = null;
		}
		if (other.secAnswer != null){
			secAnswer = other.secAnswer.clone();
		} else {
			secAnswer = null;
		}
		if (other.secQuestion != null){
			secQuestion = other.secQuestion.clone();
		} else {
			secQuestion = null;
		}
		if (other.addresses != null) {
			addresses = other.addresses.clone();
		} else {
			addresses = null;
		}
		if (other.riskyUser != null) {
			riskyUser = other.riskyUser.clone();
		} else {
			riskyUser = null;
		}
		if (other.photopacks != null) {
			photopacks = other.photopacks.clone();
		} else {
			photopacks = null;
		}
		defaultingUser = other.defaultingUser != null ? other.defaultingUser.clone() : null;
		lastPayMethodId = other.lastPayMethodId != null ? other.lastPayMethodId.clone() : null;
		lastOnlineTransferId = other.lastOnlineTransferId != null ? other.lastOnlineTransferId.clone() : null;
		lastCreditCardId = other.lastCreditCardId != null ? other.lastCreditCardId.clone() : null;
		lastLocationId = other.lastLocationId != null ? other.lastLocationId.clone() : null;
		lastShippingAddressId = other.lastShippingAddressId != null ? other.lastShippingAddressId.clone() : null;
		
		// Goes through the accessors instead of the field but follows the same rule: clone when
		// present, null when absent.
		if (other.getAckPaymentDataXML() != null) {
			setAckPaymentDataXML(other.getAckPaymentDataXML().clone());
		} else {
			setAckPaymentDataXML(null);
		}
		
		// There is no else branch, so when other has no value this object keeps its current
		// minimumAgeConfirmed.
		if (other.minimumAgeConfirmed != null) {
			minimumAgeConfirmed = other.minimumAgeConfirmed.clone();
		}
	}
	
	/**
	 * Maps true to 1 and false to 0; null removes the element entirely.
	 */
	public void setAcknowledgePaymentDatas(Boolean ackPaymentDatas) {
		if (ackPaymentDatas == null) {
			this.acknowledged_payment_datas = null;
		} else {
			this.acknowledged_payment_datas = new InnerElementInt(
					ackPaymentDatas ? 1 : 0);
		}
	}

	/**
	 * Any nonzero value counts as acknowledged, for example 1 or 2 give true, while 0 or a missing
	 * element give false.
	 */
	public boolean hasAcknowledgedPaymentDatas() {
		return acknowledged_payment_datas != null
				&& acknowledged_payment_datas.getValue() != 0;
	}

	@Override
	public InnerElementInt getAckPaymentDataXML() {
		return acknowledged_payment_datas;
	}

	@Override
	public void setAckPaymentDataXML(InnerElementInt acknowledged_payment_datas) {
		this.acknowledged_payment_datas = acknowledged_payment_datas;
	}
	
	@Override
	public InnerElementInt getMinimumAgeConfirmed() {
		return this.minimumAgeConfirmed;
	}
	
	@Override
	public void setMinimumAgeConfirmed(InnerElementInt minimumAgeConfirmed) {
		this.minimumAgeConfirmed = minimumAgeConfirmed;
	}

	/**
	 * Always null, and the setter below discards its argument, so this class stores no
	 * data-utilisation flag.
	 */
	@Override
	public InnerElementBoolean getAcceptDataUtilisation() {
		return null;
	}

	@Override
	public void setAcceptDataUtilisation(
			InnerElementBoolean acceptDataUtilisation) {
	}
	
}
