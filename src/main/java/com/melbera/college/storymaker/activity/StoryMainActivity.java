/*
 * Hosts the story maker's two home tabs in one container. The templates fragment is added once and
 * is afterwards only hidden or shown. Each tap on my stories adds a fresh my-stories fragment over
 * it, and a tap on either tab removes the previous one. The bar's views carry the selected state,
 * while the remove-ads button and the back key go through the base activity's purchase dialog.
 */
package com.melbera.college.storymaker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravonex.pipcamera.R;
import com.google.android.gms.ads.AdView;
import com.melbera.college.storymaker.fragment.StoryMyStoriesFragment;
import com.melbera.college.storymaker.fragment.StoryMyTemplatesNewFragment;

/**
 * The story maker's home: the template tabs and my stories, one at a time, chosen in the bottom
 * bar.
 */
public class StoryMainActivity extends StoryBaseActivity implements View.OnClickListener {
    /**
     * Request code sent with the storage permission request, so its answer can be told apart from
     * other requests.
     */
    private static final int REQUEST_STORAGE = 10012;
    /**
     * Fragment tags by which showTab finds both tabs again in the fragment manager.
     */
    private static final String TAG_TEMPLATES = "templates", TAG_MY_STORIES = "myStories";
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
        // Only on a fresh start: after recreation the fragment manager restores its fragments
        // itself, and adding the templates again would stack a second one under the same tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.story_main_container, new StoryMyTemplatesNewFragment(), TAG_TEMPLATES).commit();
            tvTemplates.setSelected(true);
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
        // The templates tab passes no fragment, which showTab reads as "show the templates"; my
        // stories gets a new instance on every tap.
        if (v.getId() == R.id.tv_templates) {
            showTab(tvTemplates, null);
        } else if (v.getId() == R.id.tv_my_stories) {
            showTab(tvMyStories, new StoryMyStoriesFragment());
        } else if (v.getId() == R.id.tv_remove_ads) {
            viewPurchaseDialog();
        }
    }

    /**
     * The template tabs stay, hidden under my stories, so that their pages keep loading; my
     * stories is made anew each time to list what was saved since.
     */
    private void showTab(View tab, Fragment myStories) {
        // Exactly one bar item ends up selected, the one passed in.
        tvTemplates.setSelected(tab == tvTemplates);
        tvMyStories.setSelected(tab == tvMyStories);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Any my-stories fragment is removed first, so a second tap swaps in the new instance
        // instead of stacking two, and a tap on templates clears it.
        Fragment shownStories = fragmentManager.findFragmentByTag(TAG_MY_STORIES);
        if (shownStories != null) {
            transaction.remove(shownStories);
        }
        Fragment templates = fragmentManager.findFragmentByTag(TAG_TEMPLATES);
        if (myStories != null) {
            // Hiding keeps the templates fragment and its state alive under my stories instead of
            // destroying it.
            transaction.hide(templates).add(R.id.story_main_container, myStories, TAG_MY_STORIES);
        } else {
            transaction.show(templates);
        }
        transaction.commit();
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
