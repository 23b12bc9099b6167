/*
 * Loads, scales, transforms, saves and Base64-encodes Android bitmaps. Decoding from a stream or
 * byte array first reads only the image bounds, then decodes at half size when either side exceeds
 * 2560 pixels. File reads and writes go through FileHelper, with a lambda that decodes from or
 * compresses into the stream. Several methods recycle the bitmap they are given, so callers must
 * use only the returned bitmap afterwards.
 */
package lib.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.dantsu.telmi.GlobalActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lib.logs.LogFile;

public class BitmapHelper {
    /**
     * Rasterizes a drawable, vector ones included, at its intrinsic size into an ARGB_8888 bitmap
     * by drawing it over the whole canvas.
     */
    public static Bitmap getFromVectorDrawable(@DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(GlobalActivity.get(), drawableResId);

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap decodeFile(Uri photoUri) {
        // Returns null when the URI cannot be opened. The stream is closed once decoded.
        try (InputStream stream = GlobalActivity.get().getApplication().getContentResolver().openInputStream(photoUri)) {
            return decodeFile(stream);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("BitmapHelper", e);
        }
        return null;
    }

    /**
     * The given stream is not closed here; the caller owns it. Returns null when reading fails.
     */
    public static Bitmap decodeFile(InputStream iStream) {
        Bitmap bitmap = null;
        try {
            InputStream bufferedInputStream = new BufferedInputStream(iStream);

            // No mark limit, because available() may report fewer bytes than the stream holds, as
            // a pipe does: the whole image stays buffered until the reset.
            bufferedInputStream.mark(Integer.MAX_VALUE);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // The first pass fills only outWidth and outHeight without allocating pixels. The
            // reset then rewinds to the mark so the second pass reads the image from its start.
            BitmapFactory.decodeStream(bufferedInputStream, null, options);
            bufferedInputStream.reset();

            final BitmapFactory.Options optionsDownscaling = new BitmapFactory.Options();
            // Halves both sides when either exceeds 2560: a 4000x3000 image decodes as 2000x1500,
            // while a 2560x2560 image stays full size.
            optionsDownscaling.inSampleSize = (options.outWidth > 2560 || options.outHeight > 2560) ? 2 : 1;

            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, optionsDownscaling);
        } catch (IOException e) {
            e.printStackTrace();
            LogFile.create("BitmapHelper", e);
        }
        return bitmap;
    }

    public static Bitmap decodeByteArray(byte[] byteArr) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);

        final BitmapFactory.Options optionsDownscaling = new BitmapFactory.Options();
        // Unlike the stream decoder, this one returns a mutable bitmap, so it can be drawn on or
        // edited in place.
        optionsDownscaling.inMutable = true;
        optionsDownscaling.inSampleSize = (options.outWidth > 2560 || options.outHeight > 2560) ? 2 : 1;

        return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, optionsDownscaling);
    }

    /**
     * Fits the bitmap inside defaultWidth by defaultHeight and keeps its aspect ratio. Fitting
     * 4000x3000 into 1000x500: height from width is round(1000*3000/4000)=750, which is too tall.
     * Height becomes 500 and width becomes round(500*4000/3000)=667.
     */
    public static Bitmap resize(Bitmap bitmap, int defaultWidth, int defaultHeight) {

        if (bitmap == null) {
            return null;
        }

        int width = defaultWidth;
        int height = (int) Math.round(width * (double) bitmap.getHeight() / bitmap.getWidth());

        if (height > defaultHeight) {
            height = defaultHeight;
            width = (int) Math.round(height * (double) bitmap.getWidth() / bitmap.getHeight());
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        // createScaledBitmap can return the same object when the size is unchanged. A copy is
        // returned instead, so a caller that recycles the original, as toBase64 does, still holds
        // a usable bitmap.
        if (scaledBitmap == bitmap) {
            return bitmap.copy(bitmap.getConfig(), true);
        }

        return scaledBitmap;
    }

    public static Bitmap openFile(String path, String filename) {
        return BitmapHelper.openFile(FileHelper.getFile(path, filename));
    }

    public static Bitmap openFile(Uri uri) {
        return BitmapHelper.openFile(FileHelper.getFile(uri));
    }

    public static Bitmap openFile(File file) {
        // Decodes at full size with no bounds pass or downscaling, unlike decodeFile.
        return (Bitmap) FileHelper.read(file, (fileRead, iStream) -> {
            return BitmapFactory.decodeStream(iStream);
        });
    }

    public static boolean createJpgFile(Bitmap bitmap, String path, String filename) {
        // The JPEG overloads without a quality argument use 80.
        return BitmapHelper.createJpgFile(bitmap, path, filename, 80);
    }

    public static boolean createJpgFile(Bitmap bitmap, Uri uri) {
        return BitmapHelper.createJpgFile(bitmap, uri, 80);
    }

    public static boolean createJpgFile(Bitmap bitmap, File file) {
        return BitmapHelper.createJpgFile(bitmap, file, 80);
    }

    public static boolean createJpgFile(Bitmap bitmap, String path, String filename, int quality) {
        if (bitmap == null) {
            return false;
        }

        File file = FileHelper.initFile(path, filename);

        return BitmapHelper.createJpgFile(bitmap, file, quality);
    }

    public static boolean createJpgFile(Bitmap bitmap, Uri uri, int quality) {
        if (bitmap == null) {
            return false;
        }

        File file = FileHelper.initFile(uri);

        return BitmapHelper.createJpgFile(bitmap, file, quality);
    }

    public static boolean createJpgFile(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) {
            return false;
        }

        return FileHelper.write(file, oStream -> bitmap.compress(Bitmap.CompressFormat.JPEG, quality, oStream));
    }

    public static boolean createPngFile(Bitmap bitmap, String path, String filename) {
        if (bitmap == null) {
            return false;
        }

        File file = FileHelper.initFile(path, filename);

        return BitmapHelper.createPngFile(bitmap, file);
    }

    public static boolean createPngFile(Bitmap bitmap, Uri uri) {
        if (bitmap == null) {
            return false;
        }

        File file = FileHelper.initFile(uri);

        return BitmapHelper.createPngFile(bitmap, file);
    }

    public static boolean createPngFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }

        return FileHelper.write(file, oStream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream));
    }

    public static String toJpgBase64(Uri uri) {
        // Passing -1 for width and height means no resizing.
        return BitmapHelper.toJpgBase64(uri, -1, -1);
    }

    public static String toJpgBase64(Uri uri, int width, int height) {
        return BitmapHelper.toBase64(uri, width, height, Bitmap.CompressFormat.JPEG, 80);
    }

    public static String toJpgBase64(Bitmap bitmap) {
        return BitmapHelper.toJpgBase64(bitmap, -1, -1);
    }

    public static String toJpgBase64(Bitmap bitmap, int width, int height) {
        return BitmapHelper.toBase64(bitmap, width, height, Bitmap.CompressFormat.JPEG, 80);
    }

    public static String toPngBase64(Uri uri) {
        return BitmapHelper.toPngBase64(uri, -1, -1);
    }

    public static String toPngBase64(Uri uri, int width, int height) {
        return BitmapHelper.toBase64(uri, width, height, Bitmap.CompressFormat.PNG, 100);
    }

    public static String toPngBase64(Bitmap bitmap) {
        return BitmapHelper.toPngBase64(bitmap, -1, -1);
    }

    public static String toPngBase64(Bitmap bitmap, int width, int height) {
        return BitmapHelper.toBase64(bitmap, width, height, Bitmap.CompressFormat.PNG, 100);
    }

    private static String toBase64(Uri uri, int width, int height, Bitmap.CompressFormat compressFormat, int quality) {
        if (uri == null) {
            return null;
        }
        return BitmapHelper.toBase64(BitmapHelper.openFile(uri), width, height, compressFormat, quality);
    }

    private static String toBase64(Bitmap bitmap, int width, int height, Bitmap.CompressFormat compressFormat, int quality) {
        if (bitmap == null) {
            return null;
        }
        String base64Bitmap = null;
        try {
            // A side of zero or below keeps the source's value. For example, width 800 with height
            // -1 fits the image into 800 by the source height.
            if (width > 0 || height > 0) {
                Bitmap resizeBitmap = BitmapHelper.resize(bitmap, width > 0 ? width : bitmap.getWidth(), height > 0 ? height : bitmap.getHeight());
                // The input is recycled here or, when there is no resize, after compressing.
                // Either way the caller's bitmap is unusable after any toBase64 call.
                bitmap.recycle();
                bitmap = resizeBitmap;
            }
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            bitmap.compress(compressFormat, quality, oStream);
            // Base64.DEFAULT wraps long output with line breaks; fromBase64 decodes with the same
            // flag.
            base64Bitmap = Base64.encodeToString(oStream.toByteArray(), Base64.DEFAULT);
            bitmap.recycle();
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            base64Bitmap = null;
        }
        return base64Bitmap;
    }

    public static Bitmap fromBase64(String base64) {
        byte[] byteArr = Base64.decode(base64, Base64.DEFAULT);

        return decodeByteArray(byteArr);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // Recycled after the copy is made, so only the returned bitmap stays valid.
        bitmap.recycle();
        return rotatedBitmap;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Scaling x by -1 mirrors the image left to right; createBitmap places the result back at
        // the origin.
        matrix.postScale(-1, 1);
        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        bitmap.recycle();
        return flippedBitmap;
    }
}
