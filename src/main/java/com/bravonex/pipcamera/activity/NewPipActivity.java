/*
 * Builds a picture-in-picture collage editor: a square editor holds a blurred background, per-slot
 * touch image views cut by mask bitmaps, a foreground overlay, stickers and a text watermark.
 * onCreate wires the views, fills the mask, background, color and font strips, shows the home
 * frame fragment and requests the sticker catalog. Picking a frame runs initSelectedPipFrame, then
 * selectPicFromGallery; AnimateSelectedPic and applySelectedImage fill the shared slot arrays
 * userSelectedImgUriList and userSelectedImgBitmapList, and gallerySelectionDone blurs slot 0 and
 * builds the mask views in initMask. Popup actions change those arrays and push them to the views
 * through displayImageWithPos. Saving draws main_editor_view at 1024×1024 on a background task and
 * opens ShareActivity with the result.
 */
package com.bravonex.pipcamera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.NewPipStickerAdapter;
import com.bravonex.pipcamera.adapter.StickerAdapter;
import com.bravonex.pipcamera.adapter.StickerCategoryListAdapter;
import com.bravonex.pipcamera.custom.MyTouchImageView;
import com.bravonex.pipcamera.custom.NewPipStickerView;
import com.melbera.college.storymaker.fragment.StoryEditorResultFragment;
import com.bravonex.pipcamera.fragment.GalleryAlbumFragment;
import com.bravonex.pipcamera.fragment.GalleryFragment;
import com.bravonex.pipcamera.fragment.HomeNewPipFrameFragment;
import com.bravonex.pipcamera.listener.CustomItemClickListenerPIP;
import com.bravonex.pipcamera.model.MaskModel;
import com.bravonex.pipcamera.model.StickerItemParentModelMan;
import com.bravonex.pipcamera.model.StickerModelMan;
import com.bravonex.pipcamera.utils.BlurUtils;
import com.melbera.college.storymaker.utils.FileUtils;
import com.bravonex.pipcamera.utils.MaskUtils;
import com.melbera.college.storymaker.utils.ScreenUtils;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.model.StickerResponseModel;
import com.melbera.college.storymaker.server.ResponseParser;
import com.melbera.college.storymaker.server.ServerManager;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.SupportedClass;
import com.pnikosis.materialishprogress.ProgressWheel;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewPipActivity
        extends BaseActivity
        implements View.OnClickListener {

    /**
     * Only the length of this array is read here: initStickerList creates one sticker group button
     * per entry, so three entries give buttons tagged 0, 1 and 2.
     */
    public static final int[] arrStickerTotalCount = new int[]{0, 0, 0};
    /**
     * Shown both when SaveTask gets no Uri back and when onActivityResult receives an OK result
     * with no data.
     */
    private static final String SAVE_IMAGE_ERROR = "Save image error, please check your SD card and try again!";
    /**
     * Read from shared preferences under "Sticker" in onCreate, before the catalog arrives. Every
     * sticker URL is built as baseUrl + category + "/" + file, and the sticker click handler
     * strips it off again to get the category and file name.
     */
    public static String baseUrl = "";
    /**
     * Set in onCreate and cleared in onDestroy; tasks, adapters and toasts in this class use it as
     * their Context.
     */
    public static NewPipActivity newPipActivity = null;
    public static Bitmap bmpEmptyImg = null;
    /**
     * Built in init: the stub drawable stands in while loading, for an empty Uri and on failure,
     * and images are cached in memory and on disk as RGB_565. The fly-in animation and the preview
     * tiles pass these options to ImageLoader.
     */
    public static DisplayImageOptions displayImgOptions = null;
    /**
     * Screen size in pixels, filled in onCreate. The editor is a square of imgWidth on each side,
     * mask fractions are scaled by imgWidth, and imgHeight only clamps the vertical popup
     * position.
     */
    public static int imgWidth = 0, imgHeight = 0;

    /**
     * One entry per collage slot, nine in all; index i belongs to the MyTouchImageView at child
     * index i of editor_cut_image_container. This array and userSelectedImgUriList are always
     * written together, and a non-null Uri is what marks a slot as filled.
     */
    public Bitmap[] userSelectedImgBitmapList = new Bitmap[]{null, null, null,
            null, null, null, null, null, null};
    public Uri[] userSelectedImgUriList = new Uri[]{null, null, null,
            null, null, null, null, null, null};

    /**
     * Compressed source of the last blur, written by BlurTask on its worker thread.
     * gallerySelectionDone starts a new blur only while this is null, so once any background has
     * been blurred, later photo picks do not replace it.
     */
    private Bitmap blurBitmap;
    /**
     * Tracked by hand rather than read from the fragment manager; onBackPressed picks its action
     * from this fragment's class, and null means no overlay fragment is shown.
     */
    public Fragment currentFragment;
    public View main_pop_menu;
    public View main_top_menu;
    public View main_bottom_menu;
    public View gallery_menu_view;
    public View editor_image_view;
    public RelativeLayout editor_cut_image_container;
    /**
     * Pixel size of the popup background drawable, measured once in init and used by
     * displayEditImgPopup to keep the popup inside the screen.
     */
    private int popupBackWidth = 0;
    private int popupBackHeight = 0;
    private FrameLayout mainFragmentContainer;
    private HorizontalScrollView horiScrollFG;
    private LinearLayout linScrollFGContainer;
    private HorizontalScrollView horiScrollBG;
    private LinearLayout linScrollBGContainer;
    private TextView main_top_text_view;
    private ImageButton button_change_fg;
    private ImageButton button_change_bg;

    public RelativeLayout main_editor_view;
    private ImageView editor_bg_image_view;
    private ImageView editor_fg_image_view;
    private ProgressWheel main_blur_progress_wheel;

    /**
     * True until the first successful gallerySelectionDone. Until then, back from the album picker
     * returns to the frame chooser; after it, back only closes the picker over the existing
     * collage.
     */
    public boolean openHomePipFragment = true;


    /**
     * Gallery Menu
     */
    private LinearLayout preview_image_scroll_container_view;
    private TextView preview_image_text_view;
    private HorizontalScrollView preview_image_scroll_view;
    private ImageView gallery_animation_image_view;


    private ImageButton button_text;
    public View relMainTextRoot;
    private HorizontalScrollView horiScrollTextColor;
    private LinearLayout linColorParent;
    private Button selectedFontButton;
    private LinearLayout linFontParent;
    private HorizontalScrollView horiScrollFont;
    private EditText etEditor;
    private TextView tvEditorWatermark;
    /**
     * State of the watermark double tap: the count of taps in the current cycle (0 or 1) and the
     * time of the first tap.
     */
    private int waterMarkClickCount;
    private long waterMarkClickMS;
    /**
     * Font asset names loaded in onCreate; index 0 is the default watermark font, and an index
     * into this array is what savedFontPos and selectedFontPos hold.
     */
    public String[] arrFontFileName = null;
    public String[] arrColor = null;
    /**
     * savedFontPos is the font committed by the text OK button, and selectedFontPos is the latest
     * pick in the open text panel. initFontButton highlights savedFontPos, so a cancelled pick is
     * not shown as selected the next time the panel opens.
     */
    private int savedFontPos = 0;
    private int selectedFontPos = 0;
    public View relMainStickerRoot;

    private ImageView ivMainDrag;
    private ImageView ivMainDragShadow;

    // ---------------- Sticker ----------------------------- //

    public String[] stickerListTitle = new String[]{};
    public String[] stickerUrl = new String[]{};
    public String[] stickerFileName = new String[]{};

    /**
     * Server catalog: each map is read as category name to file names. Both
     * createStickerParentList and setStickerAndView keep only the last entry of each map, so one
     * entry per map is expected.
     */
    List<HashMap<String, List<String>>> allAppSticker;
    private GridView gridViewSticker;
    private HorizontalScrollView horiScrollSticker;
    private LinearLayout linStickerGroupParent;
    /**
     * -1 means no switch is in progress; otherwise it holds the slot picked by the first switch
     * press, waiting for the second.
     */
    int switchFrom = -1;
    private ArrayList<StickerItemParentModelMan> stickerParentList = new ArrayList<>();
    private List<StickerModelMan> stickerChildList = new ArrayList<>();
    private StickerAdapter stickerAdapter;
    private RecyclerView recyclerSticker;
    private Animation slideUpAnimation;
    private Animation slideDownAnimation;
    private StickerCategoryListAdapter stickerCategoryListAdapter;
    private RecyclerView recyclerStickerCategory;
    private LinearLayout linThirdDivisionOption;
    /**
     * selectedSlot is the slot the next gallery pick fills, and slotCount is the slot count of the
     * current mask. Both are set by initSelectedPreviewCount and moved by selectItemPreview and
     * applySelectedImage.
     */
    private int selectedSlot = 0;
    private int slotCount = 0;
    /**
     * Name of the sticker category that is shown, passed to StickerAdapter with the item list.
     */
    private String typeMask = "";
    private MaskModel selectedMaskModel;

    private Integer[] stickerListIcon = new Integer[]{};

    /**
     * Full URLs of the stickers in the shown category, in adapter order; the sticker click handler
     * indexes it by the clicked adapter position.
     */
    private ArrayList<String> arrImage;
    private int lastTimeInsertedSticker;
    private Integer[] stickerImagesSize = new Integer[]{};
    private ImageButton currSelStickerBtn = null;

    private ImageButton currentSelectedMenu = null;
    /**
     * Horizontal mirror state of editor_image_view, toggled between 0 and 180 degrees by the flip
     * button.
     */
    private float currentRotation = 0;


    // ---------------- .Sticker ----------------------------- //


    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Lets parcelable state in the bundle be rebuilt with this app's class loader.
            savedInstanceState.setClassLoader(this.getClass().getClassLoader());
        }

        baseUrl = SharedPreferencesHelper.getInstance().getString("Sticker", "");
        newPipActivity = this;
        bmpEmptyImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_image);
        // Both sizes come from the display metrics, so the editor square is as wide as the screen.
        imgWidth = ScreenUtils.getDisplayMetrics(this).widthPixels;
        imgHeight = ScreenUtils.getDisplayMetrics(this).heightPixels;

        // The layout has to be set before init and initEditor, which look up every view with
        // findViewById.
        setContentView(R.layout.activity_new_pip);

        // Loaded before init because init sets the watermark typeface from arrFontFileName[0], and
        // initColorList and initFontList create one button per entry.
        arrFontFileName = getResources().getStringArray(R.array.font_file_name);
        arrColor = getResources().getStringArray(R.array.font_color);
        // The order matters: views first, then the option strips that fill those views, then the
        // home frame fragment. The sticker request runs last because its result only arrives
        // later, through the response handler.
        init();
        initEditor();

        initMaskList();
        initBackgroundList();
        initColorList();
        initFontList();
        openPipFragment();
        getSticker();
        loadBannerHome();
    }


    public void getSticker() {
        // Requests the sticker catalog. On success the status decides the path: result 1 stores
        // the category maps and builds the sticker UI through initStickerList, result 0 shows the
        // server message, and any other result is ignored. A failure is only printed, and the
        // sticker panel then has no categories.
        ServerManager.getSticker(R.string.internet_connection_error_text, this, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                System.out.println("getSticker:" + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                super.onSuccess(statusCode, headers, responseJson);
                System.out.println("getSticker:" + responseJson);
                Response response = ResponseParser.parseResponseModel(responseJson);
                switch (ResponseParser.parseResult(response.getStatus())) {
                    case 1:
                        StickerResponseModel stickerResponseModel = ResponseParser.getAllStickerList(responseJson);
                        NewPipActivity.this.allAppSticker = stickerResponseModel.getData();
                        initStickerList();
                        break;
                    case 0:
                        SupportedClass.onFailureResult(NewPipActivity.this, response.getMessage());
                        break;
                }
            }
        });
    }

    // ---------------- .Sticker ----------------------------- //


    // runtime permission
    private boolean checkPermission() {

        // On API 23 and above it asks for write access when it is not yet granted and returns
        // true; below API 23, or when access is already granted, it returns false. Neither caller
        // reads the return value.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10011);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 10011 is handled. An empty or denied result closes the activity, so the
        // editor stays open only with storage access; a grant needs no further step.
        switch (requestCode) {
            case 10011:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                break;
        }
    }


    /**
     * Init
     */
    private void init() {
        // Options shared through the static field by every ImageLoader call in this class.
        displayImgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        main_top_text_view = (TextView) findViewById(R.id.main_top_text_view);

        main_top_menu = findViewById(R.id.main_top_menu);
        main_bottom_menu = findViewById(R.id.main_bottom_menu);
        main_pop_menu = findViewById(R.id.main_pop_menu);

        ivMainDrag = (ImageView) findViewById(R.id.main_drag_image_view);
        ivMainDragShadow = (ImageView) findViewById(R.id.main_drag_shadow_image_view);

        mainFragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);
        horiScrollFG = (HorizontalScrollView) findViewById(R.id.main_fg_image_scroll_view);
        linScrollFGContainer = (LinearLayout) findViewById(
                R.id.main_fg_image_scroll_container_view);
        horiScrollBG = (HorizontalScrollView) findViewById(R.id.main_bg_image_scroll_view);
        linScrollBGContainer = (LinearLayout) findViewById(
                R.id.main_bg_image_scroll_container_view);

        // --------------- Sticker layout---------------- //
        relMainStickerRoot = findViewById(R.id.main_sticker_root_view);
        gridViewSticker = (GridView) findViewById(R.id.editor_sticker_grid_view);
        horiScrollSticker = (HorizontalScrollView) findViewById(R.id.editor_sticker_group_scroll_view);
        linStickerGroupParent = (LinearLayout) findViewById(R.id.editor_sticker_group_scroll_container_view);

        // ---------- Text layout -----------
        relMainTextRoot = findViewById(R.id.main_text_root_view);
        horiScrollTextColor = (HorizontalScrollView) findViewById(R.id.editor_text_color_scroll_view);
        linColorParent = (LinearLayout) findViewById(R.id.editor_text_color_scroll_container_view);
        horiScrollFont = (HorizontalScrollView) findViewById(R.id.editor_text_font_scroll_view);
        linFontParent = (LinearLayout) findViewById(R.id.editor_text_font_scroll_container_view);
        tvEditorWatermark = (TextView) findViewById(R.id.editor_watermark_text_view);
        // The watermark starts in the first font, matching the savedFontPos default of 0.
        tvEditorWatermark.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + arrFontFileName[0]));
        // a double tap on the watermark opens the text editor
        tvEditorWatermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap records its time. The second tap opens the text panel, focuses the
                // editor and shows the keyboard only if it comes within 500 ms. Either way the
                // count resets, so taps at 0 and 300 ms open the panel, while taps at 0 and 700 ms
                // only start over and need two more taps.
                if (waterMarkClickCount == 0) {
                    waterMarkClickMS = System.currentTimeMillis();
                    waterMarkClickCount++;
                } else if (waterMarkClickCount == 1) {
                    if (System.currentTimeMillis() - waterMarkClickMS < 500) {
                        button_text.performClick();
                        etEditor.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etEditor, InputMethodManager.SHOW_IMPLICIT);
                    }
                    waterMarkClickCount = 0;
                    waterMarkClickMS = 0;
                } else {
                    waterMarkClickCount = 0;
                    waterMarkClickMS = 0L;
                }
            }
        });

        etEditor = (EditText) findViewById(R.id.editor_edit_text);

        // The Done action hides the keyboard and consumes the event; other actions return false so
        // default handling goes on. onBackPressed and the text back and OK buttons trigger Done to
        // close the keyboard the same way.
        etEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(
                    TextView v,
                    int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // The bitmap is decoded only to measure it; its width and height are kept for clamping the
        // popup position.
        Bitmap popupBackground = BitmapFactory.decodeResource(getResources(), R.drawable.ic_popup_menu_bg);
        popupBackWidth = popupBackground.getWidth();
        popupBackHeight = popupBackground.getHeight();

        // The wheel starts stopped; BlurTask and SaveTask spin it and hide it again when they
        // finish.
        main_blur_progress_wheel = (ProgressWheel) findViewById(R.id.main_blur_progress_wheel);
        main_blur_progress_wheel.stopSpinning();

        gallery_menu_view = findViewById(R.id.gallery_menu_view);
        preview_image_scroll_container_view = (LinearLayout) findViewById(
                R.id.preview_image_scroll_container_view);
        preview_image_text_view = (TextView) findViewById(R.id.preview_image_text_view);
        preview_image_scroll_view = (HorizontalScrollView) findViewById(
                R.id.preview_image_scroll_view);
        gallery_animation_image_view = (ImageView) findViewById(R.id.gallery_animation_image_view);

        findViewById(R.id.close_new_pip_activity).setOnClickListener(this);

        findViewById(R.id.main_button_clear).setOnClickListener(this);

        findViewById(R.id.main_button_save).setOnClickListener(this);

        // The foreground strip is the default menu, so its button starts selected and becomes
        // currentSelectedMenu, which initSelectedMenu restores after the sticker or text panels
        // close.
        button_change_fg = (ImageButton) findViewById(R.id.button_change_fg);
        button_change_fg.setSelected(true);
        currentSelectedMenu = button_change_fg;
        button_change_fg.setOnClickListener(this);
        button_change_bg = (ImageButton) findViewById(R.id.button_change_bg);
        button_change_bg.setOnClickListener(this);

        // Kept in a field so the watermark double tap can open the text panel with performClick.
        button_text = (ImageButton) findViewById(R.id.button_text);
        findViewById(R.id.button_sticker).setOnClickListener(this);
        findViewById(R.id.button_flip).setOnClickListener(this);
        button_text.setOnClickListener(this);
        findViewById(R.id.button_sticker_back).setOnClickListener(this);
        findViewById(R.id.button_sticker_ok).setOnClickListener(this);
        findViewById(R.id.button_text_back).setOnClickListener(this);
        findViewById(R.id.button_text_ok).setOnClickListener(this);

        // Every popup button goes to onClick, which passes it to the matching onPopMenuButton
        // method; those read the slot from the popup's tag.
        findViewById(R.id.main_popup_button_edit).setOnClickListener(this);
        findViewById(R.id.main_popup_button_switch).setOnClickListener(this);
        findViewById(R.id.main_popup_button_rotate).setOnClickListener(this);
        findViewById(R.id.main_popup_button_change).setOnClickListener(this);
        findViewById(R.id.main_popup_button_delete).setOnClickListener(this);
        findViewById(R.id.main_popup_button_cancel).setOnClickListener(this);

        // Tapping the filled-count view finishes picking photos through gallerySelectionDone.
        findViewById(R.id.preview_image_count_view).setOnClickListener(this);
    }

    private void initEditor() {
        // The editor, the background and the foreground overlay are all forced to an imgWidth
        // square, so mask fractions, the overlay and the blurred background share one coordinate
        // space. On a 1080 px wide screen each becomes 1080×1080.
        main_editor_view = (RelativeLayout) findViewById(R.id.main_editor_view);

        editor_image_view = findViewById(R.id.editor_image_view);
        editor_cut_image_container = (RelativeLayout) findViewById(R.id.editor_cut_image_container);
        editor_bg_image_view = (ImageView) findViewById(R.id.editor_bg_image_view);
        editor_fg_image_view = (ImageView) findViewById(R.id.editor_fg_image_view);

        // --------------- MASK --------------------------------- //

        ViewGroup.LayoutParams layoutParams = editor_image_view.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgWidth;
        editor_image_view.setLayoutParams(layoutParams);

        layoutParams = editor_bg_image_view.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgWidth;
        editor_bg_image_view.setLayoutParams(layoutParams);

        layoutParams = editor_fg_image_view.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgWidth;
        editor_fg_image_view.setLayoutParams(layoutParams);

    }

    // --------------- MASK --------------------------------- //
    // splits the mask parameters into rows of four values
    private float[][] buildMaskParams() {
        // maskParam is a comma list read in groups of four floats, one group per slot; initMask
        // uses them as left, top, width and height in fractions of imgWidth. For example
        // "0,0,0.5,1,0.5,0,0.5,1" gives two rows, {0,0,0.5,1} and {0.5,0,0.5,1}. The number of
        // values is expected to be a multiple of four.
        String[] arrParam = selectedMaskModel.maskParam.split(",");
        float[][] resultArrayParam = new float[arrParam.length / 4][4];
        int thisRow = 0;
        int thisCol = 0;
        for (int i = 0; i < arrParam.length; i++) {
            resultArrayParam[thisRow][thisCol] = Float.parseFloat(arrParam[i]);
            thisCol++;
            if (thisCol == 4) {
                thisCol = 0;
                thisRow++;
            }
        }

        return resultArrayParam;
    }


    // --------------- MASK --------------------------------- //

    private void initMask() {
        // Rebuilds the collage for selectedMaskModel. The overlay uses the file "cat_pos_fg.png",
        // and each slot gets a MyTouchImageView tagged with its index, masked by "cat_pos_i.png"
        // and showing that slot's bitmap. Child index equals slot index, which displayImageWithPos
        // and updateDragShadow rely on. With imgWidth 1080, the row {0.5,0,0.5,1} gives a 540×1080
        // view at left 540, top 0.
        main_pop_menu.setVisibility(View.GONE);
        // init MaskSize
        editor_fg_image_view.setImageBitmap(com.bravonex.pipcamera.support.SupportedClass.getCollageFileBitmap(this,
                selectedMaskModel.getMaskCatPos() + "_" + selectedMaskModel.getMaskPos() + "_fg.png"));
        // Clearing first keeps the slot views of a previously chosen mask from staying under the
        // new ones.
        editor_cut_image_container.removeAllViews();
        float[][] resultArrayParam = buildMaskParams();
        for (int i = 0; i < resultArrayParam.length; i++) {
            MyTouchImageView itemImageView = new MyTouchImageView(this);
            itemImageView.setTag(i);
            itemImageView.setMaskBitmap(
                    com.bravonex.pipcamera.support.SupportedClass.getCollageFileBitmap(this,
                            selectedMaskModel.getMaskCatPos() + "_" + selectedMaskModel.getMaskPos() + "_" + i + ".png")
            );
            itemImageView.setImageBitmap(userSelectedImgBitmapList[i]);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) (imgWidth * resultArrayParam[i][2]),
                    (int) (imgWidth * resultArrayParam[i][3])
            );
            layoutParams.leftMargin = (int) (imgWidth * resultArrayParam[i][0]);
            layoutParams.topMargin = (int) (imgWidth * resultArrayParam[i][1]);
            Log.e("PPPPP", "Left Margin : " + (int) (imgWidth * resultArrayParam[i][0])
                    + " -> Right Margin : " + (int) (imgWidth * resultArrayParam[i][1]));
            editor_cut_image_container.addView(itemImageView, layoutParams);
        }

    }


    // ---------- mask --------- //
    // add Mask btn on Mask option layout
    private void initMaskList() {
        // Buttons are 90/480 of the screen width on each side; on a 1080 px screen 1080*90/480 =
        // 202 px with integer division.
        LinearLayout.LayoutParams btnLLParam = new LinearLayout.LayoutParams((ScreenUtils.getDisplayMetrics(this).widthPixels * 90 / 480),
                ScreenUtils.getDisplayMetrics(this).widthPixels * 90 / 480);

        // Mask groups are laid out in the order of MaskUtils.arrMaskCount. Group 0 uses category
        // 10 files, and each later group i uses category i-1, so the strip shows category 10
        // first, then 0, 1 and so on. Each button's MaskModel tag carries the same category and
        // position that initMask later uses in file names.
        for (int i = 0; i < MaskUtils.arrMaskCount.length; i++) {
            if (i == 0) {
                for (int maskPos = 0; maskPos < MaskUtils.arrMaskCount[i]; maskPos++) {
                    ImageButton imageButton = new ImageButton(this);
                    // A failure while loading one preview is printed and the loop goes on with the
                    // next mask. If the failure comes after addView, the button stays in the strip
                    // without its tag or listener.
                    try {
                        imageButton.setImageBitmap(com.bravonex.pipcamera.support.SupportedClass.getCollageFileBitmap(this,
                                "10_" + maskPos + "_preview.png"));
                        linScrollFGContainer.addView(imageButton);
                        horiScrollFG.scrollTo(0, 0);
                        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageButton.setBackgroundDrawable(null);
                        imageButton.setLayoutParams(btnLLParam);
                        imageButton.setTag(new MaskModel(10, maskPos));
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picking a mask from the strip replaces the slot views at once
                                // but keeps the slot arrays, so the photos already chosen appear
                                // in the new layout by index.
                                selectedMaskModel = (MaskModel) v.getTag();
                                disableStickerView();
                                initMask();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                for (int maskPos = 0; maskPos < MaskUtils.arrMaskCount[i]; maskPos++) {
                    ImageButton imageButton = new ImageButton(this);
                    try {
                        imageButton.setImageBitmap(
                                com.bravonex.pipcamera.support.SupportedClass.getCollageFileBitmap(this,
                                        (i - 1) + "_" + maskPos + "_preview.png")
                        );
                        linScrollFGContainer.addView(imageButton);
                        horiScrollFG.scrollTo(0, 0);
                        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageButton.setBackgroundDrawable(null);
                        imageButton.setLayoutParams(btnLLParam);
                        imageButton.setTag(new MaskModel((i - 1), maskPos));
                        imageButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedMaskModel = (MaskModel) v.getTag();
                                disableStickerView();
                                initMask();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    // Background Option list
    private void initBackgroundList() {
        // Same 90/480 button size as the mask strip. Fourteen buttons are made from the assets
        // bg_1 to bg_14, each tagged with its number.
        LinearLayout.LayoutParams btnLLParam = new LinearLayout.LayoutParams((ScreenUtils.getDisplayMetrics(this).widthPixels * 90 / 480),
                ScreenUtils.getDisplayMetrics(this).widthPixels * 90 / 480);

        for (int i = 1; i <= 14; i++) {
            ImageButton imageButton = new ImageButton(this);
            // try-with-resources closes the asset stream. If it can't be opened, the button is
            // still added, only without an image.
            try (InputStream in = getAssets().open("images/bg/bg_" + i + "_preview.png")) {
                imageButton.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            linScrollBGContainer.addView(imageButton);
            horiScrollBG.scrollTo(0, 0);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButton.setBackgroundDrawable(null);
            imageButton.setLayoutParams(btnLLParam);
            imageButton.setTag(i);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableStickerView();
                    // Background 1 opens the album picker in background mode and shows it over the
                    // editor. Any other number decodes that bundled jpg and blurs it into the
                    // background; BlurImageWith also closes any open fragment.
                    int bgPos = (Integer) v.getTag();
                    if (bgPos == 1) {
                        GalleryAlbumFragment fragment = GalleryAlbumFragment.newInstance(true);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_fragment_container,
                                        fragment).commit();
                        currentFragment = fragment;
                        getSupportFragmentManager().executePendingTransactions();
                        main_pop_menu.setVisibility(View.GONE);
                        mainFragmentContainer.setVisibility(View.VISIBLE);
                    } else {
                        Bitmap imgBitmap = null;
                        try (InputStream in = getAssets().open("images/bg/bg_" + bgPos + ".jpg")) {
                            imgBitmap = BitmapFactory.decodeStream(in);
                            BlurImageWith(null, imgBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // Sticker Option list
    public void itemSelectFromList(
            LinearLayout linMainOption,
            RecyclerView recyclerView,
            boolean animationApply) {
        // Only a true animationApply shows the panel, slides it up and scrolls the list to the
        // top; a sticker item tap passes false, so the panel stays as it is.
        if (animationApply) {
            linMainOption.setVisibility(View.VISIBLE);
            slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            linMainOption.startAnimation(slideUpAnimation);
            recyclerView.scrollToPosition(0);
        }
    }


    /**
     * Makes one parent model per catalog map, with its category name and sticker URLs. Since only
     * the last entry of each map is kept, an empty map gives a parent with an empty name and no
     * stickers.
     */
    private ArrayList<StickerItemParentModelMan> createStickerParentList() {
        ArrayList<StickerItemParentModelMan> stickerItemParentModelManList = new ArrayList<>();
        for (int i = 0; i < allAppSticker.size(); i++) {
            StickerItemParentModelMan stickerItemParentModelMan = new StickerItemParentModelMan();

            List<String> childList = new ArrayList<>();
            String categoryName = "";

            Map<String, List<String>> params = allAppSticker.get(i);
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                categoryName = entry.getKey();
                childList = entry.getValue();
            }

            stickerItemParentModelMan.setChildItemList(getStickerListNew(childList, categoryName));
            stickerItemParentModelMan.setParentText(categoryName);
            stickerItemParentModelManList.add(stickerItemParentModelMan);

        }
        return stickerItemParentModelManList;
    }

    /**
     * Each URL is baseUrl + category + "/" + file; for category "c" and file "f.png" it is baseUrl
     * + "c/f.png".
     */
    public ArrayList<StickerModelMan> getStickerListNew(
            List<String> imagesList,
            String categoryName) {
        ArrayList<StickerModelMan> stickerModelList = new ArrayList<>();

        for (int i = 0; i < imagesList.size(); i++) {
            StickerModelMan stickerModel = new StickerModelMan();
            stickerModel.setStickerImage(baseUrl + categoryName + "/" + imagesList.get(i));
            stickerModelList.add(stickerModel);
        }
        return stickerModelList;
    }

    /**
     * Loads category pos into the sticker grid: arrImage gets that category's URLs for the click
     * handler, and the adapter gets the parent's child list. pos must be valid in both
     * stickerParentList and allAppSticker, which are built in the same order.
     */
    public void setStickerAndView(int pos) {
        typeMask = stickerParentList.get(pos).getParentText();

        arrImage = new ArrayList<>();

        String categoryName = "";
        List<String> fileNames = new ArrayList<>();

        Map<String, List<String>> params = allAppSticker.get(pos);
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            categoryName = entry.getKey();
            fileNames = entry.getValue();
        }

        for (int j = 0; j < fileNames.size(); j++) {
            arrImage.add(baseUrl + categoryName + "/" + fileNames.get(j));

        }

        // Only when online is the parent entry rebuilt from the catalog; offline the entry from
        // startup is kept, but arrImage is refreshed either way.
        if (SupportedClass.checkConnection(this)) {
            ArrayList<StickerModelMan> stickerModelList = new ArrayList<>();
            StickerItemParentModelMan parentModelMan = new StickerItemParentModelMan();

            for (int i = 0; i < fileNames.size(); i++) {
                StickerModelMan stickerModel = new StickerModelMan();
                stickerModel.setStickerImage(baseUrl + categoryName + "/" + fileNames.get(i));
                stickerModelList.add(stickerModel);
            }
            parentModelMan.setChildItemList(stickerModelList);
            parentModelMan.setParentText(categoryName);
            stickerParentList.set(pos, parentModelMan);
        }

        // Clearing the pool keeps view holders from the previous category from being reused with
        // the new list.
        recyclerSticker.getRecycledViewPool().clear();
        stickerAdapter.notifyDataListChanged(stickerParentList.get(pos).getChildList(), typeMask);
    }

    private void initStickerList() {
        // Buttons are 80/480 of the screen width with 5/480 margins on each side; on a 1080 px
        // screen that is 180 px and 11 px.
        LinearLayout.LayoutParams btnLLParam = new LinearLayout.LayoutParams((ScreenUtils.getDisplayMetrics(this).widthPixels * 80 / 480), ViewGroup.LayoutParams.MATCH_PARENT);

        int margin = ScreenUtils.getDisplayMetrics(this).widthPixels * 5 / 480;
        btnLLParam.setMargins(margin, 0, margin, 0);
        // One button per sticker group, showing the first image of asset folder s0, s1 and so on.
        // The first button is kept as currSelStickerBtn so the sticker menu button can click it. A
        // click moves the selected state to the tapped button and gives the grid a new
        // NewPipStickerAdapter for that group.
        for (int i = 0; i < arrStickerTotalCount.length; i++) {
            ImageButton imageButton = new ImageButton(this);
            try {
                imageButton.setImageBitmap(BitmapFactory.decodeStream(
                        getAssets().open("images/sticker/s" + i + "/s" + i + "_1.png")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            linStickerGroupParent.addView(imageButton);
            horiScrollSticker.scrollTo(0, 0);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButton.setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.button_selected_strip));
            imageButton.setLayoutParams(btnLLParam);
            imageButton.setTag(i);
            if (i == 0)
                currSelStickerBtn = imageButton;
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currSelStickerBtn.setSelected(false);
                    currSelStickerBtn = (ImageButton) v;
                    currSelStickerBtn.setSelected(true);
                    int stickerPos = (Integer) v.getTag();
                    gridViewSticker.setAdapter(new NewPipStickerAdapter(newPipActivity, stickerPos));
                }
            });
        }
        // Shows the category list only after the catalog has loaded, then builds the category and
        // sticker adapters.
        linThirdDivisionOption = (LinearLayout) findViewById(R.id.linThirdDivisionOption);
        linThirdDivisionOption.setVisibility(View.VISIBLE);
        recyclerStickerCategory = (RecyclerView) findViewById(R.id.recyclerStickerCategory);
        recyclerStickerCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        initStickerOptionMan();
    }

    private void initStickerOptionMan() {

        // Stickers appear four per row. The category list comes from the catalog, and tapping a
        // category loads it and slides the sticker panel up.
        recyclerSticker = (RecyclerView) findViewById(R.id.recyclerSticker);
        recyclerSticker.setLayoutManager(new GridLayoutManager(this, 4));
        stickerParentList = createStickerParentList();

        stickerCategoryListAdapter = new StickerCategoryListAdapter(this, stickerParentList, new CustomItemClickListenerPIP() {
            @Override
            public void onItemClick(
                    View v,
                    int position) {
                setStickerAndView(position);

                itemSelectFromList(linThirdDivisionOption, recyclerSticker, true);

            }
        });
        recyclerStickerCategory.setAdapter(stickerCategoryListAdapter);


        // The adapter starts with the empty child list; setStickerAndView(0) below fills it with
        // the first category, so at least one category is expected.
        stickerAdapter = new StickerAdapter(this, stickerChildList, typeMask);
        stickerAdapter.setClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(
                    View view,
                    int position) {
                // Online only, the tapped URL is turned back into a category and file by dropping
                // baseUrl and splitting at the first "/"; "c/f.png" gives "c" and "f.png". The
                // sticker must already exist under external storage in the app sticker folder; if
                // so it is decoded, earlier stickers are deactivated, a new NewPipStickerView is
                // added to the editor and the panel closes. Otherwise a not-loaded toast is shown.
                itemSelectFromList(linThirdDivisionOption, recyclerSticker, false);
                lastTimeInsertedSticker++;
                if (com.bravonex.pipcamera.support.SupportedClass.checkConnection(NewPipActivity.this)) {
                    String path = arrImage.get(position).replace(baseUrl, "");
                    String parentText = path.substring(0, path.indexOf("/"));
                    String childText = path.substring(path.indexOf("/") + 1, path.length());

                    File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.app_folder_sticker) + "/" + parentText, childText);
                    if (file.exists()) {
                        String filePath = file.getAbsolutePath();

                        Uri photoURI = null;
                        // Below API 26 a plain file Uri is used; from 26 on the file goes through
                        // the app's FileProvider authority, packageName + ".provider".
                        if (Build.VERSION.SDK_INT < 26) {
                            photoURI = Uri.fromFile(new File(filePath));
                        } else {
                            photoURI = FileProvider.getUriForFile(NewPipActivity.this, getApplicationContext().getPackageName() + ".provider", new File(filePath));
                        }

                        try (InputStream in = getContentResolver().openInputStream(photoURI)) {
                            Drawable d = Drawable.createFromStream(in, photoURI.toString());
                            disableStickerView();
                            main_editor_view.addView(new NewPipStickerView(newPipActivity, ((BitmapDrawable) d).getBitmap()));
                            main_bottom_menu.setVisibility(View.VISIBLE);
                            relMainStickerRoot.setVisibility(View.INVISIBLE);
                        } catch (IOException e) {
                            Toast.makeText(NewPipActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // material not loaded yet
                        Toast.makeText(NewPipActivity.this, getString(R.string.txt_image_is_not_load_yet), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        recyclerSticker.setAdapter(stickerAdapter);
        setStickerAndView(0);
        itemSelectFromList(linThirdDivisionOption, recyclerSticker, true);
    }


    // ---------------- Font ---------------------------------- //

    /**
     * init Color List
     */
    private void initColorList() {
        // Each color button is 60/480 of the screen width, filled with its color and tagged with
        // its index. A tap recolors only the edit text; the watermark takes the color only when
        // the text OK button is pressed.
        LinearLayout.LayoutParams btnLLParam = new LinearLayout.LayoutParams((ScreenUtils.getDisplayMetrics(this).widthPixels * 60 / 480),
                ViewGroup.LayoutParams.MATCH_PARENT);

        for (int i = 0; i < arrColor.length; i++) {
            Button button = new Button(this);
            linColorParent.addView(button);
            horiScrollTextColor.scrollTo(0, 0);
            button.setBackgroundColor(Color.parseColor(arrColor[i]));
            button.setLayoutParams(btnLLParam);
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etEditor.setTextColor(Color.parseColor(arrColor[(Integer) v.getTag()]));
                }
            });
        }
    }

    /**
     * init Font List
     */
    private void initFontList() {
        // Each font button shows the app name in its own font, and the first starts highlighted as
        // selectedFontButton. A tap stores the index in selectedFontPos, moves the highlight and
        // sets that typeface on the edit text; the watermark changes only when the text OK button
        // is pressed.
        LinearLayout.LayoutParams btnLLParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < arrFontFileName.length; i++) {
            Button button = new Button(this);
            linFontParent.addView(button);
            horiScrollFont.scrollTo(0, 0);

            Typeface typeFont = Typeface.createFromAsset(getAssets(), "fonts/" + arrFontFileName[i]);
            button.setTextSize(20);
            if (i == 0) {
                button.setTextColor(getResources().getColor(R.color.font_button_color_selected));
                selectedFontButton = button;
            } else
                button.setTextColor(getResources().getColor(R.color.font_button_color));

            button.setTypeface(typeFont);
            button.setText(R.string.app_name);
            button.setLayoutParams(btnLLParam);
            button.setTag(i);
            button.setBackgroundDrawable(null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button clickedButton = (Button) v;
                    int fontPos = (Integer) v.getTag();
                    selectedFontPos = fontPos;
                    selectedFontButton.setTextColor(getResources().getColor(R.color.font_button_color));
                    selectedFontButton = clickedButton;
                    selectedFontButton.setTextColor(getResources().getColor(R.color.font_button_color_selected));
                    etEditor.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + arrFontFileName[fontPos]));
                }
            });
        }
    }

    private void initFontButton() {
        // Moves the highlight to the button whose tag equals savedFontPos and makes it
        // selectedFontButton, so the panel shows the committed font again.
        for (int i = 0; i < linFontParent.getChildCount(); i++) {
            Button fontButton = (Button) linFontParent.getChildAt(i);
            if ((Integer) fontButton.getTag() == savedFontPos) {
                fontButton.setTextColor(getResources().getColor(R.color.font_button_color_selected));
                selectedFontButton = fontButton;
            } else
                fontButton.setTextColor(getResources().getColor(R.color.font_button_color));
        }
    }

    // ---------------- Font ---------------------------------- //


    // ---------------- Pip Fragment ------------------------------------ //
    private void openPipFragment() {
        // At startup the home frame fragment is added, not replaced, since the container is still
        // empty; currentFragment tracks it for onBackPressed.
        HomeNewPipFrameFragment fragment = new HomeNewPipFrameFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container,
                fragment).commit();
        currentFragment = fragment;
    }

    public void backFragment() {
        // Removes the tracked fragment, pops the back stack and runs pending transactions right
        // away; any exception is ignored so the views below are always reset. After this
        // currentFragment is null, so the next back press opens the home frame chooser.
        try {
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            }
            currentFragment = null;
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ignored) {
        }
        // Hides the fragment container, the gallery strip and the popup, which brings the editor
        // back into view.
        mainFragmentContainer.removeAllViews();
        mainFragmentContainer.setVisibility(View.GONE);
        gallery_menu_view.setVisibility(View.GONE);
        main_pop_menu.setVisibility(View.GONE);
    }

    public void openHomePipFragment() {

        // Shows the container and replaces any overlay with a new frame chooser.
        // executePendingTransactions attaches it at once, so currentFragment matches what is on
        // screen.
        main_pop_menu.setVisibility(View.GONE);
        gallery_menu_view.setVisibility(View.GONE);
        mainFragmentContainer.setVisibility(View.VISIBLE);
        HomeNewPipFrameFragment fragment = new HomeNewPipFrameFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                fragment).commit();
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    public void initSelectedPipFrame(MaskModel maskModel) {
        // Stores the chosen frame and opens the album picker in photo mode;
        // selectPicFromGallery(0) then builds the preview strip for this mask with slot 0 selected
        // and puts a fresh album fragment in place.
        selectedMaskModel = maskModel;

        gallery_menu_view.setVisibility(View.GONE);
        GalleryAlbumFragment fragment = GalleryAlbumFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment).commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        selectPicFromGallery(0);
    }

    // ---------------- .Pip Fragment ------------------------------------ //


    public void disableStickerView() {
        try {
            // Only when the editor has more than two children does it deactivate every
            // NewPipStickerView child, so a newly added or tapped sticker is the only one shown as
            // active. Any Throwable is swallowed.
            if (main_editor_view != null && main_editor_view.getChildCount() > 2) {
                for (int i = 0; i < main_editor_view.getChildCount(); i++) {
                    View v = main_editor_view.getChildAt(i);
                    if (v instanceof NewPipStickerView) {
                        NewPipStickerView stickerView = (NewPipStickerView) v;
                        stickerView.setActive(false);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /*
        Color Blur Background by using AsyncTask
     */
    public void BlurImageWith(Uri inUri, Bitmap inBitmap) {
        // The blur runs on the thread pool, and backFragment closes the picker at once, so the
        // editor is shown while the wheel spins; the result is set on the main thread in
        // onPostExecute.
        BlurTask task = new BlurTask(inUri, inBitmap);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        backFragment();
    }


    // Blur Task Here.....................................................//

    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        Uri uri;
        Bitmap bitmap;

        /**
         * Exactly one source is expected: a bitmap from the bundled backgrounds, or a Uri from the
         * gallery with a null bitmap.
         */
        public BlurTask(Uri inUri, Bitmap inBitmap) {
            uri = inUri;
            bitmap = inBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            main_blur_progress_wheel.spin();
            main_blur_progress_wheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // compress source
            if (bitmap != null) {
                try {
                    blurBitmap = FileUtils.getInstance().compressBitmap(bitmap);
                } catch (Throwable ignored) {
                }
            } else {
                if (uri == null)
                    return null;
                try {
                    blurBitmap = FileUtils.getInstance().compressBitmap(
                            FileUtils.getInstance().getUriToBitmap(newPipActivity, uri, 10));
                } catch (Throwable e) {
                    return null;
                }

            }


            // Blurs the compressed copy with radius 20 and returns the new bitmap; blurBitmap
            // itself stays as the source.
            if (blurBitmap == null)
                return null;

            // Render Blur effect
            BlurUtils renderScriptBlur = new BlurUtils(blurBitmap);
            renderScriptBlur.setRadius(20);
            return renderScriptBlur.createFromBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result keeps the current background; the wheel is hidden in both cases.
            if (result != null)
                editor_bg_image_view.setImageBitmap(result);
            main_blur_progress_wheel.setVisibility(View.GONE);
            main_blur_progress_wheel.stopSpinning();
            super.onPostExecute(result);
        }

    }

    // -----------------------------------------------------------------//


    /***
     * Display Image Options Button when tapped
     * @param view
     * @param pos
     * @param touchPoint
     */
    public void displayEditImgPopup(
            View view, int pos, Point touchPoint) {
        // The switch button appears only for masks with more than one slot, and its icon shows the
        // "to" form while a switch is waiting for its second slot. The popup's tag holds the slot,
        // which every popup handler reads.
        disableStickerView();
        int numberOfImages = selectedMaskModel.maskParam.split(",").length / 4;
        if (numberOfImages > 1) {
            ((ImageButton) (findViewById(R.id.main_popup_button_switch))).setImageDrawable(
                    ContextCompat.getDrawable(this, switchFrom >= 0 ?
                            R.drawable.story_button_popup_switch_to :
                            R.drawable.story_button_popup_switch_from));
            findViewById(R.id.main_popup_button_switch).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.main_popup_button_switch).setVisibility(View.GONE);
        }

        main_pop_menu.setVisibility(View.VISIBLE);
        main_pop_menu.setTag(pos);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The popup is placed at the touch point but clamped. Left is at most imgWidth -
        // popupBackWidth - imgWidth*90/480, and top is at most imgHeight - popupBackHeight. With
        // imgWidth 1080 and popupBackWidth 300 the left limit is 1080-300-202 = 578, so a touch at
        // view left 540 plus x 200 = 740 places it at 578.
        lp.setMargins(Math.min(view.getLeft() + touchPoint.x,
                imgWidth - popupBackWidth - imgWidth * 90 / 480),
                Math.min(view.getTop() + touchPoint.y, imgHeight - popupBackHeight),
                0, 0);

        main_pop_menu.setLayoutParams(lp);

    }

    public void onPopMenuButtonEdit(View view) {
        // Only hides the popup and shows a toast; no image is changed.
        main_pop_menu.setVisibility(View.GONE);
        Toast.makeText(newPipActivity, "Edit Image with AdobeCreative", Toast.LENGTH_SHORT).show();
    }

    public void onPopMenuButtonSwitch(View view) {
        main_pop_menu.setVisibility(View.GONE);
        int selectedPos = (int) main_pop_menu.getTag();
        // Switching takes two presses: the first records the slot, and the second swaps bitmap and
        // Uri between the recorded slot and the current one, redraws both and resets switchFrom to
        // -1. Picking the same slot twice swaps it with itself.
        if (switchFrom < 0) {
            switchFrom = selectedPos;
            Toast.makeText(newPipActivity, "Start Switching ", Toast.LENGTH_SHORT).show();
        } else {
            // Switch Image
            Bitmap bitmapTemp = userSelectedImgBitmapList[switchFrom];
            userSelectedImgBitmapList[switchFrom] = userSelectedImgBitmapList[selectedPos];
            userSelectedImgBitmapList[selectedPos] = bitmapTemp;

            Uri uriTemp = userSelectedImgUriList[switchFrom];
            userSelectedImgUriList[switchFrom] = userSelectedImgUriList[selectedPos];
            userSelectedImgUriList[selectedPos] = uriTemp;

            displayImageWithPos(userSelectedImgBitmapList[switchFrom], switchFrom);
            displayImageWithPos(userSelectedImgBitmapList[selectedPos], selectedPos);
            Toast.makeText(newPipActivity, "Switch Image From " +
                    switchFrom + " to " + selectedPos, Toast.LENGTH_SHORT).show();
            switchFrom = -1;
        }
    }

    public void onPopMenuButtonRotate(View view) {
        main_pop_menu.setVisibility(View.GONE);
        int selectedPos = (int) main_pop_menu.getTag();
        // Each press turns the slot bitmap by 90 degrees and stores the result, so four presses
        // return to the start.
        userSelectedImgBitmapList[selectedPos] = FileUtils.rotateImage(
                userSelectedImgBitmapList[selectedPos], 90);
        displayImageWithPos(userSelectedImgBitmapList[selectedPos], selectedPos);
    }

    public void onPopMenuButtonDelete(View view) {
        main_pop_menu.setVisibility(View.GONE);
        int selectedPos = (int) main_pop_menu.getTag();
        // The bounds check is against the nine-entry slot array. The view is cleared first, then
        // both arrays are emptied.
        if (selectedPos >= 0 && selectedPos < userSelectedImgBitmapList.length) {
            displayImageWithPos(null, selectedPos);
            userSelectedImgBitmapList[selectedPos] = null;
            userSelectedImgUriList[selectedPos] = null;
        }
    }

    public void onPopMenuButtonChange(View view) {
        main_pop_menu.setVisibility(View.GONE);
        int selectedPos = (int) main_pop_menu.getTag();
        if (selectedPos >= 0 && selectedPos < userSelectedImgBitmapList.length) {
            // Opens the picker targeted at this slot, so the next pick replaces its photo.
            selectPicFromGallery(selectedPos);
        }
    }

    public void onPopMenuButtonCancel(View view) {
        main_pop_menu.setVisibility(View.GONE);
    }

    public void selectPicFromGallery(int selectedPos) {
        // Opens the album picker for slot selectedPos, with the preview strip built for the current
        // mask; selectedMaskModel has to be set.
        main_pop_menu.setVisibility(View.GONE);
        mainFragmentContainer.setVisibility(View.VISIBLE);
        gallery_menu_view.setVisibility(View.VISIBLE);
        // The preview strip is built before the fragment is replaced, and
        // executePendingTransactions attaches the picker at once so it can read selectedSlot
        // straight away.
        initSelectedPreviewCount(selectedPos);
        GalleryAlbumFragment fragment = GalleryAlbumFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                fragment).commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        disableStickerView();
    }

    public void initSelectedPreviewCount(
            final int selectedPreviewPos) {
        preview_image_scroll_container_view.removeAllViews();
        // slotCount is set here to the selected mask's slot count (maskParam values / 4),
        // and selectedSlot to the slot the next pick fills. setPicSelCount and
        // applySelectedImage read both.
        slotCount = selectedMaskModel.maskParam.split(",").length / 4;
        selectedSlot = selectedPreviewPos;
        int filledImageCount = 0;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItemPreview(v);
            }
        };
        // One tile per slot. Each tile is tagged with its slot, shows the mask's
        // "cat_pos_i_indic.png" indicator, and is selected when it is selectedPreviewPos; tapping
        // it moves the selection there.
        for (int i = 0; i < slotCount; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_preview_in_scroll, null,
                    false);
            v.setTag(i);
            v.setOnClickListener(clickListener);
            ImageView imgPreviewHolder = (ImageView) v.findViewById(R.id.item_preview_holder);
            imgPreviewHolder.setSelected(selectedPreviewPos == i);

            try {
                imgPreviewHolder.setImageBitmap(
                        com.bravonex.pipcamera.support.SupportedClass.getCollageFileBitmap(this, selectedMaskModel.getMaskCatPos() + "_" + selectedMaskModel.getMaskPos() + "_" +
                                i + "_indic.png")
                );
            } catch (Exception e) {
                e.printStackTrace();
            }

            final ImageView imageIndicator = (ImageView) v.findViewById(
                    R.id.item_preview_delete_button);
            imageIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete button's parent is the tagged tile. Deleting clears its thumbnail
                    // and the slot data, updates the count, hides the button and selects that tile
                    // so the next pick refills it.
                    View ancestorView = (View) v.getParent();
                    ImageView imgHolder = (ImageView) ancestorView.findViewById(
                            R.id.item_preview_image_view);
                    imgHolder.setImageBitmap(null);

                    clearImageAt((Integer) ancestorView.getTag());
                    setPicSelCount();
                    v.setVisibility(View.INVISIBLE);
                    selectItemPreview(ancestorView);
                }
            });

            // A filled slot shows its thumbnail and delete button and adds to the count; with 2 of
            // 3 slots filled the text reads "2/3".
            if (userSelectedImgUriList[i] != null) {
                ImageLoader.getInstance().displayImage(
                        userSelectedImgUriList[i].toString(),
                        (ImageView) v.findViewById(R.id.item_preview_image_view));
                imageIndicator.setVisibility(View.VISIBLE);
                filledImageCount++;
            }
            preview_image_scroll_container_view.addView(v);
        }
        preview_image_text_view.setText(filledImageCount + "/" + slotCount);
        Log.d("filledImageCount = ", filledImageCount + "");
    }

    public void selectItemPreview(
            View ancestorView) {
        // Clears the selected state on every tile, then marks the tapped tile and records its tag
        // as selectedSlot.
        for (int i = 0; i < preview_image_scroll_container_view.getChildCount(); i++) {
            View v = preview_image_scroll_container_view.getChildAt(i);
            ImageView imgPreviewHolder = (ImageView) v.findViewById(R.id.item_preview_holder);
            imgPreviewHolder.setSelected(false);
        }
        selectedSlot = (Integer) ancestorView.getTag();
        ImageView imgPreviewHolder = (ImageView) ancestorView.findViewById(R.id.item_preview_holder);
        imgPreviewHolder.setSelected(true);
    }


    public void AnimateSelectedPic(
            final Uri uri,
            final int[] animSize) {
        // set preview thumbnail
        View ancestorView = preview_image_scroll_container_view.getChildAt(selectedSlot);
        Rect frameRect = new Rect();
        preview_image_scroll_view.getHitRect(frameRect);
        if (ancestorView != null && !ancestorView.getLocalVisibleRect(frameRect)) {
            preview_image_scroll_view.scrollTo(preview_image_scroll_view.getWidth(), 0);
        }

        // animSize gives the source thumbnail's width, height, x and y on screen. A copy flies
        // from there to the target tile, and applySelectedImage runs when the animation ends; with
        // no animSize it runs at once.
        if (animSize != null) {
            ImageLoader.getInstance().displayImage(uri.toString(), gallery_animation_image_view,
                    displayImgOptions);

            ViewGroup.LayoutParams lp = gallery_animation_image_view.getLayoutParams();
            lp.width = animSize[0];
            lp.height = animSize[1];
            gallery_animation_image_view.setLayoutParams(lp);
            gallery_animation_image_view.setX(animSize[2]);
            gallery_animation_image_view.setY(animSize[3]);
            gallery_animation_image_view.setVisibility(View.VISIBLE);

            int[] previewImageBounds = getPreviewImgPlace();
            // Scaling happens around the view centre, so the target x is moved back by half the
            // width lost. For a 300 px source and a 150 px tile, scale is 0.5 and x ends at tile x
            // - 300*0.5*0.5 = tile x - 75. The y move uses 0.95 of the height lost. The duration
            // is distance/3 ms, so 600 px takes 200 ms.
            float scale = 1.f * previewImageBounds[0] / animSize[0];
            ViewPropertyAnimator animator = gallery_animation_image_view.animate();
            animator.x((float) (previewImageBounds[2] - (animSize[0] * (1 - scale)) * 0.5))
                    .y((float) (previewImageBounds[3] - (animSize[1] * (1 - scale)) * 0.95))
                    .scaleX(scale).scaleY(scale)
                    .setDuration((long) (Math.sqrt(
                            Math.pow(Math.abs(gallery_animation_image_view.getX() -
                                            previewImageBounds[2]),
                                    2) +
                                    Math.pow(Math.abs(gallery_animation_image_view.getY() -
                                            previewImageBounds[3]), 2)
                    ) / 3.0))
                    .setInterpolator(
                            new AccelerateDecelerateInterpolator()).setListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            applySelectedImage(uri);
                        }
                    }).start();
        } else {
            applySelectedImage(uri);
        }
    }

    public void applySelectedImage(Uri uri) {
        // Puts the new image into the preview tile and the slot. The tile hides while loading, and
        // the flying copy is hidden once loading ends, whether it failed or succeeded.
        main_top_text_view.setText(getResources().getString(R.string.title_main_top));
        main_top_menu.setVisibility(View.VISIBLE);
        View ancestorView = preview_image_scroll_container_view.getChildAt(selectedSlot);
        if (ancestorView != null) {
            final ImageView imgHolder = (ImageView) ancestorView.findViewById(
                    R.id.item_preview_image_view);
            ImageLoader.getInstance().displayImage(uri.toString(), imgHolder, displayImgOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            imgHolder.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            imgHolder.setVisibility(View.VISIBLE);
                            gallery_animation_image_view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            imgHolder.setVisibility(View.VISIBLE);
                            gallery_animation_image_view.setVisibility(View.INVISIBLE);
                        }
                    });
            ancestorView.findViewById(R.id.item_preview_delete_button).setVisibility(View.VISIBLE);

            // An old photo in the slot is cleared first so its bitmap is recycled before the new
            // Uri is stored and decoded into the editor view.
            if (userSelectedImgUriList[selectedSlot] != null)
                clearImageAt(selectedSlot);

            userSelectedImgUriList[selectedSlot] = uri;

            decodeImageAt(selectedSlot);

            setPicSelCount();

            // Selection moves to the next empty slot from selectedSlot onward, then wraps to the
            // start. With slotCount 3 and slots 0 and 2 filled after filling 2, the first loop
            // finds nothing and the second picks slot 1. If every slot is full, the selection
            // stays.
            for (int i = selectedSlot; i < slotCount; i++) {
                if (userSelectedImgUriList[i] == null) {
                    ancestorView = preview_image_scroll_container_view.getChildAt(i);
                    selectItemPreview(ancestorView);
                    return;
                }
            }

            for (int i = 0; i < slotCount; i++) {
                if (userSelectedImgUriList[i] == null) {
                    ancestorView = preview_image_scroll_container_view.getChildAt(i);
                    selectItemPreview(ancestorView);
                    return;
                }
            }

        }
    }

    public int[] getPreviewImgPlace() {
        // Returns width, height and on-screen x, y of the target tile's image, in the same order
        // as animSize. Needs a tile at selectedSlot.
        int[] xy = new int[2];
        // Called right after setting up the animation; it measures the tile after any scroll from
        // AnimateSelectedPic.
        preview_image_scroll_container_view.getChildAt(selectedSlot).findViewById(
                R.id.item_preview_image_view).getLocationOnScreen(xy);
        return new int[]{
                preview_image_scroll_container_view.getChildAt(selectedSlot).findViewById(
                        R.id.item_preview_image_view).getWidth(),
                preview_image_scroll_container_view.getChildAt(selectedSlot).findViewById(
                        R.id.item_preview_image_view).getHeight(), xy[0], xy[1]
        };
    }

    private void setPicSelCount() {
        // Counts filled slots among the current mask's slots only and writes "filled/total".
        int filledImageCount = 0;
        for (int i = 0; i < slotCount; i++) {
            if (userSelectedImgUriList[i] != null) {
                filledImageCount++;
            }
        }
        preview_image_text_view.setText(filledImageCount + "/" + slotCount);
    }

    public void gallerySelectionDone() {

        // At least one of the mask's slots must hold a photo; otherwise a toast is shown and the
        // picker stays open.
        int numberOfImages = selectedMaskModel.maskParam.split(",").length / 4;
        boolean isReady = false;
        for (int i = 0; i < numberOfImages; i++) {
            if (userSelectedImgUriList[i] != null) {
                isReady = true;
                break;
            }
        }

        if (!isReady) {
            Toast.makeText(this, R.string.error_no_image_selected, Toast.LENGTH_LONG).show();
            return;
        }

        // From now on back from the album picker only closes it. The preview strip is emptied and
        // the fragment closed before the editor is rebuilt.
        openHomePipFragment = false;
        gallery_animation_image_view.setVisibility(View.GONE);
        main_top_menu.setVisibility(View.VISIBLE);
        preview_image_scroll_container_view.removeAllViews();
        backFragment();
        // Only the first blur uses slot 0; if slot 0 is empty the task gets a null Uri and returns
        // null, leaving the background unchanged.
        if (blurBitmap == null)
            new BlurTask(userSelectedImgUriList[0], null).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);

        // Builds the slot views with the bitmaps that applySelectedImage decoded.
        initMask();

    }


    private void clearImageAt(int index) {

        // The bitmap is recycled only when a Uri marks the slot as filled, and recycle errors are
        // ignored. Both entries are then cleared, the view is emptied and a garbage collection is
        // requested.
        if (userSelectedImgUriList[index] != null) {
            try {
                userSelectedImgBitmapList[index].recycle();
            } catch (Throwable ignored) {
            }
        }
        userSelectedImgBitmapList[index] = null;
        userSelectedImgUriList[index] = null;
        displayImageWithPos(null, index);
        System.gc();
    }

    private void decodeImageAt(int index) {
        if (userSelectedImgUriList[index] != null) {
            // The slot's Uri is decoded through FileUtils with slotCount as the last argument and
            // shown in the slot view; an empty slot clears the view.
            userSelectedImgBitmapList[index] =
                    FileUtils.getInstance().getUriToBitmap(
                            getApplicationContext(), userSelectedImgUriList[index], slotCount);
            displayImageWithPos(userSelectedImgBitmapList[index], index);
        } else {
            displayImageWithPos(null, index);
        }
    }

    public void displayImageWithPos(
            Bitmap imgBitmap, int index) {

        // Before initMask builds the views, or for slots the mask doesn't have, the index is past
        // the child count and only the arrays hold the image.
        if (index < editor_cut_image_container.getChildCount()) {
            MyTouchImageView imageView = (MyTouchImageView) editor_cut_image_container.getChildAt(
                    index);
            imageView.setImageBitmap(imgBitmap);
        }
    }

    /*
    Return Final Collage Bitmap with source target seize
     */
    public Bitmap getFinalCreationBitmap(
            int targetWidth, int targetHeight) {
        // Draws the editor and its children onto a new ARGB bitmap scaled to the target size. A
        // 1080×1080 editor saved at 1024×1024 draws with ratio 1024/1080 ≈ 0.948 on both axes.
        main_editor_view.invalidate();
        float ratioW = 1.f * targetWidth / main_editor_view.getWidth();
        float ratioH = 1.f * targetHeight / main_editor_view.getHeight();
        Bitmap finalBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.scale(ratioW, ratioH);
        main_editor_view.draw(canvas);
        return finalBitmap;
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check result Ok and Share image option called
        if (resultCode == RESULT_OK &&
                requestCode >= 8192 &&
                requestCode < 8192 + userSelectedImgUriList.length) {
            if (data == null || data.getData() == null) {
                ScreenUtils.showCustomToast(this,
                        SAVE_IMAGE_ERROR);
            }
        }
    }

    public void updateDragShadow(int diffX,
                                 int diffY,
                                 MotionEvent event) {
        // Moves the drag image by the finger delta, then hit-tests the raw pointer against each
        // slot view. The first slot under the finger gets the shadow, sized to it and placed at
        // its screen position; if no slot is hit, the shadow is hidden.
        ivMainDrag.setX(ivMainDrag.getX() + diffX);
        ivMainDrag.setY(ivMainDrag.getY() + diffY);
        Point pointer = new Point((int) event.getRawX(),
                (int) event.getRawY());

        for (int i = 0; i < editor_cut_image_container.getChildCount(); i++) {
            View v = editor_cut_image_container.getChildAt(i);
            MyTouchImageView iv = (MyTouchImageView) v;
            if (ScreenUtils.isPointerUnderView(iv, pointer)) {
                ivMainDragShadow.setVisibility(View.INVISIBLE);

                int[] xy = new int[2];
                iv.getLocationOnScreen(xy);
                ViewGroup.LayoutParams lp = ivMainDragShadow.getLayoutParams();
                lp.width = iv.getWidth();
                lp.height = iv.getHeight();
                ivMainDragShadow.setLayoutParams(lp);
                ivMainDragShadow.setX(xy[0]);
                ivMainDragShadow.setY(xy[1]);

                ivMainDragShadow.setVisibility(View.VISIBLE);
                return;
            }
        }

        ivMainDragShadow.setVisibility(View.INVISIBLE);
    }

    public void hideDragViews() {
        ivMainDrag.setVisibility(View.INVISIBLE);
        ivMainDragShadow.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume; a denial leads onRequestPermissionsResult to close the
        // activity.
        checkPermission();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cleared before super so static users stop reaching this destroyed instance.
        newPipActivity = null;
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Open panels close first: the sticker panel, then the text panel, which discards the edit
        // and shows the watermark again. Only after that does the tracked fragment decide what
        // back does.
        if (relMainStickerRoot.getVisibility() == View.VISIBLE) {

            initSelectedMenu();
            main_bottom_menu.setVisibility(View.VISIBLE);
            relMainStickerRoot.setVisibility(View.INVISIBLE);

        } else if (relMainTextRoot.getVisibility() == View.VISIBLE) {

            etEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            initSelectedMenu();
            main_bottom_menu.setVisibility(View.VISIBLE);
            tvEditorWatermark.setVisibility(View.VISIBLE);

            relMainTextRoot.setVisibility(View.INVISIBLE);

        } else {
            // With no overlay fragment, back reopens the frame chooser instead of leaving.
            if (currentFragment == null)
                openHomePipFragment();

            else if (currentFragment.getClass().equals(StoryEditorResultFragment.class)) {
                backFragment();

            } else if (currentFragment.getClass().equals(GalleryAlbumFragment.class)) {

                // From the album picker, back returns to the frame chooser before any collage is
                // built, and afterwards only closes the picker.
                if (openHomePipFragment) {
                    openHomePipFragment();

                } else {
                    backFragment();
                }

            } else if (currentFragment.getClass().equals(GalleryFragment.class)) {
                // From a photo grid, back returns to the album list in the same background or
                // photo mode, attached at once.
                GalleryAlbumFragment fragment = GalleryAlbumFragment.newInstance(
                        ((GalleryFragment) currentFragment).isFromBG());
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container,
                        fragment).commit();
                currentFragment = fragment;
                getSupportFragmentManager().executePendingTransactions();
                main_top_menu.setVisibility(View.VISIBLE);

            } else if (currentFragment.getClass().equals(HomeNewPipFrameFragment.class)) {
                // Back from the frame chooser closes the activity.
                finish();

            } else
                backFragment();

        }
    }

    // ----------- All Select Menu to unSelect
    private void initSelectedMenu() {
        // Restores the foreground or background strip, whichever was last chosen, after the
        // sticker or text panel closes; if neither button is recorded, nothing changes.
        if (currentSelectedMenu == button_change_fg) {

            main_pop_menu.setVisibility(View.GONE);
            button_change_bg.setSelected(false);
            button_change_fg.setSelected(true);
            currentSelectedMenu = button_change_fg;
            horiScrollFG.setVisibility(View.VISIBLE);
            horiScrollBG.setVisibility(View.INVISIBLE);
        } else if (currentSelectedMenu == button_change_bg) {
            main_pop_menu.setVisibility(View.GONE);
            button_change_fg.setSelected(false);
            button_change_bg.setSelected(true);
            currentSelectedMenu = button_change_bg;
            horiScrollFG.setVisibility(View.INVISIBLE);
            horiScrollBG.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(
            View v) {
        // Dispatches every click registered in init by view id.
        if (v.getId() == R.id.close_new_pip_activity) {
            onBackPressed();

        } else if (v.getId() == R.id.preview_image_count_view) {
            gallerySelectionDone();

        } else if (v.getId() == R.id.button_change_fg) {
            // The foreground and background buttons swap which option strip is visible, keep
            // currentSelectedMenu for initSelectedMenu, close the popup and deactivate stickers.
            main_pop_menu.setVisibility(View.GONE);
            button_change_bg.setSelected(false);
            button_change_fg.setSelected(true);
            currentSelectedMenu = button_change_fg;
            horiScrollFG.setVisibility(View.VISIBLE);
            horiScrollBG.setVisibility(View.INVISIBLE);
            disableStickerView();
        } else if (v.getId() == R.id.button_change_bg) {
            main_pop_menu.setVisibility(View.GONE);
            button_change_fg.setSelected(false);
            button_change_bg.setSelected(true);
            currentSelectedMenu = button_change_bg;
            horiScrollFG.setVisibility(View.INVISIBLE);
            horiScrollBG.setVisibility(View.VISIBLE);
            disableStickerView();
        } else if (v.getId() == R.id.button_sticker) {
            // Hides the popup, the strips and the bottom menu, then opens the sticker panel.
            main_pop_menu.setVisibility(View.INVISIBLE);
            horiScrollFG.setVisibility(View.INVISIBLE);
            horiScrollBG.setVisibility(View.INVISIBLE);
            main_bottom_menu.setVisibility(View.INVISIBLE);
            relMainTextRoot.setVisibility(View.INVISIBLE);
            relMainStickerRoot.setVisibility(View.VISIBLE);
            // currSelStickerBtn is assigned by initStickerList after the sticker list has loaded;
            // until then the panel opens without it.
            if (currSelStickerBtn != null)
                currSelStickerBtn.performClick();
            disableStickerView();
        } else if (v.getId() == R.id.button_flip) {
            disableStickerView();
            // Mirrors editor_image_view around its vertical axis and flips the state, so two
            // presses restore it.
            if (currentRotation == 0) {
                editor_image_view.setRotationY(180);
                currentRotation = 180;
            } else {
                editor_image_view.setRotationY(0);
                currentRotation = 0;
            }
            editor_image_view.refreshDrawableState();
            editor_image_view.invalidate();

        } else if (v.getId() == R.id.button_text) {
            // Opens the text panel filled from the watermark's text, color and typeface, with the
            // cursor at the end and the highlight on the committed font.
            disableStickerView();
            main_pop_menu.setVisibility(View.INVISIBLE);
            tvEditorWatermark.setVisibility(View.INVISIBLE);
            horiScrollFG.setVisibility(View.INVISIBLE);
            horiScrollBG.setVisibility(View.INVISIBLE);
            main_bottom_menu.setVisibility(View.INVISIBLE);
            relMainStickerRoot.setVisibility(View.INVISIBLE);
            relMainTextRoot.setVisibility(View.VISIBLE);
            etEditor.setText(tvEditorWatermark.getText());
            etEditor.setTextColor(tvEditorWatermark.getCurrentTextColor());
            etEditor.setTypeface(tvEditorWatermark.getTypeface());
            Selection.setSelection(etEditor.getText(), etEditor.getText().length());
            initFontButton();

        } else if (v.getId() == R.id.main_popup_button_edit) {
            onPopMenuButtonEdit(v);
        } else if (v.getId() == R.id.main_popup_button_switch) {
            onPopMenuButtonSwitch(v);
        } else if (v.getId() == R.id.main_popup_button_rotate) {
            onPopMenuButtonRotate(v);
        } else if (v.getId() == R.id.main_popup_button_change) {
            onPopMenuButtonChange(v);
        } else if (v.getId() == R.id.main_popup_button_delete) {
            onPopMenuButtonDelete(v);
        } else if (v.getId() == R.id.main_popup_button_cancel) {
            onPopMenuButtonCancel(v);
        } else if (v.getId() == R.id.button_sticker_back ||
                v.getId() == R.id.button_sticker_ok) {

            // Back and OK in the sticker panel do the same thing, because stickers are already
            // placed in the editor when tapped.
            initSelectedMenu();
            main_bottom_menu.setVisibility(View.VISIBLE);
            relMainStickerRoot.setVisibility(View.INVISIBLE);

        } else if (v.getId() == R.id.button_text_back) {
            // Back discards the edit: the watermark keeps its text, color and font.
            etEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            initSelectedMenu();
            main_bottom_menu.setVisibility(View.VISIBLE);
            tvEditorWatermark.setVisibility(View.VISIBLE);
            relMainTextRoot.setVisibility(View.INVISIBLE);

        } else if (v.getId() == R.id.button_text_ok) {
            // OK copies the edited text, typeface and color to the watermark and commits the
            // picked font as savedFontPos.
            etEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            initSelectedMenu();
            main_bottom_menu.setVisibility(View.VISIBLE);
            savedFontPos = selectedFontPos;
            tvEditorWatermark.setText(etEditor.getText());
            tvEditorWatermark.setTypeface(etEditor.getTypeface());
            tvEditorWatermark.setTextColor(etEditor.getCurrentTextColor());
            tvEditorWatermark.setVisibility(View.VISIBLE);
            relMainTextRoot.setVisibility(View.INVISIBLE);

        } else if (v.getId() == R.id.main_button_clear) {

            try {
                // Empties all nine slots: views cleared, bitmaps recycled, Uris dropped. A
                // Throwable ends the click before the strip is rebuilt. initSelectedPreviewCount
                // then rebuilds the strip at slot 0 and needs selectedMaskModel to be set.
                for (int j = 0; j < userSelectedImgBitmapList.length; j++) {

                    displayImageWithPos(null, j);
                    if (userSelectedImgBitmapList[j] != null)
                        userSelectedImgBitmapList[j].recycle();
                    userSelectedImgBitmapList[j] = null;
                    userSelectedImgUriList[j] = null;
                }
            } catch (Throwable e) {
                return;
            }
            initSelectedPreviewCount(0);
        } else if (v.getId() == R.id.main_button_save) {
            // The permission request does not block; the collage is drawn at 1024×1024 right away
            // and saved on the thread pool.
            checkPermission();

            main_pop_menu.setVisibility(View.GONE);
            disableStickerView();
            SaveTask saveTask = new SaveTask(getFinalCreationBitmap(1024, 1024));
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }


    }

    /**
     * Holds the drawn collage until it is written; the progress wheel spins from onPreExecute
     * until onPostExecute.
     */
    private class SaveTask extends AsyncTask<Void, Void, Uri> {
        Bitmap finalBitmap;
        String fileName;

        public SaveTask(Bitmap inBitmap) {
            finalBitmap = inBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            main_blur_progress_wheel.spin();
            main_blur_progress_wheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());
            // The file name comes from the current time in the pattern yyyy-MM-dd_kk.mm.ss plus
            // ".jpg"; the file goes through FileUtils into the app's folder on external storage,
            // and the bitmap is recycled after writing.
            long time = System.currentTimeMillis();
            fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", time).toString() + ".jpg";
            Uri savedUri = FileUtils.getInstance().saveBitmapInFile(newPipActivity, getContentResolver(),
                    fileName, time, Environment.getExternalStorageDirectory().toString() +
                            getString(R.string.app_folder_new_pip), fileName, finalBitmap);
            finalBitmap.recycle();
            finalBitmap = null;
            return savedUri;
        }

        @Override
        protected void onPostExecute(final Uri result) {
            super.onPostExecute(result);

            main_blur_progress_wheel.setVisibility(View.GONE);
            main_blur_progress_wheel.stopSpinning();
            // On a saved Uri the share screen opens and this activity finishes; otherwise the
            // user is told the save failed.
            if (result != null) {
                try {
                    if (result.getPathSegments() != null) {
                        main_pop_menu.setVisibility(View.GONE);
                        mainFragmentContainer.setVisibility(View.VISIBLE);
                        openShareActivity(result);
                        finish();
                    }
                } catch (Exception e) {
                    Log.e("TAG", "Sharing Error");
                }
            } else {
                ScreenUtils.showCustomToast(newPipActivity,
                        SAVE_IMAGE_ERROR);
            }
        }

    }

    public void openShareActivity(Uri imgUri) {
        // ShareActivity gets the saved Uri as a string under the "uriImage" extra.
        final Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("uriImage", imgUri.toString());
        startActivity(intent);
    }
}
