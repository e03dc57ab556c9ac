package unnamed;

/** Marker of the function interfaces that report their arity. */
public interface FunctionType {
}
