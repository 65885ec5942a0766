package de.brilaro.android.core.ui.dnd;

import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * wraps either a drag source or a drop target or both and acts as a proxy.
 * 
 * 
 */
public abstract class DnDWrapper implements DragSource, DropTarget
{
	/**
	 * Listeners are called in the order they were added; duplicates are called once per add.
	 */
	private ArrayList<DragSourceListener> _dispatchedDragSourceListener;
	
	protected int _screenWidth;
	protected int _screenHeight;
	
	/**
	 * this is the preview Renderer. Its task is to render the visible state of the dnd transferable data while navigation.
	 */
	private DnDPreviewRenderer _previewRenderer = new DnDPreviewRenderer() 
	{
		// Unused paint; the default renderer overrides nothing.
		Paint p = new Paint();		
	};
	
	/**
	 * this is the default dnd listener. its task is to forward all pure dnd callbacks to the dispatched listeners
	 * as occurred on the registered dragSource. Its task is not to handle other stuff like mouselistening and calling
	 * of the source.startAsDrag.stuff
	 */
	private DragSourceListener _dragSourceListener = new DragSourceListener()
	{
		@Override
		public void dragDropEnd(DnDEvent e)
		{
			// Size is read once, so listeners added during dispatch are not called for this event.
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).dragDropEnd(e);
			}
		}

		@Override
		public void dragEnter(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).dragEnter(e);
			}
		}

		@Override
		public void dragExit(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).dragExit(e);
			}
		}

		@Override
		public void dragOver(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).dragOver(e);
			}
		}

		@Override
		public void onDrag(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).onDrag(e);
			}
		}

		@Override
		public void dragDropRejected(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				 _dispatchedDragSourceListener.get(i).dragDropRejected(e);
			}
		}

		@Override
		public void dragStart(DnDEvent e)
		{
			for (int i = 0, size = _dispatchedDragSourceListener.size(); i < size; i++)
			{
				_dispatchedDragSourceListener.get(i).dragStart(e);
			}
		}		
	};
		
	private DropTargetListener _dropTargetListener = new DefaultDropTargetListener();
	
	private DnDContext _context;
	
	/**
	 * Every wrapper becomes a drop target; it becomes a drag source only when isDragSource is
	 * true.
	 */
	public DnDWrapper(DnDContext dndContext, boolean isDragSource)
	{
		_dispatchedDragSourceListener = new ArrayList<DragSourceListener>();
		
		this._context = dndContext;
		
		if (isDragSource)
		{
			// Registration runs before subclass fields are set, so the context must not call back
			// into the wrapper at this point.
			_context.registerDragSource(this);
		}
		
		_context.registerDropTarget(this);
	}
	
	public DnDPreviewRenderer getPreviewRenderer()
	{
		return _previewRenderer;
	}
	
	public void setPreviewRenderer(DnDPreviewRenderer aRenderer)
	{
		_previewRenderer = aRenderer;
	}
	/**
	 * returns a listener which must be used to get classic drag events but not another internal callbacks like
	 * those who start for example the mousepainter. Its task is to pass callbacks to the dispatched listeners
	 * which may be added to this type.
	 * 
	 * @see #addDispatchedDragSourceListener
	 * @return the current active default drag source listener.
	 */
	public DragSourceListener getDragSourceListener()
	{
		return _dragSourceListener;
	}

	public DropTargetListener getDropTargetListener()
	{
		return _dropTargetListener;
	}
	
	/**
	 * Replacing this listener stops forwarding to the dispatched listeners unless the new one
	 * forwards itself.
	 */
	public void setDragSourceListener(DragSourceListener aListener)
	{
		this._dragSourceListener = aListener;
	}
	
	public void setDropTargetListener(DropTargetListener aListener)
	{
		this._dropTargetListener = aListener;
	}

	/**
	 * adds the given listener to the internal list of dispatched drag source listener. These listeners should be used to customize the
	 * standard drag event callbacks.
	 * @param l the listener to be registered
	 */
	public void addDispatchedDragSourceListener(DragSourceListener l)
	{
		// Not thread-safe; add listeners on the thread that dispatches events.
		_dispatchedDragSourceListener.add(l);
	}
	
	/**
	 * returns the current handled dnd context
	 */
	public DnDContext getDnDContext()
	{
		return _context;
	}
	
	public abstract boolean movedOver(MotionEvent ev);

	public abstract void onConfigChanged();
	
	/**
	 * add an OnTouchListener to the underlying android view.
	 * @param l the l which should be notified in future for touch events
	 */
	public abstract void addOnTouchListener(View.OnTouchListener l);
}
