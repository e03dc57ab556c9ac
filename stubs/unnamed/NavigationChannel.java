// Stand-in for Flutter's navigation channel.
package unnamed;

import io.flutter.plugin.common.StandardMethodCodec;

public final class NavigationChannel {
    public final ChannelBinding channel;

    public NavigationChannel(BinaryMessenger messenger) {
        this.channel = new ChannelBinding(messenger, "flutter/navigation", StandardMethodCodec.INSTANCE);
    }
}
