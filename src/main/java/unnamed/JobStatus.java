package unnamed;

import java.util.List;

public final class JobStatus {
    public final int state;
    public final List reasons;

    public JobStatus(int jobState, List reasons) {
        this.state = jobState;
        this.reasons = reasons;
    }

    @Override
    public final String toString() {
        return "JobStatus(state=" + this.state + ", reasons=" + this.reasons + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof JobStatus))
            return false;

        JobStatus jobStatus = (JobStatus) other;

        // reasons must be non-null, because equals and hashCode call it directly.
        return this.state == jobStatus.state && reasons.equals(jobStatus.reasons);
    }

    @Override
    public final int hashCode() {
        // Gives state*31 plus the reasons hash, using the same fields as equals.
        return reasons.hashCode() + (Integer.hashCode(state) * 31);
    }
}
