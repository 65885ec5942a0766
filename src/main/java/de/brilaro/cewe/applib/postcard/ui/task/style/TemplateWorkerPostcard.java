package de.brilaro.cewe.applib.postcard.ui.task.style;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.postcard.ProjectDocumentPostcard;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.AreaImage;

/**
 * Fills a postcard template when it becomes a project of its own: a text placeholder's key names
 * a string resource of the app, whose text replaces it, and the template's sample photos (images
 * whose content is not fixed) are cleared when asked for.
 */
public class TemplateWorkerPostcard implements CWProject.TemplateWorker<ProjectDocumentPostcard> {

    private final Context mContext;
    private final boolean mClearImages;

    public TemplateWorkerPostcard(UIController<?> controller, boolean clearImages) {
        mContext = controller.getContext();
        mClearImages = clearImages;
    }

    /**
     * The text of the app's string resource named by the key; null, so the template's own text
     * stays, where there is none.
     */
    @Override
    public String getValue(CWProject<ProjectDocumentPostcard> project, String key) {
        int id = key == null ? 0 : mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
        return id == 0 ? null : mContext.getString(id);
    }

    @Override
    public boolean clearImage(CWProject<ProjectDocumentPostcard> project, AreaImage image) {
        // the card's own artwork (stamp, masks, address side) keeps its fixed content
        boolean clear = mClearImages && !image.getArea().getMarkerHelper().isFixedRemovalContent();
        if (clear) {
            image.setImage(null);
        }
        return clear;
    }
}
