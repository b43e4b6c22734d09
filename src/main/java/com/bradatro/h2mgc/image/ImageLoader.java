/*
 * Static helpers that put images into ImageViews through Glide, with a placeholder background
 * while loading. loadImage and loadImageSized request the primary url when it is present and the
 * network is up. They fall back to a second url on error, or directly when offline, and otherwise
 * leave only the placeholder. A PlaceholderRequestListener, when given, shows the placeholder
 * first and clears it once a drawable is ready. loadTransformed and loadTransformedSized instead
 * pass the placeholder to Glide and apply an optional bitmap transformation.
 */
package com.bradatro.h2mgc.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.NetworkUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {
    /**
     * The placeholder goes into the background and the foreground image is cleared; context is not
     * used.
     */
    public static void showPlaceholder(Context context, ImageView imageView, int placeholderRes) {
        imageView.setBackgroundResource(placeholderRes);
        imageView.setImageDrawable(null);
    }

    public static void loadImage(Context context, ImageView imageView, int placeholderRes, String url, String fallbackUrl, PlaceholderRequestListener listener) {
        if (listener != null) {
            listener.showPlaceholder(placeholderRes);
        }

        try {
            // When the url is empty or the device is offline, the primary url is not requested at
            // all.
            if (!TextUtils.isEmpty(url) && NetworkUtils.isNetworkAvailable(context)) {
                boolean isLocalImage = !(url.startsWith("http://") || url.startsWith("https://"));
                if (isLocalImage) {
                    url = "http://t1.cdn.example/download/" + url;
                }
                // RESOURCE stores only the decoded, transformed result on disk, not the source
                // data.
                RequestOptions optionsLow = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE);
                RequestBuilder<Drawable> builderLow = Glide.with(context).load(url);
                builderLow.apply(optionsLow);
                if (listener != null) {
                    builderLow.listener(listener);
                }
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    // The error request runs only if the primary load fails, and it gets neither
                    // the listener nor the disk-cache options.
                    builderLow.error(Glide.with(context).load(fallbackUrl));
                }
                builderLow.into(imageView);
            } else if (!TextUtils.isEmpty(fallbackUrl)) {
                RequestBuilder<Drawable> builderLow = Glide.with(context).load(fallbackUrl);
                builderLow.listener(listener);
                builderLow.into(imageView);
            } else {
                // With no loadable url this static call sets the placeholder directly and bypasses
                // the listener's placeholderShown flag.
                showPlaceholder(context, imageView, placeholderRes);
            }
        } catch (Throwable t) {
            // Exceptions from building or starting the request are printed and swallowed, leaving
            // whatever the view already showed.
            t.printStackTrace();
        }
    }

    /**
     * Same flow as loadImage, but every request is resized to limitWidth by limitHeight; the
     * offline fallback also center-crops, while the error fallback does not.
     */
    public static void loadImageSized(Context context, ImageView imageView, int placeholderRes,
                                      String url, String fallbackUrl, PlaceholderRequestListener listener, int limitWidth, int limitHeight) {
        if (listener != null) {
            listener.showPlaceholder(placeholderRes);
        }
        try {
            if (!TextUtils.isEmpty(url) && NetworkUtils.isNetworkAvailable(context)) {
                boolean isLocalImage = !(url.startsWith("http://") || url.startsWith("https://"));
                if (isLocalImage) {
                    url = "http://t1.cdn.example/download/" + url;
                }
                RequestOptions optionsLow = RequestOptions.overrideOf(limitWidth, limitHeight).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                RequestBuilder<Drawable> builderLow = Glide.with(context).load(url);
                builderLow.apply(optionsLow);
                if (listener != null) {
                    builderLow.listener(listener);
                }
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    RequestBuilder<Drawable> builderThumb = Glide.with(context).load(fallbackUrl);
                    builderThumb.apply(RequestOptions.overrideOf(limitWidth, limitHeight));
                    builderLow.error(builderThumb);
                }
                builderLow.into(imageView);
            } else if (!TextUtils.isEmpty(fallbackUrl)) {
                RequestBuilder<Drawable> builderLow = Glide.with(context).load(fallbackUrl);
                builderLow.apply(RequestOptions.overrideOf(limitWidth, limitHeight).centerCrop());
                builderLow.listener(listener);
                builderLow.into(imageView);
            } else {
                showPlaceholder(context, imageView, placeholderRes);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Zero for both limits means no size override, because loadTransformedSized overrides only
     * when a limit is positive.
     */
    public static void loadTransformed(Context context, ImageView imageView, String url, int placeholderRes, Transformation<Bitmap> transformation) {
        loadTransformedSized(context, imageView, url, placeholderRes, transformation, 0, 0);
    }

    public static void loadTransformedSized(Context context, final ImageView imageView, String url,
                                            int placeholderRes, Transformation<Bitmap> transformation, int limitWidth, int limitHeight) {
        // dontAnimate drops Glide's transition, so the placeholder switches straight to the image.
        RequestOptions options = RequestOptions.placeholderOf(placeholderRes).dontAnimate();
        if (transformation != null) {
            // RESOURCE disk caching is set only when a transformation exists, so the transformed
            // bitmap is what gets cached.
            options = options.transform(transformation).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        // One positive limit is enough: 200 by 0 still calls override(200, 0) with centerCrop.
        if (limitWidth > 0 || limitHeight > 0) {
            options = options.override(limitWidth, limitHeight).centerCrop();
        }
        try {
            RequestBuilder<Drawable> builder = Glide.with(context).load(url);
            builder.apply(options);
            builder.into(imageView);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
