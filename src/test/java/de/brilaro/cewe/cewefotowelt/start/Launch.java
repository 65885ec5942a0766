package de.brilaro.cewe.cewefotowelt.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test; surefire's default includes skip it):
 * <pre>mvn -o -q test -Dtest=Launch -Dsteps="tap:Settings;back"</pre>
 * Starts the app from its manifest with the replacement servers, waits until the start-up chain
 * is done, prints and saves the screen (target/launch/NN-step.png, or -Dshots=dir), then performs
 * the steps, separated by ';': {@code tap:<text, @id/name or @class/SimpleName>[#n]} (the n-th such view),
 * {@code drag:<from>=<to>} (views named as for tap), {@code type:<@id/name, hint or
 * text>=<text>}, {@code back}, {@code wait:<seconds>}; the screen is printed and saved after each.
 * -Dstart.timeout=seconds bounds the wait for the start (default 300); -Dphotos=n gives the device n photos.
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        AppHost.addPhotos(Integer.getInteger("photos", 0));
        AppHost host = AppHost.start();
        try {
            host.show("start");
            host.awaitStart(Long.getLong("start.timeout", 300) * 1000);
            host.show("start-up chain done");
            String steps = System.getProperty("steps", "").trim();
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                step = step.trim();
                String verb = step.contains(":") ? step.substring(0, step.indexOf(':')).trim() : step;
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                switch (verb) {
                    case "tap":
                        host.tap(arg);
                        break;
                    case "drag":
                        host.drag(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "type":
                        int eq = arg.indexOf('=');
                        host.type(arg.substring(0, eq), arg.substring(eq + 1));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.settle((long) (Double.parseDouble(arg) * 1000));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step \"" + step + "\" (tap:, drag:, type:, back, wait:)");
                }
                host.settle(Long.getLong("step.wait", 1500));
                host.show(step);
            }
        } finally {
            host.stop();
        }
    }
}
