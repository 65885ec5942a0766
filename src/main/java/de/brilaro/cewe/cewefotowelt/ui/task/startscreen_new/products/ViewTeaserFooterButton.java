/*
 * A footer for a teaser that shows an optional description text above a row of buttons, inflated
 * asynchronously into this frame. Construction starts the inflation, and the description and
 * button lookups are only valid once mLoaded has been signalled. So setText blocks until then, and
 * every button method defers its work through mLoaded.then. Buttons are registered under a
 * caller-chosen string id in mButtonMap, and later calls find them by that id. On each layout pass
 * the description is hidden if its text overflows its height, letting the button frame take all
 * the space.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.IAsyncLoader;
import de.brilaro.core.concurrent.TriggerCondition;

import java.util.HashMap;
import java.util.Map;

public class ViewTeaserFooterButton extends FrameLayout implements IAsyncLoader {

    ViewGroup mMainLayout;
    Map<String, TextView> mButtonMap = new HashMap<>();
    /**
     * Gate between the asynchronous inflation and every caller; it is signalled once the child
     * views below have been looked up, and is constructed with main::runNow.
     */
    TriggerCondition mLoaded = new TriggerCondition(main::runNow);
    AppCompatTextView mHtmlText;
    LinearLayout mButtonLayout;
    ViewGroup mButtonLayoutFrame;

    public ViewTeaserFooterButton(Context context) {
        this(context, null);
    }

    public ViewTeaserFooterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTeaserFooterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated with attachToRoot false and added later on the main thread, so
        // the view lookups here do not depend on it being in the hierarchy yet.
        UIController.asyncViewInitAtRuntime(this, () -> {
            mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_teaser_footer_button, this, false);
            mHtmlText = (AppCompatTextView) mMainLayout.findViewById(R.id.footer_description);
            mButtonLayout = (LinearLayout) mMainLayout.findViewById(R.id.footer_button_layout);
            mButtonLayoutFrame = (ViewGroup) mMainLayout.findViewById(R.id.footer_button_layoutframe);
            // Signalled only after all four fields are assigned, so code released by the signal
            // never sees them unset.
            mLoaded.signal();
            main.runNow(() -> ViewTeaserFooterButton.this.addView(mMainLayout));
        });
    }

    @Override
    public void isLoaded() {
        // Blocks the calling thread, without reacting to interrupts, until the inflation has
        // signalled mLoaded.
        mLoaded.awaitUninterruptibly();
    }

    public void setText(String text) {
        isLoaded();
        // Null and empty text both hide the description and any other text shows it again, though
        // checkTextVisibility may hide it once more on the next layout if it overflows.
        if (text == null || text.isEmpty()) {
            mHtmlText.setVisibility(View.GONE);
        } else {
            mHtmlText.setVisibility(View.VISIBLE);
        }
        mHtmlText.setText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkTextVisibility();
    }

    /*
     * If the text does not fit into the available space,
     * we remove the textview and instead expand the button frame to fill up all space.
     */
    private void checkTextVisibility() {
        if (mMainLayout != null && mHtmlText != null) {
            Layout layout = mHtmlText.getLayout();
            if (layout != null) {
                // Finds the line at the bottom edge of the visible area. For example, with a
                // height of 100 px, no scroll and that line ending at 120 px, 100 < 120 means the
                // text is cut off and gets hidden.
                int lastLine = layout.getLineForVertical(mHtmlText.getHeight() + mHtmlText.getScrollY());
                if (mHtmlText.getHeight() < layout.getLineBottom(lastLine)) {
                    mHtmlText.setVisibility(GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonLayoutFrame.getLayoutParams();
                    // -1 is the value of MATCH_PARENT, so the button frame grows to fill the space
                    // the text gave up; the relayout is posted for later rather than requested
                    // inside this onLayout pass.
                    layoutParams.height = -1;
                    main.runLater(() -> mButtonLayoutFrame.requestLayout());
                } else {
                    mHtmlText.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void addRaisedButton(String id) {
        mLoaded.then(() -> {
            Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.raised_navigation_button, mButtonLayout, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 30 lets raised buttons share the row's leftover width in proportion to other
            // weighted children.
            params.weight = 30f;
            mButtonLayout.addView(button, params);
            mButtonMap.put(id, button);
        });
    }

    /*
     * Just a small link looking button
     */
    public void addButton(String id) {
        mLoaded.then(() -> {
            // 18 is used both as the value passed to setTextSize and, converted to pixels, as the
            // horizontal padding; the minimum height keeps the link at least minClickSize tall.
            float sizeDp = 18f;
            int sizePx = UIProperties.dipToPix(sizeDp);
            TextView button = new TextView(getContext());

            button.setGravity(Gravity.CENTER);
            button.setTextColor(getResources().getColor(R.color.href));
            button.setTextSize(sizeDp);
            button.setPadding(sizePx, 0, sizePx, 0);
            button.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.minClickSize));
            mButtonLayout.addView(button);
            // Reusing an id replaces the map entry only: the earlier button stays in the row but
            // can no longer be reached by id.
            mButtonMap.put(id, button);
        });
    }

    public void setButtonText(String id, String text) {
        mLoaded.then(() -> {
            // An id with no registered button is ignored silently, so the add for that id must
            // have run before this queued work does.
            TextView button = mButtonMap.get(id);
            if (button != null) {
                button.setText(text);
            }
        });
    }

    public void setButtonEnabled(String id, boolean enabled) {
        mLoaded.then(() -> {
            TextView button = mButtonMap.get(id);
            if (button != null) {
                button.setEnabled(enabled);
            }
        });
    }

    public void setButtonClickListener(String id, OnClickListener listener) {
        mLoaded.then(() -> {
            TextView button = mButtonMap.get(id);
            if (button != null) {
                button.setOnClickListener(listener);
            }
        });
    }
}
