/*
 * Keeps a payment flow's state both in a file and in memory, and changes it only through queued
 * requests. request puts a state and its handle on an unlimited channel. runRequest takes them one
 * at a time and passes each to transitionTo, which refuses once the state is a FinalState;
 * otherwise it sets the memory state and calls writeLocked. writeLocked writes under the per-path
 * mutex, then emits the state on the per-path flow that every machine on that file collects.
 * readFile turns the file's text back into a state, either directly or through readLocked.
 */
package app.payflow;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import model.KeyValue;

/**
 * One payment flow's state, kept as text in a file and in memory in stateHolder. Requests are
 * served in order by runRequest. Every machine on the same file shares one lock and one update
 * flow: each write notifies them all, and each reloads the file until its state is final.
 */
public final class PaymentStateMachine {

    /**
     * Keyed by absolute path, so two File objects naming one file by different relative paths
     * still get one mutex; nothing in this class removes an entry.
     */
    private static final ConcurrentHashMap<String, Mutex> LOCKS = new ConcurrentHashMap<>();

    /**
     * No replay, a buffer of 64 and DROP_OLDEST, so tryEmit always succeeds. A collector more than
     * 64 updates behind loses the oldest, and a collector that starts later sees only later
     * writes.
     */
    private static final ConcurrentHashMap<String, MutableSharedFlow<Object>> UPDATES = new ConcurrentHashMap<>();

    public final File file;

    /**
     * Written by readFile and transitionTo, and read by the request loop and by collectors, which
     * may run on other threads.
     */
    public final StateHolder stateHolder = new StateHolder();

    public final Mutex lock;

    public final MutableSharedFlow<Object> updates;

    /**
     * Unlimited capacity, so send never suspends; requests wait here until runRequest takes them
     * in arrival order.
     */
    private final Channel<KeyValue> requests = ChannelKt.Channel(Channel.UNLIMITED, BufferOverflow.SUSPEND, null);

    private final CoroutineScope scope;

    /**
     * The first read takes no mutex, so the constructor never suspends; when the file does not
     * exist the state stays null.
     */
    public PaymentStateMachine(File file, CoroutineScope scope) {
        String key = file.getAbsolutePath();
        this.file = file;
        this.scope = scope;
        // computeIfAbsent creates each value at most once per key, even when constructors race, so
        // machines on one path share a single mutex and a single flow.
        this.lock = LOCKS.computeIfAbsent(key, path -> MutexKt.Mutex(false));
        this.updates = UPDATES.computeIfAbsent(key, path -> SharedFlowKt.MutableSharedFlow(0, 64, BufferOverflow.DROP_OLDEST));
        reload(this, false, null);
        // Undispatched, so that the machine hears every write made after it is built.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, (receiver, continuation) -> this.updates.collect(new DispatchLambda(0, this), continuation));
        // The request loop and the collector above both belong to scope; cancelling scope ends
        // both.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (receiver, continuation) -> this.runRequest(continuation));
    }

    /**
     * Queues a move to state. The handle completes with the state once it is written, or
     * exceptionally when the write fails or the flow has already ended.
     */
    public final CompletableDeferred<Object> request(Object state) {
        // The handle has no parent job, so failing one request cancels nothing else.
        CompletableDeferred<Object> handle = CompletableDeferredKt.CompletableDeferred((Job) null);
        KeyValue request = new KeyValue(state, handle);
        // Undispatched, so the send runs in the caller's thread before launch returns and never
        // suspends. Requests are therefore queued in call order: request("a") then request("b")
        // are served a, then b.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, (receiver, continuation) -> this.requests.send(request, continuation));
        return handle;
    }

    /**
     * With requireLock false it reads at once and returns Unit, ignoring continuation, so the
     * constructor can pass null. With true it may return COROUTINE_SUSPENDED while readLocked
     * waits for the mutex.
     */
    public static Object reload(PaymentStateMachine owner, boolean requireLock, Continuation continuation) {
        if (requireLock) {
            return readLocked(owner, continuation);
        }
        owner.readFile();
        return Unit.INSTANCE;
    }

    /**
     * Label 0 is the first entry. Label 1 resumes after lock() suspended, with owner and lock
     * restored from the frame.
     */
    public static Object readLocked(PaymentStateMachine owner, Continuation continuation) {
        ReadLockedFrame frame;
        // Only a frame marked by its invokeSuspend is reused. Any other continuation is a new
        // caller and gets a fresh frame that wraps it.
        if (continuation instanceof ReadLockedFrame && (((ReadLockedFrame) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ReadLockedFrame) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ReadLockedFrame(owner, (ContinuationImpl) continuation);
        }

        Object result = frame.result;
        Mutex lock;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                lock = owner.lock;
                frame.savedOwner = owner;
                frame.savedLock = lock;
                // The label is stored before lock() so that, if the lock suspends, the resume
                // lands in case 1.
                frame.label = 1;
                if (lock.lock(null, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                lock = frame.savedLock;
                owner = frame.savedOwner;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }

        // Unlocked in finally, so a read that throws still frees the mutex for every machine on
        // the file.
        try {
            owner.readFile();
        } finally {
            lock.unlock(null);
        }
        return Unit.INSTANCE;
    }

    /**
     * Takes the per-path mutex the same way readLocked does, then writes the memory state as text.
     */
    public static Object writeLocked(PaymentStateMachine owner, Continuation continuation) {
        WriteLockedFrame frame;
        if (continuation instanceof WriteLockedFrame && (((WriteLockedFrame) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (WriteLockedFrame) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new WriteLockedFrame(owner, (ContinuationImpl) continuation);
        }

        Object result = frame.result;
        Mutex lock;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                lock = owner.lock;
                frame.savedOwner = owner;
                frame.savedLock = lock;
                frame.label = 1;
                if (lock.lock(null, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                lock = frame.savedLock;
                owner = frame.savedOwner;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }

        // The state is read only after the mutex is held. String.valueOf writes FinalState.PAID as
        // "PAID", the name readFile maps back.
        Object state = owner.stateHolder.current();
        try {
            FilesKt.writeText(owner.file, String.valueOf(state), Charsets.UTF_8);
        } finally {
            // If writeText throws, the exception passes the unlock and skips the emit, so a failed
            // write is never announced.
            lock.unlock(null);
        }
        // Runs after the unlock, so collectors woken by it can take the mutex at once.
        owner.updates.tryEmit(state);
        return Unit.INSTANCE;
    }

    /**
     * request.first is the target state and request.second the caller's handle. Each path
     * completes the handle once: exceptionally for an ended flow or a failed write, otherwise with
     * the state.
     */
    public static Object transitionTo(PaymentStateMachine owner, KeyValue request, Continuation continuation) {
        TransitionToFrame frame;
        if (continuation instanceof TransitionToFrame && (((TransitionToFrame) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (TransitionToFrame) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new TransitionToFrame(owner, (ContinuationImpl) continuation);
        }

        Object result = frame.result;
        Object state;
        CompletableDeferred handle;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                state = request.first;
                handle = (CompletableDeferred) request.second;
                // Once final, every later state is refused, even another FinalState. After PAID,
                // request(CANCELLED) fails with "payment flow already ended: PAID".
                if (owner.stateHolder.current() instanceof FinalState) {
                    handle.completeExceptionally(new IllegalStateException("payment flow already ended: " + owner.stateHolder.current()));
                    return Unit.INSTANCE;
                }
                // Set before the write, because writeLocked takes what it writes from stateHolder.
                owner.stateHolder.set(state);
                frame.savedArg = state;
                frame.savedOwner = owner;
                frame.savedHandle = handle;
                frame.label = 1;
                // A write that fails without suspending throws here; one that fails after
                // suspending comes back as a failed result in case 1. Both only fail the handle,
                // so runRequest carries on.
                try {
                    if (writeLocked(owner, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                    }
                } catch (Throwable e) {
                    handle.completeExceptionally(e);
                    return Unit.INSTANCE;
                }
                break;
            case 1:
                state = frame.savedArg;
                handle = frame.savedHandle;
                try {
                    ResultKt.throwOnFailure(result);
                } catch (Throwable e) {
                    handle.completeExceptionally(e);
                    return Unit.INSTANCE;
                }
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }

        // Completes with the requested state, which is what the caller's await returns.
        handle.complete(state);
        return Unit.INSTANCE;
    }

    /**
     * Serves the queued requests in order, for as long as the machine's scope lives; savedCounter
     * is how many it has served.
     */
    public final Object runRequest(Continuation continuation) {
        RunRequestFrame frame;
        if (continuation instanceof RunRequestFrame && (((RunRequestFrame) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (RunRequestFrame) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new RunRequestFrame(this, (ContinuationImpl) continuation);
        }

        Object result = frame.result;
        PaymentStateMachine owner;
        // How many transitions have run; it survives suspension in frame.savedCounter.
        int counter;
        Object received = null;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                owner = this;
                counter = 0;
                break;
            // receive had suspended; result is the request it delivered, so the loop goes straight
            // to transitionTo.
            case 1:
                counter = frame.savedCounter;
                owner = frame.savedOwner;
                ResultKt.throwOnFailure(result);
                received = result;
                break;
            // transitionTo had suspended and has now finished, so it is counted and the loop goes
            // back to receiving.
            case 2:
                counter = frame.savedCounter;
                owner = frame.savedOwner;
                ResultKt.throwOnFailure(result);
                counter++;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }

        // Never returns normally. It leaves by suspending or by an exception, such as the
        // cancellation thrown through throwOnFailure when the scope ends.
        while (true) {
            // Saved before each call that may suspend, so a resume at either label restores both
            // values.
            frame.savedOwner = owner;
            frame.savedCounter = counter;
            if (received == null) {
                frame.label = 1;
                received = owner.requests.receive(frame);
                if (received == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return received;
                }
            }
            frame.label = 2;
            if (transitionTo(owner, (KeyValue) received, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            counter++;
            received = null;
        }
    }

    /** A FinalState's name reads back as that FinalState; any other text is a state in progress. */
    private void readFile() {
        // A missing file leaves the state as it was, null for a new machine.
        if (!this.file.exists()) {
            return;
        }
        String text = FilesKt.readText(this.file, Charsets.UTF_8);
        Object state = text;
        // Names are compared exactly: "PAID" becomes FinalState.PAID, but "paid" or "PAID\n" stays
        // text.
        for (FinalState end : FinalState.values()) {
            if (end.name().equals(text)) {
                state = end;
            }
        }
        this.stateHolder.set(state);
    }
}
