/*
 * toString gives only the name, so a marker prints as, e.g., BROKEN in state strings.
 */
package unnamed;

/**
 * A named marker a channel cell or receive call holds; compared by identity.
 */
public final class ChannelToken {
    public final String name;

    public ChannelToken(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
