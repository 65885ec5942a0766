/*
 * Shows the coupons applied to the cart as a vertical list under a link that opens a dialog for
 * entering a new code. Each update call clears the view, re-adds the link through init, adds one
 * row per entry of couponCodeToGross, and fetches ordering details on a background thread to
 * decide whether the link stays enabled. Submitting a code needs a valid form and a logged-in
 * user, and launches login otherwise. checkCode then checks the code with the service, shows a
 * message dialog for known coupon error numbers, and on success adds the coupon to the cart
 * properties and calls update(true) so the listener recomputes prices.
 */
package de.brilaro.cewe.applib.core.ui.task.shoppingcart.couponDelivery;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.Formatter;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.appsetup.UtilPartnerSelection;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CouponRecommendation;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.LoginController;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.model.LoginState;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.Coupon;
import de.brilaro.cewe.xtci.model.CouponCampaign;
import de.brilaro.cewe.xtci.model.CouponCheckResponse;
import de.brilaro.cewe.xtci.model.CouponData;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.i18n.Money;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.slf4j.LoggerFactory;

import std.Result;

public class ViewControllerCoupon extends LinearLayout {
	private UIController  mController;
	private IViewCoupon   mListener;
	/**
	 * Keys are raw coupon codes and values are the discount amounts shown in each row; a null
	 * value gives an empty price text. setPrice keeps the caller's map by reference and does not
	 * copy it.
	 */
	private Map<String, Money> couponCodeToGross = new HashMap<>();
	private TextView mCouponLink;
	/**
	 * Assigned in init, which the constructor reaches through update, so it is set before
	 * construction ends and is refreshed on every later update.
	 */
	private XTCIService mXTCI;
	private Context mContext;

	public ViewControllerCoupon(Context context) {
		super(context);
		this.mContext = context;
		this.mController = UIController.getInstance(this.mContext);

		setOrientation(VERTICAL);

		setBackgroundColor(getContext().getResources().getColor(R.color.light_background));

		// Builds the initial link without firing the listener; mListener is still null here
		// anyway.
		update(false);
	}

	/**
	 * Runs after removeAllViews on every update, so the link is recreated each time and always
	 * stays the first child, above the coupon rows.
	 */
	private void init() {
		int padding = UIProperties.GetPadding();
		setPadding(padding, 0, padding, 0);

		CWMXTCIService xtciModule = this.mController.getCEWE().getModule(CWMXTCIService.class);
		mXTCI = xtciModule.getXTCI();

		mCouponLink = new TextView(new ContextThemeWrapper(getContext(), R.style.href_flat_button_style));
		mCouponLink.setText(getResources().getString(R.string.c_voucher_text));
		mCouponLink.setTextColor(getContext().getResources().getColor(R.color.href));
		mCouponLink.setGravity(Gravity.LEFT);
		int defaultPadding = getContext().getResources().getDimensionPixelSize(R.dimen.defaultPadding);
		mCouponLink.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
		addView(mCouponLink, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mCouponLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form is wrapped in a FrameLayout so it fills the dialog's content area,
				// where it is centered by its gravity.
				final FrameLayout fl = new FrameLayout(ViewControllerCoupon.this.getContext());

				final FormCoupon mFormCoupon = new FormCoupon(ViewControllerCoupon.this.getContext());
				mFormCoupon.setGravity(Gravity.CENTER);
				fl.addView(mFormCoupon, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				final AlertDialog dlg = new AlertDialog.Builder(ViewControllerCoupon.this.getContext()).setView(fl).create();

				dlg.show();
				// resize the dialog when the keyboard appears
				dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				// The submit handler receives the dialog so that a successful check can dismiss
				// it; on failure the dialog stays open for another try.
				mFormCoupon.setListenerSelect(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewControllerCoupon.this.onClickedCheckCouponCode(dlg, mFormCoupon);
					}
				});
				//show keyboard
				main.run(new Runnable() {

					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager)
								getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mFormCoupon.getTextInputCouponCode().getEditText(), InputMethodManager.SHOW_FORCED);
					}
				});
			}
		});
	}

	/**
	 * Rows are appended after the link. A click anywhere on a row, not only on the close icon,
	 * passes the raw code to onDeleteCoupon, so a listener must be set before any row is clicked.
	 */
	private ViewCoupon addViewCoupon(final Context context) {
		final ViewCoupon couponView = new ViewCoupon(context);
		couponView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onDeleteCoupon(couponView.getCode());
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = UIProperties.GetMargin();
		lp.topMargin = lp.bottomMargin = margin;
		addView(couponView, lp);
		return couponView;
	}

	public void update(boolean forceFirePriceUpdate) {
		removeAllViews();
		init();

		// Example: a map with two codes yields the link plus two rows and one background fetch; an
		// empty or null map skips both and enables the link at once.
		if (couponCodeToGross != null && couponCodeToGross.size() > 0) {

			for (Map.Entry<String, Money> entry : couponCodeToGross.entrySet()) {
				final ViewCoupon couponView = addViewCoupon(getContext());
				couponView.setCode(entry.getKey());

				// The text is a minus sign followed by whatever Formatter.formatMoney returns for
				// the amount.
				String txt = "";
				if (entry.getValue() != null) {
					txt = "-" + Formatter.formatMoney(getContext(), entry.getValue());
				}
				couponView.setPrice(txt);
			}

			// The rows appear immediately, while the link's enabled state settles only after the
			// fetch. All view changes are posted back through main.run. Only a total equal to the
			// string "1" disables the link. Example: "1" disables it, while "2", missing allowed
			// entries or a thrown XTCI error all leave it enabled.
			Forked.forkRun(() -> {
				try {
					final OrderingDetailsResponse details = mXTCI.getOrderingDetails();

					if (details.getContent().getAllowedCouponEntries() != null &&
							"1".equals(details.getContent().getAllowedCouponEntries().getTotal())) {
						main.run(() -> setAddCouponEnabled(false));
					} else {
						main.run(() -> setAddCouponEnabled(true));
					}
				} catch (XTCIException | XTCIServiceException e) {
					main.run(() -> setAddCouponEnabled(true));
					LoggerFactory.getLogger(getClass().getSimpleName()).error("Could not get orderingDetails!", e);
				}
			});
		} else {
			setAddCouponEnabled(true);
		}

		// Only the successful coupon check passes true. The constructor and setPrice pass false,
		// so a price map pushed in from outside does not trigger onChangeCoupon again.
		if (mListener != null && forceFirePriceUpdate) {
			mListener.onChangeCoupon();
		}
	}

	/**
	 * A disabled link stays visible but ignores clicks and is drawn in a grey color instead of the
	 * link color.
	 */
	private void setAddCouponEnabled(boolean enable) {
		mCouponLink.setEnabled(enable);
		if (enable) {
			mCouponLink.setTextColor(getContext().getResources().getColor(R.color.href));
		} else {
			mCouponLink.setTextColor(getContext().getResources().getColor(R.color.black_70percent_opaque));
		}
	}

	public void setPrice(Map<String, Money> couponCodeToGross) {
		this.couponCodeToGross = couponCodeToGross;
		update(false);
	}

	/**
	 * An invalid form does nothing here. When the user is not logged in, the check continues only
	 * after the login flow reports LoggedIn or RegisteredAndLoggedIn; any other state drops the
	 * attempt and leaves the dialog open.
	 */
	private void onClickedCheckCouponCode(final android.content.DialogInterface dlg, final FormCoupon mFormCoupon) {
		if (mFormCoupon.formValidates()) {
			if (mXTCI.isLoggedIn()) {
				UtilsAndroid.closeKeyboard(getContext(), mFormCoupon.getWindowToken());
				checkCode(dlg, mFormCoupon);
			} else {
				LoginController.launchOrAttachListener(getContext(), (LoginState loginState) -> {
					switch (loginState) {
						case LoggedIn:
						case RegisteredAndLoggedIn:
							checkCode(dlg, mFormCoupon);
							break;
						default:
							break;
					}
					return Unit.INSTANCE;
				});
			}
		}
	}

	private void checkCode(final DialogInterface dlg, final FormCoupon mFormCoupon) {
		final String codeCoupon = mFormCoupon.getCouponCode();
		ListenableFuture<CouponCheckResponse> future = DefaultFutureManager.getInstance(mContext)
				.prepare(mXTCI.checkCouponAsync(codeCoupon))
				.setThrowableInterceptor((future1, t) -> {
					if (XTCIException.isCouponException(t)) {

						TextRes errorMsg = null;
						if (XTCIException.isException(t, 66)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_66);
						} else if (XTCIException.isException(t, 67)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_67);
						} else if (XTCIException.isException(t, 70)) {
							// Inserts the partner name and country into the message when they can
							// be resolved, and falls back to the plain message otherwise.
							Result res = UtilPartnerSelection.getPartnerNameAndCountry(getContext());
							if (res.isOk()) {
								final Object partnerName = ((Pair) res.get()).first;
								final Object country = ((Pair) res.get()).second;
								errorMsg = TextRes.from(getResources().getString(R.string.libcewe_error_xtci_70_new, partnerName, country));
							} else {
								errorMsg = TextRes.from(R.string.libcewe_error_xtci_70);
							}
						} else if (XTCIException.isException(t, 71)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_71);
						} else if (XTCIException.isException(t, 72)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_72);
						} else if (XTCIException.isException(t, 73)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_73);
						} else if (XTCIException.isException(t, 74)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_74);
						} else if (XTCIException.isException(t, 75)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_75);
						} else if (XTCIException.isException(t, 77)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_77);
						} else if (XTCIException.isException(t, 78)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_78);
						} else if (XTCIException.isException(t, 79)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_79);
						} else if (XTCIException.isException(t, 65)) {
							// The allowed count is parsed from the exception message and defaults
							// to 1. It serves as both the plural selector and the format argument.
							// Example: a parsed 3 picks the plural form for 3 with 3 inserted,
							// while a null result uses 1.
							final Integer allowedCoupons = CouponRecommendation.getMaxAllowedDiscountCoupons(t.getMessage());
							int cAllowed = 1;
							if (allowedCoupons != null) {
								cAllowed = allowedCoupons;
							}
							final Resources resources = getContext().getResources();
							final String allowedDiscount = resources.getQuantityString(
									R.plurals.libcewe_error_xtci_65,
									cAllowed,
									cAllowed);
							errorMsg = TextRes.from(allowedDiscount);
						} else if (XTCIException.isException(t, 64)) {
							// Number 64 reuses the message string of number 79.
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_79);
						} else if (XTCIException.isException(t, 63)) {
							errorMsg = TextRes.from(R.string.libcewe_error_xtci_63);
						}

						if (errorMsg != null) {
							DialogBuilderFactory.showMessageDialog(getContext(), null, errorMsg).show();
							return true;
						}

					} else {
						this.mController.getCEWE().getModule(CWMCart.class).getProperties().setCouponData(null);
					}
					return false;
				})
				.attach();

		future.addCallback(new PostFutureCallback<CouponCheckResponse>() {

			@Override
			protected void onCompleted(CouponCheckResponse result) {
				// Only the first coupon of the response is used, so the response must contain at
				// least one.
				List<Coupon> coupons = result.getContent().getCoupons().getCoupons();
				Coupon coupon = coupons.get(0);
				CouponCampaign campaign = new CouponCampaign(coupon.getCampaignNo(), codeCoupon);
				CouponData data = new CouponData(coupon, campaign);
				ArrayList<CouponData> list = ViewControllerCoupon.this.mController.getCEWE().getModule(CWMCart.class).getProperties().getCouponData();
				if (list == null) {
					list = new ArrayList<CouponData>();
				}

				// Compares codes case-insensitively. Example: an existing "ABC" blocks entering
				// "abc", which shows the number 79 message and keeps the dialog open.
				boolean couponCodeExists = false;
				for (CouponData item : list) {
					if (item.getCampaign().getCode().toLowerCase().equals(codeCoupon.toLowerCase())) {
						couponCodeExists = true;
					}
				}
				if (!couponCodeExists) {
					list.add(data);
					// Writes the list back so that a freshly created list, made when the
					// properties held null, is stored too.
					ViewControllerCoupon.this.mController.getCEWE().getModule(CWMCart.class).getProperties().setCouponData(list);
					if (dlg != null) {
						dlg.dismiss();
					}
					// Rows come only from couponCodeToGross, which is unchanged here. This call
					// rebuilds the view and fires onChangeCoupon, and the new row appears once a
					// later setPrice call supplies a map that contains the code.
					update(true);
				} else {
					DialogBuilderFactory.showMessageDialog(getContext(), null, TextRes.from(R.string.libcewe_error_xtci_79)).show();
				}
			}

			@Override
			protected void onFailed(Throwable t) {
				// Coupon exceptions are only logged here, because the throwable interceptor
				// already shows their message dialog; every other failure goes to the default
				// handling.
				if (XTCIException.isCouponException(t)) {
					Log.w(getClass(), t, "Coupon Code check failed");
				} else {
					super.onFailed(t);
				}
			}
		});
	}

	public void setListener(IViewCoupon l) {
		this.mListener = l;
	}

	/**
	 * onChangeCoupon fires after a coupon has been added to the cart properties, and
	 * onDeleteCoupon receives the raw code of the clicked row.
	 */
	public interface IViewCoupon {
		void onChangeCoupon();

		void onDeleteCoupon(String code);
	}

	/**
	 * One coupon row: a close icon, the formatted code stretched across the free width, and the
	 * price at the end with a right margin.
	 */
	static class ViewCoupon extends LinearLayout {
		private TextView mCode;
		private TextView mPrice;
		private String   mRawCouponCode;

		public ViewCoupon(Context context) {
			super(context);

			setGravity(Gravity.CENTER_VERTICAL);

			ImageView i = new ImageView(context);
			i.setImageResource(R.drawable.icon_close);
			i.setAdjustViewBounds(true);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setPadding(UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding(), UIProperties.GetPadding());
			// The icon is fixed at 30 dp high, and adjustViewBounds lets its width follow the
			// image's aspect ratio.
			addView(i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, UIProperties.dipToPix(30)));

			mCode = new AppCompatTextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the code text take the remaining width, which pushes the price to the
			// row's right edge.
			lp.weight = 1;
			addView(mCode, lp);
			lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int margin = UIProperties.GetMargin();
			lp.setMargins(0, 0, margin, 0);

			mPrice = new AppCompatTextView(context);
			addView(mPrice, lp);
		}

		public void setCode(String txt) {
			mRawCouponCode = txt;
			// The raw code is stored before it is formatted into the HTML string resource, so
			// getCode returns what the listener and service expect and not the displayed markup.
			txt = getResources().getString(R.string.c_voucher_code, txt);

			mCode.setText(Html.fromHtml(txt));
		}

		public void setPrice(String txt) {
			mPrice.setText(txt);
		}

		/**
		 * Not the currently displayed coupon code with any {@link Html} markup, but the raw code like used
		 * by the XTCI interface.
		 */
		public String getCode() {
			return mRawCouponCode;
		}
	}
}
