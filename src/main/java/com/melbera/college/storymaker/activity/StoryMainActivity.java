package com.melbera.college.storymaker.activity;

import android.os.Bundle;

import com.bravonex.pipcamera.R;

/**
 * The story maker's home.
 */
public class StoryMainActivity extends StoryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.story_activity_main);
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
