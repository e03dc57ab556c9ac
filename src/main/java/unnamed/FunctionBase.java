package unnamed;

/** Marker of the function interfaces. */
public interface FunctionBase {
}
