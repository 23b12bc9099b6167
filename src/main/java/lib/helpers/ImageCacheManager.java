/*
 * Loads images from URLs one at a time through a queue held in a static array that every instance
 * shares, and caches each download as a PNG under the app cache directory. loadImage appends a
 * request and, when the queue was empty, starts downloadFile on the UI thread. downloadFile serves
 * the head request from the cache file or through HttpDownloadFile. nextImage then drops the head
 * and schedules downloadFile again, which stops once the queue is empty.
 */
package lib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dantsu.telmi.GlobalActivity;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lib.network.HttpDownloadFile;

public class ImageCacheManager {
    /**
     * Pending requests; the entry at index 0 is the one being loaded and stays here until
     * nextImage removes it.
     */
    private static ImageCacheQueue[] files = {};
    private static final String CACHE_DIR = "cache";

    private Context context;

    public ImageCacheManager (Context context) {
        this.context = context;
    }

    public void loadImage (String imageUrl, OnLoaded onLoaded) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return;
        }

        // A non-empty queue means a chain is already running and will reach this entry, so the
        // request is only appended.
        if (ImageCacheManager.files.length > 0) {
            ImageCacheQueue[] files = new ImageCacheQueue[ImageCacheManager.files.length + 1];
            System.arraycopy(ImageCacheManager.files, 0, files, 0, ImageCacheManager.files.length);
            files[ImageCacheManager.files.length] = new ImageCacheQueue(imageUrl, onLoaded);
            ImageCacheManager.files = files;

            return;
        }

        ImageCacheManager.files = new ImageCacheQueue[] {new ImageCacheQueue(imageUrl, onLoaded)};
        GlobalActivity.staticRunOnUiThread(this::downloadFile);
    }

    private void downloadFile() {
        if (ImageCacheManager.files.length == 0) {
            return;
        }

        final String imageUrl = ImageCacheManager.files[0].getImageUrl();
        final OnLoaded onLoaded = ImageCacheManager.files[0].getOnLoaded();

        // The file name is the 32-character MD5 hex of the URL, placed in the cache subfolder.
        String cachePathFile = CACHE_DIR + File.separator + generateHash(imageUrl);

        final File cacheFile = new File(this.context.getCacheDir(), cachePathFile);

        if (cacheFile.exists()) {
            Bitmap map = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // If the cached file does not decode, the callback is skipped but the queue still
            // advances.
            if (map != null) {
                onLoaded.onLoaded(map);
            }

            this.nextImage();

            return;
        }

        HttpDownloadFile httpDownloadFile = new HttpDownloadFile();
        httpDownloadFile.execute(new HttpDownloadFile.Param() {
            @Override
            public String getUrl() {
                return imageUrl;
            }

            @Override
            public Object streamToObject(InputStream inputStream, HttpDownloadFile.PublishProgress publishProgress) {
                // Creates the cache subfolder on first use, before the PNG is written into it.
                File cacheDir = new File(cacheFile.getParent());

                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                Bitmap map = BitmapFactory.decodeStream(inputStream);

                BitmapHelper.createPngFile(map, cacheFile);

                return map;
            }

            @Override
            public void onProgressUpdate() {

            }

            @Override
            public void onPostExecute(Object dataObject) {
                // Anything other than a Bitmap skips the callback; nextImage still runs so that
                // later requests are not left waiting.
                if (dataObject instanceof Bitmap) {
                    onLoaded.onLoaded((Bitmap) dataObject);
                }

                ImageCacheManager.this.nextImage();
            }
        });
    }

    private void nextImage () {
        // Removes the head entry, so it may only run while the queue holds at least one entry;
        // with a length of zero the new array size would be negative.
        ImageCacheQueue[] files = new ImageCacheQueue[ImageCacheManager.files.length - 1];
        System.arraycopy(ImageCacheManager.files, 1, files, 0, ImageCacheManager.files.length - 1);
        ImageCacheManager.files = files;

        GlobalActivity.staticRunOnUiThread(this::downloadFile);
    }

    private String generateHash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                // Pads single-digit bytes, so 0x0a gives "a" and is written as "0a"; every byte
                // then takes two characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Without MD5, the decimal hashCode of the URL is used as the file name.
            return String.valueOf(input.hashCode());
        }
    }

    private static class ImageCacheQueue {
        private final String imageUrl;
        private final OnLoaded onLoaded;
        public ImageCacheQueue (String imageUrl, OnLoaded onLoaded) {
            this.imageUrl = imageUrl;
            this.onLoaded = onLoaded;
        }
        public String getImageUrl() {
            return imageUrl;
        }
        public OnLoaded getOnLoaded() {
            return onLoaded;
        }
    }

    public interface OnLoaded {
        void onLoaded(Bitmap bitmap);
    }
}
