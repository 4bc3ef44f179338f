/*
 * Stand-in for Glide's GlideModule: a module applies its options to the builder.
 */
package com.bumptech.glide.module;

import com.bumptech.glide.GlideBuilder;

public interface GlideModule {
    /**
     * Glide's version also takes a Context and declares registerComponents.
     */
    void applyOptions(GlideBuilder builder);
}
