package landator.green.home.designs;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

/**
 * Resolves the theme's colours and the app's screens.
 */
public class ThemeResolver {

    /** The theme's primary colour. */
    public static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Opens the launcher screen. */
    public static Intent createMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /** The app class named by screen, such as Gallery84550 for andromo://Gallery84550; "" for none. */
    public static String getActivityClassName(Context context, String screen) {
        if (screen == null || screen.equals("")) {
            return "";
        }
        return MainActivity.class.getPackage().getName() + "." + screen;
    }
}
