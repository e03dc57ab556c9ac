/*
 * Only kind 1 exists. Its groups are width, height and unit, and decimals are allowed: "_8.5x11in"
 * gives 8.5, 11 and in.
 */
package unnamed;

import java.util.regex.Pattern;

/** A compiled pattern; kind 1 is the size at the end of an IPP media name, e.g. "_210x297mm". */
public final class PatternHolder {
    public final Object pattern;

    public PatternHolder(int kind) {
        if (kind != 1) throw new IllegalArgumentException("No pattern of kind " + kind);
        this.pattern = Pattern.compile("_(\\d+(?:\\.\\d+)?)x(\\d+(?:\\.\\d+)?)(mm|in)$");
    }
}
