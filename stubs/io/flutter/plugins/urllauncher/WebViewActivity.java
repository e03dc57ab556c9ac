// Stand-in for url_launcher's WebViewActivity: the activity a close broadcast finishes.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

/**
 * Empty here; url_launcher's shows a WebView.
 */
public class WebViewActivity extends Activity {
}
