/*
 * Checks the launcher and Up navigation. The first test walks the list in order: each row must
 * read TITLES[i] and start a screen whose action bar carries the same title, so TITLES must follow
 * MainActivity's array order. The second test starts every gallery and its _Content viewer and
 * expects a shown action bar with Up enabled. Pressing Up must then start MainActivity and finish
 * the screen.
 */
package landator.green.home.designs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    static final String[] TITLES = {"Eco Houses", "Green Roofs", "Garden Homes", "Solar Homes", "Timber Houses",
            "Modern Green Homes"};

    @Test
    public void launcherListsTheGalleriesAndOpensTheOneTappedUnderItsTitle() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        assertEquals(TITLES.length, list.getAdapter().getCount());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], list.getAdapter().getItem(i));
            // A null view still reaches MainActivity.onItemClick, which uses only the position.
            list.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            Class<AppCompatActivity> gallery = (Class<AppCompatActivity>) Class.forName(next.getComponent().getClassName());
            // Building the started class with the same intent shows the title each gallery sets
            // for itself.
            AppCompatActivity opened = Robolectric.buildActivity(gallery, next).setup().get();
            assertEquals(TITLES[i], opened.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void upFromEveryGalleryAndViewerReturnsToTheLauncher() throws Exception {
        for (String gallery : PhotoViewerTest.GALLERIES) {
            for (String screen : new String[]{gallery, gallery + "_Content"}) {
                Class<AppCompatActivity> type = (Class<AppCompatActivity>) Class.forName(
                        "landator.green.home.designs." + screen);
                AppCompatActivity activity = Robolectric.setupActivity(type);
                ActionBar bar = activity.getSupportActionBar();
                assertTrue(screen, bar.isShowing());
                // Masking the display options isolates the bit that
                // setDisplayHomeAsUpEnabled(true) sets.
                assertEquals(screen, ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

                // Goes through AndromoActivity.onOptionsItemSelected, which starts the first
                // loadable parent class and finishes the screen.
                shadowOf(activity).clickMenuItem(android.R.id.home);
                assertEquals(screen, MainActivity.class.getName(),
                        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
                assertTrue(screen, activity.isFinishing());
            }
        }
    }
}
