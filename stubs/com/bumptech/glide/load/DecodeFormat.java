/*
 * Stand-in for Glide's DecodeFormat: the bitmap format that decoding prefers.
 */
package com.bumptech.glide.load;

public enum DecodeFormat {
    /**
     * Only one constant here; Glide's enum also has PREFER_RGB_565.
     */
    PREFER_ARGB_8888
}
