package landator.green.home.designs;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What the device allows.
 */
public class DeviceFeatures {

    /** True when the device does not support, or does not allow, setting a wallpaper. */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed();
    }
}
