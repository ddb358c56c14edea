// Stand-in for the lazy-load demo's image loader: hands every request on to Universal Image
// Loader, which the app initialises in BaseApplication.
package com.geniusgithub.lazyloaddemo.cache;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /** Shows the image at url in imageView; the boolean flag is not used. */
    public void DisplayImage(String url, ImageView imageView, boolean flag) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Same as DisplayImage. */
    public void DisplayImage1(String url, ImageView imageView, boolean flag) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }
}
