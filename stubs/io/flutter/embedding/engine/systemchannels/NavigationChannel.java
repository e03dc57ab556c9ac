// Stand-in for Flutter's navigation channel.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

public final class NavigationChannel {
    public final MethodChannel channel;

    /**
     * There are no setInitialRoute, pushRoute or popRoute methods here, unlike the real channel.
     */
    public NavigationChannel(BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, "flutter/navigation", StandardMethodCodec.INSTANCE);
    }
}
