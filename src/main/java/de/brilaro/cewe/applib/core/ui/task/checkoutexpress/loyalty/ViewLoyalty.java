/*
 * Builds a loyalty-program form with three parts: a radio group holding one "no program" choice
 * plus one button per supported partner that has a known program, an id field, and an explanation
 * text. The constructor inflates the layout, fills the group through initUI and then applies
 * stored user data through refreshUI. That order matters, because refreshUI finds buttons by their
 * tags. Each checked button writes its tag value into mPaybackOptionString. getPaybackOption
 * returns that value, and getPaybackId uses it to look up the program that verifies the typed id.
 * Static helpers turn a program type or model into display text and check a payback number with
 * the Luhn algorithm.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.loyalty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLoyaltyProgram;
import de.brilaro.cewe.xtci.model.LoyaltyPartner;
import de.brilaro.cewe.xtci.model.LoyaltyPartnerData;

public class ViewLoyalty extends FrameLayout
{
   ViewGroup mLayout;
   ViewGroup mIdRow;
   ViewGroup mPinRow;
   TextView mExplanationView;
   EditText mPin;
   EditText mProgramId;
   ViewGroup mOptionsGroup;
   /**
    * Tag value of the checked button: "0" for the no-program choice, otherwise the program's xtci
    * name. It stays null while the group has no buttons.
    */
   String mPaybackOptionString;

   public ViewLoyalty(Context context, ModelLoyaltyProgram loyaltyProgram)
   {
      super(context);

      LayoutInflater layoutInflater = LayoutInflater.from(context);
      // Inflated without a parent, so the root's layout attributes are not applied; addView then
      // attaches the layout under this frame.
      mLayout = (ViewGroup) layoutInflater.inflate(R.layout.form_loyalty, null);
      addView(mLayout);

      // Cast to RadioGroup so that checking one button unchecks the others, even though the field
      // keeps the plain ViewGroup type.
      mOptionsGroup = (RadioGroup) mLayout.findViewById(R.id.radio_buttons);
      mProgramId = (EditText) mLayout.findViewById(R.id.program_id);

      mPinRow = (ViewGroup) mLayout.findViewById(R.id.pin_row);
      mIdRow = (ViewGroup) mLayout.findViewById(R.id.id_row);
      mPin = (EditText) mLayout.findViewById(R.id.pin);
      mExplanationView = (TextView) mLayout.findViewById(R.id.explanation_view);
      mExplanationView.setVisibility(View.GONE);
      mExplanationView.setPadding(UIProperties.GetPadding(), UIProperties.dipToPix(10), UIProperties.GetPadding(), UIProperties.GetPadding());

      mPinRow.setVisibility(View.GONE);
      initUI(loyaltyProgram);
      refreshUI(loyaltyProgram.getLoyaltyPartnerData());
   }

   protected void initUI(final ModelLoyaltyProgram loyaltyProgram)
   {
      // Clears old buttons so that a repeated call rebuilds the group instead of appending to it.
      mOptionsGroup.removeAllViews();
      // Stays false until a button has been added, so only the first known program is created with
      // isNo set to true.
      boolean first = false;

      if(loyaltyProgram.getSupportedLoyaltyPartners() != null)
      {
         for(LoyaltyPartner partner : loyaltyProgram.getSupportedLoyaltyPartners())
         {
            // Partners without a matching program are skipped. If none match, the group stays
            // empty and has no no-program choice either.
            LoyaltyProgram findProgram = LoyaltyProgram.findProgram(partner.getId(), null);
            if(findProgram == null)
            {
               continue;
            }
            // the first known program also adds the "no program" choice
            RadioButton b = createLoyaltyChoice(findProgram, !first);

            mOptionsGroup.addView(b);
            first = true;
         }
      }
   }

   /**
    * Returns the button for one program. When isNo is true it first adds the no-program button
    * straight to the group, so that choice lands before the program button the caller adds.
    */
   protected RadioButton createLoyaltyChoice(final LoyaltyProgram loyaltyProgram, final boolean isNo)
   {
      if(isNo)
      {
         RadioButton b;
         b = new AppCompatRadioButton(getContext());
         b.setText(loyaltyProgram.getNoLoyaltyProgramStr());
         // Tag "0" is the value refreshUI matches against and getPaybackId treats as no program.
         b.setTag("0");
         b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
         {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
               if(isChecked)
               {
                  // INVISIBLE, unlike GONE, keeps the id row's space reserved in the layout.
                  mIdRow.setVisibility(View.INVISIBLE);
                  mPaybackOptionString = "0";
               }
            }
         });
         mOptionsGroup.addView(b);
      }

      RadioButton b = new AppCompatRadioButton(getContext());
      b.setText(getContext().getResources().getString(loyaltyProgram.getNameRes()));
      // The xtci name is the tag refreshUI compares with the stored type, and the value
      // getPaybackId later passes to findProgram.
      b.setTag(loyaltyProgram.getXtciName() + "");
      b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
         {
            if(isChecked)
            {
               mIdRow.setVisibility(View.VISIBLE);
               mPaybackOptionString = loyaltyProgram.getXtciName();

               // Clears any earlier id whenever this program gets checked, including when
               // refreshUI checks it.
               mProgramId.setText("");

               int resId = loyaltyProgram.getEnterLoyaltyIdRes();
               // Resource id 0 means the program has no explanation text, so the view is hidden.
               if(resId != 0)
               {
                  mExplanationView.setVisibility(View.VISIBLE);
                  mExplanationView.setText(resId);
               }
               else
               {
                  mExplanationView.setVisibility(View.GONE);
               }
               mProgramId.requestFocus();
            }
         }
      });

      return b;
   }

   /**
    * Selects the button whose tag equals the stored type and fills id and pin. A null model or an
    * unmatched type falls back to the first button, which is the no-program choice, and to empty
    * fields.
    */
   public void refreshUI(final LoyaltyPartnerData userData)
   {
      if(userData != null)
      {
         String data = "" + userData.getType();

         boolean found = false;
         for(int i = 0; i < mOptionsGroup.getChildCount(); i++)
         {
            RadioButton b = (RadioButton) mOptionsGroup.getChildAt(i);
            if(data.equals(b.getTag()))
            {
               // Checking the button fires its listener, which clears mProgramId, so the id text
               // below has to be set after this loop.
               b.setChecked(true);
               found = true;
               mPaybackOptionString = userData.getType();
               break;
            }
         }

         // Recomputes the explanation from the stored type, whether or not a button matched.
         LoyaltyProgram program = LoyaltyProgram.findProgram(0, userData.getType());
         if(program != null)
         {
            int resId = program.getEnterLoyaltyIdRes();
            if(resId != 0)
            {
               mExplanationView.setVisibility(View.VISIBLE);
               mExplanationView.setText(resId);
            }
            else
            {
               mExplanationView.setVisibility(View.GONE);
            }
         }
         else
         {
            mExplanationView.setVisibility(View.GONE);
         }

         if(userData.getLoyaltyId() != null)
         {
            String paybackId = userData.getLoyaltyId();
            mProgramId.setText(paybackId);
         }
         else
         {
            mProgramId.setText("");
         }

         if(userData.getPin() != null)
         {
            mPin.setText((userData.getPin()));
         }
         else
         {
            mPin.setText("");
         }

         // Child 0 is the "no program" button whenever at least one known partner exists; with an
         // empty group nothing is checked.
         if(!found)
         {
            if(mOptionsGroup.getChildCount() > 0)
               ((RadioButton) mOptionsGroup.getChildAt(0)).setChecked(true);
            // Clears id and pin again after the fallback, which discards data stored for a type
            // that has no button.
            mPin.setText("");
            mProgramId.setText("");
         }
      }
      else
      {
         mPin.setText("");
         mProgramId.setText("");
         // The fields are cleared first; checking the no-program button then sets
         // mPaybackOptionString to "0" through its listener.
         if(mOptionsGroup.getChildCount() > 0)
            ((RadioButton) mOptionsGroup.getChildAt(0)).setChecked(true);
      }
   }

   /**
    * Maps a numeric type to display text. 0 gives "-", a known program gives its name resource,
    * and any other value throws RuntimeException.
    */
   public static String getProgramOptionString(Context context, int loyaltyType)
   {
      if(loyaltyType == 0)
      {
         return "-";
      }
      final LoyaltyProgram program = LoyaltyProgram.findProgram(loyaltyType, null);
      if(program != null)
      {
         return context.getResources().getString(program.nameRes);
      }
      throw new RuntimeException("Unknown payback-option: " + loyaltyType);
   }

   /**
    * Builds summary text: the program's id label followed by the stored id when the stored type
    * names a supported partner, otherwise a no-program text.
    */
   public static String getProgramOptionString(Context context, ModelLoyaltyProgram loyaltyPartnerData)
   {
      if(loyaltyPartnerData == null || loyaltyPartnerData.getSupportedLoyaltyPartners() == null)
      {
         return context.getResources().getString(R.string.no_loyalty_program);
      }

      for(LoyaltyPartner partner : loyaltyPartnerData.getSupportedLoyaltyPartners())
      {
         // Skips partners that cannot be compared. When no type is stored it skips every partner,
         // which leads to the fallback loop below.
         if(partner == null || partner.getName() == null || loyaltyPartnerData.getLoyaltyPartnerData() == null || loyaltyPartnerData.getLoyaltyPartnerData().getType() == null)
         {
            continue;
         }
         LoyaltyProgram findProgram = LoyaltyProgram.findProgram(0, partner.getName());
         if(partner.getName().equals(loyaltyPartnerData.getLoyaltyPartnerData().getType()))
         {
            // Any exception while building the label falls back to a no-program text. The generic
            // one is used when no program matches the name.
            try
            {
               return context.getResources().getString(findProgram.getLoyaltyIdRes()) + " " +
                      loyaltyPartnerData.getLoyaltyPartnerData().getLoyaltyId();
            }
            catch(Exception e)
            {
               if(findProgram == null)
                  return context.getResources().getString(R.string.no_loyalty_program);
               return context.getResources().getString(findProgram.getNoLoyaltyProgramStr());
            }
         }
      }
      // nothing selected: use the "no program" text of the first supported partner
      for(LoyaltyPartner partner : loyaltyPartnerData.getSupportedLoyaltyPartners())
      {
         LoyaltyProgram findProgram = LoyaltyProgram.findProgram(0, partner.getName());
         if(findProgram == null)
            return context.getResources().getString(R.string.no_loyalty_program);
         return context.getResources().getString(findProgram.getNoLoyaltyProgramStr());

      }

      // Reached only when the supported list is empty.
      return "";
   }

   /**
    * Accepts a 10-digit id without a check and a 16-digit id that passes the Luhn check, returning
    * the input unchanged. Null throws IllegalArgumentException; any other length throws
    * InvalidPaybackId.
    */
   static String performPayBackLuhnCheck(final String aPaybackID) throws InvalidPaybackId
   {
      if(aPaybackID == null)
         throw new IllegalArgumentException("payback number is null.");
      int sum = 0;

      if(aPaybackID.length() != 10 && aPaybackID.length() != 16)
         throw new InvalidPaybackId("payback number (" + aPaybackID + ") has wrong length.");
      if(aPaybackID.length() == 10)
         return aPaybackID;//program has less than 16 numbers, so no luhn check

      // Doubles every second digit, counting leftwards from the one before the check digit, and
      // subtracts 9 from two-digit results. For "5000000000000009", index 0 gives 5*2-9 = 1.
      for(int i = (aPaybackID.length() - 2); i >= 0; i -= 2)
      {
         // A non-digit character makes parseInt throw NumberFormatException rather than
         // InvalidPaybackId.
         int x = Integer.parseInt("" + aPaybackID.charAt(i));
         x *= 2;

         if(x > 9)
            x -= 9;

         sum += x;
      }

      // Adds the remaining digits except the last one, which is the check digit.
      for(int i = (aPaybackID.length() - 3); i >= 0; i -= 2)
         sum += Integer.parseInt("" + aPaybackID.charAt(i));


      // The check digit is what brings the sum up to a multiple of 10. A sum of 1 gives (10-1)%10
      // = 9, which matches "5000000000000009". A sum of 0 gives 0, not 10.
      int checkSum = (10 - (sum % 10)) % 10;

      if(checkSum != Integer.parseInt("" + aPaybackID.charAt(aPaybackID.length() - 1)))
         throw new InvalidPaybackId("payback number (" + aPaybackID + ") is not valid.");

      return aPaybackID;
   }


   public String getPaybackOption()
   {
      return mPaybackOptionString;
   }

   /**
    * Returns null for the no-program choice or when verifyLoyaltyId rejects the text, and the raw
    * field text when it accepts. An option findProgram does not know throws RuntimeException.
    */
   public String getPaybackId() throws InvalidPaybackId
   {
      if("0".equals(mPaybackOptionString))
         return null;

      LoyaltyProgram program = LoyaltyProgram.findProgram(0, mPaybackOptionString);
      if(program == null)
      {
         throw new RuntimeException("Unknown payback-option");
      }
      if(program.verifyLoyaltyId(mProgramId.getText().toString()))
      {
         return mProgramId.getText().toString();
      }

      // id rejected by the program
      return null;
   }

   /**
    * Exception indicating an invalid payback id.
    */
   public static class InvalidPaybackId extends Exception
   {
      public InvalidPaybackId()
      {
         super();
      }

      public InvalidPaybackId(String s)
      {
         super(s);
      }

      public InvalidPaybackId(String s, Throwable throwable)
      {
         super(s, throwable);
      }

      public InvalidPaybackId(Throwable throwable)
      {
         super(throwable);
      }
   }

}
