// Stand-in for the embedding's record of a pressed key: its physical key id.
package unnamed;

public final class KeyRecord {
    public final long id;

    public KeyRecord(long id) {
        this.id = id;
    }
}
