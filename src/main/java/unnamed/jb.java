package unnamed;

/**
 * A reference to a top-level function, named by its owner class and JVM signature.
 */
public abstract class jb extends FunctionReferenceBase {
    public jb(Class owner, String signature) {
        super(owner, signature);
    }
}
