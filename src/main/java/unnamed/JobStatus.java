package unnamed;

/** State of a job in the print history. value is the string stored in the history JSON. */
public enum JobStatus {
    QUEUED("queued"),
    PRINTING("printing"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled");

    public static final JobStatusValues VALUES = new JobStatusValues(values());

    public final String value;

    JobStatus(String value) {
        this.value = value;
    }
}
