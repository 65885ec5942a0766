/*
 * A customer-card form inflated from form_customercard. Its radio group is refilled with two
 * options, "no customer card" and "customer card", and checking one hides or shows the number
 * entry area. The number field is filled in advance from the model, and the option chosen at start
 * depends on whether the model holds card data. When the supported card is required, the "no card"
 * option is disabled. getCustomerNr gives the typed number only while the card option is selected.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.customercard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.textfield.TextInputLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelCustomerCard;

public class ViewCustomerCard extends FrameLayout
{
   TextInputLayout mCustomerNr;
   TextView mExplanationView;
   ViewGroup mLayout;
   ViewGroup mOptionsGroup;
   ViewGroup mEntertingLayout;
   private final RadioButton mChoiceNoCard;


   public ViewCustomerCard(Context ctx, ModelCustomerCard model)
   {
      super(ctx);

      LayoutInflater inflater = LayoutInflater.from(ctx);
      // Inflated without a parent, then added with the FrameLayout's default layout params.
      mLayout = (ViewGroup) inflater.inflate(R.layout.form_customercard, null);
      mOptionsGroup = (RadioGroup) mLayout.findViewById(R.id.radio_buttons);

      addView(mLayout);

      mCustomerNr = mLayout.findViewById(R.id.customerNr);
      mCustomerNr.getEditText().setText(model.getCustomerCardData());

      mExplanationView = mLayout.findViewById(R.id.explanation_view);
      mExplanationView.setPadding(UIProperties.GetPadding(), UIProperties.dipToPix(10), UIProperties.GetPadding(), UIProperties.GetPadding());

      mEntertingLayout = mLayout.findViewById(R.id.entering_layout);

      // Removes any children the layout defines, so the group holds only the two buttons added
      // below.
      mOptionsGroup.removeAllViews();

      mChoiceNoCard = new AppCompatRadioButton(getContext());
      mChoiceNoCard.setText(ctx.getString(R.string.no_customer_card));
      // Reacts only to becoming checked; INVISIBLE hides the entry area but keeps its space, so
      // the dialog does not change size.
      mChoiceNoCard.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
         if (isChecked)
         {
            mEntertingLayout.setVisibility(INVISIBLE);
         }
      });
      mOptionsGroup.addView(mChoiceNoCard);
      // The listener is already set, so this check also hides the entry area at start.
      mChoiceNoCard.setChecked(true);

      // A null supported card counts as not required.
      boolean isMandatory = model.getSupportedCustomerCard()  != null ? model.getSupportedCustomerCard().getRequired() : false;
      if (isMandatory)
      {
         // When required, the user can move to the card option but cannot pick "no card" again; it
         // stays checked if the model has no card data.
         mChoiceNoCard.setEnabled(false);
      }

      RadioButton choiceExist = new AppCompatRadioButton(getContext());
      choiceExist.setText(ctx.getString(R.string.ec_customer_card));
      choiceExist.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
         if (isChecked)
         {
            mEntertingLayout.setVisibility(VISIBLE);
         }
      });
      // Both buttons are direct children of the RadioGroup, so checking one unchecks the other and
      // fires both listeners.
      mOptionsGroup.addView(choiceExist);

      // Any non-null card data, even an empty string, selects the card option and shows the entry
      // area.
      if (model.getCustomerCardData() == null)
      {
         mChoiceNoCard.setChecked(true);

      } else
      {
         choiceExist.setChecked(true);
      }

   }

   public String getCustomerNr()
   {
      // For example, with the card option selected and "12345" typed, this returns "12345"; with
      // "no card" selected or an empty field, it returns "".
      if (!mChoiceNoCard.isChecked() && (mCustomerNr.getEditText().getText() != null) && (!mCustomerNr.getEditText().getText().toString().isEmpty()))
      {
         return mCustomerNr.getEditText().getText().toString();
      }
      else
      {
         return "";
      }
   }

   public void setToError()
   {
      // Shows the invalid-loyalty-ID message on the number's input layout.
      mCustomerNr.setError(this.getContext().getString(R.string.loyaltyID_invalid));
   }

   public boolean isValid()
   {
      return true;
   }

}
