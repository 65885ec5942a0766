/*
 * A dimmed overlay that shows a spinner or a percentage bar while any tagged loading operation is
 * active. Callers enable loading under a tag. This records the tag and posts a runnable, at once
 * or after a short delay, that makes the overlay visible. Disabling the tag before that runnable
 * runs keeps the overlay hidden. Disabling removes the tag and its pending runnables, and once no
 * tags remain it resets the text and progress and fades the overlay out; the timeout variant also
 * schedules that disable automatically.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.layouts.LayoutFrame;
import de.brilaro.core.log.Log;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Passive ui element that can be (de)activated
 */
public class ViewFilePickerLoading extends LayoutFrame implements IFilePickerLoadingViewControl{
    //region debug
    private static boolean DEBUG = false;
    //endregion
    private LinearLayout mMainLayout;
    private ProgressBar mProgressBar;
    private boolean mIsIndeterminate = true;
    private TextView mTextView;
    /**
     * Pending show runnables per tag. Each runnable checks for its own key before acting, so
     * removing the entry cancels it even if it is already queued.
     */
    private HashMap<String, Runnable> mRunEnable = new HashMap<>();
    /**
     * Pending automatic-disable runnables per tag, filled only by enabledLoadingTimeout.
     */
    private HashMap<String, Runnable> mRunDisableTimeout = new HashMap<>();
    /**
     * Currently active tags; the overlay is hidden only when this set becomes empty.
     */
    private HashSet<String> mTags = new HashSet<>();
    /**
     * Delay before enabledLoadingTimeout disables its tag: 25 seconds.
     */
    private long mTimeOut = 25 * DateUtils.SECOND_IN_MILLIS;


    public ViewFilePickerLoading(final Context context){
        super(context);

        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setGravity(Gravity.CENTER);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mMainLayout.addView(mProgressBar);

        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextView.setVisibility(View.GONE);

        mMainLayout.addView(mTextView);

        addView(mMainLayout);
        setGravity(Gravity.CENTER);
        // Alpha 0xAA on black gives a semi-transparent layer that dims the content behind the
        // overlay.
        setBackgroundColor(0xAA000000);

        // Starts hidden; only an enable runnable makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Always returns true without forwarding the event to the progress bar or text, so touches are
     * consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(getVisibility() != View.VISIBLE){
        }
        return true;
    }

    void setTextColor(final int color){
        mTextView.setTextColor(color);
    }

    @Override
    public void enabledLoading(final String tag, final boolean indeterminate, final boolean delayed){
        // Tags must be unique while active, so every enable needs a matching disable before the
        // same tag is reused.
        if(mTags.contains(tag)){
            throw new IllegalStateException("Can't enable Loading, coz tag \""+tag+"\"has been already enabled");
        }
        if(DEBUG){
            Log.d(ViewFilePickerLoading.class, "### enabledLoading: "+tag);
        }
        mTags.add(tag);
        final Runnable runnable = () -> {
            // Stops here if the tag was disabled after this runnable was posted.
            if(!mRunEnable.containsKey(tag)){
                return;
            }
            if(DEBUG)
                Log.d(ViewFilePickerLoading.class, "### runnable is enabeling: "+tag);
            ViewFilePickerLoading.this.setVisibility(View.VISIBLE);
            changeProgressBar(indeterminate);
            mRunEnable.remove(tag);
        };
        mRunEnable.put(tag, runnable);
        if(delayed){
            // The 300 ms delay means an operation that finishes sooner never shows the overlay.
            postDelayed(runnable, 300L);
        } else {
            UIProperties.postIfNeeded(runnable);
        }
    }

    public void enabledLoadingTimeout(final String tag, final boolean indeterminate, final boolean delayed){
        // Re-arming a tag that still has a timeout first cancels it and disables the tag;
        // otherwise enabledLoading below would throw for the duplicate tag.
        if(mRunDisableTimeout.containsKey(tag)){
            removeCallbacks(mRunDisableTimeout.get(tag));
            mRunDisableTimeout.remove(tag);
            disableLoading(tag);
        }
        final Runnable runnable = () -> {
            if(!mRunDisableTimeout.containsKey(tag)){
                return;
            }
            // Calls the internal variant directly, because the tag may already have been removed
            // by another path.
            _disableLoading(tag);
            mRunDisableTimeout.remove(tag);
        };
        mRunDisableTimeout.put(tag, runnable);
        postDelayed(runnable, mTimeOut);
        enabledLoading(tag, indeterminate, delayed);
    }

    /**
     * Disables the loading for the given tag; the view is hidden once no tags remain.
     */
    @Override
    public void disableLoading(final String tag){
        if(!mTags.contains(tag)){
            Log.w(ViewFilePickerLoading.class, "Tag \""+tag+"\" does not exist");
            return;
        }
        _disableLoading(tag);
    }

    /**
     * Shared by disableLoading and the timeout runnable. It does not check whether the tag exists,
     * so removing an unknown tag still runs the hide logic.
     */
    public void _disableLoading(final String tag){
        mTags.remove(tag);
        if(DEBUG){
            Log.d(ViewFilePickerLoading.class, "### disableLoading: "+tag);
        }
        if(mRunDisableTimeout.containsKey(tag)){
            removeCallbacks(mRunDisableTimeout.get(tag));
            mRunDisableTimeout.remove(tag);

        }
        if(mRunEnable.containsKey(tag)){
            removeCallbacks(mRunEnable.get(tag));
            mRunEnable.remove(tag);
        }
        // While other tags are active the overlay stays up; only the pending runnables of this tag
        // were dropped.
        if(!mTags.isEmpty()){
            String s = mTags.toString();
            Log.e(ViewFilePickerLoading.class, "disableLoading: Tags are not empty!: "+tag + " remaining tags are: "+s);
            return;
        }
        if(mTextView != null){
            mTextView.setText("");
        }
        if(mProgressBar != null){
            mProgressBar.setProgress(0);
        }
        // If the show runnable never ran, there is nothing to fade out.
        if(this.getVisibility() != View.VISIBLE){
            return;
        }
        if(DEBUG){
            Log.d(ViewFilePickerLoading.class, "### disabeling: "+tag);
        }
        // Fades from fully opaque to transparent while the view is set to GONE.
        final AlphaAnimation animation = new AlphaAnimation(1, 0);
        UIProperties.SetDefaultSettingsAnimation(animation);
        this.setAnimation(animation);
        this.setVisibility(View.GONE);
    }

    /**
     *
     * @param countTotal count shown in the progress text
     * @param progress Pass -1 (or a value >= 1) for an unknown progress, otherwise a value from [ 0;1 )
     */
    @Override
    public void setProgress(final String tag, final float progress, final int countTotal){
        if(!mTags.contains(tag)){
            Log.e(ViewFilePickerLoading.class, "Tag \""+tag+"\" does not exist");
            return;
        }
        // Example: progress 0.42 switches to the bar and sets 42. Progress -1 or 1.0 switches back
        // to the spinner and leaves the percentage untouched.
        if((progress == -1 || progress >= 1f)){
            if(!mIsIndeterminate)
                changeProgressBar(true);
        } else {
            if(mIsIndeterminate)
                changeProgressBar(false);
            int percentage = (int) (progress * 100);
            mProgressBar.setProgress(percentage);
        }
        if(mTextView != null){
            mTextView.setText(getContext().getString(R.string.file_picker_loading_dto_progress, countTotal));
        }
    }

    @Override
    public boolean isLoadingEnabled(final String tag){
        return mTags.contains(tag);
    }

    /**
     * A ProgressBar's style is fixed when it is created, so switching modes replaces the bar at
     * index 0 instead of reconfiguring it. The text row is shown only with the horizontal bar.
     */
    private void changeProgressBar(final boolean indeterminate){
        if(indeterminate == mIsIndeterminate){
            return;
        }
        mMainLayout.removeView(mProgressBar);
        if (indeterminate) {
            mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            mMainLayout.addView(mProgressBar, 0);
            mIsIndeterminate = true;
            mTextView.setVisibility(View.GONE);
        } else {
            mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // The maximum of 100 matches the percentage that setProgress computes.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
            mMainLayout.addView(mProgressBar, 0);
            mIsIndeterminate = false;
            mTextView.setVisibility(View.VISIBLE);
        }
        mProgressBar.setIndeterminate(mIsIndeterminate);
    }
}
