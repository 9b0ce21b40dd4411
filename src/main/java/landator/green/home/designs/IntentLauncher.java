package landator.green.home.designs;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that an index opens.
 */
public class IntentLauncher {
    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
