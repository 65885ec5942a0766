/*
 * Carries the body of a project update: it reuses the parent's fields and JSON output, which
 * leaves out lockHint for this class, and adds an optional removeOrderData flag.
 */
package de.brilaro.cewe.cmp2.projects;

import de.brilaro.core.json.JSONObject;

public class CMPUpdateProject extends CMPNewProject {
    private Boolean removeOrderData;

    public CMPUpdateProject(String title, int tradingPartnerId, int articleGroupId, int articleId, String orderTxtToken, String productDescription, String lockHint, Integer uploadPercent, OpsOrderData opsOrderData, String sharingSession, Boolean removeOrderData, String clientMetaInfo) {
        super(title, tradingPartnerId, articleGroupId, articleId, orderTxtToken, productDescription, lockHint, uploadPercent, opsOrderData, sharingSession, clientMetaInfo);
        this.removeOrderData = removeOrderData;
    }

    public CMPUpdateProject(CMPProject cmpProject, OpsOrderData opsOrderData) {
        super(cmpProject, opsOrderData);
        // Drops the lockId copied from the project so toJSON omits it from the body; put sends the
        // lock as a header instead.
        this.lockId = null;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = super.toJSON();
        // Null leaves the key out of the body entirely, which is not the same as sending false.
        if (removeOrderData != null) {
            jsonObject.put("removeOrderData", removeOrderData);
        }
        return jsonObject;
    }
}
