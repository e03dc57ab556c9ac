/*
 * key and value, and first and second, always hold the same two values, set once in the
 * constructor. equals and hashCode use only key and value, so pairs with equal contents match
 * whatever their type arguments.
 */
package unnamed;

/** Two values; the key names the first, as in a map entry. */
public class Pair<K, V> {
    public final K key;
    public final V value;
    /** The same values as key and value, under their pair names. */
    public final K first;
    public final V second;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
        this.first = key;
        this.second = value;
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
