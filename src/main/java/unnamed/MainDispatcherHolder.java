/*
 * Chooses once, when the class loads, the dispatcher kept in defaultDelay, based on the
 * kotlinx.coroutines.main.delay system property.
 */
package unnamed;

public abstract class MainDispatcherHolder {
    public static final MainCoroutineDispatcher defaultDelay;

    static {
        MainCoroutineDispatcher missingMainDispatcher;
        int i = SystemProps.value;
        String str = null;
        try {
            str = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
        }
        // A missing or unreadable property, or any value other than true in any letter case,
        // selects MissingMainDispatcher; only true uses the loaded main dispatcher, and even then
        // MissingMainDispatcher is used when no dispatcher was loaded.
        if (str != null ? !Boolean.parseBoolean(str) : true) {
            missingMainDispatcher = MissingMainDispatcher.INSTANCE;
        } else {
            Dispatcher dispatcher = Dispatchers.Main;
            MainDispatcher mainDispatcher = MainDispatcherLoader.dispatcher;
            missingMainDispatcher = mainDispatcher;
            MainDispatcher immediateDispatcher = mainDispatcher != null ? mainDispatcher.immediate : null;
            if (missingMainDispatcher == null) {
                missingMainDispatcher = MissingMainDispatcher.INSTANCE;
            }
        }
        defaultDelay = missingMainDispatcher;
    }
}
