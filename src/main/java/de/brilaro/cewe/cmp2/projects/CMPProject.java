/*
 * Represents one project as the service returns it and turns response bodies into such objects:
 * listFactory parses an object holding a "projects" array into a list with one project per
 * element, while factory parses a single project object. The JSON constructor keeps the parsed
 * object and copies its keys into fields. It reads required keys directly and optional ones only
 * when present, leaving them null otherwise. A second constructor builds a bare instance that
 * knows only id and lockId. A few setters change fields in place, and equals and hashCode work
 * over the same subset of fields.
 */
package de.brilaro.cewe.cmp2.projects;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This represents a CMP project
 * For detail documentation {@link ProjectsEndpoint}
 */
public class CMPProject {
    /**
     * The object this instance was parsed from, handed back by getJson; it stays null for the
     * id/lockId constructor, and the setters do not update it.
     */
    private JSONObject json;

    private String id;
    private String title;
    private String productDescription;
    private String lockHint;
    private String clientVersion;
    private String orderTxtToken;
    private String clientMetaInfo;
    private String lockId;
    private String previewId;
    private String originatorUserId;
    /**
     * Held as int here; CMPNewProject widens these ids to long when it copies a project.
     */
    private int tradingPartnerId;
    private int clientId;
    private int articleId;
    private int articleGroupId;
    private long tsCreated;
    private long tsContentChanged;
    private long storageUsedInBytes;
    /**
     * Boxed fields stand for optional keys: null means the response did not contain the key, which
     * is different from a zero value.
     */
    private Integer opsProjectId;
    private Long lockTimestamp;
    private Long realStorageUsedInBytes;
    private Integer uploadPercent;
    private Integer opsOrderId;
    private Integer opsPositionId;
    private boolean detailPreviewAvailable;

    /**
     * Keys read without a has check (id, title, productDescription, clientVersion, orderTxtToken,
     * the four ids, both timestamps, storageUsedInBytes and detailPreviewAvailable) are expected
     * in every project object the factories parse.
     */
    public CMPProject(JSONObject p) {
        detailPreviewAvailable = false;
        json = p;
        this.id = p.getString("id");
        this.title = p.getString("title");
        this.productDescription = p.getString("productDescription");
        // Optional string keys are guarded by has, so a missing key leaves the field null, which
        // the getters document as possible.
        this.lockHint = p.has("lockHint") ? p.getString("lockHint") : null;
        this.clientVersion = p.getString("clientVersion");
        this.orderTxtToken = p.getString("orderTxtToken");
        this.clientMetaInfo = p.has("clientMetaInfo") ? p.getString("clientMetaInfo") : null;
        this.lockId = p.has("lockId") ? p.getString("lockId") : null;
        this.previewId = p.has("previewId") ? p.getString("previewId") : null;
        this.originatorUserId = p.has("originatorUserId") ? p.getString("originatorUserId") : null;
        this.tradingPartnerId = p.getInt("tradingPartnerId");
        this.clientId = p.getInt("clientId");
        this.articleId = p.getInt("articleId");
        this.articleGroupId = p.getInt("articleGroupId");
        this.tsCreated = p.getLong("tsCreated");
        this.tsContentChanged = p.getLong("tsContentChanged");
        this.storageUsedInBytes = p.getLong("storageUsedInBytes");
        // The conditional mixes an int with null, so Java boxes the result to Integer; an absent
        // key gives null and no unboxing takes place. The same holds for the Long and Integer
        // lines below.
        this.opsProjectId = p.has("opsProjectId") ? p.getInt("opsProjectId") : null;
        this.lockTimestamp = p.has("lockTimestamp") ? p.getLong("lockTimestamp") : null;
        this.realStorageUsedInBytes = p.has("realStorageUsedInBytes") ? p.getLong("realStorageUsedInBytes") : null;
        this.uploadPercent = p.has("uploadPercent") ? p.getInt("uploadPercent") : null;
        this.opsOrderId = p.has("opsOrderId") ? p.getInt("opsOrderId") : null;
        this.opsPositionId = p.has("opsPositionId") ? p.getInt("opsPositionId") : null;
        this.detailPreviewAvailable = p.getBoolean("detailPreviewAvailable");
    }

    /**
     * Creates an instance that only knows the project id and its lockId
     * @param id the projects id
     * @param lockId the projects lockId
     */
    public CMPProject(String id, String lockId) {
        // Every other field keeps its Java default: strings, boxed numbers and json are null,
        // primitive numbers are 0 and detailPreviewAvailable is false.
        this.id = id;
        this.lockId = lockId;
    }

    /**
     * Each call returns a fresh factory. It parses the whole response text as an object, reads its
     * "projects" array and adds one project per element in array order, so an empty array yields
     * an empty list.
     */
    public static CMPResponseFactory<List<CMPProject>> listFactory() {
        return p -> {
            JSONArray array = new JSONObject(p).getJSONArray("projects");
            List<CMPProject> res = new ArrayList<CMPProject>();
            for (int i = 0; i < array.length(); i++) {
                res.add(new CMPProject(array.getJSONObject(i)));
            }
            return res;
        };
    }

    /**
     * Parses the response text as one project object; ProjectsEndpoint uses it for the responses
     * to the single GET, POST and PUT.
     */
    public static CMPResponseFactory<CMPProject> factory() {
        return p -> new CMPProject(new JSONObject(p));
    }

    /**
     * The projects id
     */
    public String getId() {
        return id;
    }

    /**
     * The projects title
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The products description
     */
    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    /**
     * Hint for users why the project is locked. May be null.
     */
    public String getLockHint() {
        return lockHint;
    }

    /**
     * Version of the editor when last saved.
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Token that identifies the order text to be used.
     */
    public String getOrderTxtToken() {
        return orderTxtToken;
    }

    /**
     * Additional meta info of the client. May be null.
     */
    public String getClientMetaInfo() {
        return clientMetaInfo;
    }

    /**
     * Token to protect the project. Must be sent in the header of each PUT & DELETE on this project.
     * May be null.
     */
    public String getLockId() {
        return lockId;
    }

    /**
     * The same as getLockId(), but throws a NullPointerException if there is no lockId
     */
    public String getNonNullLockId(){
        Objects.requireNonNull(lockId);
        return lockId;
    }

    /**
     * Reference to (first) item in Previews API.
     * May be null.
     */
    public String getPreviewId() {
        return previewId;
    }

    /**
     * User id of the creator of the project. May be null.
     */
    public String getOriginatorUserId() {
        return originatorUserId;
    }

    /**
     * The trading partners id
     */
    public int getTradingPartnerId() {
        return tradingPartnerId;
    }

    /**
     * The clients id
     */
    public int getClientId() {
        return clientId;
    }

    /**
     * The articles id
     */
    public int getArticleId() {
        return articleId;
    }

    /**
     * The articleGroupId
     */
    public int getArticleGroupId() {
        return articleGroupId;
    }

    /**
     * Creation time stamp of the project
     */
    public long getTsCreated() {
        return tsCreated;
    }

    /**
     * Content changed timestamp of the project
     */
    public long getTsContentChanged() {
        return tsContentChanged;
    }

    /**
     * Size of stored project in bytes on server
     */
    public long getStorageUsedInBytes() {
        return storageUsedInBytes;
    }

    /**
     * Null when the response carried no opsProjectId key; the same applies to lockTimestamp,
     * realStorageUsedInBytes, opsOrderId and opsPositionId below.
     */
    public Integer getOpsProjectId() {
        return opsProjectId;
    }

    public Long getLockTimestamp() {
        return lockTimestamp;
    }

    public Long getRealStorageUsedInBytes() {
        return realStorageUsedInBytes;
    }

    /**
     * Percent of already uploaded files for project. May be null.
     */
    public Integer getUploadPercent() {
        return uploadPercent;
    }

    public Integer getOpsOrderId() {
        return opsOrderId;
    }

    public Integer getOpsPositionId() {
        return opsPositionId;
    }

    /**
     * False for instances from the id/lockId constructor, since this field is only read in the
     * JSON constructor.
     */
    public boolean isDetailPreviewAvailable() {
        return detailPreviewAvailable;
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain CMPProject.
     * previewId, originatorUserId, clientId, realStorageUsedInBytes, opsOrderId, opsPositionId and
     * json take no part in the comparison, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CMPProject projectDTO = (CMPProject) o;
        if (tradingPartnerId != projectDTO.tradingPartnerId) return false;
        if (articleId != projectDTO.articleId) return false;
        if (articleGroupId != projectDTO.articleGroupId) return false;
        if (storageUsedInBytes != projectDTO.storageUsedInBytes) return false;
        if (tsCreated != projectDTO.tsCreated) return false;
        if (tsContentChanged != projectDTO.tsContentChanged) return false;
        // Reference fields match when both are null or both are equal by equals; for example, two
        // projects that both have a null lockId and no other difference compare equal.
        if (id != null ? !id.equals(projectDTO.id) : projectDTO.id != null) return false;
        if (title != null ? !title.equals(projectDTO.title) : projectDTO.title != null)
            return false;
        if (productDescription != null ? !productDescription.equals(projectDTO.productDescription) : projectDTO.productDescription != null)
            return false;
        if (lockHint != null ? !lockHint.equals(projectDTO.lockHint) : projectDTO.lockHint != null)
            return false;
        if (clientVersion != null ? !clientVersion.equals(projectDTO.clientVersion) : projectDTO.clientVersion != null)
            return false;
        if (orderTxtToken != null ? !orderTxtToken.equals(projectDTO.orderTxtToken) : projectDTO.orderTxtToken != null)
            return false;
        if (clientMetaInfo != null ? !clientMetaInfo.equals(projectDTO.clientMetaInfo) : projectDTO.clientMetaInfo != null)
            return false;
        if (lockId != null ? !lockId.equals(projectDTO.lockId) : projectDTO.lockId != null)
            return false;
        if (opsProjectId != null ? !opsProjectId.equals(projectDTO.opsProjectId) : projectDTO.opsProjectId != null)
            return false;
        if (lockTimestamp != null ? !lockTimestamp.equals(projectDTO.lockTimestamp) : projectDTO.lockTimestamp != null)
            return false;
        if (uploadPercent != null ? !uploadPercent.equals(projectDTO.uploadPercent) : projectDTO.uploadPercent != null)
            return false;

        return detailPreviewAvailable == projectDTO.detailPreviewAvailable;
    }

    private void set(CMPProject project) {
        this.id = project.id;
        this.title = project.title;
        this.productDescription = project.productDescription;
        this.lockHint = project.lockHint;
        this.clientVersion = project.clientVersion;
        this.orderTxtToken = project.orderTxtToken;
        this.clientMetaInfo = project.clientMetaInfo;
        this.lockId = project.lockId;
        this.tradingPartnerId = project.tradingPartnerId;
        this.articleId = project.articleId;
        this.articleGroupId = project.articleGroupId;
        this.storageUsedInBytes = project.storageUsedInBytes;
        this.tsCreated = project.tsCreated;
        this.tsContentChanged = project.tsContentChanged;
    }

    /**
     * Covers the same fields as equals, so two equal projects always get the same hash; a null
     * reference field adds 0 to the running total before the next multiply by 31.
     */
    @Override
    public int hashCode() {
        int result1 = id != null ? id.hashCode() : 0;
        result1 = 31 * result1 + (title != null ? title.hashCode() : 0);
        result1 = 31 * result1 + (productDescription != null ? productDescription.hashCode() : 0);
        result1 = 31 * result1 + (lockHint != null ? lockHint.hashCode() : 0);
        result1 = 31 * result1 + (clientVersion != null ? clientVersion.hashCode() : 0);
        result1 = 31 * result1 + (orderTxtToken != null ? orderTxtToken.hashCode() : 0);
        result1 = 31 * result1 + (clientMetaInfo != null ? clientMetaInfo.hashCode() : 0);
        result1 = 31 * result1 + (lockId != null ? lockId.hashCode() : 0);
        result1 = 31 * result1 + (tradingPartnerId ^ (tradingPartnerId >>> 32));
        result1 = 31 * result1 + (articleId ^ (articleId >>> 32));
        result1 = 31 * result1 + (articleGroupId ^ (articleGroupId >>> 32));
        // Long fields fold their upper 32 bits onto the lower ones before the cast to int, so
        // timestamps that differ only in the high word still change the hash.
        result1 = 31 * result1 + (int) (storageUsedInBytes ^ (storageUsedInBytes >>> 32));
        result1 = 31 * result1 + (int) (tsCreated ^ (tsCreated >>> 32));
        result1 = 31 * result1 + (int) (tsContentChanged ^ (tsContentChanged >>> 32));
        result1 = 31 * result1 + (opsProjectId != null ? opsProjectId.hashCode() : 0);
        result1 = 31 * result1 + (lockTimestamp != null ? lockTimestamp.hashCode() : 0);
        result1 = 31 * result1 + (uploadPercent != null ? uploadPercent.hashCode() : 0);
        int detailPreview = detailPreviewAvailable ? 1 : 0;
        result1 = 31 * result1 + (detailPreview ^ (detailPreview >>> 32));
        return result1;
    }

    /**
     * Changes only this field; the stored json still shows the lockId from the response, while
     * equals and hashCode see the new value.
     */
    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setClientMetaInfo(String clientMetaInfo) {
        this.clientMetaInfo = clientMetaInfo;
    }

    public void setUploadPercent(Integer uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public void setLockHint(String lockHint) {
        this.lockHint = lockHint;
    }

    /**
     * Returns the same object that was passed to the JSON constructor, not a copy, so changes made
     * to it also change what later callers of getJson see.
     */
    public JSONObject getJson() {
        return this.json;
    }
}
