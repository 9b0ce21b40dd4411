package landator.green.home.designs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager of photos.
 */
public class PhotoViewPager extends ViewPager {
    /** A page view waiting for its page; the viewers clear it when a page is selected. */
    public View pendingPageView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
