package app.payflow;

/**
 * Holds the suspended state of writeLocked; k re-enters writeLocked with this object to resume it.
 */
public final class FlowResumeC extends R0.c_2 {

    public PaymentStateMachine savedOwner;

    public Object result;

    public l1.c_2 savedLock;

    public int label;

    public final PaymentStateMachine owner;

    public FlowResumeC(PaymentStateMachine owner, R0.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks a resumed call, while the lower bits still hold the stored resume
        // point.
        this.label |= Integer.MIN_VALUE;
        return PaymentStateMachine.writeLocked(this.owner, this);
    }
}
