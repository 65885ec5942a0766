/*
 * Declares anonymous ServiceDSL.Module subclasses, whose fields state what each module requires
 * and exports, on a container from ContainerFactory. Starts are followed by waitFor, which polls
 * module status while idling the Robolectric main looper. Export lambdas append their names to the
 * shared order list, which is how start order and the number of export runs are checked.
 */
package std.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import std.Lang;
import std.services.ServiceContainer.DeclaredModule;
import std.services.ServiceContainer.ServiceStatus;

/**
 * The service container that the activity and application build their modules with: require,
 * export and After decide the start order, runOnce fires once an export runs and then removes
 * itself, and a failing export leaves its module Failed with the cause.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceContainerTest {

    static class Config {
    }

    /**
     * Db keeps the Config it was built with, so the test can see that its require was filled.
     */
    static class Db {
        final Config config;

        Db(Config config) {
            this.config = config;
        }
    }

    static class Ui {
    }

    /**
     * JUnit creates a new test-class instance for each test method, so every test gets its own
     * container and order list.
     */
    private final ServiceContainer container = ContainerFactory.create();
    private final ServiceContainerHolder holder = () -> container;
    /**
     * Synchronized because export lambdas may append from a thread other than the test's.
     */
    private final List<String> order = Collections.synchronizedList(new ArrayList<>());

    private DeclaredModule declareConfig() {
        return container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<Config> config = () -> {
                order.add("config");
                return new Config();
            };
        });
    }

    /**
     * Polls every 5 ms for up to 10 seconds. Each pass first idles the main looper so posted work
     * can run, and the test fails once the deadline passes.
     */
    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Lang.sleep(5, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void startCreatesRequiredAndAfterModulesFirst() {
        declareConfig();
        Db[] db = new Db[1];
        // The require field is never assigned here; the assertion on db's config expects it to be
        // filled before the export runs.
        container.declare(new ServiceDSL.Module() {
            ServiceDSL.require<Config> config;
            ServiceDSL.export<Db> export = () -> {
                order.add("db");
                db[0] = new Db(config.require());
                return db[0];
            };
        });
        DeclaredModule ui = container.declare(new ServiceDSL.Module() {
            // Only Ui is started, yet the expected order has Config and Db run first, so After
            // pulls Db in ahead of this export.
            @ServiceDSL.After(Db.class)
            ServiceDSL.export<Ui> export = () -> {
                order.add("ui");
                return new Ui();
            };
        });

        container.start(Ui.class);
        waitFor("ui running", () -> ui.getStatus() == ServiceStatus.Running);

        assertEquals(Arrays.asList("config", "db", "ui"), order);
        assertNotNull(db[0].config);
        assertTrue(ui.exportsType(Ui.class));
    }

    @Test
    public void runOnceRunsWhenTheExportRunsAndRemovesItself() {
        DeclaredModule config = declareConfig();
        List<Config> got = Collections.synchronizedList(new ArrayList<>());
        // runOnce declares its own module through the holder, which is why two modules are awaited
        // before start.
        DeclaredModule once = Services.runOnce(holder, ServiceDSL.ifExport(Config.class, ServiceStatus.Running),
                Config.class, got::add);
        waitFor("declarations", () -> container.getModules().size() == 2);
        assertTrue(got.isEmpty());

        container.start(Config.class);
        // Needs both the callback to have received the Config and the run-once module to be gone
        // from the container.
        waitFor("run once", () -> got.size() == 1 && !container.getModules().contains(once));
        assertEquals(ServiceStatus.Running, config.getStatus());

        // a later run of the export finds no run-once module any more
        container.stop(config);
        waitFor("stopped", () -> config.getStatus() == ServiceStatus.Stopped);
        container.start(Config.class);
        waitFor("running again", () -> config.getStatus() == ServiceStatus.Running);
        // One more idle gives any late run-once callback its chance, so got still holding one item
        // proves it did not fire again.
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals(Arrays.asList("config", "config"), order);
    }

    @Test
    public void failingExportLeavesTheModuleFailedWithItsCause() {
        DeclaredModule broken = container.declare(new ServiceDSL.Module() {
            ServiceDSL.export<Db> export = () -> {
                throw new IllegalStateException("no database");
            };
        });
        DeclaredModule missing = container.declare(new ServiceDSL.Module() {
            ServiceDSL.require<Config> config;
            // This export itself cannot fail, so the module can fail only through its unmet
            // require.
            ServiceDSL.export<Ui> export = Ui::new;
        });

        container.start(Db.class);
        container.start(Ui.class);
        waitFor("both failed", () -> broken.getStatus() == ServiceStatus.Failed && missing.getStatus() == ServiceStatus.Failed);

        assertFalse(broken.getErrors().isEmpty());
        assertTrue(Lang.traceContains(broken.getErrors().get(0).getError(), IllegalStateException.class));
        // nothing exports the required Config
        assertTrue(Lang.traceContains(missing.getErrors().get(0).getError(), ImplServiceContainer.DependencyNotResolvable.class));
        assertSame(container, broken.getContainer());
    }

    @Test
    public void sameModuleDeclaredTwiceIsAddedOnce() {
        ServiceDSL.Module module = new ServiceDSL.Module() {
            ServiceDSL.export<Config> config = Config::new;
        };
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // Exceptions thrown on other threads would not fail the test by themselves, so the default
        // handler collects them for the assertion below. The finally puts the old handler back for
        // later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            container.declare(module);
            container.declare(module);
            DeclaredModule ui = container.declare(new ServiceDSL.Module() {
                ServiceDSL.export<Ui> export = Ui::new;
            });
            // Seeing ui listed is the point where both earlier declarations of the same instance
            // are expected to be handled.
            waitFor("declarations", () -> container.getModules().contains(ui));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(2, container.getModules().size());
    }
}
