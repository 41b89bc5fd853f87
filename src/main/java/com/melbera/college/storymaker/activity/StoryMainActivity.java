package com.melbera.college.storymaker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravonex.pipcamera.R;
import com.google.android.gms.ads.AdView;
import com.melbera.college.storymaker.fragment.StoryMyStoriesFragment;
import com.melbera.college.storymaker.fragment.StoryMyTemplatesNewFragment;

/**
 * The story maker's home: the template tabs and my stories, one at a time, chosen in the bottom
 * bar.
 */
public class StoryMainActivity extends StoryBaseActivity implements View.OnClickListener {
    private static final int REQUEST_STORAGE = 10012;
    private View tvTemplates;
    private View tvMyStories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.story_activity_main);
        loadBannerAds((AdView) findViewById(R.id.adView));
        tvTemplates = findViewById(R.id.tv_templates);
        tvMyStories = findViewById(R.id.tv_my_stories);
        tvTemplates.setOnClickListener(this);
        tvMyStories.setOnClickListener(this);
        findViewById(R.id.tv_remove_ads).setOnClickListener(this);
        if (savedInstanceState == null) {
            showFragment(new StoryMyTemplatesNewFragment(), tvTemplates);
        }
    }

    /**
     * True when storage access is held; otherwise asks for it and answers false.
     */
    public boolean isPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_templates) {
            showFragment(new StoryMyTemplatesNewFragment(), tvTemplates);
        } else if (v.getId() == R.id.tv_my_stories) {
            showFragment(new StoryMyStoriesFragment(), tvMyStories);
        } else if (v.getId() == R.id.tv_remove_ads) {
            viewPurchaseDialog();
        }
    }

    private void showFragment(Fragment fragment, View tab) {
        tvTemplates.setSelected(tab == tvTemplates);
        tvMyStories.setSelected(tab == tvMyStories);
        getSupportFragmentManager().beginTransaction().replace(R.id.story_main_container, fragment).commit();
    }

    public void viewPurchaseDialog() {
        showPurchaseDialog();
    }

    public void initSubscription() {
        purchaseAdFree();
    }

    /**
     * Closes the purchase dialog when it is open; otherwise leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (!closePurchaseDialog()) {
            super.onBackPressed();
        }
    }
}
