package unnamed;

/**
 * Base of the holder types; it has no members.
 */
public class HolderBase {
}
