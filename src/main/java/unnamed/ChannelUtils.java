package unnamed;

import java.util.Collections;
import java.util.List;

public final class ChannelUtils {
    private ChannelUtils() { }

    public static List listOf(Object item) {
        return Collections.singletonList(item);
    }
}
