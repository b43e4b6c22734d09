/*
 * Bitmap helpers for downscaling, decoding from a Uri, making thumbnails, saving and rounding
 * corners, plus a MIME type builder. compressToSize and extractThumbnail cut memory by shrinking
 * pixels. saveBitmap writes a quality-100 JPEG into the picture directory from ImageFileUtils, and
 * saveBitmapToDefault and saveBitmapPath are thin wrappers over it. save writes a PNG to an exact
 * path. The methods share only the log tag.
 */
package com.bradatro.h2mgc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.util.AppContext;
import app.base.util.log.Logger;

import com.bradatro.h2mgc.R;
import com.bradatro.h2mgc.TinyGameApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    private static String TAG = "BitamUtils";

    /**
     * Shrinks a bitmap until its byte count is about maxLength. A null src falls back to the
     * bundled mini_game drawable. A bitmap already within the limit is returned as is.
     */
    public static Bitmap compressToSize(Bitmap src, int maxLength) {
        Bitmap bitmap = src;
        if( bitmap == null ) {
            bitmap = BitmapFactory.decodeResource(TinyGameApp.getInstance().getResources(), R.drawable.mini_game);
        }
        double ratio;

        // Dividing both sides by the square root of the byte ratio divides the pixel count, and so
        // the bytes, by that ratio. Example: 4,000,000 bytes with maxLength 1,000,000 gives ratio
        // 2, so a 1000x1000 image becomes 500x500, a quarter of the bytes. Truncating to int can
        // land slightly under the limit.
        if (bitmap != null && bitmap.getByteCount() > maxLength) {
            final int length = bitmap.getByteCount();
            ratio = Math.sqrt(length * 1.0 /maxLength);
            int newWidth = (int)(bitmap.getWidth() / ratio);
            int newHeight = (int)(bitmap.getHeight() / ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        return bitmap;
    }

    /**
     * Loads the image behind a content Uri through MediaStore. While the result is null it retries
     * up to three more times, four calls in all. Any exception ends the attempts, and the method
     * then returns null.
     */
    public static Bitmap decodeUri(Uri selectedImage) {
        Bitmap image = null;
        final int TIMES = 3;

        try {
            image = MediaStore.Images.Media.getBitmap(AppContext.getAppContext().getContentResolver(), selectedImage);

            //如果返回图片为空,至多尝试解码TIMES次
            for (int i=0; image == null && i< TIMES; i++) {
                image = MediaStore.Images.Media.getBitmap(AppContext.getAppContext().getContentResolver(), selectedImage);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Decodes a file into a width x height thumbnail. With crop, the image is scaled to cover the
     * box and the centre is cut out. Without crop, it is scaled to fit inside the box and keeps
     * its aspect ratio. Returns null when decoding fails or memory runs out.
     */
    public static Bitmap extractThumbnail(String bitmapFilename, int height, int width, boolean crop){
        Bitmap bitmap = null;
        try { // store decoded widthXheigt to "bounds", but not create bitmap
            // decode options
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight into options and allocates no
            // pixels.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(bitmapFilename, options);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            Log.d(TAG, "extractThumbNail: round=" + width + "x" + height + ", crop=" + crop);
            double heightRatio = options.outHeight * 1.0 / height;

            double widthRatio = options.outWidth * 1.0 / width;

            Log.d(TAG, "extractThumbNail: extract beX = " + widthRatio + ", beY = " + heightRatio);

            // Crop takes the smaller ratio so the shorter side still covers the box. Fit takes the
            // larger ratio so the whole image fits. Example: 4000x3000 into 400x400 gives
            // widthRatio 10 and heightRatio 7.5, so crop samples by 7 and fit by 10.
            options.inSampleSize = (int)(crop? (heightRatio> widthRatio? widthRatio: heightRatio): (heightRatio< widthRatio ? widthRatio: heightRatio));
            // Ratios below 2 truncate to 0 or 1, and both mean no subsampling.
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            // The pixel budget is 720*480*8 = 2,764,800. The sample size goes up until
            // width*height/inSampleSize fits under it. Example: 4000x3000 = 12,000,000, and
            // divided by 7 that is 1,714,285, so no increase is needed.
            int memory = 720*480*8;

            // NOTE: sample option just a suggestion, maybe Skia adjust for RAM limitation
            while ((options.outHeight * options.outWidth / options.inSampleSize) > memory) {
                options.inSampleSize++;
            }

            int newHeight = height;
            int newWidth = width;
            // The target size keeps the source aspect ratio. Crop sets the side with the smaller
            // ratio to its box length and lets the other side run past the box. Fit sets the side
            // with the larger ratio and lets the other side fall short. Example: cropping
            // 4000x3000 into 400x400 keeps newHeight at 400, and newWidth = 400*4000/3000 = 533.
            if (crop) {
                if (heightRatio > widthRatio) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            } else {
                if (heightRatio < widthRatio) {
                    newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);
                } else {
                    newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
                }
            }

            // The second pass decodes the real pixels at the chosen sample size. outWidth and
            // outHeight in the log still hold the original size from the first pass.
            options.inJustDecodeBounds = false;
            Log.i(TAG, "bitmap required size=" + newWidth + "x" + newHeight + ", orig=" + options.outWidth + "x" + options.outHeight + ", sample=" + options.inSampleSize);
            bitmap = BitmapFactory.decodeFile(bitmapFilename, options);
            if (bitmap == null) {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }
            Log.i(TAG, "bitmap decoded size=" + bitmap.getWidth() + "x" + bitmap.getHeight());

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            // The source is recycled only when a different bitmap came back, so the bitmap still
            // in use is never recycled.
            if (scaledBitmap != null && (!scaledBitmap.equals(bitmap))) {
                bitmap.recycle();
                bitmap = scaledBitmap;
            }

            if (crop) {
                // Centre crop: each offset is half the excess on that side. In the example that is
                // (533-400)>>1 = 66 horizontally and 0 vertically.
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) >> 1, (bitmap.getHeight() - height) >> 1, width, height);
                if (croppedBitmap != null && (!croppedBitmap.equals(bitmap))){
                    bitmap.recycle();
                    Log.i(TAG, "bitmap croped size=" + croppedBitmap.getWidth() + "x" + croppedBitmap.getHeight());
                    bitmap = croppedBitmap;
                }
            }
        } catch (OutOfMemoryError error) {
            // Catching OutOfMemoryError lets a too-large image yield null instead of crashing the
            // app.
            Log.e(TAG, "decode bitmap failed: " + error.getMessage());
            return null;
        }

        return bitmap;
    }

    /**
     * Returns the written file, or null for a null bitmap or any exception. A non-empty fileName
     * is appended straight to the directory path, with no separator added. Otherwise the name is
     * "/" plus the current time in milliseconds plus ".jpg".
     */
    public static File saveBitmap(Bitmap bitmap, String fileName) {
        Logger.debug(TAG, "SavePicInLocal");
        if(null == bitmap)
            return null;
        String saveDir = ImageFileUtils.getPicDirPath();
        Logger.info("saveDir=" + saveDir);
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fOut = null;
        BufferedOutputStream out = null;
        ByteArrayOutputStream baos = null;

        try
        {
            baos = new ByteArrayOutputStream();
            // The whole image is compressed into memory first, so the file is opened only once the
            // bytes exist.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();

            String filePath = !TextUtils.isEmpty(fileName) ? saveDir + fileName : saveDir + "/"
                    + System.currentTimeMillis() + ".jpg";

            File file = new File(filePath);
            Logger.info(TAG, "PicDir = " + file.getPath());
            if (!file.exists())
            {
                file.createNewFile();
                Logger.info("PicDir", file.getPath());
            }
            fOut = new FileOutputStream(file);
            out = new BufferedOutputStream(fOut);
            out.write(byteArray);
            Logger.info(TAG, "保存成功 file.getPath()="+file.getPath());

            return file;
        }catch (Exception e) {
            Logger.info(TAG, "Exception = "+e);
            return null;
        }finally {
            // Each close has its own try, so one failing close doesn't skip the others. Closing
            // out flushes the buffered bytes to the file, so the file is complete only after this
            // block runs, just before the caller gets it.
            if( null != baos ) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if( null != out ) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if( null != fOut ) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds "image/" for type codes 2 and 13, "audio/" for 3 and 10, and "video/" for 4, each
     * followed by an extension. Any other code gives an empty string. The extension is
     * ImageFileUtils.getImageExtension(path) when that is non-empty, else the text after the last
     * '.' in path, or after the last '+' when there is no dot. Example: type 4 with "clip.mp4"
     * gives "video/mp4" when getImageExtension returns nothing.
     */
    public static String getMimeType(int type, String path) {
        String mimeType = "";
        int lastIndex = -1;
        if (!TextUtils.isEmpty(path)) {
            lastIndex = path.lastIndexOf('.');
            if ( lastIndex < 0) {
                String delim = "+";
                lastIndex = path.lastIndexOf(delim);
            }
        }
        // With an empty path, or no '.' or '+' in it, ext is empty and the result ends with just
        // the slash.
        String ext = lastIndex < 0 ? "" : path.substring(lastIndex+1);
        switch(type){
            case 2:
                //图片
                String realExt = ImageFileUtils.getImageExtension(path);
                if (TextUtils.isEmpty(realExt)) {
                    realExt = ext;
                }
                mimeType += "image/"+ realExt;
                break;
            case 3:
            case 10:
                //音频
                String realAudioExt = ImageFileUtils.getImageExtension(path);
                if (TextUtils.isEmpty(realAudioExt)) {
                    realAudioExt = ext;
                }
                mimeType += "audio/"+realAudioExt;
                break;
            case 4:
                //视频
                String realVideoExt = ImageFileUtils.getImageExtension(path);
                if (TextUtils.isEmpty(realVideoExt)) {
                    realVideoExt = ext;
                }
                mimeType += "video/"+realVideoExt;
                break;
            case 13:
                String realImgExt = ImageFileUtils.getImageExtension(path);
                if (TextUtils.isEmpty(realImgExt)) {
                    realImgExt = ext;
                }
                mimeType += "image/"+realImgExt;
                break;
            default:
                break;
        }
        return mimeType;
    }

    /**
     * 将bitmap保存到缺省路径下并返回文件路径
     */
    public static String saveBitmapPath(Bitmap bitmap) {
        File file = saveBitmapToDefault(bitmap);
        return file == null ? null: file.getPath();
    }

    public static File saveBitmapToDefault(Bitmap bitmap) {
        // A null name makes saveBitmap use the timestamp file name.
        return saveBitmap(bitmap, null);
    }

    /**
     * A copy of src with its corners rounded by radius px (transparent outside); null for null.
     */
    public static Bitmap roundCorners(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where the mask is opaque, so the corners come out transparent.
        canvas.drawRoundRect(new android.graphics.RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return out;
    }

    /**
     * Writes the bitmap as PNG (keeping transparency) to the absolute path; false on failure.
     */
    public static boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        // try-with-resources closes the stream on every path. The result is compress's own success
        // flag.
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.info(TAG, "save failed " + e);
            return false;
        }
    }
}
