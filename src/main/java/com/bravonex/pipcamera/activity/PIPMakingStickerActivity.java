/*
 * Builds a picture-in-picture edit screen around one decoded photo and saves the result as a JPEG.
 * The background layer is a copy of the photo passed through blury at the mask's size, with the
 * frame mask cut out of it by DST_OUT compositing. On top of it sit a movable foreground copy, a
 * frame overlay and a sticker layer. setImageBackground loads a mask and frame off the main thread
 * and holds isLoading true while it runs, and the filter, background and style taps all check that
 * flag before using the shared mask. Sticker categories come from a server call and only stickers
 * already on external storage can be placed. Saving draws stickerView into a file that replaces
 * the previous save and then opens ShareActivity.
 */
package com.bravonex.pipcamera.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.StickerViewApp.DrawableSticker;
import com.bravonex.pipcamera.StickerViewApp.Sticker;
import com.bravonex.pipcamera.StickerViewApp.StickerView;
import com.bravonex.pipcamera.adapter.BackgroundAdapterPIP;
import com.bravonex.pipcamera.adapter.FiltersBackgroundAdapter;
import com.bravonex.pipcamera.adapter.PIPMakingStyleAdapter;
import com.bravonex.pipcamera.adapter.StickerAdapter;
import com.bravonex.pipcamera.adapter.StickerCategoryListAdapter;
import com.bravonex.pipcamera.custom.CustomTextView;
import com.bravonex.pipcamera.custom.MultiTouchListener;
import com.bravonex.pipcamera.custom.TintableImageView;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIP;
import com.bravonex.pipcamera.listener.FilterItemClickListener;
import com.bravonex.pipcamera.listener.PIPStyleMakingClickListener;
import com.bravonex.pipcamera.model.PathModel;
import com.bravonex.pipcamera.model.StickerItemParentModelMan;
import com.bravonex.pipcamera.model.StickerModelMan;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.bravonex.pipcamera.support.SupportedClass;
import com.melbera.college.storymaker.utils.FileUtils;
import com.melbera.college.storymaker.utils.MyExceptionHandler;
import com.bravonex.pipcamera.utils.UtilFunctions;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.model.StickerResponseModel;
import com.melbera.college.storymaker.server.ResponseParser;
import com.melbera.college.storymaker.server.ServerManager;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.wang.avi.AVLoadingIndicatorView;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered as the click listener for ivClose and ivCheckMark only; every other control gets an
 * anonymous listener inside onCreate.
 */
public class PIPMakingStickerActivity extends BaseActivity implements View.OnClickListener {

    ImageView mIvSave, mIvGift;
    Uri savedImageUri;
    String oldSavedFileName;
    /**
     * Shared compositing state. maskLocal is the mask as decoded, mask is maskLocal scaled by
     * deviceDensity, original is the processed background at mask size, and result is the composed
     * image shown in mBackFrame. setImageBackground sets these to null and rebuilds them on a
     * background thread, so they are read only after isLoading has gone false.
     */
    Bitmap original, result, mask, maskLocal;
    ImageView mMovImage, mMainFrame, mBackFrame;
    RelativeLayout mRelImagePip;
    public ArrayList<String> arrImage;
    RecyclerView mRecyclerPIPStyle, mRecyclerForegroundFilter, mRecyclerBackgroundFilter, mRecyclerBackgroundChange, recyclerSticker, recyclerStickerCategory;
    StickerView stickerView;
    Sticker currentSticker;
    AppCompatImageView ivClose, ivCheckMark;
    LinearLayout linThirdDivisionOption;
    /**
     * Display density cast to int, so the fraction is dropped: a density of 2.75 becomes 2, and
     * 1.5 becomes 1. Masks are scaled by this whole-number factor.
     */
    int deviceDensity;
    /**
     * Density of the last scaled mask. It is applied to the offline frame bitmap so that frame and
     * background are scaled alike when shown.
     */
    int densityMask;
    /**
     * arrMask, arrFrame and arrIcon are read in parallel by the same style index, pos, so they
     * need the same length and order.
     */
    public ArrayList<PathModel> arrMask;
    public ArrayList<PathModel> arrFrame;
    public ArrayList<PathModel> arrIcon;
    public String selectedOutputPath;
    public Animation slideUpAnimation, slideDownAnimation;
    /**
     * Index of the active style in arrMask and arrFrame. It starts from the "Style" extra and is
     * changed only by onFrameApply.
     */
    int pos = 0;
    FiltersBackgroundAdapter filtersBackgroundAdapter;
    FiltersBackgroundAdapter filtersForegroundAdapter;
    PIPMakingStyleAdapter pipStyleAdapter;
    StickerAdapter stickerAdapter;
    StickerCategoryListAdapter stickerCategoryListAdapter;
    /**
     * bmpPic is the current background source picture. filteredBackgroundBitmap is the copy that
     * background compositing reads. filteredBackgroundBitmapOriginal keeps the first decoded
     * picture. The three foreground bitmaps hold the foreground source, the filter input and the
     * filter output.
     */
    Bitmap bmpPic = null, filteredBackgroundBitmap, filteredForegroundBitmap, foregroundFilterInput, foregroundFilterResult, foregroundSourceBitmap, filteredBackgroundBitmapOriginal;
    /**
     * Request codes. callOpenGalleryIntentPIP launches with GALLERY_INTENT_CALLED_PIP, and
     * onActivityResult accepts both gallery codes. The permission code ties a storage request to
     * its answer.
     */
    protected static final int GALLERY_INTENT_CALLED_PIP = 1;
    protected static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP = 3;
    protected static final int GALLERY_KITKAT_INTENT_CALLED_PIP = 2;
    public AVLoadingIndicatorView mLoader;
    int rotateImage;
    private TabLayout tabLayout;
    View moduleTabView, foregroundTabView, backgroundTabView, stickersTabView, backChangeTabView;
    boolean isCurrentOptionEdited = false;
    //Variables for check from where to load
    String from = "";

    //Sticker Variables
    List<HashMap<String, List<String>>> allAppSticker;
    ArrayList<StickerItemParentModelMan> stickerParentList;
    List<StickerModelMan> stickerChildList = new ArrayList<>();
    /**
     * Name of the sticker category currently shown. It is handed to StickerAdapter along with the
     * child list.
     */
    String typeMask="";
    String[] stickerListTitle = new String[0];
    String[] stickerUrl = new String[0];
    String[] stickerFileName = new String[0];
    Integer[] stickerListIcon = new Integer[0];
    Integer[] stickerImagesSize = new Integer[0];
    //End of Sticker Variables

    String selectedImagePath;
    Uri selectedImageUri = null;

    /**
     * Starts true, so taps that need mask are ignored until the first frame load completes. Only
     * setImageBackground.onPostExecute sets it false.
     */
    boolean isLoading = true;

    /**
     * Counts sticker-grid taps. It is reset to 0 whenever an existing sticker is touched.
     */
    int lastTimeInsertedSticker = 0;


    static {
        // Runs once when the class is initialised, so the native image processing used by the
        // photo filter library is loaded before any Filter is processed.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Order of setup: views and tabs, the sticker view, square sizing, the style lists chosen from
     * the intent, decoding the picture, the bitmap copies, the first frame load, then adapters and
     * the sticker fetch. If the picture cannot be decoded, none of the editing setup runs and the
     * activity finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_making_stickers);

        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // passed to MyExceptionHandler built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        AndroidNetworking.initialize(getApplicationContext());

        loadBannerAds((AdView) findViewById(R.id.adView));

        // Prefix for every sticker URL, read from the preference key "Sticker". The local file
        // lookup later strips this same prefix to find the category folder.
        baseUrl = SharedPreferencesHelper.getInstance().getString("Sticker", "");
        mLoader = (AVLoadingIndicatorView) findViewById(R.id.avi);
        mLoader.hide();

        deviceDensity = (int) getResources().getDisplayMetrics().density;

        mBackFrame = (ImageView) findViewById(R.id.back_frame);
        mMovImage = (ImageView) findViewById(R.id.iv_mov);
        mMainFrame = (ImageView) findViewById(R.id.main_frame);
        mRelImagePip = (RelativeLayout) findViewById(R.id.rel_image_pip);
        mIvGift = (ImageView) findViewById(R.id.iv_gift);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        createTabIcons();
        // The first tab is selected before the tab listener is attached, so the first visible
        // panel comes from the layout's own visibility values.
        tabLayout.getTabAt(0).select();

        linThirdDivisionOption = (LinearLayout) findViewById(R.id.linThirdDivisionOption);
        linThirdDivisionOption.setVisibility(View.GONE);

        ivClose = (AppCompatImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivCheckMark = (AppCompatImageView) findViewById(R.id.ivCheckMark);
        ivCheckMark.setOnClickListener(this);

        initMainStickerViewMan();

        // The screen width sets a square: on a 1080x2340 screen each of the three views gets
        // 1080x1080, centred vertically. All three share one params object.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        RelativeLayout.LayoutParams squareLayoutParams = new RelativeLayout.LayoutParams(width, width);
        squareLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mMainFrame.setLayoutParams(squareLayoutParams);
        mBackFrame.setLayoutParams(squareLayoutParams);
        stickerView.setLayoutParams(squareLayoutParams);

        arrMask = new ArrayList<>();
        arrFrame = new ArrayList<>();
        arrIcon = new ArrayList<>();

        // The pip-cam, more-frames and gallery sources all load the recent lists, and hot-stickers
        // loads the full lists. Any other value, or a missing extra, leaves all three lists empty.
        if (getIntent() != null && getIntent().hasExtra("FromMain")) {
            from = getIntent().getStringExtra("FromMain");
            if (from.equalsIgnoreCase(getString(R.string.txt_pip_cam))) {
                arrIcon = getPIPIconAllRecent();
                arrFrame = getFramePIPAllRecent();
                arrMask = getMaskPIPAllRecent();
            } else if (from.equalsIgnoreCase(getString(R.string.txt_more_frames))) {
                arrIcon = getPIPIconAllRecent();
                arrFrame = getFramePIPAllRecent();
                arrMask = getMaskPIPAllRecent();
            } else if (from.equalsIgnoreCase(getString(R.string.txt_gallery))) {
                arrIcon = getPIPIconAllRecent();
                arrFrame = getFramePIPAllRecent();
                arrMask = getMaskPIPAllRecent();
            } else if (from.equalsIgnoreCase(getString(R.string.txt_hot_stickers))) {
                arrMask = getMaskPIPAll();
                arrFrame = getFramePIPAll();
                arrIcon = getPIPIconAll();
            }
        }

        // Only the "basic" subscription shows the animated gift icon, which opens the store link
        // when tapped. Every other subscription hides the gift layout.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            AnimationDrawable frameAnimation = (AnimationDrawable) mIvGift.getBackground();
            frameAnimation.start();
            findViewById(R.id.iv_giftlayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaystoreApps(getString(R.string.txt_share_app_via_gift));
                }
            });
        } else {
            findViewById(R.id.iv_giftlayout).setVisibility(View.GONE);
        }


        mRecyclerPIPStyle = findViewById(R.id.recyclerPIPStyle);
        mRecyclerForegroundFilter = findViewById(R.id.recyclerForegroundFilter);
        mRecyclerBackgroundFilter = findViewById(R.id.recyclerBackgroundFilter);
        mRecyclerBackgroundChange = findViewById(R.id.recyclerBackChang);

        recyclerStickerCategory= findViewById(R.id.recyclerStickerCategory);
        recyclerStickerCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerSticker= findViewById(R.id.recyclerSticker);
        recyclerSticker.setLayoutManager(new GridLayoutManager(this,4));



        // Touch gestures on the foreground image
        mMovImage.setOnTouchListener(new MultiTouchListener());

        //Take all Extra from Intent
        Intent intent = getIntent();
        // The style index defaults to 0 and is used directly as an index into arrMask and
        // arrFrame.
        pos = intent.getIntExtra("Style", 0);

        mIvSave = (ImageView) findViewById(R.id.iv_save);

        /*get the uri */
        Uri uri;

        // On both SDK branches the path extra is parsed into a Uri. It is used only for the
        // orientation lookup; the bitmap itself is decoded from the same string just below.
        if (Build.VERSION.SDK_INT < 26) {
            selectedImagePath = getIntent().getStringExtra("selectedImagePath");
            uri = Uri.parse(selectedImagePath);
        } else {
            selectedImagePath = getIntent().getStringExtra("selectedImagePath");
            uri = Uri.parse(selectedImagePath);
        }

        bmpPic = FileUtils.decodeFile(getIntent().getStringExtra("selectedImagePath"));

        // With the "CropReq" extra, ThumbnailUtils.extractThumbnail scales and centre-crops the
        // picture to a square of the side getSquareCropDimensionForBitmap returns.
        if (getIntent().hasExtra("CropReq")) {
            if (bmpPic != null) {
                int newDimension = getSquareCropDimensionForBitmap(bmpPic);
                bmpPic = ThumbnailUtils.extractThumbnail(bmpPic, newDimension, newDimension);
            }
        }


        if (bmpPic != null) {
            // Each copy is an independent mutable ARGB_8888 bitmap.
            // filteredBackgroundBitmapOriginal is kept as the restore point for background item 1.
            // foregroundSourceBitmap is the clean source for foreground filters.
            filteredBackgroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
            filteredForegroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
            // The filter input and result start as plain copies, so setImageBackground can scale
            // foregroundFilterResult for the foreground even before any foreground filter has been
            // picked.
            foregroundFilterInput = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
            foregroundFilterResult = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
            foregroundSourceBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
            filteredBackgroundBitmapOriginal = bmpPic.copy(Bitmap.Config.ARGB_8888, true);

            // Starts the first asynchronous frame load. It reads filteredBackgroundBitmap and
            // foregroundFilterResult, so both must be assigned before this call.
            setImageBack(arrMask.get(pos), arrFrame.get(pos));


            mRecyclerPIPStyle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerForegroundFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerBackgroundFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerBackgroundChange.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // Orientation from the camera data for the picked Uri. It is passed to both filter
            // adapters.
            rotateImage = SupportedClass.getCameraPhotoOrientation(this, uri);
            // The filter previews are made from a 128x128 centre-cropped thumbnail, not the full
            // picture.
            prepareThumbnailBackground(ThumbnailUtils.extractThumbnail(bmpPic, 128, 128));

            BackgroundAdapterPIP adapterBack = new BackgroundAdapterPIP(this, getBack(), filteredBackgroundBitmapOriginal, new CustomItemClickListenerPIP() {
                @Override
                public void onItemClick(View v, int position) {
                    // Item 0 opens the gallery. Item 1 restores the first picture, and later items
                    // load the resource from getRealBack() at the same position, so getBack() and
                    // getRealBack() must share indexing. All three branches need mask from a
                    // finished frame load, so taps are ignored while a frame is loading.
                    if (isLoading) {
                        return;
                    }
                    if (position == 0) {
                        openGalleryPIP();
                    } else if (position == 1) {
                        bmpPic = filteredBackgroundBitmapOriginal;
                        int newDimension = getSquareCropDimensionForBitmap(bmpPic);
                        bmpPic = ThumbnailUtils.extractThumbnail(bmpPic, newDimension, newDimension);
                        filteredBackgroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
                        // DST_OUT keeps the destination times one minus the mask's alpha. A fully
                        // opaque mask pixel (alpha 255) erases the background there, a transparent
                        // one (alpha 0) leaves it as is, and alpha 128 leaves about half, which
                        // opens the hole the frame shows through.
                        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

                        original = blury(PIPMakingStickerActivity.this, filteredBackgroundBitmap, mask.getWidth(), mask.getHeight());
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawBitmap(original, 0, 0, null);
                        canvas.drawBitmap(mask, 0, 0, paint);
                        paint.setXfermode(null);
                        mBackFrame.setImageBitmap(result);
                    } else {
                        // getRealBack() gives a drawable resource id for the same position. The
                        // cast assumes that resource decodes to a BitmapDrawable.
                        Drawable drawable = getResources().getDrawable(getRealBack().get(position));
                        bmpPic = ((BitmapDrawable) drawable).getBitmap();
                        int newDimension = getSquareCropDimensionForBitmap(bmpPic);
                        bmpPic = ThumbnailUtils.extractThumbnail(bmpPic, newDimension, newDimension);
                        filteredBackgroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
                        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);


                        original = blury(PIPMakingStickerActivity.this, filteredBackgroundBitmap, mask.getWidth(), mask.getHeight());
                        Canvas canvas = new Canvas(result);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawBitmap(original, 0, 0, null);
                        canvas.drawBitmap(mask, 0, 0, paint);
                        paint.setXfermode(null);
                        mBackFrame.setImageBitmap(result);
                    }
                }
            });
            mRecyclerBackgroundChange.setAdapter(adapterBack);


            // A style tap does nothing while a frame is loading or when the tapped style is
            // already active. Otherwise it goes through fullScreenAdChecks with key
            // "PREF_ON_FRAME_APPLY_CLICKS" and 3, and the frame is applied only from its
            // returnAction callback.
            pipStyleAdapter = new PIPMakingStyleAdapter(this, arrIcon, new PIPStyleMakingClickListener() {
                @Override
                public void onFilterClicked(final int position, final int selectedPos) {

                    if (!isLoading && pos != position) {
                        FullScreenAdManager.fullScreenAdChecks("PREF_ON_FRAME_APPLY_CLICKS", 3, new FullScreenAdManager.GetBackPointer() {
                            @Override
                            public void returnAction() {
                                PIPMakingStickerActivity.this.onFrameApply(position, selectedPos);
                            }
                        });
                    }
                }


            });
            mRecyclerPIPStyle.setAdapter(pipStyleAdapter);

            // Marks and scrolls to the style passed in the intent so it matches the frame loading
            // now.
            pipStyleAdapter.setSelectedPos(pos);
            mRecyclerPIPStyle.scrollToPosition(pos);


            mIvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage();
                }
            });

            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Tab positions follow the order in createTabIcons: 0 styles, 1 foreground filters, 2
            // background filters, 3 sticker categories, 4 background change. Each branch shows one
            // list and hides the other four; the sticker grid is in its own panel and is not
            // switched here.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        mRecyclerPIPStyle.setVisibility(View.VISIBLE);
                        mRecyclerForegroundFilter.setVisibility(View.GONE);
                        mRecyclerBackgroundFilter.setVisibility(View.GONE);
                        recyclerStickerCategory.setVisibility(View.GONE);
                        mRecyclerBackgroundChange.setVisibility(View.GONE);

                    } else if (tab.getPosition() == 1) {
                        mRecyclerPIPStyle.setVisibility(View.GONE);
                        mRecyclerForegroundFilter.setVisibility(View.VISIBLE);
                        mRecyclerBackgroundFilter.setVisibility(View.GONE);
                        recyclerStickerCategory.setVisibility(View.GONE);
                        mRecyclerBackgroundChange.setVisibility(View.GONE);

                    } else if (tab.getPosition() == 2) {
                        mRecyclerPIPStyle.setVisibility(View.GONE);
                        mRecyclerForegroundFilter.setVisibility(View.GONE);
                        mRecyclerBackgroundFilter.setVisibility(View.VISIBLE);
                        recyclerStickerCategory.setVisibility(View.GONE);
                        mRecyclerBackgroundChange.setVisibility(View.GONE);

                    } else if (tab.getPosition() == 3) {
                        mRecyclerPIPStyle.setVisibility(View.GONE);
                        mRecyclerForegroundFilter.setVisibility(View.GONE);
                        mRecyclerBackgroundFilter.setVisibility(View.GONE);
                        recyclerStickerCategory.setVisibility(View.VISIBLE);
                        mRecyclerBackgroundChange.setVisibility(View.GONE);

                    } else if (tab.getPosition() == 4) {
                        mRecyclerPIPStyle.setVisibility(View.GONE);
                        mRecyclerForegroundFilter.setVisibility(View.GONE);
                        mRecyclerBackgroundFilter.setVisibility(View.GONE);
                        recyclerStickerCategory.setVisibility(View.GONE);
                        mRecyclerBackgroundChange.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


            // Fetched last; the sticker lists fill in later through the response callback.
            getSticker();
        } else {
            finish();
        }
    }

    /**
     * Asks ServerManager for the sticker list. A failure is only printed. On success, status
     * result 0 shows the server message, 1 stores the data and builds the sticker UI, and any
     * other value is ignored.
     */
    public void getSticker() {
        ServerManager.getSticker(R.string.internet_connection_error_text, this, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                System.out.println("getSticker:" + t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                System.out.println("getSticker:" + response);
                Response mResponse = ResponseParser.parseResponseModel(response);
                switch (ResponseParser.parseResult(mResponse.getStatus())) {
                    case 0:
                        com.melbera.college.storymaker.support.SupportedClass.onFailureResult(PIPMakingStickerActivity.this, mResponse.getMessage());
                        break;

                    case 1:
                        StickerResponseModel stickerResponseModel = ResponseParser.getAllStickerList(response);
                        allAppSticker = stickerResponseModel.getData();
                        initStickerOptionMan();
                        break;

                }

            }

        });

    }

    /**
     * Records the new style index, starts loading its mask and frame, then gives the adapter both
     * the selected position and pos so it can update its highlight.
     */
    public void onFrameApply(int position, int selectedPos) {
        pos = position;
        setImageBack(arrMask.get(pos), arrFrame.get(pos));
        pipStyleAdapter.setMakingPos(selectedPos, pos);

    }



    /**
     * Inflates the same custom tab layout five times with different text and icon. The order of
     * addTab calls fixes the positions the tab listener switches on.
     */
    private void createTabIcons() {
        moduleTabView=LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        CustomTextView tabOne = (CustomTextView) moduleTabView.findViewById(R.id.text);
        TintableImageView tabImageOne = (TintableImageView) moduleTabView.findViewById(R.id.image);
        tabOne.setText(getString(R.string.txt_module));
        tabImageOne.setImageResource(R.drawable.ic_module);
        tabLayout.addTab(tabLayout.newTab().setCustomView(moduleTabView));

        foregroundTabView=LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        CustomTextView tabTwo = (CustomTextView) foregroundTabView.findViewById(R.id.text);
        TintableImageView tabImageTwo = (TintableImageView) foregroundTabView.findViewById(R.id.image);
        tabTwo.setText(getString(R.string.txt_foreground));
        tabImageTwo.setImageResource(R.drawable.ic_foreground);
        tabLayout.addTab(tabLayout.newTab().setCustomView(foregroundTabView));

        backgroundTabView=LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        CustomTextView tabThree = (CustomTextView) backgroundTabView.findViewById(R.id.text);
        TintableImageView tabImageThree = (TintableImageView) backgroundTabView.findViewById(R.id.image);
        tabThree.setText(getString(R.string.txt_background));
        tabImageThree.setImageResource(R.drawable.ic_background);
        tabLayout.addTab(tabLayout.newTab().setCustomView(backgroundTabView));

        stickersTabView=LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        CustomTextView tabFour = (CustomTextView) stickersTabView.findViewById(R.id.text);
        TintableImageView tabImageFour = (TintableImageView) stickersTabView.findViewById(R.id.image);
        tabFour.setText(getString(R.string.txt_stickers));
        tabImageFour.setImageResource(R.drawable.ic_stickers);
        tabLayout.addTab(tabLayout.newTab().setCustomView(stickersTabView));

        backChangeTabView=LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        CustomTextView tabFive = (CustomTextView) backChangeTabView.findViewById(R.id.text);
        TintableImageView tabImageFive = (TintableImageView) backChangeTabView.findViewById(R.id.image);
        tabFive.setText(getString(R.string.txt_back_change));
        tabImageFive.setImageResource(R.drawable.ic_backchange);
        tabLayout.addTab(tabLayout.newTab().setCustomView(backChangeTabView));
    }

    /**
     * The picker opens at once if WRITE_EXTERNAL_STORAGE is granted. Otherwise permission is
     * requested, and the answer arrives in onRequestPermissionsResult.
     */
    protected void openGalleryPIP() {
        int hasWriteExternalStoragePermission = PermissionChecker.checkCallingOrSelfPermission(PIPMakingStickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            callOpenGalleryIntentPIP();
        } else {
            showMenuPIP(1);
        }
    }

    /**
     * Only menuType 1 does anything.
     */
    public void showMenuPIP(final int menuType) {
        if (menuType == 1) {
            ActivityCompat.requestPermissions(PIPMakingStickerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP);
        }
    }

    /**
     * Checks the permission again instead of reading grantResults. On grant it opens the picker,
     * otherwise it shows a denial toast. Other request codes fall through the switch with no
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY_PIP: {
                int hasWriteExternalStoragePermission = PermissionChecker.checkCallingOrSelfPermission(PIPMakingStickerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    callOpenGalleryIntentPIP();
                } else {
                    Toast.makeText(this, getString(R.string.media_access_denied_msg), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * For either gallery code it stores the returned Uri and resolves it to a path. The KitKat
     * code also takes a persistable grant using only the read and write flags present on the
     * result. Any RESULT_OK with a non-empty selectedImagePath then recomposes the background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (data != null && data.getData() != null) {
                if (requestCode == GALLERY_INTENT_CALLED_PIP || requestCode == GALLERY_KITKAT_INTENT_CALLED_PIP) {
                    if (requestCode == GALLERY_INTENT_CALLED_PIP) {
                        selectedImageUri = data.getData();
                        selectedImagePath = getPath(selectedImageUri);
                    } else if (requestCode == GALLERY_KITKAT_INTENT_CALLED_PIP) {
                        selectedImageUri = data.getData();
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        if (selectedImageUri != null) {
                            getContentResolver().takePersistableUriPermission(selectedImageUri, takeFlags);
                            selectedImagePath = getPath(selectedImageUri);
                        }
                    } else {
                        selectedImagePath = selectedOutputPath;
                    }
                }
            }

            if (UtilFunctions.stringIsNotEmpty(selectedImagePath)) {
                onPhotoTaken();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces only the background: decode, square crop, copy into filteredBackgroundBitmap, then
     * compose with the current mask. The foreground and filteredBackgroundBitmapOriginal stay as
     * they were, so background item 1 can still bring back the first picture.
     */
    public void onPhotoTaken() {
        Bitmap picked = FileUtils.decodeFile(selectedImagePath);
        if (picked == null) {
            Toast.makeText(this, getString(R.string.txt_image_not_Detacted), Toast.LENGTH_SHORT).show();
            return;
        }
        bmpPic = picked;
        int newDimension = getSquareCropDimensionForBitmap(bmpPic);
        bmpPic = ThumbnailUtils.extractThumbnail(bmpPic, newDimension, newDimension);
        filteredBackgroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);
        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);


        original = blury(PIPMakingStickerActivity.this, filteredBackgroundBitmap, mask.getWidth(), mask.getHeight());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        mBackFrame.setImageBitmap(result);
    }

    /**
     * ACTION_PICK on the external image collection, limited to image types and wrapped in a
     * chooser with a localized title. The result returns under GALLERY_INTENT_CALLED_PIP.
     */
    private void callOpenGalleryIntentPIP() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        String pickTitle = getString(R.string.txt_select_picture);
        Intent chooserIntent = Intent.createChooser(intent, pickTitle);
        startActivityForResult(chooserIntent, GALLERY_INTENT_CALLED_PIP);

    }


    /**
     * Turns each category map into one parent model. If a map held several entries, the loop keeps
     * only the last key and list it visits.
     */
    private ArrayList<StickerItemParentModelMan> createStickerParentList() {
        ArrayList<StickerItemParentModelMan> stickerParentList = new ArrayList<>();
        for (int k = 0; k < allAppSticker.size(); k++) {
            StickerItemParentModelMan stickerParentModelMan = new StickerItemParentModelMan();
            String parentName = "";
            List<String> stickerListChild = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : allAppSticker.get(k).entrySet()) {
                parentName = entry.getKey();
                stickerListChild = entry.getValue();
            }
            stickerParentModelMan.setChildItemList(getStickerListNew(stickerListChild, parentName));
            stickerParentModelMan.setParentText(parentName);
            stickerParentList.add(stickerParentModelMan);
        }
        return stickerParentList;
    }

    /**
     * Each child becomes baseUrl + category + "/" + file name. For example, prefix "B/", category
     * "cats" and file "a.png" give "B/cats/a.png".
     */
    public ArrayList<StickerModelMan> getStickerListNew(List<String> stringChild, String parentName) {
        ArrayList<StickerModelMan> stickerListNew = new ArrayList<>();
        for (int i = 0; i < stringChild.size(); i++) {
            StickerModelMan stickerModelMan = new StickerModelMan();
            stickerModelMan.setStickerImage(baseUrl + parentName + "/" + stringChild.get(i));
            stickerListNew.add(stickerModelMan);
        }
        return stickerListNew;
    }




    /**
     * A category tap loads that category and slides the panel up. A sticker tap slides it down
     * and, when online, turns the tapped URL back into a local file path to add the sticker.
     */
    private void initStickerOptionMan() {

        //Sticker is list of Categories
        stickerParentList = createStickerParentList();
        stickerCategoryListAdapter = new StickerCategoryListAdapter(this, stickerParentList, new CustomItemClickListenerPIP() {
            @Override
            public void onItemClick(View v, int position) {
                setStickerAndView(position);
                itemSelectFromList(linThirdDivisionOption, recyclerSticker, true);
            }
        });
        recyclerStickerCategory.setAdapter(stickerCategoryListAdapter);


        stickerAdapter = new StickerAdapter(this, stickerChildList,typeMask);
        stickerAdapter.setClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int stickerImageIndex) {
                itemSelectFromList(linThirdDivisionOption, recyclerSticker, false);

                lastTimeInsertedSticker++;
                if (SupportedClass.checkConnection(PIPMakingStickerActivity.this)) {
                    // The prefix is removed and the rest is split at its first slash.
                    // "B/cats/a.png" becomes "cats/a.png", giving folder "cats" and file "a.png"
                    // under the app sticker folder on external storage. A file that is not there
                    // yet only shows a toast.
                    String imagePathString = arrImage.get(stickerImageIndex).replace(baseUrl, "");
                    String parentName = imagePathString.substring(0, imagePathString.indexOf("/"));
                    String childName = imagePathString.substring(imagePathString.indexOf("/") + 1, imagePathString.length());
                    final File imageFile = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder_sticker) + "/" + parentName, childName);
                    if (imageFile.exists()) {
                        String imagePath = imageFile.getAbsolutePath();
                        Uri imageUri;
                        // Below SDK 26 a file Uri is used. From 26 on, FileProvider builds a
                        // content Uri, which needs a provider with authority package name +
                        // ".provider" declared for this app.
                        if (Build.VERSION.SDK_INT < 26) {
                            imageUri = Uri.fromFile(new File(imagePath));
                        } else {
                            imageUri = FileProvider.getUriForFile(
                                    PIPMakingStickerActivity.this,
                                    getApplicationContext().getPackageName() + ".provider", new File(imagePath));
                        }

                        // try-with-resources closes the stream even when decoding throws. An
                        // IOException is shown as a toast and no sticker is added.
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            Drawable drawable = Drawable.createFromStream(in, imageUri.toString());
                            stickerView.addSticker(new DrawableSticker(drawable));
                        } catch (IOException e) {
                            Toast.makeText(PIPMakingStickerActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PIPMakingStickerActivity.this, getString(R.string.txt_image_is_not_load_yet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        recyclerSticker.setAdapter(stickerAdapter);
        // Loads category 0 into the sticker grid as soon as the category list exists.
        setStickerAndView(0);

    }

    /**
     * Rebuilds arrImage in the same order as the category's child list. The sticker tap handler
     * reads arrImage by the adapter's index, so both must list the same URLs in the same order.
     */
    public void setStickerAndView(int categoryIndex) {
        //get current category name
        typeMask = stickerParentList.get(categoryIndex).getParentText();
        arrImage = new ArrayList<String>();
        String parentName = "";
        List<String> childName = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : allAppSticker.get(categoryIndex).entrySet()) {
            parentName = entry.getKey();
            childName = entry.getValue();
        }

        for (int i = 0; i < childName.size(); i++) {
            arrImage.add(baseUrl + parentName + "/" + childName.get(i));
        }

        // When online, the category's model in stickerParentList is replaced with a fresh list
        // built from the server data. When offline, the model already stored is kept.
        if (com.melbera.college.storymaker.support.SupportedClass.checkConnection(this)) {
            ArrayList<StickerModelMan> imagePathArrayList = new ArrayList<StickerModelMan>();
            StickerItemParentModelMan stickerParentEmojiModel = new StickerItemParentModelMan();
            for (int i = 0; i < childName.size(); i++) {
                StickerModelMan stickerModelMan = new StickerModelMan();
                stickerModelMan.setStickerImage(baseUrl + parentName + "/" + childName.get(i));
                imagePathArrayList.add(stickerModelMan);
            }
            stickerParentEmojiModel.setChildItemList(imagePathArrayList);
            stickerParentEmojiModel.setParentText(parentName);
            stickerParentList.set(categoryIndex, stickerParentEmojiModel);
        }
        //Clear Recycler View and set sticker Image Adapter
        recyclerSticker.getRecycledViewPool().clear();
        stickerAdapter.notifyDataListChanged(stickerParentList.get(categoryIndex).getChildList(),typeMask);

    }


    /**
     * Opening makes the panel visible, slides it up and scrolls the list to the top. Closing
     * slides it down and hides it only when the animation ends, so it stays on screen while it
     * moves.
     */
    public void itemSelectFromList(LinearLayout linEditOption, RecyclerView recyclerViewOptions, boolean isOpen) {
        if (isOpen) {
            linEditOption.setVisibility(View.VISIBLE);
            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            linEditOption.startAnimation(slideUpAnimation);
            recyclerViewOptions.scrollToPosition(0);
        } else {
            slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            linEditOption.startAnimation(slideDownAnimation);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    linEditOption.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Starts a new load task for each call. AsyncTask.execute runs tasks one after another on the
     * default serial executor, so loads do not overlap.
     */
    private void setImageBack(PathModel pathModel, PathModel modelFrame) {
        new setImageBackground(pathModel, modelFrame).execute();
    }

    /**
     * Arrays.asList over the Integer array with an autoboxed contains, so it returns true when
     * callPosition equals any entry.
     */
    private boolean isOptionContainPosition(int callPosition, Integer[] optionList) {
        if (Arrays.asList(optionList).contains(callPosition)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only touch-down and delete change state here: touch-down picks the current sticker and
     * delete removes it. The other callbacks just log.
     */
    private void initMainStickerViewMan() {
        // The view is unlocked for editing here. The save task locks it while capturing.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.e("TAG", "onStickerAdded");

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                Log.e("TAG", "onStickerClicked");

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                removeStickerWithDeleteIcon();
                Log.e("TAG", "onStickerDeleted");

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.e("TAG", "onStickerDragFinished");

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                stickerOptionTaskPerformMan(sticker);

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.e("TAG", "onStickerZoomFinished");

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.e("TAG", "onStickerFlipped");

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.e("TAG", "onDoubleTapped: double tap will be with two click");

            }
        });

    }

    /**
     * Touching a sticker resets the tap counter, unlocks the view, makes the sticker current and
     * moves it to a layer using its own position index.
     */
    public void stickerOptionTaskPerformMan(Sticker sticker) {
        lastTimeInsertedSticker = 0;
        stickerView.setLocked(false);
        currentSticker = sticker;
        stickerView.sendToLayer(stickerView.getStickerPosition(sticker));
        Log.e("TAG", "onStickerTouchedDown");



    }



    /**
     * After removing the current sticker, the last remaining sticker becomes current, or null when
     * none remain.
     */
    private void removeStickerWithDeleteIcon() {
        stickerView.remove(currentSticker);
        currentSticker = null;
        if (stickerView.getStickerCount() != 0) {
            currentSticker = stickerView.getLastSticker();
        }
    }



    /**
     * Runs on a new thread. ThumbnailsManager holds its list statically, so it is cleared first,
     * then gets a "normal" item plus every filter except the last three. If the pack held 16
     * filters this makes 1 + 13 = 14 thumbnails. Both adapters are then created on the UI thread
     * and share one rendered list.
     */
    public void prepareThumbnailBackground(final Bitmap thumbBitmaps) {
        Runnable r = new Runnable() {
            public void run() {
                ThumbnailsManager.clearThumbs();
                final List<ThumbnailItem> thumbs = new ArrayList<>();

                ThumbnailItem normalThumb = new ThumbnailItem();
                normalThumb.image = thumbBitmaps;
                normalThumb.filterName = getString(R.string.filter_normal);
                ThumbnailsManager.addThumb(normalThumb);


                List<Filter> filters = FilterPack.getFilterPack(PIPMakingStickerActivity.this);

                for (int i = 0; i < filters.size() - 3; i++) {
                    Filter f = filters.get(i);
                    ThumbnailItem filterThumb = new ThumbnailItem();
                    filterThumb.image = thumbBitmaps;
                    filterThumb.filter = f;
                    filterThumb.filterName = f.getName();
                    ThumbnailsManager.addThumb(filterThumb);
                }

                thumbs.addAll(ThumbnailsManager.processThumbs(PIPMakingStickerActivity.this));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filtersBackgroundAdapter = new FiltersBackgroundAdapter(thumbs, rotateImage, new FilterItemClickListener() {
                            @Override
                            public void onFilterClicked(Filter filter) {
                                // The filter needs the loaded frame's mask.
                                if (isLoading) {
                                    return;
                                }
                                isCurrentOptionEdited = true;
                                // Each background filter starts from a fresh copy of bmpPic, so
                                // earlier choices do not stack. If anything throws, the trace is
                                // printed and the background shown before stays.
                                filteredBackgroundBitmap = bmpPic.copy(Bitmap.Config.ARGB_8888, true);

                                try {
                                    updateBackFilterNew(filteredBackgroundBitmap, filter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });


                        mRecyclerBackgroundFilter.setAdapter(filtersBackgroundAdapter);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filtersForegroundAdapter = new FiltersBackgroundAdapter(thumbs, rotateImage, new FilterItemClickListener() {
                            @Override
                            public void onFilterClicked(Filter filter) {
                                // The filter needs the loaded frame's mask.
                                if (isLoading) {
                                    return;
                                }
                                isCurrentOptionEdited = true;
                                // Every filter starts from the untouched
                                // foregroundSourceBitmap, so foreground filters do not stack.
                                // The output is kept in foregroundFilterResult so that
                                // setImageBackground can reuse it after a frame change.
                                foregroundFilterInput = foregroundSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                foregroundFilterResult = filter.processFilter(foregroundFilterInput);
                                // Scaled to the current mask's size so the foreground matches the
                                // background cut from that same mask.
                                Bitmap scaledForeground = Bitmap.createScaledBitmap(foregroundFilterResult, mask.getWidth(), mask.getHeight(), true);

                                mMovImage.setImageBitmap(scaledForeground);
                            }
                        });
                        mRecyclerForegroundFilter.setAdapter(filtersForegroundAdapter);
                    }
                });
            }
        };

        new Thread(r).start();

    }


    /**
     * Runs on the UI thread. It rescales maskLocal by deviceDensity (540x540 with density 2 gives
     * 1080x1080), filters the bitmap, passes it to blury at that size, rescales it and cuts the
     * mask out with DST_OUT. mask, original, result and densityMask are all replaced.
     */
    public void updateBackFilterNew(final Bitmap bitmap, final Filter filter) {

        int maskWidth = Math.round(maskLocal.getWidth() * deviceDensity);
        int maskHeight = Math.round(maskLocal.getHeight() * deviceDensity);

        mask = Bitmap.createScaledBitmap(maskLocal, maskWidth, maskHeight, false);


        int x = mask.getWidth();
        int y = mask.getHeight();

        original = blury(PIPMakingStickerActivity.this, filter.processFilter(bitmap), x, y);

        original = Bitmap.createScaledBitmap(original, maskWidth, maskHeight, false);
        result = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
        result.setDensity(mask.getDensity());
        original.setDensity(mask.getDensity());

        densityMask = mask.getDensity();


        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        mBackFrame.setImageBitmap(result);


    }


    /**
     * Shows the loader before the task, and the task's onPostExecute hides it.
     */
    private void saveImage() {
        mLoader.setVisibility(View.VISIBLE);
        mLoader.show();
        new saveImageTaskMaking().execute();
    }

    /**
     * The sticker view is locked from onPreExecute until onPostExecute, so stickers cannot be
     * edited while the capture is drawn.
     */
    private class saveImageTaskMaking extends AsyncTask<String, String, Exception> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stickerView.setLocked(true);
        }

        @Override
        protected Exception doInBackground(String... params) {
            // The capture has stickerView's current pixel size: 1080x1080 on a 1080-wide screen,
            // given the square layout params.
            Bitmap capture = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(capture);
            stickerView.draw(canvas);

            // The output folder is external storage plus app_folder and is created when missing.
            // File names combine app_file with the current time in milliseconds.
            File dir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = getString(R.string.app_file) + System.currentTimeMillis() + ".jpg";
            File output = new File(dir, fileName);
            // Remove the previously saved file of this session
            if (oldSavedFileName != null) {
                File oldfile = new File(dir, oldSavedFileName);
                if (oldfile.exists()) {
                    oldfile.delete();
                }
            }
            // Remembered so the next save in this activity deletes this file, leaving one saved
            // image per session.
            oldSavedFileName = fileName;

            try (FileOutputStream os = new FileOutputStream(output)) {
                /*Saves the screenshot to sdcard*/
                /*Saves the created bitmap to the output path*/
                capture.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();

                // The gallery Uri replaces savedImageUri only when insertion returns one;
                // otherwise the field keeps its previous value.
                Uri insertedUri = addImageToGallery(output.getAbsolutePath());
                if (insertedUri != null) {
                    savedImageUri = insertedUri;
                }
                notifyMediaScannerService(PIPMakingStickerActivity.this, dir.getAbsolutePath());
            } catch (Exception e) {
                // Returned rather than thrown, so onPostExecute runs on the UI thread and shows it
                // as a toast.
                return e;
            }

            return null;
        }

        /**
         * Always hides the loader and unlocks the sticker view. On success it also shows the saved
         * toast and opens the share screen.
         */
        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            mLoader.setVisibility(View.GONE);
            mLoader.hide();
            stickerView.setLocked(false);
            if (e == null) {
                Toast.makeText(PIPMakingStickerActivity.this, getString(R.string.txt_saved), Toast.LENGTH_SHORT).show();
                openShareActivity();
            } else {
                Toast.makeText(PIPMakingStickerActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Loads one mask and frame pair. The mask is composed in the background, and the frame plus
     * the rescaled foreground are set on the UI thread afterwards.
     */
    private class setImageBackground extends AsyncTask<String, String, Exception> {

        PathModel pathModel;
        PathModel modelFrame;

        public setImageBackground(PathModel pathModel, PathModel modelFrame) {
            this.pathModel = pathModel;
            this.modelFrame = modelFrame;
        }


        /**
         * isLoading goes true before any shared bitmap is cleared, so the tap handlers stop
         * reading mask from this point on.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoader.setVisibility(View.VISIBLE);
            mLoader.show();
            isLoading = true;
        }

        @Override
        protected Exception doInBackground(String... params) {

            // Drops the references to the previous bitmaps before new ones are allocated. Until
            // the task ends these fields are null, which is why the tap handlers check isLoading.
            try {
                if (result != null) {
                    result = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mask != null) {
                    mask = null;
                }
            } catch (Exception e) {

            }
            try {
                if (maskLocal != null) {
                    maskLocal = null;
                }
            } catch (Exception e) {

            }
            try {
                if (original != null) {
                    original = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Drawable drawable;
            // The frame path decides how the mask is read too. Unless the frame is "offLine", the
            // mask is decoded from pathModel's file path; otherwise it comes from pathModel's
            // resource id. Mask and frame must therefore both be files or both be resources.
            if (!modelFrame.getPathString().equalsIgnoreCase("offLine")) {
                drawable = Drawable.createFromPath(pathModel.getPathString());
            } else {

                drawable = getResources().getDrawable(pathModel.getPathInt());
            }


            maskLocal = ((BitmapDrawable) drawable).getBitmap();


            // For example, a 540x540 mask with deviceDensity 3 becomes 1620x1620; background,
            // result and foreground are all sized to this.
            int maskWidth = Math.round(maskLocal.getWidth() * deviceDensity);
            int maskHeight = Math.round(maskLocal.getHeight() * deviceDensity);

            mask = Bitmap.createScaledBitmap(maskLocal, maskWidth, maskHeight, false);

            int x = mask.getWidth();
            int y = mask.getHeight();

            // Uses filteredBackgroundBitmap, the background last chosen, picked or copied for
            // filtering, so a style change keeps that background.
            original = blury(PIPMakingStickerActivity.this, filteredBackgroundBitmap, x, y);
            original = Bitmap.createScaledBitmap(original, maskWidth, maskHeight, false);

            result = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
            // All three bitmaps get the mask's density, so the ImageViews scale them the same way.
            result.setDensity(mask.getDensity());
            original.setDensity(mask.getDensity());
            densityMask = mask.getDensity();
            // Cut the mask shape out of the blurred background
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(original, 0, 0, null);
            canvas.drawBitmap(mask, 0, 0, paint);
            paint.setXfermode(null);

            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            mBackFrame.setImageBitmap(result);
            // The foreground is scaled to the new mask size. It comes from
            // foregroundFilterResult, so a foreground filter already chosen stays in place when
            // the frame changes.
            Bitmap scaledForeground = Bitmap.createScaledBitmap(foregroundFilterResult, mask.getWidth(), mask.getHeight(), true);
            mMovImage.setImageBitmap(scaledForeground);
            if (!modelFrame.getPathString().equalsIgnoreCase("offLine")) {

                // A file frame is loaded by Glide straight into mMainFrame. A resource frame is
                // decoded here and given densityMask to match the background.
                Glide.with(PIPMakingStickerActivity.this).asBitmap().load(modelFrame.getPathString()).into(mMainFrame);
            } else {
                Bitmap bitmapFrame = ((BitmapDrawable) getResources().getDrawable(modelFrame.getPathInt())).getBitmap();
                bitmapFrame.setDensity(densityMask);
                mMainFrame.setImageBitmap(bitmapFrame);
            }

            try {
                if (original != null) {
                    original = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            mLoader.setVisibility(View.GONE);
            mLoader.hide();
            // The only place the flag is cleared, so it opens the waiting handlers only after
            // mask, result and the views are all updated.
            isLoading = false;
        }
    }

    /**
     * Clears the bitmaps from the three image views and calls System.gc() before the normal
     * teardown.
     */
    @Override
    protected void onDestroy() {
        mBackFrame.setImageBitmap(null);

        mMainFrame.setImageBitmap(null);

        mMovImage.setImageBitmap(null);

        System.gc();


        super.onDestroy();
    }

    /**
     * Passes the saved image's Uri as a string under "uriImage" and plays the enter and exit
     * animations.
     */
    public void openShareActivity() {

        Intent shareIntent = new Intent(PIPMakingStickerActivity.this, ShareActivity.class);

        shareIntent.putExtra("uriImage", savedImageUri.toString());
        startActivity(shareIntent);
        overridePendingTransition(R.anim.enter, R.anim.exit);

    }

    /**
     * super is never called, so back always goes through this dialog. The dialog is 90% of screen
     * width (972 px on a 1080 px screen). Discard finishes with a slide, and keep only dismisses.
     */
    @Override
    public void onBackPressed() {
        final Dialog discardDialog = new Dialog(this);
        discardDialog.setContentView(R.layout.discard_dialog_view);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        discardDialog.getWindow().setLayout((int) (0.9 * width), ViewGroup.LayoutParams.WRAP_CONTENT);
        discardDialog.findViewById(R.id.tvDiscard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        discardDialog.findViewById(R.id.tvKeep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discardDialog.dismiss();
            }
        });
        discardDialog.show();
    }

    /**
     * Both buttons do the same thing: when the sticker panel is open, make currentSticker the
     * view's current sticker if none is set, and slide the panel closed if the sticker grid is
     * showing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                if (linThirdDivisionOption.getVisibility() == View.VISIBLE) {
                    if (currentSticker == null) {
                        currentSticker = stickerView.getCurrentSticker();
                    }
                    if (recyclerSticker.getVisibility() == View.VISIBLE) {
                        itemSelectFromList(linThirdDivisionOption, recyclerSticker, false);
                    }
                }

                break;

            case R.id.ivCheckMark:
                if (linThirdDivisionOption.getVisibility() == View.VISIBLE) {
                    if (currentSticker == null) {
                        currentSticker = stickerView.getCurrentSticker();
                    }

                    if (recyclerSticker.getVisibility() == View.VISIBLE) {
                        itemSelectFromList(linThirdDivisionOption, recyclerSticker, false) ;
                    }
                }
                break;
        }
    }
}
