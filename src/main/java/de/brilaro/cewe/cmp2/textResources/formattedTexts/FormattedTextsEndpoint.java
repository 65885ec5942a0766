/*
 * Requests one formatted text with an unauthenticated GET, sending the type's value and the locale
 * as query parameters. The same Type goes to CMPFormattedText's factory, so the response is read
 * under the key that matches the requested type. A failure to get the service URL is returned as
 * an error before the request is built.
 */
package de.brilaro.cewe.cmp2.textResources.formattedTexts;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import std.Err;
import std.Result;

public class FormattedTextsEndpoint extends APIEndpoint {
    public FormattedTextsEndpoint(API api, APIEndpoint parent, String... path) {
        super(api, parent, path);
    }

    /**
     * Returns formatted text specified by the type parameter. You can specify a language by the locale parameter.
     *
     * @return result with the formatted text
     */
    public Result<CMPFormattedText, Err> get(Type type, String locale) {
        Result<URLBuilder, Err> url = api.getServiceURL();
        if (url.hasErr()) {
            return Result.err(url.getErr());
        }

        URLBuilder builder = url.get();
        builder.addPath(getFullPath());
        builder.addQuery("type", type.getValue());
        // The locale is passed through as given; this method does not check it.
        builder.addQuery("locale", locale);

        HTTPRequestBuilder builderReq = api.getServiceRequest();
        builderReq.setMethod(Method.GET); // GET
        builderReq.setURL(builder);

        return api.getResponseObject(builderReq.prepare(), CMPFormattedText.factory(type));
    }

    public enum Type {
        TermsAndConditions("termsAndConditions"),
        PrivacyPolicy("privacyPolicy"),
        PrivacyPolicyMobile("privacyPolicyMobile"),
        Imprint("imprint");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Reverse lookup by exact, case-sensitive match over all constants. For example, "imprint"
         * gives Imprint, while null, "Imprint" or any unknown value gives null rather than an
         * exception.
         */
        public static Type fromValue(String value) {
            if (value == null) {
                return null;
            }
            for (Type locale : Type.values()) {
                if (locale.getValue().equals(value)) {
                    return locale;
                }
            }
            return null;
        }
    }
}
