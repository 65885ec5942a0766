package de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.brilaro.android.core.ui.model.AdapterArray;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.Pair;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The choices above the generic price table: the quantity and the delivery type, one spinner row
 * each (rows with a single choice hidden when asked). Every change reports the categories shown,
 * the quantity and the delivery type to the listener; {@link #initLazy()} builds the rows and
 * reports the first selection.
 */
public class ViewPriceListSpinner extends LinearLayout {

    /** What the first value of the delivery pair holds: a delivery type id or a shipment method id. */
    public enum DeliverySpinnerType {
        DeliveryType,
        ShipmentMethod
    }

    public interface Listener {
        void onSelectionChanged(ArticleCategory[] category, int quantity, List<Integer> quantities,
                                Pair<String, DeliverySpinnerType> deliveryTypeOrShipmentType);
    }

    /** The quantities the price table can be shown for. */
    private static final List<Integer> QUANTITIES = Collections.unmodifiableList(Arrays.asList(1, 2, 3, 4, 5, 10, 25, 50, 100));

    private final int mArticleId;
    private final ArticleCategory[] mCategory;
    private final boolean mHideUnnecessarySpinners;
    private final ViewPriceListSpinnerAndroidStyle mSpinners;
    private AdapterArray<Integer> mQuantityAdapter;
    private AdapterArray<Pair<String, DeliverySpinnerType>> mDeliveryAdapter;
    private Listener mListener;

    /**
     * @param articleId the article shown, or -1 for all articles of the categories
     */
    public ViewPriceListSpinner(Context context, int articleId, ArticleCategory[] category, boolean hideUnnecessarySpinners) {
        super(context);
        setOrientation(VERTICAL);
        mArticleId = articleId;
        mCategory = category;
        mHideUnnecessarySpinners = hideUnnecessarySpinners;
        mSpinners = new ViewPriceListSpinnerAndroidStyle(context);
        addView(mSpinners, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Builds the rows; the spinners then report their first selection. */
    public void initLazy() {
        Context context = getContext();
        CWResources resources = AbsApplicationCewe.getInstance(context).getCEWEModuleManager()
                .getModule(CWMResources.class).getFactory();

        List<Pair<String, DeliverySpinnerType>> deliveries = new ArrayList<>();
        try {
            List<de.brilaro.cewe.xtci.enums.DeliveryType> types = mArticleId != -1
                    ? resources.getArticleProvider().getDeliveryTypes(mArticleId)
                    : resources.getArticleProvider().getDeliveryTypes(mCategory);
            for (de.brilaro.cewe.xtci.enums.DeliveryType type : types) {
                deliveries.add(Pair.of(String.valueOf(type.getId()), DeliverySpinnerType.DeliveryType));
            }
        } catch (EntityNotFoundException e) {
            Log.e(getClass(), e);
        }
        if (deliveries.isEmpty()) {
            deliveries.add(Pair.of(String.valueOf(de.brilaro.cewe.xtci.enums.DeliveryType.MAIL_ORDER.getId()), DeliverySpinnerType.DeliveryType));
        }

        mQuantityAdapter = new AdapterArray<>(context, new ArrayList<>(QUANTITIES));
        mDeliveryAdapter = new AdapterArray<Pair<String, DeliverySpinnerType>>(context, deliveries) {
            @Override
            protected void setText(Pair<String, DeliverySpinnerType> item, TextView view, int position) {
                view.setText(Formatter.formatDeliveryType(context, resources,
                        de.brilaro.cewe.xtci.enums.DeliveryType.fromId(Integer.parseInt(item.getFirst()))));
            }
        };

        mSpinners.setMultipleAdapters(new AdapterArray[]{mQuantityAdapter, mDeliveryAdapter},
                new String[]{context.getString(R.string.pl_quantity), context.getString(R.string.libcewe1_priceview_title_delivery)},
                mHideUnnecessarySpinners);
        mSpinners.setOnItemChangedListener((adapter, position, fromUser) -> notifyListener());
        notifyListener();
    }

    /** For tables whose rows don't depend on the quantity. */
    public void disableQuantitySpinner() {
        post(() -> {
            Spinner spinner = mSpinners.getChildCount() > 0 ? mSpinners.getSpinner(0) : null;
            if (spinner != null) {
                spinner.setEnabled(false);
            }
        });
    }

    private void notifyListener() {
        if (mListener == null || mQuantityAdapter == null) {
            return;
        }
        int quantity = mQuantityAdapter.getItem(mSpinners.getSelectedPositionByAdapter(mQuantityAdapter));
        Pair<String, DeliverySpinnerType> delivery = mDeliveryAdapter.getItem(mSpinners.getSelectedPositionByAdapter(mDeliveryAdapter));
        mListener.onSelectionChanged(mCategory, quantity, QUANTITIES, delivery);
    }
}
