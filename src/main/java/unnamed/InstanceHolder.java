/*
 * Holds one raw HashMap, created empty for every variant value, next to two static fields typed as
 * the holder itself.
 */
package unnamed;

import java.util.HashMap;

public final class InstanceHolder {
    public static volatile InstanceHolder volatileInstance;
    public static InstanceHolder cachedInstance;
    public final HashMap map;

    public InstanceHolder(int variant) {
        switch (variant) {
            case 1 -> map = new HashMap();
            case 2 -> map = new HashMap();
            default -> map = new HashMap();
        }
    }
}
