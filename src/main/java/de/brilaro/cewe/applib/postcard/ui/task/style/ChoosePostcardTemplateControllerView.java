/*
 * Lists the postcard templates of one article and turns the picked one into a new project.
 * Listing, preview rendering and instantiation each run on a forked task, and every view change is
 * posted back to the view's thread. A tile's preview is rendered once through CachedRenderable
 * under a key built from the template and article id. Instantiating imports the template into the
 * workspace, fills it with a TemplateWorkerPostcard that clears sample photos, and posts the
 * project or the error to the listener. An interrupt ends the task quietly with no callback.
 */
package de.brilaro.cewe.applib.postcard.ui.task.style;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.CachedRenderable;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;

import java.util.List;

/**
 * Lists the postcard templates of one article, each with its name and a rendered preview. Picking
 * one makes a new postcard project from it, filled by a {@link TemplateWorkerPostcard}, and hands
 * that project (or the error) to the listener on the main thread.
 */
public class ChoosePostcardTemplateControllerView extends ScrollView {

    /** Template category of the postcards in the template provider. */
    static final String CATEGORY = "cwpostcard";
    /**
     * Width and height in pixels of each square preview handed to TemplateDrawer.
     */
    private static final int PREVIEW_SIZE = 256;

    /**
     * On success the error is null; when anything throws, the postcard is null and the error is
     * set. An interrupted task calls nothing.
     */
    public interface OnTemplateInstantiated {
        void onInit(CWProjectPostcard postcard, Throwable error);
    }

    private final UIController<?>        mController;
    private final int                    mArticleId;
    private final OnTemplateInstantiated mListener;
    /**
     * Vertical list holding the tiles, the one child of this ScrollView.
     */
    private final LinearLayout           mList;

    public ChoosePostcardTemplateControllerView(UIController<?> controller, int articleId, OnTemplateInstantiated listener) {
        super(controller.getContext());
        mController = controller;
        mArticleId = articleId;
        mListener = listener;
        mList = new LinearLayout(getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        addView(mList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The template list is read off the main thread, and the tiles are added in a posted
        // runnable, in the order the provider returns them.
        Forked.fork(() -> {
            List<String> templates = getCWResources(controller).getTemplateProvider().getTemplates(CATEGORY, articleId);
            post(() -> {
                for (String template : templates) {
                    mList.addView(createTile(template));
                }
            });
        });
    }

    private static CWResources getCWResources(UIController<?> controller) {
        return controller.getCEWE().getModule(CWMResources.class).getFactory();
    }

    private TextView createTile(final String template) {
        TextView tile = new TextView(getContext());
        // Shows the part after the last '/': "a/b/card" shows "card", and a name with no '/' shows
        // whole, since lastIndexOf gives -1 and substring starts at 0.
        tile.setText(template.substring(template.lastIndexOf('/') + 1));
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding());
        tile.setOnClickListener(v -> instantiate(template));
        Forked.fork(() -> {
            try {
                // The cache key hashes template and article id together, so the same template
                // under two articles gets two entries; the lambda is what renders when a bitmap is
                // needed.
                Bitmap preview = new CachedRenderable(getContext(), (template + "/" + mArticleId).hashCode(),
                        () -> new TemplateDrawer(getContext(), template).draw(PREVIEW_SIZE, PREVIEW_SIZE)).render();
                // The preview goes above the tile's text.
                post(() -> tile.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), preview), null, null));
            } catch (InterruptedException e) {
                // the view went away; no preview is needed any more
            } catch (CachedRenderable.RenderException e) {
                // A failed render is only logged; the tile keeps its text without a picture.
                Log.e(ChoosePostcardTemplateControllerView.class, e);
            }
        });
        return tile;
    }

    /**
     * Copies the template into the workspace as a new postcard and fills it, off the main thread.
     */
    void instantiate(final String template) {
        Forked.fork(() -> {
            CWProjectPostcard postcard = null;
            Throwable error = null;
            try {
                AbsCWMWorkspace workspace = mController.getCEWE().getModule(AbsCWMWorkspace.class);
                // The template is imported into the workspace as a clone and cast to a postcard
                // project; any failure thrown here lands in the catch below.
                postcard = (CWProjectPostcard) getCWResources(mController).getTemplateProvider().getTemplate(template)
                        .ifOk(project -> workspace.getWorkspace().importProject(project).map(clone -> (Object) clone)).get();
                // Clearing is on, so sample photos are removed; get() waits until the template has
                // been filled.
                postcard.applyTemplate(new TemplateWorkerPostcard(mController, true), UtilProject.getProjectName(getContext())).get();
            } catch (Throwable th) {
                // An interrupt anywhere in the cause chain ends the task without telling the
                // listener.
                if (Interrupt.traceContainsInterrupt(th)) {
                    return;
                }
                postcard = null;
                error = th;
            }
            // Effectively-final copies for the posted lambda.
            final CWProjectPostcard result = postcard;
            final Throwable failure = error;
            // The listener always runs on the view's thread, through post.
            post(() -> mListener.onInit(result, failure));
        });
    }
}
