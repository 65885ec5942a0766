/*
 * Logs every failed future as an error but ignores successes and cancellations.
 */
package de.brilaro.core.concurrent;

import java.util.concurrent.CancellationException;

import org.slf4j.LoggerFactory;

public class ExceptionCallback implements FutureCallback<Object>
{

    @Override
    public void onSuccess(Object result)
    {
    }

    @Override
    public void onFailure(Throwable t)
    {
        // Exact class check: subclasses of CancellationException are still logged.
        if(t.getClass() != CancellationException.class)
        {
            LoggerFactory.getLogger(getClass()).error("future failed", t);
        }
    }

}
