package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks;

import android.os.Handler;
import android.os.Looper;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.dndbars.AbsBarController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IAbsProjectEngineTask;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneCategory;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;

import std.datasource.DataSourcePool;

/**
 * Abstract base for an engine task, offering typical editing services like converting window coordinates into project coordinates.
 */
public abstract class AbsEngineTask implements IAbsProjectEngineTask<GroupId>
{

    protected GroupId mPrjGroupId;

    /**
     * Scratch buffer for IMatrix.getValues, reused so setViewMatrix does not allocate. Row-major
     * 3x3: index 0 is the x scale, 2 the x translation, 5 the y translation.
     */
    protected final float[] mTmpMatrixValuesA = new float[9];

    /**
     * Window-space x offset of the project origin, read from the view matrix in setViewMatrix.
     */
    protected float mViewMatrixX;

    protected float mViewMatrixY;

    /**
     * A single scale for both axes; the window-to-view conversions assume the view matrix has no
     * rotation, skew or separate y scale.
     */
    protected float mViewMatrixS;

    protected IMatrix mViewMatrix;

    protected CWProject<? extends ProjectDocument> mProject;

    protected int mViewPortWidth;
    protected int mViewPortHeight;

    protected IGraphics mGraphics;

    protected final Handler mHandler;

    private Group mPrjGroup;

    private UtilWDYPPM.Orientation mPrjOrientation = UtilWDYPPM.Orientation.DEFAULT;

    /**
     * Shared scratch matrix, overwritten by every rotate or map call below, so those calls must
     * not interleave across threads.
     */
    private IMatrix mTmpMatrix;

    /**
     * The safe rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation. Reset via
     * {@link #invalidateBounds()}
     */
    private RectF mFullRectSafe;

    /**
     * The cut rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation. Reset via
     * {@link #invalidateBounds()}
     */
    private RectF mFullRectCut;

    /**
     * The bleed rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation. Reset via
     * {@link #invalidateBounds()}
     */
    private RectF mFullRectBleed;

    /**
     * Once true it stays true; later changes to the viewport or project never reset it or fire
     * onInitialized again.
     */
    private boolean mIsInitialized;


    public AbsEngineTask(IGraphics g)
    {
        mGraphics = g;
        mIsInitialized = false;
        // Bound to the main looper so onInitialized always runs on the UI thread, whichever thread
        // completes the setup.
        mHandler = new Handler(Looper.getMainLooper());
        mTmpMatrix = mGraphics.createMatrix();

    }

    /**
     * Set the view port dimension.
     *
     * @param w view width. Below 10 this is considered as uninitialized
     * @param h view height. Below 10 this is considered as uninitialized
     */
    @Override
    public void setViewPort(int w, int h)
    {
        mViewPortWidth = w;
        mViewPortHeight = h;
        isInitialized();
    }

    /**
     * Set the projects sublevel to focus
     *
     * @param prjGrpId
     */
    @Override
    public void setProjectGroupId(GroupId prjGrpId)
    {
        // Identity comparison, so an equal but distinct GroupId still resets the cached group, the
        // bounds and the selection.
        if (prjGrpId == mPrjGroupId)
        {
            return;
        }
        GroupId grpIdOld = mPrjGroupId;
        mPrjGroupId = prjGrpId;

        // Drops the cached group so getGroup reloads it for the new id.
        mPrjGroup = null;
        invalidate();

        // Selection is cleared before the subclass hook runs, so the hook sees an empty selection.
        clearSelection();

        onSetProjectGroupId(grpIdOld, prjGrpId);
    }

    /**
     * Same as {@link #invalidateBounds()}
     */
    @Override
    public void invalidate()
    {
        invalidateBounds();
    }

    /**
     * Clears the cached rectangles and, once a project is set, rebuilds them at once. A document that fails
     * validation leaves the failed rectangle and the ones after it null, and a later getter
     * retries.
     */
    @Override
    public void invalidateBounds()
    {
        mFullRectBleed = null;
        mFullRectCut = null;
        mFullRectSafe = null;

        if (mProject == null)
        {
            return;
        }

        try
        {
            getFullRectBleed();
            getFullRectCut();
            getFullRectSafe();
        }
        catch (ProjectDocument.ValidationException e)
        {
            // ignore
        }
    }

    protected Group getGroup()
    {
        if (mProject == null || mPrjGroupId == null)
        {
            // Throwing null raises a NullPointerException when the project or the group id is
            // missing.
            throw null;
        }

        if (mPrjGroup == null)
        {
            mPrjGroup = getData().getGroup(mPrjGroupId);
        }

        return mPrjGroup;
    }


    /**
     * The safe rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation.
     *
     * @return
     */
    protected final RectF getFullRectSafe()
    {
        if (mFullRectSafe == null)
        {
            // Takes the first plane that matches SAFE and FULL. An empty match throws from get(0).
            mFullRectSafe = getData().getGroup(mPrjGroupId).filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.SAFE, PlaneCategory.FULL))
                    .get(0).getInset().asRectF();
        }
        return mFullRectSafe;
    }


    /**
     * The cut rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation.
     *
     * @return
     */
    protected final RectF getFullRectCut()
    {
        if (mFullRectCut == null)
        {
            mFullRectCut = getFullRectCut(mPrjGroupId);
        }
        return mFullRectCut;
    }

    /**
     * Uncached, so the document is queried again on every call; the cached form is the no-argument
     * overload.
     */
    public final RectF getFullRectCut(GroupId grpId)
    {
        return getData().getGroup(grpId).filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.CUT, PlaneCategory.FULL)).get(0).getInset()
                .asRectF();
    }

    /**
     * The bleed rectangle within the {@link #mPrjGroupId}. It is <i>not</i> influenced by the project orientation.
     *
     * @return
     */
    public final RectF getFullRectBleed()
    {
        if (mFullRectBleed == null)
        {
            mFullRectBleed = getFullRectBleed(mPrjGroupId);
        }
        return mFullRectBleed;
    }

    public final RectF getFullRectBleed(GroupId grpId)
    {
        return getData().getGroup(grpId).filterPlanes(new AbsBarController.CategoryAndCond(PlaneCategory.BLEED, PlaneCategory.FULL)).get(0).getInset()
                .asRectF();
    }

    /**
     * Set the viewport to transform incoming windowX,windowY pairs into actual project coordinates
     *
     * @param m
     */
    @Override
    public void setViewMatrix(IMatrix m)
    {
        mViewMatrix = m;
        // For a translate-and-scale matrix the values are [s,0,tx, 0,s,ty, 0,0,1].
        m.getValues(mTmpMatrixValuesA);
        mViewMatrixS = mTmpMatrixValuesA[0];
        mViewMatrixX = mTmpMatrixValuesA[2];
        mViewMatrixY = mTmpMatrixValuesA[5];
        isInitialized();
    }

    /**
     * Set the new project
     *
     * @param prj
     */
    @Override
    public void setProject(final CWProject prj)
    {
        mPrjGroup = null;

        mProject = prj;

        isInitialized();

        // The current id is cleared first so the identity check lets it through and the group,
        // bounds and selection are reset for the new project.
        if (mPrjGroupId != null)
        {
            GroupId grpId = mPrjGroupId;
            mPrjGroupId = null;
            setProjectGroupId(grpId);
        }
    }

    /**
     * Rechecked after each setter, so the setters may be called in any order. The threshold 10 is
     * the one named in setViewPort: a 9-pixel width still counts as uninitialized.
     */
    protected final boolean isInitialized()
    {
        if (mIsInitialized)
        {
            return true;
        }

        if (mPrjGroupId == null)
        {
            return false;
        }

        if (mProject == null)
        {
            return false;
        }

        if (mViewMatrix == null)
        {
            return false;
        }

        if (mViewPortWidth < 10 || mViewPortHeight < 10)
        {
            return false;
        }

        mIsInitialized = true;
        // The callback is posted, not called, so it runs after the setter that triggered it has
        // returned.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onInitialized();
            }
        });

        return true;
    }

    protected void onInitialized()
    {
    }

    protected int getViewportWidth()
    {
        return mViewPortWidth;
    }

    protected int getViewportHeight()
    {
        return mViewPortHeight;
    }

    @Override
    public final GroupId getProjectGroupId()
    {
        return mPrjGroupId;
    }

    protected final DataSourcePool getVFSPool()
    {
        return mProject.getDSPool();
    }

    @Override
    public final ProjectDocument getData()
    {
        return (ProjectDocument) mProject.getModel().get();
    }

    public final CWProject<?> getProject()
    {
        return mProject;
    }

    public static float getAreaMinSize()
    {
        return 50f;
    }

    protected void onSetProjectGroupId(GroupId prjGrpIdOld, GroupId prjGrpIdNew)
    {
    }

    protected final float convertWindowXToViewX(float fromX)
    {
        // Inverse of x' = s*x + tx. For example with s=2 and tx=100, window x 300 gives view x
        // 100. A scale of 0 yields infinity or NaN.
        return (fromX - mViewMatrixX) / mViewMatrixS;
    }

    protected final float convertWindowYToViewY(float fromY)
    {
        return (fromY - mViewMatrixY) / mViewMatrixS;
    }

    /**
     * Calculate the location a window location would be on an unrotated project. The click location is converted into view coordinates and
     * then rotated back by the project rotation.
     *
     * @param point the location on the screen, converted in place.
     */
    protected final void convertRotWindowToView(float[] point)
    {
        // first convert absolute to viewport coordinates
        point[0] = (point[0] - mViewMatrixX) / mViewMatrixS;
        point[1] = (point[1] - mViewMatrixY) / mViewMatrixS;

        // The rotation is negated to undo the orientation rotation that getBoundsWnd applies
        // around the same cut centre.
        mTmpMatrix.setRotate(-getProjectRotation(), getFullRectCut().centerX(), getFullRectCut().centerY());
        mTmpMatrix.mapPoints(point);
    }

    protected final UtilWDYPPM.Orientation getProjectOrientation()
    {
        return mPrjOrientation;
    }

    public final boolean hasProjectRotation()
    {
        return UtilWDYPPM.Orientation.hasRotation(mPrjOrientation);
    }

    public final int getProjectRotation()
    {
        return UtilWDYPPM.Orientation.getRotation(mPrjOrientation);
    }

    protected final boolean isProjectWidthHeightSwapped()
    {
        return UtilWDYPPM.Orientation.isWidthHeightSwapped(mPrjOrientation);
    }

    @Override
    public final void setProjectOrientation(UtilWDYPPM.Orientation orientation)
    {
        // Reference comparison; the hook fires only on a real change.
        if (mPrjOrientation != orientation)
        {
            mPrjOrientation = orientation;
            onProjectOrientationChanged(orientation);
        }
    }

    protected void onProjectOrientationChanged(UtilWDYPPM.Orientation newOrientation)
    {
    }

    /**
     * just create the rect and map it to the project coordinate location
     *
     * @param a
     * @return
     */
    public final RectF getBounds(Area a)
    {
        // get the bounds with any rotation (but w/o orientation)
        mTmpMatrix.setRotate(a.getRotation(), a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f);
        RectF ret = new RectF(a.getLeft(), a.getTop(), a.getLeft() + a.getWidth(), a.getTop() + a.getHeight());
        mTmpMatrix.mapRect(ret);
        return ret;
    }

    /**
     * Calculates the bounds for the given area and maps it to the view's windows coordinate system
     *
     * @param a
     * @return
     */
    protected final RectF getBoundsWnd(Area a)
    {
        // The order matters: area rotation, then project orientation about the cut centre, then
        // the view matrix.
        RectF ret = getBounds(a);

        // apply the ppm orientation
        mTmpMatrix.setRotate(getProjectRotation(), getFullRectCut().centerX(), getFullRectCut().centerY());
        mTmpMatrix.mapRect(ret);

        // convert to absolute
        mViewMatrix.mapRect(ret);
        return ret;
    }

    /**
     * Maps the points in place: project orientation first, then the view matrix. Unlike
     * getBoundsWnd, no area rotation is applied.
     */
    protected final void getMapPointsToWnd(
            float[] points)
    {
        // apply the ppm orientation
        mTmpMatrix.setRotate(getProjectRotation(), getFullRectCut().centerX(), getFullRectCut().centerY());
        mTmpMatrix.mapPoints(points);

        // convert to absolute
        mViewMatrix.mapPoints(points);
    }


    @Override
    public void destroy()
    {
    }

    @Override
    public boolean needMoreInvalidate()
    {
        return false;
    }
}
