/*
 * Wraps the shared Universal Image Loader singleton with two display presets: a rounded-corner,
 * disk-cached preset for head images and a memory-cached preset with placeholder drawables for
 * larger images. init_imageLoader has to run with a Context before any load call, because the
 * library's ImageLoader must be initialised before displayImage is used. Three of the four loaders
 * store the url in the view's tag and skip a view whose tag already equals that url, so binding
 * the same view to the same url twice starts only one load. load_img_auto also resizes the view's
 * height after loading, through ImgRunnable.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.ixdato.travel.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadUtil {
    /**
     * Resets the view before loading, caches on disk, scales exactly and decodes as RGB_565, which
     * uses 2 bytes per pixel instead of the 4 of ARGB_8888; the displayer rounds corners with
     * radius 10.
     */
    private static DisplayImageOptions options_head = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
    /**
     * Shows the error drawable for an empty uri and the loading drawable while pending, and caches
     * in memory rather than on disk.
     */
    private static DisplayImageOptions options_big = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.error)
            .showImageOnLoading(R.drawable.boarding_code_loading_icon)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    public static void init_imageLoader(Context mContext) {
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
    }

    public static void load_img_head(String url, ImageView img) {
        // A null url is ignored, and so is a url equal to the current tag. img must be non-null
        // here because getTag is called on it directly.
        if (url != null && !url.equals(img.getTag())) {
            imageLoader.displayImage(url, img, options_head);
            img.setTag(url);
        }
    }

    public static void load_img_big(String url, ImageView img) {
        // Neither reads nor writes the tag, so every call starts a load even when the view already
        // shows this url.
        imageLoader.displayImage(url, img, options_big);
    }

    public static void load_img_big(String url, ImageView img, ImageLoadingListener listten) {
        if (img != null && url != null && !url.equals(img.getTag())) {
            imageLoader.displayImage(url, img, options_big, listten);
            img.setTag(url);
        }
    }

    public static void load_img_auto(String url, ImageView img) {
        if (img != null && url != null && !url.equals(img.getTag())) {
            imageLoader.displayImage(url, img, options_big, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    // The resize is posted to the view rather than applied inside the callback, so
                    // it runs as a later message on the view's thread.
                    arg1.post(new ImgRunnable(arg1, arg2));
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });
            img.setTag(url);
        }
    }

    // Resizes the view height to keep the loaded bitmap's aspect ratio
    private static class ImgRunnable implements Runnable {
        private View view;
        private Bitmap bitmap;

        public ImgRunnable(View view, Bitmap bitmap) {
            this.view = view;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The height follows the bitmap's aspect ratio at the view's current width,
            // multiplying before dividing to keep integer precision: a 400x300 bitmap in an 800 px
            // wide view gives 300*800/400 = 600. If the view has no width yet, the result is 0 and
            // the check below leaves the layout unchanged. The cast requires the view's parent to
            // be a LinearLayout.
            linearParams.height = bitmap.getHeight() * view.getWidth() / bitmap.getWidth();
            if (linearParams.height != 0) {
                // The tag now holds the Integer height instead of the url, so a later
                // load_img_auto call with the same url passes the tag check again.
                view.setTag(linearParams.height);
                view.setLayoutParams(linearParams);
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

}
