/*
 * Acts as a flow collector whose emit depends on kind. Kind 0 reloads the PaymentStateMachine
 * target unless its state holder already holds a FinalState. Kind 1 hands each value to a
 * Consumer. Any other kind stores the value in an ObjectRef and throws AbortFlowException, so
 * collection ends after the first value.
 */
package app.payflow;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public final class DispatchLambda implements FlowCollector {

    public final int kind;

    public final Object target;

    public DispatchLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        if (this.kind == 0) {
            PaymentStateMachine owner = (PaymentStateMachine) this.target;
            // reload unless the state has already reached its final form
            if (!(owner.stateHolder.current() instanceof FinalState)) {
                Object outcome = PaymentStateMachine.reload(owner, true, continuation);
                // Returning the suspension marker lets the collecting coroutine pause until reload
                // resumes it.
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return outcome;
                }
            }
            return Unit.INSTANCE;
        }
        if (this.kind == 1) {
            ((Consumer) this.target).accept(obj);
            return Unit.INSTANCE;
        }
        // keeps the received value and stops the collection
        ((Ref.ObjectRef) this.target).element = obj;
        throw new AbortFlowException(this);
    }
}
