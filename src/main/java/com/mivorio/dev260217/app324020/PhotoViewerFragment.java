/*
 * One gallery page. newInstance stores the asset path, title and caption in the arguments and
 * keeps the caption flag and settings in fields. onCreateView decodes the photo through
 * ViewerSettings and fills the views. setCaptionsVisible can be called before or after the view
 * exists: the flag is kept, and it is applied once the caption view is there.
 */
package com.mivorio.dev260217.app324020;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a gallery: the photo decoded from its asset, its title and its caption, which can be
 * hidden.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";

    /**
     * Not kept in the arguments, so a page restored by the framework comes back with null here.
     * onCreateView falls back to the shared instance.
     */
    private ViewerSettings settings;
    /**
     * Lives only in this field, so a page restored by the framework starts with false until
     * setCaptionsVisible is called again.
     */
    private boolean captionsVisible;
    /**
     * Null until onCreateView runs. setCaptionsVisible checks it before touching the view.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ViewerSettings settings) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        fragment.captionsVisible = captionsVisible;
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        if (settings == null) {
            // A page that the framework restored after a recreation was handed no settings.
            settings = ViewerSettings.getInstance(getActivity());
        }
        ((ImageView) view.findViewById(R.id.photo)).setImageBitmap(settings.loadPhoto(args.getString(ARG_ASSET_PATH)));
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView = (TextView) view.findViewById(R.id.photo_caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the stored flag without a fade, since the view is brand new.
        setCaptionsVisible(captionsVisible, false);
        return view;
    }

    /** Shows or hides the caption, fading it when animated. */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Stored before the null check, so a call made before the view exists still takes effect
        // when onCreateView applies it.
        captionsVisible = visible;
        if (captionView == null) {
            return;
        }
        // INVISIBLE keeps the caption's space, so the photo and title don't move when it toggles.
        captionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (animate) {
            // Fades from 0 to 1 when showing and from 1 to 0 when hiding. The visibility is
            // already set, so the animation only affects how the change looks.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
    }
}
