/*
 * Each written field starts with an int header holding the distance to the next field, then the
 * field id. startField writes 0 as that distance and patches it once the next field starts.
 * skipToField walks these headers forward from position and records each id in currentFieldId
 * until endPosition is reached. copyWithIndent creates a nested struct on the same parcel that
 * shares the three field maps.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

/** Parcel-backed structure that records field offsets when writing and seeks fields by id when reading. */
public final class ParcelStruct extends ParcelWriter {
    public final Parcel parcel;
    public final int startPosition;
    public final String indent;
    public final int endPosition;
    /**
     * -1 until the first startField; otherwise the id whose length header still waits to be
     * patched.
     */
    public int lastFieldId = -1;
    /**
     * Offset of the next header for skipToField to read; it starts at startPosition.
     */
    public int position;
    /**
     * Id from the header read most recently, or -1 before any header has been read.
     */
    public int currentFieldId = -1;
    /**
     * Field id mapped to the parcel offset of that field's header, used to patch the length.
     */
    public final SparseIntArray fieldOffsets = new SparseIntArray();

    public ParcelStruct(Parcel p, int startPosition, int endPosition, String indent, FieldMap intMap, FieldMap stringMap, FieldMap bytesMap) {
        super(intMap, stringMap, bytesMap);
        this.parcel = p;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.indent = indent;
    }

    public ParcelStruct(Parcel p) {
        // Covers the parcel from its current position to the end of its data.
        this(p, p.dataPosition(), p.dataSize(), "", new FieldMap(), new FieldMap(), new FieldMap());
    }

    @Override
    public final ParcelStruct copyWithIndent() {
        // The child starts at the parcel's current position and ends at this struct's position, or
        // at its endPosition if nothing has been read yet; indent grows by two spaces.
        return new ParcelStruct(this.parcel, this.parcel.dataPosition(), this.position == this.startPosition ? this.endPosition : this.position, this.indent + "  ", this.intMap, this.stringMap, this.bytesMap);
    }

    /** Advances through the fields until `fieldId` is reached; returns false once a later id is found. */
    @Override
    public final boolean skipToField(int fieldId) {
        int position = this.position;
        while (position < this.endPosition) {
            int currentId = this.currentFieldId;
            if (currentId == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings: for currentId 10 and fieldId 9, "10" sorts
            // before "9", so the scan goes on instead of stopping.
            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            int pos = this.position;
            this.parcel.setDataPosition(pos);
            // A header is read as the distance to the next field followed by its id, and position
            // then moves forward by that distance.
            int nextFieldRelative = this.parcel.readInt();
            this.currentFieldId = this.parcel.readInt();
            position = pos + nextFieldRelative;
            this.position += nextFieldRelative;
        }
        // Reached once the walk passes endPosition; true only if the last header read carries the
        // wanted id.
        return this.currentFieldId == fieldId;
    }

    @Override
    public final void startField(int fieldId) {
        int i = this.lastFieldId;
        SparseIntArray sparseIntArray = this.fieldOffsets;
        // Writes the distance from the previous field's header to here into that header; for
        // example, a header at 100 with the write position at 140 gets 40. The write position is
        // then restored.
        if (i >= 0) {
            int offset = sparseIntArray.get(i);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(offset);
            this.parcel.writeInt(dataPosition - offset);
            this.parcel.setDataPosition(dataPosition);
        }
        this.lastFieldId = fieldId;
        sparseIntArray.put(fieldId, this.parcel.dataPosition());
        // Placeholder length that the next startField overwrites.
        this.parcel.writeInt(0);
        this.parcel.writeInt(fieldId);
    }
}
