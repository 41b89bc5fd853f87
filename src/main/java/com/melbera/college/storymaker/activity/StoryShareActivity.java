/*
 * Shows the finished story image and lets the user share it or get back to the home screen. On
 * creation it loads the image from the "uriImage" extra into a preview and a five-column grid of
 * share icons. It may also show a bottom rating dialog. Each icon tap and the home tap first pass
 * through FullScreenAdManager, which calls back into performOptionClick or goToHome. Each share
 * method builds an ACTION_SEND intent aimed at one app, or falls back to a web share page or a
 * toast. The rating dialog's helper classes pick which buttons show for a smiley and close the
 * dialog.
 */
package com.melbera.college.storymaker.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.ads.AdView;
import com.hsalf.smilerating.SmileRating;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.adapter.StoryShareAdapter;
import com.melbera.college.storymaker.listener.StoryMainItemClickListener;
import com.melbera.college.storymaker.support.FullScreenAdManager;
import com.melbera.college.storymaker.support.SupportedClass;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.melbera.college.storymaker.utils.MyExceptionHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class StoryShareActivity extends StoryBaseActivity {

    /**
     * The back/edit button; onCreate swaps its icon according to the "isEdit" extra, but a tap
     * always just finishes this screen.
     */
    ImageView iv_back;
    ImageView mIvCreate;
    ImageView ivHome;
    RecyclerView mRecyclerViewShare;
    /**
     * Parsed once in init from the "uriImage" extra and reused by the preview and every share
     * intent; the share methods still test it for null before attaching it.
     */
    Uri mImgUri;

    /**
     * The order here is the position contract with performOptionClick: index 0 Facebook, 1
     * WhatsApp, 2 Instagram, 3 Twitter, 4 other apps, so reordering icons means reordering its
     * cases too.
     */
    int[] shareOptionIcon = new int[]{
            R.drawable.ic_fb,
            R.drawable.ic_whatsapp,
            R.drawable.ic_instagram,
            R.drawable.ic_twitter,
            R.drawable.ic_other
    };

    /**
     * Sets the content view before reading layout params, because a view only gets params once it
     * is attached; the width is then forced to the full screen width and the dialog sits at the
     * bottom.
     */
    public static void dialogSet(Context context, Dialog dialog, View layoutView, boolean isCancellable) {
        dialog.setContentView(layoutView);
        ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // When false, as onCreate passes for the rating dialog, a touch outside does not close it,
        // so only its own buttons dismiss it.
        dialog.setCanceledOnTouchOutside(isCancellable);

        dialog.getWindow().setWindowAnimations(R.style.Base_Widget_MaterialComponents_PopupMenu_ListPopupWindow);
        dialog.show();
    }


    // Total device memory in megabytes
    public static int totalMemoryMb(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Divides by 1,000,000, so the figure is decimal megabytes, e.g. 4,000,000,000 bytes of
        // total memory gives 4000; it is only used as a line in the feedback mail body.
        return (int) (memInfo.totalMem / 1000000L);
    }

    /**
     * Opens the given link in any browsable handler and then records the rating as done, which
     * stops onCreate from showing the rating dialog again.
     */
    public static void rateApp(Context context, String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(link));
        // NEW_TASK lets this start from a plain Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Runs only after startActivity returns, so if no app can open the link and it throws, the
        // rating stays not done.
        UserHelperApp.setRatingDone(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.story_activity_share);
        // Replaces the process-wide default handler each time this screen is created, so uncaught
        // exceptions on any thread go to MyExceptionHandler from then on.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        init();
        findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home tap does not navigate directly: the ad manager gets the
                // ATTR_HOME_CLICKS key and a callback, and goToHome runs only when that callback's
                // returnAction is invoked.
                FullScreenAdManager.fullScreenAdsCheckPref(StoryShareActivity.this,
                        FullScreenAdManager.ALL_PREFS.ATTR_HOME_CLICKS, new FullScreenAdManager.GetBackPointer() {
                            @Override
                            public void returnAction() {
                                goToHome();
                            }
                        });

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        this.iv_back = (ImageView) findViewById(R.id.iv_back);
        // Only the icon differs between the edit and non-edit case; the click listener set above
        // is the same for both.
        if (getIntent().getBooleanExtra("isEdit", false)) {
            this.iv_back.setImageResource(R.drawable.ic_top_edit);
        } else {
            this.iv_back.setImageResource(R.drawable.ic_top_back);
        }
        // Only rateApp marks the rating as done. Cancel and feedback just dismiss, so the prompt
        // returns every time this screen is created until the user taps rate.
        if (!UserHelperApp.isRatingDone()) {
            Dialog dialog = new Dialog(this, R.style.BottomDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.story_wg_rate_dialog, null);
            StoryShareActivity.dialogSet(this, dialog, view, false);
            TextView tvRate = view.findViewById(R.id.btn_rate_us);
            TextView tvFeedback = view.findViewById(R.id.btn_send_feedback);
            TextView tvCancel = view.findViewById(R.id.btn_cancel);
            SmileRating smileR = view.findViewById(R.id.smile_rating);
            // The smiley listener controls which of the rate and feedback buttons the button
            // container shows; until a smiley is picked, what shows is whatever the layout sets.
            smileR.setOnSmileySelectionListener(new setRatingListening(view.findViewById(R.id.btn_container), tvRate, tvFeedback));
            tvRate.setOnClickListener(new ratingBtnClick(this, dialog));
            tvFeedback.setOnClickListener(new feedbackBtnCLick(this, dialog));
            tvCancel.setOnClickListener(new cancelDialog(dialog));
        }

    }

    /**
     * Builds a feedback mail restricted to the Gmail package and prefilled with device details
     * (brand, model, OS release, SDK, CPU ABI, memory, screen size). The screen metrics come from
     * this activity's window, while strings and memory come from the passed activity.
     */
    public void feedbackMail(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        intent.setPackage("com.google.android.gm");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@storyapp.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Feedback " + activity.getString(R.string.app_name));
        // The leading blank lines leave room for the user's own text above the device details.
        intent.putExtra("android.intent.extra.TEXT", "\n\n\n\n\n" + activity.getString(R.string.MSG_DELETE_INFO) + "\nApp Version: " + activity.getString(R.string.app_version) + "\nBrand: " + Build.BRAND + "\nModel: " + Build.MODEL + "\nManufacture: " + Build.MANUFACTURER + "\nAndroid Version: " + Build.VERSION.RELEASE + "\nSDK: " + Build.VERSION.SDK + "\nCPU_ABI: " + Build.CPU_ABI + "\nTotal Memory: " + totalMemoryMb(activity) + "mb\nScreen Resolution: " + displayMetrics.widthPixels + "/" + displayMetrics.heightPixels + "\n");
        // Wrapped in a chooser even though the package is fixed, so the user still gets a picker
        // step.
        activity.startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }


    public void goToHome() {
        Intent intentLaunchNewActivity = new Intent(this, StoryMainActivity.class);
        // CLEAR_TOP removes the activities above an existing StoryMainActivity in its task, so
        // going home does not stack a second main screen on top of this one.
        intentLaunchNewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentLaunchNewActivity);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }


    public void init() {
        mIvCreate = findViewById(R.id.iv_create);
        ivHome = findViewById(R.id.ivHome);
        // The image URI is read here and never updated, so a new image needs a new launch of this
        // activity.
        mImgUri = Uri.parse(getIntent().getStringExtra("uriImage"));
        loadBannerAds((AdView) findViewById(R.id.adView));

        Glide.with(this).asBitmap().load(mImgUri).into(mIvCreate);
        mRecyclerViewShare = findViewById(R.id.recyclerViewShare);
        // This linear manager is replaced by the grid manager set further down before the adapter
        // is attached, so the grid is the one in effect.
        mRecyclerViewShare.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        final StoryShareAdapter storyShareAdapter = new StoryShareAdapter(this, shareOptionIcon, new StoryMainItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                // Like the home button, every icon tap is routed through the ad manager with the
                // ATTR_SHARE_CLICKS key; the share runs only from returnAction, with the captured
                // position.
                FullScreenAdManager.fullScreenAdsCheckPref(StoryShareActivity.this,
                        FullScreenAdManager.ALL_PREFS.ATTR_SHARE_CLICKS, new FullScreenAdManager.GetBackPointer() {
                            @Override
                            public void returnAction() {
                                performOptionClick(position);
                            }
                        });
            }
        });

        // Five columns matches the five entries of shareOptionIcon, so all options fit on a single
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        mRecyclerViewShare.setLayoutManager(gridLayoutManager);
        mRecyclerViewShare.setItemAnimator(new DefaultItemAnimator());

        mRecyclerViewShare.setAdapter(storyShareAdapter);
    }

    /**
     * Maps the adapter position to a share target in the same order as shareOptionIcon; any
     * position outside 0 to 4 matches no case and does nothing.
     */
    public void performOptionClick(int position) {

        switch (position) {
            case 0:
                shareOnFacebookApp();
                break;
            case 1:
                shareOnWhatsApp();
                break;
            case 2:
                shareOnInstagramApp();
                break;
            case 3:
                shareOnTwitterApp();
                break;
            case 4:
                shareOnOthersApp();
                break;
        }
    }


    /**
     * Sends the image straight to the Instagram package; if that package is not installed,
     * startActivity throws and the catch turns it into a not-installed toast.
     */
    private void shareOnInstagramApp() {
        try {
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
            share.setPackage("com.instagram.android");
            // Grants the receiving app read access to the content URI so it can open the image.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(share);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.err_instagram_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareOnOthersApp() {

        // Hands the share text and image to SupportedClass.shareWithOther.
        SupportedClass.shareWithOther(this, getString(R.string.txt_app_share_info), mImgUri);
    }

    private void shareOnWhatsApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        boolean isFound = false;
        PackageManager packManager = getPackageManager();
        // Lists every activity that accepts this exact intent, so a WhatsApp install that cannot
        // take this type gives no match and the not-installed toast.
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(share, 0);
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            // Matching by substring means any package whose name contains "com.whatsapp"
            // qualifies; the first one in the query order is used and the loop breaks.
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("com.whatsapp")) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                share.setComponent(name);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                isFound = true;
                startActivity(share);
                break;
            }
        }
        if (!isFound) {
            Toast.makeText(this, getString(R.string.err_whatsapp_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareOnGmailApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));

        boolean isFound = false;
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(share, 0);
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            // Unlike the WhatsApp case, this tests the activity class name, not the package name,
            // against "android.gm".
            if (resolveInfo.activityInfo.name.toLowerCase().contains("android.gm")) {
                isFound = true;
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces every flag set so far with just NEW_TASK and CLEAR_TOP.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                share.setComponent(name);
                startActivity(share);
                break;
            }
        }
        if (!isFound) {
            Toast.makeText(this, getString(R.string.err_gmail_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries a resolved activity whose class name contains "facebook"; if none accepts the intent,
     * it opens the web sharer page in a browser with the share text URL-encoded as its parameter.
     */
    public void shareOnFacebookApp() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        if (mImgUri != null) {
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, mImgUri);
        } else {
            share.setType("text/plain");
        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(share, 0);
        boolean isFound = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.name.toLowerCase().contains("facebook")) {
                isFound = true;
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                share.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags overwrites earlier flags, so the read grant is added back with addFlags
                // right after.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                share.setComponent(name);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);
                break;
            }
        }
        if (!isFound) {
            Intent viewIntent = new Intent();
            viewIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
            viewIntent.setAction(Intent.ACTION_VIEW);
            // The encoded share text is appended as the query value, so spaces and symbols in the
            // string resource cannot break the address.
            viewIntent.setData(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + urlEncode(getString(R.string.txt_app_share_info))));
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(viewIntent);
        }
    }

    /**
     * Targets only the activity named exactly "com.twitter.android.PostActivity"; if no resolved
     * activity has that name, it opens the web tweet-intent page with the share text as its
     * encoded text parameter.
     */
    private void shareOnTwitterApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The type stays text/plain even when an image stream is attached, so the query only finds
        // activities that accept plain text.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.txt_app_share_info));
        if (mImgUri != null)
            shareIntent.putExtra(Intent.EXTRA_STREAM, mImgUri);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        boolean isFound = false;
        for (ResolveInfo info : activityList) {
            if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
                isFound = true;
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // These flags replace the NEW_TASK and RESET_TASK_IF_NEEDED set at the start, and
                // the read grant is then added back.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shareIntent.setComponent(name);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
                break;
            }
        }
        if (!isFound) {
            Intent viewIntent = new Intent();
            viewIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.txt_app_share_info));
            viewIntent.setAction(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + urlEncode(getString(R.string.txt_app_share_info))));
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(viewIntent);
        }

    }

    /**
     * Encodes as application/x-www-form-urlencoded, so a space becomes '+', e.g. "a b&c" becomes
     * "a+b%26c"; if UTF-8 is reported unsupported it logs and returns an empty string, giving an
     * empty query value.
     */
    private String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("TAG", "UTF-8 should always be supported", e);
            return "";
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is treated like back and finishes this screen; super is still
        // called afterwards for every item.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The transition override comes right after finish so this screen's exit uses the
        // left_to_right and right_to_left animations.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Inner class for the dialog's rate button: opens the store listing for this app's own package
     * name, which also marks the rating done, then closes the dialog.
     */
    public class ratingBtnClick implements View.OnClickListener {

        final Activity activity;
        final Dialog dialog;

        ratingBtnClick(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        public void onClick(View view) {
            StoryShareActivity.rateApp(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            dialog.dismiss();
        }
    }

    /**
     * Inner class, because it needs the enclosing activity's feedbackMail; it then closes the
     * dialog without marking the rating done.
     */
    public class feedbackBtnCLick implements View.OnClickListener {

        final Activity activity;
        final Dialog dialog;

        feedbackBtnCLick(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        public void onClick(View view) {
            StoryShareActivity.this.feedbackMail(activity);
            dialog.dismiss();
        }
    }

    /**
     * Shows the button container on any selection, then shows only feedback for smileys 0 to 2 and
     * only rate for 3 and 4; any other value leaves both buttons as they were.
     */
    static class setRatingListening implements SmileRating.OnSmileySelectionListener {
        final RoundRectView roundRectView;
        final TextView btn_rate_us;
        final TextView btn_send_feedback;

        setRatingListening(RoundRectView roundRectView, TextView tvRate, TextView tvFeedback) {
            this.roundRectView = roundRectView;
            this.btn_rate_us = tvRate;
            this.btn_send_feedback = tvFeedback;
        }

        /**
         * The reselected flag is ignored, so picking the same smiley again just applies the same
         * visibility again.
         */
        public void onSmileySelected(int smiley, boolean reselected) {
            this.roundRectView.setVisibility(View.VISIBLE);
            if (smiley == 0) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 1) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 2) {
                this.btn_rate_us.setVisibility(View.GONE);
                this.btn_send_feedback.setVisibility(View.VISIBLE);
            } else if (smiley == 3) {
                this.btn_rate_us.setVisibility(View.VISIBLE);
                this.btn_send_feedback.setVisibility(View.GONE);
            } else if (smiley == 4) {
                this.btn_rate_us.setVisibility(View.VISIBLE);
                this.btn_send_feedback.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only dismisses the dialog; the rating state is untouched, so the dialog is shown again next
     * time this screen is created.
     */
    static class cancelDialog implements View.OnClickListener {
        final Dialog dialog;

        cancelDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }
}
