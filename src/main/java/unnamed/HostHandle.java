package unnamed;

/** The host a listener registry talks to. */
public interface HostHandle {
}
