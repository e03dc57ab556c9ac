// Stand-in for the embedding's callback run when an old surface is let go.
package unnamed;

public interface DetachCallback {
    void run();
}
