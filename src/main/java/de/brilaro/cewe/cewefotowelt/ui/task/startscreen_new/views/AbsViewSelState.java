/*
 * Holds a selection state and applies it only once the view has been laid out. requestLayout marks
 * the layout dirty, and while it is dirty requestApplyState just records a pending request.
 * onLayout then clears the flag and replays that request, so subclasses see onApplyState only with
 * a finished layout. Forward and back navigation are handed to UtilSelectionState with the current
 * view context and state.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

public abstract class AbsViewSelState<SelectionStateType extends ISelectionState> extends AbsViewStart {
    
    private SelectionStateType mState;
    /**
     * Starts true, so the state passed to the constructor is held back until the first onLayout.
     */
    private boolean mIsLayoutDirty = true;
    private boolean mApplyStateRequest;
    
    public AbsViewSelState(ViewContext ctx, SelectionStateType state) {
        super(ctx);
        mState = state;
        // The layout is still dirty here, so this call only sets the pending flag.
        requestApplyState();
    }
    
    public void setState(SelectionStateType mState) {
        this.mState = mState;
        requestApplyState();
    }
    
    public final SelectionStateType getState() {
        return mState;
    }
    
    public void switchToNextChoice() {
        UtilSelectionState.switchToNextChoice(getViewContext(), getState());
    }
    
    @Override
    public boolean onClickBackButton() {
        return UtilSelectionState.switchToPrevChoice(getViewContext(), getState());
    }
    
    @Override
    public void requestLayout() {
        mIsLayoutDirty = true;
        super.requestLayout();
    }
    
    @Override
    public void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
        super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
        // The flag must be cleared before the replay, otherwise requestApplyState would defer the
        // request again instead of applying it.
        mIsLayoutDirty = false;
        if(mApplyStateRequest) {
            requestApplyState();
        }
    }
    
    protected final void requestApplyState() {
        if(mIsLayoutDirty) {
            mApplyStateRequest = true;
        } else {
            mApplyStateRequest = false;
            onApplyState();
        }
    }
    
    protected void onApplyState() {
    }
    
}
