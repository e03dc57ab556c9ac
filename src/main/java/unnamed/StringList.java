/*
 * Read-only list view over a matcher's groups. Nothing is copied, so each get reads the matcher as
 * it is at that moment.
 */
package unnamed;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** The groups of a match as a list; an unmatched group is null. */
public final class StringList extends AbstractList<String> {
    private final Matcher matcher;

    public StringList(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        return matcher.group(index);
    }

    @Override
    public int size() {
        // groupCount excludes group 0, which is why one is added.
        return matcher.groupCount() + 1;
    }
}
