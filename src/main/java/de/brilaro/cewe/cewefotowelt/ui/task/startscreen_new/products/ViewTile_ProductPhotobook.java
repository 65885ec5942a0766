/*
 * A photobook tile with a fixed aspect ratio that, when clicked, notifies the optional next-state
 * listener and then opens the photobook screen. The constructor wires up the click and calls init,
 * which inflates the content on a worker thread and posts every change to the views to the main
 * thread through main.runLater. The worker always uses the photobook product for image and title.
 * Depending on a boolean resource, it either loads a square key visual bitmap or hides the key
 * visual frame.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.UtilOrientation;
import de.brilaro.cewe.applib.core.utils.UtilResources;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.KeyVisual;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.KeyVisualGenerator;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.UIS_PhotobookPIP;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.core.log.Log;

public class ViewTile_ProductPhotobook extends MaskedFrameLayout {

    Thread mWorker;
    View mContent;
    ViewResourceImage mImage;
    TextView mTitle;
    ViewGroup mTitleFrame;
    ViewGroup mKeyVisualFrame;
    ImageView mKeyVisual;

    public ViewTile_ProductPhotobook(ViewContext viewContext, ISelectionState values, ViewSelStateChoicePage.ListenerSwitchToNextState nextStateListener) {
        super(viewContext.getContext());
        // The listener is told first, then navigation goes forward to the photobook screen; a null
        // listener only skips the notice.
        setOnClickListener((view) -> {
            if (nextStateListener != null) {
                nextStateListener.onSwitchToNextState();
            }
            UIStates.setGoing(UIStates.UIDirection.Forward, UIController.getInstance(viewContext.getContext()), () -> new UIS_PhotobookPIP(UIController.getInstance(viewContext.getContext())));
        });
        init(viewContext);
    }

    protected void init(ViewContext initViewContext) {
        //force mask only inside of the view for landscape mode
        if (UtilOrientation.isDeviceInLandscapeMode(getContext())) {
            setUseChildBackgroundAsMask(true);
        }
        setAspectRatio(UtilResources.getFloat(getContext(), R.dimen.product_tile_aspect_ratio));
        // Inflation and resource lookups run on the thread returned here, and views are only
        // touched inside main.runLater blocks.
        mWorker = UIController.asyncViewInit(() -> {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_tile_product_photobook, this, false);
            mContent = contentView;

            mImage = (ViewResourceImage) contentView.findViewById(R.id.image);
            mKeyVisual = (ImageView) contentView.findViewById(R.id.key_visual);
            mKeyVisualFrame = (ViewGroup) contentView.findViewById(R.id.key_visual_frame);
            mTitleFrame = (ViewGroup) contentView.findViewById(R.id.product_tile_brand_text);
            mTitle = (TextView) contentView.findViewById(R.id.product_title);

            Product product = Product.PHOTOBOOK;
            int imageRes = product.getImageRes(initViewContext);
            // The image and addView are posted together, so the content appears with its image
            // already set.
            main.runLater(() -> {
                mImage.setImageResource(imageRes);
                addView(contentView);
            });
            // The title is read on the worker but set last, after the key visual branch.
            String title = product.getTitle(initViewContext);
            if (getResources().getBoolean(R.bool.starscreen_show_ille)) {
                // The same size is used for width and height, so the bitmap is loaded as a square.
                int keyVisualSize = getResources().getDimensionPixelSize(R.dimen.view_product_book_key_visual_size);
                try {
                    Bitmap bitmap = KeyVisual.getKeyVisualIlle(getContext()).loadBitmap(getContext(), keyVisualSize, keyVisualSize);
                    main.runLater(() -> {
                        mKeyVisual.setImageBitmap(bitmap);
                    });
                } catch (KeyVisualGenerator.DecodingException ex) {
                    // A decoding failure is logged and the key visual stays empty; the worker goes
                    // on to set the title.
                    Log.e(getClass(), ex);
                } catch (InterruptedException e) {
                    // On interrupt the worker returns at once, so the title is never set.
                    return;
                }
            } else {
                main.runLater(() -> {
                    mKeyVisualFrame.setVisibility(GONE);
                });
            }
            main.runLater(() -> {
                mTitle.setText(title);
            });

        });
    }
}
