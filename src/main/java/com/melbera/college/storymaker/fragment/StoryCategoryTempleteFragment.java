/*
 * Shows one category of story templates in a two-column staggered grid, loads them page by page
 * from the server, and opens a tapped template in StoryEditorActivity. getStorie picks an endpoint
 * by category id and hands each reply to setDataTemplate, which adds ad slots for "basic"
 * subscribers, feeds the adapter and advances mPage. The scroll listener and swipe-to-refresh both
 * call getStorie, and mLoading and mPage control which page is asked for and whether more may be
 * asked for. A tap goes to performClick, which downloads and unpacks the template if needed before
 * opening the editor. An ad-slot tap offers either a purchase or a rewarded video whose reward
 * also ends in performClick.
 */
package com.melbera.college.storymaker.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.activity.StoryMainActivity;
import com.melbera.college.storymaker.adapter.StoryAllCategoryFrameAdapter;
import com.melbera.college.storymaker.listener.StoryonStoryClickListener;
import com.melbera.college.storymaker.model.MaskModel;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.server.ResponseParser;
import com.melbera.college.storymaker.server.ServerManager;
import com.melbera.college.storymaker.support.FullScreenAdManager;
import com.melbera.college.storymaker.support.SupportedClass;
import com.melbera.college.storymaker.support.UserHelperApp;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoryCategoryTempleteFragment extends StoryBaseFragment {
    /**
     * Category id read from the arguments. In getStorie, -2 and -1 select the getLatest and
     * getPopular endpoints and any other value is sent to getStorie. It stays 0 when the fragment
     * has no arguments.
     */
    int id = 0;
    StoryAllCategoryFrameAdapter mAdapter;
    /**
     * Gate for scroll paging. When true, another page may be requested. It is cleared as soon as a
     * scroll request starts, set again after a non-empty page or a failed request, and cleared for
     * good on an empty page or a status 0 reply.
     */
    boolean mLoading = true;
    StaggeredGridLayoutManager mLayoutManager;
    /**
     * Position of the last tapped grid item. performClick reads it, both straight after a tap and
     * later when a rewarded video closes.
     */
    int posterPos;
    Dialog mDialogAppPurchase;
    /**
     * Number of the next page to request. It starts at 1, goes up only after a non-empty page, and
     * lets setDataTemplate tell the first page from later ones.
     */
    int mPage = 1;
    /**
     * Position of the first visible item in the first span, taken during the last downward scroll.
     */
    int mPastVisiblesItems;
    RecyclerView recyclerTemplate;
    /**
     * Set by onUserEarnedReward and checked when the rewarded video closes, to decide whether the
     * tapped template is opened.
     */
    boolean isReward = false;
    int mTotalItemCount;
    int mVisibleItemCount;
    String title;
    LottieAnimationView progressBar;
    AlertDialog rewardDialog;
    public RewardedAd mRewardedVideoAd;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Time of the last performClick, in SystemClock.elapsedRealtime milliseconds, used to drop
     * taps that come within one second of it.
     */
    private long mLastClickTime = 0;
    private AdLoader adLoader;
    /**
     * The adapter gets this same list, so native ads added here show up after notifyDataSetChanged
     * without passing them again.
     */
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    /**
     * Passed to the adapter at construction and read by performClick through posterPos.
     * refreshList clears it.
     */
    List<MaskModel> allListModel = new ArrayList<>();


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.story_fragment_templates_new, container, false);
        progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);
        recyclerTemplate = view.findViewById(R.id.recyclerTemplate);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Native ads are requested only for the "basic" subscription, and setDataTemplate inserts
        // ad slots only for that subscription too.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            loadNativeAdsGoogle();
        }
        // Two spans laid out vertically.
        mLayoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        recyclerTemplate.setLayoutManager(mLayoutManager);
        // The adapter must be set before the first getStorie call, because the reply is handed to
        // mAdapter in setDataTemplate.
        mAdapter = new StoryAllCategoryFrameAdapter(mActivity, allListModel, mNativeAds, new StoryonStoryClickListener() {
            @Override
            public void onItemClick(int position) {
                // posterPos is stored even when the tap is then dropped by the one-second guard
                // below, so it always holds the latest tapped position.
                posterPos = position;
                // mLastClickTime is set inside performClick, so a second tap within 1000 ms of a
                // handled tap is dropped. For example, a tap at 5000 ms and another at 5600 ms
                // gives 600 < 1000, so the second one returns.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                performClick();
            }

            @Override
            public void onAdsClick(int position) {
                // Taps on ad slots offer two choices: buy through
                // StoryMainActivity.viewPurchaseDialog, or watch a rewarded video that opens the
                // item at posterPos once the reward is earned.
                posterPos = position;
                mDialogAppPurchase = new Dialog(mActivity);
                mDialogAppPurchase.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialogAppPurchase.setCancelable(true);
                mDialogAppPurchase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mDialogAppPurchase.setContentView(R.layout.dialog_purchase_story_option);
                final View imgPurchase = mDialogAppPurchase.findViewById(R.id.iv_purchase);
                final View mTextWatch = mDialogAppPurchase.findViewById(R.id.tv_watch);

                imgPurchase.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialogAppPurchase.dismiss();
                        ((StoryMainActivity) getActivity()).viewPurchaseDialog();
                    }
                });

                mTextWatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialogAppPurchase.dismiss();
                        // Starts the rewarded-video flow in loadVideoAd. The chosen item is opened
                        // only from onRewardedAdClosed, and only after a reward.
                        initAds();
                    }
                });
                mDialogAppPurchase.show();
            }
        });
        recyclerTemplate.setAdapter(mAdapter);
        // The first page is loaded only when arguments are present. Without them the grid stays
        // empty until a swipe refresh or a scroll asks for a page with id 0.
        if (getArguments() != null) {
            id = getArguments().getInt("id");
            title = getArguments().getString("title");

            mLoading = true;
            mPage = 1;
            getStorie(mPage, id);
        }


        recyclerTemplate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int[] firstVisibleItems = null;
                // Passing null makes the layout manager allocate an array with one entry per span.
                // Only the first span's value is used below.
                firstVisibleItems = mLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (dy > 0) //check for scroll down
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();

                    if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                        mPastVisiblesItems = firstVisibleItems[0];
                    }
                    if (mLoading) {
                        // A page is requested when the visible items reach the end of the adapter.
                        // For example, 6 visible items with the first visible at 14 and 20 items
                        // in total gives 6 + 14 >= 20, so page mPage is fetched and mLoading is
                        // cleared so that further scroll events don't request it again.
                        if ((mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
                            mLoading = false;
                            getStorie(mPage, id);
                        }
                    }
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        return view;
    }


    /**
     * Reads the asset SheetNew.json in one read into a buffer sized by available() and decodes it
     * as UTF-8. It returns null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = mActivity.getAssets().open("SheetNew.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Starts again from the first page. The list is cleared and the adapter notified before the
     * request, so old items are gone even if the request fails. mLoading is set back to true
     * because an earlier empty page may have turned paging off.
     */
    private void refreshList() {
        allListModel.clear();
        mAdapter.notifyDataSetChanged();

        mPage = 1;
        mLoading = true;
        getStorie(mPage, id);
    }


    /* Create Native Ads for  recycler view*/

    private void loadNativeAdsGoogle() {
        // Requests ads only while none are held, so calling this again after an ad has arrived
        // does nothing.
        if (mNativeAds == null || mNativeAds.size() <= 0) {
            AdLoader.Builder builder = new AdLoader.Builder(mActivity, getString(R.string.ad_unit_id_native));
            // Requests one native ad. Each ad that arrives is appended to the list the adapter
            // shares, and the grid is redrawn. A failure is only logged and nothing retries.
            adLoader = builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // A native ad loaded successfully; add it and refresh the list.
                            mNativeAds.add(unifiedNativeAd);
                            if (mNativeAds == null) {
                                return;
                            } else {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }).withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                                    + " load another.");
                        }

                    }).build();
            // Load the Native ads.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        }
    }

    /*Recycler view click listener */

    private void performClick() {
        mLastClickTime = SystemClock.elapsedRealtime();
        // Nothing happens unless StoryMainActivity reports that the permission is granted. The
        // activity is cast without a check, so this fragment expects to be hosted by
        // StoryMainActivity.
        if (((StoryMainActivity) getActivity()).isPermission()) {
            final MaskModel maskModel = allListModel.get(posterPos);
            // A null entry at posterPos does nothing.
            if (maskModel != null) {
                // The template counts as present when a directory named after the model's zip file
                // without ".zip" exists under .StoryMask on external storage. For example,
                // "abc.zip" is looked for as .StoryMask/abc.
                File zipFile = new File(Environment.getExternalStorageDirectory().toString() + "/.StoryMask", maskModel.getZip().replace(".zip", ""));
                final boolean isDirectoryExist = zipFile.exists() && zipFile.isDirectory();
                if (isDirectoryExist) {
                    // For a template already on disk, FullScreenAdManager may run its full-screen
                    // ad step first, and returnAction then records a view and starts
                    // StoryEditorActivity with the model under "selectedMaskModel".
                    FullScreenAdManager.fullScreenAdsCheckPref(mActivity, FullScreenAdManager.ALL_PREFS.ATTR_STORY_CLICK, new FullScreenAdManager.GetBackPointer() {
                        @Override
                        public void returnAction() {
                            ProgressDialog pDialog = new ProgressDialog(mActivity);
                            pDialog.setMessage(mActivity.getString(R.string.txt_loading));
                            pDialog.setCancelable(false);
                            pDialog.show();
                            Log.e("pDialog", "Show");
                            addViewCount(maskModel.getId());
                            Intent maskEditorIntent = new Intent(mActivity, StoryEditorActivity.class);
                            maskEditorIntent.putExtra("selectedMaskModel", maskModel);
                            mActivity.startActivity(maskEditorIntent);
                            mActivity.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                            Log.e("pDialog", "Dismiss");
                            pDialog.dismiss();
                        }
                    });
                } else {
                    // For a template not yet on disk, the download and view counts are sent first,
                    // then the zip is downloaded.
                    adDownloadCount(maskModel.getId());
                    addViewCount(maskModel.getId());
                    SupportedClass.DownloadAudioFileFromURL fileFromURL = new SupportedClass.DownloadAudioFileFromURL(mActivity, maskModel,
                            new SupportedClass.DownloadReturnResponse() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if (isSuccess) {
                                        // After a successful download, performClick runs again
                                        // with the same posterPos. The directory should now exist,
                                        // so the first branch opens the editor.
                                        performClick();
                                    } else {
                                        Toast.makeText(mActivity, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    fileFromURL.execute();
                }
            }
        }

    }


    /**
     * Turns the given dialog into a centered, wrap-content, non-cancelable loading box with a
     * transparent background and shows it. The caller must dismiss it, because the user cannot.
     */
    public void loadAdsDialog(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_load_ads);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /* Load and show a rewarded video ad */

    public void loadVideoAd() {
        // The loading dialog stays up until the ad loads, fails to load or turns out not to be
        // loaded, and each of those paths dismisses it.
        final Dialog adsDialog = new Dialog(mActivity);
        loadAdsDialog(adsDialog);
        // Use RewardedAdLoadCallback to listen for various load events.
        mRewardedVideoAd = new RewardedAd(mActivity, getString(R.string.admob_video_ad));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The ad is shown only if the load callback finds it loaded. The reward outcome is
                // then handled in the RewardedAdCallback.
                if (mRewardedVideoAd.isLoaded()) {
                    adsDialog.dismiss();
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            if (isReward) {
                                performClick();
                            }
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            isReward = true;
                        }

                        @Override
                        public void onRewardedAdFailedToShow(AdError adError) {
                            // Ad failed to display.
                            Toast.makeText(mActivity, R.string.ad_not_load_try_again, Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Showing needs the activity context, and the callbacks above decide what
                    // happens after the ad.
                    mRewardedVideoAd.show(mActivity, adCallback);
                } else {
                    adsDialog.dismiss();
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // On a load failure the loading dialog is dismissed and a toast is shown. isReward
                // is not touched.
                adsDialog.dismiss();
                Toast.makeText(mActivity, "Something went wrong. Please Try Later", Toast.LENGTH_SHORT).show();
            }

        };
        // Loading is asynchronous, and everything after this call happens in adLoadCallback.
        mRewardedVideoAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }


    /**
     * The only entry to the rewarded-video flow, reached from the "watch" button of the ad-slot
     * dialog.
     */
    private void initAds() {
        loadVideoAd();
    }
    /*Getting stories from api*/

    public void getStorie(int page, int id) {
        // The refresh spinner is turned on before the request. Each of the three handlers turns it
        // off on success and on failure.
        mSwipeRefresh.setRefreshing(true);
        Log.e("api", "cate id: " + id);
        // All three branches share one reply handling: on failure, mLoading is set to true so that
        // the next scroll retries the same page. A result of 1 goes to setDataTemplate, 0 turns
        // paging off, and any other value leaves mLoading as it was.
        if (id == -2) {
            ServerManager.getLatest(R.string.internet_connection_error_text, mActivity, page,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressBar.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            mLoading = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            mSwipeRefresh.setRefreshing(false);
                            System.out.println("api:" + response);
                            Response resModel = ResponseParser.parseResponseModel(response);
                            progressBar.setVisibility(View.GONE);
                            // ResponseParser turns the status into a result code. Only 1 and 0 are
                            // handled, and any other value leaves the list and mLoading unchanged.
                            switch (ResponseParser.parseResult(resModel.getStatus())) {
                                case 1:
                                    Log.e("DataLoad", "Catrgory: " + title + " id: " + id + " mPage: " + mPage);
                                    List<MaskModel> maskModelsList = ResponseParser.getMaskModelList(response);
                                    setDataTemplate(maskModelsList);
                                    break;
                                case 0:
                                    mLoading = false;
                                    break;
                            }
                        }
                    });
        } else if (id == -1) {
            // Same handling as the -2 branch, except that the page size is also logged.
            ServerManager.getPopular(R.string.internet_connection_error_text, mActivity, page,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressBar.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            mLoading = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            System.out.println("api:" + response);
                            mSwipeRefresh.setRefreshing(false);
                            Response resModel = ResponseParser.parseResponseModel(response);
                            progressBar.setVisibility(View.GONE);
                            switch (ResponseParser.parseResult(resModel.getStatus())) {
                                case 1:
                                    List<MaskModel> maskModelsList = ResponseParser.getMaskModelList(response);
                                    Log.e("DataLoad", "Catrgory: " + title + " id: " + id + " mPage: " + mPage + " Size :" + maskModelsList.size());
                                    setDataTemplate(maskModelsList);
                                    break;
                                case 0:
                                    mLoading = false;
                                    break;
                            }
                        }
                    });
        } else {
            // Any id other than -2 and -1 is sent as a category id together with the page number.
            ServerManager.getStorie(R.string.internet_connection_error_text, mActivity, page, id,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            System.out.println("api:" + throwable);
                            progressBar.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            mLoading = true;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            System.out.println("api:" + response);
                            mSwipeRefresh.setRefreshing(false);
                            Response resModel = ResponseParser.parseResponseModel(response);
                            progressBar.setVisibility(View.GONE);
                            switch (ResponseParser.parseResult(resModel.getStatus())) {
                                case 1:
                                    Log.e("DataLoad", "Catrgory: " + title + " id: " + id + " mPage: " + mPage);
                                    List<MaskModel> maskModelsList = ResponseParser.getMaskModelList(response);
                                    setDataTemplate(maskModelsList);
                                    break;
                                case 0:
                                    mLoading = false;
                                    break;
                            }
                        }
                    });
        }
    }

    /*Set data to adapter*/

    public void setDataTemplate(List<MaskModel> maskModelsList) {
        // An empty page means the end of the category.
        if (maskModelsList.size() != 0) {
            List<MaskModel> newList = new ArrayList<>();

            // Free users get one ad slot (null entry) before the third item
            boolean isToggle = true;
            // For example, with "basic" and a page [a, b, c, d] the result is [a, b, null, c, d].
            // A page with fewer than three items gets no slot. The slot is added per page, so
            // every non-empty page of three or more items gets one.
            for (int i = 0; i < maskModelsList.size(); i++) {
                if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
                    if (isToggle && i == 2) {
                        newList.add(null);
                        newList.add(maskModelsList.get(i));
                        isToggle = false;
                    } else {

                        newList.add(maskModelsList.get(i));
                    }
                } else {
                    newList.add(maskModelsList.get(i));
                }
            }
            // The first page goes through addToVideoList1 and later pages go through
            // addToVideoList, which is why refreshList sets mPage back to 1.
            if (mPage == 1) {
                mAdapter.addToVideoList1(newList);
            } else {
                mAdapter.addToVideoList(newList);
            }
            // mPage advances only here, so a failed or empty request asks for the same page number
            // next time.
            mPage++;
            mLoading = true;
        } else {
            // An empty first page is still passed to addToVideoList1, so the adapter receives the
            // empty category. An empty later page adds nothing and ends paging.
            if (mPage == 1) mAdapter.addToVideoList1(maskModelsList);
            mLoading = false;
        }

    }

    /*Count view by user*/

    public void addViewCount(final int id) {
        // The request is started from the UI thread through runOnUiThread. The reply or error is
        // only printed and changes no state.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServerManager.addViewCount(R.string.internet_connection_error_text, mActivity, id,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                System.out.println("api:" + throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                System.out.println("api:" + response);
                            }
                        });
            }
        });
    }

    /* Count download on server */

    public void adDownloadCount(final int id) {
        // Same pattern as addViewCount, but it records a download for the template id. It is
        // called only when the template is not yet on disk.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServerManager.addDownloadCount(R.string.internet_connection_error_text, mActivity, id,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                System.out.println("api:" + throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                System.out.println("api:" + response);
                            }
                        });
            }
        });
    }


}
