package de.brilaro.core.lang;

/**
 * Drop in replacement for JUnit's Assert.
 *
 */
public class Assert
{

    /**
     * Type dependent variant which is a bit cleaner on the using side.
     *
     */
    public static class AssertionFailedError extends Error
    {
        /**
         * Carries only the message; no cause is attached.
         */
        public AssertionFailedError(String message)
        {
            super(message);
        }
    }

    /**
     * Throws an error if the condition is not met, includes an additional message which should say what the intention
     * of the check was.
     *
     * @param message
     * @param condition
     */
    public static void assertTrue(String message, boolean condition)
    {
        // A null message is accepted here and replaced by an empty string in fail.
        if (!condition)
        {
            fail(message);
        }
    }

    /**
     * Same as {@link #assertTrue(String, boolean)} but without a message.
     *
     * @param condition
     */
    public static void assertTrue(boolean condition)
    {
        // Passes a null message, so the thrown error carries an empty message.
        assertTrue(null, condition);
    }

    /**
     * Throws an error if the condition is met, includes an additional message which should say what the intention of
     * the check was.
     *
     * @param message
     * @param condition
     */
    public static void assertFalse(String message, boolean condition)
    {
        // Inverts the condition so both variants share one failure path.
        assertTrue(message, !condition);
    }

    /**
     * Same as {@link #assertFalse(String, boolean)} but without a message.
     *
     * @param condition
     */
    public static void assertFalse(boolean condition)
    {
        assertFalse(null, condition);
    }

    /**
     * Throws an (always) error with an additional message which is most likely a description what just happened.
     *
     * @param message
     */
    public static void fail(String message)
    {
        // Always throws; a null message becomes "" so the error never carries a null message.
        throw new AssertionError(message != null ? message : "");
    }

    /**
     * Equivalent to fail(null), giving an error with an empty message.
     */
    public static void fail()
    {
        fail(null);
    }
}
