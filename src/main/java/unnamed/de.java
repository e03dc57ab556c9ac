package unnamed;

/** Lambda base with an arity. */
public abstract class de extends ArityLambda {
    public de(int arity) {
        super(arity);
    }
}
