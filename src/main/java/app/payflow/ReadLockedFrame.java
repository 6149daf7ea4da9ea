package app.payflow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Holds the suspended state of readLocked; invokeSuspend re-enters readLocked with this object to resume it.
 */
public final class ReadLockedFrame extends ContinuationImpl {

    public PaymentStateMachine savedOwner;

    public Object result;

    public Mutex savedLock;

    public int label;

    public final PaymentStateMachine owner;

    public ReadLockedFrame(PaymentStateMachine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits still hold the stored resume
        // point.
        this.label |= Integer.MIN_VALUE;
        return PaymentStateMachine.readLocked(this.owner, this);
    }
}
