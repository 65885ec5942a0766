/*
 * Exposes a fixed set of named customization settings as typed getters and setters over the config
 * abstraction passed to the constructor. getDeclaredFields declares every key with its default,
 * type and description, and each accessor looks its key up with getEntry and reads or writes it as
 * a raw string, derived string or boolean. Only setScreenRotatable and setCopyCustomCopyright
 * commit the delegate themselves; the other setters leave persisting to whoever commits it later.
 * getCREF turns the stored CREF string back into a CREF object, giving null both when nothing is
 * stored and when parsing fails.
 */
package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.AbsCWConfigAbstraction;
import de.brilaro.cewe.app.CWConfigAbstraction;
import de.brilaro.cewe.xtci.CREF;

import org.slf4j.LoggerFactory;

/**
 * this config determines some stuff which has been individually customized for this app
 */
public class CWCCustomization extends AbsCWConfigAbstraction
{
    public static final String CUSTOM_CREF = "CUSTOM_CREF";
    public static final String CUSTOM_CREF_TYPE ="CUSTOM_CREF_TYPE";
    public static final String CUSTOM_OVERRIDE_KEYACCOUNTGROUPID = "CUSTOM_OVERRIDE_KEYACCOUNTGROUPID";
    public static final String CUSTOM_KEYACCOUNTGROUPID = "CUSTOM_KEYACCOUNTGROUPID";
    public static final String COPY_CUSTOM_COPYRIGHT = "COPY_CUSTOM_COPYRIGHT";
    public static final String FANCY_STORYBOARD = "FSTORYBOARD";
    public static final String FULFILLMENT_PREVIEW = "FULFILLMENT_PREVIEW";
    public static final String GLOBAL_SCREEN_FREELY_ROTATABLE = "GLOBAL_SCREEN_FREELY_ROTATABLE";

    /**
     * test_version_check.json should be used for StoreVersionCheck
     */
    public static final String USE_TEST_VERSION_CHECK = "USE_TEST_VERSION_CHECK";


    public CWCCustomization(CWConfigAbstraction absDataDelegate)
    {
        super(absDataDelegate);
        init();
    }

    /**
     * Every key read through getEntry should appear here. CUSTOM_CREF_TYPE is the entry
     * that setCREFType and getCREFType use.
     */
    @Override
    protected Field[] getDeclaredFields()
    {
        // Defaults are kept as strings, so boolean fields get "true" or "false" through
        // Boolean.toString, while the four string fields have no default (null); for example
        // FANCY_STORYBOARD starts enabled and GLOBAL_SCREEN_FREELY_ROTATABLE starts disabled.
        return new Field[]
                {
                        new Field(CUSTOM_KEYACCOUNTGROUPID, null, String.class, "The keyaccount group id of the app, e.g. multicustomer, smartphoto, hartlauer etc."),
                        new Field(CUSTOM_OVERRIDE_KEYACCOUNTGROUPID, null, String.class, "Normally the keyaccount group is determined by a hardcoded xml value. This value overrides that. Possible values: multicustomer, smartphoto, hartlauer, fotojoker, pixum."),
                        new Field(CUSTOM_CREF, null, String.class, "The CREF which has been received"),
                        new Field(CUSTOM_CREF_TYPE, null, String.class, "The type of the CREF which has been received"),
                        new Field(FANCY_STORYBOARD, Boolean.toString(true), boolean.class, "Enable new story board"),
                        new Field(GLOBAL_SCREEN_FREELY_ROTATABLE, Boolean.toString(false), boolean.class, "if set to true, screen can be rotated during app susage"),
                        new Field(FULFILLMENT_PREVIEW, Boolean.toString(true), boolean.class, "if set to true, the fulfillment process shows and preview of the ordered products while ordering"),
                        new Field(USE_TEST_VERSION_CHECK, Boolean.toString(false), boolean.class, "if set to true, we use test_version_check.json for StoreVersionCheck"),
                        new Field(COPY_CUSTOM_COPYRIGHT, Boolean.toString(false), boolean.class, "if set to true, the custom_copyright.svg will be used for calendars and cards.")
                };
    }

    public String getOverrideKeyaccountGroupId()
    {
        // Reads the derived value of the entry, whereas getCREFType and getCREF read the raw value
        // with getValue.
        return getEntry(CUSTOM_OVERRIDE_KEYACCOUNTGROUPID).getDerivedValue();
    }

    public void setOverrideKeyaccountGroupId(String value)
    {
        // Writes the value without committing; it is persisted only when the delegate is committed
        // elsewhere.
        getEntry(CUSTOM_OVERRIDE_KEYACCOUNTGROUPID).setValue(value);
    }

    public String getKeyaccountGroup()
    {
        return getEntry(CUSTOM_KEYACCOUNTGROUPID).getDerivedValue();
    }

    public void setKeyaccountGroupId(String id)
    {
        getEntry(CUSTOM_KEYACCOUNTGROUPID).setValue(id);
    }

    @Override
    public String getAbstractionName()
    {
        return "customization";
    }


    public Boolean isFancyStoryboardEnabled()
    {
        // FANCY_STORYBOARD is declared with a default of true, which
        // setFancyStoryboardDefaultValue can replace.
        return getEntry(FANCY_STORYBOARD).getBoolean();
    }

    public void setFancyStoryboardEnabled(boolean enabled)
    {
        getEntry(FANCY_STORYBOARD).setBoolean(enabled);
    }

    public Boolean isFulFillmentPreviewEnabled()
    {
        return getEntry(FULFILLMENT_PREVIEW).getBoolean();
    }

    public void setFulFillmentPreviewEnabled(boolean enabled)
    {
        getEntry(FULFILLMENT_PREVIEW).setBoolean(enabled);
    }

    public Boolean isUseTestVersionCheck()
    {
        return getEntry(USE_TEST_VERSION_CHECK).getBoolean();
    }

    public void setUseTestVersionCheck(boolean value)
    {
        getEntry(USE_TEST_VERSION_CHECK).setBoolean(value);
    }

    public void setFancyStoryboardDefaultValue(boolean enabled)
    {
        // Changes the declared default rather than the value, converting the flag to the same
        // string form used in getDeclaredFields.
        getEntry(FANCY_STORYBOARD).setDefaultValue(Boolean.toString(enabled));
    }

    public void setCREF(String cref)
    {
        getEntry(CUSTOM_CREF).setValue(cref);
    }

    /**
     * Package-private, so only code in this package can record the CREF type; setCREF, by
     * contrast, is public.
     */
    void setCREFType(String crefType)
    {
        getEntry(CUSTOM_CREF_TYPE).setValue(crefType);
    }

    public String getCREFType()
    {
        // Returns the stored string as is; unlike getCREF nothing is parsed.
        return getEntry(CUSTOM_CREF_TYPE).getValue();
    }

    public boolean isScreenRotatable(){
        return getEntry(GLOBAL_SCREEN_FREELY_ROTATABLE).getBoolean();
    }

    public void setScreenRotatable(boolean value){
        getEntry(GLOBAL_SCREEN_FREELY_ROTATABLE).setBoolean(value);
        // Commits straight after the write so the rotation setting is persisted at once, unlike
        // setFancyStoryboardEnabled and the other setters.
        getDelegate().commit();
    }

    public boolean isCopyCustomCopyright(){
        return getEntry(COPY_CUSTOM_COPYRIGHT).getBoolean();
    }

    public void setCopyCustomCopyright(boolean value){
        getEntry(COPY_CUSTOM_COPYRIGHT).setBoolean(value);
        // Same immediate commit as setScreenRotatable.
        getDelegate().commit();
    }

    public CREF getCREF()
    {
        String str = getEntry(CUSTOM_CREF).getValue();
        // Nothing stored: returns null without trying to parse or logging anything.
        if (str == null)
        {
            return null;
        }
        try
        {
            // Any exception from CREF.fromString is logged and falls through to return null, so
            // callers cannot tell an unset CREF from one that failed to parse.
            return CREF.fromString(str);
        } catch (Exception e)
        {
            LoggerFactory.getLogger(CWCCustomization.class).error("failed to parse cref", e);
        }
        return null;
    }


}
