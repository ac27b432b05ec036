package com.galmenix.android.sdk.uikit;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the SDK's screens: sets the content layout, then hands on to doOnCreate.
 */
public abstract class HHActivity extends AppCompatActivity {

    protected abstract int getContentLayoutId();

    protected abstract void doOnCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before doOnCreate, so subclasses can find their views there.
        // savedInstanceState is null on a first start.
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        doOnCreate(savedInstanceState);
    }

    /**
     * Makes the toolbar the action bar, with a back arrow that closes the screen.
     */
    protected void initActionBar(Toolbar toolbar) {
        // A null toolbar leaves the screen without an action bar.
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
