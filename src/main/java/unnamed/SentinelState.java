/*
 * Marker object with a symbol and a kind number. toString wraps the symbol in angle brackets,
 * giving for example <CANCELLED>.
 */
package unnamed;

/** A named marker object, compared by identity. */
public final class SentinelState {
    public final String symbol;
    public final int kind;

    public SentinelState(String symbol, int kind) {
        this.symbol = symbol;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
