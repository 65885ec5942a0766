/*
 * A form field that keeps a date in a Calendar, shows it in a localized pattern, and exchanges it
 * with callers as "yyyy-MM-dd'T'HH:mm:ss" strings. A click opens a material date picker seeded
 * from the internal date. The picked day, at midnight, is formatted and passed back through
 * setText, which parses, stores and displays it. getText converts the internal calendar back to
 * the exchange format.
 */
package de.brilaro.cewe.applib.core.ui.form;

import android.content.Context;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.xtci.internal.ReloadableResourcesCache;
import de.brilaro.core.text.UtilText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.LoggerFactory;

public class BirthdateTextView extends EditTextWithHint
{
    /**
     * A single static formatter is shared by every instance, for both parsing and formatting, and
     * uses the default locale and time zone.
     */
    private static SimpleDateFormat mXTCIDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Holds the current date until a value is set, so the picker first opens on today.
     */
    private Calendar mInternalDate = Calendar.getInstance(); // init with current date

    public BirthdateTextView(Context context)
    {
        super(context);

        setTextColor(getContext().getResources().getColor(R.color.href));
        setSecondaryHint(R.string.form_address_birthdate_empty_hint);

        setOnClickListener(view -> {
            // Zeroes the time of day so that the stored value is midnight of the picked date.
            DatePickerDialog materialDatePicker = DatePickerDialog.newInstance((view1, year, monthOfYear, dayOfMonth) -> {
                mInternalDate.set(Calendar.YEAR, year);
                mInternalDate.set(Calendar.MONTH, monthOfYear);
                mInternalDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mInternalDate.set(Calendar.HOUR_OF_DAY, 0);
                mInternalDate.set(Calendar.MINUTE, 0);
                mInternalDate.set(Calendar.SECOND, 0);
                // Goes back through setText so that parsing, display and clearing the error all
                // happen in one place. For example, picking 3 March 1990 (monthOfYear 2,
                // zero-based) yields "1990-03-03T00:00:00".
                setText(createXTCIDateFromDate(mInternalDate.getTime()));
            },
                mInternalDate.get(Calendar.YEAR),
                mInternalDate.get(Calendar.MONTH),
                mInternalDate.get(Calendar.DAY_OF_MONTH));
            materialDatePicker.setTitle(mHintText.getText().toString());
            // The view's context must be an AppCompatActivity, because the picker needs its
            // support fragment manager.
            materialDatePicker.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "Timepicker"); // NON-NLS
        });
    }

    /**
     * Input that does not parse leaves both the shown text and the internal date unchanged.
     */
    @Override
    public void setText(String xtciDate)
    {
        Date consumeDate = createDateFromXTCIDate(xtciDate);
        if (consumeDate != null)
        {
            mInternalDate.setTime(consumeDate);
            super.setText(createLocalDateStringFromDate(consumeDate, getContext()));
            setError(null);
        }
    }

    @Override
    public void setText(Spanned text)
    {
        // The Spanned variant is parsed from its plain string form, just like the String overload.
        Date consumeDate = createDateFromXTCIDate(text.toString());
        if (consumeDate != null)
        {
            mInternalDate.setTime(consumeDate);
            super.setText(createLocalDateStringFromDate(consumeDate, getContext()));
            setError(null);
        }
    }

    /**
     * While the shown text is null or empty, it is returned as is. Otherwise the result comes from
     * the internal calendar, so callers get the exchange format and not the localized text.
     */
    @Override
    public String getText()
    {
        String text = super.getText();
        if (text == null || text.isEmpty())
        {
            return text;
        }
        return createXTCIDateFromDate(mInternalDate.getTime());
    }

    /**
     * Returns null and logs the input when parsing throws a ParseException.
     */
    public static Date createDateFromXTCIDate(String xtciDate)
    {
        Date consumeDate;
        try
        {
            consumeDate = mXTCIDateFormat.parse(xtciDate);
        }
        catch (ParseException e)
        {
            consumeDate = null;
            LoggerFactory.getLogger(ReloadableResourcesCache.class).error("Could not parse String: " + xtciDate);
        }
        return consumeDate;
    }

    private String createXTCIDateFromDate(Date date)
    {
        if (date == null)
        {
            return null;
        }
        return mXTCIDateFormat.format(date);
    }

    /**
     * The display pattern comes from the form_address_birthdate_pattern string resource.
     */
    public static String createLocalDateStringFromDate(Date date, Context ctx)
    {
        if (date == null)
        {
            return null;
        }
        final SimpleDateFormat sdf = UtilText.createSimpleDateFormat(ctx.getString(R.string.form_address_birthdate_pattern));
        return sdf.format(date);
    }
}
