package de.brilaro.cewe.cewefotowelt.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import de.brilaro.core.io.UtilFile;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's storage across the app's processes ({@code -Ddevice=<dir>}): a device keeps the app's
 * files when the app's process ends, and the system starts the process again for an activity that the
 * app was starting as it ended (the management console's Reload starts {@code RestartActivity} and
 * ends the process). When the app ends its process, the host keeps the app's storage (Robolectric's
 * temporary folder of the start: the app's data, the shared storage) and that activity start in the
 * directory; a start with the same directory begins with them: the files before the Application is
 * created (the start's test class has the Application created lazily), then that activity.
 */
final class DeviceStorage {
    private static final String FILES = "files", RESTART = "restart";
    /** The network drive's share, which each start makes anew (it is the home network's, not the device's). */
    private static final String NOT_THE_DEVICES = "smb-share";
    private static File dir;
    private static volatile boolean hostRunning;

    private DeviceStorage() {
    }

    /**
     * Before the Application is created: the kept storage of the directory (none: a new device) into
     * this start's temporary folder; the app's process end keeps it there again.
     */
    static void resume(String device) throws IOException {
        if (device == null) {
            return;
        }
        dir = new File(device);
        Path kept = dir.toPath().resolve(FILES);
        if (Files.isDirectory(kept)) {
            copy(kept, RuntimeEnvironment.getTempDirectory().getBasePath());
        }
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
     * Runs the start command ({@link Launch}) with the device directory and steps in a process of its
     * own, as the user runs it (this JVM's options and class path), on a new device (the directory
     * emptied first), its output into log; returns its exit status.
     */
    static int runStart(File device, String steps, File log) throws IOException, InterruptedException {
        UtilFile.deleteRecursive(device);
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Ddevice=" + device.getAbsolutePath());
        command.add("-Dsteps=" + steps);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("org.junit.runner.JUnitCore");
        command.add(Launch.class.getName());
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start().waitFor();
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
                UtilFile.deleteRecursive(dir);
                Path files = dir.toPath().resolve(FILES);
                // the app's threads still write (a preferences commit moves its file aside while it writes
                // it anew): the storage is copied again until a copy finds it as the one before, as the
                // device's storage holds what they had written when the process ended
                String before = null;
                for (int pass = 0; pass < 50; pass++) {
                    UtilFile.deleteRecursive(files.toFile());
                    String found = copy(RuntimeEnvironment.getTempDirectory().getBasePath(), Files.createDirectories(files));
                    if (found != null && found.equals(before)) {
                        break;
                    }
                    before = found;
                    Thread.sleep(100);
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                if (next != null) {
                    Files.write(dir.toPath().resolve(RESTART), next.toUri(Intent.URI_INTENT_SCHEME).getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("[host] the app's process ended (status " + status + "); the device keeps its storage in "
                        + dir + (next == null ? "" : " and starts it again for " + next.getComponent().getShortClassName())
                        + ": start with -Ddevice=" + dir);
            } catch (IOException | InterruptedException | RuntimeException e) {
                System.out.println("[host] keeping the device's storage failed: " + e);
            }
        }
    }

    /**
     * Copies the tree; returns what it found (each file with its size and last change), or null when
     * a file went or changed while it was copied.
     */
    private static String copy(Path from, Path to) throws IOException {
        StringBuilder found = new StringBuilder();
        boolean[] changed = {false};
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
                Path relative = from.relativize(path);
                if (relative.startsWith(NOT_THE_DEVICES)) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                Files.createDirectories(to.resolve(relative.toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                String file = from.relativize(path) + " " + attrs.size() + " " + attrs.lastModifiedTime();
                try {
                    Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                    BasicFileAttributes after = Files.readAttributes(path, BasicFileAttributes.class);
                    changed[0] |= after.size() != attrs.size() || !after.lastModifiedTime().equals(attrs.lastModifiedTime());
                } catch (java.nio.file.NoSuchFileException gone) {
                    changed[0] = true; // deleted or renamed by the app meanwhile
                }
                found.append(file).append('\n');
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path path, IOException gone) {
                changed[0] = true;
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path path, IOException gone) {
                changed[0] |= gone != null;
                return FileVisitResult.CONTINUE;
            }
        });
        return changed[0] ? null : found.toString();
    }
}
