/*
 * Static helpers that write to slf4j at debug, warn and error level, each call fetching the Logger
 * named after the given class and forwarding the message and any throwable unchanged. A varargs
 * warn overload first joins its arguments into one string with the private toString helper. No
 * state is kept between calls.
 */
package de.brilaro.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a primitive logging class for easy access to different
 * priorities on top of slf4j.
 */
public class Log
{
    public static void d(final Class<?> clazz, final String message)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.debug(message);
    }

    public static void d(final Class<?> clazz, final String message, final Throwable throwable)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.debug(message, throwable);
    }

    public static void w(final Class<?> clazz, final String message)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.warn(message);
    }

    public static void w(final Class<?> clazz, final String message, final Throwable throwable)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.warn(message, throwable);
    }

    /**
     * A call with exactly one String argument resolves to the String overload above; two or more
     * objects, or a non-String single value, land here.
     */
    public static void w(final Class<?> clazz, final Object... message)
    {

        Logger logger = LoggerFactory.getLogger(clazz);
        logger.warn(toString(message));
    }

    public static void e(final Class<?> clazz, final String message)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.error(message);
    }

    public static void e(final Class<?> clazz, final String message, final Throwable throwable)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.error(message, throwable);
    }

    /**
     * Same output as the (clazz, message, throwable) overload; only the parameter order differs.
     */
    public static void e(final Class<?> clazz, final Throwable throwable, final String message)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.error(message, throwable);
    }

    public static void e(final Class<?> clazz, final Throwable throwable)
    {
        Logger logger = LoggerFactory.getLogger(clazz);
        // slf4j gets an empty message, so the log line carries only the throwable and its stack
        // trace.
        logger.error("", throwable);
    }

    /**
     * Joins without separators and skips null entries, e.g. ("a", null, 3) gives "a3"; a null
     * array, an empty array or a single null all give "".
     */
    private static String toString(Object[] message)
    {
        if (message == null)
        {
            return "";
        }
        final int len = message.length;
        if (len == 0)
        {
            return "";
        }
        if (len == 1)
        {
            if (message[0] == null)
            {
                return "";
            } else
            {
                return message[0].toString();
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
        {
            final Object obj = message[i];
            if (obj != null)
            {
                sb.append(obj.toString());
            }
        }

        return sb.toString();
    }

}
