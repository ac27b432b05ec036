package com.galmenix.android.sdk.uikit.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;

/**
 * Loads an image URL into a view, with the default picture while loading or when it fails.
 */
public class HHImageRendUtil {
    public static void rendImage(Context context, ImageView view, String url) {
        // With no view, nothing is loaded.
        if (view == null) return;
        // The same default icon shows while loading and on failure. dontAnimate shows the result
        // without a fade.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.hh_chat_default_icon)
                        .error(R.drawable.hh_chat_default_icon).dontAnimate())
                .into(view);
    }
}
