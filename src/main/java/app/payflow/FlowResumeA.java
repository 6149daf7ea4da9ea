package app.payflow;

/**
 * Holds the suspended state of readLocked; k re-enters readLocked with this object to resume it.
 */
public final class FlowResumeA extends R0.c_2 {

    public PaymentStateMachine savedOwner;

    public Object result;

    public l1.c_2 savedLock;

    public int label;

    public final PaymentStateMachine owner;

    public FlowResumeA(PaymentStateMachine owner, R0.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits still hold the stored resume
        // point.
        this.label |= Integer.MIN_VALUE;
        return PaymentStateMachine.readLocked(this.owner, this);
    }
}
