/*
 * Shows images in one or two ImageViews, reusing a bitmap from the data manager's soft-reference
 * cache when it is still alive and otherwise loading it on a background task. showImage looks up
 * the cache under the MD5 of the URL; a miss or a reclaimed reference leads to loadBitmapFromUrl,
 * which runs a BitmapLoadTask. The task fetches the bitmap over HTTP, or through the data manager
 * for paths starting with "file", then on the UI thread sets the views and stores a new soft
 * reference under the same key. A separate static helper decodes a local file at reduced size.
 */
package com.calrovio.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.calrovio.live_data.LiveDataManager;
import com.calrovio.live_data.net.HttpUtil;
import com.calrovio.util.Logger;
import com.calrovio.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
    private Context context;
    private LiveDataManager dataSource;

    public BitmapLoader(Context context, LiveDataManager dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /**
     * The pools are static, so every BitmapLoader instance shares them; loadBitmapFromUrl submits
     * to the seven-thread pool, so at most seven image loads run at the same time.
     */
    private static ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
    private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(7);
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Returns null when the file cannot be opened or read; the stream is closed by
     * try-with-resources either way. inSampleSize 2 halves each dimension, so a 1920x1080 image
     * decodes to 960x540, and RGB_565 stores two bytes per pixel with no alpha channel.
     */
    public static Bitmap loadBitmapFromFile(String path) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            Logger.logInfo("adlayer", "446==== getBitmapFromFile ");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Scratch buffer of 4 MB (4194304 bytes) handed to the decoder for this call.
            options.inTempStorage = new byte[1024 * 1024 * 4];
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (IOException e) {
            Logger.logInfo("adlayer", "454==== getBitmapFromFile  e==>" + e);
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns without doing anything for an empty URL or a null first view; imageViewSecond may be
     * null. Lookups and stores both key the cache by the MD5 of the exact URL string, so the same
     * string must be passed each time to get a hit.
     */
    public void showImage(String imageUrl, final ImageView imageView, final ImageView imageViewSecond) {
        Logger.logVerbose("BitmapFunc", "BitmapFuncthird_party setImageBitmap()  start  ");

        if (TextUtils.isEmpty(imageUrl) || imageView == null) {
            return;
        }

        // An entry can remain in the cache after the garbage collector has cleared its bitmap, so
        // the entry and the referent are checked separately.
        SoftReference<Bitmap> temp = dataSource.bitmapCache.get(Md5Utils.md5(imageUrl));
        if (temp != null) {
            Logger.logVerbose("BitmapFunc", "BitmapFunc978 third_party   setImageBitmap()  start  ");
            final Bitmap bitmap = temp.get();
            if (bitmap != null) {
                Logger.logVerbose("BitmapFunc", "BitmapFunc981  third_party  setImageBitmap()  start  path = " + imageUrl + "  (String)imageView.getTag() = " + (String) imageView.getTag());
                // Both branches set the second view when it is present; only this branch also sets
                // the first view.
                if (!StringUtils.isBlank(imageUrl)) {
                    imageView.setImageBitmap(bitmap);
                    if (imageViewSecond != null) imageViewSecond.setImageBitmap(bitmap);
                } else {
                    Logger.logVerbose("BitmapFunc", "BitmapFunc2251  third_party  setImageBitmap()  imageViewSecond");
                    if (imageViewSecond != null) imageViewSecond.setImageBitmap(bitmap);
                }
            } else {
                Logger.logVerbose("BitmapFunc", "BitmapFunc988  third_party setImageBitmap()  start  ");
                // The stale entry is dropped before reloading; the task will put a fresh soft
                // reference under the same key when it succeeds.
                dataSource.bitmapCache.remove(Md5Utils.md5(imageUrl));
                loadBitmapFromUrl(imageUrl, imageView, imageViewSecond);
            }
        } else {
            Logger.logVerbose("BitmapFunc", "BitmapFunc993  third_party  setImageBitmap()  start  ");
            loadBitmapFromUrl(imageUrl, imageView, imageViewSecond);
        }

    }

    private void loadBitmapFromUrl(final String url, final ImageView imageView, final ImageView mImageSecond) {

        Logger.logVerbose("BitmapFunc", "BitmapFuncthird_party setImageBitmap loadBitmapFromUrl  ==> new BitmapAsyncTask() ");

        BitmapLoadTask aync = new BitmapLoadTask(url, imageView, mImageSecond);
        // API levels above 10 run the task on the shared seven-thread pool; lower levels use
        // AsyncTask's default execute.
        if (Build.VERSION.SDK_INT > 10) {
            Logger.logVerbose("BitmapFunc", "BitmapFuncthird_party setImageBitmap loadBitmapFromUrl()  ===> 1525");
            aync.executeOnExecutor(fixedThreadPool, new String[]{});
        } else {
            Logger.logVerbose("BitmapFunc", "BitmapFuncthird_party setImageBitmap loadBitmapFromUrl()  ===> 1527");
            aync.execute(new String[]{});
        }
    }

    /**
     * Takes everything it needs from its fields; the empty parameter array passed at execute time
     * is ignored by doInBackground.
     */
    private class BitmapLoadTask extends AsyncTask<String, Object, Bitmap> {


        private BitmapLoadTask(String url, ImageView imageView, ImageView mImageSecond) {
            this.path = url;
            this.imageView = imageView;
            this.secondImageView = mImageSecond;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                // A path starting with "file" is passed to the data manager with that prefix
                // stripped, so "file42" becomes "42"; any other non-empty path is fetched as a
                // URL. A malformed URL or an I/O error leaves the result null, and nothing is
                // shown or cached.
                if (!TextUtils.isEmpty(path) && !path.startsWith("file")) {
                    Logger.logVerbose("BitmapFunc", "BitmapFuncsetImageBitmap third_party BitmapAsyncTask loadBitmapFromUrl load bitmap ===>Async task  path = " + path);
                    bitmap = HttpUtil.fetchBitmap(new URL(path));
                } else if (!TextUtils.isEmpty(path)
                        && path.startsWith("file")) {
                    String onwerURL = path.substring("file".length());
                    Logger.logVerbose(
                            "BitmapFunc",
                            "BitmapFuncsetImageBitmap third_party BitmapAsyncTask loadBitmapFromUrl load bitmap ===>Async task  resouce_id = "
                                    + onwerURL);
                    // The query result is cast to Bitmap, so it must be a Bitmap or null.
                    bitmap = (Bitmap) dataSource.queryAd(3, onwerURL);
                } else {
                    bitmap = null;
                }
            } catch (MalformedURLException e) {

            } catch (IOException e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, which is why the views are updated here and not in
            // doInBackground.
            showBitmap(result);

        }

        private String path;
        private ImageView imageView;
        private ImageView secondImageView;

        protected void showBitmap(Bitmap bitmap) {
            Logger.logVerbose("BitmapFunc", "BitmapFuncsetImageBitmap third_party BitmapAsyncTask ==> loadBitmapFromUrl onPostExecute() bitmap != null :" + (bitmap != null));

            if (bitmap != null) {

                Logger.logVerbose("BitmapFunc", "BitmapFuncsetImageBitmap third_party BitmapAsyncTask ==> loadBitmapFromUrl onPostExecute() imageView.getTag() :" + imageView.getTag());
                Logger.logVerbose("BitmapFunc", "BitmapFuncsetImageBitmap third_party BitmapAsyncTask ==> loadBitmapFromUrl onPostExecute() path :" + path);
                // The first view is set only for a non-blank path; the second view is set whenever
                // it is present.
                if (imageView != null && !StringUtils.isBlank(path)) {
                    imageView.setImageBitmap(bitmap);
                }
                if (secondImageView != null) {
                    secondImageView.setImageBitmap(bitmap);
                }
                // Cached under the MD5 of the original path, including any "file" prefix, matching
                // the key showImage computes for the same string.
                if (!TextUtils.isEmpty(path)) {
                    SoftReference<Bitmap> lSoftBitmap = new SoftReference<Bitmap>(bitmap);
                    dataSource.bitmapCache.put(Md5Utils.md5(path), lSoftBitmap);
                }
            }
        }
    }

}
