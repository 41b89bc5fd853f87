package com.bravonex.pipcamera.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.model.PathModel;
import com.bravonex.pipcamera.support.Constants;
import com.bravonex.pipcamera.utils.BlurUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.melbera.college.storymaker.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
     * The PIP style icons: the downloaded frames' first, most recently downloaded first, then the
     * bundled ones. Index-aligned with getFramePIPAllRecent() and getMaskPIPAllRecent().
     */
    public ArrayList<PathModel> getPIPIconAllRecent() {
        return withDownloaded(R.string.app_folder_icon, Constants.KEY_FILE_NAME_FRAME_ICON, getPIPIconAll());
    }

    public ArrayList<PathModel> getFramePIPAllRecent() {
        return withDownloaded(R.string.app_folder_frame, Constants.KEY_FILE_NAME_FRAME_FRAME_FILE, getFramePIPAll());
    }

    public ArrayList<PathModel> getMaskPIPAllRecent() {
        return withDownloaded(R.string.app_folder_mask, Constants.KEY_FILE_NAME_FRAME_MASK_FILE, getMaskPIPAll());
    }

    /**
     * The bundled styles: "offLine" with the drawable i1..i34 (icons), f1..f34 (frames), fm1..fm34
     * (masks).
     */
    public ArrayList<PathModel> getPIPIconAll() {
        return bundled(Constants.PIP_ICON_FILE_NAME);
    }

    public ArrayList<PathModel> getFramePIPAll() {
        return bundled(Constants.PIP_FRAME_FILE_NAME);
    }

    public ArrayList<PathModel> getMaskPIPAll() {
        return bundled(Constants.PIP_MASK_FILE_NAME);
    }

    private ArrayList<PathModel> bundled(String prefix) {
        ArrayList<PathModel> list = new ArrayList<>();
        for (int i = 1; i <= Constants.PIP_CATEGORY_SIZE; i++) {
            list.add(new PathModel("offLine", getResources().getIdentifier(prefix + i, "drawable", getPackageName())));
        }
        return list;
    }

    private ArrayList<PathModel> withDownloaded(int folder, String fileName, ArrayList<PathModel> bundled) {
        ArrayList<PathModel> list = new ArrayList<>();
        for (int number : getDownloadedFrames()) {
            File file = new File(Environment.getExternalStorageDirectory() + getString(folder), fileName + number);
            list.add(new PathModel(file.getAbsolutePath(), 0));
        }
        list.addAll(bundled);
        return list;
    }

    /**
     * Numbers of the frames More frames has downloaded (icon, frame and mask all there), the most
     * recent first: by the newest of the time-stamped icon copies "<millis>_<app_file_icons>iOnline<N>"
     * it keeps, else by the icon file's time.
     */
    private List<Integer> getDownloadedFrames() {
        String storage = Environment.getExternalStorageDirectory().toString();
        final Map<Integer, Long> downloaded = new HashMap<>();
        File iconFolder = new File(storage + getString(R.string.app_folder_icon));
        String[] icons = iconFolder.list();
        for (String icon : icons == null ? new String[0] : icons) {
            try {
                int number = Integer.parseInt(icon.replace(Constants.KEY_FILE_NAME_FRAME_ICON, ""));
                if (new File(storage + getString(R.string.app_folder_frame), Constants.KEY_FILE_NAME_FRAME_FRAME_FILE + number).exists()
                        && new File(storage + getString(R.string.app_folder_mask), Constants.KEY_FILE_NAME_FRAME_MASK_FILE + number).exists()) {
                    downloaded.put(number, new File(iconFolder, icon).lastModified());
                }
            } catch (NumberFormatException ignored) {
            }
        }
        final Map<Integer, Long> copied = new HashMap<>();
        String marker = "_" + getString(R.string.app_file_icons) + Constants.KEY_FILE_NAME_FRAME_ICON;
        String[] copies = new File(storage + getString(R.string.app_folder_icon_time)).list();
        for (String copy : copies == null ? new String[0] : copies) {
            try {
                int number = Integer.parseInt(copy.substring(copy.indexOf(marker) + marker.length()));
                long millis = Long.parseLong(copy.substring(0, copy.indexOf(marker)));
                if (downloaded.containsKey(number) && (!copied.containsKey(number) || millis > copied.get(number))) {
                    copied.put(number, millis);
                }
            } catch (RuntimeException ignored) {
            }
        }
        downloaded.putAll(copied);
        List<Integer> numbers = new ArrayList<>(downloaded.keySet());
        Collections.sort(numbers, (a, b) -> Long.compare(downloaded.get(b), downloaded.get(a)));
        return numbers;
    }

    /**
     * A new, blurred copy of the bitmap at width x height; the bitmap stays as it is.
     */
    public Bitmap blury(Context context, Bitmap bitmap, int width, int height) {
        BlurUtils blurUtils = new BlurUtils(Bitmap.createScaledBitmap(bitmap, width, height, true));
        blurUtils.setRadius(Math.max(1, Math.min(width, height) / 24));
        return blurUtils.createFromBitmap();
    }

    /**
     * The background choices: 0 the gallery, 1 the user's own photo (its row draws the photo),
     * then the bundled backgrounds.
     */
    public ArrayList<Integer> getBack() {
        return new ArrayList<>(Arrays.asList(R.drawable.ic_gallery_pip, R.drawable.ic_gallery_pip,
                R.drawable.bg_pip_1, R.drawable.bg_pip_2, R.drawable.bg_pip_3));
    }

    /**
     * Index-aligned with getBack(): the full backgrounds (the bundled ones are their own
     * thumbnails).
     */
    public List<Integer> getRealBack() {
        return getBack();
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
