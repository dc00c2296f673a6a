package com.belrovio.hotel.utils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Glide transformation that crops the picture to a circle (the personal page's head).
 */
public class CircleTransformation extends CropCircleTransformation {
}
