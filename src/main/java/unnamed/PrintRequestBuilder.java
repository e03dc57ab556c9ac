package unnamed;

import android.content.Context;

import java.util.List;

public final class PrintRequestBuilder {
    public final Context context;
    public DartEntrypoint session;
    public boolean duplex;
    public List documents;
    public boolean fitToPage;
    public String jobName;

    /**
     * Defaults are fit-to-page on and duplex off. The other fields stay null until set.
     */
    public PrintRequestBuilder(HostContext hostContext) {
        this.context = hostContext;
        this.fitToPage = true;
        this.duplex = false;
    }
}
