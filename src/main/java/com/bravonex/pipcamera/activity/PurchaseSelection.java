/*
 * A full-screen dialog fragment for the ad-free purchase. It shows a looping preview video, the
 * price from UserHelperApp, and either a buy button or hold and restore links, depending on the
 * stored subscription. Close and buy taps are passed on to the host activity, which the casts
 * expect to be StoryMainActivity or MainActivity. Hold and restore both open the store's
 * subscription page in a browser or store app. In the declaration text, the privacy policy phrase
 * becomes a link that opens PrivacyPolicy.
 */
package com.bravonex.pipcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravonex.pipcamera.MainApplication;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.activity.PrivacyPolicy;
import com.melbera.college.storymaker.activity.StoryMainActivity;
import com.melbera.college.storymaker.support.UserHelperApp;

public class PurchaseSelection extends DialogFragment {
    View view;
    ImageView iv_close;
    TextView tv_buy_now, tv_hold, tv_restore, tv_declaration;
    VideoView videoView;
    TextView tv_price;
    LinearLayout lin_pro_purchase;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        view = inflater.inflate(R.layout.purhcase_options_list, container, false);
        iv_close = view.findViewById(R.id.iv_close);
        lin_pro_purchase = view.findViewById(R.id.lin_pro_purchase);
        tv_buy_now = view.findViewById(R.id.tv_buy_now);
        tv_price = view.findViewById(R.id.tv_price);
        tv_hold = view.findViewById(R.id.tv_hold);
        tv_restore = view.findViewById(R.id.tv_restore);
        tv_price.setText(UserHelperApp.getPrice());
        tv_declaration = view.findViewById(R.id.tv_declaration);
        videoView = view.findViewById(R.id.videoView);
        // The video is addressed through an android.resource URI built from the package name and a
        // fixed resource id.
        String uriPath = "android.resource://" + getActivity().getPackageName() + "/2131755008";
        Uri uri = Uri.parse(uriPath);
        videoView.setVideoURI(uri);
        // With no media controller, no playback controls appear over the video.
        videoView.setMediaController(null);
        videoView.setVisibility(View.VISIBLE);
        loadVideo();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the host's back handling. Any host that is not
                // StoryMainActivity is cast to MainActivity.
                if (getActivity() instanceof StoryMainActivity) {
                    ((StoryMainActivity) getActivity()).onBackPressed();
                } else {
                    ((MainActivity) getActivity()).onBackPressed();
                }
            }
        });
        tv_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying goes to the host's own purchase method, chosen by the same host check as
                // closing.
                if (getActivity() instanceof StoryMainActivity) {
                    ((StoryMainActivity) getActivity()).initSubscription();
                } else {
                    ((MainActivity) getActivity()).purchaseFromHome();
                }

            }
        });
        setAppDeclation();

        // A "basic" subscription gets the buy button. Any other value hides it and shows the hold
        // and restore panel.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            tv_buy_now.setVisibility(View.VISIBLE);
            lin_pro_purchase.setVisibility(View.GONE);
        } else {
            tv_buy_now.setVisibility(View.GONE);
            lin_pro_purchase.setVisibility(View.VISIBLE);
        }
        tv_hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("purchase", "Hold");
                openPlaystoreAccount();
            }
        });

        tv_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("purchase", "Restore");
                openPlaystoreAccount();
            }
        });
        return view;
    }

    private void openPlaystoreAccount() {
        String subscriptionUrl = "https://play.google.com/store/account/subscriptions?pip_ad_free=$sku&package=com.bravonex.pipcamera";
        // ActivityNotFoundException means no installed app can view the link. The toast uses the
        // application context, so it does not depend on the fragment's activity.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainApplication.getContext(), "Cant open the browser", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Playback is started before the listeners are set. Each time the player is prepared, looping
     * is switched on, so the video keeps repeating. This is called from both onCreateView and
     * onResume, so on first show start runs twice.
     */
    public void loadVideo() {
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideo();
    }


    /**
     * LinkMovementMethod is what sends taps on the text to the ClickableSpan below; without it the
     * link would not react.
     */
    public void setAppDeclation() {
        tv_declaration.setClickable(true);
        tv_declaration.setMovementMethod(LinkMovementMethod.getInstance());

        String decStr = getActivity().getString(R.string.term_privacy);

        getString(R.string.terms);

        String privacy = getString(R.string.privacy_policy);


        Spannable wordtoSpan = new SpannableString(decStr);

        // The span covers the first place the privacy_policy text appears in term_privacy. If it
        // does not appear, indexOf gives -1 and setSpan throws. Example: in "Terms and Privacy
        // Policy", "Privacy Policy" spans characters 10 to 24.
        wordtoSpan.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
                intent.putExtra("type", getString(R.string.privacy_policy));
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in white instead of the default link colour.
                ds.setColor(Color.WHITE);
                ds.isUnderlineText();
            }
        }, decStr.indexOf(privacy), decStr.indexOf(privacy) + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_declaration.setText(wordtoSpan);
    }

    @Override
    public int getTheme() {
        // Gives the dialog the full-screen style, so it covers the host screen.
        return R.style.StoryAppTheme_NoActionBar_FullScreenDialog;
    }
}
