/*
 * Shows the online transfer choice inside a LoadingFrame and inflates its layout through
 * UIController.asyncViewInit. The view fields are assigned there, and mLoaded is signalled after
 * that. switchToPayPerInternet and setLinkAction queue their work on mLoaded, so they can be
 * called right after construction without touching views that are not there yet.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.utils.Runnables;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.core.concurrent.TriggerCondition;

public class ViewChoiceTransferPerInternet extends LoadingFrame {
    TextView mInfo;
    TextView mTransferButton;
    TextView mRegistrationNeededView;
    /**
     * Queued actions are released through main.runNow.
     */
    TriggerCondition mLoaded = new TriggerCondition(r -> main.runNow(r));

    public ViewChoiceTransferPerInternet(Context context) {
        this(context, null);
    }

    public ViewChoiceTransferPerInternet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewChoiceTransferPerInternet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadContent();
    }

    void loadContent() {
        UIController.asyncViewInit(() -> {
            View content = LayoutInflater.from(getContext()).inflate(R.layout.dfm_assistant_choice_transfer_per_internet, ViewChoiceTransferPerInternet.this, false);
            mInfo = (TextView) content.findViewById(R.id.info);
            mTransferButton = (TextView) content.findViewById(R.id.transfer_button);
            mRegistrationNeededView = (TextView) content.findViewById(R.id.registration_needed);

            switchToView(content, null);
            // Signalled only after the three TextViews are assigned and the content is switched
            // in, so queued actions find them non-null.
            mLoaded.signal();
            mRegistrationNeededView.setText(String.format("(%s)",getContext().getString(R.string.dfm_online_transfer_login_needed)));
        });
    }

    public void switchToPayPerInternet() {
        mLoaded.then(() -> {
            mInfo.setText(R.string.dfm_online_transfer_with_in_app_payment_text);
        });
    }

    public void setLinkAction(final Runnable r) {
        mLoaded.then(() -> {
            // Runnables.runIfNotNull lets r be null; the click then does nothing.
            mTransferButton.setOnClickListener(v -> Runnables.runIfNotNull(r));
        });
    }
}
