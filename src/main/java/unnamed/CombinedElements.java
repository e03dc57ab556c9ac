package unnamed;

/**
 * A u4 context of several elements: left holds the earlier ones and element the last one added.
 * Keys are unique, since Timeouts.plusElement removes an element's key before adding it.
 */
public final class CombinedElements implements u4 {
    public final u4 left;
    public final s4 element;

    public CombinedElements(u4 left, s4 element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public Object f(Object initial, ab operation) {
        return operation.invoke(left.f(initial, operation), element);
    }

    @Override
    public u4 h(u4 context) {
        return Timeouts.plusElement(this, context);
    }

    @Override
    public s4 k(t4 key) {
        s4 found = element.k(key);
        return found != null ? found : left.k(key);
    }

    @Override
    public u4 o(t4 key) {
        if (element.k(key) != null) {
            return left;
        }
        u4 rest = left.o(key);
        if (rest == left) {
            return this;
        }
        return rest == h7.d ? element : new CombinedElements(rest, element);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + element + "]";
    }
}
