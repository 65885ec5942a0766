/*
 * Three plain JUnit tests cover std.Result, Optional and Err with IOErr, SocketErr and AsyncErr
 * values. They check mapping, failing and recovering results, Optional's treatment of null, and
 * searching and formatting an err's cause chain.
 */
package std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.UnknownHostException;

import org.junit.Test;

import de.brilaro.core.concurrent.Interrupt;
import io.IOErr;
import io.SocketErr;
import std.concurrent.AsyncErr;

/**
 * Result, Optional and Err as the data sources and tasks hand failures on: values are mapped, errs
 * pass untouched, and an err's cause chain is searched through nested errs and exceptions.
 */
public class ResultOptionalErrTest {

    @Test
    public void resultMapsValuesAndHandsErrsOn() {
        Result<Integer, IOErr> ok = Result.ok(20);
        assertEquals(Integer.valueOf(42), ok.map(v -> v + 22).get());
        assertEquals("20", ok.flatMap(v -> Result.<String, IOErr>ok(v.toString())).get());
        // failIf turns the ok value 20 into an err because 20 > 10.
        assertTrue(ok.failIf(v -> v > 10, new IOErr(IOErr.IOErrType.Other, "too big")).hasErr());

        IOErr gone = new IOErr(IOErr.IOErrType.NotFound, "gone");
        Result<Integer, IOErr> err = Result.err(gone);
        // Mapping an err skips the function and keeps the same err instance.
        assertSame(gone, err.map(v -> v + 1).getErr());
        assertTrue(err.isErr(IOErr.IOErrType.NotFound));
        assertEquals(Integer.valueOf(-1), err.getOrDefault(-1));
        // recoverIf replaces the err with 7 because its predicate holds for NotFound.
        assertEquals(Integer.valueOf(7), err.recoverIf(e -> e.getType() == IOErr.IOErrType.NotFound, 7).get());
        assertEquals("NotFound", err.mapErr(e -> e.getType().name()).getErr());
        try {
            err.get();
            fail("get on an err must panic");
        } catch (Panic p) {
            // Get on an err throws a Panic whose cause is an ErrException carrying the original
            // err.
            assertSame(gone, ((Err.ErrException) p.getCause()).getErrCause());
        }
    }

    @Test
    public void optionalNeverHoldsNull() {
        // A null value makes an empty Optional, and so does mapping to null below.
        assertTrue(Optional.some(null).isEmpty());
        assertEquals("x", Optional.some("x").get(""));
        assertFalse(Optional.some("x").map(v -> null).isPresent());
        assertEquals(Integer.valueOf(1), Optional.some("x").map(String::length).asNullable());
        assertNull(Optional.none().asNullable());
        assertEquals("fallback", Optional.<String>none().getOrDefault("fallback"));
    }

    @Test
    public void errCauseChainIsSearchedThroughErrsAndExceptions() {
        IOErr io = IOErr.fromException(new UnknownHostException("photo.example"));
        assertEquals(IOErr.IOErrType.Socket, io.getType());
        AsyncErr failed = new AsyncErr(AsyncErr.AsyncErrType.Failed, io);

        // The search walks from the AsyncErr through its IOErr to a SocketErr of type UnknownHost,
        // so the matching branch wins over the unmatched fallback.
        String how = Lang.matchTrace(failed, Lang.unmatched(v -> "other"),
                Lang.is(SocketErr.class, SocketErr.SocketErrType.UnknownHost, e -> "offline"));
        assertEquals("offline", how);
        // the exception form carries the err, and a search through an exception finds it again
        assertTrue(Lang.traceContains(new RuntimeException(failed.asException()), SocketErr.class));
        assertTrue(Lang.traceContains(failed, UnknownHostException.class));

        String text = Err.ErrFormatter.Compact.format(failed);
        // The compact form writes one err per line, joined by caused by lines, and ends with the
        // exception's text.
        assertTrue(text, text.startsWith("AsyncErr(Failed)\ncaused by IOErr(Socket)\ncaused by SocketErr(UnknownHost)"));
        assertTrue(text, text.endsWith("java.net.UnknownHostException: photo.example"));

        // The ENOSPC text in the message is enough to classify the IOException as NotEnoughSpace.
        assertEquals(IOErr.IOErrType.NotEnoughSpace, IOErr.fromException(new IOException("write failed: ENOSPC (No space left on device)")).getType());
        assertTrue(Interrupt.traceContainsInterrupt(new AsyncErr(AsyncErr.AsyncErrType.Failed, new InterruptedException())));
        assertFalse(Interrupt.traceContainsInterrupt(failed));
    }
}
