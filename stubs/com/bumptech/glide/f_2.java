/*
 * Bridge to Glide 3: the options that GlideConfiguration sets, under the names it uses. The
 * module bridge com.bumptech.glide.d.a hands them on to Glide's own GlideBuilder.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {
    /** The decode format, or null to keep Glide's default. */
    public DecodeFormat g;
}
