package com.galrilix.galrilix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.kevinsawicki.http.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews off the main thread and keeps the decoded bitmaps in a memory
 * cache. Subclasses say how a bitmap is made from the data in processBitmap, usually through
 * loadThumbnail.
 */
public abstract class ImageLoader {
    private static final String TAG = "ImageLoader";

    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * The load running for each view, so a recycled row drops the load of its previous image.
     * Only used on the main thread.
     */
    private final Map<ImageView, LoadTask> mTasks = new WeakHashMap<>();
    private final Object mPauseLock = new Object();
    private boolean mPauseWork = false;
    /**
     * Images are decoded down to about the screen's longer side.
     */
    private final int mImageSize;

    public ImageLoader(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mImageSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Makes the bitmap for data; runs on a background thread. Null means no image.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * Adds a memory cache of an eighth of the memory the system gives the app.
     */
    public void addImageCache(AppCompatActivity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        int cacheSizeKb = activityManager.getMemoryClass() * 1024 / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, null);
    }

    /**
     * Shows the image for data in imageView: at once from the cache, otherwise after a background
     * load during which progressBar (may be null) is shown.
     */
    public void loadImage(Object data, ImageView imageView, ProgressBar progressBar) {
        LoadTask running = mTasks.get(imageView);
        if (running != null) {
            if (running.mData.equals(data)) {
                return;
            }
            running.cancel(true);
            mTasks.remove(imageView);
        }

        Bitmap bitmap = (data == null || mMemoryCache == null) ? null : mMemoryCache.get(data.toString());
        if (data == null || bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }

        imageView.setImageDrawable(null);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        LoadTask task = new LoadTask(data, imageView, progressBar);
        mTasks.put(imageView, task);
        // The pool keeps image downloads from queueing behind, or ahead of, the REST calls on the
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * While true, loads wait before making their bitmaps (e.g. during a fling).
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseLock.notifyAll();
            }
        }
    }

    /**
     * Downloads the image at url and decodes it down to about the screen's size. Null on failure.
     */
    protected Bitmap loadThumbnail(String url) {
        try {
            HttpRequest request = HttpRequest.get(url);
            if (!request.ok()) {
                Log.w(TAG, "HTTP " + request.code() + " for " + url);
                return null;
            }
            byte[] bytes = request.bytes();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, mImageSize, mImageSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (HttpRequest.HttpRequestException e) {
            Log.w(TAG, "Cannot load " + url, e);
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at least as large as asked. For example
     * 4000x3000 against 1280x720 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int halfWidth = options.outWidth / 2;
        final int halfHeight = options.outHeight / 2;
        int inSampleSize = 1;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Object mData;
        private final WeakReference<ImageView> mImageViewReference;
        private final WeakReference<ProgressBar> mProgressBarReference;

        LoadTask(Object data, ImageView imageView, ProgressBar progressBar) {
            mData = data;
            mImageViewReference = new WeakReference<>(imageView);
            mProgressBarReference = new WeakReference<>(progressBar);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            if (isCancelled()) {
                return null;
            }
            Bitmap bitmap = processBitmap(mData);
            if (bitmap != null && mMemoryCache != null) {
                mMemoryCache.put(mData.toString(), bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = mImageViewReference.get();
            // The view may since have been given another image.
            if (imageView == null || mTasks.get(imageView) != this) {
                return;
            }
            mTasks.remove(imageView);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            ProgressBar progressBar = mProgressBarReference.get();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
