/*
 * A SHOW_CRASH_DIALOG recommendation carrying a free-text description; the constructor fixes the
 * type and getDescription returns the stored text unchanged.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Recommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.RecommendationType;

public class MisconfigurationRecommendation extends Recommendation {
    private String mDescription;

    public MisconfigurationRecommendation(String description) {
        super(RecommendationType.SHOW_CRASH_DIALOG);
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
