/*
 * A class setup installs an executor service factory and initialises Exec once. Each test then
 * draws its executors from Exec and reads task results through await. The tests cover a value, a
 * returned err and a thrown exception, and combining tasks with withAll and whenDone. They also
 * cover interrupting a sleeping task and posting to the main executor, whose work runs only when
 * the Robolectric main looper is idled.
 */
package std.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import io.IOErr;
import std.Lang;
import std.None;
import std.Result;

/**
 * Tasks and executors as the application sets them up (Forked executors, main looper as the main
 * executor): values, errs and exceptions all arrive at await, tasks combine, and an interrupt ends
 * a waiting task as Interrupted.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @BeforeClass
    public static void setUpExecutorsLikeTheApplication() {
        // The factory uses only the maximum size. It builds every executor service in a thread
        // group named after Exec, under the uppermost thread group.
        Exec.setExecutorServiceFactory((core, max, keepAlive, unit, queue, factory) ->
                new ForkedExecutorService(max, new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), Exec.class.getName())));
        // The factory is installed before init, once for the whole class.
        Exec.init();
    }

    @Test
    public void awaitGivesTheValueTheErrOrTheException() {
        Task<Boolean> ok = Task.create(Exec.inBackground(), () -> Result.ok(!Exec.isMainThread()));
        assertTrue(ok.await().get());

        Task<Integer> err = Task.create(Exec.inBackground(), () -> Result.err(new IOErr(IOErr.IOErrType.NotFound, "gone")));
        Result<Integer, AsyncErr> errResult = err.await();
        // An err returned by the callable arrives as a Failed AsyncErr with the IOErr in its cause
        // chain.
        assertEquals(AsyncErr.AsyncErrType.Failed, errResult.getErr().getType());
        assertTrue(Lang.traceContains(errResult.getErr(), IOErr.class));

        Task<Integer> thrown = Task.create(Exec.inBackground(), () -> {
            throw new IllegalStateException("boom");
        });
        Result<Integer, AsyncErr> thrownResult = thrown.await();
        assertTrue(thrownResult.hasErr());
        assertTrue(Lang.traceContains(thrownResult.getErr(), IllegalStateException.class));
    }

    @Test
    public void whenDoneAndWithAllCombineResults() {
        Task<Integer> a = Task.create(Exec.inBackground(), () -> Result.ok(20));
        Task<Integer> b = Task.create(Exec.inLimitedBackground(), () -> Result.ok(22));
        // withAll hands over the results in argument order, so the sum is 20 + 22 = 42.
        Task<Integer> sum = Task.withAll(Exec.inBackground(), (List<Result<?, AsyncErr>> results) ->
                Result.ok((Integer) results.get(0).get() + (Integer) results.get(1).get()), a, b);
        assertEquals(42, sum.await().get().intValue());

        Task<String> described = sum.whenDone(Exec.blocking(), r -> Result.ok("sum " + r.get()));
        assertEquals("sum 42", described.await().get());

        Task<Integer> failed = Task.create(Exec.inBackground(), () -> Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "no")));
        // Index 1 is the failed task's result, whose err is passed on, so the combined task fails.
        Task<Integer> withFailed = Task.withAll(Exec.inBackground(), results ->
                results.get(1).hasErr() ? Result.err(results.get(1).getErr()) : Result.ok(0), a, failed);
        assertTrue(withFailed.await().hasErr());
    }

    @Test
    public void interruptEndsAWaitingTaskAsInterrupted() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean sawInterrupt = new AtomicBoolean();
        Task<None> slow = Task.create(Exec.inBackground(), () -> {
            started.countDown();
            try {
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                sawInterrupt.set(true);
            }
            return Result.none();
        });
        // The latch makes the interrupt arrive while the task is sleeping, not before it has
        // started.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        slow.interrupt();

        Result<None, AsyncErr> result = slow.await();
        // The task still returns none after catching the interrupt, yet await reports it as
        // Interrupted.
        assertEquals(AsyncErr.AsyncErrType.Interrupted, result.getErr().getType());
        assertTrue(Interrupt.isInterrupt(result.getErr()));
        // The pause gives the background thread time to set the flag after await has returned.
        Lang.sleep(200, TimeUnit.MILLISECONDS);
        assertTrue(sawInterrupt.get());
    }

    @Test
    public void mainExecutorRunsOnTheMainLooper() {
        AtomicBoolean ranOnMain = new AtomicBoolean();
        assertTrue(Exec.inMain().submit(() -> ranOnMain.set(Exec.isMainThread())).isOk());
        // Submitting only queues the work. It runs on the main thread once idleMainLooper drains
        // the main looper.
        assertFalse(ranOnMain.get());
        ShadowLooper.idleMainLooper();
        assertTrue(ranOnMain.get());
    }
}
