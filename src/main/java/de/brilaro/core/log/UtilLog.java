package de.brilaro.core.log;

public class UtilLog
{

    /**
     * Returns the current call stack (one entry per line) starting at the
     * caller (skipping getStackTrace and ourself)
     */
    public static String getCurrentCallStack(String startMessage)
    {
        // Entries are separated by the platform line separator, but the header line always ends in
        // "\n".
        String addition = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder("");
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        sb.append(startMessage + " starts at:\n");
        for (int i = 0; i < traces.length; ++i)
        {
            // The first two entries are skipped so the listing starts at the method that called
            // this one.
            if (i < 2)
            {
                continue;
            }

            sb.append(traces[i]);
            sb.append(addition);
        }
        return sb.toString();
    }

}
