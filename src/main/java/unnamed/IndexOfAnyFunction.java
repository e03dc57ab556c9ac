/*
 * Search step that finds the first of the given chars at or after a start index and returns
 * Pair(index, 1), or null when none occurs; for chars {',', ';'}, "a;b" searched from 0 yields
 * Pair(1, 1).
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class IndexOfAnyFunction implements Function2 {
    public final char[] chars;

    public IndexOfAnyFunction(char[] chars) {
        this.chars = chars;
    }

    @Override
    public final Object invoke(Object charSequence, Object startIndex) {
        CharSequence sequence = (CharSequence) charSequence;
        int start = (Integer) startIndex;
        sequence.getClass();
        int index = StringUtils.indexOfAny(sequence, this.chars, start, false);
        if (index >= 0) {
            Integer distance = index;
            Integer length = 1;
            return new Pair(distance, length);
        }
        return null;
    }
}
