package unnamed;

import java.util.HashMap;

/** Cache of reflective lookups (methods, classes) by class name, shared between parcel readers and writers. */
public final class FieldMap extends HashMap<String, Object> {
}
