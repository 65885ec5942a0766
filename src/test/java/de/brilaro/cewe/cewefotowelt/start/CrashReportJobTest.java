package de.brilaro.cewe.cewefotowelt.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A start after a crash: the start command in a process of its own (with a device directory) types
 * the management console's crash code into the Customer service tab's code prompt, whose action throws
 * on the main thread; the app's crash handler records the crash and ends the process (status 10). The
 * app's next process, on the kept device storage, shows the crash report with the error before its
 * start screen, and Close goes on to the start screen.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // created after the first process's storage is in place
public class CrashReportJobTest {

    @Test
    public void theNextStartShowsTheCrashReportAndGoesOnAfterClose() throws Exception {
        AppHost host = DeviceStorage.nextProcess("device-crashed", 0, "tap:Customer service;hold:@class/AppCompatImageView;"
                + "type:@class/AppCompatEditText=report.send;tap:OK", 10, null);
        try {
            host.find("Your report");
            host.find("Forced crash by user");
            ProductFlows.steps(host, "Close", "UIS_MainStart");
        } finally {
            host.stop();
        }
    }
}
