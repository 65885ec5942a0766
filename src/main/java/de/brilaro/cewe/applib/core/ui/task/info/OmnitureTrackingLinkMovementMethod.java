/*
 * Handles links in a TextView so that tapping a link is logged for tracking before the link runs.
 * On ACTION_DOWN over a link, the link's text is selected. On ACTION_UP, trackClick() classifies
 * and logs the link and its onClick() then runs. Touches off any link clear the selection and,
 * like all other actions, fall through to the default handling. getInstance() hands out one shared
 * instance and replaces its controller on each call.
 */
package de.brilaro.cewe.applib.core.ui.task.info;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.analytics.Tracking;
import de.brilaro.cewe.applib.core.analytics.logging.ActionType;
import de.brilaro.cewe.applib.core.analytics.logging.TrackingAction;
import de.brilaro.cewe.applib.core.analytics.logging.actions.ExternalAction;
import de.brilaro.cewe.applib.core.ui.UIController;

/**
 * {@link LinkMovementMethod} that logs a tracking action for clicked URL links.
 */
public class OmnitureTrackingLinkMovementMethod extends LinkMovementMethod {
    private static OmnitureTrackingLinkMovementMethod sInstance;
    private UIController mController;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates become layout coordinates: padding is removed and scroll added, so
            // a tap at x=50 with 16 px left padding and scrollX 30 maps to x=64.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only the first span found at the offset is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP){
                    trackClick(links[0]);
                    links[0].onClick(widget);

                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                // Consuming the event here keeps the default handler from also acting on the link.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void trackClick(ClickableSpan clickableSpan) {
        // Only URLSpans are tracked; other clickable spans and null URLs log nothing.
        if(clickableSpan instanceof URLSpan) {
            String url = ((URLSpan) clickableSpan).getURL();
            if(url != null) {
                // The test uses contains() rather than a prefix check, so any URL holding
                // "mailto:" counts as email; otherwise one holding "tel:" counts as phone, and all
                // the rest as website.
                if(url.contains("mailto:")) {
                    Tracking.logAction( new TrackingAction(ExternalAction.CUSTOMERSERVICE_EMAIL.name(), ActionType.LOG_ONLY ) );
                }
                else if(url.contains("tel:")) {
                    Tracking.logAction( new TrackingAction(ExternalAction.CUSTOMERSERVICE_PHONE.name(), ActionType.LOG_ONLY ) );
                }
                else {
                    Tracking.logAction( new TrackingAction(ExternalAction.CUSTOMERSERVICE_WEBSITE.name(), ActionType.LOG_ONLY ) );
                }
            }
        }
    }

    public static MovementMethod getInstance(UIController controller) {
        if(sInstance == null) {
            sInstance = new OmnitureTrackingLinkMovementMethod();
        }
        // The controller is overwritten on every call, so all callers share whichever controller
        // was passed last.
        sInstance.setController(controller);
        return sInstance;
    }

    public void setController(UIController ctrl) {
        this.mController = ctrl;
    }
}
