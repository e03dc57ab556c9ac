/*
 * Pairs a regex matcher with the text it searched.
 */
package unnamed;

import java.util.regex.Matcher;

/** One match of a pattern in its input. */
public final class RegexMatch {
    private final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /** The groups, 0 being the whole match. */
    public Object getGroups() {
        // The list reads the matcher live, so it follows later changes to the matcher.
        return new StringList(matcher);
    }
}
