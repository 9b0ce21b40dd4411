package landator.green.home.designs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The routes to a wallpaper: a "set as" chooser, or else the system's wallpaper picker.
 */
public class WallpaperSupport {

    /** True when some app takes an image through ACTION_ATTACH_DATA, the "set as" chooser. */
    public static boolean useChooser() {
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !context().getPackageManager().queryIntentActivities(attach, 0).isEmpty();
    }

    /** True when some app handles ACTION_SET_WALLPAPER, the wallpaper picker. */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context().getPackageManager()) != null;
    }

    /** Opens the wallpaper picker. */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static Context context() {
        return AndromoApplication.getInstance();
    }
}
