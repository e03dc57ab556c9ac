package unnamed;

/** The main dispatcher's holder. */
public final class Dispatcher {
}
