/*
 * Loads one asset photo off the main thread for the shared ImageCache. ImageCache.getDrawable
 * starts the task on a cache miss, and doInBackground decodes the photo through Glide.
 * onPostExecute then runs back on the main thread: it caches the result, and shows it only while
 * the view's tag still equals this path, so a view since bound to another photo is left alone.
 */
package landator.green.home.designs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Loads a photo from the assets through Glide at its view's size, puts it in the ImageCache and
 * shows it, unless the view has since been bound to another path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String assetPath;
    private final Context context;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
        this.context = view.getContext().getApplicationContext();
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        ViewGroup.LayoutParams size = view.getLayoutParams();
        // A missing or non-positive layout size, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2),
        // falls back to the image's original size.
        int width = size != null && size.width > 0 ? size.width : Target.SIZE_ORIGINAL;
        int height = size != null && size.height > 0 ? size.height : Target.SIZE_ORIGINAL;
        try {
            Bitmap bitmap = Glide.with(context)
                    .load(Uri.parse("file:///android_asset/" + assetPath))
                    .asBitmap()
                    .into(width, height)
                    .get();
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // Any load failure ends here, so nothing is cached and the view keeps its tag.
        if (drawable == null) {
            return;
        }
        ImageCache.getInstance(context).put(assetPath, drawable);
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // A null tag marks the view as done loading.
            view.setTag(null);
        }
    }
}
