/*
 * Holds descriptive, version-control and compile metadata for one module, each value an
 * InnerElementString bound to its own child element of meta. The class is a plain holder: every
 * field has a matching getter and setter, no value is computed from another, and none is checked.
 */
package de.brilaro.cewe.applib.core.ui.task.info.licenses.license;

import de.brilaro.cewe.xtci.model.InnerElementString;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * XML bind entry.
 */
@Root(name="meta")
public class Meta implements Serializable {

    // Bundle-Name
    @Element
    private InnerElementString name;

    // Bundle-SymbolicName
    @Element
    private InnerElementString symbolicName;

    // Bundle-ManifestVersion
    @Element
    private InnerElementString manifestVersion;

    // Bundle-Description
    @Element
    private InnerElementString description;

    // Bundle-Version
    @Element
    private InnerElementString version;

    // Bundle-Activator
    @Element
    private InnerElementString activator;

    // G-Info <----
    @Element
    private InnerElementString gitCommit;

    /**
     * Like every field here it starts as null and stays null unless a setter assigns it or
     * unmarshalling fills it, so callers of the getters must handle null.
     */
    @Element
    private InnerElementString gitBranch;

    /**
     * Kept as InnerElementString like the rest, so any flag-like content stays text and is not
     * parsed into a boolean here.
     */
    @Element
    private InnerElementString gitConsistent;

    @Element
    private InnerElementString gitRemoteTrackingBranch;

    @Element
    private InnerElementString gitRemoteOrigin;


    // C-Infos <----
    @Element
    private InnerElementString compileUser;

    /**
     * Stored as text, not as a date type; no parsing or format check happens in this class.
     */
    @Element
    private InnerElementString compileDate;


    /**
     * Getters return the stored reference itself, so the caller shares the same InnerElementString
     * object.
     */
    public InnerElementString getName() {
        return name;
    }

    /**
     * Setters assign without a null check, so passing null clears the value.
     */
    public void setName(InnerElementString name) {
        this.name = name;
    }

    public InnerElementString getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(InnerElementString symbolicName) {
        this.symbolicName = symbolicName;
    }

    public InnerElementString getManifestVersion() {
        return manifestVersion;
    }

    public void setManifestVersion(InnerElementString manifestVersion) {
        this.manifestVersion = manifestVersion;
    }

    public InnerElementString getDescription() {
        return description;
    }

    public void setDescription(InnerElementString description) {
        this.description = description;
    }

    public InnerElementString getVersion() {
        return version;
    }

    public void setVersion(InnerElementString version) {
        this.version = version;
    }

    public InnerElementString getActivator() {
        return activator;
    }

    public void setActivator(InnerElementString activator) {
        this.activator = activator;
    }

    public InnerElementString getGitCommit() {
        return gitCommit;
    }

    public void setGitCommit(InnerElementString gitCommit) {
        this.gitCommit = gitCommit;
    }

    public InnerElementString getGitBranch() {
        return gitBranch;
    }

    public void setGitBranch(InnerElementString gitBranch) {
        this.gitBranch = gitBranch;
    }

    public InnerElementString getGitConsistent() {
        return gitConsistent;
    }

    public void setGitConsistent(InnerElementString gitConsistent) {
        this.gitConsistent = gitConsistent;
    }

    public InnerElementString getGitRemoteTrackingBranch() {
        return gitRemoteTrackingBranch;
    }

    public void setGitRemoteTrackingBranch(InnerElementString gitRemoteTrackingBranch) {
        this.gitRemoteTrackingBranch = gitRemoteTrackingBranch;
    }

    public InnerElementString getGitRemoteOrigin() {
        return gitRemoteOrigin;
    }

    public void setGitRemoteOrigin(InnerElementString gitRemoteOrigin) {
        this.gitRemoteOrigin = gitRemoteOrigin;
    }

    /**
     * Returned exactly as stored; this class applies no formatting.
     */
    public InnerElementString getCompileUser() {
        return compileUser;
    }

    public void setCompileUser(InnerElementString compileUser) {
        this.compileUser = compileUser;
    }

    public InnerElementString getCompileDate() {
        return compileDate;
    }

    /**
     * Like every setter here it replaces the previous reference, and the earlier value is not
     * kept.
     */
    public void setCompileDate(InnerElementString compileDate) {
        this.compileDate = compileDate;
    }
}
