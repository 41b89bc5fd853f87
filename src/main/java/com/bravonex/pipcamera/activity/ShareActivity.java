package com.bravonex.pipcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.ShareAdapter;
import com.bravonex.pipcamera.support.Constants;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.bravonex.pipcamera.support.SupportedClass;
import com.bumptech.glide.Glide;
import com.melbera.college.storymaker.utils.FileUtils;
import com.melbera.college.storymaker.utils.MyExceptionHandler;

/**
 * Shows an image the editors saved (its Uri as a string under "uriImage") and the apps to share it
 * with.
 */
public class ShareActivity extends BaseActivity {
    /**
     * The target at each position: its icon, the app it sends to and what says that app is
     * missing. The last icon has no app: any app, picked from a chooser.
     */
    int[] shareOptionIcon = {R.drawable.ic_fb, R.drawable.ic_whatsapp, R.drawable.ic_instagram, R.drawable.ic_twitter, R.drawable.ic_other};
    String[] sharePackages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.twitter.android"};
    int[] notInstalledMessages = {R.string.err_facebook_not_installed, R.string.err_whatsapp_not_installed,
            R.string.err_instagram_not_installed, R.string.err_twitter_not_installed};
    Uri mImgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        loadBannerHome();

        mImgUri = Uri.parse(getIntent().getStringExtra(Constants.KEY_URI_IMAGE));
        Glide.with(this).load(mImgUri).into((ImageView) findViewById(R.id.iv_create));
        // Other apps can't read this app's files by path: they get a content Uri of its provider.
        if ("file".equals(mImgUri.getScheme())) {
            mImgUri = FileUtils.getFileUri(this, mImgUri.getPath());
        }

        RecyclerView recyclerViewShare = findViewById(R.id.recyclerViewShare);
        recyclerViewShare.setLayoutManager(new GridLayoutManager(this, shareOptionIcon.length));
        recyclerViewShare.setAdapter(new ShareAdapter(this, shareOptionIcon, position ->
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_SHARE_CLICKS,
                        FullScreenAdManager.ATTR_ON_SHARE_CLICKS, () -> performOptionClick(position))));
        findViewById(R.id.ivHome).setOnClickListener(v -> FullScreenAdManager.fullScreenAdChecks(
                FullScreenAdManager.PREF_ON_HOME_CLICKS, FullScreenAdManager.ATTR_HOME_CLICKS, this::goToHome));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    public void performOptionClick(int position) {
        if (position == sharePackages.length) {
            SupportedClass.shareWithOther(this, getString(R.string.txt_app_share_info), mImgUri);
        } else if (position >= 0) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
            share.setPackage(sharePackages[position]);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(notInstalledMessages[position]), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void goToHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses the home screen in the task and closes the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
