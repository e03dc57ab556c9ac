package unnamed;

/**
 * Declares no members. All behavior comes from af.
 */
public final class Placeholder extends af {}
