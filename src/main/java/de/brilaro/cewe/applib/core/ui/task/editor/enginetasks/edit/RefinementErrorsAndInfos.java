package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit;

import android.content.Context;

import de.brilaro.cewe.applib.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects refinement error codes and turns a combined error value into user-facing texts. Each
 * error code is a distinct prime, so a combined value is the product of the active codes.
 */
public class RefinementErrorsAndInfos
{

    /**
     * This enum lists the error-code and the details for this error. You can receiv the text to a error-code by
     * "getErrorText"
     */
    public enum ErrorCode
    {
        /**
         * The codes are primes (2, 3, 5, 7, 13, 17) so that divisibility tells which errors are
         * part of a combined value. A new entry must use a prime not yet listed, or the
         * decomposition in getErrors breaks.
         */
        WrongAreaType(2, R.string.refinement_error_wrong_area_type, 0),
        /**
         * An adjustment id of 0 means no adjustment text exists; getAdjustmentInfoString then
         * returns "Unknown Error".
         */
        NotOnCover(3, R.string.refinement_error_not_on_cover, 0),
        TextSizeTooSmall(5, R.string.refinement_error_text_size, R.string.refinement_adjust_text_size), 
        FontNotOnWhitelist(7, R.string.refinement_error_font_not_supported, R.string.refinement_adjust_font), 
        DragNDropHint(13, R.string.refinement_dnd_hint, 0), 
        TextContainsEmoji(17, R.string.refinement_emoji_not_supported, R.string.refinement_emoji_not_supported);

        private final int mCode;
        private final int mInfo;
        private final int mAdjustmentInfo;

        /**
         * Create the ErrorCode
         * 
         * @param code
         *            for the error
         * @param type
         *            of the error
         * @param adjustmentInfo
         *            the description, as how the error can be solved
         */
        ErrorCode(int code, int type, int adjustmentInfo)
        {
            mCode = code;
            mInfo = type;
            mAdjustmentInfo = adjustmentInfo;

        }

        /**
         * get the errorcode for a number
         * 
         * @param code
         *            code of the error
         * @return errorcode or null if code is invalid
         */
        public static ErrorCode getByCode(int code)
        {
            for (ErrorCode e : ErrorCode.values())
            {
                if (e.mCode == code)
                {
                    return e;
                }
            }
            return null;

        }

        /**
         * returns true if the code represents the passed errors
         * 
         * @param code
         *            The code to be tested
         * @param errorCodes
         *            All error codes to be tested
         * @return true when code represent only testet errors
         */
        public static boolean containsOnlyThisErrorCodes(int code, ErrorCode... errorCodes)
        {
            if (errorCodes == null)
            {
                return true;
            }
            List<ErrorCode> errorList = new ArrayList<>(Arrays.asList(errorCodes));

            for (ErrorCode e : ErrorCode.values())
            {
                if (errorList.contains(e))
                {
                    continue; // we test that e is not contained
                }
                else if (code % e.getCode() == 0)
                {// and prove, that it is contained, next error, please
                    return false;
                }
                else
                {
                    continue;
                }
            }
            return true;
        }

        /**
         * getter for the code
         * 
         * @return the code
         */
        public int getCode()
        {
            return mCode;
        }

        /**
         * generate a string for the error
         * 
         * @param context
         *            from application
         * @return description of the error
         */
        public String getErrorInfoString(Context context)
        {
            // The fallback text is a fixed literal and is not localized.
            return (mInfo != 0) ? (context.getResources().getString(mInfo)) : "Unknown Error";
        }

        /**
         * generate a string for the adjustment of a error
         * 
         * @param context
         *            from application
         * @return description of the adjustment of a error
         */
        public String getAdjustmentInfoString(Context context)
        {
            return (mAdjustmentInfo != 0) ? (context.getResources().getString(mAdjustmentInfo))
                    : "Unknown Error";
        }

    }

    /**
     * getter for a code
     * 
     * @param ec
     *            ErrorCode to to be returned
     * @return the code
     */
    public static int getCode(ErrorCode ec)
    {
        return ec.mCode;
    }

    /**
     * get the description for a errorcode
     * 
     * @param context
     *            from a application
     * @param ec
     *            errorcode to be described
     * @return text to the errorcode
     */
    public static String getErrorText(Context context, ErrorCode ec)
    {
        // Unlike getErrorInfoString there is no check for an id of 0 here, so the resource lookup
        // runs with whatever mInfo holds.
        return context.getResources().getString(ec.mInfo);
    }

    /**
     * get the description for all active errorcodes
     * 
     * @param context
     *            from a application
     * @param code
     *            error-code to be described
     * @return text to all errorcodes
     */
    private static String getText(Context context, int code, boolean wantError)
    {
        StringBuilder errorInfo = new StringBuilder();
        boolean first = true;
        for (ErrorCode errorCode : getErrors(code))
        {
            if (first)
            {
                first = false;
            }
            else
            {
                errorInfo.append("\n");
            }

            if (wantError)
            {
                errorInfo.append(errorCode.getErrorInfoString(context));
            }
            else
            {
                errorInfo.append(errorCode.getAdjustmentInfoString(context));
            }
        }
        return errorInfo.toString();
    }

    public static String getErrorText(Context context, int code)
    {
        return getText(context, code, true);
    }

    public static String getAdjustmentText(Context context, int code)
    {
        return getText(context, code, false);
    }

    /**
     * get all active ErrorCodes for a specified error-code
     * 
     * @param x
     *            error-code to break down
     * @return a list with all active error-codes
     */
    private static List<ErrorCode> getErrors(int x)
    {
        List<ErrorCode> mErrorList = new ArrayList<>();

        // This is trial division: dividing x each time a factor matches shrinks both the value and
        // the loop bound. Each i is tried only once, so a squared factor is counted once; for
        // example 12 yields only WrongAreaType, for 2 and then 3 (12 → 6 → 2... after i=2 x is 6,
        // i=3 divides → NotOnCover). Values below 2 yield an empty list.
        for (int i = 2; i <= x; i++)
        {
            if (x % i == 0)
            {
                ErrorCode ec = ErrorCode.getByCode(i);
                if (ec != null)
                {
                    mErrorList.add(ec);
                }
                // Without this division, composite divisors such as 6 would also be tried; they
                // match no code, but the loop would run up to the original value.
                x = x / i;
            }
        }

        return mErrorList;
    }

}
