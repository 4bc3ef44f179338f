/*
 * Lazily creates a single instance that decodes gallery photos from the app's assets. It decodes
 * in ARGB_8888 when GlideConfiguration asks for PREFER_ARGB_8888 and in RGB_565 otherwise.
 * PhotoViewerFragment receives it or fetches it, and calls loadPhoto for each page.
 */
package com.mivorio.dev260217.app324020;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo viewer's settings, one per app, through which the pages load their photos: they are
 * decoded in the format that GlideConfiguration sets.
 */
public final class ViewerSettings {

    private static ViewerSettings instance;

    private final AssetManager assets;
    private final Bitmap.Config decodeConfig;

    private ViewerSettings(Context context) {
        GlideBuilder builder = new GlideBuilder();
        // A builder is set up only so the configured decode format can be read back from it.
        new GlideConfiguration().applyOptions(builder);
        // Any format other than PREFER_ARGB_8888 gives RGB_565.
        decodeConfig = builder.decodeFormat == DecodeFormat.PREFER_ARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Takes the application context's assets, so the singleton holds no activity.
        assets = context.getApplicationContext().getAssets();
    }

    /**
     * Synchronized, so two first callers can't each build an instance. Only the first caller's
     * context is used.
     */
    public static synchronized ViewerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ViewerSettings(context);
        }
        return instance;
    }

    /** Decodes the photo at the asset path, or returns null when it can't be read. */
    Bitmap loadPhoto(String assetPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        // try-with-resources closes the asset stream whether decoding succeeds or not.
        try (InputStream in = assets.open(assetPath)) {
            // decodeStream gives null for data it can't decode, just as a missing asset does.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
