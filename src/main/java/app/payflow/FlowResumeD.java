package app.payflow;

/**
 * Holds the suspended state of runRequest, including savedCounter; k resumes runRequest with this
 * object.
 */
public final class FlowResumeD extends R0.c_2 {

    public PaymentStateMachine savedOwner;

    public int savedCounter;

    public Object result;

    public int label;

    public final PaymentStateMachine owner;

    public FlowResumeD(PaymentStateMachine owner, R0.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits still hold the stored resume
        // point.
        this.label |= Integer.MIN_VALUE;
        return this.owner.runRequest(this);
    }
}
