package unnamed;

/** A function without parameters. */
public interface la extends FunctionBase {
    Object a();
}
