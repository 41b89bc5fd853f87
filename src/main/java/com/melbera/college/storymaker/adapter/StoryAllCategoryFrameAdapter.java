/*
 * Fills a RecyclerView with frame thumbnails mixed with native ad slots, where a null entry in the
 * model list marks an ad slot. getItemViewType maps null to type 2 and anything else to type 1,
 * and onCreateViewHolder and onBindViewHolder branch on that type. Frame rows load their preview
 * with Glide from a stored URL prefix plus the model's thumbnail name. They show a lock for
 * featured frames on the "basic" subscription. A click reports either an item click or an ads
 * click, depending on whether the lock is shown. Ad slots show the first loaded native ad, or an
 * empty placeholder view when no ads are available.
 */
package com.melbera.college.storymaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.listener.StoryonStoryClickListener;
import com.melbera.college.storymaker.model.MaskModel;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;

import java.util.List;

public class StoryAllCategoryFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    private List<MaskModel> maskModelList;
    private StoryonStoryClickListener listener;
    /**
     * Only the first ad in this list is ever shown, and it is shown in every ad slot.
     */
    List<UnifiedNativeAd> mNativeAdsGoogle;

    /**
     * The model list is kept by reference, so the add methods below change the caller's list too.
     */
    public StoryAllCategoryFrameAdapter(Activity activity, List<MaskModel> list, List<UnifiedNativeAd> nativeAds, StoryonStoryClickListener storyonStoryClickListener) {
        this.mActivity = activity;
        this.maskModelList = list;
        this.listener = storyonStoryClickListener;
        this.mNativeAdsGoogle = nativeAds;
    }

    /**
     * Type 1 is a frame row and type 2 an ad slot, matching getItemViewType.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        if (viewType == 1) {
            return new ViewHolder(from.inflate(R.layout.story_row_home_horizontal_category_frame, viewGroup, false));
        }
        if (viewType != 2) {
            return null;
        }
        return new UnifiedNativeAdViewHolder(from.inflate(R.layout.story_ad_unified_landscape, viewGroup, false));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ViewHolder viewHolder2 = (ViewHolder) viewHolder;
            MaskModel maskModel = this.maskModelList.get(position);
            RequestOptions placeholder = new RequestOptions().placeholder(R.drawable.ic_place_holder);
            // The URL is the "thumb" preference plus the thumbnail name; if the preference is
            // missing the prefix is empty and only the name is loaded.
            Glide.with(this.mActivity).load(SharedPreferencesHelper.getInstance().getString("thumb", "") + maskModel.getThubnail()).apply(placeholder.error(R.drawable.ic_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL)).into(viewHolder2.ivFramePreview);
            // The lock shows only when both conditions hold: the subscription is "basic" (any
            // case) and isFeature is 1; 8 is View.GONE and 0 is View.VISIBLE.
            if (!UserHelperApp.getSubscription().equalsIgnoreCase("basic") || maskModel.getIsFeature() != 1) {
                viewHolder2.ivLock.setVisibility(8);
            } else {
                viewHolder2.ivLock.setVisibility(0);
            }
        } else if (itemViewType != 2) {
            return;
        }
        // Frame rows have non-null entries and stop here, so only null (ad) slots reach the ad
        // binding below.
        if (this.maskModelList.get(position) != null) {
            return;
        }
        UnifiedNativeAdViewHolder unifiedNativeAdViewHolder = (UnifiedNativeAdViewHolder) viewHolder;
        // A null ad list and an empty one are treated alike: show the placeholder and hide the ad
        // view.
        if (this.mNativeAdsGoogle == null) {
            unifiedNativeAdViewHolder.getEmptyAdView().setVisibility(View.VISIBLE);
            unifiedNativeAdViewHolder.getAdView().setVisibility(View.GONE);
        } else if (this.mNativeAdsGoogle.size() == 0) {
            unifiedNativeAdViewHolder.getEmptyAdView().setVisibility(View.VISIBLE);
            unifiedNativeAdViewHolder.getAdView().setVisibility(View.GONE);
        } else {
            unifiedNativeAdViewHolder.getEmptyAdView().setVisibility(View.GONE);
            unifiedNativeAdViewHolder.getAdView().setVisibility(View.VISIBLE);
            populateNativeAdView(this.mNativeAdsGoogle.get(0), unifiedNativeAdViewHolder.getAdView());
        }
    }

    /**
     * Fills headline, body and button text, then icon, and calls setNativeAd last so the SDK binds
     * to fully filled views.
     */
    private void populateNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((TextView) unifiedNativeAdView.getBodyView()).setText(unifiedNativeAd.getBody());
        ((TextView) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        NativeAd.Image icon = unifiedNativeAd.getIcon();
        // An ad without an icon hides the icon view rather than leaving a stale drawable from a
        // recycled row.
        if (icon == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }

    public int getItemCount() {
        return this.maskModelList.size();
    }

    /**
     * Appends to the current list and redraws everything.
     */
    public void addToVideoList(List<MaskModel> list) {
        this.maskModelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place and keeps the same list object, so the reference shared with
     * the caller stays valid.
     */
    public void addToVideoList1(List<MaskModel> list) {
        this.maskModelList.clear();
        this.maskModelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Wires the ad layout's subviews into the UnifiedNativeAdView once per holder so each bind
     * only sets content.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;
        private LinearLayout ivEmptyAdsView;

        UnifiedNativeAdViewHolder(View view) {
            super(view);
            this.ivEmptyAdsView = (LinearLayout) view.findViewById(R.id.ivEmptyAdsView);
            this.adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
            MediaView mediaView = (MediaView) this.adView.findViewById(R.id.ad_media);
            // The SDK adds its own image children to the MediaView; enabling adjustViewBounds on
            // them keeps the image's aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewRemoved(View parent, View child) {
                }

                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }
            });
            // Registering each subview tells the ad view which views hold which asset and which
            // one takes clicks.
            this.adView.setMediaView(mediaView);
            this.adView.setHeadlineView(this.adView.findViewById(R.id.ad_headline));
            this.adView.setBodyView(this.adView.findViewById(R.id.ad_body));
            this.adView.setCallToActionView(this.adView.findViewById(R.id.ad_call_to_action));
            this.adView.setIconView(this.adView.findViewById(R.id.ad_icon));
        }

        public UnifiedNativeAdView getAdView() {
            return this.adView;
        }

        public LinearLayout getEmptyAdView() {
            return this.ivEmptyAdsView;
        }
    }

    /**
     * A null entry marks an ad slot, so callers insert null wherever an ad should appear.
     */
    public int getItemViewType(int position) {
        if (this.maskModelList.get(position) == null) {
            return 2;
        }
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivFramePreview;
        ImageView ivLock;

        public ViewHolder(View view) {
            super(view);
            this.ivFramePreview = (ImageView) view.findViewById(R.id.ivFramePreview);
            this.ivLock = (ImageView) view.findViewById(R.id.iv_lock);
            // The click handler reads the lock's visibility as set in onBindViewHolder: hidden (8,
            // GONE) means an item click, shown means an ads click, both with the adapter position.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (ViewHolder.this.ivLock.getVisibility() == 8) {
                        StoryAllCategoryFrameAdapter.this.listener.onItemClick(ViewHolder.this.getAdapterPosition());
                    } else {
                        StoryAllCategoryFrameAdapter.this.listener.onAdsClick(ViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }
}
