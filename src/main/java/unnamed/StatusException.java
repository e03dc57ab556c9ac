package unnamed;

/** Error carrying a code, a message and optional details. */
public final class StatusException extends RuntimeException {
    /**
     * Machine-readable code and arbitrary details, which may be null, travel with the message.
     */
    public final java.lang.String code;
    public final Object details;

    public StatusException(java.lang.String code, java.lang.String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
