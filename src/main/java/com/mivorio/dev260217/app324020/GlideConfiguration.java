/*
 * Glide module that makes Glide prefer decoding images as full 32-bit ARGB_8888 bitmaps.
 */
package com.mivorio.dev260217.app324020;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public void applyOptions(GlideBuilder builder)
    {
        // Decode images as ARGB_8888
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
