/*
 * Adds lifecycle reporting to each activity as it is created: on API 29 and later a per-activity
 * callback, and on every API level a ReportFragment added under a fixed tag.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;

/** Attaches lifecycle reporting to every created activity. */
public final class LifecycleDispatchCallbacks extends EmptyActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 29) {
            activity.registerActivityLifecycleCallbacks(new ReportFragment.LifecycleCallbacks());
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // The tag lookup keeps a second fragment from being added, for example when a recreated
        // activity already has its restored fragment.
        if (fragmentManager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ReportFragment(ReportFragment.DEFAULT_KIND), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            // Runs the commit at once, so the fragment is attached before onActivityCreated
            // returns rather than later.
            fragmentManager.executePendingTransactions();
        }
    }
}
