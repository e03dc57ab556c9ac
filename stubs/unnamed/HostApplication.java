// Stand-in for the application type the engine group receives.
package unnamed;

import android.app.Application;

public class HostApplication extends Application {
}
