package de.brilaro.cewe.cmp2.projects;

import de.brilaro.core.json.JSONObject;

/**
 * This class represents the data needed for creation or update of a CMP project
 */
public class CMPNewProject {
    private String title;
    private long tradingPartnerId;
    private long articleGroupId;
    private long articleId;
    private String orderTxtToken;
    private String productDescription;
    private String lockHint;
    private Integer uploadPercent;
    private String sharingSession;
    private OpsOrderData opsOrderData;
    private String clientMetaInfo;
    protected String lockId;

    /**
     * Creates an instance with data needed to create or update a CMP project
     *
     * @param title              The title of the project
     * @param tradingPartnerId   The tradingPartnerId of the project
     * @param articleGroupId     The articleGroupId of the project
     * @param articleId          The articleId of the project
     * @param orderTxtToken      The orderTxtToken of the project
     * @param productDescription The description of the product
     * @param lockHint           A hint about the lock of the project (not sent for updates)
     * @param uploadPercent      If available, an indicator of the uploadProgress of all files (in percent) (may be null)
     * @param opsOrderData       Additional data for OPS orderViewer (might be null)
     * @param sharingSession     A sharing session token (may be null)
     * @param clientMetaInfo     Additional meta info of the client (may be null)
     */
    public CMPNewProject(String title, long tradingPartnerId, long articleGroupId, long articleId, String orderTxtToken, String productDescription, String lockHint, Integer uploadPercent, OpsOrderData opsOrderData, String sharingSession, String clientMetaInfo) {
        this.title = title;
        this.tradingPartnerId = tradingPartnerId;
        this.articleGroupId = articleGroupId;
        this.articleId = articleId;
        this.orderTxtToken = orderTxtToken;
        this.productDescription = productDescription;
        this.lockHint = lockHint;
        this.uploadPercent = uploadPercent;
        this.opsOrderData = opsOrderData;
        this.sharingSession = sharingSession;
        this.clientMetaInfo = clientMetaInfo;
    }

    /**
     * Copies the editable fields of a loaded project so it can be sent back as a create or update
     * body. The sharing session is always cleared, so a token from an earlier request is never
     * resent; the lockId is carried over from the project.
     */
    public CMPNewProject(CMPProject cmpProject, OpsOrderData opsOrderData) {
        this.title = cmpProject.getTitle();
        this.tradingPartnerId = cmpProject.getTradingPartnerId();
        this.articleGroupId = cmpProject.getArticleGroupId();
        this.articleId = cmpProject.getArticleId();
        this.orderTxtToken = cmpProject.getOrderTxtToken();
        this.productDescription = cmpProject.getProductDescription();
        this.lockHint = cmpProject.getLockHint();
        this.uploadPercent = cmpProject.getUploadPercent();
        this.opsOrderData = opsOrderData;
        this.sharingSession = null;
        this.lockId = cmpProject.getLockId();
        this.clientMetaInfo = cmpProject.getClientMetaInfo();
    }

    /**
     * Builds the request body. Title, ids, order text token and product description are always
     * written, even when null. The optional fields are only added when they are non-null, so the
     * server never sees them as explicit nulls.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("tradingPartnerId", tradingPartnerId);
        jsonObject.put("articleGroupId", articleGroupId);
        jsonObject.put("articleId", articleId);
        jsonObject.put("orderTxtToken", orderTxtToken);
        jsonObject.put("productDescription", productDescription);
        if (this.clientMetaInfo != null) {
            jsonObject.put("clientMetaInfo", clientMetaInfo);
        }
        // lockHint is left out for CMPUpdateProject and any subclass of it. That makes an update
        // body unable to change the hint, even if one was passed to the constructor.
        if (!CMPUpdateProject.class.isAssignableFrom(getClass())) {
            jsonObject.put("lockHint", lockHint);
        }
        // lockId is protected so a subclass can clear it before serialisation. When it is null the
        // key is simply omitted.
        if (lockId != null) {
            jsonObject.put("lockId", lockId);
        }
        if (uploadPercent != null) {
            jsonObject.put("uploadPercent", uploadPercent);
        }
        if (sharingSession != null) {
            jsonObject.put("sharingSession", sharingSession);
        }
        if (opsOrderData != null) {
            jsonObject.put("opsOrderData", opsOrderData.toJson());
        }
        return jsonObject;
    }

    public String getTitle() {
        return title;
    }

    public long getTradingPartnerId() {
        return tradingPartnerId;
    }

    public long getArticleGroupId() {
        return articleGroupId;
    }

    public long getArticleId() {
        return articleId;
    }

    public String getOrderTxtToken() {
        return orderTxtToken;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public Integer getUploadPercent() {
        return uploadPercent;
    }

    public OpsOrderData getOpsOrderData() {
        return opsOrderData;
    }

    public String getSharingSession() {
        return sharingSession;
    }

    public String getClientMetaInfo() {
        return clientMetaInfo;
    }

    /**
     * Order reference for the OPS order viewer. It is written as a nested object under
     * "opsOrderData".
     */
    public static class OpsOrderData {
        public String orderId;
        public String xtciToken;
        public int positionId;

        public OpsOrderData(String orderId, String xtciToken, int positionId) {
            this.orderId = orderId;
            this.xtciToken = xtciToken;
            this.positionId = positionId;
        }

        /**
         * Copy constructor. The two strings are shared, not duplicated; that is harmless because
         * String is immutable.
         */
        public OpsOrderData(OpsOrderData opsOrderData) {
            this.orderId = opsOrderData.orderId;
            this.xtciToken = opsOrderData.xtciToken;
            this.positionId = opsOrderData.positionId;

        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("positionId", positionId);
            jsonObject.put("xtciToken", xtciToken);
            return jsonObject;
        }

        /**
         * A null object gives null rather than an exception. A present object must contain all
         * three keys, or the JSON getters fail.
         */
        public static OpsOrderData fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            return new OpsOrderData(jsonObject.getString("orderId"), jsonObject.getString("xtciToken"), jsonObject.getInt("positionId"));
        }
    }
}
