package com.belrovio.hotel.utils;

import android.content.Context;

/**
 * Glide transformation that blurs the picture (the personal page's header background).
 */
public class BlurTransformation extends jp.wasabeef.glide.transformations.BlurTransformation {

    public BlurTransformation(Context context, int radius) {
        super(radius);
    }
}
