package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty;

import de.brilaro.cewe.applib.core.R;

/**
 * The loyalty programmes that the checkout can collect points for, known by the order service's
 * partner id or name, with their texts and how a member number is checked.
 */
public enum LoyaltyProgram {
    PAYBACK(1, "payback", R.string.loyalty_program_payback, R.string.ec_loyaltyID, 0, R.string.no_loyalty_program);

    private final int mId;
    private final String mXtciName;
    final int nameRes;
    private final int mLoyaltyIdRes;
    private final int mEnterLoyaltyIdRes;
    private final int mNoLoyaltyProgramStr;

    LoyaltyProgram(int id, String xtciName, int nameRes, int loyaltyIdRes, int enterLoyaltyIdRes, int noLoyaltyProgramStr) {
        mId = id;
        mXtciName = xtciName;
        this.nameRes = nameRes;
        mLoyaltyIdRes = loyaltyIdRes;
        mEnterLoyaltyIdRes = enterLoyaltyIdRes;
        mNoLoyaltyProgramStr = noLoyaltyProgramStr;
    }

    /**
     * The programme with the partner id, or else with the order service's name (case ignored);
     * null if none matches.
     */
    public static LoyaltyProgram findProgram(int id, String xtciName) {
        for (LoyaltyProgram program : values()) {
            if (program.mId == id || program.mXtciName.equalsIgnoreCase(xtciName)) {
                return program;
            }
        }
        return null;
    }

    public String getXtciName() {
        return mXtciName;
    }

    public int getNameRes() {
        return nameRes;
    }

    /** The label of the member number. */
    public int getLoyaltyIdRes() {
        return mLoyaltyIdRes;
    }

    /** The explanation shown while the number is entered; 0 for none. */
    public int getEnterLoyaltyIdRes() {
        return mEnterLoyaltyIdRes;
    }

    public int getNoLoyaltyProgramStr() {
        return mNoLoyaltyProgramStr;
    }

    /**
     * Whether the member number is valid for the programme (PAYBACK: 10 digits, or 16 digits
     * passing the Luhn check).
     */
    public boolean verifyLoyaltyId(String loyaltyId) {
        try {
            ViewLoyalty.performPayBackLuhnCheck(loyaltyId);
            return true;
        } catch (ViewLoyalty.InvalidPaybackId | RuntimeException e) {
            return false;
        }
    }
}
