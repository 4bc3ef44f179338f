package com.mivorio.dev260217.app324020;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Sets the decode format on the GlideBuilder it is given and leaves the builder's other settings
 * unchanged.
 */
public class GlideConfiguration implements a
{
    @Override
    public void a(GlideBuilder builder)
    {
        // Decode images as ARGB_8888
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
