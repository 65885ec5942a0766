/*
 * A LoadingFrame that shows a collection code as text and as a QR image, a store address and a
 * close link, inflating its content from a layout id that the subclass passes in. The setters wait
 * on mLoaded, which is signalled once the async init has looked up the child views. setData then
 * switches the frame to that content. QR generation runs in a thread kept in mQrGenerator, which
 * onDetachedFromWindow interrupts. fromOrder builds the online or the cable variant for a DfmOrder
 * and wires up its close link.
 */
package de.brilaro.cewe.applib.print.ui.task.dfm_order.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.model.DfmOrder;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.TriggerCondition;

import net.glxn.qrgen.android.QRCode;

public class ViewDfmCode
        extends
        LoadingFrame {

    protected Thread mQrGenerator;
    /**
     * Unlike the tile view, this one runs its released callbacks through main.runNow.
     */
    protected TriggerCondition mLoaded = new TriggerCondition(r -> main.runNow(r));
    private TextView  mCollectionCode;
    private ImageView mQrCode;
    private TextView  mCloseLink;
    private View      mContent;
    private TextView  mFilialAddress;

    public ViewDfmCode(Context context, AttributeSet attrs, int defStyleAttr, int layoutId) {
        super(context, attrs, defStyleAttr);
        initView(layoutId);
    }

    private void initView(final int layoutId) {
        UIController.asyncViewInitAtRuntime(ViewDfmCode.this, () -> {
            mContent = LayoutInflater.from(getContext()).inflate(layoutId, ViewDfmCode.this, false);
            mCollectionCode = (TextView) mContent.findViewById(R.id.collectionCode);
            mQrCode = (ImageView) mContent.findViewById(R.id.qrCode);
            mFilialAddress = (TextView) mContent.findViewById(R.id.filial);
            mCloseLink = (TextView) mContent.findViewById(R.id.close_link);
            mLoaded.signal();
        });
    }

    public synchronized void setData(final String collectionCodeStr, final String filialAddressInfo) {
        // The previous generator thread is passed to ThreadUtils.switchThread, and the returned
        // thread replaces it. The method is synchronized so that two setData calls cannot race on
        // the field.
        mQrGenerator = ThreadUtils.switchThread(mQrGenerator, () -> {
            try {
                // The 120x120 dp bitmap is built before waiting on mLoaded, so its creation can
                // overlap with inflation. An interrupt during the wait ends the task without
                // setting an image.
                final Bitmap bitmap = QRCode.from(collectionCodeStr).withSize(UIProperties.dipToPix(120), UIProperties.dipToPix(120)).bitmap();
                mLoaded.await();
                main.ran(() -> mQrCode.setImageBitmap(bitmap));
            } catch (InterruptedException e) {
                // do nothing
            }
        });
        mLoaded.then(() -> {
            mCollectionCode.setText(collectionCodeStr);
            mFilialAddress.setText(filialAddressInfo);
            this.switchToView(mContent, null);
        });
    }

    public void setCloseLinkListener(View.OnClickListener onClickListener) {
        mLoaded.then(() -> mCloseLink.setOnClickListener(onClickListener));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reads the field once into a local so that the null check and the interrupt act on the
        // same thread.
        Thread qrGenerator = mQrGenerator;
        if (qrGenerator != null) {
            qrGenerator.interrupt();
            mQrGenerator = null;
        }
    }

    public static ViewDfmCode fromOrder(final Context context, final DfmOrder pOrder) {
        ViewDfmCode _return;
        // Online transfer selects the internet layout, and any other order selects the cable
        // layout. The close link buries the order and navigates backward to the start state.
        if (pOrder.isTransferOnline()) {
            _return = new ViewDfmCodeInternet(context);
        } else {
            _return = new ViewDfmCodeCable(context);
        }
        _return.setData(pOrder.getAccessCode(), pOrder.getStoreAddress());
        _return.setCloseLinkListener(v -> {
            DfmOrderManager.buryOrder(context, pOrder);
            ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Backward, UIController
                    .getInstance(context));
        });
        return _return;
    }
}
