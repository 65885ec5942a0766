/*
 * Prints the call stack captured at construction to standard output when the future succeeds or
 * fails, as the two flags select.
 */
package de.brilaro.core.concurrent;

import de.brilaro.core.log.UtilLog;

public class CalledHereCallback implements FutureCallback<Object>
{

    private String mCalledHere;
    private boolean mPrintOnSuccess;
    private boolean mPrintOnFail;

    public CalledHereCallback(final String callerId, final boolean printOnSuccess, final boolean printOnFail)
    {
        mPrintOnSuccess = printOnSuccess;
        mPrintOnFail = printOnFail;
        // Captured only when a flag will print it; with both false mCalledHere stays null and is
        // never read.
        if(mPrintOnFail || mPrintOnSuccess)
        {
            mCalledHere = UtilLog.getCurrentCallStack(callerId);
        }
    }

    @Override
    public void onSuccess(Object result)
    {
        if(mPrintOnSuccess)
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
