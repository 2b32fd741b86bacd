package com.quateno.lubo.util;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops an image to the circle inscribed in the target size.
 */
public class CircleTransform extends CircleCrop {
}
