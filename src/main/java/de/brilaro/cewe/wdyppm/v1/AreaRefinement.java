/*
 * A refinement on/off switch and a per-type visibility check, shared by most area interfaces.
 */
package de.brilaro.cewe.wdyppm.v1;

public interface AreaRefinement
{

    boolean hasVisibleRefinement(RefinementType refinementType);

    boolean isRefinementEnabled();

    void setRefinementEnabled(boolean refinementEnabled);
}
