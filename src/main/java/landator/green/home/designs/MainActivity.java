/*
 * Lists the gallery screens on the launcher by title and starts the one tapped. GALLERIES and
 * TITLES are parallel arrays: row i shows TITLES[i] and opens GALLERIES[i], so both arrays must
 * keep the same order and length. The inherited onCreate sets the main layout and shows the action
 * bar without an Up button, because isParentReachable returns false.
 */
package landator.green.home.designs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the galleries by their titles and opens the one tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {
    private static final Class<?>[] GALLERIES = {Gallery84549.class, Gallery84550.class, Gallery84551.class,
            Gallery84552.class, Gallery84553.class, Gallery84554.class};
    private static final int[] TITLES = {R.string.Gallery84549_activity_title, R.string.Gallery84550_activity_title,
            R.string.Gallery84551_activity_title, R.string.Gallery84552_activity_title,
            R.string.Gallery84553_activity_title, R.string.Gallery84554_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate has already inflated R.layout.main through setContentView(), so the
        // list can be found below.
        super.onCreate(savedInstanceState);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index; for example, tapping the second row (position 1) starts
        // Gallery84550.
        startActivity(new Intent(this, GALLERIES[position]));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read by Up navigation through ParentChecker, although this screen does not show the Up
        // button.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
