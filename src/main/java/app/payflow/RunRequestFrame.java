package app.payflow;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of runRequest, including savedCounter; invokeSuspend resumes runRequest with this
 * object.
 */
public final class RunRequestFrame extends ContinuationImpl {

    public PaymentStateMachine savedOwner;

    public int savedCounter;

    public Object result;

    public int label;

    public final PaymentStateMachine owner;

    public RunRequestFrame(PaymentStateMachine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits still hold the stored resume
        // point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runRequest(this);
    }
}
