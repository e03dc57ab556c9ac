package unnamed;

/** A lifecycle that owners expose to observers. */
public abstract class ie {
}
