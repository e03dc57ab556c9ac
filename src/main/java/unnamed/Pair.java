package unnamed;

/** Two values; the key names the first, as in a map entry. */
public class Pair<K, V> {
    public final K key;
    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Pair && ObjectUtils.areEqual(key, ((Pair) other).key) && ObjectUtils.areEqual(value, ((Pair) other).value);
    }

    @Override
    public int hashCode() {
        return Endpoints.hashOf(key) * 31 + Endpoints.hashOf(value);
    }

    @Override
    public String toString() {
        return "(" + key + ", " + value + ")";
    }
}
