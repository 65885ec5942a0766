/*
 * Groups every ordering setting of one ordering-details response into twenty fields. Each field is
 * a wrapper or list object, except the plain boolean for push notifications, and each is annotated
 * as a child element of content. Callers reach the parts through plain getters and setters;
 * nothing here validates or links them. Reference fields stay null until set. Full equality and
 * hashing span all twenty fields, while equalsInImportantAspects compares only groups and discount
 * types, a narrower test of whether those two parts differ between two responses.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.InnerElementText;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Container für sehr viele Werte wie zulässige Zahlungsmethoden, Länder, DOI,
 * Credit Cards, Order Sources etc.
 */
@Root(name = "content")
public class OrderingDetailsResponseContent implements Serializable
{

    /**
     * The flag sits in an InnerElementBoolean wrapper rather than a primitive, so an unset value
     * stays null, and equals and hashCode treat that null as different from a wrapped false.
     */
    @Element(name = "address_check")
    private InnerElementBoolean addressCheck;

    @Element(name = "client_strategy_exceptions")
    private ClientStrategyExceptions clientStrategyExceptions;

    @Element
    private Countries countries;

    @Element(name = "credit_cards")
    private CreditCards creditCards;

    @Element
    private Currencies currencies;

    @Element(name = "discount_types")
    private DiscountTypes discountTypes;

    /**
     * Integer held in an InnerElementInt wrapper; it can be null, and equals and hashCode treat
     * null as a value of its own, distinct from any wrapped number.
     */
    @Element
    private InnerElementInt doi;

    @Element
    private Groups groups;

    @Element
    private Languages languages;

    @Element(name = "loyalty_partners")
    private LoyaltyPartners loyaltyPartners;

    @Element(name = "online_transfer_methods")
    private OnlineTransferMethods onlineTransferMethods;

    /**
     * Permitted pay methods per channel are found through this object's get(inputSource,
     * deliveryType); callers must handle this field and that result each being null.
     */
    @Element(name = "order_sources")
    private OrderSources orderSources;

    /**
     * These are the pay methods known overall; each OrderSource inside orderSources keeps its own
     * separate list of permitted pay methods.
     */
    @Element(name = "pay_methods")
    private PayMethods payMethods;

    @Element(name = "service_api_resources")
    private ServiceApiResources serviceApiResources;

    @Element(name = "shipment_methods")
    private ShipmentMethods shipmentMethods;

    /**
     * Integer wrapper like doi; nothing in this class gives it a default, so check for null before
     * unwrapping it.
     */
    @Element(name = "sales_tax")
    private InnerElementInt salesTax;

    @Element(name = "customer_card")
    private CustomerCard customerCard;

    @Element(name = "allowed_coupon_entries")
    private AllowedCouponEntries allowedCouponEntries;
    
    /**
     * PasswordPolicy compares by its three integer values, so two separately built policies with
     * the same limits count as equal here.
     */
    @Element(name = "password_policy")
    private PasswordPolicy passwordPolicy;

    /**
     * A primitive boolean, so unlike the wrapped fields it is never null and reads false until
     * set; its getter, getPushNotifications, is further down beside the coupon and password
     * accessors.
     */
    @InnerElementText(name = "push_notifications")
    private boolean pushNotifications;

    /**
     * Every accessor hands out or stores the reference as given, with no copying, so a caller that
     * changes a returned object also changes this content's equals and hashCode results.
     */
    public InnerElementBoolean getAddressCheck()
    {
        return addressCheck;
    }

    public void setAddressCheck(InnerElementBoolean addressCheck)
    {
        this.addressCheck = addressCheck;
    }

    public InnerElementInt getDoi()
    {
        return doi;
    }

    public void setDoi(InnerElementInt doi)
    {
        this.doi = doi;
    }

    public Groups getGroups()
    {
        return groups;
    }

    public void setGroups(Groups groups)
    {
        this.groups = groups;
    }

    public Currencies getCurrencies()
    {
        return currencies;
    }

    public void setCurrencies(Currencies currencies)
    {
        this.currencies = currencies;
    }

    public PayMethods getPayMethods()
    {
        return payMethods;
    }

    public void setPayMethods(PayMethods payMethods)
    {
        this.payMethods = payMethods;
    }

    public CreditCards getCreditCards()
    {
        return creditCards;
    }

    public void setCreditCards(CreditCards creditCards)
    {
        this.creditCards = creditCards;
    }

    public OnlineTransferMethods getOnlineTransferMethods()
    {
        return onlineTransferMethods;
    }

    public void setOnlineTransferMethods(OnlineTransferMethods onlineTransferMethods)
    {
        this.onlineTransferMethods = onlineTransferMethods;
    }

    public LoyaltyPartners getLoyaltyPartners()
    {
        return loyaltyPartners;
    }

    public void setLoyaltyPartners(LoyaltyPartners loyaltyPartners)
    {
        this.loyaltyPartners = loyaltyPartners;
    }

    public OrderSources getOrderSources()
    {
        return orderSources;
    }

    public void setOrderSources(OrderSources orderSources)
    {
        this.orderSources = orderSources;
    }

    public DiscountTypes getDiscountTypes()
    {
        return discountTypes;
    }

    public ShipmentMethods getShipmentMethods()
    {
        return shipmentMethods;
    }

    public void setShipmentMethods(ShipmentMethods shipmentMethods)
    {
        this.shipmentMethods = shipmentMethods;
    }

    public void setDiscountTypes(DiscountTypes discountTypes)
    {
        this.discountTypes = discountTypes;
    }

    public Countries getCountries()
    {
        return countries;
    }

    public void setCountries(Countries countries)
    {
        this.countries = countries;
    }

    public ClientStrategyExceptions getClientStrategyExceptions()
    {
        return clientStrategyExceptions;
    }

    public void setClientStrategyExceptions(ClientStrategyExceptions clientStrategyExceptions)
    {
        this.clientStrategyExceptions = clientStrategyExceptions;
    }

    public Languages getLanguages()
    {
        return languages;
    }

    public void setLanguages(Languages languages)
    {
        this.languages = languages;
    }

    public ServiceApiResources getServiceApiResources()
    {
        return serviceApiResources;
    }

    public void setServiceApiResources(ServiceApiResources serviceApiResources)
    {
        this.serviceApiResources = serviceApiResources;
    }

    public InnerElementInt getSalesTax()
    {
        return salesTax;
    }

    public void setSalesTax(InnerElementInt salesTax)
    {
        this.salesTax = salesTax;
    }

    public void setPushNotifications(boolean pushNotifications)
    {
        this.pushNotifications = pushNotifications;
    }

    public CustomerCard getCustomerCard()
    {
        return customerCard;
    }

    public void setCustomerCard(CustomerCard customerCard)
    {
        this.customerCard = customerCard;
    }

    /**
     * Folds all twenty fields into one value: the running result is multiplied by 31 and each
     * field's hash is added, with 0 for null. The field sequence differs from the declaration
     * order, but it only has to stay fixed. Any field added here must also be compared in equals,
     * or two equal objects could hash differently.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((addressCheck == null) ? 0 : addressCheck.hashCode());
        result = prime * result + ((clientStrategyExceptions == null) ? 0 : clientStrategyExceptions.hashCode());
        result = prime * result + ((countries == null) ? 0 : countries.hashCode());
        result = prime * result + ((creditCards == null) ? 0 : creditCards.hashCode());
        result = prime * result + ((currencies == null) ? 0 : currencies.hashCode());
        result = prime * result + ((discountTypes == null) ? 0 : discountTypes.hashCode());
        result = prime * result + ((shipmentMethods == null) ? 0 : shipmentMethods.hashCode());
        result = prime * result + ((doi == null) ? 0 : doi.hashCode());
        result = prime * result + ((groups == null) ? 0 : groups.hashCode());
        result = prime * result + ((languages == null) ? 0 : languages.hashCode());
        result = prime * result + ((loyaltyPartners == null) ? 0 : loyaltyPartners.hashCode());
        result = prime * result + ((onlineTransferMethods == null) ? 0 : onlineTransferMethods.hashCode());
        result = prime * result + ((orderSources == null) ? 0 : orderSources.hashCode());
        result = prime * result + ((payMethods == null) ? 0 : payMethods.hashCode());
        result = prime * result + ((serviceApiResources == null) ? 0 : serviceApiResources.hashCode());
        result = prime * result + ((salesTax == null) ? 0 : salesTax.hashCode());
        result = prime * result + ((customerCard == null) ? 0 : customerCard.hashCode());
        result = prime * result + ((allowedCouponEntries == null) ? 0 : allowedCouponEntries.hashCode());
        // A primitive boolean has no hashCode call here, so one fixed constant is added for true
        // and another for false; equals compares the flag directly.
        result = prime * result + (pushNotifications ? 251592446 : 13421772);
        result = prime * result + ((passwordPolicy == null) ? 0 : passwordPolicy.hashCode());
        return result;
    }

    /**
     * Returns true only when both objects are of exactly this class and all twenty fields match.
     * Reference fields are compared null-safely: two nulls match, null against non-null does not,
     * and otherwise the field's own equals decides. The first mismatch returns false at once, so
     * the order of checks affects only speed, not the result.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class, in either direction.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // The cast cannot fail here, because the exact-class check above has passed.
        OrderingDetailsResponseContent other = (OrderingDetailsResponseContent)obj;
        if (addressCheck == null)
        {
            if (other.addressCheck != null)
            {
                return false;
            }
        }
        else if (!addressCheck.equals(other.addressCheck))
        {
            return false;
        }
        if (clientStrategyExceptions == null)
        {
            if (other.clientStrategyExceptions != null)
            {
                return false;
            }
        }
        else if (!clientStrategyExceptions.equals(other.clientStrategyExceptions))
        {
            return false;
        }
        if (countries == null)
        {
            if (other.countries != null)
            {
                return false;
            }
        }
        else if (!countries.equals(other.countries))
        {
            return false;
        }
        if (creditCards == null)
        {
            if (other.creditCards != null)
            {
                return false;
            }
        }
        else if (!creditCards.equals(other.creditCards))
        {
            return false;
        }
        if (currencies == null)
        {
            if (other.currencies != null)
            {
                return false;
            }
        }
        else if (!currencies.equals(other.currencies))
        {
            return false;
        }
        if (discountTypes == null)
        {
            if (other.discountTypes != null)
            {
                return false;
            }
        }
        else if (!discountTypes.equals(other.discountTypes))
        {
            return false;
        }
        if (shipmentMethods == null)
        {
            if (other.shipmentMethods != null)
            {
                return false;
            }
        }
        else if (!shipmentMethods.equals(other.shipmentMethods))
        {
            return false;
        }
        if (doi == null)
        {
            if (other.doi != null)
            {
                return false;
            }
        }
        else if (!doi.equals(other.doi))
        {
            return false;
        }
        if (groups == null)
        {
            if (other.groups != null)
            {
                return false;
            }
        }
        else if (!groups.equals(other.groups))
        {
            return false;
        }
        if (languages == null)
        {
            if (other.languages != null)
            {
                return false;
            }
        }
        else if (!languages.equals(other.languages))
        {
            return false;
        }
        if (loyaltyPartners == null)
        {
            if (other.loyaltyPartners != null)
            {
                return false;
            }
        }
        else if (!loyaltyPartners.equals(other.loyaltyPartners))
        {
            return false;
        }
        if (onlineTransferMethods == null)
        {
            if (other.onlineTransferMethods != null)
            {
                return false;
            }
        }
        else if (!onlineTransferMethods.equals(other.onlineTransferMethods))
        {
            return false;
        }
        if (orderSources == null)
        {
            if (other.orderSources != null)
            {
                return false;
            }
        }
        else if (!orderSources.equals(other.orderSources))
        {
            return false;
        }
        if (payMethods == null)
        {
            if (other.payMethods != null)
            {
                return false;
            }
        }
        else if (!payMethods.equals(other.payMethods))
        {
            return false;
        }
        if (serviceApiResources == null)
        {
            if (other.serviceApiResources != null)
            {
                return false;
            }
        }
        else if (!serviceApiResources.equals(other.serviceApiResources))
        {
            return false;
        }
        if (salesTax == null)
        {
            if (other.salesTax != null)
            {
                return false;
            }
        }
        else if (!salesTax.equals(other.salesTax))
        {
            return false;
        }
        // allowedCouponEntries is checked before customerCard here, the reverse of their order in
        // hashCode; this has no effect on the result.
        if (allowedCouponEntries == null)
        {
            if (other.allowedCouponEntries != null)
            {
                return false;
            }
        }
        else if (!allowedCouponEntries.equals(other.allowedCouponEntries))
        {
            return false;
        }
        if (customerCard == null)
        {
            if (other.customerCard != null)
            {
                return false;
            }
        }
        else if (!customerCard.equals(other.customerCard))
        {
            return false;
        }
        // The flag is compared by value, so a flag set to false equals one that was never set,
        // because the primitive defaults to false.
        if (pushNotifications != other.pushNotifications)
        {
            return false;
        }
        // passwordPolicy is compared last; its equals compares the minimum character count and
        // both word values.
        if (passwordPolicy == null)
        {
            if (other.passwordPolicy != null)
            {
                return false;
            }
        }
        else if (!passwordPolicy.equals(other.passwordPolicy))
        {
            return false;
        }
        return true;
    }

    /**
     * Prüft, ob die Werte für Nutzergruppen (Groups) und Rabattarten
     * (DiscountTypes) mit denen des übergebenen Objekts übereinstimmen.
     * Falls ja wird true zurückgeliefert, sonst false.
     * 
     * @param obj
     *            Das mit der kompletten Datenstruktur zu vergleichende Objekt.
     * @return true, wenn Groups und DiscountTypes übereinstimmen
     */
    public boolean equalsInImportantAspects(Object obj)
    {
        // The identity, null and exact-class checks match equals; after them only groups and
        // discountTypes are compared, so two contents that differ only in countries or payMethods
        // give true here but false from equals.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        OrderingDetailsResponseContent other = (OrderingDetailsResponseContent)obj;
        if (groups == null)
        {
            if (other.groups != null)
            {
                return false;
            }
        }
        else if (!groups.equals(other.groups))
        {
            return false;
        }
        if (discountTypes == null)
        {
            if (other.discountTypes != null)
            {
                return false;
            }
        }
        else if (!discountTypes.equals(other.discountTypes))
        {
            return false;
        }

        // Reached only when groups and discountTypes both match, whatever the other eighteen
        // fields hold.
        return true;
    }

    public boolean getPushNotifications()
    {
        return pushNotifications;
    }

    public AllowedCouponEntries getAllowedCouponEntries()
    {
        return allowedCouponEntries;
    }

    public void setAllowedCouponEntries(AllowedCouponEntries allowedCouponEntries)
    {
        this.allowedCouponEntries = allowedCouponEntries;
    }

    /**
     * passwordPolicy, like allowedCouponEntries, is part of both equals and hashCode, so replacing
     * it through the setter changes the hash of a content already stored in a hashed collection.
     */
    public PasswordPolicy getPasswordPolicy()
    {
        return passwordPolicy;
    }

    public void setPasswordPolicy(PasswordPolicy passwordPolicy)
    {
        this.passwordPolicy = passwordPolicy;
    }
    

}
