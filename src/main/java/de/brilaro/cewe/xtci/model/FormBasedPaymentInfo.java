package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * Serialized as form_based_payment_info. The chars limits cap the brands at 16 characters, the
 * template name at 256 and each URL at 4000.
 */
@Root(name = "form_based_payment_info")
public class FormBasedPaymentInfo    {

    /**
     * Text values intended for forceServerSideURLCalculation, which is held as a string rather
     * than a boolean.
     */
    public static final String YES = "yes";
    public static final String NO = "no";

    @Attribute(name = "paymethod_id")
    private int paymethodId;
    @Attribute(name = "force_server_side_url_calculation")
    private String forceServerSideURLCalculation;
    @Attribute
    private String template;
    @Attribute(name = "cc_brand", chars = 16)
    private String ccBrand;
    @Attribute(name = "otf_brand", chars = 16)
    private String otfBrand;
    @Attribute(name = "template_name", chars = 256)
    private String templateName;
    @Attribute(name = "url_success", chars = 4000)
    private String urlSuccess;
    @Attribute(name = "url_failure", chars = 4000)
    private String urlFailure;
    @Attribute(name = "url_back", chars = 4000)
    private String urlBack;

    /**
     * Mixes in all nine fields. The int paymethodId is added directly, while null strings
     * contribute 0. No equals override is shown, so equality is still by identity.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + paymethodId;
        result = prime * result + ((forceServerSideURLCalculation == null) ? 0 : forceServerSideURLCalculation.hashCode());
        result = prime * result + ((ccBrand == null) ? 0 : ccBrand.hashCode());
        result = prime * result + ((otfBrand == null) ? 0 : otfBrand.hashCode());
        result = prime * result + ((template == null) ? 0 : template.hashCode());
        result = prime * result + ((templateName == null) ? 0 : templateName.hashCode());
        result = prime * result + ((urlSuccess == null) ? 0 : urlSuccess.hashCode());
        result = prime * result + ((urlFailure == null) ? 0 : urlFailure.hashCode());
        result = prime * result + ((urlBack == null) ? 0 : urlBack.hashCode());
        return result;
    }

    /**
     * @return the paymethodId
     */
    public int getPaymethodId() {
        return paymethodId;
    }

    /**
     * @param paymethodId the paymethodId to set
     */
    public void setPaymethodId(int paymethodId) {
        this.paymethodId = paymethodId;
    }

    /**
     * @return the forceServerSideURLCalculation
     */
    public String getForceServerSideURLCalculation() {
        return forceServerSideURLCalculation;
    }

    /**
     * @param forceServerSideURLCalculation the forceServerSideURLCalculation to set
     */
    public void setForceServerSideURLCalculation(String forceServerSideURLCalculation) {
        this.forceServerSideURLCalculation = forceServerSideURLCalculation;
    }

    /**
     * @return the template
     */
    public String getTemplate() {
        return template;
    }

    /**
     * @param template the template to set
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * @return the ccBrand
     */
    public String getCcBrand() {
        return ccBrand;
    }

    /**
     * @param ccBrand the ccBrand to set
     */
    public void setCcBrand(String ccBrand) {
        this.ccBrand = ccBrand;
    }

    /**
     * @return the otfBrand
     */
    public String getOtfBrand() {
        return otfBrand;
    }

    /**
     * @param otfBrand the otfBrand to set
     */
    public void setOtfBrand(String otfBrand) {
        this.otfBrand = otfBrand;
    }

    /**
     * @return the templateName
     */
    public String getTemplateName() {
        return templateName;
    }

    /**
     * @param templateName the templateName to set
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * @return the urlSuccess
     */
    public String getUrlSuccess() {
        return urlSuccess;
    }

    /**
     * @param urlSuccess the urlSuccess to set
     */
    public void setUrlSuccess(String urlSuccess) {
        this.urlSuccess = urlSuccess;
    }

    /**
     * @return the urlFailure
     */
    public String getUrlFailure() {
        return urlFailure;
    }

    /**
     * @param urlFailure the urlFailure to set
     */
    public void setUrlFailure(String urlFailure) {
        this.urlFailure = urlFailure;
    }

    /**
     * @return the urlBack
     */
    public String getUrlBack() {
        return urlBack;
    }

    /**
     * @param urlBack the urlBack to set
     */
    public void setUrlBack(String urlBack) {
        this.urlBack = urlBack;
    }

}
