package de.brilaro.cewe.cewefotowelt.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import de.brilaro.core.io.UtilFile;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.TempDirectory;

/**
 * The device's storage across the app's processes ({@code -Ddevice=<dir>}): a device keeps the app's
 * files when the app's process ends, and the system starts the process again for an activity that the
 * app was starting as it ended (the management console's Reload starts {@code RestartActivity} and
 * ends the process). The app's storage (the start's temporary folder: the app's data, the shared
 * storage) lies in the directory, at the same paths in each start on it, as the app writes it; when
 * the app ends its process, the host keeps that activity start there too, and a start with the same
 * directory begins with them: the storage before the Application is created (the start's test class
 * has the Application created lazily), then that activity.
 */
final class DeviceStorage {
    private static final String FILES = "files", RESTART = "restart";
    private static File dir;
    private static volatile boolean hostRunning;

    private DeviceStorage() {
    }

    /**
     * Before the Application is created: the start's temporary folder is the directory's storage (none
     * yet: a new device), so that the app finds its files at the paths that it wrote, as on a device.
     */
    static void resume(String device) throws IOException {
        if (device == null) {
            return;
        }
        dir = new File(device);
        Path files = Files.createDirectories(dir.toPath().toAbsolutePath().normalize().resolve(FILES));
        RuntimeEnvironment.setTempDirectory(new TempDirectory() {
            @Override
            public Path getBasePath() {
                return files;
            }

            @Override
            public Path create(String name) {
                return createIfNotExists(name);
            }

            @Override
            public Path createIfNotExists(String name) {
                try {
                    return Files.createDirectories(files.resolve(name));
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        });
        hostRunning = true;
        System.setSecurityManager(new ProcessEnd());
    }

    /** The host stops: an exit after it is the test runner's, not the app's. */
    static void hostStopped() {
        hostRunning = false;
    }

    /** The activity start that the app's last process left (then taken), or null. */
    static Intent restart() throws IOException {
        File file = dir == null ? null : new File(dir, RESTART);
        if (file == null || !file.isFile()) {
            return null;
        }
        String uri = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.delete(file.toPath());
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Runs the start command ({@link Launch}) with the device directory, its camera's photos and steps
     * in a process of its own, as the user runs it (this JVM's options and class path), on a new device
     * (the directory emptied first), its output into log; returns its exit status.
     */
    static int runStart(File device, int photos, String steps, File log) throws IOException, InterruptedException {
        UtilFile.deleteRecursive(device);
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Ddevice=" + device.getAbsolutePath());
        command.add("-Dphotos=" + photos);
        command.add("-Dsteps=" + steps);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("org.junit.runner.JUnitCore");
        command.add(Launch.class.getName());
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
    }

    /**
     * The app's next process on a device ({@code target/<name>}) whose earlier process ran the steps
     * with the camera's photos ({@link #runStart}, its output in {@code target/<name>.log}) and ended:
     * started on the kept storage with the photos that it holds, on the developer view that the ended
     * process starts again (the developer mode stays on). The caller stops the host.
     */
    static AppHost nextProcess(String name, int photos, String steps) throws Exception {
        return nextProcess(name, photos, steps, 0, "UIS_Development");
    }

    /**
     * As {@link #nextProcess(String, int, String)}, for an earlier process that ended with the given
     * status (10: the app's crash handler ended it); the next start has shown that screen (null after
     * a crash: none yet, the crash report's dialog waits for the user before the UI controller exists).
     */
    static AppHost nextProcess(String name, int photos, String steps, int ended, String screen) throws Exception {
        File device = new File("target/" + name);
        File log = new File("target/" + name + ".log");
        int status = runStart(device, photos, steps, log);
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertEquals(output, ended, status);
        assertTrue(output, output.contains("[host] the app's process ended (status " + ended + ")"));

        resume(device.getPath());
        AppHost.addPhotos(0); // the kept camera photos, indexed anew
        AppHost host = AppHost.start();
        try {
            Object shown = host.awaitStart(ProductFlows.TIMEOUT);
            assertEquals(screen, shown == null ? null : shown.getClass().getSimpleName());
        } catch (Throwable t) {
            host.stop();
            throw t;
        }
        return host;
    }

    /** The app's process ends (System.exit while the host runs): its storage and its pending activity start are kept. */
    private static final class ProcessEnd extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
            // the host asks nothing else of the JVM's permissions
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
            // as above
        }

        @Override
        public void checkExit(int status) {
            if (!hostRunning) {
                return;
            }
            hostRunning = false;
            try {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                if (next != null) {
                    Files.write(dir.toPath().resolve(RESTART), next.toUri(Intent.URI_INTENT_SCHEME).getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("[host] the app's process ended (status " + status + "); the device keeps its storage in "
                        + dir + (next == null ? "" : " and starts it again for " + next.getComponent().getShortClassName())
                        + ": start with -Ddevice=" + dir);
            } catch (IOException | RuntimeException e) {
                System.out.println("[host] keeping the device's storage failed: " + e);
            }
        }
    }
}
