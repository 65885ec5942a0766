/*
 * Holds one order record that the XML reflection serializer writes and reads as an "entry"
 * element, with one attribute per annotated field. Fields are filled either by the serializer
 * through the no-argument constructor or by the full constructor and the setters. The store
 * address is the one field not stored as given. The constructor and setStoreAddress escape its
 * line breaks, and getStoreAddress and toString undo that, so the stored attribute holds no raw
 * newline.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Date;

@Root(name = "entry")
public class DfmOrder {
    /**
     * The full constructor and toString leave this out; it starts false and changes only through
     * setApex or deserialization.
     */
    @Attribute
    boolean mApex = false;
    @Attribute
    String mId;
    @Attribute
    String mAccessCode;
    @Attribute
    String mProjectId;
    @Attribute
    int mNumImageFiles;
    @Attribute
    int mNumTotalPrints;
    @Attribute
    Date mLastUpdated;
    @Attribute
    String mLocalId;
    @Attribute
    String mXtciOrderId;
    @Attribute
    boolean mIsPaid;
    @Attribute
    boolean mIsTransferOnline;
    @Attribute
    boolean mIsSticky;
    /**
     * Holds the escaped form made by encode, so code that reads the field directly sees "&#10;" in
     * place of each line break.
     */
    @Attribute
    String mStoreAddress;

    /**
     * The XML unmarshaller uses this and then fills the annotated fields directly, so no encoding
     * step runs and the address is read back in its already escaped form.
     */
    public DfmOrder() {
        // for xml
    }

    /**
     * Each argument is stored as given except storeAddress, which is escaped; mApex keeps its
     * default of false.
     */
    public DfmOrder(String id, String accessCode, String projectId, int numImageFiles, int numTotalPrints, Date lastUpdated, String localId, String xtciOrderId, boolean isPaid, boolean isTransferOnline, boolean isSticky, String storeAddress) {
        mId = id;
        mAccessCode = accessCode;
        mProjectId = projectId;
        mNumImageFiles = numImageFiles;
        mNumTotalPrints = numTotalPrints;
        mLastUpdated = lastUpdated;
        mLocalId = localId;
        mXtciOrderId = xtciOrderId;
        mIsPaid = isPaid;
        mIsTransferOnline = isTransferOnline;
        mIsSticky = isSticky;
        mStoreAddress = encode(storeAddress);
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getAccessCode() {
        return mAccessCode;
    }

    public void setAccessCode(String accessCode) {
        mAccessCode = accessCode;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public int getNumImageFiles() {
        return mNumImageFiles;
    }

    public void setNumImageFiles(int numImageFiles) {
        mNumImageFiles = numImageFiles;
    }

    public int getNumTotalPrints() {
        return mNumTotalPrints;
    }

    public void setNumTotalPrints(int numTotalPrints) {
        mNumTotalPrints = numTotalPrints;
    }

    public Date getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public String getLocalId() {
        return mLocalId;
    }

    public void setLocalId(String localId) {
        mLocalId = localId;
    }

    public String getXtciOrderId() {
        return mXtciOrderId;
    }

    public void setXtciOrderId(String xtciOrderId) {
        mXtciOrderId = xtciOrderId;
    }

    public boolean isPaid() {
        return mIsPaid;
    }

    public boolean isTransferOnline() {
        return mIsTransferOnline;
    }

    public void setTransferOnline(boolean transferOnline) {
        mIsTransferOnline = transferOnline;
    }

    public void setSticky(boolean sticky) {
        mIsSticky = sticky;
    }

    public void setPaid(boolean paid) {
        mIsPaid = paid;
    }

    public boolean isSticky() {
        return mIsSticky;
    }

    /**
     * Writes the same field as setSticky.
     */
    public void setIsSticky(boolean mIsSticky) {
        this.mIsSticky = mIsSticky;
    }

    public boolean isApex() {
        return mApex;
    }

    public void setApex(boolean apex) {
        this.mApex = apex;
    }

    public String getStoreAddress() {
        // Decodes on every read, e.g. stored "A&#10;B" comes back as "A", newline, "B"; null stays
        // null.
        return decode(mStoreAddress);
    }

    /**
     * Escapes before storing, e.g. "A", newline, "B" becomes "A&#10;B"; null is stored as null.
     */
    public void setStoreAddress(String storeAddress) {
        this.mStoreAddress = encode(storeAddress);
    }


    @Override
    public String toString() {
        // Prints the decoded address and leaves out mApex.
        return "DfmOrder{" +
                "mId='" + mId + '\'' +
                ", mAccessCode='" + mAccessCode + '\'' +
                ", mProjectId='" + mProjectId + '\'' +
                ", mNumImageFiles=" + mNumImageFiles +
                ", mNumTotalPrints=" + mNumTotalPrints +
                ", mLastUpdated=" + mLastUpdated +
                ", mLocalId='" + mLocalId + '\'' +
                ", mXtciOrderId='" + mXtciOrderId + '\'' +
                ", mIsPaid=" + mIsPaid +
                ", mIsTransferOnline=" + mIsTransferOnline +
                ", mIsSticky=" + mIsSticky +
                ", mStoreAddress=" + decode(mStoreAddress) +
                '}';
    }

    // the store address is kept with its line breaks escaped as "&#10;"
    private static String encode(String str) {
        // A literal "&#10;" already in the input cannot be told apart from an encoded line break
        // and also turns into a newline on decode.
        return str == null ? null : str.replaceAll("\n", "&#10;");
    }

    /**
     * Reverses encode; replaceAll takes a regex, but this pattern has no special characters, so it
     * matches the literal text.
     */
    private static String decode(String code) {
        return code == null ? null : code.replaceAll("&#10;", "\n");
    }
}
