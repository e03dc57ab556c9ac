/*
 * Maps each of the three alignments to the number written after the alignment command.
 */
package unnamed;

/** Text alignment; value is the ESC a argument. */
public enum Alignment {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    public final int value;

    Alignment(int value) {
        this.value = value;
    }
}
