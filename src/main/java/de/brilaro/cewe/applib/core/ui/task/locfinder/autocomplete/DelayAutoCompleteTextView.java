package de.brilaro.cewe.applib.core.ui.task.locfinder.autocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import de.brilaro.android.core.utils.UtilsAndroid;

/**
 * Implementation of {@link android.widget.AutoCompleteTextView} which allows to specify a delay for performing
 * autocompletion.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Default delay to start the autocompletion.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    /**
     * Constant used when sending a message to the handler.
     */
    private static final int MESSAGE_TEXT_CHANGED = 100;

    /**
     * Delay in milliseconds to start the autocompletion.
     */
    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    /**
     * {@link ProgressBar} to display while the autocompletion is waiting for the delay to finish.
     */
    private ProgressBar mLoadingIndicator;

    /**
     * {@link Handler} to delay the autocompletion when typing into the autocomplete textfield.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass directly so the delayed message runs the real filter instead of
            // rescheduling itself through the override below. arg1 is 0 here, since the message is
            // built from only what and obj.
            DelayAutoCompleteTextView.super
                    .performFiltering((CharSequence)msg.obj, msg.arg1);
        }
    };

    /**
     * Constructor.
     *
     * @param context {@link Context}
     */
    public DelayAutoCompleteTextView(Context context) {
        super(context);

        // Done and Next both open the suggestion list and close the keyboard. Returning true marks
        // the action as handled, so the default handling, such as moving focus on Next, is
        // skipped.
        setOnEditorActionListener(
                (TextView v, int actionId, KeyEvent event) -> {

                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_NEXT) {
                        showDropDown();
                        UtilsAndroid.closeKeyboard(getContext(), v.getWindowToken());
                        return true;
                    }
                    return false;
                });
    }

    /**
     * Sets the {@link ProgressBar} as loading indicator.
     *
     * @param loadingIndicator {@link ProgressBar}
     */
    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.mLoadingIndicator = loadingIndicator;
    }

    /**
     * Specifies the delay for autocompletion in milliseconds.
     *
     * @param autoCompleteDelay delay in ms
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        this.mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The indicator is optional. It is shown as soon as a filter is scheduled, before the
        // delay runs out.
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Drops any pending request, so each keystroke restarts the delay and only the last text
        // is filtered. With 750 ms and keys typed 200 ms apart, one filter runs 750 ms after the
        // last key.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                mAutoCompleteDelay);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            // Hides the indicator that performFiltering showed, before the results are handed on.
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
