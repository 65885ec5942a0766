/*
 * Shows one page side of a book group: its page decoration and an asynchronously rendered preview
 * image. The two setModel overloads decide between fading the side and drawing a page stack, then
 * pass to show. show takes the page, cover and spine rects from the group's planes and the cover
 * group, configures the decoration, and hides the image. It then asks the render executor for a
 * bitmap keyed by group id, side and content hash. The result is posted to the view's thread,
 * shown, and reported through onImageLoaded. Without an executor set beforehand, the image stays
 * hidden.
 */
package de.brilaro.cewe.applib_book.overview.components.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.cewe.applib.book.databinding.PhotobookOverviewHalfpageBinding;
import de.brilaro.cewe.applib.core.utils.renderExecutor.DispatchRenderResultKt;
import de.brilaro.cewe.applib.core.utils.renderExecutor.LRURenderExecutor;
import de.brilaro.cewe.grendelppm.PreviewWidget;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.core.log.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One half of a double page in the book overview: the page's preview, rendered by the shared
 * render executor, inside its page decoration (page stack, spine, cover overhang).
 */
public class ViewPhotobookOverviewHalfpage extends FrameLayout {
    private final PhotobookOverviewHalfpageBinding binding;
    private LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult> renderExecutor;
    /**
     * Stays MATCH_PARENT until setPreviewWidth is called; the layout width is only changed there.
     */
    private int previewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private Function1<ViewPhotobookOverviewHalfpage, Unit> onImageLoaded;

    public ViewPhotobookOverviewHalfpage(Context context) {
        this(context, null);
    }

    public ViewPhotobookOverviewHalfpage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPhotobookOverviewHalfpage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        binding = PhotobookOverviewHalfpageBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult> getRenderExecutor() {
        return renderExecutor;
    }

    public void setRenderExecutor(LRURenderExecutor<RenderExecutorPhotobook.RenderKey, PreviewWidget.RenderResult> renderExecutor) {
        this.renderExecutor = renderExecutor;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    /** Width in pixels of the page decoration with its preview. */
    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
        ViewGroup.LayoutParams lp = binding.pageDecoration.getLayoutParams();
        lp.width = previewWidth;
        binding.pageDecoration.setLayoutParams(lp);
    }

    /** Called on the main thread each time a rendered preview is shown. */
    public void setOnImageLoaded(Function1<ViewPhotobookOverviewHalfpage, Unit> onImageLoaded) {
        this.onImageLoaded = onImageLoaded;
    }

    /** While loading the previous preview is hidden. */
    public void switchToLoading(boolean loading) {
        // INVISIBLE keeps the image's layout space, so the decoration does not shift while
        // loading.
        binding.image.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Shows one side of the group. Unless {@code dontDitherSpawnPlane}, a side that lies outside
     * the group's spawn plane (the empty page beside the first or last page) is shown faded.
     */
    public void setModel(Group group, boolean rightSide, boolean dontDitherSpawnPlane, boolean layFlat, boolean hardCover) {
        Rect page = pageRect(group, rightSide);
        // A side is faded only when the group has a spawn plane and that plane's inset does not
        // intersect this side's page rect.
        boolean dither = !dontDitherSpawnPlane && group.hasPlane(PlaneType.Spawn)
                && !group.getPlane(PlaneType.Spawn).getInset().asRectF().intersects(page.getLeft(), page.getTop(), page.getRight(), page.getBottom());
        show(group, rightSide, 0, layFlat, hardCover, dither);
    }

    /** Shows one side of the group with a stack of {@code numPages} pages beside it. */
    public void setModel(Group group, boolean rightSide, int numPages, boolean layFlat, boolean hardCover) {
        // A side drawn with a page stack is never faded.
        show(group, rightSide, numPages, layFlat, hardCover, false);
    }

    private void show(Group group, boolean rightSide, int numPages, boolean layFlat, boolean hardCover, boolean dither) {
        boolean isCover = GroupId.Cover == group.getId();
        Rect pageRect = pageRect(group, rightSide);
        // When the cover group can't be read, the decoration gets the page's own rect as cover and
        // an empty spine.
        Rect coverRect = pageRect;
        Rect spineRect = new Rect();
        try {
            Group cover = group.getParentDocument().getGroup(GroupId.Cover);
            if (cover.hasPlane(PlaneType.CoverSpineCut)) {
                spineRect = cover.getPlane(PlaneType.CoverSpineCut).getInset();
            }
            coverRect = pageRect(cover, rightSide);
        } catch (Exception e) {
            Log.d(getClass(), "no cover group: " + e);
        }
        binding.pageDecoration.setBookProperties(coverRect, pageRect, spineRect, numPages, rightSide, layFlat, hardCover, isCover);
        binding.image.setAlpha(dither ? 0.4f : 1.0f);

        // Hidden before the request, so the previous model's bitmap is not seen while the new one
        // renders.
        switchToLoading(true);
        if (renderExecutor == null) {
            return;
        }
        // The content hash in the key means a changed group asks for a new render rather than
        // matching the old key.
        RenderExecutorPhotobook.RenderKey key = new RenderExecutorPhotobook.RenderKey(group.getId(), rightSide, group.contentHashCode());
        DispatchRenderResultKt.requestRenderResultByView(renderExecutor, this, key, (k, result) -> {
            // View.post runs the update on the main thread, whatever thread delivers the result.
            post(() -> {
                binding.image.setImageBitmap(result.getBitmap());
                switchToLoading(false);
                if (onImageLoaded != null) {
                    onImageLoaded.invoke(this);
                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * The side's cut plane is used first, then the single page cut, else an empty Rect. A group
     * with only a single page cut gives both sides the same rect.
     */
    private static Rect pageRect(Group group, boolean rightSide) {
        PlaneType cut = rightSide ? PlaneType.RightPageCut : PlaneType.LeftPageCut;
        if (!group.hasPlane(cut)) {
            cut = PlaneType.SinglePageCut;
        }
        return group.hasPlane(cut) ? group.getPlane(cut).getInset() : new Rect();
    }
}
