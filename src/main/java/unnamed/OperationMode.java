/*
 * Holds a mode number; with no equals override, two instances compare by identity.
 */
package unnamed;

/**
 * A numbered operation mode; PrintUtils holds the shared instances for 0, 1 and 2.
 */
public final class OperationMode {
    public final int mode;

    public OperationMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "OperationMode(" + mode + ")";
    }
}
