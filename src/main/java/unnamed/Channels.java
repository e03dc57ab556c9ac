/*
 * A Job that can also be cancelled with a given CancellationException; CONFIG exposes the shared
 * ChannelConfig.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

public interface Channels extends Job {
    public static final ChannelConfig CONFIG = ChannelConfig.INSTANCE;

    void cancel(CancellationException cancellationException);
}
