/*
 * Rates a password and shows the rating as a tinted progress bar plus three level indicators. The
 * thresholds start with defaults and are replaced by the server's password policy, fetched through
 * mThreads when the view is created; reads and writes of the limits synchronize on mThreads.
 * showStrength gets a score from checkStrength, maps it to a level from 0 to 3 against the limits,
 * and sets the bar color, the progress and the matching indicator.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.databinding.PasswordStrengthViewBinding;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.xtci.model.PasswordPolicy;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ViewPasswordStrength extends FrameLayout
{
    private final ViewThreads mThreads = new ViewThreads(this);
    /**
     * Scores below this limit count as weak; the default is 4 until the policy arrives.
     */
    private int mYellowLimit = 4;
    /**
     * Scores at or above this limit count as strong; scores between the two limits are medium.
     */
    private int mGreenLimit = 8;
    /**
     * Passwords shorter than this always score 0 and show an empty bar.
     */
    private int mMinLength = 8;
    /**
     * Matches when a lowercase and an uppercase letter both occur, in either order.
     */
    private final Pattern mPatternUpperLowerCase = Pattern.compile("([a-z].*[A-Z])|([A-Z].*[a-z])");
    /**
     * Any character other than an ASCII letter or digit counts as special.
     */
    private final Pattern mPatternSpecial = Pattern.compile("([^a-zA-Z0-9])");
    private final Pattern mPatternLetters = Pattern.compile("([a-zA-Z])");
    private final Pattern mPatternNumbers = Pattern.compile("([0-9])");
    private PasswordStrengthViewBinding mBinding;

    public ViewPasswordStrength(@NonNull Context context)
    {
        this(context, null);
    }

    public ViewPasswordStrength(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewPasswordStrength(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public ViewPasswordStrength(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Passing true attaches the inflated layout as this view's child.
        mBinding = PasswordStrengthViewBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.passwordStrengthHintIcon.setOnClickListener(v -> {
            new PasswordStrengthHintOverlay(getContext()).show();
        });

        // get password policy from xtci
        mThreads.forkIgnoreInterrupt(() -> {
            // If the policy request fails, a warning is logged and the defaults stay in force.
            try
            {
                PasswordPolicy policy = AbsApplicationCewe.getXtciService(context).getOrderingDetails().getContent().getPasswordPolicy();
                // The three limits are replaced together under the same lock that showStrength
                // holds while comparing against them.
                synchronized (mThreads)
                {
                    mMinLength = policy.getMinCharacters();
                    mYellowLimit = policy.getYellowWord();
                    mGreenLimit = policy.getGreenWord();
                }
            }
            catch (Exception e){
                Logger.getLogger(ViewPasswordStrength.class.getName()).warning("Failed to get passwordPolicy from xtci");
            }
        });
    }

    public void showStrength ( CharSequence value, CharSequence email, CharSequence firstName, CharSequence lastName)
    {

        // Null personal data is replaced by empty strings because checkStrength calls length on
        // all three.
        int strength = checkStrength(value,  email==null?"":email, firstName==null?"":firstName, lastName==null?"":lastName);
        int barlevel=0;
        synchronized (mThreads)
        {
            // A null or too short password always yields level 0: weak tint, no indicator enabled
            // and zero progress.
            if (value == null || value.length() < mMinLength)
            {
                barlevel = 0;
                mBinding.passswordStrengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.password_strength_weak)));
            }
            else
            {
                if (strength < mYellowLimit)
                {
                    mBinding.passswordStrengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.password_strength_weak)));
                    barlevel = 1;
                }
                else if (strength >= mGreenLimit)
                {
                    mBinding.passswordStrengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.password_strength_strong)));
                    barlevel = 3;

                }
                else
                {
                    mBinding.passswordStrengthBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.password_strength_medium)));
                    barlevel = 2;

                }
            }
        }
        mBinding.passwordStrengthWeak.setEnabled(barlevel == 1);
        mBinding.passwordStrengthMedium.setEnabled(barlevel == 2);
        mBinding.passwordStrengthStrong.setEnabled(barlevel == 3);

        // Progress is level divided by 3 times 100, truncated to int: level 1 gives 33, level 2
        // gives 66 and level 3 gives 100.
        mBinding.passswordStrengthBar.setProgress((int) (100f * ((float) barlevel / 3f)));
    }

    /**
     * Score is the length minus the minimum length, minus 2 for each of the email local part, the
     * first name and the last name found in the password, plus the number of character classes
     * minus 1, where mixed case counts as two classes and letters of one case as one. Example with
     * defaults: "Password1!" has 10 characters, giving 2, and classes 2+1+1=4 minus 1 adds 3, so
     * the score is 5, which is medium. Matching is case-sensitive, and email and the names must be
     * non-null.
     */
    public int checkStrength(CharSequence value, CharSequence email, CharSequence firstName, CharSequence lastName )
    {
        if(value==null || value.length()<mMinLength)
            return 0;

        int minus = value.length() - mMinLength;

        String strval = value.toString();

        if (email.length() > 0) {
            String substr;
            if (email.toString().contains("@")) {
                // With an @ present, only the part before it is searched for in the password.
                substr = email.toString().substring(0, email.toString().indexOf('@'));
            } else {
                substr = email.toString().substring(0, email.length()-1);
            }
            if (strval.contains(substr))
                minus = minus - 2;
        }
        if (firstName.length()>0 && strval.contains(firstName)) minus = minus - 2;
        if (lastName.length()>0 && strval.contains(lastName)) minus = minus - 2;

        // mind common patterns
        int cnt=0;
        if(mPatternLetters.matcher(strval).find()) {
            if (mPatternUpperLowerCase.matcher(strval).find()) {
                cnt += 2;
            } else {
                cnt += 1;
            }
        }
        if(mPatternSpecial.matcher(strval).find()) cnt++;
        if(mPatternNumbers.matcher(strval).find()) cnt++;

        return minus + (cnt - 1);
    }

}
