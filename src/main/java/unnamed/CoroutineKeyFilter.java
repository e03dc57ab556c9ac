/*
 * A key that narrows a base key through a transformer; a filter built on another filter takes that
 * filter's base key, so filters do not nest.
 */
package unnamed;

public final class CoroutineKeyFilter implements Key {
    public final Transformer safeCast;
    public final Key baseKey;

    public CoroutineKeyFilter(Key key, Transformer transformer) {
        key.getClass();
        this.safeCast = transformer;
        this.baseKey = key instanceof CoroutineKeyFilter ? ((CoroutineKeyFilter) key).baseKey : key;
    }

    /**
     * A null result is passed through, but a result that is not an Element throws
     * ClassCastException.
     */
    public final Element applyFilter(CoroutineDispatcher element) {
        return (Element) this.safeCast.transform(element);
    }
}
