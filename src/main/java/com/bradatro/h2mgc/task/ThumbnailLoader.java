/*
 * Fetches an image for a URL into the app cache directory, shrinks it, rounds its corners and
 * posts the local path on the default EventBus. The cache file name is derived from the URL, so an
 * existing file counts as a hit and is posted at once without downloading. On a miss, the file is
 * created and downloaded into, decoded once for its bounds to pick a sample size, and decoded
 * again at that size. The rounded bitmap is then saved to the same path, and that path is posted.
 */
package com.bradatro.h2mgc.task;

import app.util.AppContext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;
import com.bradatro.h2mgc.event.UrlEvent;

import app.net.http.HttpClient;
import app.util.crypto.CipherUtil;
import com.bradatro.h2mgc.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.EventBus;

public class ThumbnailLoader extends AsyncTask<Void, Void, Void> {
    private String url;

    public ThumbnailLoader(String url) {
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (TextUtils.isEmpty(this.url)) {
            return null;
        } else {
            File file = new File(TinyGameApp.getInstance().getCacheDir(), CipherUtil.toFileName(this.url));
            if (file.exists()) {
                EventBus.getDefault().post(new UrlEvent(file.getAbsolutePath()));
                return null;
            } else {
                try {
                    // An empty file is created before the download; if creation fails, nothing is
                    // fetched.
                    file.createNewFile();
                } catch (Throwable e) {
                    e.printStackTrace();
                    return null;
                }

                HttpClient client = new HttpClient(this.url);
                HttpClient.ResultCode result = client.download(file, null);
                // A null result code skips both decoding and the event.
                if (result != null) {
                    if (result != HttpClient.ResultCode.OK) {
                        // the empty file made above must not pass for a cached icon next time
                        file.delete();
                        return null;
                    }

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only pass fills outWidth and outHeight without allocating pixels,
                    // so the sample size is known before the real decode.
                    options.inJustDecodeBounds = true;
                    FileInputStream openedStream = null;

                    Throwable error;
                    decodeBounds:
                    {
                        try {
                            FileInputStream boundsStream = new FileInputStream(file);

                            try {
                                BitmapFactory.decodeStream(boundsStream, null, options);
                                boundsStream.close();
                                // For 512x300, the ratio is 128/512 = 0.25, the exponent is 2 and
                                // the sample size is 4, giving 128x75. For 300x200, the ratio is
                                // 0.4267 and the exponent about 1.23, which rounds to 1, so the
                                // sample size is 2 and the result is 150x100. Because of the
                                // rounding, the longer side can land above 128. Images no larger
                                // than 128 on both sides keep the default sample size.
                                if (options.outHeight > 128 || options.outWidth > 128) {
                                    // power-of-two sample size that brings the longer side close to 128px
                                    int maxSide = Math.max(options.outHeight, options.outWidth);
                                    double ratio = 128.0D / maxSide;
                                    double exponent = Math.log(ratio) / Math.log(0.5D);
                                    options.inSampleSize = (int) Math.pow(2.0D, (int) Math.round(exponent));
                                }

                                options.inJustDecodeBounds = false;
                                // Leaving the labelled block skips the error path below and moves
                                // on to the full decode. openedStream is still null here because
                                // the bounds stream is already closed.
                                break decodeBounds;
                            } catch (Throwable e) {
                                // Kept so the finally below can close a stream whose decode threw
                                // before it was closed.
                                openedStream = boundsStream;
                                error = e;
                            }
                        } catch (Throwable e) {
                            error = e;
                        }

                        // Reached only when opening the file or decoding its bounds failed. It
                        // prints the error, closes any stream left open and ends the task without
                        // posting.
                        try {
                            error.printStackTrace();
                            return null;
                        } finally {
                            if (openedStream != null) {
                                try {
                                    openedStream.close();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    try {
                        openedStream = new FileInputStream(file);

                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(openedStream, null, options);
                            // The corner radius comes from a dimension resource, in pixels for the
                            // current display.
                            int size = AppContext.getAppContext().getResources().getDimensionPixelSize(R.dimen.main_padding_32);
                            // Saved to the downloaded file's own path, so a later cache hit posts
                            // this processed image.
                            BitmapUtils.save(BitmapUtils.roundCorners(bitmap, size), file.getAbsolutePath());
                            EventBus.getDefault().post(new UrlEvent(file.getAbsolutePath()));
                        } finally {
                            // Runs whether decoding or saving failed; the outer catch prints
                            // either error.
                            openedStream.close();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }
    }
}
