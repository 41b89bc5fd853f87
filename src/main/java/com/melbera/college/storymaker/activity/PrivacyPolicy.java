/*
 * Shows the privacy policy layout and sets its title bar text from the intent's "type" string
 * extra.
 */
package com.melbera.college.storymaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bravonex.pipcamera.R;

/**
 * The privacy policy, titled with the "type" extra.
 */
public class PrivacyPolicy extends StoryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, or the title lookup on the next line finds
        // no view.
        setMyContentView(R.layout.activity_privacy_policy);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("type"));
    }
}
