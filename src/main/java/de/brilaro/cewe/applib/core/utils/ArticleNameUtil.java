/*
 * Finds a display name for a saved project and caches it per project id. getArticleName loads the
 * project through the application workspace and wraps it in a LightWeightProjectModel holding its
 * model kind, article ids and photo paper type. The name then comes from one of three sources.
 * Creative-print projects get a fixed product name. Photo-desk projects get the photoprint product
 * name, with a matt or gloss suffix unless it equals the default name. Every other project gets
 * the editor name of its first article from the article provider.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.fulfillment.ViewPrepareProgress;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class ArticleNameUtil {
    /**
     * Holds only successful lookups; a null result is not stored, so the next call for that id
     * tries again.
     */
    private Map<String, String> mPrjIdToArticleName = new HashMap<>();
    private Map<String, LightWeightProjectModel> mModelMap = new HashMap<>();

    private Context mContext;

    public ArticleNameUtil(Context context) {
        mContext = context;
    }

    /**
     * A cached name returns at once without loading the project. Otherwise the project is loaded
     * here through getProjectManagerId and once more below.
     */
    public String getArticleName(String prjId) {
        if (mPrjIdToArticleName.containsKey(prjId)) return mPrjIdToArticleName.get(prjId);
        String pn = getProjectManagerId(prjId);
        // Compared before the lightweight model is checked for null, because a failed load makes
        // pn null and so skips this branch.
        if("cwprintcreative".equals(pn)) {
            String ret = ProductData.getCreativePrintProductName(mContext);
            mPrjIdToArticleName.put(prjId,ret);
            return ret;
        }


        LightWeightProjectModel lghtPrj = getLightweightModel(prjId);
        if (lghtPrj == null) {
            return null;
        }

        if ("PHOTO_DESK_XTCI".equals(pn)) {
            String ret;
            DTPhotoPaperType.PhotoPaperType photoPaperType = lghtPrj.photoPaperType;
            // A paper type other than MATT, null included, gets the gloss string.
            String paperType = " " + (DTPhotoPaperType.PhotoPaperType.MATT.equals(photoPaperType) ? mContext.getResources().getString(R.string.mat) : mContext.getResources().getString(R.string.gloss));
            // If the configured photoprint name equals the default name, the default is used
            // without a paper suffix. Otherwise the result is the name plus a space plus the paper
            // type, for example the name followed by " " and the matt string.
            if (ProductData.getPhotoprintProductName(mContext).equals(ProductData.getDefaultPhotoprintProductName(mContext)))
                ret = ProductData.getDefaultPhotoprintProductName(mContext);
            else ret = ProductData.getPhotoprintProductName(mContext) + paperType;

            mPrjIdToArticleName.put(prjId, ret);
            return ret;
        }

        // A project with no article ids yields 0 here, which the provider then looks up like any
        // other id.
        int articleId = getArticleId(lghtPrj);

        try {
            String articleName = AbsApplicationCewe.getInstance(mContext).getCeweResources().getArticleProvider()
                    .getArticleById(articleId).getEditorName();
            mPrjIdToArticleName.put(prjId,articleName);
            return articleName;
        }catch(EntityNotFoundException e){
            LoggerFactory.getLogger(ViewPrepareProgress.class).debug("failed to retrieve article editor name",e);
            return null;
        }catch (InterruptedException e) {
            return null;
        }
    }


    /**
     * Takes the first article id of the project, or 0 when prj is null or its id list is empty.
     */
    public int getArticleId(LightWeightProjectModel prj) {
        if (prj != null && prj.getArticleIds().size() > 0) {
            return prj.getArticleIds().get(0);
        }
        return 0;
    }

    private class LightWeightProjectModel {
        String projectModelKind;
        DTPhotoPaperType.PhotoPaperType photoPaperType;
        private List<Integer> articleIds;

        LightWeightProjectModel(CWProject<?> cwProject) {
            this.projectModelKind = cwProject.getProjectModelKind();
            this.articleIds = cwProject.getArticleIds();
            this.photoPaperType = getPhotoPaperTypeReflection(cwProject);

        }

        /**
         * Projects whose class lacks getPhotoPaperType get null. Any error while calling it is
         * logged and also gives null.
         */
        private DTPhotoPaperType.PhotoPaperType getPhotoPaperTypeReflection(CWProject<?> cwProject) {
            try {
                if (UtilReflection.hasMethodDefined(cwProject.getClass(), "getPhotoPaperType")) {
                    return (DTPhotoPaperType.PhotoPaperType) cwProject.getClass().getMethod("getPhotoPaperType").invoke(cwProject);
                }
            } catch (Throwable e) {
                LoggerFactory.getLogger(ArticleNameUtil.class).warn("Reflection-Exception happened while getting PhotoPaperType", e);
            }
            return null;
        }

        public List<Integer> getArticleIds() {
            return articleIds;
        }
    }

    /**
     * Blocks on the workspace load. An interrupt while waiting returns null, which callers treat
     * as no project.
     */
    private LightWeightProjectModel getLightweightModel(String prjId) {
        try {
            CWProject<?> p1 = (CWProject<?>) AbsApplicationCewe.getInstance(mContext).getWorkspace().load(prjId).get();
            if(mModelMap.containsKey(p1.getId())){
                return new LightWeightProjectModel(p1);
            }else{
                mModelMap.put(p1.getId(),new LightWeightProjectModel(p1));
                return new LightWeightProjectModel(p1);
            }
         }catch (InterruptedException e) {
            return null;
        }
    }

    private String getProjectManagerId(String projectId) {
        LightWeightProjectModel prj = getLightweightModel(projectId);
        return prj != null ? prj.projectModelKind : null;
    }
}
