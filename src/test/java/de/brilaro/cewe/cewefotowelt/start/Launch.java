package de.brilaro.cewe.cewefotowelt.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start (not a test; surefire's default includes skip it):
 * <pre>mvn -o -q test -Dtest=Launch -Dsteps="tap:Settings;back"</pre>
 * Starts the app from its manifest with the replacement servers, waits until the start-up chain
 * is done, prints and saves the screen (target/launch/NN-step.png, or -Dshots=dir), then performs
 * the steps, separated by ';': {@code tap:<text, @id/name or @class/SimpleName>[#n]} (the n-th such view),
 * {@code hold:<view>} (a finger held on the view, named as for tap, past the long press timeout),
 * {@code drag:<from>=<to>} (views named as for tap, or points {@code @x,y}), {@code type:<@id/name, hint,
 * text or the label before the field>=<text>}, {@code enter:<field>} (the keyboard's action key in the field), {@code back},
 * {@code scroll} (the lists of the top window), {@code wait:<seconds>},
 * {@code link:<uri>} (a link opened in the running app, as the browser hands it over), {@code launch} (the app
 * opened again from the device's launcher, its process still running), {@code pick:<text>} (in the
 * device's picker that the app opened, the row that shows the text); the screen is printed and saved after each.
 * {@code tap:@x,y} taps a point of the screen, as in the PNG.
 * -Dstart.timeout=seconds bounds the wait for the start (default 300); -Dphotos=n gives the device n photos;
 * -Dlink=uri starts the app by that link instead of the launcher; -Dcontacts="Given Family,street,postal code,city,country;..."
 * gives the device's address book those contacts; -Dlocation=latitude,longitude gives it a position fix there;
 * -Ddevice=dir keeps the device's storage there when the app ends its process, and a start with it
 * begins with that storage and the activity that the process was starting ({@link DeviceStorage}).
 */
@RunWith(AppHost.StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // created after the device's kept storage is in place (-Ddevice)
public class Launch {

    @Test
    public void start() throws Exception {
        DeviceStorage.resume(System.getProperty("device"));
        AppHost.addPhotos(Integer.getInteger("photos", 0));
        for (String contact : System.getProperty("contacts", "").split(";")) {
            if (!contact.trim().isEmpty()) {
                AppHost.addContact(contact);
            }
        }
        String location = System.getProperty("location");
        if (location != null) { // the device's position: latitude,longitude
            AppHost.setDeviceLocation(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
        }
        AppHost host = AppHost.start(System.getProperty("link"));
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
                    case "hold":
                        host.hold(arg);
                        break;
                    case "drag":
                        host.drag(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                        break;
                    case "type":
                        int eq = arg.indexOf('=');
                        host.type(arg.substring(0, eq), arg.substring(eq + 1));
                        break;
                    case "enter":
                        host.imeAction(arg);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "link":
                        host.openLink(arg);
                        break;
                    case "launch":
                        host.launch();
                        break;
                    case "pick":
                        host.pick(arg);
                        break;
                    case "scroll":
                        host.scroll();
                        break;
                    case "wait":
                        host.settle((long) (Double.parseDouble(arg) * 1000));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step \"" + step + "\" (tap:, hold:, drag:, type:, enter:, back, scroll, wait:, link:, launch, pick:)");
                }
                host.settle(Long.getLong("step.wait", 1500));
                host.show(step);
            }
        } finally {
            host.stop();
        }
    }
}
