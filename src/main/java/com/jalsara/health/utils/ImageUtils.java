package com.jalsara.health.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalsara.health.R;

public class ImageUtils {

    /**
     * Loads an image from the net; the head placeholder shows until then and on failure.
     */
    public static void showNetworkImg(Context context, ImageView imageView, String url, boolean circle) {
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_head).error(R.mipmap.ic_head);
        if (circle) {
            options = options.circleCrop();
        }
        // Glide ties the load to the context's lifecycle, and a newer load into the same view
        // replaces this one.
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Shows a drawable of the app (the callers pass 0 as the last argument).
     */
    public static void showLocalRImage(Context context, ImageView imageView, int resId, int flag) {
        imageView.setImageResource(resId);
    }
}
