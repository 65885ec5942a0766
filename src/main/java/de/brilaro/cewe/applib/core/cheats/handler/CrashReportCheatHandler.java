/*
 * Lets a cheat code trigger a one-off diagnostic report. Applying it runs SupportietySilentLogger
 * with build info and logcat inside a waiting dialog. If that returns a string, the string is
 * shown in a non-cancelable alert. The calling thread waits in sendReport on a shared
 * SimpleCondition until either the logger returns null or the user taps OK, so applyCheat returns
 * only after that flow ends. Nothing is stored, so revertCheat does nothing and isCheatActive
 * always answers false.
 */
package de.brilaro.cewe.applib.core.cheats.handler;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.cheats.Cheat;
import de.brilaro.cewe.applib.core.utils.SupportietySilentLogger;
import de.brilaro.core.concurrent.SimpleCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cheat to test Crash Reports
 */
public class CrashReportCheatHandler extends Cheat {

    private static Logger sLogger = LoggerFactory.getLogger(CrashReportCheatHandler.class);

    @Override
    public synchronized void applyCheat(Context ctx) throws Exception {
        // Each apply runs a fresh report. Because applyCheat is synchronized, a second apply on
        // the same instance waits until the first one's wait has ended.
        sendReport(ctx);
    }

    @Override
    public synchronized void revertCheat(Context ctx) throws Exception {
        // Cheat is stateless.
    }

    @Override
    public String getCheatCode(Context ctx) {
        return "crash.report";
    }

    @Override
    public boolean isCheatActive(Context ctx) {
        // Always false because the cheat keeps no state between uses.
        return false;
    }

    @Override
    public int getTitleResource(Context ctx) {
        return R.string.online_projects_error_report_dialog_msg;
    }

    @Override
    public int getInfoResource(Context ctx) {
        return R.string.online_projects_error_report_dialog_msg;
    }

    private void sendReport(final Context ctx) {
        sLogger.info("Trying to send crash report.");

        // Shared between the waiting caller and the callbacks below. It is signalled on the null
        // path, or later from the OK button.
        final SimpleCondition condition = new SimpleCondition();
        WaitingDialog.forRunnable(ctx, false,
                ctx.getString(R.string.editor_contextmenu_error_send), new Runnable() {

                    @Override
                    public void run() {
                        sLogger.info("Waiting for ticket.");
                        // Passes null as the second argument and requests only the BuildInfo and
                        // Logcat features. A null result takes the early-signal branch.
                        final String ticket = SupportietySilentLogger.logSilently(ctx, null,
                                SupportietySilentLogger.Feature.BuildInfo,
                                SupportietySilentLogger.Feature.Logcat);
                        if (ticket == null) {
                            sLogger.info("Unable to get ticket.");
                            condition.signal();
                        } else {
                            sLogger.info("Got ticket " + ticket + ".");
                            // The alert is built inside main.runLater rather than directly in this
                            // runnable.
                            main.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    String message = ctx.getString(
                                            R.string.libwdy1_CrashHandler_sendSuccesful_trackingNumber,
                                            ticket);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                    builder.setMessage(message);
                                    // Not cancelable, so on this path the OK button is the only
                                    // way to close the alert and therefore the only place the
                                    // condition is signalled.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(R.string.button_ok,
                                            (di, i) ->
                                            {
                                                condition.signal();
                                                di.dismiss();
                                            });
                                    builder.show();

                                }
                            });

                        }
                    }
                });
        // Blocks the caller until one of the signal calls above. Interrupts do not end the wait.
        condition.awaitUninterruptibly();

    }
}
