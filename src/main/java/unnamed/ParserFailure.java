/*
 * The final state of a check chain: it keeps the failing value, the check's name, parser and mode
 * for reporting, and ignores every later check.
 */
package unnamed;

/**
 * The result of a failed check: value did not pass the check named name. A failed check has no
 * value, so getState is null, and further checks keep this first failure.
 */
public final class ParserFailure extends PrintUtils {
    public final Object value;
    public final String name;
    public final PrinterChannelHandler parser;
    public final int mode;

    public ParserFailure(Object value, String name, PrinterChannelHandler parser, int mode) {
        this.value = value;
        this.name = name;
        this.parser = parser;
        this.mode = mode;
    }

    @Override
    public Object getState() {
        return null;
    }

    @Override
    public PrintUtils withName(String name, Transformer transformer) {
        // Returning this without running transformer turns every later check into a no-op.
        return this;
    }

    @Override
    public String toString() {
        return "ParserFailure(" + name + ", value=" + value + ")";
    }
}
