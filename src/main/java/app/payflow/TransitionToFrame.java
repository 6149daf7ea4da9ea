/*
 * Stores what a transitionTo call needs across a suspension: the saved argument, the owner, the
 * CompletableDeferred handle, the last resume result and the step label.
 */
package app.payflow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Holds the suspended state of transitionTo; invokeSuspend re-enters transitionTo with this object to resume
 * it.
 */
public final class TransitionToFrame extends ContinuationImpl {

    public Object savedArg;

    public PaymentStateMachine savedOwner;

    public CompletableDeferred savedHandle;

    public Object result;

    public int label;

    public final PaymentStateMachine owner;

    public TransitionToFrame(PaymentStateMachine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit on label tells transitionTo that this frame is being resumed, and it is
        // re-entered with a null argument.
        this.label |= Integer.MIN_VALUE;
        return PaymentStateMachine.transitionTo(this.owner, null, this);
    }
}
