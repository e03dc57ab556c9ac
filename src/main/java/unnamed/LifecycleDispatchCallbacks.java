package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

/** Attaches lifecycle reporting to every created activity. */
public final class LifecycleDispatchCallbacks extends g7 {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        int i = ui.b;
        // Activity-level callback registration exists only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new ui.a());
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag check keeps a second report fragment from being added, for example when
        // fragments are restored.
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ui(0), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Commits at once so the fragment is attached before this callback returns.
            fragmentManager.executePendingTransactions();
        }
    }
}
