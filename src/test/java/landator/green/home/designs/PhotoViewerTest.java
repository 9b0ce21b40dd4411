/*
 * Drives each gallery's _Content viewer through paging, caption toggling and sharing. start builds
 * the viewer with an index_position extra. page idles the main looper first, so pending fragment
 * work has run, then finds a live page by its title text. Resource arrays are looked up by name
 * with the gallery prefix, such as Gallery84549_photo_titles, and one index selects a file, title
 * and caption.
 */
package landator.green.home.designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    static final String[] GALLERIES = {"Gallery84549", "Gallery84550", "Gallery84551", "Gallery84552",
            "Gallery84553", "Gallery84554"};

    static ActivityController<FragmentActivity> start(String gallery, int position) throws Exception {
        Class<FragmentActivity> viewer = (Class<FragmentActivity>) Class.forName(
                "landator.green.home.designs." + gallery + "_Content");
        Intent intent = new Intent().putExtra("index_position", position);
        // setup() runs the activity to resumed, so the pager has created its first pages before
        // the test looks for them.
        return Robolectric.buildActivity(viewer, intent).setup();
    }

    static String[] array(FragmentActivity activity, String gallery, String name) {
        Resources res = activity.getResources();
        // getIdentifier returns 0 for an unknown name, and getStringArray then throws, so a
        // misspelt array fails the test at once.
        return res.getStringArray(res.getIdentifier(gallery + "_" + name, "array", activity.getPackageName()));
    }

    /** The view of the live page titled title, or null. */
    static View page(FragmentActivity activity, String title) {
        // Idling first lets fragment work started by setCurrentItem or a menu click finish, so the
        // views exist.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            // Fragments without a view, such as pages the pager has destroyed, are skipped.
            if (view != null && title.equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    static int captionVisibility(FragmentActivity activity, String title) {
        // Throws a NullPointerException when no live page has that title, which fails the test.
        return page(activity, title).findViewById(R.id.caption_panel).getVisibility();
    }

    static void assertShares(String assetPath, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is a content URI under the FileAssetProvider authority, followed by the asset
        // path.
        assertEquals(Uri.parse("content://landator.green.home.designs.provider.FileAssetProvider/" + assetPath),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void eachViewerOpensAtTheGivenPhotoWithItsTitleAndCaptionAndPagesOn() throws Exception {
        for (String gallery : GALLERIES) {
            FragmentActivity viewer = start(gallery, 1).get();
            String[] files = array(viewer, gallery, "photo_files");
            String[] titles = array(viewer, gallery, "photo_titles");
            String[] captions = array(viewer, gallery, "photo_captions");
            ViewPager pager = viewer.findViewById(R.id.pager);
            // Starts at 1 because the viewer opens at position 1, and each step moves one page
            // forward.
            for (int position = 1; position < files.length; position++) {
                pager.setCurrentItem(position);
                assertEquals(gallery, position, pager.getCurrentItem());
                View page = page(viewer, titles[position]);
                assertNotNull(gallery + " page " + position, page);
                assertEquals(captions[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
                // substring(7) drops the "Gallery" prefix; for example, Gallery84550 gives 84550
                // for the folder name.
                String path = gallery + "/gallery_582118_182190_" + gallery.substring(7) + "/" + files[position];
                ImageView photo = page.findViewById(R.id.photo);
                // This must be the very instance the cache holds, so the page shows the cached
                // drawable and not a separate copy.
                assertSame(GalleryIndexTest.awaitImage(photo), ImageCache.getInstance(viewer).getDrawable(path, null));
            }
        }
    }

    @Test
    public void captionsToggleOnLiveAndLaterPagesAndSurviveRecreation() throws Exception {
        for (String gallery : GALLERIES) {
            ActivityController<FragmentActivity> controller = start(gallery, 0);
            FragmentActivity viewer = controller.get();
            String[] titles = array(viewer, gallery, "photo_titles");
            assertEquals(View.VISIBLE, captionVisibility(viewer, titles[0]));

            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(gallery, View.INVISIBLE, captionVisibility(viewer, titles[0]));
            // The neighbouring page must follow too, so the toggle reaches every live page.
            assertEquals(gallery, View.INVISIBLE, captionVisibility(viewer, titles[1]));
            ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2, false);
            // Page 2 is checked after the jump, so a page shown later must also start hidden.
            assertEquals(gallery, View.INVISIBLE, captionVisibility(viewer, titles[2]));

            // The hidden state must survive recreation; PhotoViewerFragment keeps it in its
            // arguments.
            controller.recreate();
            viewer = controller.get();
            assertEquals(gallery, View.INVISIBLE, captionVisibility(viewer, titles[2]));
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertEquals(gallery, View.VISIBLE, captionVisibility(viewer, titles[2]));
            assertEquals(gallery, View.VISIBLE, captionVisibility(viewer, titles[1]));
        }
    }

    @Test
    public void shareFromTheMenuAndFromThePhotosContextMenuSendsThatPhoto() throws Exception {
        for (String gallery : GALLERIES) {
            FragmentActivity viewer = start(gallery, 2).get();
            String[] files = array(viewer, gallery, "photo_files");
            String path = gallery + "/gallery_582118_182190_" + gallery.substring(7) + "/" + files[2];

            shadowOf(viewer).clickMenuItem(R.id.share);
            assertShares(path, shadowOf(viewer).getNextStartedActivity());

            // createContextMenu on the photo fills this builder through the activity's
            // context-menu callback, since PhotoViewerFragment registered the photo for one.
            ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
            page(viewer, array(viewer, gallery, "photo_titles")[2]).findViewById(R.id.photo).createContextMenu(menu);
            MenuItem share = null;
            for (int i = 0; i < menu.size(); i++) {
                // The share item is picked by group id 3, and if several items match, the last one
                // wins.
                if (menu.getItem(i).getGroupId() == 3) {
                    share = menu.getItem(i);
                }
            }
            // Calls the handler directly, as choosing the menu item would.
            viewer.onContextItemSelected(share);
            assertShares(path, shadowOf(viewer).getNextStartedActivity());
        }
    }
}
