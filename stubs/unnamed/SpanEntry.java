// Stand-in for Flutter's accessibility StringAttribute: a span of label text and its kind.
package unnamed;

public class SpanEntry {
    /** Kinds of span; their order is what Format.spanKind returns. */
    public enum Type {
        SPELLOUT,
        LOCALE
    }

    public final int start;
    public final int end;
    public final Type type;

    public SpanEntry(int start, int end, Type type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }
}
