// Stand-in for Flutter's DartExecutor: the engine's messenger, and the entrypoint it was asked to run.
package unnamed;

import java.util.List;

public final class DartExecutor {
    public final DartMessenger binaryMessenger = new DartMessenger();
    public DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List arguments) {
        this.entrypoint = entrypoint;
    }
}
