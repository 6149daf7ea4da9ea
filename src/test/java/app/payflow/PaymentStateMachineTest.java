/*
 * Drives PaymentStateMachine on real files in a temporary folder, with an Unconfined scope so that
 * launched coroutines run in the calling thread up to their first suspension. Results are read by
 * blocking on the request handles. The tests cover writes spreading to every machine on a file and
 * stopping at a FinalState, the order of queued requests, and recovery from a failed write.
 */
package app.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric, as in the app: kotlinx looks for android.os.Build, which only works there. */
@RunWith(RobolectricTestRunner.class)
public class PaymentStateMachineTest {
    /**
     * A fresh folder per test gives each test's files their own absolute paths, so the static
     * locks and flows keyed by path are not shared between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Unconfined runs launched work at once in the thread that starts or resumes it, so the
     * asserts after a call already see its effects.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined());

    @After
    public void stop() {
        // Ends every machine's request loop and update collectors, which would otherwise outlive
        // the test.
        CoroutineScopeKt.cancel(scope, null);
    }

    private static Object await(CompletableDeferred<Object> handle) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (receiver, continuation) -> handle.await(continuation));
    }

    private static void assertFails(CompletableDeferred<Object> handle) throws Exception {
        try {
            await(handle);
            fail("request was served");
        } catch (Exception expected) {
            // A Deferred completed with an exception reports isCancelled, so this is how a failed
            // request shows.
            assertTrue(handle.isCancelled());
        }
    }

    private Job collect(PaymentStateMachine machine, DispatchLambda collector) {
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, (receiver, continuation) -> machine.updates.collect(collector, continuation));
    }

    @Test
    public void requestsMoveWriteAndReachEveryMachineOnTheFileUntilTheFinalState() throws Exception {
        File file = folder.newFile("payment.state");
        Files.writeString(file.toPath(), "created");
        PaymentStateMachine first = new PaymentStateMachine(file, scope);
        PaymentStateMachine second = new PaymentStateMachine(file, scope);
        // second read "created" in its own constructor, before any request.
        assertEquals("created", second.stateHolder.current());

        assertEquals("paying", await(first.request("paying")));
        assertEquals("paying", Files.readString(file.toPath()));
        // second never made a request; its state follows through the update its collector received
        // from first's write.
        assertEquals("paying", second.stateHolder.current());

        assertEquals(FinalState.PAID, await(first.request(FinalState.PAID)));
        assertEquals(FinalState.PAID, second.stateHolder.current());
        assertEquals(FinalState.PAID, new PaymentStateMachine(file, scope).stateHolder.current());

        // The file is forced back to text and an update is sent by hand. Both machines are
        // expected to stay at PAID, and both must refuse new requests.
        Files.writeString(file.toPath(), "paying");
        first.updates.tryEmit("paying");
        assertEquals(FinalState.PAID, first.stateHolder.current());
        assertEquals(FinalState.PAID, second.stateHolder.current());
        assertFails(first.request("paying"));
        assertFails(second.request(FinalState.CANCELLED));
    }

    @Test
    public void queuedRequestsAreServedInOrderAndForwarded() throws Exception {
        PaymentStateMachine machine = new PaymentStateMachine(folder.newFile("payment.state"), scope);
        List<Object> seen = new ArrayList<>();
        collect(machine, new DispatchLambda(1, (Consumer<Object>) seen::add));
        Ref.ObjectRef<Object> firstSeen = new Ref.ObjectRef<>();
        Job taker = collect(machine, new DispatchLambda(2, firstSeen));

        // Holding the shared mutex stops the first write inside writeLocked, so nothing is emitted
        // until the unlock lets a, b and c through in order.
        assertTrue(machine.lock.tryLock(null));
        List<CompletableDeferred<Object>> handles = List.of(machine.request("a"), machine.request("b"), machine.request("c"));
        assertTrue(seen.isEmpty());
        machine.lock.unlock(null);

        for (CompletableDeferred<Object> handle : handles) {
            await(handle);
        }
        assertEquals(List.of("a", "b", "c"), seen);
        assertEquals("c", Files.readString(machine.file.toPath()));
        assertEquals("a", firstSeen.element);
        // The second collector is expected to take only the first update, "a", and its job to end
        // as cancelled.
        assertTrue(taker.isCancelled());
    }

    @Test
    public void aFailedWriteFailsItsRequestAndTheNextIsStillServed() throws Exception {
        // The parent directory does not exist, so the constructor's read finds no file and the
        // first write throws.
        File missing = new File(folder.getRoot(), "missing/payment.state");
        PaymentStateMachine machine = new PaymentStateMachine(missing, scope);
        assertFails(machine.request("paying"));
        // Once the directory exists, the same machine serves the next request: the loop outlived
        // the failure, and the state never became final.
        assertTrue(missing.getParentFile().mkdir());
        assertEquals("paying", await(machine.request("paying")));
    }
}
