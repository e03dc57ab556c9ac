package unnamed;

public abstract class ContextElement implements s4 {
    public final t4 key;

    public ContextElement(t4 key) {
        this.key = key;
    }

    @Override
    public final Object f(Object initial, ab operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final t4 getKey() {
        return this.key;
    }

    @Override
    public final u4 h(u4 context) {
        return Timeouts.plusElement(this, context);
    }

    @Override
    public s4 k(t4 key) {
        key.getClass();
        if (ObjectUtils.equal(getKey(), key)) {
            return this;
        }
        return null;
    }

    @Override
    public u4 o(t4 key) {
        key.getClass();
        if (ObjectUtils.equal(getKey(), key)) {
            return h7.d;
        }
        return this;
    }
}
