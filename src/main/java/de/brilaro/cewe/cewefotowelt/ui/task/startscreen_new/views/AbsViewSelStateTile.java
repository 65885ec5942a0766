/*
 * Builds a tile whose single child comes from the subclass's initContent. A click on that child
 * first notifies the optional listener and then moves to the next choice. setup discards the child
 * and repeats the same build, and isLoaded waits only when the child is itself an IAsyncLoader.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import android.view.View;
import android.view.ViewGroup;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;

public abstract class AbsViewSelStateTile<SelectionStateType extends ISelectionState> extends AbsViewSelState<SelectionStateType> implements
                                                                                                                                  IAsyncLoader {
    
    private final ViewSelStateChoicePage.ListenerSwitchToNextState mListenerSwitchToNextState;
    private       View                                             mContent;
    
    public AbsViewSelStateTile(ViewContext ctx, SelectionStateType aState, ViewSelStateChoicePage.ListenerSwitchToNextState l) {
        super(ctx, aState);
        mListenerSwitchToNextState = l;
        // initContent is called from inside this constructor, before a subclass's own fields have
        // been assigned.
        init();
    }
    
    private void init() {
        mContent = initContent();
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is notified before the state moves on.
                handleOnSwitchToNextState();
                switchToNextChoice();
            }
        });
        main.run(() -> addView(mContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    public void isLoaded() throws InterruptedException {
        // Any other kind of content returns at once without waiting.
        if(mContent instanceof IAsyncLoader) {
            ((IAsyncLoader)mContent).isLoaded();
        }
    }
    
    @Deprecated
    protected abstract View initContent();
    
    public final View getContent() {
        return mContent;
    }
    
    protected void handleOnSwitchToNextState() {
        if(mListenerSwitchToNextState != null) {
            mListenerSwitchToNextState.onSwitchToNextState();
        }
    }
    
    @Override
    public void setup() {
        // Old children are removed first, so repeated setup calls never stack one content view on
        // top of another.
        removeAllViews();
        init();
    }
}
