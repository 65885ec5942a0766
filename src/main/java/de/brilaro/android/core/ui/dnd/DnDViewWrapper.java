package de.brilaro.android.core.ui.dnd;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.graphics.RectF;

/**
 * wraps a androidview as a dnd view.
 */
public abstract class DnDViewWrapper extends DnDWrapper
{

	/**
	 * region on each side of the view with wich the
	 * dnd-render-view may not overlap the View on another.
	 */
	private final int DND_ACTIVE_REGION;
	
	/**
	 * activity-value for the dnd event
	 */
	private int _dndActivity;
	
	
	/**
	 * defines the minimal value of dnd-activity to
	 * be set before DND_ACTIVE_REGION is applied to
	 * the dnd-render-view
	 */
	private static final int DND_ACTIVITY_THRESHOLD = 1;
		
	/**
	 * Cleared by destroy(); the coordinate and config methods dereference it without a null check,
	 * so they must not run after destroy().
	 */
	private View _view;
	/**
	 * Routes a drag start reported by the wrapped view to the context, passing this wrapper as the
	 * source rather than the view.
	 */
	private DnDOnDragStartListener mDndStartCB = new DnDOnDragStartListener() {
		
		@Override
		public void startAsDrag(MotionEvent ev) {
			getDnDContext().startAsDrag(DnDViewWrapper.this, ev);
		}
	};
	
	/**
	 * abs coords in screen
	 */
	private int[] _absCoords = new int[2];
	
	/**
	 * Non-null only while the wrapped view implements DnDDragStartable and destroy() has not yet
	 * run.
	 */
	private DnDDragStartable _dragStartable;
	
	/**
	 * Set once a touch listener is installed, so destroy() clears only a listener this wrapper
	 * set.
	 */
	private boolean mOntouchSet;
	
	/**
	 * 
	 * @param dndRegionDip defines the zone (in dp) around the view's edges used when checking whether a drag is over the view
	 */
	public DnDViewWrapper(View v, DnDContext dndContext, boolean isDragSource, float dndRegionDip)
	{
		// The superclass already registers a drag source when isDragSource is true, so the
		// registration below makes a second call for the same wrapper.
		super(dndContext, isDragSource);
		_view = v;
		// Converted once at construction; a region of 8 dp at a density of 2 gives 16 px per side.
		DND_ACTIVE_REGION = UIProperties.dipToPix(dndRegionDip);
		
		if (_view instanceof DnDDragStartable)
		{
			_dragStartable = (DnDDragStartable)_view;
			_dragStartable.registerOnDragStartListener(mDndStartCB);
		}
		
		if (isDragSource)
		{
			dndContext.registerDragSource(this);
		}
	}
	
	/**
	 * Unregisters the start callback and touch listener; afterwards movedOver and onConfigChanged
	 * throw because the view is null.
	 */
	public void destroy()
	{
		if (_dragStartable != null)
		{
			_dragStartable.unRegisterOnDragStartListener(mDndStartCB);
			_dragStartable = null;
		}
		
		if (mOntouchSet && _view != null)
		{
			_view.setOnTouchListener(null);
		}
		
		_view = null;
	}
	
	/**
	 * absolute hit rect on screen
	 * @param child
	 * @param r
	 */
	protected void getHitRectOnScreen(View child, RectF r)
	{
		// The child argument is ignored; the rect always describes the wrapped view.
		_view.getLocationOnScreen(_absCoords);
		r.left = _absCoords[0];
		r.top = _absCoords[1];
		r.right = _absCoords[0] + _view.getWidth();
		r.bottom = _absCoords[1] + _view.getHeight();
	}
	
	/**
	 * Hit test with hysteresis: each call raises the activity count, and a miss resets it to 0.
	 */
	public boolean movedOver(MotionEvent ev)
	{
		_dndActivity++;
		
		// Screen size is reread on every move so the clamp below follows rotation.
		onConfigChanged();
		
		RectF r = new RectF();
		getHitRectOnScreen(_view, r);
		
		// on entering, the pointer must be inside the shrunk rect; once inside, the rect is enlarged so it stays active
		if (_dndActivity <= DND_ACTIVITY_THRESHOLD)
		{
			// shrink the rect by the DND_ACTIVE_REGION
			r.left = r.left + DND_ACTIVE_REGION;
			// With a 16 px region, a 100x100 view at (0,0) gives the rect (16,16)-(84,84) on first
			// contact.
			r.top += DND_ACTIVE_REGION;
			r.right -= DND_ACTIVE_REGION;
			r.bottom -= DND_ACTIVE_REGION;
		}
		else
		{
			// enlarge the rect by the DND_ACTIVE_REGION
			r.left = r.left - DND_ACTIVE_REGION;
			// From the second consecutive hit on, the same view tests against (-16,-16)-(116,116),
			// so small jitter at the edge does not drop the target.
			r.top -= DND_ACTIVE_REGION;
			r.right += DND_ACTIVE_REGION;
			r.bottom += DND_ACTIVE_REGION;
		}
		// Raw coordinates are clamped to the screen so a pointer past the edge still hits a view
		// touching that edge.
		float x = Math.min(Math.max(0f, ev.getRawX()), _screenWidth);
		float y = Math.min(Math.max(0f, ev.getRawY()), _screenHeight);
		
		boolean res = (r.left <= x) && (r.right >= x) && (r.top <= y) && (r.bottom >= y);
		if (!res)
		{
			_dndActivity = 0;
		}
		return res;
	}
	
	public void addOnTouchListener(View.OnTouchListener l)
	{
		if(_view == null)
		{
			return;
		}
		mOntouchSet = true;
		
		_view.setOnTouchListener(l);
	}
	
	public void onConfigChanged()
	{
		_screenHeight = _view.getContext().getResources().getDisplayMetrics().heightPixels;
		_screenWidth = _view.getContext().getResources().getDisplayMetrics().widthPixels;
	}
}
