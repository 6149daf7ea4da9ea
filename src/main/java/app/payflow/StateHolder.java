package app.payflow;

/**
 * A payment flow's state in memory: a FinalState, or the text of a state in progress.
 */
public final class StateHolder {

    private volatile Object state;

    public final Object current() {
        return this.state;
    }

    final void set(Object state) {
        this.state = state;
    }
}
