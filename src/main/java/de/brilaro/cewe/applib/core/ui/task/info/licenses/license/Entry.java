/*
 * Describes one third-party project: its name, project, license and source links as attributes, an
 * optional custom license value, and a nested Disclaimer list. License and Parts each hold a list
 * of these.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.cewe.applib.core.ui.task.info.licenses.disclaimer.Disclaimer;
import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * XML bind entry.
 */
@Root(name="entry")
public class Entry implements Serializable {
    
    
    @Attribute
    private String projectName;

    @Attribute
    private String projectLink;

    @Attribute
    private String licenseLink;

    @Attribute
    private String sourceLink;
    
    /**
     * Unlike the other attributes this one is typed InnerElementString rather than String, so
     * callers get that object, not a plain string.
     */
    @Attribute
    private InnerElementString customLicense;

    // element disclaimers
    @Element(name = "projectDisclaimers")
    private Disclaimer projectDisclaimer;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectLink() {
        return projectLink;
    }

    public void setProjectLink(String projectLink) {
        this.projectLink = projectLink;
    }

    /**
     * May be null; LicenseFactory.getStringLicense maps null to the label Custom license and
     * returns unrecognised links unchanged.
     */
    public String getLicenseLink() {
        return licenseLink;
    }

    public void setLicenseLink(String licenseLink) {
        this.licenseLink = licenseLink;
    }

    public InnerElementString getCustomLicense() {
        return customLicense;
    }

    public void setCustomLicense(InnerElementString custom) {
        this.customLicense = custom;
    }

    /**
     * Returns the Disclaimer bound from the child element named projectDisclaimers, in the plural,
     * while Disclaimer itself declares the root name projectDisclaimer.
     */
    public Disclaimer getProjectDisclaimer() {
        return projectDisclaimer;
    }

    public void setProjectDisclaimer(Disclaimer projectDisclaimer) {
        this.projectDisclaimer = projectDisclaimer;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public void setSourceLink(String sourceLink) {
        this.sourceLink = sourceLink;
    }
}
