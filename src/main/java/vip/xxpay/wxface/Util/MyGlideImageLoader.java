/*
 * Loads an image from a URL into an ImageView through Glide, using one shared instance; each call
 * binds the Glide request to the context it is given.
 */
package vip.xxpay.wxface.Util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a network image into an ImageView through Glide.
 */
public class MyGlideImageLoader {
    private static final MyGlideImageLoader INSTANCE = new MyGlideImageLoader();

    private MyGlideImageLoader() {
    }

    public static MyGlideImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
