/*
 * Shows remote images in ImageViews through the Universal Image Loader singleton. initImageLoader
 * configures the shared loader once, with a disk cache in the app's own cache directory, five
 * threads and a 4 MB memory cache. It also builds per-instance display options that use the chosen
 * drawable as placeholder. Each display method first asks the disk cache for the URL's file and
 * either shows that copy or lets the loader download the image. Along the way it toggles an
 * optional progress spinner and, in debug builds, shows a dialog when loading fails.
 */
package com.cyvalor.starepaper.downloadModule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvalor.starepaper.R;
import com.cyvalor.starepaper.utils.AppUtils;
import com.cyvalor.starepaper.utils.DialogUtilities;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageDownloader {
    private Context cntxt = null;
    private File cacheDir;
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Cache files live in "<directoryName>/Cache" inside the directory that
     * StorageUtils.getOwnCacheDirectory resolves.
     */
    private final String directoryName = "Fireworks";

    public ImageDownloader(Context cntxt) {
        this.cntxt = cntxt;
        // The one-argument form uses ic_starepaper_new for the loading, failure and empty-URI
        // images.
        initImageLoader(cntxt, R.drawable.ic_starepaper_new);
    }

    public ImageDownloader(Context cntxt, int drawableResource) {
        initImageLoader(cntxt, drawableResource);
    }

    private void initImageLoader(Context cntxt, int drawableResource) {
        this.cntxt = cntxt;
        if (cntxt != null) {
            // The configuration is built only when a context is given.
            cacheDir = StorageUtils.getOwnCacheDirectory(cntxt, directoryName + "/Cache");
            imageLoader = ImageLoader.getInstance();
            config = new ImageLoaderConfiguration.Builder(cntxt).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1).denyCacheImageMultipleSizesInMemory()
                    .memoryCacheSize(4 * 1024 * 1024).discCache(new UnlimitedDiscCache(cacheDir)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        }
        // The loader is process-wide, so only the first configuration passed to init takes effect;
        // later instances reuse the loader and differ only in their display options.
        if (!imageLoader.isInited())
            imageLoader.init(config);

        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1000x1000
        // bitmap takes about 2 MB rather than 4 MB. Loading waits 1000 ms and the image fades in
        // over 200 ms.
        options = new DisplayImageOptions.Builder().showStubImage(android.R.color.darker_gray).showImageOnFail(drawableResource).showImageOnLoading(drawableResource)
                .showImageForEmptyUri(drawableResource).cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(false).delayBeforeLoading(1000).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new FadeInBitmapDisplayer(200))
                .build();
    }


    /**
     * Clears the shared caches, so images cached for every ImageDownloader instance are dropped.
     */
    public void clearCache() {
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();
    }

    /**
     * Returns the path the disk cache maps the URL to; the file need not exist yet.
     */
    public String getImageFromURL(String mImageURL) {
        return imageLoader.getDiscCache().get(mImageURL).getAbsolutePath();
    }

    public void displayImage(final ImageView mImageView, final String mImageURL, final ProgressBar spinner, View parentView) {
        File f = imageLoader.getDiscCache().get(mImageURL);
        // A cached copy bypasses the loader entirely: the spinner is left untouched and parentView
        // is never used.
        if (f.exists()) {
            //fix for bitmap size exceeding
            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Sampling by 8 divides each side by 8, so a 1600x2400 image decodes as 200x300,
                // one sixty-fourth of the pixels.
                bmOptions.inSampleSize = 8;
                mImageView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), bmOptions));
            } catch (Exception e) {
                // A decode exception is printed and the view keeps its current image.
                e.printStackTrace();
            }
            return;
        }
        // On a cache miss the loader downloads the image, caches it in memory and on disk as the
        // options say, and reports through this listener.
        imageLoader.displayImage(mImageURL, mImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }

                // The developer dialog appears only when a context is stored and AppUtils reports
                // debug mode.
                if (cntxt != null && AppUtils.INSTANCE.getDebug()) {
                    DialogUtilities.showSingleButtonDialog(cntxt, "Developer Alert", "Image Failed to load from server\n" + mImageURL);
                }
                imageLoader.cancelDisplayTask((ImageView) view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    public void displayImage(final ImageView mImageView, final String mImageURL, final ProgressBar spinner) {
        File f = imageLoader.getDiscCache().get(mImageURL);
        String path = mImageURL;
        if (f.exists()) {
            path = "file://" + f.getAbsolutePath();
        }
        final String finalPath = path;
        imageLoader.displayImage(path, mImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }

                if (cntxt != null && AppUtils.INSTANCE.getDebug()) {
                    DialogUtilities.showSingleButtonDialog(cntxt, "Developer Alert", "Image Failed to load from server\n" + finalPath);
                }
                imageLoader.cancelDisplayTask((ImageView) view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * The options parameter shadows the field, so the caller's options apply to the loader
     * request. A cache hit is decoded at full size, with no sampling.
     */
    public void displayImageGallery(final ImageView mImageView, String mImageURL, DisplayImageOptions options, final ProgressBar spinner) {
        File f = imageLoader.getDiscCache().get(mImageURL);
        if (f.exists()) {
            mImageView.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
            return;
        }

        imageLoader.displayImage(mImageURL, mImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }

                if (cntxt != null && AppUtils.INSTANCE.getDebug()) {
                    DialogUtilities.showSingleButtonDialog(cntxt, "Developer Alert", "Image Failed to load from server\n" + mImageURL);
                }
                imageLoader.cancelDisplayTask((ImageView) view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (spinner != null) {
                    spinner.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }





}
