/*
 * Opens a full-screen player for one video address: startPlay puts the url and autoPlay flag in
 * the intent, and doOnCreate reads them back, adds media controls and starts playback only when
 * the flag is true.
 */
package com.galmenix.android.sdk.module.video.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.HHActivity;

/**
 * Plays a video URL (extras url, autoPlay).
 */
public class HHVideoAct extends HHActivity {

    public static void startPlay(Context context, String url, boolean autoPlay) {
        Intent intent = new Intent(context, HHVideoAct.class);
        intent.putExtra("url", url);
        intent.putExtra("autoPlay", autoPlay);
        // A context that is not an activity has no task to join, so the new-task flag is needed
        // before it can start the screen.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hh_activity_video_player_layout;
    }

    @Override
    protected void doOnCreate(Bundle bundle) {
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // The default of false leaves the video paused until the user presses play.
        if (getIntent().getBooleanExtra("autoPlay", false)) video.start();
    }
}
