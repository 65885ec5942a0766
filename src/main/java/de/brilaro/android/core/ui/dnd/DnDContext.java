package de.brilaro.android.core.ui.dnd;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.core.log.Log;

import java.util.ArrayList;

/**
 * A DnDContext is a handler to extend the Android World with
 * Drag-And-Drop-Support. The main concept in Java Swing is, that every view has
 * its own DnD-Context, where Drag-Sources and Drop-Targets explicitly can be
 * registered to. However, the implicit drag source is only the view from which
 * a touch begins and there is (nearly) no way or interest to understand or
 * change the destination by the drag source. Basically the destination can be
 * everything, it is up to the drop target to only accept certain dropable
 * kinds/types. So in Android a typical DnDContext is for example the Window and
 * all registered Views everywhere ( drag sources and drop targets ) are
 * involved.
 * 
 * <br>
 * <br>
 * Basically, it is expected, that a drag source delivers a (deep) dnd intend to
 * the drag context by {@link #startAsDrag(DragSource, MotionEvent)}( which the
 * context will ask after detecting an implementation), which delivers an
 * ExportHandler, which is used to receive a Transferable.<br>
 * Now it depends on the Context how to show or proceed further, but basically a
 * copy and paste operation indicator can be shown. While moving the mouse
 * around drop targets are searched for by evaluating their registered target
 * rects. In Android its strongly advised not to cover the whole screen by the
 * target rect, else it is pretty much unspecifiable, what will happen to the
 * touch event. This basically also defines the source rect. As soon as the user
 * leaves a drop target rect, the drop targets {@link DropTargetListener} is
 * informed by {@link DropTargetListener#dragExit(DnDEvent)} and so on.<br>
 * Til finally the user has to release the pointer, then
 * {@link DropTargetListener#drop(DnDEvent)} is called and the
 * very data is imported. <br>
 * 
 * 
 */
public class DnDContext
{
	/**
	 * A list of all registered Drag-Sources
	 */
	private ArrayList<DragSource> mDragSources = new ArrayList<DragSource>();
	/**
	 * A list of all registered Drop-Targets
	 */
	private ArrayList<DropTarget> mDragTargets = new ArrayList<DropTarget>();
	/**
	 * The very drag source which was detected during a touch
	 */
	private DragSource mCurrentDragSource;
	/**
	 * The current (at the action_up event the final) DropTarget over which the
	 * pointer is
	 */
	private DropTarget mCurrentDropTarget;
	/**
	 * Is set during a drag pending, to the current exporthandler which has been
	 * created by the drag source
	 */
	private ExportHandler mCurrentExportHandler;
	/**
	 * Similar to {@link #mCurrentExportHandler}
	 */
	private Transferable mCurrentTransferable;
	/**
	 * True if the current drop target accepts the pending drag
	 */
	private boolean mAccepted;
	/**
	 * Rejection indicator
	 */
	private boolean mRejected;
	/**
	 * Completion indicator
	 */
	private boolean mCompleted;
	/**
	 * True if the start-drag has already be announced to the sources
	 * droplistener
	 */
	private boolean mDragStarted;
	/**
	 * True if the completion was done really with a success
	 */
	private boolean mCompletedSuccess;
	/**
	 * The dndevent to share common data
	 */
	private DnDEvent mEvent;

	/**
	 * Creates a new Dnd Context
	 */
	public DnDContext()
	{
		mEvent = new DnDEvent(this);
	}
	
	/**
	 * System internal method, to tell the drag source if the current one was
	 * successfull or not
	 * 
	 * @return
	 */
	protected boolean wasCompletedSuccessful()
	{
		return mCompletedSuccess;
	}

	/**
	 * Register a new Drag Source. If a touch down happens on this drag source,
	 * the source is chosen as the current drag source and a Transferable will
	 * be received by {@link ExportHandler#createTransferable(DragSource)}
	 * 
	 * @param dragSource
	 */
	public void registerDragSource(final DragSource dragSource)
	{
		mDragSources.add(dragSource);
		dragSource.addOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consuming ACTION_DOWN keeps the later MOVE and UP events of this gesture coming
				// to the view.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					startAsDrag(dragSource, event);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Called when a drag source thinks it should handle a drag intent, but
	 * before the implementation had a chance to do so, like enclosed widgets in
	 * scrollviews. Note that there can not be asked by a drag source for this.
	 * {@link #startAsDrag(DragSource, MotionEvent)}, but better is to register
	 * an appropriate OnTouchListener by
	 * {@link DragSource#addOnTouchListener(View.OnTouchListener)}
	 * 
	 * @param dragSource
	 * @param event
	 */
	public boolean startAsDrag(DragSource dragSource, MotionEvent event)
	{
		// A second start is only logged; the reset below silently drops the pending drag without
		// notifying its listeners.
		if (mDragStarted)
		{
			Log.w(DnDContext.class,
					"a drag is already pending, startAsDrag again");
		}
		reset();

		if (dragSource.canExport())
		{
			mCurrentExportHandler = dragSource.getExportHandler();
			if (mCurrentExportHandler == null)
			{
				throw new IllegalStateException("The dragsource "
						+ dragSource
						+ " wanted to export a drag but delievered a null-transferhandler.");
			}
			mCurrentDragSource = dragSource;
			mCurrentTransferable = mCurrentExportHandler
					.createTransferable(mCurrentDragSource);
			// The event is refreshed after the transferable is set, so the event carries it; doing
			// this earlier would leave the event's transferable null.
			updateEvent(event);
			
			if (mCurrentTransferable == null){
				Log.w(DnDContext.class, "WHAT? I should transfer a null-transferable, no way, cancelling...");
				// Reset also clears the current drag source, so later touch events are ignored by
				// onTouch.
				reset();
				return false;				
			}
			
			// mDragStarted is set only after dragStart returns, so onTouch ignores moves until the
			// source listener has been told.
			mCurrentDragSource.getDragSourceListener().dragStart(mEvent);
			mDragStarted = true;
			return true;
		}
		return false;
	}

	/**
	 * Registers a DropTarget
	 * 
	 * @param dropTarget
	 */
	public void registerDropTarget(DropTarget dropTarget)
	{
		mDragTargets.add(dropTarget);
	}

	/**
	 * Collects up to 8 importing targets under the pointer and returns the
	 * first one supporting a flavor of the transferable, else the first one
	 * found
	 * 
	 * @param ev
	 * @return
	 */
	private final DropTarget findDropTarget(MotionEvent ev)
	{
		final int n = mDragTargets.size();
		// we need an array
		DropTarget[] possibleDropTargets = new DropTarget[8];
		int i = 0;

		// collect drop
		for (int k = 0; k < n; k++)
		{
			DropTarget target = mDragTargets.get(k);
			if (target.canImport() && target.movedOver(ev))
			{
				possibleDropTargets[i++] = target;
				if (i == 8)
				{
					break;
				}
			}
		}
		if (i == 0)
		{
			// no matches
			return null;
		}
		else if (i == 1)
		{
			// only one
			return possibleDropTargets[0];
		}
		else
		{
			// more than one
			int nFlavors = i;
			// Targets are tried in registration order, and the first one whose handler lists any
			// flavor the transferable supports wins.
			for (int j = 0; j < nFlavors; j++)
			{
				for (DataFlavor flavor : possibleDropTargets[j]
						.getImportHandler().getSupportedDataFlavors())
				{
					if (mEvent.getTransferable()
							.isDataFlavorSupported(flavor))
					{
						return possibleDropTargets[j];
					}
				}
			}
			// if no flavors match, just fall back to the top most registered
			// target
			return possibleDropTargets[0];
		}
	}

	private void userReleased(MotionEvent event)
	{
		mCompleted = true;
		// Drop runs only when the current target accepted; mCurrentDropTarget is non-null whenever
		// mAccepted is true, because mAccepted is cleared whenever the target is replaced.
		if (mAccepted && !mRejected)
		{
			mCompletedSuccess = mCurrentDropTarget.getDropTargetListener()
					.drop(updateEvent(event));
		}

		// Exit is sent even after a drop, so both listeners always see a closing dragExit before
		// the state is reset.
		if (mCurrentDropTarget != null)
			mCurrentDropTarget.getDropTargetListener().dragExit(mEvent);

		if (mCurrentDragSource != null)
		{
			mCurrentDragSource.getDragSourceListener().dragExit(mEvent);
			if (mRejected)
				mCurrentDragSource.getDragSourceListener()
						.dragDropRejected(mEvent);
			// The success flag is still set here and reset only afterwards, so wasDropSuccessful
			// is valid inside dragDropEnd.
			mCurrentDragSource.getDragSourceListener().dragDropEnd(
					updateEvent(event));
		}

		reset();
	}

	private synchronized void userMoved(MotionEvent event)
	{
		updateEvent(event);
		// A completed drag left over is cleared first; the null source check then ends the move.
		if (mCompleted)
			reset();
		if (mCurrentDragSource == null)
		{
			return;
		}
		mCurrentDragSource.getDragSourceListener().onDrag(mEvent);
		// While the pointer stays inside the same target, dragOver is sent only if that target
		// accepted.
		if (mCurrentDropTarget != null &&  mCurrentDropTarget.movedOver(event))
		{
			if (mAccepted)
			{
				mCurrentDropTarget.getDropTargetListener().dragOver(mEvent);
				mCurrentDragSource.getDragSourceListener().dragOver(mEvent);
			}
		}
		else
		{
			if (mCurrentDropTarget != null && mAccepted)
			{
				mCurrentDropTarget.getDropTargetListener().dragExit(mEvent);
				mCurrentDragSource.getDragSourceListener().dragExit(mEvent);
			}
			// get the new target
			mCurrentDropTarget = findDropTarget(event);
			// The flag is cleared before a new target is looked up, so an exit for the old target
			// is never repeated.
			mAccepted = false;
			if (mCurrentDropTarget != null)
			{
				mAccepted = mCurrentDropTarget.getDropTargetListener().accepts(
						mEvent);
				if (mAccepted)
				{
					mCurrentDropTarget.getDropTargetListener()
							.dragEnter(mEvent);
					mCurrentDragSource.getDragSourceListener().dragEnter(
							mEvent);
				}
			}
		}
	}

	/**
	 * Calling this while {@link #wasCompletedSuccessful()} is called by the
	 * dnd-event, will lead to an reject state, so that the
	 * {@link DropTargetListener#drop(DnDEvent)} behaviour is not executed.
	 * Instead {@link DragSourceListener#dragDropRejected(DnDEvent)} will be
	 * executed.
	 */
	public void reject()
	{
		mRejected = true;
		// The stored motion event is reused; after a cancel it is the cancel event set just
		// before.
		userReleased(mEvent.getMotionEvent());
	}

	private synchronized void reset()
	{
		mCurrentDragSource = null;
		mCurrentDropTarget = null;
		mCurrentExportHandler = null;
		mCurrentTransferable = null;
		mAccepted = false;
		mCompleted = false;
		mDragStarted = false;
		mCompletedSuccess = false;
		mRejected = false;
		// A null event also clears the event's transferable, because mCurrentTransferable is
		// already null.
		updateEvent(null);
	}

	private final DnDEvent updateEvent(MotionEvent event)
	{
		mEvent.reset(event, mCurrentTransferable);
		return mEvent;
	}

	public void onTouch(MotionEvent event)
	{
		// Touches arrive here from the hosting container; without a started drag they are ignored.
		if (getCurrentDragSource() == null)
			return;
		if (!mDragStarted)
			return;

		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
			userReleased(event);
			break;
		case MotionEvent.ACTION_MOVE:
			userMoved(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			// first, apply any move
			updateEvent(event);
			// now this triggers the rejection
			reject();
			break;
		default:
			// ignore
		}
	}

	/**
	 * Returns the currently active transferables drag source. May be null if
	 * nothing is happen. It is not controlled by this method, if a drag source
	 * even can provide any data. It is just controlled if a dragevent is
	 * currently running.
	 * 
	 * @return
	 */
	public DragSource getCurrentDragSource()
	{
		return mCurrentDragSource;
	}

	/**
	 * Returns the currently active transferables drop target. May be null or
	 * anything else is happen.
	 * 
	 * @return
	 */
	public DropTarget getCurrentDropTarget()
	{
		return mCurrentDropTarget;
	}

}
