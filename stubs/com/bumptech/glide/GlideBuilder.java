/*
 * Stand-in for Glide's GlideBuilder: the options that a Glide module sets, here the decode format.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class GlideBuilder {
    /**
     * A public field here; Glide sets this through setDecodeFormat.
     */
    public DecodeFormat decodeFormat;
}
