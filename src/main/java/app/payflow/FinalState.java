package app.payflow;

/**
 * A payment that ended. A request for one ends the flow: nothing reloads after it, and further
 * requests fail.
 */
public enum FinalState {
    PAID,
    CANCELLED,
    FAILED
}
