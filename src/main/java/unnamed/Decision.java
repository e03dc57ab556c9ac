/*
 * UNDECIDED is one shared value, told apart from other Incomplete states by identity.
 */
package unnamed;

/**
 * The state of a continuation that has been neither resumed nor cancelled yet.
 */
public enum Decision implements Incomplete {
    UNDECIDED
}
