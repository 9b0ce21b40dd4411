/*
 * Builds one viewer page: the photo plus a title and caption panel. All page data, caption
 * visibility included, lives in the arguments bundle, so a fragment the system recreates rebuilds
 * the same page. The cache reference is a plain field and is fetched again from ImageCache when
 * lost. setCaptionVisible may be called before, during or after the view's life.
 */
package landator.green.home.designs;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    // Kept in the arguments, so the state outlives the view and a recreation.
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // Applies the stored state without animation, so a rebuilt page appears already in the
        // right state.
        setCaptionVisible(args.getBoolean(CAPTION_VISIBLE), false);

        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag must be set before getDrawable, because a load that call starts only shows its
        // result while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.getDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the panel dropped, later calls to setCaptionVisible only record the state and do
        // not touch a detached view.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption, fading when animate; before the view exists the
     * state is kept for it.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Saved before the null check so that the next onCreateView applies it.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (captionPanel == null) {
            return;
        }
        // Fades only when the visibility actually changes; for example, hiding an already
        // invisible panel sets it again without animating.
        if (animate && visible != (captionPanel.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
        // INVISIBLE rather than GONE keeps the panel's space, so the page layout does not shift
        // when captions toggle.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
