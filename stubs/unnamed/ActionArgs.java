// Stand-in for the arguments of an accessibility action (no Flutter semantics tree here).
package unnamed;

public final class ActionArgs {
}
