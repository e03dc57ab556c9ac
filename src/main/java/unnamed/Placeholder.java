package unnamed;

/**
 * Declares no members. All behavior comes from PlaceholderBase.
 */
public final class Placeholder extends PlaceholderBase {}
