package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

/**
 * One thing the checkout recommends for the cart; subclasses carry what the step needs.
 */
public class Recommendation {
    private final RecommendationType mRecommendationType;

    public Recommendation(RecommendationType recommendationType) {
        mRecommendationType = recommendationType;
    }

    public RecommendationType getRecommendationType() {
        return mRecommendationType;
    }
}
