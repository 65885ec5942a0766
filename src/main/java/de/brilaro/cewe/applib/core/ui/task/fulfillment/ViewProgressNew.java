/*
 * Inflates a fixed progress layout and fills its bar and texts from fulfillment progress reports,
 * using a fixed message per stage. Video producer reports are ignored, and setNextProduct changes
 * the product text through main.runLater.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;

public class ViewProgressNew extends FrameLayout {

    private Context mContext;
    private TextView mProgressDescription;
    private ProgressBar mProgressBar;
    private TextView mProductDescription;

    public ViewProgressNew(Context context) {
        super(context);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_progess, null);
        mProgressDescription = view.findViewById(R.id.progressDescription);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProductDescription = view.findViewById(R.id.productDescription);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setProgress(float progress) {
        // Scales a fraction to bar units: 0.42 becomes 42.
        mProgressBar.setProgress((int) (progress * 100.0F));
    }

    public void onProgress(XTCIFulfillmentProcessor.FulfillmentProgress progress) {

        // Video progress is not shown in this view
        if (progress instanceof XTCIFulfillmentProcessor.VideoProducerProgress) {
            return;
        }

        // Only PREPARE and UPLOAD change the view; the upload stage also replaces the product text
        // with the upload title.
        switch (progress.getCurrentStage()) {
            case PREPARE:
                setProgress(progress.getProgress());
                String text = mContext.getString(R.string.ec_summary_check);

                mProgressDescription.setText(text);
                break;
            case UPLOAD:
                setProgress(progress.getProgress());
                text = mContext.getString(R.string.ec_upload_order_process);
                mProgressDescription.setText(text);
                mProductDescription.setText(R.string.upload_title);
                break;
        }
    }

    public void setNextProduct(String articleName) {

        // The text change is handed to main.runLater rather than applied during this call.
        main.runLater(() -> mProductDescription.setText(articleName));
    }
}
