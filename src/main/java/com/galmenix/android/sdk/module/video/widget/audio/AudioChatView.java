/*
 * Shows a doctor's photo and name for an audio call, inflating its own layout and filling it from
 * an HHDoctorInfo. bind and setDoctor render the same two fields; bind also logs the photo URL
 * first.
 */
package com.galmenix.android.sdk.module.video.widget.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;
import com.galmenix.android.sdk.uikit.utils.HHImageRendUtil;
import com.orhanobut.logger.Logger;

public class AudioChatView extends FrameLayout {
    private FrameLayout mContentLayout;
    private ImageView ivPhoto;
    private TextView tvName;

    public AudioChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The inflate must come first so the findViewById lookups below resolve against this
        // layout.
        inflate(getContext(), R.layout.hh_chat_audio_layout, this);
        mContentLayout = findViewById(R.id.chat_audio_content);
        ivPhoto = findViewById(R.id.chat_audio_photo);
        tvName = findViewById(R.id.chat_audio_name);
    }

    /**
     * info must be non-null, since its fields are read directly. Views absent from the layout are
     * skipped.
     */
    public void bind(HHDoctorInfo info) {
        Logger.i("doctorPhoto - "+info.photourl);
        if(ivPhoto!=null){
            HHImageRendUtil.rendImage(getContext(), ivPhoto, info.photourl);
        }
        if(tvName!=null){
            tvName.setText(info.name);
        }
    }
    public void setDoctor(HHDoctorInfo info) {
        if (ivPhoto != null) {
            HHImageRendUtil.rendImage(getContext(), ivPhoto, info.photourl);
        }
        if (tvName != null) {
            tvName.setText(info.name);
        }
    }
}
