/*
 * Fills a horizontal strip with the first six bundled frame icons and wires up the home buttons.
 * Every navigation except remove-ads goes through FullScreenAdManager.fullScreenAdChecks, with its
 * own preference key and attribute, and the navigation passed as a callback. The PIP camera starts
 * either plain or on the tapped trending frame's index. The remove-ads button opens the purchase
 * dialog from BaseActivity, and Back first closes that dialog when it is open.
 */
package com.bravonex.pipcamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.discreatePager.TrendAdapter;
import com.bravonex.pipcamera.discreatePager.TrendingModel;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIPTrending;
import com.bravonex.pipcamera.rate.RateUs;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.melbera.college.storymaker.activity.StoryMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the trending frames strip and the buttons that start every screen of the app.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The strip position of each icon is sent to the camera as the frame position, so i1 is
     * position 0 and the order must follow the bundled frames.
     */
    private static final int[] TRENDING_FRAME_ICONS = {R.drawable.i1, R.drawable.i2, R.drawable.i3, R.drawable.i4, R.drawable.i5, R.drawable.i6};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadBannerHome();
        initTrending();
        // All the buttons share onClick, which tells them apart by view id.
        int[] buttons = {R.id.tv_pip_cam, R.id.tv_more_frames, R.id.tv_pip_collage, R.id.tv_my_photos,
                R.id.tv_story_maker, R.id.tv_remove_ads};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        // RateUs decides whether the rating prompt is due.
        RateUs.showIfDue(this);
    }

    /**
     * The first bundled frames; a tap opens the camera on that frame.
     */
    private void initTrending() {
        List<TrendingModel> trendingList = new ArrayList<>();
        for (int i = 0; i < TRENDING_FRAME_ICONS.length; i++) {
            TrendingModel trendingModel = new TrendingModel();
            trendingModel.setImageIcon(TRENDING_FRAME_ICONS[i]);
            // The position stored here, not the icon, is what a tap sends to the camera.
            trendingModel.setPIPPosition(i);
            trendingModel.setPIPType(getString(R.string.txt_pip_cam));
            trendingList.add(trendingModel);
        }
        RecyclerView recyclerTrending = findViewById(R.id.recyclerTrending);
        recyclerTrending.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerTrending.setAdapter(new TrendAdapter(trendingList, new CustomItemClickListenerPIPTrending() {
            @Override
            public void onItemClick(View v, int position, String tag) {
                // The callback looks up the model by the tapped adapter position and opens the
                // camera on that model's stored frame position.
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_TRENDING_CLICKS, FullScreenAdManager.ATTR_TRENDING_CLICKS,
                        () -> openPIPCamera(trendingList.get(position).getPIPPosition()));
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // Each navigating case passes its own preference key and attribute pair to the ad check.
        switch (v.getId()) {
            case R.id.tv_story_maker:
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_STORY_MAKER_CREATOR, FullScreenAdManager.ATTR_STORY_MAKER_AD,
                        () -> startActivity(new Intent(this, StoryMainActivity.class)));
                break;
            case R.id.tv_my_photos:
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_MY_PHOTOS_CLICKS, FullScreenAdManager.ATTR_ON_MY_PHOTOS_CLICKS,
                        () -> startActivity(new Intent(this, MyCreatePhotosActivity.class)));
                break;
            case R.id.tv_remove_ads:
                // Remove-ads skips the ad check and opens the purchase dialog directly.
                showPurchaseDialog();
                break;
            case R.id.tv_pip_cam:
                // -1 opens the camera with no frame selected, because openPIPCamera adds
                // TrandingPos only for 0 or more.
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_HOME_CLICKS, FullScreenAdManager.ATTR_HOME_CLICKS,
                        () -> openPIPCamera(-1));
                break;
            case R.id.tv_pip_collage:
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_PIP_COLLEGE_MAKER, FullScreenAdManager.ATTR_PIP_COLEGE_CLICK,
                        () -> startActivity(new Intent(this, NewPipActivity.class)));
                break;
            case R.id.tv_more_frames:
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_MORE_FRAMES_CLICKS, FullScreenAdManager.ATTR_ON_MORE_FRAMES_CLICKS,
                        () -> startActivity(new Intent(this, MoreFramesActivity.class)));
                break;
        }
    }

    public void purchaseFromHome() {
        purchaseAdFree();
    }

    /**
     * The PIP camera on the downloaded and bundled frames; trendingPos >= 0 selects that bundled
     * frame.
     */
    private void openPIPCamera(int trendingPos) {
        // The camera receives FromMain set to the PIP camera label and Internet set to "OFF", plus
        // TrandingPos when a trending frame was tapped.
        Intent intent = new Intent(this, PIPCamActivity.class);
        intent.putExtra("FromMain", getString(R.string.txt_pip_cam));
        intent.putExtra("Internet", "OFF");
        if (trendingPos >= 0) {
            intent.putExtra("TrandingPos", trendingPos);
        }
        startActivity(intent);
        // Plays the enter and exit animations for this one transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Closes the purchase dialog when it is open; otherwise leaves the app as usual.
     */
    @Override
    public void onBackPressed() {
        // With the purchase dialog open, Back only closes the dialog; otherwise it leaves the
        // screen as usual.
        if (!closePurchaseDialog()) {
            super.onBackPressed();
        }
    }
}
