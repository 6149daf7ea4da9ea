package app.payflow;

/**
 * kind selects the branch: 0 reloads the owner, 1 forwards the value, and any other kind stores it
 * and throws.
 */
public final class DispatchLambda implements g1.e_2 {

    public final int kind;

    public final Object target;

    public DispatchLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object d(Object obj, P0.d_2 continuation) {
        int mode = this.kind;
        if (mode == 0) {
            PaymentStateMachine owner = (PaymentStateMachine) this.target;
            // reload unless the state has already reached its final form
            if (!(owner.stateHolder.current() instanceof FinalState)) {
                Object outcome = PaymentStateMachine.reload(owner, true, continuation);
                // A suspended reload is returned unchanged so that the caller suspends too.
                if (outcome == Q0.a_2.COROUTINE_SUSPENDED) {
                    return outcome;
                }
            }
            return M0.h_2.a;
        }
        if (mode == 1) {
            ((B.a_2) this.target).accept(obj);
            return M0.h_2.a;
        }
        // keeps the received value and stops the collection
        ((X0.o_2) this.target).a = obj;
        throw new h1.a_2(this);
    }
}
