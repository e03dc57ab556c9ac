/*
 * Immutable record of one print job: identifiers, the printer used, page count, status and
 * message. copy builds a new record with new pages, state and message. equals and hashCode cover
 * all seven fields in the same order, and toJson writes them out.
 */
package unnamed;

import org.json.JSONObject;

public final class JobRecord {

    public final String id;
    public final long timestamp;

    public final String printerId;

    public final String printerName;
    public final int pages;

    public final JobStatus state;

    public final String message;

    // Copies the record; bit 0x10 of the mask keeps the current page count.
    public static JobRecord copy(JobRecord record, int pages, JobStatus state, String message, int mask) {
        // Id, timestamp and printer fields always carry over, and state and message always come
        // from the arguments. For example, mask 0x10 keeps record.pages, while mask 0 takes the
        // pages argument.
        String id = record.id;
        long timestamp = record.timestamp;
        String printerId = record.printerId;
        String printerName = record.printerName;
        int newPages = (mask & 0x10) != 0 ? record.pages : pages;
        return new JobRecord(id, timestamp, printerId, printerName, newPages, state, message);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof JobRecord)) {
            return false;
        } else {
            JobRecord other = (JobRecord) obj;
            // Strings are compared null-safely with Intrinsics.areEqual, numbers by value and the
            // status enum by identity. The first mismatch returns false.
            if (!Intrinsics.areEqual(this.id, other.id)) {
                return false;
            } else if (this.timestamp != other.timestamp) {
                return false;
            } else if (!Intrinsics.areEqual(this.printerId, other.printerId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.printerName, other.printerName)) {
                return false;
            } else if (this.pages != other.pages) {
                return false;
            } else if (this.state != other.state) {
                return false;
            } else {
                return Intrinsics.areEqual(this.message, other.message);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a multiplier of 31 in the same order equals checks them, so
        // equal records give equal hashes.
        int hash = this.id.hashCode() * 31;
        hash = (Long.hashCode(this.timestamp) + hash) * 31;
        hash = (this.printerId.hashCode() + hash) * 31;
        hash = (this.printerName.hashCode() + hash) * 31;
        hash = HashCodes.addInt(this.pages, hash, 31);
        hash = (this.state.hashCode() + hash) * 31;
        return this.message.hashCode() + hash;
    }

    public final JSONObject toJson() {
        // JSONObject.put declares the checked JSONException. The catch rethrows it unchanged
        // through sneakyThrow, so callers get the original exception even though toJson declares
        // none.
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("timestamp", timestamp);
            json.put("printerId", printerId);
            json.put("printerName", printerName);
            json.put("pages", pages);
            // The status is written as its value field, not its enum name.
            json.put("state", state.value);
            json.put("message", this.message);
            return json;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    public final String toString() {
        return "JobRecord(id="
                + this.id
                + ", timestamp="
                + this.timestamp
                + ", printerId="
                + this.printerId
                + ", printerName="
                + this.printerName
                + ", pages="
                + this.pages
                + ", state="
                + this.state
                + ", message="
                + this.message
                + ")";
    }

    public JobRecord(String id, long timestamp, String printerId, String printerName, int pages, JobStatus state, String message) {
        super();
        this.id = id;
        this.timestamp = timestamp;
        this.printerId = printerId;
        this.printerName = printerName;
        this.pages = pages;
        this.state = state;
        this.message = message;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
