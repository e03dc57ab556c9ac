/*
 * Delivers activity results to pending method-channel replies: each holder in resultDelegates maps
 * request codes to MethodChannel.Result callbacks, and onActivityResult answers and removes every
 * callback registered under the incoming code, reporting whether any was found.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public final class ActivityResultDelegate {
    public final HashSet permissionDelegates = new HashSet();
    public final HashSet resultDelegates = new HashSet();
    public final HashSet requestCodes = new HashSet();
    public final HashSet cancelDelegates = new HashSet();
    public final HashSet listeners;
    public final Activity activity;

    public ActivityResultDelegate(Activity activity, Lifecycle lifecycle) {
        new HashSet();
        listeners = new HashSet();
        this.activity = activity;
        new HiddenLifecycleReference(lifecycle);
    }

    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Walks a copy so that callbacks which change the set during success() do not disturb the
        // iteration.
        Iterator iterator = new HashSet(this.resultDelegates).iterator();
        boolean handled = false;
        while (iterator.hasNext()) {
            ResultHolder resultHolder = (ResultHolder) iterator.next();
            HashMap callbacks = resultHolder.callbacks;
            if (callbacks.containsKey(requestCode)) {
                String text;
                // -1 is Activity.RESULT_OK; any other result code answers with null instead of the
                // PROCESS_TEXT extra.
                if (resultCode == -1) {
                    text = data.getStringExtra("android.intent.extra.PROCESS_TEXT");
                } else {
                    text = null;
                }
                ((MethodChannel.Result) callbacks.remove(Integer.valueOf(requestCode))).success(text);
                handled = true;
            }
        }
        return handled;
    }
}
