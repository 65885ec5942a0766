package de.brilaro.cewe.cewefotowelt.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import de.brilaro.android.core.geo.Geocoder;
import de.brilaro.android.core.geo.GeocodingServer;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.sourcemanager.server.SignInServer;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.modules.SharedPreferencesConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.store_version_check.server.VersionCheckServer;
import de.brilaro.cewe.cmp2.server.CmpServer;
import de.brilaro.cewe.wci.server.WciServer;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIServerData;
import de.brilaro.cewe.xtci.server.XtciServer;
import de.brilaro.vfs.smb.server.SmbServer;
import de.obberix.dlp.DLPServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host of the app's start under Robolectric, for {@link Launch} and the job tests of this
 * package: starts the replacement servers, points the app's own settings at them, builds the
 * launcher activity, waits until the start-up chain has left the waiting screen, prints the
 * visible screen, saves a PNG of it and performs taps, typing and back presses.
 * The Application is the manifest's (robolectric.properties of this package names it).
 */
public final class AppHost {
    public static final String APPLICATION = "de.brilaro.cewe.cewefotowelt.ApplicationCeweFotowelt";
    public static final String ACTIVITY = "de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt";
    /** The screen that the activity shows until the start-up chain is done. */
    static final String WAIT_STATE = "de.brilaro.cewe.applib.core.ui.task.appsetup.UIS_Wait";
    /** Holds the activity's current UI controller (read by name: it comes with the start classes). */
    static final String APP_UI_CONTROLLER = "de.brilaro.cewe.applib.core.ui.UIController";

    /** Runner of the start: refuses to run, naming what is out of the build, while the start classes are. */
    public static class StartRunner extends RobolectricTestRunner {
        public StartRunner(Class<?> testClass) throws InitializationError {
            super(requireStartClasses(testClass));
        }
    }

    static Class<?> requireStartClasses(Class<?> testClass) throws InitializationError {
        List<Throwable> missing = new ArrayList<>();
        for (String name : new String[] {APPLICATION, ACTIVITY, APP_UI_CONTROLLER}) {
            try {
                Class.forName(name, false, AppHost.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                missing.add(new IllegalStateException("the start needs " + name + ", which is not in the build"
                        + excludedReason(name)));
            }
        }
        if (!missing.isEmpty()) {
            throw new InitializationError(missing);
        }
        return testClass;
    }

    /** The line of build/excluded/*.txt that keeps the class out, if any. */
    private static String excludedReason(String className) {
        String path = className.replace('.', '/');
        File[] lists = new File("build/excluded").listFiles();
        if (lists != null) {
            for (File list : lists) {
                try {
                    for (String line : Files.readAllLines(list.toPath())) {
                        if (line.startsWith(path + ".")) {
                            return " (" + list.getName() + ": " + line + ")";
                        }
                    }
                } catch (IOException ignored) {
                    // unreadable list: no reason to give
                }
            }
        }
        return "";
    }

    public final XtciServer xtci;
    public final CmpServer cmp;
    public final GeocodingServer geocoder;
    public final DLPServer dlp;
    public final WciServer wci;
    public final SmbServer smb;
    public final VersionCheckServer versionCheck;
    public final SignInServer signIn;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final java.util.Map<Class<? extends android.app.Service>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int serviceStarts;
    private final File shotDir;
    private int shots;
    private Bitmap frame;
    /** A pick that the app asked of the device's own picker (no activity of the app takes it), and who asked. */
    private Intent pickRequest;
    private Activity pickCaller;

    private AppHost() throws IOException, InterruptedException {
        xtci = WciServer.bind(() -> new XtciServer().start(80));
        cmp = new CmpServer().start();
        xtci.cloud(cmp.serviceUrl()); // the offer names the cloud
        geocoder = new GeocodingServer(1000);
        dlp = new DLPServer(new File("stubs/servers/de/obberix/dlp/data"));
        // the development phone case service (HTTPS, port 443, the hosts file's name) with its own certificate
        try {
            wci = new WciServer().start(443);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(wci.socketFactory());
        smb = startSmb();
        // the update check's download hosts (HTTPS, port 443 of their own address in the hosts file)
        try {
            versionCheck = new VersionCheckServer(new File(VERSION_CHECK_DATA), wci.tlsContext()).start(443);
            // the online sources' sign-in pages (HTTPS, port 443 of their own address in the hosts file)
            signIn = new SignInServer(wci.tlsContext()).start(443);
            // the order service's card payment page (HTTPS, port 443 of its own address in the hosts file)
            xtci.startPayments(wci.tlsContext(), 443);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        shotDir = new File(System.getProperty("shots", "target/launch"));
    }

    /**
     * The app tells its server mode (live, test, development) by the order service's address, and
     * some screens need one: the replacement runs on this machine's port 80 under the development
     * server's name, which the tests' hosts file (surefire's jdk.net.hosts.file) resolves to
     * loopback. Another start on this machine may hold the port for a while.
     */
    private static final String XTCI_DEV_URL = "http://txtci01.service.example/xtci2.3/controller";

    /** The update check's files (the app's own version; a higher one in the test check's file). */
    private static final String VERSION_CHECK_DATA = "stubs/servers/de/brilaro/cewe/cewefotowelt/ui/task/store_version_check/server/data";

    /** The network drive's user and password (its host is {@code smb.host()}). */
    public static final String SMB_USER = "anna", SMB_PASSWORD = "secret";

    /**
     * The network drive of the device's home network: the SMB replacement serving the share
     * "photos", a folder "Holiday" of three photos, to {@link #SMB_USER}; on port 445, where jcifs-ng
     * looks for the share list (another start on this machine may hold it for a while).
     */
    private static SmbServer startSmb() throws IOException, InterruptedException {
        java.nio.file.Path holiday = Files.createDirectories(RuntimeEnvironment.getTempDirectory().create("smb-share").resolve("Holiday"));
        for (int i = 0; i < 3; i++) {
            Bitmap bmp = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.HSVToColor(new float[] {120 + i * 40, 0.5f, 0.8f}));
            try (OutputStream os = Files.newOutputStream(holiday.resolve(String.format(Locale.ROOT, "DSC_%04d.jpg", i + 1)))) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
        }
        SmbServer server = new SmbServer(holiday.getParent(), "photos", SMB_USER, SMB_PASSWORD);
        return WciServer.bind(() -> server.start(445));
    }

    /**
     * Starts the servers, points the settings at them and builds the launcher activity. Call at
     * the start of a test of this package: the Application exists, and the start-up chain runs
     * on the main looper, which has not run yet.
     */
    public static AppHost start() throws Exception {
        return start(null);
    }

    /**
     * As {@link #start()}, but the app is started by a link (a browser's VIEW intent of the given
     * URI), as on a device: the intent goes to the activity whose intent filters take it; a null
     * link starts the app from the launcher.
     */
    public static AppHost start(String link) throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no memory; the bitmap memory check needs some.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.totalMem = 2L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // the device creates the manifest's content providers as the app's process starts
        // (Robolectric only when they are first asked); the start-up chain has not run yet
        android.content.pm.ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        providers = providers == null ? new android.content.pm.ProviderInfo[0] : providers;
        java.util.Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder)); // the higher first
        for (android.content.pm.ProviderInfo provider : providers) {
            @SuppressWarnings("unchecked")
            Class<? extends android.content.ContentProvider> cls = (Class<? extends android.content.ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(cls).create(provider);
        }
        // the user allows what the manifest asks for
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        // the device's font provider, which the text renderer waits for, and its address book
        DeviceFonts.install(app);
        DeviceContacts.install();

        // the app's own settings (see the developer console): order service, cloud, design download, geocoder
        SharedPreferencesConfig config = SharedPreferencesConfig.getInstance();
        new CWCXTCIService(config).setXTCIServerData(
                XTCIServerData.create(new URL(XTCI_DEV_URL), new URL(host.xtci.dtdUrl())));
        // entry name of CWMConfiguration.PhotoworldConfiguration.CMP_API_URL_OVERRIDE
        config.getEntry("CMP_API_URL_OVERRIDE").setString(host.cmp.serviceUrl());
        // entry name of CWMConfiguration.PhotoworldConfiguration.DLP_SERVER
        config.getEntry("DLP_SERVER").setString(host.dlp.getApiUrl());
        config.commit();
        Geocoder.setServerUrl(host.geocoder.url());
        // the device's own geocoding service (android.location.Geocoder) asks that geocoder too
        de.brilaro.android.core.geo.ShadowLocationGeocoder.setServerUrl(host.geocoder.url());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, ACTIVITY);
        Intent restart = DeviceStorage.restart(); // the activity that the app's last process was starting
        host.open(link != null ? resolve(link(link)) : restart != null ? restart : launcher);
        return host;
    }

    /** The intent of a link that another app (the browser) hands to the system. */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens a link in the running app, as the browser does: the system hands it to the activity that takes it. */
    public void openLink(String uri) {
        RuntimeEnvironment.getApplication().startActivity(link(uri));
    }

    /**
     * Opens the app from the device's launcher, as a tap on its icon does: the manifest's launcher
     * intent, which starts it in a new task (in the running process).
     */
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The intent with the component that the device gives it: an intent without one goes to the
     * activity of the manifest whose intent filters match it; null when none does.
     */
    private static Intent resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent;
        }
        android.content.pm.ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return found == null || found.activityInfo == null ? null
                : new Intent(intent).setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    /** The main colour of the camera photo IMG_000n that addPhotos gives the device (one colour each, with darker bands of it). */
    public static int photoColour(int n) {
        return Color.HSVToColor(new float[] {((n - 1) * 67) % 360, 0.6f, 0.9f});
    }

    /**
     * Gives the device n photos, as its camera leaves them: small JPEGs IMG_000n.jpg in DCIM/Camera, those
     * that its storage does not hold yet (-Ddevice keeps it), and indexes each photo there in the media
     * store (Robolectric's media provider, whose rows go with the process) as the device's media scanner
     * does: inserted through the content resolver, then given its path and the columns that the scanner fills.
     */
    public static void addPhotos(int n) throws IOException {
        // the device's shared storage lies where a device has it, storage/emulated/0 (the folders
        // source tells the storage roots from that path); the media store writes below it
        java.nio.file.Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage").resolve("emulated/0");
        File camera = Files.createDirectories(storage.resolve("DCIM/Camera")).toFile();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        for (int i = 0; i < n; i++) {
            File photo = new File(camera, String.format(Locale.ROOT, "IMG_%04d.jpg", i + 1));
            if (!photo.exists()) {
                Bitmap bmp = Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(photoColour(i + 1));
                android.graphics.Paint band = new android.graphics.Paint(); // darker bands of its hue at a third of its width and height
                band.setColor(Color.HSVToColor(new float[] {(i * 67) % 360, 0.6f, 0.8f}));
                new android.graphics.Canvas(bmp).drawRect(600, 0, 720, 1200, band);
                new android.graphics.Canvas(bmp).drawRect(0, 400, 1800, 480, band);
                try (OutputStream os = new FileOutputStream(photo)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
                }
                photo.setLastModified(System.currentTimeMillis() - 60_000L * (n - i)); // when it was taken
            }
        }
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File[] photos = camera.listFiles();
        java.util.Arrays.sort(photos);
        for (File photo : photos) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("_display_name", photo.getName());
            row.put("mime_type", "image/jpeg");
            row.put("relative_path", "DCIM/Camera");
            row.put("datetaken", photo.lastModified());
            row.put("width", 1800);
            row.put("height", 1200);
            row.put("orientation", 0);
            android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            row.clear();
            row.put("_data", photo.getPath()); // the camera's own name (the provider gives a name of its own)
            row.put("media_type", android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            row.put("bucket_id", photo.getParent().toLowerCase(Locale.ROOT).hashCode());
            row.put("_size", photo.length());
            row.put("date_modified", photo.lastModified() / 1000);
            row.put("is_pending", 0);
            resolver.update(uri, row, null, null);
        }
    }

    /**
     * Gives the device a position fix at that place, as its GPS and network location providers
     * last reported it (now).
     */
    public static void setDeviceLocation(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }

    /**
     * The user leaves the app: its activities are paused and stopped, not destroyed, as the device
     * leaves them until it ends the process (here with the run; destroying them raced the app's own
     * teardown of their views on its threads: a native crash in Bitmap.recycle now and then); stops
     * the servers.
     */
    public void stop() {
        DeviceStorage.hostStopped();
        for (boolean top = true; !activities.isEmpty(); top = false) {
            try {
                ActivityController<? extends Activity> left = activities.pop();
                (top ? left.pause() : left).stop(); // those beneath the top one are paused already
            } catch (RuntimeException e) { // printed, so that it does not hide the step's own failure
                System.out.println("[host] closing the activity failed: " + e);
            }
        }
        for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> service : services.values()) {
            service.destroy();
        }
        xtci.stop();
        wci.stop();
        smb.stop();
        versionCheck.stop();
        signIn.stop();
        cmp.stop();
        geocoder.close();
        dlp.close();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        int mode = launchMode(intent);
        for (ActivityController<? extends Activity> running : activities) { // top first
            if (mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                break;
            }
            if (cls.isInstance(running.get())) {
                // its launch mode reuses the running one: the activities above it (singleTask) are
                // finished and it gets the intent as its new one, resumed if it was beneath them
                boolean covered = activities.peek() != running;
                while (activities.peek() != running) {
                    activities.pop().close();
                }
                running.newIntent(intent);
                if (covered) {
                    running.resume();
                }
                return;
            }
            if (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
                break;
            }
        }
        if (!activities.isEmpty()) { // as on a device, the one beneath is paused while the started one is up
            activities.peek().pause();
        }
        activities.push(Robolectric.buildActivity(cls, intent).setup().visible());
    }

    /** The launch mode that the manifest gives the intent's activity. */
    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    public Activity activity() {
        return activities.peek().get();
    }

    /** The UI state that the activity's controller shows, or null. */
    public AbsUserInterfaceState<?> state() {
        try {
            Object controller = Class.forName(APP_UI_CONTROLLER).getMethod("getInstance", Context.class).invoke(null, activity());
            return controller == null ? null
                    : ((de.brilaro.android.core.ui.lifecycle.UIController<?>) controller).getCurrentUIS();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper and lets the app's threads work for the given time. What the app's work
     * there throws goes to the uncaught exception handler, as the device's main thread hands it over
     * (the app's crash handler records the crash and ends the process); without one it fails the step.
     */
    public void settle(long millis) throws InterruptedException {
        try {
            runFor(millis);
        } catch (RuntimeException | Error e) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler != null) {
                System.out.println("[host] the app's main thread threw, handed to its uncaught exception handler: " + e);
                e.printStackTrace(System.out);
                handler.uncaughtException(Thread.currentThread(), e);
            }
            throw e;
        }
    }

    private void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        long idled = 0;
        do {
            // the looper's clock follows the time waited, and at least the whole time asked for on a
            // slow machine, so that delayed work (state switch animations that enable the screen) has run
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            idled += 20;
            if (idled % 100 == 0) {
                drawFrames();
            }
            followStartedActivities();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end || idled < millis);
        ShadowLooper.idleMainLooper();
        for (View window : windows()) {
            dropExitedViews(window);
        }
    }

    /**
     * Draws a frame of each window that a view has invalidated since its last frame, as the device's
     * display does (Robolectric draws none): views that draw in steps (the editor's page prepares and
     * animates its elements while it is drawn) go on as on a device.
     */
    private void drawFrames() {
        for (View window : windows()) {
            if (window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() != window.getWidth() || frame.getHeight() != window.getHeight()) {
                    frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                }
                frameTime(window);
                window.draw(new Canvas(frame));
            }
        }
    }

    /**
     * The frame's time, which view animations (a dropped drag view's shrinking) take as their drawing
     * time: the device's frame sets it, a direct draw of the window does not.
     */
    private static void frameTime(View window) {
        Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) {
            org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        }
    }

    /**
     * A screen left with an exit animation (a state switch slides the old one out) stays drawn
     * until the device's frame after the animation's end drops it; Robolectric draws no frames and
     * ends the animation without one, so the old screen would stay drawn over the new one. The
     * host drops such views as that frame does.
     */
    private static void dropExitedViews(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            g.clearDisappearingChildren();
            for (int i = 0; i < g.getChildCount(); i++) {
                dropExitedViews(g.getChildAt(i));
            }
        }
    }

    /**
     * Waits until the start-up chain has replaced the waiting screen or shows a dialog that waits for
     * the user (the crash report after a crash); fails after the time out.
     */
    public AbsUserInterfaceState<?> awaitStart(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            AbsUserInterfaceState<?> uis = state();
            View base = activity().getWindow().getDecorView();
            // a dialog's window above the activity's takes every touch, even one off the screen
            if (uis != null && !uis.getClass().getName().equals(WAIT_STATE) || windowTaking(base, -1, -1) != base) {
                settle(1000); // past the state's appear animation (650 ms), which enables the screen
                return state();
            }
        }
        throw new AssertionError("the start-up chain did not finish within " + timeoutMillis + " ms; screen: "
                + describe());
    }

    // activities that the app started become visible; finished ones go
    private void followStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // the user allows what the app asks for
                ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
                System.out.println("[host] allowing " + String.join(", ", asked.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                continue;
            }
            if (Intent.ACTION_PICK.equals(next.getAction()) && resolve(next) == null) {
                // the device's picker lists the rows of the intent's data; the user picks one (pick)
                pickRequest = next;
                pickCaller = activity();
                System.out.println("[host] the device's picker lists " + pickRows(next.getData()));
                continue;
            }
            Intent target = resolve(next);
            if (target == null) {
                System.out.println("[host] no activity of the device takes the intent, not opened: " + next);
                continue;
            }
            dropFinishedActivities(0); // the finished ones go before the started one comes up
            try {
                open(target);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("[host] could not open " + next + ": " + e);
            }
        }
        startServices(app);
        dropFinishedActivities(1);
    }

    /** Destroys the finished activities, keeping at least that many. */
    private void dropFinishedActivities(int keep) {
        // one that finished beneath the one it started goes first (its window with it)
        for (java.util.Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> below = it.next();
            if (below != activities.peek() && below.get().isFinishing()) {
                it.remove();
                try {
                    below.close(); // paused beneath the one it started
                } catch (RuntimeException e) { // printed, as when the host stops (a view tree that fails to detach)
                    System.out.println("[host] closing the activity failed: " + e);
                }
            }
        }
        while (activities.size() > keep && activity().isFinishing()) {
            ActivityController<? extends Activity> finished = activities.pop();
            try {
                finished.pause().stop().destroy();
            } catch (RuntimeException e) { // printed, as when the host stops (a view tree that fails to detach)
                System.out.println("[host] closing the activity failed: " + e);
            }
            Activity done = finished.get();
            if (activities.isEmpty()) {
                return;
            }
            ActivityController<? extends Activity> caller = activities.peek().restart();
            try { // as the system does: the result goes to who started it for one
                shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            caller.resume();
        }
    }

    // services that the app started run, as the system runs them: created, then given the start command
    private void startServices(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(next.getComponent().getClassName());
                services.computeIfAbsent(cls, c -> Robolectric.buildService(c, null).create()).withIntent(next).startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("[host] could not start the service of " + next + ": " + e);
            }
        }
    }

    // ------------------------------------------------------------------ screen

    /** The visible windows, bottom first (activity, then dialogs and pop-ups). */
    public static List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown()) {
                out.add(v);
            }
        }
        return out;
    }

    /** The UI state class and the texts of the visible views. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        AbsUserInterfaceState<?> uis = state();
        sb.append("activity ").append(activity().getClass().getName())
                .append(", ui state ").append(uis == null ? "none" : uis.getClass().getName()).append('\n');
        for (View w : windows()) {
            sb.append("  window ").append(w.getClass().getSimpleName()).append('\n');
            texts(w, sb);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        CharSequence text = null;
        if (v instanceof TextView) {
            text = ((TextView) v).getText();
            if ((text == null || text.length() == 0) && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "hint: " + ((EditText) v).getHint();
            }
        } else if (v.getContentDescription() != null) {
            text = "desc: " + v.getContentDescription();
        } else if (v instanceof ViewIconTextFixedWidth && v.getWidth() > 0) {
            text = ((ViewIconTextFixedWidth) v).getText();
        }
        if (text != null && text.toString().trim().length() > 0) {
            sb.append("    ").append(v.getClass().getSimpleName());
            String id = idName(v);
            if (id != null) {
                sb.append(" @id/").append(id);
            }
            sb.append(v.isClickable() ? " (clickable)" : "").append(": ")
                    .append(text.toString().replace('\n', ' ')).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return null;
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Prints the screen and saves it as PNG, named after the step. */
    public File show(String step) throws IOException {
        System.out.println("=== screen after " + step + ": " + describe());
        List<View> windows = windows();
        View base = activity().getWindow().getDecorView();
        int w = base.getWidth() > 0 ? base.getWidth() : 360;
        int h = base.getHeight() > 0 ? base.getHeight() : 640;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        for (View win : windows) {
            int[] at = new int[2];
            win.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            frameTime(win);
            win.draw(canvas);
            canvas.restore();
        }
        shotDir.mkdirs();
        File out = new File(shotDir, String.format(Locale.ROOT, "%02d-%s.png", shots++,
                step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("    saved " + out.getPath());
        return out;
    }

    // ------------------------------------------------------------------ steps

    /**
     * Finds a shown view by "@id/name", "@class/SimpleName" (a view that shows no text, such as the
     * editor's page) or by its text (exact first, then contained; a menu bar button's word), top window
     * first; "#n" after it takes the n-th such view (e.g. the second photo tile, "@id/imageView#2").
     */
    public View find(String what) {
        String name = what.matches(".*#\\d+") ? what.substring(0, what.lastIndexOf('#')) : what;
        int nth = name.equals(what) ? 1 : Integer.parseInt(what.substring(what.lastIndexOf('#') + 1));
        List<View> windows = windows();
        for (int pass = 0; pass < 2; pass++) {
            int[] left = {nth};
            for (int i = windows.size() - 1; i >= 0; i--) {
                View found = find(windows.get(i), name, pass == 0, left);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no visible view \"" + what + "\" on the screen: " + describe());
    }

    /** Whether a view is shown, named as for {@link #find(String)}. */
    public boolean shown(String what) {
        try {
            return find(what) != null;
        } catch (AssertionError notShown) {
            return false;
        }
    }

    private static View find(View v, String what, boolean exact, int[] left) {
        if (!v.isShown()) {
            return null;
        }
        if (what.startsWith("@id/")) {
            if (what.substring(4).equals(idName(v)) && --left[0] == 0) {
                return v;
            }
        } else if (what.startsWith("@class/")) {
            if (what.substring(7).equals(v.getClass().getSimpleName()) && --left[0] == 0) {
                return v;
            }
        } else {
            String text = v instanceof TextView ? String.valueOf(((TextView) v).getText())
                    : v.getContentDescription() != null ? v.getContentDescription().toString()
                    : v instanceof ViewIconTextFixedWidth && v.getWidth() > 0 ? String.valueOf(((ViewIconTextFixedWidth) v).getText()) : null;
            if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
                text = ((EditText) v).getHint().toString();
            }
            if (text != null && (exact ? text.trim().equalsIgnoreCase(what.trim())
                    : text.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT))) && --left[0] == 0) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what, exact, left);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view: a touch down and up at its centre, dispatched from its window; "@x,y" taps that point of the screen. */
    public void tap(String what) throws InterruptedException {
        if (what.matches("@\\d+,\\d+")) {
            List<View> windows = windows();
            View top = windows.isEmpty() ? activity().getWindow().getDecorView() : windows.get(windows.size() - 1);
            int[] at = new int[2];
            top.getLocationOnScreen(at);
            String[] xy = what.substring(1).split(",");
            touch(top, Integer.parseInt(xy[0]) - at[0], Integer.parseInt(xy[1]) - at[1], 50);
            return;
        }
        tap(find(what));
    }

    /** Taps the view at its centre (a view that no text or id names, such as the editor's page). */
    public void tap(View v) throws InterruptedException {
        // scrolled into view first, as the user does
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // a frame passes, so that a view just shown is laid out where the touch goes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View root = v.getRootView();
        int[] at = new int[2];
        int[] rootAt = new int[2];
        v.getLocationOnScreen(at);
        root.getLocationOnScreen(rootAt);
        float x = at[0] - rootAt[0] + v.getWidth() / 2f;
        float y = at[1] - rootAt[1] + v.getHeight() / 2f;
        if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
            // a view that no scrolling brings into the window (a list taller than the screen without a
            // scroll view, a page whose tiles still grow): the click goes to what the user taps, the view or
            // the nearest clickable one around it
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            v.performClick();
            return;
        }
        View window = windowTaking(root, x + rootAt[0], y + rootAt[1]);
        int[] windowAt = new int[2];
        window.getLocationOnScreen(windowAt);
        touch(window, x + rootAt[0] - windowAt[0], y + rootAt[1] - windowAt[1], 50);
    }

    /**
     * The window that the device gives a touch at the screen's point: the top one above the view's
     * own that covers the point or, touch modal and focusable (a dialog's), takes every touch (an
     * overlay tip closes on it); a window that is not touchable (a toast) takes none.
     */
    private static View windowTaking(View own, float x, float y) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > windows.indexOf(own) && windows.indexOf(own) >= 0; i--) {
            View w = windows.get(i);
            int flags = ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).flags;
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            boolean covers = x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight();
            boolean modal = (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if ((flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 && (covers || modal)) {
                return w;
            }
        }
        return own;
    }

    /** Holds a finger on the view (found as for {@link #tap(String)}) at its centre for twice the long press timeout. */
    public void hold(String what) {
        View v = find(what);
        float[] at = centreIn(v.getRootView(), v);
        touch(v.getRootView(), at[0], at[1], 2L * android.view.ViewConfiguration.getLongPressTimeout());
    }

    /** A touch down at the point of the window's root view and up the given milliseconds later. */
    private static void touch(View root, float x, float y, long held) {
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x, y, 0);
        // while the finger is down, frames come at the display's pace: Robolectric's unpaused
        // choreographer moves the looper's clock on by a frame for each frame asked for, so a running
        // animation carried the clock past the long press timeout within the 50 ms
        boolean paused = org.robolectric.shadows.ShadowChoreographer.isPaused();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        root.dispatchTouchEvent(down);
        // the finger lifts when it is held out: what the touch set off for later (a tap's long press
        // check) still waits, though the app's work meanwhile moved the looper's clock on; the clock
        // goes on in steps of 50 ms: idled in one go for a held finger, the view's tap check ran only
        // near the lift, and so the long press check that it posts came after it
        for (long lift; (lift = t + held - android.os.SystemClock.uptimeMillis()) > 0; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(lift, 50)));
        }
        root.dispatchTouchEvent(up);
        org.robolectric.shadows.ShadowChoreographer.setPaused(paused);
        down.recycle();
        up.recycle();
    }

    /**
     * Drags as a finger does from the first view to the second (each found as {@link #find} finds it;
     * "@x,y" is that point of the screen, as for {@link #tap(String)}): down at the first's centre, moves
     * in small steps, up at the second's centre, all dispatched from the first's window (a point's: the top one).
     */
    public void drag(String from, String to) throws InterruptedException {
        List<View> windows = windows();
        View root = from.matches("@\\d+,\\d+") ? (windows.isEmpty() ? activity().getWindow().getDecorView()
                : windows.get(windows.size() - 1)) : find(from).getRootView();
        float[] start = pointIn(root, from);
        float[] end = pointIn(root, to);
        long t = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start[0], start[1], 0);
        root.dispatchTouchEvent(down);
        down.recycle();
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
            float x = start[0] + (end[0] - start[0]) * i / steps;
            float y = start[1] + (end[1] - start[1]) * i / steps;
            MotionEvent move = MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
            root.dispatchTouchEvent(move);
            move.recycle();
        }
        ShadowLooper.idleMainLooper();
        MotionEvent up = MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end[0], end[1], 0);
        root.dispatchTouchEvent(up);
        up.recycle();
    }

    /** The point "@x,y" of the screen, or the centre of the view found as {@link #find} finds it, in the coordinates of the root view. */
    private float[] pointIn(View root, String what) {
        if (!what.matches("@\\d+,\\d+")) {
            return centreIn(root, find(what));
        }
        int[] rootAt = new int[2];
        root.getLocationOnScreen(rootAt);
        String[] xy = what.substring(1).split(",");
        return new float[] {Integer.parseInt(xy[0]) - rootAt[0], Integer.parseInt(xy[1]) - rootAt[1]};
    }

    /** The centre of the view in the coordinates of the root view. */
    private static float[] centreIn(View root, View v) {
        int[] at = new int[2];
        int[] rootAt = new int[2];
        v.getLocationOnScreen(at);
        root.getLocationOnScreen(rootAt);
        return new float[] {at[0] - rootAt[0] + v.getWidth() / 2f, at[1] - rootAt[1] + v.getHeight() / 2f};
    }

    /** Types text into the field found by "@id/name", its hint, its text or the label beside it. */
    public void type(String what, String text) {
        View v = find(what);
        if (!(v instanceof EditText) && v.getParent() instanceof ViewGroup) { // a label: the field after it in its row
            ViewGroup row = (ViewGroup) v.getParent();
            for (int i = row.indexOfChild(v) + 1; i < row.getChildCount() && !(v instanceof EditText); i++) {
                v = row.getChildAt(i);
            }
        }
        if (!(v instanceof EditText)) {
            throw new AssertionError(what + " is no text field but " + v.getClass().getName());
        }
        v.requestFocus();
        ((EditText) v).setText(text);
    }

    /**
     * Gives the device a contact with a postal address (the device's address book, {@link DeviceContacts}):
     * "Given Family,street,postal code,city,country".
     */
    public static void addContact(String contact) {
        String[] f = contact.split(",", -1);
        String name = f[0].trim();
        int space = name.lastIndexOf(' ');
        DeviceContacts.add(name.substring(0, Math.max(space, 0)), name.substring(space + 1), f[1].trim(), f[2].trim(),
                f[3].trim(), f[4].trim());
    }

    /** The user picks, in the device's picker that the app opened, the first row that shows the text. */
    public void pick(String text) {
        if (pickRequest == null) {
            throw new AssertionError("the app opened no picker of the device");
        }
        for (String row : pickRows(pickRequest.getData())) {
            if (row.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                Intent picked = new Intent().setData(android.content.ContentUris.withAppendedId(pickRequest.getData(),
                        Long.parseLong(row.substring(0, row.indexOf(':')))));
                shadowOf(pickCaller).receiveResult(pickRequest, Activity.RESULT_OK, picked);
                pickRequest = null;
                return;
            }
        }
        throw new AssertionError("the picker shows no \"" + text + "\": " + pickRows(pickRequest.getData()));
    }

    /** The rows that a picker of the data shows: "id: their texts". */
    private static List<String> pickRows(android.net.Uri data) {
        List<String> rows = new ArrayList<>();
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(data, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                StringBuilder row = new StringBuilder().append(c.getLong(c.getColumnIndexOrThrow("_id"))).append(':');
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getType(i) == android.database.Cursor.FIELD_TYPE_STRING && !c.getColumnName(i).equals("mimetype")) {
                        row.append(' ').append(c.getString(i).replace('\n', ' '));
                    }
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Swipes the shown lists of the top window up by most of their height, as the user does to see the next entries. */
    public void scroll() {
        List<View> windows = windows();
        scrollLists(windows.get(windows.size() - 1));
    }

    private static void scrollLists(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof ViewGroup && v.canScrollVertically(1)) {
            v.scrollBy(0, v.getHeight() * 3 / 4);
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollLists(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Presses the keyboard's action key (search, done, go...) for the field found by "@id/name", its hint or its text. */
    public void imeAction(String what) {
        View v = find(what);
        if (!(v instanceof EditText)) {
            throw new AssertionError(what + " is no text field but " + v.getClass().getName());
        }
        v.requestFocus();
        EditText field = (EditText) v;
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED
                ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
    }

    /** Presses back in the top window. */
    public void back() {
        List<View> windows = windows();
        View top = windows.isEmpty() ? activity().getWindow().getDecorView() : windows.get(windows.size() - 1);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
