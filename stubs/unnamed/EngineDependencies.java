// Stand-in for the engine's optional dependencies (none here).
package unnamed;

public final class EngineDependencies {
}
