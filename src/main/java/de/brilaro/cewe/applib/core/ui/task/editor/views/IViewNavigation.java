package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.view.View;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IGroupPreviewEngine;
import de.brilaro.cewe.wdyppm.v1.GroupId;

/**
 * Interface for implemetation of the navigation view.
 * 
 */
public interface IViewNavigation
{
	/**
	 * Change current group Id.
	 * 
	 * @param pGroupId
	 *            New group id.
	 */
	public void setGroupId(GroupId pGroupId);
	
	/**
	 * Let the navigation update all thumbnails of all groups.
	 */
	public void updateAllGroupStates();
	
	/**
	 * Update only the thumbnail of the group.
	 * 
	 * @param pGroupId
	 *            Group Id that should be updated.
	 */
	public void updateGroupState(GroupId pGroupId);
	
	/**
	 * Make the navigation visible.
	 */
	public void show();
	
	/**
	 * Tell the navigation that a Group has been added.
	 * 
	 * @param pGroupId
	 *            GroupId that has been added.
	 */
	public void onGroupAdded(GroupId pGroupId);
	
	/**
	 * Tell the navigation that a Group has been removed.
	 * 
	 * @param pGroupId
	 *            GroupId that has been removed.
	 */
	public void onGroupRemoved(GroupId pGroupId);
	
	/**
	 * Tell the navigation whether it should resize the influenced view.
	 * 
	 * @param pRespect
	 *            If true, influenced view will be resized.
	 */
	public void setRespectInLayout(boolean pRespect);
	
	/**
	 * Returns if influenced view will be resized by the navigation.
	 */
	public boolean getRespectInLayout();
	
	/**
	 * Set the starting point y pos for view tools.
	 * 
	 * @param pY
	 */
	public void setStartOfViewTools(int pY);
	
	/**
	 * Make the navigation invisible.
	 */
	public void hide();
	
	/**
	 * Returning if view is visible.
	 */
	public boolean isVisible();
	
	/**
	 * Returns the RectF of current group in relation to the navigation.
	 * Left/Top/Right/Bottom seen as a float. 0.0f is the left/top of the
	 * navigation view, 1.0f is the right/bottom.
	 * 
	 * @param pGroupId
	 */
	public RectF getViewRectOfNavElement(GroupId pGroupId);
	
	/**
	 * This activates a drag and drop mode in which modifications are not
	 * possible.
	 */
	public void enableDnDMode();
	
	/**
	 * Disable drag and drop mode.
	 */
	public void disableDnDMode();
	
	/**
	 * Switch the page dots hide or visible.
	 */
	public void setPageDotsVisible(boolean pPageDotsVisible);
	
	/**
	 * Destroy the view.
	 */
	public void destroy();
	
	/**
	 * Get the view that is used to display.
	 */
	public View getView();
	
	/**
	 * OnTouch Listener.
	 */
	public void setOnTouchListener(View.OnTouchListener pListenerNavBar);
	
	/**
	 * Set the preview engine.
	 */
	public void setPreviewEngine(IGroupPreviewEngine pPreviewEngine);
	
	/**
	 * Interface to observer the navigation.
	 * 
	 */
	public interface ListenerNavBar
	{
		/**
		 * Make the next Group the active one.
		 */
		public void onNext();
		
		/**
		 * Make the previous group to the active one.
		 */
		public void onPrev();
		
		/**
		 * Called on DnD mode, when two groups have been swapped.
		 * 
		 * @param pGroupId
		 *            Group Id
		 * @param pGroupIdInsert
		 *            Position where group has been inserted.
		 */
		public void onSwapGroup(GroupId pGroupId, GroupId pGroupIdInsert);
		
		/**
		 * Inform that the current group has been removed.
		 * @param pGroupId Group Id of removed group.
		 */
		public void onRemoveGroup(GroupId pGroupId);
		
		/**
		 * Switch to the given group.
		 * @param pGroupId Id of new group.
		 */
		public void onGroupIndexChange(GroupId pGroupId);
		
		
		/**
		 * Switch to main subgroup.
		 */
		public void switchToMainSubgroup(boolean pAnimate);
		
		/**
		 * Switch to previous subgroup. The subgroups will be looped.
		 * 
		 * @param pAnimate
		 * @param pShowHint If true, the hint that subgroups are present will be shown.
		 */
		public boolean trySwitchToPrevSubgroup(boolean pAnimate, boolean pShowHint);
		
		/**
		 * Switch to next subgroup. The subgroups will be looped.
		 * 
		 * @param pAnimate
		 * @param pShowHint If true, the hint that subgroups are present will be shown.
		 */
		public boolean trySwitchToNextSubgroup(boolean pAnimate, boolean pShowHint);
		
	}
	
	/**
	 * Get the size of the navigation view, when it is solid.
	 */
	public int getSolidHeight();
	
	/**
	 * Registers the observer that receives navigation events such as next, previous, swap and
	 * remove.
	 */
	public void setListener(ListenerNavBar pListener);
}
