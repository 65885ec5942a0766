/*
 * Declares getter and setter pairs for a user profile, with most values wrapped in
 * InnerElementString, InnerElementBoolean or InnerElementInt and the rest held as Doi,
 * LoyaltyPartnerData or Addresses objects. UserAbsRequest implements it, and its static transfer
 * method reads each getter of one User and calls the matching setter on another, so both sides
 * need only this interface. A property added here is not copied unless transfer is extended too.
 */
package de.brilaro.cewe.xtci.model;

public interface User {
	void setDefaultingUser(InnerElementBoolean defaultingUser);

	void setLogin(InnerElementString login);

	void setPwd(InnerElementString pwd);

	void setDoi(Doi doi);

	void setContactEmail(InnerElementString contactEmail);

	void setNickname(InnerElementString nickname);

	void setSecQuestion(InnerElementString secQuestion);

	void setSecAnswer(InnerElementString secAnswer);

	void setAcceptNewsLetter(InnerElementBoolean acceptNewsLetter);

	void setCustomerCard(InnerElementString customerCard);

	void setLoyaltyPartnerData(LoyaltyPartnerData loyaltyPartnerData);

	void setAddresses(Addresses addresses);

	void setAdvertisingLock(InnerElementBoolean accept);

	void setReorderReminder(InnerElementBoolean accept);

	void setAcceptSurvey(InnerElementBoolean acceptSurvey);

	void setAcceptDataUtilisation(InnerElementBoolean acceptDataUtilisation);

	void setLastLocationId(InnerElementString lastLocationId);

	/**
	 * The acknowledged payment data flag is an int wrapper here; UserAbsRequest keeps it in the
	 * field acknowledged_payment_datas.
	 */
	void setAckPaymentDataXML(InnerElementInt acknowledged_payment_datas);

	void setMinimumAgeConfirmed(InnerElementInt minimumAgeConfirmed);

	Doi getDoi();

	InnerElementString getContactEmail();

	InnerElementString getNickname();

	InnerElementString getSecQuestion();

	InnerElementString getSecAnswer();

	InnerElementBoolean getAcceptNewsLetter();

	InnerElementString getCustomerCard();

	LoyaltyPartnerData getLoyaltyPartnerData();

	Addresses getAddresses();

	InnerElementBoolean getAdvertisingLock();

	InnerElementBoolean getReorderReminder();

	InnerElementBoolean getAcceptSurvey();

	InnerElementBoolean getAcceptDataUtilisation();

	InnerElementString getLastLocationId();

	InnerElementInt getAckPaymentDataXML();

	InnerElementInt getMinimumAgeConfirmed();

	InnerElementBoolean getDefaultingUser();

	InnerElementString getPwd();

	InnerElementString getLogin();
}
