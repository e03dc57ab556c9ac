package unnamed;

/** A two-argument function. */
public interface ab extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
