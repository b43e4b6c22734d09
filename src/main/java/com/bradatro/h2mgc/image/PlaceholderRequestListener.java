/*
 * A Glide request listener that manages a view's placeholder background. showPlaceholder sets the
 * background once, a ready drawable clears it and notifies an optional ImageLoadListener, and a
 * failure only re-arms the flag. The view is held weakly, so view changes are skipped once it has
 * been collected.
 */
package com.bradatro.h2mgc.image;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;

public class PlaceholderRequestListener implements RequestListener<Drawable> {
    /**
     * Stops repeated showPlaceholder calls from resetting the background until a load finishes or
     * fails.
     */
    private boolean placeholderShown;
    private WeakReference<ImageView> imageView;

    private ImageLoadListener listener;

    public PlaceholderRequestListener(ImageView imageView) {
        this.imageView = new WeakReference<ImageView>(imageView);
    }

    private void resetPlaceholder() {
        placeholderShown = false;
    }

    private void clearBackground() {
        placeholderShown = false;
        if (imageView.get() == null) {
            return;
        }
        try {
            // setBackground exists only from API 16; older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imageView.get().setBackgroundDrawable(null);
            } else {
                imageView.get().setBackground(null);
            }
        } catch (Exception e) {
        }

    }

    public void showPlaceholder(int placeholderRes) {
        if (imageView.get() == null) {
            return;
        }

        if (placeholderShown) {
            return;
        }

        placeholderShown = true;
        imageView.get().setBackgroundResource(placeholderRes);
        imageView.get().setImageDrawable(null);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // A failure keeps the placeholder background but lets the next showPlaceholder set it
        // again; returning false lets Glide go on with its own error handling.
        resetPlaceholder();
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        clearBackground();
        if (listener != null) {
            // imageView.get() can be null here if the view has already been collected.
            listener.onImageLoaded(imageView.get(), resource);
        }
        return false;
    }
}
