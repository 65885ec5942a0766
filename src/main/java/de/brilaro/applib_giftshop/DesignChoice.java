package de.brilaro.applib_giftshop;

import de.obberix.dlp.model.Design;

/**
 * This class is a wrapper class around the Design class.
 */
class DesignChoice{
    /**
     * Returns the wrapped design exactly as it was passed in, possibly null.
     */
    public Design getDesign() {
        return design;
    }

    private Design design;
    public DesignChoice(Design design){
        this.design = design;
    }
}
