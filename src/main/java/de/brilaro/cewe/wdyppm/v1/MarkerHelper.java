/*
 * Gives typed access to the area markers held in a Markers object: one area state, a set of area
 * flags and a set of restriction flags, each in its own namespace. Every accessor fetches the enum
 * view for its namespace through Markers.get(namespace, enumClass) and works through that view.
 * Nothing is cached here, so all changes land in the wrapped Markers. An absent state reads as
 * ALL_OK, and changeStateTo clears the stored states before it writes the new one. Every public
 * method locks the helper, so calls through one helper run one at a time.
 */
package de.brilaro.cewe.wdyppm.v1;

import java.util.Iterator;

/**
 * The marker helper simplifies the creation, modification and reading of markers.
 */
public class MarkerHelper {
    /**
     * The helper keeps no copy, so other code that holds the same Markers sees every change.
     */
    private final Markers mMarkers;
    private final Markers.Namespace
            mNamespaceStates,
            mNamespaceRestrictionFlags,
            mNamespaceAreaFlags;

    MarkerHelper(Markers markers) {
        mMarkers = markers;
        mNamespaceStates = Markers.Namespace.AREA_STATES;
        mNamespaceRestrictionFlags = Markers.Namespace.AREA_RESTRICTION_FLAGS;
        mNamespaceAreaFlags = Markers.Namespace.AREA_FLAGS;
    }

    public synchronized Markers.AreaState getState() {
        // With ImplMarkers this call also creates an empty AREA_STATES entry when none exists;
        // equals and serialize ignore that entry.
        Markers.MarkerSet<Markers.AreaState> enumSet = mMarkers.get(Markers.Namespace.AREA_STATES, Markers.AreaState.class);
        synchronized (enumSet) {
            Iterator<Markers.AreaState> iterator = enumSet.iterator();
            // Only the first state is read. With ImplMarkers the view iterates in name order, so
            // if several states are stored, the alphabetically first one wins.
            if (iterator.hasNext()) {
                return iterator.next();
            } else {
                return Markers.AreaState.ALL_OK;
            }
        }
    }

    public synchronized boolean hasState(Markers.AreaState state) {
        return getState() == state;
    }

    public synchronized boolean changeStateTo(Markers.AreaState state) {
        // Returns false without touching flags when the state is unchanged, so error flags are
        // cleared only on a real change into ALL_OK.
        if (state == getState()) {
            return false;
        }
        // All stored states are cleared and the new state is written in their place. ALL_OK is
        // stored as an absent state, which reads back as ALL_OK.
        mMarkers.remove(mNamespaceStates);
        if (state != Markers.AreaState.ALL_OK) {
            mMarkers.get(mNamespaceStates, Markers.AreaState.class).put(state);
        }

        // Only a change to ALL_OK touches flags: these four error flags are removed, and every
        // other state leaves the flags as they are.
        switch (state) {
            case ALL_OK:
                removeAreaFlag(Markers.AreaFlag.ACCESS_DENIED);
                removeAreaFlag(Markers.AreaFlag.SERVICE_ERROR);
                removeAreaFlag(Markers.AreaFlag.CHANNEL_ERROR);
                removeAreaFlag(Markers.AreaFlag.ENTRY_NOT_FOUND);
                break;
        }

        return true;
    }

    public synchronized Markers.MarkerSet<Markers.AreaFlag> getAreaFlags() {
        // The view is fetched again on each call; with ImplMarkers the same view object comes
        // back, and it reads the live marker list.
        return mMarkers.get(mNamespaceAreaFlags, Markers.AreaFlag.class);
    }

    public synchronized void setAreaFlag(Markers.AreaFlag flag, boolean enabled) {
        // put skips a flag that is already set and remove ignores one that is not set, so repeated
        // calls change nothing.
        if (enabled) {
            getAreaFlags().put(flag);
        } else {
            getAreaFlags().remove(flag);
        }
    }

    public synchronized void putAreaFlag(Markers.AreaFlag flag) {
        setAreaFlag(flag, true);
    }

    public synchronized void removeAreaFlag(Markers.AreaFlag flag) {
        setAreaFlag(flag, false);
    }

    public synchronized boolean hasAreaFlag(Markers.AreaFlag flag) {
        return getAreaFlags().has(flag);
    }

    public synchronized void clearAreaFlags() {
        // With ImplMarkers this removes only names that are AreaFlag constants, so other strings
        // in the same namespace survive.
        getAreaFlags().removeAll();
    }

    public synchronized boolean hasAreaFlagCategory(Markers.AreaFlagCategory category) {
        // Returns on the first stored flag that reports the category. With ImplMarkers the loop
        // walks a snapshot taken when iteration starts.
        for (Markers.AreaFlag flag : getAreaFlags()) {
            if (flag.hasCategory(category)) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////the restrictions

    public synchronized Markers.MarkerSet<Markers.AreaRestrictionFlag> getRestrictions() {
        // Each restriction getter below reports whether its one AreaRestrictionFlag is stored in
        // this view. Each setter puts the flag when given true and removes it when given false.
        return mMarkers.get(mNamespaceRestrictionFlags, Markers.AreaRestrictionFlag.class);
    }

    public synchronized void setRestriction(Markers.AreaRestrictionFlag restrictionFlag, boolean enabled) {
        if (enabled) {
            getRestrictions().put(restrictionFlag);
        } else {
            getRestrictions().remove(restrictionFlag);
        }
    }

    public synchronized boolean isFixedTopLeft() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_TOP_LEFT);
    }

    public synchronized void setFixedTopLeft(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_TOP_LEFT, fixed);
    }

    public synchronized boolean isFixedWidthHeight() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT);
    }

    public synchronized void setFixedWidthHeight(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_WIDTH_HEIGHT, fixed);
    }

    public synchronized boolean isFixedZ() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_Z);
    }

    public synchronized void setFixedZ(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_Z, fixed);
    }

    public synchronized boolean isFixedRotation() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_ROTATION);
    }

    public synchronized void setFixedRotation(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_ROTATION, fixed);
    }

    public synchronized boolean isFixedRemovalContent() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT);
    }

    public synchronized void setFixedRemovalContent(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_REMOVAL_CONTENT, fixed);
    }

    public synchronized boolean isFixedAutoRotation() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_AUTO_ROTATION);
    }

    public synchronized void setFixedAutoRotation(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_AUTO_ROTATION, fixed);
    }

    public synchronized boolean isFixedBorder() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_BORDER);
    }

    public synchronized void setFixedBorder(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_BORDER, fixed);
    }

    public synchronized void setFixedContentSwappable(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_CONTENT_SWAPPABLE, fixed);
    }

    public synchronized boolean isFixedContentSwappable() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_CONTENT_SWAPPABLE);
    }

    public synchronized boolean isFixedRemovalArea() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.FIXED_REMOVAL_AREA);
    }

    public synchronized void setFixedRemovalArea(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.FIXED_REMOVAL_AREA, fixed);
    }

    public synchronized boolean isKeepOutZone() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.KEEP_OUT_ZONE);
    }

    public synchronized void setKeepOutZone(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.KEEP_OUT_ZONE, fixed);
    }

    public synchronized boolean isEditorHint() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.EDITOR_HINT);
    }

    public synchronized void setEditorHint(boolean fixed) {
        setRestriction(Markers.AreaRestrictionFlag.EDITOR_HINT, fixed);
    }

    /**
     * Absence of SOLID reads as false, as with every other restriction flag.
     */
    public synchronized boolean isSolid() {
        return getRestrictions().has(Markers.AreaRestrictionFlag.SOLID);
    }

    public synchronized void setIsSolid(boolean solid) {
        setRestriction(Markers.AreaRestrictionFlag.SOLID, solid);
    }
}
