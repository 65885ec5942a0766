/*
 * Builds an order-number entry form inside a pull-to-refresh container: a ScrollView holds a
 * vertical layout with a hint text and a panel with one numeric EditText. A TextWatcher keeps the
 * input in the shape of up to six client digits, a hyphen and up to six order digits, 13
 * characters at most. Typing the last character at the end, the keyboard's done action, the
 * request button and a pull to refresh all call requestSpotResult, which hides the keyboard and
 * parses both parts. markField switches hint and input between black normal and red error display,
 * and any edit resets it to normal.
 */
package de.brilaro.cewe.applib.core.ui.task.order_status;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.ViewImage;
import de.brilaro.cewe.applib.core.R;

/**
 * 
 * Dieses Widget stellt einen <code>SwipeRefreshLayout</code> mit <code>ScrollView</code> bereit. 
 * Darin befindet sich ein Main-<code>LinearLayout</code> mit der Hinweis-<code>TextView</code> und dem
 * <code>RelativeLayout</code> für die Eingabe der Auftragsnummer.
 *
 */
public class ViewOrderInputForm extends SwipeRefreshLayout {


	private ScrollView mScrollView;
	// das Hauptlayout
	private LinearLayout mMainView;
	// das einzige Panel für Input
	private RelativeLayout mInputLayout;
	private ViewImage mHistoryButton;
	/**
	 * Text sizes are converted to pixels once and applied with COMPLEX_UNIT_PX, so they are not
	 * scaled again.
	 */
	private final  int mTextSizeHeader = UIProperties.dipToPix(12f);
	private final  int mTextSizeRegular = UIProperties.dipToPix(10f);
	private final  int mTextSizeSmall = UIProperties.dipToPix(8f);

	// semi-static Attributes for padding and margin etc
	private final  int paddingTextLeftRight = UIProperties.dipToPix(20f);
	private final int paddingTopText = UIProperties.dipToPix(60f);
	private final int paddingBottomText = UIProperties.dipToPix(40f);
	
	/**
	 * Wider horizontal padding given to the hint as soon as the user edits the field.
	 */
	private final  int paddingOrderTV = UIProperties.dipToPix(100f);
	private final  int btnSize = UIProperties.dipToPix(42f);

	// Texte --------------------
	private ViewImage mButtonRequest;
	private TextView mTvOrderNo;
	private EditText mEtOrderNo;

	/**
	 * Children of mMainView after construction, that is the hint and the input panel, so 2.
	 */
	private final int initialChildCount;
	/**
	 * Start index of the latest edit; lets afterTextChanged tell that the 13th character was typed
	 * at the end.
	 */
	private int lastTextInsertPosition = 0;
	private boolean isInErrorMode = false;

	public static final int MODE_ERROR = 0;
	public static final int MODE_NORMAL = 1;
	/**
	 * True when the latest edit removed or replaced characters, which stops automatic hyphen
	 * insertion while deleting.
	 */
	boolean mIsCurrentlyDeletingInput;
	
	public ViewOrderInputForm(Context context) {
		this(context, null);
	}

	public ViewOrderInputForm(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewOrderInputForm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.setRefreshing(false);
		
		LinearLayout.LayoutParams matchLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		FrameLayout.LayoutParams matchParentFrame = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		
		LinearLayout.LayoutParams wrapParamsPadded = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mScrollView = new ScrollView(getContext());
		mScrollView.setLayoutParams(matchLayout);
		addView(mScrollView);
		
		mMainView = new LinearLayout(getContext());
		mScrollView.addView(mMainView);
		// setzen der layoutparameters
		setLayoutParams(matchLayout); 
		mMainView.setLayoutParams(matchParentFrame);
		mMainView.setOrientation(LinearLayout.VERTICAL);
		mMainView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		mInputLayout = new RelativeLayout(getContext());
		mInputLayout.setLayoutParams(wrapParamsPadded);
		mInputLayout.setPadding( paddingTextLeftRight, paddingBottomText, paddingTextLeftRight, 0);
		mButtonRequest = new ViewImage(getContext());
		// initialisieren der Views, die benötigt werden
		mTvOrderNo = new TextView(getContext());
		mTvOrderNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeRegular);
		mTvOrderNo.setTextColor(Color.BLACK);
		mTvOrderNo.setText(R.string.uis_information_insert_ordernumber);
		mTvOrderNo.setPadding(paddingTextLeftRight, paddingTopText, paddingTextLeftRight, 0);
		mTvOrderNo.setLayoutParams(wrapParamsPadded);
		mTvOrderNo.setGravity(Gravity.CENTER_HORIZONTAL);
		
		mEtOrderNo = new EditText(getContext());
		mEtOrderNo.setId(7857348);
		mEtOrderNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeHeader);
		mEtOrderNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Only digits and the hyphen can be entered, though the input type asks for a number
		// keyboard.
		mEtOrderNo.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
		mEtOrderNo.setGravity(Gravity.CENTER_HORIZONTAL);
		mEtOrderNo.setHint(R.string.uis_information_ordernumber_placeholder);
		// zentrieren ohne GravityParams
		RelativeLayout.LayoutParams editTextRelative = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		editTextRelative.addRule(RelativeLayout.CENTER_HORIZONTAL, mInputLayout.getId());
		mEtOrderNo.setLayoutParams(editTextRelative);
		
		mEtOrderNo.setTransformationMethod(new NumericKeyBoardTransformationMethod());
		// 13 = six client digits, one hyphen and six order digits.
		mEtOrderNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
		mEtOrderNo.requestFocus();
		mInputLayout.addView(mEtOrderNo);
		
		mIsCurrentlyDeletingInput = false;
		
		mMainView.addView(mTvOrderNo);
		mMainView.addView(mInputLayout);

		// Setzt einen TextChangeListener
		this.mEtOrderNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				
				if(before != 0){ mIsCurrentlyDeletingInput = true; } else { mIsCurrentlyDeletingInput = false; }
				lastTextInsertPosition = start;
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
				// Every edit clears a previous error display and widens the hint padding.
				markField(MODE_NORMAL);
				mTvOrderNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeRegular);
				mTvOrderNo.setPadding(paddingOrderTV, paddingTopText, paddingOrderTV, 0);
			}


			@Override
			public void afterTextChanged(Editable s) {

				// Inserts the hyphen after six digits: '123456' becomes '123456-', and a pasted
				// '1234567' becomes '123456-7'. Edits made here make Android call the watcher
				// again on the changed text.
				if(s.length() >= 6 && !s.toString().contains("-") && !mIsCurrentlyDeletingInput){
					if(s.length() == 6){
						s.append("-");
					}else{
						s.insert(6, "-");
					}
				}

				int index = s.toString().indexOf("-");

				// A hyphen at index 7 or later costs the character at index 6, so '1234567-8'
				// becomes '123456-8'.
				if(index >= 7){
					s.delete(6, 7);
				}

				// An order part longer than six digits loses its last character: '12-1234567'
				// becomes '12-123456'.
				if(index != -1 && index < 7 && s.toString().subSequence(index + 1, s.length()).length() > 6){
					s.delete(s.length() - 1, s.length());
				}
				// correction for deleted input in case that input mask bumps in
				if(mIsCurrentlyDeletingInput && s.length() == 7 && index != -1){
					s.replace(index, index + 1, "");
				}
				// Only a full 13-character entry whose last edit started at index 12, i.e. the
				// final character typed at the end, sends the request automatically.
				if(s.length() == 13 && lastTextInsertPosition == 12){requestSpotResult();}

			}

		});
		
		// einfügen eines Listeners
		this.mEtOrderNo.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.mEtOrderNo.setImeActionLabel(getContext().getResources().getString(R.string.keyboard_order_send_request), EditorInfo.IME_ACTION_DONE);
		this.mEtOrderNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
									  KeyEvent event) {
				
				markField(MODE_NORMAL);
				requestSpotResult();
				// Returning false leaves the action unconsumed, so the default handling still
				// runs.
				return false;
			}
		});
		
		this.mButtonRequest.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				requestSpotResult();
				markField(MODE_NORMAL);
			}
			
		});
		
		
		// Listener, um neue Daten an zu Fordern zum Aktualisieren der View
		this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// requestSpotResult returns synchronously, so the indicator is stopped right away.
				requestSpotResult();
				// The request is done here, so the pull's indicator stops.
				setRefreshing(false);
			}
		});

		initialChildCount = mMainView.getChildCount();
		
	}




	/**
	 * colors the input and hint text for error or normal display
	 *
	 * @param mode MODE_ERROR or MODE_NORMAL
	 */
	public void markField(int mode){
		// MODE_ERROR also stops the refresh indicator; any other mode value changes nothing.
		switch (mode){
			case MODE_ERROR: {
				this.setRefreshing(false);
				mEtOrderNo.setTextColor(Color.RED);
				mTvOrderNo.setText(R.string.error_orderno_not_valid);
				mTvOrderNo.setTextColor(Color.RED);
				break;
			}
			case MODE_NORMAL: {
				mEtOrderNo.setTextColor(Color.BLACK);
				mTvOrderNo.setText(R.string.uis_information_insert_ordernumber);
				mTvOrderNo.setTextColor(Color.BLACK);
				break;
			}
		}
	}

	/**
	 * Returns 0 for text that is not a valid int, for example '' or '12a'.
	 */
	private int parseInt(String orderNo){

		int number = 0;
		try{
			number = Integer.parseInt(orderNo);
		}catch (NumberFormatException nfe){
		}
		return number;
	}
	
	public void requestSpotResult(){

		// The keyboard is hidden and focus cleared only when the field currently has focus.
		if(mEtOrderNo != null && mEtOrderNo.hasFocus()){
			// hinzufügen eines InputMangers um die Tastatur verstecken zu können
			InputMethodManager imManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imManager.hideSoftInputFromWindow(mEtOrderNo.getWindowToken(), 0);
			mEtOrderNo.clearFocus();
		}

		parseInt(getOrderNo());
		parseInt(getClientNo());

	}
	
	// liefert ein String für die bestellnummer
	public String getOrderNo(){
		// The order part is the text after the first hyphen: '123456-789012' gives '789012',
		// '123456-' gives '' and text without a hyphen gives '0'.
		String editText = this.mEtOrderNo.getText().toString();
		String orderNo = "0";
		if(!editText.equals("") && editText.contains("-")){
			orderNo = editText.substring(editText.indexOf("-") + 1, editText.length());
		}
		return orderNo;
	}
	
	/// liefert einen String zum entgegennehmen der client nummer
	public String getClientNo(){
		// The client part is the text before the first hyphen: '123456-789012' gives '123456';
		// empty text or text without a hyphen gives '0'.
		String editText = this.mEtOrderNo.getText().toString();
		String clientNo = "0";
		if(!editText.equals("") && editText.contains("-")){
			clientNo = editText.substring(0, editText.indexOf("-"));
		}
		return clientNo;
	}

	public LinearLayout getMainView(){ return this.mMainView; }
	public TextView getTitleView() { return this.mTvOrderNo; }
	public RelativeLayout getInputPanel() { return this.mInputLayout; }

	/**
	 * Slides v vertically from fromY to toY over 500 ms. For the input panel, a start of 0 also
	 * adds toY to the top margin of new params built from its current layout params.
	 */
	public void animateTextBoxes(final View v, int fromX, int toX, final int fromY, final int toY){

		ObjectAnimator animationY = ObjectAnimator.ofFloat(v, "translationY", new float[] {fromY, toY});
		animationY.setDuration(500);
		animationY.start();


		if(v.equals(mInputLayout)){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(v.getLayoutParams());
			if (fromY != 0)	params.topMargin -= 0;
			else params.topMargin += toY;
			v.setLayoutParams(params);

		}
		
	}


	/**
	 * A PasswordTransformationMethod subclass that returns the text unchanged, so the digits stay
	 * visible in the field.
	 */
	private class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod
	{
		@Override
		public CharSequence getTransformation(CharSequence source, View view)
		{
			return source;
		}
	}


	
}
