package com.jalsara.health.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.jalsara.health.R;
import com.jalsara.health.utils.ImageUtils;

/**
 * The host's screen after a live ends: the lecturer and how many watched (extras lecturerImg,
 * lecturerName, peopleNum); closes on its button.
 */
public class LiveOverActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_over);
        StatusBarUtil.setTransparent(this);
        // All extras are read as strings. A peopleNum put as an int reads as null, and the count
        // then shows "null".
        ImageUtils.showNetworkImg(this, findViewById(R.id.iv_lecturer), getIntent().getStringExtra("lecturerImg"), true);
        ((TextView) findViewById(R.id.tv_lecturer_name)).setText(getIntent().getStringExtra("lecturerName"));
        ((TextView) findViewById(R.id.tv_people_num)).setText("观看人数" + getIntent().getStringExtra("peopleNum") + "人");
        // Close only finishes this screen.
        findViewById(R.id.tv_close).setOnClickListener(v -> finish());
    }
}
