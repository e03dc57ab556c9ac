package unnamed;

/**
 * A task for a worker pool: d is when it was submitted, e whether it blocks its thread.
 */
public abstract class jl implements Runnable {
    public long d;
    public boolean e;

    public jl(long d, boolean e) {
        this.d = d;
        this.e = e;
    }
}
