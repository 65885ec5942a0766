/*
 * Builds a registration form inside a vertical LinearLayout and keeps the user's choices in fields
 * that the public getters read back. Construction lays out the widgets with placeholder spinners,
 * then asks the cloud source for locales with their salutations. On the main thread the result
 * fills the country spinner, preselects the client's locale, and rebuilds the salutation spinner
 * whenever the country changes. Validators mark failing fields through setErrorView, which records
 * them in mErrorViews so the form can scroll to the first one; resetErrors must run before a new
 * pass so stale marks and entries are dropped. Callers attach click listeners for the button and
 * the two texts and decide what registering means.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputEditText;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.sources.SourceCWCloud;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.form.BaseFormView;
import de.brilaro.cewe.applib.core.ui.form.SpinnerWithHint;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.CustomTagHandler;
import de.brilaro.cewe.applib.core.utils.WDYHtml;
import de.brilaro.cewe.cmp2.account.cmpLocales.CMPLocale;
import de.brilaro.cewe.cmp2.textResources.userConfigTextResources.CMPTextResourceSalutation;
import de.brilaro.cewe.xtci.CWMXTCIService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Result;
import std.concurrent.Exec;

/**
 * This view lets you register a new cewe mobile portal user
 * <p>
 * Use {@link #formValidates()} to validate registration format
 * After a failed registration,
 * use {@link #markInvalidFields(SourceCWCloud.DlgType[])} to mark the fields reported as invalid
 */
public class ViewCmpRegister extends LinearLayout
{

	/**
	 * Insertion-ordered and free of duplicates, so the first entry is the first field that failed
	 * in the current pass; scrollToFirstErrorView relies on this order.
	 */
	Set<View>	mErrorViews	= new LinkedHashSet<>();
	private TextView		mTvAGB;
	private TextView		mTvPrivacy;
	private CheckBox		mCheckboxAGB, mCheckboxPrivacy;
	private Button			mBtnRegister;
	private SpinnerWithHint mCountrySpinner, mSalutationSpinner;
	private WaitingDialog mWaitingDialog;
	/**
	 * Set either by locale preselection in fillSpinners or by the country spinner listener; while
	 * it is null, validateCountry fails.
	 */
	private CMPLocale mSelectedLocale;
	/**
	 * Holds the config key, not the displayed text, of the chosen salutation; cleared each time
	 * initSalutations rebuilds the list.
	 */
	private String mSelectedSalutation;
	// character length validation
	private final static int MIN_PASSWORD_LENGTH = 8;
	private TextView        mTvHintPwLength;
	private TextInputWithHint mEtFirstName,mEtLastName,mEtRepeatPwd,mEtEmail, mEtPwd;
	/**
	 * Read when the locale request fails, not when it starts, so a listener set after construction
	 * still reaches the error dialog if the request has not finished by then.
	 */
	@Nullable
	private Runnable mOnErrorListener;
	/**
	 * Tags listed at the top of the country spinner in this order; any of them the server does not
	 * return are left out.
	 */
	private final static String[] mSortedCMPLocales = {"de-DE", "de-AT", "en-GB"};

	public ViewCmpRegister(Context context, @Nullable String customMsg)
	{
		super(context);
		int padding = UIProperties.GetPadding();
		setPadding(padding, padding, padding, padding);
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams params;

		TableLayout tableLayout = new TableLayout(context);
		tableLayout.setOrientation(VERTICAL);

		setMinimumWidth(UIProperties.dipToPix(450));
		// The optional message is added directly to this layout before the table, so it sits above
		// all form fields.
		if(customMsg != null){
			TextView tvMsg = new TextView(context);
			tvMsg.setText(customMsg);
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = UIProperties.GetMargin();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			addView(tvMsg, params);
		}
		initUI(context, tableLayout);

		// init Waiting dialog
		mWaitingDialog = new WaitingDialog(getContext(), false, null);

		// get CMPLocales from server and fill spinners
		getLocalesAndFillSpinners();
	}

	private void getLocalesAndFillSpinners()
	{
		// The request is asynchronous and its callback runs on the main executor, so widgets can
		// be touched there; the waiting dialog is released on both success and failure.
		SourceCWCloud.getAvailableLocales(getContext()).whenDone(Exec.inMain(), result -> {
			if(result.isOk())
			{
				fillSpinners(result.get());
			}
			else
			{
				// The retry runnable calls this method again, so each retry from the dialog starts
				// a new request.
				DefaultFutureManager.showExceptionDialog(getContext(), result.getErr().getCauseErr().get(), () -> getLocalesAndFillSpinners(), mOnErrorListener, null);
			}
			mWaitingDialog.release();
			return Result.none();
		});
	}

	private void initUI(Context context, TableLayout tableLayout)
	{
		// take the focus away from the edit texts
		setFocusable(true);
		// Making the layout itself focusable and giving it focus keeps the first text field from
		// taking focus when the form appears.
		setFocusableInTouchMode(true);
		requestFocus();



		// country spinner
		LinearLayout.LayoutParams params;
		mCountrySpinner = new SpinnerWithHint(context);
		mCountrySpinner.setHint(getContext().getString(R.string.libcewe1_PanelAddressEdit_field_country));

		//Wait for Server
		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, Arrays.asList(""));
		// Until fillSpinners replaces it, the adapter holds a single empty entry so the spinner
		// can render while locales load.
		countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCountrySpinner.setAdapter(countriesAdapter);
		tableLayout.addView(mCountrySpinner, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


		TableRow trow = new TableRow(context);

		// salutation
		mSalutationSpinner = new SpinnerWithHint(context);
		mSalutationSpinner.setHint(getContext().getString(R.string.adr_field_salutation_hint));

		//Wait for Server
		ArrayAdapter<String> salutationsAdapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, Arrays.asList(""));
		salutationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSalutationSpinner.setAdapter(salutationsAdapter);
		// Salutation and first name share one row at half weight each; every other text field gets
		// a row of its own at full weight.
		trow.addView(mSalutationSpinner, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));

		//EditText for FirstName
		mEtFirstName = new TextInputWithHint(context);
		mEtFirstName.addView(new TextInputEditText(context));
		mEtFirstName.setInputType(InputType.TYPE_CLASS_TEXT);
		mEtFirstName.setHint(getContext().getString(R.string.form_address_firstname));
		// Each text field validates itself when input is done, so errors show before the user
		// presses register; such errors are added to mErrorViews without a reset.
		mEtFirstName.setInputDoneListener(v -> validateFirstName());
		trow.addView(mEtFirstName, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0.5f));

		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trow = new TableRow(context);

		//EditText for LastName
		mEtLastName = new TextInputWithHint(context);
		mEtLastName.addView(new TextInputEditText(context));
		mEtLastName.setHint(getContext().getString(R.string.form_address_lastname));
		mEtLastName.setInputType(InputType.TYPE_CLASS_TEXT);
		mEtLastName.setInputDoneListener(v -> validateLastName());
		trow.addView(mEtLastName, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trow = new TableRow(context);

		//EditText for Email
		mEtEmail = new TextInputWithHint(context);
		mEtEmail.addView(new TextInputEditText(context));
		mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mEtEmail.setHint(getContext().getString(R.string.form_login_email));
		mEtEmail.setInputDoneListener(v -> validateEmail());
		trow.addView(mEtEmail, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));


		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trow = new TableRow(context);

		//EditText for Password
		mEtPwd = new TextInputWithHint(context);
		mEtPwd.addView(new TextInputEditText(context));
		mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtPwd.setHint(getContext().getString(R.string.form_register_password));
		mEtPwd.setPasswordVisibilityToggleEnabled(true);
		mEtPwd.setInputDoneListener(v -> validatePassword());
		trow.addView(mEtPwd, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));

		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		trow = new TableRow(context);

		mTvHintPwLength = new TextView(context);
		// The hint takes MIN_PASSWORD_LENGTH as its format argument, so the displayed minimum
		// follows the same constant that validatePassword checks.
		mTvHintPwLength.setHint(context.getString(R.string.cmp_pwd_minimum_length, MIN_PASSWORD_LENGTH));
		mTvHintPwLength.setGravity(Gravity.CENTER);

		trow.addView(mTvHintPwLength, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		trow = new TableRow(context);


		//EditText for repeat Password
		mEtRepeatPwd = new TextInputWithHint(context);
		mEtRepeatPwd.addView(new TextInputEditText(context));
		mEtRepeatPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtRepeatPwd.setHint(getContext().getString(R.string.form_register_confirm_password));
		mEtRepeatPwd.setPasswordVisibilityToggleEnabled(true);
		mEtRepeatPwd.setInputDoneListener(v -> validateRepeatPassword());
		trow.addView(mEtRepeatPwd, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));


		tableLayout.addView(trow,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		//Checkbox and textview for AGB
		LinearLayout agbLayout = new LinearLayout(context);
		// The checkbox and its HTML text take 0.1 and 0.9 of the row width; the text is parsed
		// with a custom tag handler, and clicks on it are wired by setAGBViewListener.
		mCheckboxAGB = new AppCompatCheckBox(context);
		agbLayout.addView(mCheckboxAGB, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f));
		mTvAGB = new TextView(context);
		mTvAGB.setText(WDYHtml.fromHtml(context.getString(R.string.cmp_accepted_agb),
				Html.FROM_HTML_MODE_COMPACT, null,new CustomTagHandler()));
		mTvAGB.setPadding(0,0,0,UIProperties.dipToPix(5));

		agbLayout.addView(mTvAGB, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.9f));
		tableLayout.addView(agbLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));



		//Checkbox and textview for Privacy
		LinearLayout privacyLayout = new LinearLayout(context);
		mCheckboxPrivacy = new AppCompatCheckBox(context);
		privacyLayout.addView(mCheckboxPrivacy, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.1f));

		mTvPrivacy = new TextView(context);
		mTvPrivacy.setText(WDYHtml.fromHtml(context.getString(R.string.cmp_accepted_data_protection),
				Html.FROM_HTML_MODE_COMPACT, null,new CustomTagHandler()));
		mTvPrivacy.setPadding(0,0,0,UIProperties.dipToPix(5));

		privacyLayout.addView(mTvPrivacy, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.9f));
		tableLayout.addView(privacyLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		addView(tableLayout);



		// The button comes from a layout resource inflated without a parent, so its layout params
		// are set here before it is added below the table with a top margin.
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Register button
		mBtnRegister = (Button) inflater.inflate(R.layout.raised_button, null);
		mBtnRegister.setText(R.string.button_register);
		mBtnRegister.setGravity(Gravity.CENTER);
		mBtnRegister.setPadding(0, UIProperties.GetMargin(), 0, UIProperties.GetMargin());

		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, UIProperties.dipToPix(30), 0, 0);
		addView(mBtnRegister,params);

	}

	/**
	 * Clears every mark that setErrorView can set on these fields and empties mErrorViews;
	 * formValidates and markInvalidFields call it first so only the current pass's errors remain.
	 */
	protected void resetErrors()
	{
		mErrorViews.clear();
		mCountrySpinner.setBackgroundColor(Color.TRANSPARENT);
		mSalutationSpinner.setBackgroundColor(Color.TRANSPARENT);
		mEtFirstName.setError(null);
		mEtLastName.setError(null);
		mEtEmail.setError(null);
		mEtPwd.setError(null);
		mEtRepeatPwd.setError(null);
		mCheckboxAGB.setBackgroundColor(Color.TRANSPARENT);
		mCheckboxPrivacy.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Text inputs show the given message; any other view only gets the attention background, and
	 * the message is not displayed.
	 */
	protected void setErrorView(View v, String error)
	{
		mErrorViews.add(v);

		if(v instanceof TextInputWithHint){
			((TextInputWithHint) v).setError(error);
		}else{
			v.setBackgroundResource(R.drawable.vgroup_attention);
		}
	}

	protected void scrollToFirstErrorView(boolean withMark)
	{

		// Scrolls only to the first recorded error view and then stops; with no errors it does
		// nothing. The second argument of requestRectangleOnScreen is the immediate flag, so
		// withMark true gives an animated scroll and false an instant one.
		for(View v : mErrorViews)
		{
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), !withMark);

			break;
		}
	}

	/**
	 * fills the country spinner with the given locales, the locales of mSortedCMPLocales first
	 */
	private void fillSpinners(Map<CMPLocale, List<CMPTextResourceSalutation>> localeCMPSalutationMap)
	{
		// Stays 0 unless a listed locale matches the client's locale.
		int selectedIndex = 0;
		CWMXTCIService cwmxtciService = UIController.getInstance(getContext()).getCEWE().getModule(CWMXTCIService.class);

		// the locale of the client data is preselected
		String xtciLocale = cwmxtciService.getXTCI().getClientData().getLocale().toString();

		// replace for iso tag
		if(xtciLocale.contains("_")){
			// For example, a client locale whose string form is de_DE becomes de-DE, the form
			// compared against CMPLocale tags in selectAsActiveLocale.
			xtciLocale = xtciLocale.replace("_", "-");
		}

		// fill locales of map
		List<CharSequence> countries = new ArrayList<>();
		// Indexes the server's locales by tag so the preferred tags can be looked up; a later
		// locale with the same tag replaces an earlier one.
		Map<String, CMPLocale> localeMap = new HashMap<>();

		for(CMPLocale cmpLocale : localeCMPSalutationMap.keySet()){
			localeMap.put(cmpLocale.getLocale(), cmpLocale);
		}


		// add first items with mSortedCMPLocales entries
		for(String defaultLocale : mSortedCMPLocales){
			// Example: the server returns en-GB, fr-FR and de-DE, and the client tag is de-DE.
			// This loop adds de-DE at index 0, which matches and sets selectedIndex to 0, skips
			// the missing de-AT, and adds en-GB at index 1; the next loop appends fr-FR at index
			// 2.
			CMPLocale cmpLocale = localeMap.get(defaultLocale);
			if (cmpLocale != null){
				countries.add(cmpLocale.getName());
				selectedIndex = selectAsActiveLocale(xtciLocale, countries, selectedIndex, cmpLocale);
			}
		}

		// add remaining locales
		for(CMPLocale cmpLocale : localeCMPSalutationMap.keySet()){
			// Deduplicated by display name, so the preferred locales are not listed twice, and any
			// further locale whose name is already present is left out.
			if (!countries.contains(cmpLocale.getName())){
				countries.add(cmpLocale.getName());
				selectedIndex = selectAsActiveLocale(xtciLocale, countries, selectedIndex, cmpLocale);
			}
		}

		ArrayAdapter<CharSequence> countriesAdapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, countries);
		countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCountrySpinner.setAdapter(countriesAdapter);

		// The selection is only set when a locale matched; otherwise the spinner keeps its default
		// position.
		if(mSelectedLocale != null)
			mCountrySpinner.setSelection(selectedIndex);

		mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is mapped back to a locale by display name; if no key matches,
				// mSelectedLocale keeps its previous value. The salutation list is then rebuilt
				// for that locale.
				String selectedCountryName = countries.get(position).toString();
				for(CMPLocale cmpLocale : localeCMPSalutationMap.keySet())
				{
					if(cmpLocale.getName().equals(selectedCountryName))
					{
						mSelectedLocale = cmpLocale;
						break;
					}
				}

				initSalutations(localeCMPSalutationMap);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		// Builds the salutations for the preselected locale right away instead of waiting for a
		// selection callback.
		initSalutations(localeCMPSalutationMap);
	}

	/**
	 * Must be called right after the locale's name is appended, since the new index is taken as
	 * the last position of the list; a non-matching locale returns selectedIndex unchanged, and if
	 * several match, the last one wins.
	 */
	private int selectAsActiveLocale(String xtciLocale, List<CharSequence> countries, int selectedIndex, CMPLocale cmpLocale)
	{
		// select the just added item if it matches the client's locale
		if(cmpLocale.getLocale().equals(xtciLocale)){
			mSelectedLocale = cmpLocale;
			selectedIndex = countries.size() - 1;
		}
		return selectedIndex;
	}

	/**
	 * @param listener
	 *            Listener for AGB
	 */
	public void setAGBViewListener(OnClickListener listener)
	{
		mTvAGB.setOnClickListener(listener);
	}

	/**
	 * @param listener
	 *            Listener for Privacy
	 */
	public void setPrivacyViewListener(OnClickListener listener)
	{
		mTvPrivacy.setOnClickListener(listener);
	}

	/**
	 * @param listener
	 *            Listener for Register-button
	 */
	public void setRegisterButtonListener(OnClickListener listener)
	{
		mBtnRegister.setOnClickListener(listener);
	}

	/**
	 * @return selected language tag
	 */
	public String getSelectedLanguageTag()
	{
		// Returns the tag in the same form as the keys matched in fillSpinners, or null while no
		// locale is chosen.
		if(mSelectedLocale == null)
			return null;
		return (mSelectedLocale.getLocale());
	}

	/**
	 * @return config key of the selected salutation
	 */
	public String getSelectedSalutation()
	{
		// Null while no salutation has been matched for the current locale.
		return mSelectedSalutation;
	}

	/**
	 * @return first name of edit text
	 */
	public String getFirstName()
	{
		return mEtFirstName.getText();
	}

	/**
	 * @return last name of edit text
	 */
	public String getLastName() {
		return mEtLastName.getText();
	}

	/**
	 * @return email of edit text
	 */
	public String getEmail() {
		return mEtEmail.getText();
	}

	/**
	 * Sets the text of the email field
	 * @param email
	 */
	public void setEmail(CharSequence email){
		mEtEmail.setText(email);
	}

	/**
	 * @return password of edit text
	 */
	public String getPassword() {
		return mEtPwd.getText();
	}

	/**
	 * Sets the text of the password field
	 * @param pwd
	 */
	public void setPassword(CharSequence pwd){
		mEtPwd.setText(pwd);
	}

	/**
	 * Validates all form fields
	 */
	public boolean formValidates()
	{
		// resetErrors runs first so that the error set and the marks reflect only this pass.
		resetErrors();
		// The non-short-circuit & makes every validator run even after one fails, so all invalid
		// fields get marked, not just the first.
		boolean isValid =
				validateCountry()
						& validateSalutation()
						& validateFirstName()
						& validateLastName()
						& validateEmail()
						& validatePassword()
						& validateRepeatPassword()
						& validateTermsAndConditions();

		// Scrolls to the first failing field in the order the validators ran, starting with
		// country.
		scrollToFirstErrorView(true);
		return isValid;
	}

	/**
	 * Validates country
	 */
	private boolean validateCountry()
	{
		if(mSelectedLocale == null)
		{
			setErrorView(mCountrySpinner, getContext().getString(R.string.form_error_required_field,
					getContext().getString(R.string.libcewe1_PanelAddressEdit_field_country)));

			return false;
		}
		return  true;
	}

	/**
	 * Validates salutation
	 */
	private boolean validateSalutation()
	{
		if(mSelectedSalutation == null)
		{
			setErrorView(mSalutationSpinner, getContext().getString(R.string.form_error_required_field,
					getContext().getString(R.string.libcewe1_PanelAddressEdit_field_salutation)));
			return false;
		}
		return  true;
	}

	/**
	 * Validates first name
	 */
	private boolean validateFirstName()
	{
		if(mEtFirstName.getText().isEmpty())
		{
			setErrorView(mEtFirstName, getContext().getString(R.string.form_address_enter_firstname));
			return false;
		}
		return  true;
	}

	/**
	 * Validates last name
	 */
	private boolean validateLastName()
	{
		if(mEtLastName.getText().isEmpty())
		{
			setErrorView(mEtLastName, getContext().getString(R.string.form_address_enter_lastname));
			return false;
		}
		return  true;
	}

	/**
	 * Validates email
	 */
	private boolean validateEmail()
	{
		// String.matches requires the whole text to match the shared regex, so a partial match
		// does not pass.
		if(!mEtEmail.getText().matches(BaseFormView.EMAIL_VALIDATION_REGEX))
		{
			setErrorView(mEtEmail, getContext().getString(R.string.form_register_entermail));
			return false;
		}
		return  true;
	}

	/**
	 * Validates password
	 */
	private boolean validatePassword()
	{
		// Empty is checked before length so it gets its own message; for example, a
		// seven-character password fails the second check and gets the short-password message with
		// 8 filled in.
		if(mEtPwd.getText().isEmpty())
		{
			setErrorView(mEtPwd, getContext().getString(R.string.libcewe1_PanelEditUser_enterpassword));
			return false;
		}
		if(mEtPwd.getText().length() < MIN_PASSWORD_LENGTH)
		{
			setErrorView(mEtPwd, getContext().getString(R.string.libcewe1_PanelEditUser_shortpassword, String.valueOf(MIN_PASSWORD_LENGTH)));
			return false;
		}
		return  true;
	}

	/**
	 * Validates repeated password
	 */
	private boolean validateRepeatPassword()
	{
		// An exact, case-sensitive comparison; two empty fields pass here, leaving
		// validatePassword to report the empty password.
		if(!mEtPwd.getText().equals(mEtRepeatPwd.getText()))
		{
			setErrorView(mEtRepeatPwd, getContext().getString(R.string.libcewe1_PanelEditUser_passwords_not_equal));
			return false;
		}
		return  true;
	}

	/**
	 * Validates accepted terms and conditions
	 */
	private boolean validateTermsAndConditions()
	{
		// Both boxes are checked and marked separately so each unchecked one is highlighted; they
		// share one message, which setErrorView does not display for checkboxes.
		if(!mCheckboxAGB.isChecked())
		{
			setErrorView(mCheckboxAGB, getContext().getString(R.string.error_agbnotaccepted));
		}
		if(!mCheckboxPrivacy.isChecked())
		{
			setErrorView(mCheckboxPrivacy, getContext().getString(R.string.error_agbnotaccepted));
		}
		return  (mCheckboxAGB.isChecked() && mCheckboxPrivacy.isChecked());
	}

	/**
	 * Sets error for invalid fields. Does nothing if errors is null.
	 */
	public void markInvalidFields(SourceCWCloud.DlgType... errors)
	{
		// A null array returns before resetErrors, so marks from an earlier pass stay in place.
		if(errors == null){
			return;
		}

		resetErrors();
		for(SourceCWCloud.DlgType error : errors)
		{
			// Only four server error types map to a field; all others are ignored. A single space
			// is passed as the error text, which flags the field without a readable message, and
			// repeated email errors add the email view only once because mErrorViews is a set.
			switch(error)
			{
				case LOGIN_NOT_CONFIRMED:
					setErrorView(mEtEmail, " ");
					break;
				case PASSWORD_TOO_WEAK:
					setErrorView(mEtPwd, " ");
					break;
				case LOGIN_ALREADY_TAKEN:
					setErrorView(mEtEmail, " ");
					break;
				case EMAIL_INVALID:
					setErrorView(mEtEmail, " ");
					break;
				default:
					break;
			}
		}
		scrollToFirstErrorView(true);
	}

	/**
	 * init salutations for selected locale
	 */
	private void initSalutations(Map<CMPLocale, List<CMPTextResourceSalutation>> localeCMPSalutationMap)
	{
		// Clears the previous salutation so that a key from another locale is not returned after
		// the country changes.
		mSelectedSalutation = null;
		List<CharSequence> salutations = new ArrayList<>();
		if(localeCMPSalutationMap.get(mSelectedLocale) != null)
		{
			for(CMPTextResourceSalutation salutation : localeCMPSalutationMap.get(mSelectedLocale))
			{
				mSelectedSalutation = null;

				salutations.add(salutation.getTextResource());
			}
		}

		// With no salutations for the locale, the spinner is disabled and mSelectedSalutation
		// stays null, which validateSalutation then reports.
		mSalutationSpinner.setEnabled(!salutations.isEmpty());

		// fill salutations spinner
		ArrayAdapter<CharSequence> salutationsAdapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, salutations);
		salutationsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSalutationSpinner.setAdapter(salutationsAdapter);
		mSalutationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Maps the selected display text back to its config key; if several salutations
				// share that text, the last one in the list wins.
				if(localeCMPSalutationMap.get(mSelectedLocale) != null)
				{
					for(CMPTextResourceSalutation salutation : localeCMPSalutationMap.get(mSelectedLocale))
					{
						if(salutation.getTextResource().equals(mSalutationSpinner.getSelectedItem().toString()))
						{
							mSelectedSalutation = salutation.getConfigKey();
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	/**
	 *
	 * @param onErrorListener runnable passed to the error dialog shown when loading the locales fails
	 */
	public void setOnErrorListener(@Nullable Runnable onErrorListener)
	{
		mOnErrorListener = onErrorListener;
	}
}
