/*
 * Bridge to Glide 3: a GlideModule that lets its implementor fill the options of f_2, then hands
 * them on to Glide's own GlideBuilder.
 */
package com.bumptech.glide.d;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;
import com.bumptech.glide.module.GlideModule;

public interface a extends GlideModule {
    void a(f_2 builder);

    @Override
    default void applyOptions(Context context, GlideBuilder builder) {
        f_2 options = new f_2();
        a(options);
        if (options.g != null) {
            builder.setDecodeFormat(options.g);
        }
    }

    @Override
    default void registerComponents(Context context, Glide glide) {
    }
}
