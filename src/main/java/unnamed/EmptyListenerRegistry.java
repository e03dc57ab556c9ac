/*
 * No-op registry that answers every addListener at once with an empty-list result and stores
 * nothing, so removeListener has nothing to undo.
 */
package unnamed;

import android.content.Context;

public final class EmptyListenerRegistry implements PrintListenerRegistry {
    @Override // unnamed.PrintListenerRegistry
    public final void addListener(Context context, PermissionRequest manager, final ResultConsumer consumer) {
        consumer.accept(new ResultHolder(EmptyList.INSTANCE));
    }

    @Override // unnamed.PrintListenerRegistry
    public final void removeListener(ResultConsumer consumer) {
    }
}
