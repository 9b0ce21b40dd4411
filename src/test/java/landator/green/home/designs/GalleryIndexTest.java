/*
 * Checks each gallery index and the image cache. For every index class, the grid is laid out and
 * each thumbnail is awaited, and distinct centre pixels show that each cell holds its own photo.
 * Tapping the third cell must then open that gallery's _Content screen at position 2. A second
 * test checks that a cached path returns the same drawable without starting a new load.
 */
package landator.green.home.designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {
    static final Class<?>[] INDEXES = {Gallery84549.class, Gallery84550.class, Gallery84551.class,
            Gallery84552.class, Gallery84553.class, Gallery84554.class};

    /** Runs the main looper until the image view shows a loaded drawable. */
    static BitmapDrawable awaitImage(ImageView view) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. The loop stops once the tag is cleared
        // and a drawable is set, which both ImageLoadTask.onPostExecute and a cache hit in
        // PhotoViewerFragment produce.
        for (int i = 0; i < 1000 && (view.getTag() != null || view.getDrawable() == null); i++) {
            // Idling the main looper lets a finished AsyncTask run onPostExecute, and the sleep
            // gives the background decode time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (BitmapDrawable) view.getDrawable();
    }

    @Test
    public void eachIndexShowsItsOwnThumbnailsAndOpensItsViewerAtTheTappedCell() throws Exception {
        for (Class<?> index : INDEXES) {
            Activity activity = Robolectric.setupActivity((Class<? extends Activity>) index);
            String name = index.getSimpleName();
            String[] files = activity.getResources().getStringArray(
                    activity.getResources().getIdentifier(name + "_photo_index_files", "array", activity.getPackageName()));
            RecyclerView grid = activity.findViewById(R.id.recycler);
            grid.measure(0, 0);
            // Laying out at 1080x1920 makes the grid create its child views; the next assertion
            // expects every cell to fit on screen.
            grid.layout(0, 0, 1080, 1920);
            assertEquals(name, files.length, grid.getAdapter().getItemCount());
            assertEquals(name, files.length, grid.getChildCount());
            Set<Integer> colours = new HashSet<>();
            for (int i = 0; i < files.length; i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                Bitmap bitmap = awaitImage(thumbnail).getBitmap();
                assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
                colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
            }
            // For example, five files must yield five different centre pixels, so a repeated photo
            // fails.
            assertEquals(name + " shows a different photo per cell", files.length, colours.size());

            grid.getChildAt(2).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // getShortClassName starts with a dot when the class sits in the component's package,
            // and substring(1) drops it: .Gallery84549_Content becomes Gallery84549_Content.
            assertEquals(name + "_Content", opened.getComponent().getShortClassName().substring(1));
            assertEquals(2, opened.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void aLoadedPathComesFromTheCacheWithoutANewLoad() throws Exception {
        Activity activity = Robolectric.setupActivity(Gallery84549.class);
        String path = "Gallery84549/gallery_582118_182190_84549/photo1.jpg";
        ImageView view = new ImageView(activity);
        view.setTag(path);
        ImageCache cache = ImageCache.getInstance(activity);
        assertNull(cache.getDrawable(path, new ImageLoadTask(view, path)));
        BitmapDrawable loaded = awaitImage(view);
        assertNotNull(loaded);
        // A task that is never executed stays PENDING, which proves the cache hit did not start
        // it.
        ImageLoadTask unused = new ImageLoadTask(new ImageView(activity), path);
        assertSame(loaded, cache.getDrawable(path, unused));
        assertEquals(android.os.AsyncTask.Status.PENDING, unused.getStatus());
    }
}
