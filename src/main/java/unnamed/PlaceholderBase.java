package unnamed;

/**
 * Base of Placeholder; it has no members.
 */
public class PlaceholderBase {
}
