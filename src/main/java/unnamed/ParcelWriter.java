/*
 * Subclasses write and read a stream of fields. The three FieldMap caches are passed in so that
 * the children made by copyWithIndent reuse them instead of building their own.
 */
package unnamed;

/**
 * Base of the versioned parcels: fields are written with a header each and read back by id. The
 * lookup caches are shared with the child parcels.
 */
public abstract class ParcelWriter {
    /**
     * One lookup cache each for int, string and byte fields.
     */
    public final FieldMap intMap;
    public final FieldMap stringMap;
    public final FieldMap bytesMap;

    public ParcelWriter(FieldMap intMap, FieldMap stringMap, FieldMap bytesMap) {
        this.intMap = intMap;
        this.stringMap = stringMap;
        this.bytesMap = bytesMap;
    }

    /** A child parcel for a nested structure, sharing this parcel's caches. */
    public abstract ParcelWriter copyWithIndent();

    /** Moves to the field with this id; false if it is absent. */
    public abstract boolean skipToField(int fieldId);

    /** Writes the header of the field with this id. */
    public abstract void startField(int fieldId);
}
