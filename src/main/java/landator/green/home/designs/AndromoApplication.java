package landator.green.home.designs;

import android.app.Application;

/**
 * The application; gives code without a context of its own (field initialisers, providers)
 * the application context.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
