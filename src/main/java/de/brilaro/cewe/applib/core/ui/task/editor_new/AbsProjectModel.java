/*
 * Keeps the editing state for one project: a copy of the project's document made by reflection,
 * the group being edited, and a page index used only when that copy is a ProductPreview. Page
 * navigation either steps the index through the preview elements or walks the document's group
 * list, comparing groups by identity. The selected group's image areas that carry no
 * alternative-production markers decide the default area. Saving runs the subclass's
 * internalPersistData under a waiting dialog. Subclasses may override the zoom and null-selection
 * flags, the feature list and the default plane.
 */
package de.brilaro.cewe.applib.core.ui.task.editor_new;

import android.content.Context;
import android.widget.Toast;

import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureChangePages;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureImageRotation;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureMoveAndZoom;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.EditorFeatureScopes;
import de.brilaro.cewe.applib.core.ui.task.editor_new.features.IEditorFeature;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPM;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaSVGArtwork;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.wdyppm.v1.previews.PreviewElement;
import de.brilaro.cewe.wdyppm.v1.previews.ProductPreview;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import std.datasource.DataSourcePool;
import std.datasource.VFS;

public abstract class AbsProjectModel<T extends CWProjectPPM<? extends ProjectDocument>> {
    private final T mProject;
    /**
     * Copy built in the constructor; every navigation step and area lookup reads this copy, not
     * the project's model.
     */
    private final ProjectDocument mDocument;
    private final DataSourcePool mDsp;
    private final ProjectCheckPPM mProjectCheck;
    private Group mGroup;
    /**
     * Index into the preview elements, meaningful only for ProductPreview documents; the
     * constructor moves it to the element whose group matches the requested id.
     */
    private int mCurrentPage = 0;

    // can be overridden
    public boolean zoomInOnSelectedArea() {
        return true;
    }

    public boolean allowNullSelection() {
        return true;
    }

    // /can be overridden

    public AbsProjectModel(final Context context, T project, DataSourcePool dsp, GroupId groupId) {
        mProjectCheck = (ProjectCheckPPM) ProjectSpecifics.getProjectCheck(context, project);
        mProject = project;
        ProjectDocument src = mProject.getModel().get();
        Class srcClazz = src.getClass();
        try {
            // Looks up a public createCopy taking the document's runtime class and invokes it with
            // the class as receiver, which Method.invoke ignores only for static methods; any
            // reflection failure becomes a RuntimeException naming the class.
            mDocument = (ProjectDocument) srcClazz.getMethod("createCopy", srcClazz).invoke(srcClazz, src);
        } catch (Exception e) {
            throw new RuntimeException("Didn't find createCopy-Method in subclass of ProjectDocument: " + srcClazz.getName(), e);
        }

        // Fetched from the copy, so mGroup is an element of mDocument's group list, as the ==
        // checks in isFirstGroup and isLastGroup require.
        mGroup = mDocument.getGroup(groupId);

        if (mDocument instanceof ProductPreview) {
            List<PreviewElement> elements = ((ProductPreview) mDocument).getProductPreviewElements();
            for (PreviewElement element : elements) {
                // Ids compare by reference and the first match wins; with no match the page stays
                // 0.
                if (element.getGroup() == groupId) {
                    mCurrentPage = elements.indexOf(element);
                    break;
                }
            }
        }

        mDsp = dsp;
        // Attaches the VFS cache to the pool passed in, which changes that shared pool itself.
        mDsp.setCache(VFS.getCache());
    }

    public boolean isUserImageResolutionTooLow(AreaImage area) throws Exception {
        float zoomFactor = UtilBitmap.getDigitalZoomFactor(mDsp, area.getId());
        // Effective resolution is DPI divided by digital zoom; e.g. 300 DPI at zoom 2 gives 150,
        // too low when the project check asks for at least 200.
        return area.getDPI() / zoomFactor < mProjectCheck.getMinDpi(area.getArea());
    }

    public boolean isFirstPage() {
        if (mDocument instanceof ProductPreview) {
            return mCurrentPage == 0;
        }
        return isFirstGroup();
    }

    public boolean isLastPage() {
        if (mDocument instanceof ProductPreview) {
            List<PreviewElement> pages = ((ProductPreview) mDocument).getProductPreviewElements();
            return pages.size() - 1 == mCurrentPage;
        }
        return isLastGroup();
    }

    public void nextPage() {
        // Bounds are checked first, so neither the page index nor the group moves past either end.
        if (isLastPage()) {
            return;
        }
        if (mDocument instanceof ProductPreview) {
            mCurrentPage++;
            return;
        }
        nextGroup();
    }

    public void previousPage() {
        if (isFirstPage()) {
            return;
        }
        if (mDocument instanceof ProductPreview) {
            mCurrentPage--;
            return;
        }
        prevGroup();
    }

    public PreviewElement getCurrentPage() {
        if (mDocument instanceof ProductPreview) {
            List<PreviewElement> pages = ((ProductPreview) mDocument).getProductPreviewElements();
            // Accepts only 0 <= index < size, e.g. index 2 of 3 pages; anything else throws.
            if (pages.size() >= mCurrentPage + 1 && 0 <= mCurrentPage) {
                return pages.get(mCurrentPage);
            }
            throw new RuntimeException("Paging looks off to me");
        }
        // Non-preview documents get a fresh element each call, built from the current group and
        // the default plane.
        return new PreviewElement(mGroup.getId(), getDefaultPlane());
    }

    public void nextGroup() {
        if (!isLastGroup()) {
            // Moves to the group after mGroup's position in the document's list.
            mGroup = mDocument.getGroups().get(mDocument.getGroups().indexOf(mGroup) + 1);
        }
    }

    public void prevGroup() {
        if (!isFirstGroup()) {
            mGroup = mDocument.getGroups().get(mDocument.getGroups().indexOf(mGroup) - 1);
        }
    }

    public boolean isFirstGroup() {
        // Identity check against the list's first element; an empty group list makes get(0) throw.
        return mGroup == mDocument.getGroups().get(0);
    }

    public boolean isLastGroup() {
        return mGroup == mDocument.getGroups().get(mDocument.getGroups().size() - 1);
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        // Callers should pass a group from getDocument(), since navigation compares by identity.
        mGroup = group;
    }

    public DataSourcePool getDsp() {
        return mDsp;
    }

    public ProjectDocument getDocument() {
        return mDocument;
    }

    public Area getDefaultArea() {
        List<AreaImage> userImages = getUserAreaImage();
        // A default exists only for exactly one user image area; two or more give null, and none
        // throws inside getUserAreaImage.
        if (userImages.size() == 1) {
            return userImages.get(0).getArea();
        }
        return null;
    }

    protected List<AreaImage> getUserAreaImage() {
        // Locks the document while reading its areas, and looks the group up again by id.
        synchronized (mDocument) {
            List<AreaImage> areaImages = new ArrayList<>();
            for (Area area : mDocument.getGroup(mGroup.getId()).getSortedAreas()) {
                if (area.hasAbstraction(AreaImage.class)) {
                    int markerAmount = area.getMarkers().get(Markers.Namespace.AREA_ALTERNATIVE_PRODUCTION_CONTENT).getSize();
                    // Areas with any marker in the alternative-production namespace are left out.
                    if (markerAmount == 0) {
                        areaImages.add(area.getAbstraction(AreaImage.class));
                    }
                }
            }
            if (areaImages.isEmpty()) {
                throw new RuntimeException("No fitting image area in "+mGroup.getId());
            }
            return areaImages;
        }
    }

    public List<Pair<EditorFeatureScopes, Class<? extends IEditorFeature>>> getFeatures() {
        // Default set: page changing at page scope, rotation and move/zoom at area scope.
        return CollectionsKt.listOf(
                new Pair<>(EditorFeatureScopes.PAGE, EditorFeatureChangePages.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureImageRotation.class),
                new Pair<>(EditorFeatureScopes.AREA, EditorFeatureMoveAndZoom.class)
        );
    }

    public void persistData(Context context, Runnable onDone) {
        WaitingDialog.forRunnable(context, false, null, () -> {
            try {
                internalPersistData(context);
                // onDone runs only after a successful save; an InterruptedException shows a toast
                // instead and onDone is skipped.
                onDone.run();
            } catch (InterruptedException e) {
                // TODO: String ressource
                Toast.makeText(context, "TODO: An error occured while saving the project", Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected abstract void internalPersistData(Context context) throws InterruptedException;

    protected PlaneType getDefaultPlane() {
        return PlaneType.SinglePageCut;
    }

    public T getProject() {
        return mProject;
    }

    public AreaSVGArtwork getMaskAndOverlayArea() {
        // Uses the current page's group, which for preview documents is taken from the page index,
        // not from mGroup.
        return UtilWDYPPM.getMaskAndOverlayArea(mDocument, getCurrentPage().getGroup());
    }
}
