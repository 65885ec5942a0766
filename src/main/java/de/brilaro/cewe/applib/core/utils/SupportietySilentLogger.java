/*
 * Builds one support ticket from the app's package details, attaches the throwable's stack trace
 * and each requested extra as a named blob, and returns the ticket id. Service credentials come
 * from string resources. Any failure along the way is logged and turned into a null result, so
 * callers never see an exception.
 */
package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

import de.brilaro.cewe.applib.core.R;

/**
 * Files a support ticket without asking the user: the throwable and the chosen extra features go
 * to the support service (Supportiety).
 */
public final class SupportietySilentLogger {

    /** Extra data that goes with a ticket. */
    public enum Feature {
        BuildInfo,
        Logcat
    }

    private SupportietySilentLogger() {
    }

    /** The id of the filed ticket, or null when it could not be filed. */
    public static String logSilently(Context context, Throwable t, Feature... features) {
        try {
            // The package's version name and code label the ticket and also go into the build
            // blob.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Supportiety supportiety = Supportiety.createDefault(context.getString(R.string.supportiety_id),
                    context.getString(R.string.supportiety_key));
            Supportiety.Ticket ticket = supportiety.createTicket(
                    new Supportiety.ApplicationDetails(context.getPackageName(), info.versionName, info.versionCode));
            // With a null throwable the ticket carries only the requested features.
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                supportiety.appendBlob(ticket, "throwable.txt", stream(trace.toString()));
            }
            // Features are handled in the given order; one listed twice is appended twice.
            for (Feature feature : features) {
                switch (feature) {
                    case BuildInfo:
                        supportiety.appendBlob(ticket, "build.txt", stream(Build.FINGERPRINT + "\n" + Build.MODEL
                                + "\nSDK " + Build.VERSION.SDK_INT + "\n" + info.versionName + " (" + info.versionCode + ")"));
                        break;
                    case Logcat:
                        // logcat -d dumps the current log buffer and exits; its output stream is
                        // handed to appendBlob unchanged.
                        Process logcat = Runtime.getRuntime().exec(new String[]{"/system/bin/logcat", "-d"});
                        supportiety.appendBlob(ticket, "logcat.log", logcat.getInputStream());
                        break;
                    default:
                        break;
                }
            }
            return ticket.getId();
        } catch (Exception e) {
            LoggerFactory.getLogger(SupportietySilentLogger.class).warn("could not file a support ticket for {}", t, e);
            return null;
        }
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
