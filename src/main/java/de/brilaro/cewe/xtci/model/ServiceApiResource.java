/*
 * A serializable bean describing one service endpoint: its type, URL, key and secret strings,
 * login URL, priority, special URI and an optional order-export flag. The annotations bind each
 * field to an attribute name under a service_api_resource root. Accessors read and write the
 * fields directly with no checks. equals and hashCode both cover all eight fields, so two
 * instances with the same values are interchangeable as map keys or set members.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

@Root(name = "service_api_resource")
public class ServiceApiResource implements Serializable {

    @Attribute(name = "service_type")
    private String serviceType;

    @Attribute(name = "api_url")
    private String apiUrl;

    @Attribute(name = "api_key")
    private String apiKey;

    @Attribute(name = "api_secret")
    private String apiSecret;

    @Attribute(name = "login_url")
    private String loginUrl;

    /**
     * No name is given here, unlike the other attributes; as a primitive it reads 0 until set.
     */
    @Attribute
    private int priority;

    @Attribute(name = "special_uri")
    private String specialUri;

    /**
     * A Boolean rather than boolean, so null (not provided) stays distinct from false.
     */
    @Attribute(name = "allow_order_export")
    private Boolean allowOrderExport;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSpecialUri() {
        return specialUri;
    }

    public void setSpecialUri(String specialUri) {
        this.specialUri = specialUri;
    }

    public Boolean getAllowOrderExport() {
        return allowOrderExport;
    }

    public void setAllowOrderExport(Boolean allowOrderExport) {
        this.allowOrderExport = allowOrderExport;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() instead of using instanceof means an instance never equals an
        // instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        ServiceApiResource that = (ServiceApiResource) o;

        // The primitive is checked first. Each check after it uses the null-safe pattern, where
        // null matches only null.
        if (priority != that.priority) return false;
        if (allowOrderExport != null ? !allowOrderExport.equals(that.allowOrderExport) : that.allowOrderExport != null)
            return false;
        if (apiKey != null ? !apiKey.equals(that.apiKey) : that.apiKey != null)
            return false;
        if (apiSecret != null ? !apiSecret.equals(that.apiSecret) : that.apiSecret != null)
            return false;
        if (apiUrl != null ? !apiUrl.equals(that.apiUrl) : that.apiUrl != null)
            return false;
        if (loginUrl != null ? !loginUrl.equals(that.loginUrl) : that.loginUrl != null)
            return false;
        if (serviceType != null ? !serviceType.equals(that.serviceType) : that.serviceType != null)
            return false;
        if (specialUri != null ? !specialUri.equals(that.specialUri) : that.specialUri != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Every field used by equals is mixed in, so equal objects hash equally. Changing a field
        // through a setter changes the hash, so an instance should not be modified while stored in
        // a hash-based collection.
        int result = serviceType != null ? serviceType.hashCode() : 0;
        result = 31 * result + (apiUrl != null ? apiUrl.hashCode() : 0);
        result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
        result = 31 * result + (apiSecret != null ? apiSecret.hashCode() : 0);
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        result = 31 * result + (specialUri != null ? specialUri.hashCode() : 0);
        // Worked case: with every reference field null and priority 1, the result is 0 up to here,
        // becomes 31*0+1 = 1 on this line, then 31*1+0 = 31 after allowOrderExport.
        result = 31 * result + priority;
        result = 31 * result + (allowOrderExport != null ? allowOrderExport.hashCode() : 0);
        return result;
    }

}
