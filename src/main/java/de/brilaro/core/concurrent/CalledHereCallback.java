package de.brilaro.core.concurrent;

import de.brilaro.core.log.UtilLog;

/**
 * Prints the call stack captured at construction when the future finishes, to show where it was
 * registered.
 */
public class CalledHereCallback implements FutureCallback<Object>
{

    private String mCalledHere;
    private boolean mPrintOnSucces;
    private boolean mPrintOnFail;

    public CalledHereCallback(final String callerId, final boolean printOnSucces, final boolean printOnFail)
    {
        mPrintOnSucces = printOnSucces;
        mPrintOnFail = printOnFail;
        if(mPrintOnFail || mPrintOnSucces)
        {
            // The stack is captured only if it may be printed, since building it costs time.
            mCalledHere = UtilLog.getCurrentCallStack(callerId);
        }
    }

    @Override
    public void onSuccess(Object result)
    {
        if(mPrintOnSucces)
        {
            System.out.println(mCalledHere);
        }
    }

    @Override
    public void onFailure(Throwable t)
    {
        if(mPrintOnFail)
        {
            System.out.println(mCalledHere);
        }
    }

}
