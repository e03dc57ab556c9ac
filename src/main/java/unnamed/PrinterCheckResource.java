package unnamed;

/** A resource a suspended printer check keeps open. */
public interface PrinterCheckResource {
}
