/*
 * Builds a dialog that lets the user pick between the address they entered and the suggested
 * corrections carried by an AddressError, each shown as a row in a radio group inside a scroll
 * view. Each suggested address is assembled field by field from the error's per-field lists,
 * falling back to the entered address where a list is too short. The confirm button reads the
 * selected AddressRecommendation from the view: if it needs trust and is not yet trusted, the view
 * marks the checked row with an error; otherwise the listener receives it and the dialog closes.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.DialogBuilderContent;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.applib.core.utils.Compat;
import de.brilaro.cewe.xtci.model.Address;
import de.brilaro.cewe.xtci.model.AddressError;

public class DialogAddressRecommendations {
	/**
	 * Scrollable content of the dialog: an HTML title above the radio group that holds one
	 * AddressRadioButton per choice.
	 */
	private static class ViewAddressRecommendations extends ScrollView {

		private HtmlTextView mTitleView;
		private RadioGroup mAddressSelector;
		/**
		 * Updated by each button's checked-change listener when that button becomes checked; read
		 * by the confirm button of the dialog.
		 */
		private AddressRecommendation mSelectedRecommendation;

		public ViewAddressRecommendations(Context context, String titleText, AddressError addressError, Address currentAddress) {
			super(context);

			LinearLayout groupAll = new LinearLayout(context);
			groupAll.setOrientation(LinearLayout.VERTICAL);
			{
				mTitleView = new HtmlTextView(context);
				mTitleView.setTextAppearance(getContext(), R.style.TextAppearance_SmallGray);
				mTitleView.setPadding(UIProperties.GetMargin(), UIProperties.GetMargin(), UIProperties.GetMargin(), UIProperties.GetMargin());
				mTitleView.setText(titleText);
				groupAll.addView(mTitleView);

				mAddressSelector = new RadioGroup(context);
				groupAll.addView(mAddressSelector);
			}
			addView(groupAll);

			createRadioOptions(addressError, currentAddress);
		}

		private void createRadioOptions(AddressError addressError, Address currentAddress) {
			// The entered address always comes first and is checked at the start, and it is the
			// only button given the trust hint.
			AddressRadioButton btnCurrentAddress = buildButtonForAddress(currentAddress,
				getContext().getString(R.string.libcewe1_msg_formtrustmetext),
				addressError.isTrustedEnabled()); // or address that the user typed in
			btnCurrentAddress.setChecked(true);
			mAddressSelector.addView(btnCurrentAddress);

			// The number of suggested rows is the length of the longest field list, e.g. streets
			// 2, zips 1 and the rest 0 give maxCount 2.
			int maxCount = 0;
			int[] entriesLengths = new int[] {
				addressError.getStreets().size(),
				addressError.getHouseNos().size(),
				addressError.getHouseNosAdditonalInfo().size(),
				addressError.getCities().size(),
				addressError.getZips().size() };

			// get maximum length
			for(int i=0; i<entriesLengths.length; i++) {
				maxCount = entriesLengths[i] > maxCount ? entriesLengths[i] : maxCount;
			}

			// hide the radio button drawable, if recommendations are empty
			if (maxCount == 0) {
				// With no suggestions the entered address is the only choice, so its radio
				// drawable is hidden.
				btnCurrentAddress.showRadioButtonDrawable(false);
			}

			// Row i takes entry i of each field list when that list has one and the entered value
			// otherwise; with streets 2 and zips 1, row 0 uses street 0 and zip 0, and row 1 uses
			// street 1 with the entered zip, city and house numbers.
			for(int i=0; i<maxCount; i++) {
				Address address = new Address();
				address.setStreet(i < addressError.getStreets().size() ? addressError.getStreets().get(i).getValue() : currentAddress.getStreet());
				address.setZip(i < addressError.getZips().size() ? addressError.getZips().get(i).getValue() : currentAddress.getZip());
				address.setCity(i < addressError.getCities().size() ? addressError.getCities().get(i).getValue() : currentAddress.getCity());
				address.setHouse_no(i < addressError.getHouseNos().size() ? addressError.getHouseNos().get(i).getValue() : currentAddress.getHouse_no());
				address.setHouse_no_additional(i < addressError.getHouseNosAdditonalInfo().size() ? addressError.getHouseNosAdditonalInfo().get(i).getValue() : currentAddress.getHouse_no_additional());
				// Suggested rows get no hint and are created with needsTrusted false.
				AddressRadioButton btnRecommendedAddress = buildButtonForAddress(address, null, false);
				mAddressSelector.addView(btnRecommendedAddress);
			}
		}

		public AddressRecommendation getSelectedRecommendation() {
			return mSelectedRecommendation;
		}

		private AddressRadioButton buildButtonForAddress(Address address, String trustHint, boolean needsTrusted) {
			AddressRadioButton button = new AddressRadioButton(getContext());
			button.setPadding(0, 0, 0, UIProperties.GetMargin());
			AddressRecommendation recommendation;
			// A non-null hint forces needsTrusted to true, so the needsTrusted argument only takes
			// effect for buttons built without a hint.
			if (trustHint != null) {
				recommendation = new AddressRecommendation(address.getStreet(), address.getZip(), address.getCity(), address.getHouse_no(), address.getHouse_no_additional(), true);
			} else {
				recommendation = new AddressRecommendation(address.getStreet(), address.getZip(), address.getCity(), address.getHouse_no(), address.getHouse_no_additional(), needsTrusted);
			}
			button.setAddressData(recommendation);
			button.setId(Compat.generateViewId());
			// Each button unchecks every other AddressRadioButton in the group and stores its own
			// data as the selection when it becomes checked.
			button.setOnCheckedChangeListener((button1, isChecked) -> {
				uncheckAllRadioButtonsExceptId(button);
				if(isChecked)
					mSelectedRecommendation = button.getAddressData();
				button.setChecked(isChecked);
			});

			if (trustHint != null) {
				button.setCheckBoxHint(trustHint);
			}
			return button;
		}

		/**
		 * Compares by reference, so only the given button keeps its state; children of other types
		 * are left alone.
		 */
		private void uncheckAllRadioButtonsExceptId(AddressRadioButton button){
			for(int i = 0, N = mAddressSelector.getChildCount(); i<N; i++){
				View child = mAddressSelector.getChildAt(i);
				if(child instanceof AddressRadioButton && child!=button){
					((AddressRadioButton) child).setChecked(false);
				}
			}
		}

		/**
		 * Only checked rows whose recommendation needs trust are switched to the error state;
		 * unchecked rows and rows that don't need trust are left unchanged.
		 */
		public void markNeededFields() {
			for(int i = 0, N = mAddressSelector.getChildCount(); i<N; i++){
				View child = mAddressSelector.getChildAt(i);
				if(child instanceof AddressRadioButton){
					AddressRadioButton addressRadioButton = (AddressRadioButton) child;
					if(addressRadioButton.isChecked()) {
						AddressRecommendation addressRecommendation = ((AddressRadioButton) child).getAddressData();
						if (addressRecommendation.needsTrusted()) {
							addressRadioButton.setCheckBoxToError();
						}
					}
				}
			}
		}
	}

	/**
	 * Immutable address values plus a mutable trusted flag, which starts false and is changed only
	 * through setTrusted.
	 */
	public static class AddressRecommendation {
		private String mStreet = "";
		private String mZip = "";
		private String mCity = "";
		private String mHouseNo = "";
		private String mHouseNoAdditional = "";
		private boolean mTrusted = false;
		private boolean mNeedsTrusted = false;

		/**
		 * mTrusted is not set here, so a new recommendation always begins untrusted.
		 */
		public AddressRecommendation(String street, String zip, String city, String houseNo, String houseNoAdditional, boolean needsTrusted){
			mStreet = street;
			mZip = zip;
			mCity = city;
			mHouseNo = houseNo;
			mHouseNoAdditional = houseNoAdditional;
			mNeedsTrusted = needsTrusted;
		}

		public String getStreet(){
			return mStreet;
		}

		public String getZip(){
			return mZip;
		}

		public String getCity(){
			return mCity;
		}

		public void setTrusted(boolean trusted){
			mTrusted = trusted;
		}

		public boolean isTrusted(){
			return mTrusted;
		}

		public boolean needsTrusted(){
			return mNeedsTrusted;
		}

		public String getHouseNo() {
			return mHouseNo;
		}

		public String getHouseNoAdditional() {
			return mHouseNoAdditional;
		}
	}

	public interface OnRecommendationSelectedListener {
		void onRecommendationSelected(AddressRecommendation selectedRecommendation);
	}

	public static DialogBuilderContent createRecommendationDialog(Context ctx, AddressError addressError, Address currentAddress, final OnRecommendationSelectedListener listener) {
		// Caps the dialog content width at 1200 through the builder's size spec.
		DialogBuilderContent.SizeSpecDlg sizeSpec = DialogBuilderContent.SizeSpecDlg.contentMaxWidth(1200);
		final ViewAddressRecommendations view = new ViewAddressRecommendations(ctx, ctx.getResources().getString(R.string.msg_address_check_failed), addressError, currentAddress);

		DialogBuilderContent builder = Dlg.buildContent(ctx).setContent(view).setSizeSpec(sizeSpec);
		builder.addButtonCancel(dialog -> dialog.dismiss());

		builder.addButton(TextRes.from(R.string.libcewe1_formtrustme_use_address), dialog -> {
			// Confirming leaves the dialog open while the selected choice still needs trust, so
			// the user can trust it and confirm again.
			if (view.getSelectedRecommendation().needsTrusted() && !view.getSelectedRecommendation().isTrusted()) {
				view.markNeededFields();
			} else {
				listener.onRecommendationSelected(view.getSelectedRecommendation());
				dialog.dismiss();
			}
		});
		return builder;
	}

	/**
	 * Copies only street, city and zip into a new Address; the house number fields keep that
	 * Address's defaults and are then used wherever the suggestions have no entry.
	 */
	public static DialogBuilderContent createRecommendationDialog(Context ctx, AddressError addressError, de.brilaro.cewe.wdyppm.v1.Address currentAddress, final OnRecommendationSelectedListener listener) {
		Address address = new Address();
		address.setStreet(currentAddress.getStreet());
		address.setCity(currentAddress.getCity());
		address.setZip(currentAddress.getZip());
		return createRecommendationDialog(ctx, addressError, address, listener);
	}
}
