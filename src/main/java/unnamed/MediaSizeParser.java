/*
 * Turns a media name into a MediaSize in thousandths of an inch using the first match of a shared
 * pattern, with width from group 1, height from group 2 and the unit from group 3.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MediaSizeParser {
    public static final PatternHolder sizePattern = new PatternHolder(1);

    public static MediaSize parseMediaSize(String mediaName) {
        RegexMatch matchResult;
        int width;
        Matcher matcher = ((Pattern) sizePattern.pattern).matcher(mediaName);

        if (matcher.find(0)) {
            matchResult = new RegexMatch(matcher, mediaName);
        } else matchResult = null;

        if (matchResult == null) return null;

        double widthNumber = Double.parseDouble((String) ((StringList) matchResult.getGroups())
                .get(1));
        double heightNumber = Double.parseDouble((String) ((StringList) matchResult.getGroups())
                .get(2));

        // Sizes are stored in thousandths of an inch
        double milsPerUnit;
        // A unit ending in mm scales by about 39.37 per millimetre; any other unit counts as whole
        // inches at 1000 each.
        if (StringUtils.endsWith((String) ((StringList) matchResult.getGroups())
                .get(3), "mm")) {
            milsPerUnit = 39.37007874015748;
        } else {
            milsPerUnit = 1000.0;
        }

        // The cast truncates: a width of 210 in mm gives 210 × 39.37 = 8267.7, stored as 8267.
        width = (int) (widthNumber * milsPerUnit);
        int height = (int) (heightNumber * milsPerUnit);
        // Sizes that truncate to zero or below yield null, just as a name with no match does.
        if (width <= 0 || height <= 0) return null;

        return new MediaSize(mediaName, width, height);
    }
}
