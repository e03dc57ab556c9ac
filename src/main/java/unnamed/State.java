package unnamed;

/**
 * A state a SyncQueue is put in; states are compared by identity.
 */
public final class State {
}
