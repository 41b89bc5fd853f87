package com.bravonex.pipcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.support.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.melbera.college.storymaker.utils.FileUtils;

import java.io.File;

import billing.BillingStandIn;

/**
 * What the PIP camera's screens share: the content server's base URL, banners, store links,
 * paths of picked photos and the media store.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG_PURCHASE_DIALOG = "PurchaseSelection";

    /**
     * Starts as the stored "baseUrl"; a screen may point it elsewhere (the PIP editor uses the
     * sticker URL).
     */
    public String baseUrl = SharedPreferencesHelper.getInstance().getString(Constants.ATTRIBUTE_BASEU, "");

    /**
     * A "basic" user gets a banner in adView; for anyone else it is hidden.
     */
    public void loadBannerAds(AdView adView) {
        if (adView == null) {
            return;
        }
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The banner of a screen whose layout holds R.id.adView.
     */
    public void loadBannerHome() {
        loadBannerAds((AdView) findViewById(R.id.adView));
    }

    /**
     * The remove-ads dialog, with the store's price.
     */
    public void showPurchaseDialog() {
        UserHelperApp.setPrice(BillingStandIn.getPrice(BillingStandIn.PRODUCT_AD_FREE));
        new PurchaseSelection().show(getSupportFragmentManager(), TAG_PURCHASE_DIALOG);
    }

    /**
     * Buy in the purchase dialog: a purchase removes the ads and closes the dialog; otherwise the
     * user stays "basic" and is told so.
     */
    public void purchaseAdFree() {
        BillingStandIn.purchase(this, BillingStandIn.PRODUCT_AD_FREE, new BillingStandIn.PurchaseListener() {
            @Override
            public void onPurchaseResult(boolean purchased) {
                UserHelperApp.setSubscription(purchased ? "premium" : "basic");
                Toast.makeText(BaseActivity.this, purchased ? R.string.txt_purchased : R.string.txt_not_purchased, Toast.LENGTH_SHORT).show();
                if (purchased) {
                    closePurchaseDialog();
                }
            }
        });
    }

    /**
     * Closes the purchase dialog; false when none is open.
     */
    public boolean closePurchaseDialog() {
        Fragment purchaseDialog = getSupportFragmentManager().findFragmentByTag(TAG_PURCHASE_DIALOG);
        if (purchaseDialog instanceof DialogFragment) {
            ((DialogFragment) purchaseDialog).dismiss();
            return true;
        }
        return false;
    }

    public void openPlaystoreApps(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.txt_sorry_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The file path of a picked photo's Uri.
     */
    public String getPath(Uri uri) {
        return FileUtils.getInstance().getUriToPath(this, uri);
    }

    /**
     * The side of the largest square that fits the bitmap.
     */
    public int getSquareCropDimensionForBitmap(Bitmap bitmap) {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Adds a saved photo to the media store and returns its Uri there, or the file's Uri when the
     * store does not take it.
     */
    public Uri addImageToGallery(String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ignored) {
        }
        return uri != null ? uri : Uri.fromFile(new File(filePath));
    }

    public void notifyMediaScannerService(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
