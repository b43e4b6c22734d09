/*
 * Notified with the view and the drawable once an image has finished loading.
 */
package com.bradatro.h2mgc.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoadListener {
    void onImageLoaded(ImageView imageView, Drawable drawable);
}
