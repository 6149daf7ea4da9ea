package app.payflow;

/**
 * Holds the suspended state of transitionTo; k re-enters transitionTo with this object to resume
 * it.
 */
public final class FlowResumeB extends R0.c_2 {

    public Object savedArg;

    public PaymentStateMachine savedOwner;

    public d1.m savedHandle;

    public Object result;

    public int label;

    public final PaymentStateMachine owner;

    public FlowResumeB(PaymentStateMachine owner, R0.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object k(Object obj) {
        this.result = obj;
        // The sign bit marks a resume. transitionTo is re-entered with a null argument, so what it
        // needs comes from this object.
        this.label |= Integer.MIN_VALUE;
        return PaymentStateMachine.transitionTo(this.owner, null, this);
    }
}
