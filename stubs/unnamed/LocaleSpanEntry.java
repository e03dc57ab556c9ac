// Stand-in for Flutter's accessibility LocaleStringAttribute: a span of label text in a language.
package unnamed;

public final class LocaleSpanEntry extends SpanEntry {
    /** BCP 47 language tag. */
    public final String language;

    public LocaleSpanEntry(int start, int end, String language) {
        super(start, end, Type.LOCALE);
        this.language = language;
    }
}
