/*
 * Builds a 9:16 story from a collage template. onCreate sizes the story to the screen, reads the
 * MaskModel extra, counts its slots from maskParam, lays out one masked touch view per slot, then
 * fetches stickers and opens the album picker for slot 0. Picked photos land in selectedSlot
 * through AnimateSelectedPic, and gallerySelectionDone rebuilds the slot views from the two
 * per-slot arrays. The popup's swap, rotate, change and delete actions edit those arrays by the
 * slot index kept in the popup's tag. The colour menu paints either the background or the story
 * text, depending on isBackground. Save draws main_editor_view into a 1080×1920 bitmap on the UI
 * thread, writes it in a background task and opens the share screen.
 */
package com.melbera.college.storymaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.adapter.StoryRvColorsAdapter;
import com.melbera.college.storymaker.adapter.StoryRvColorsMenuAdapter;
import com.melbera.college.storymaker.adapter.StoryRvGradientAdapter;
import com.melbera.college.storymaker.adapter.StoryStickerAdapter;
import com.melbera.college.storymaker.custom.StoryMyTouchImageView;
import com.melbera.college.storymaker.fragment.StoryGalleryAlbumFragment;
import com.melbera.college.storymaker.fragment.StoryGalleryFragment;
import com.melbera.college.storymaker.model.MaskModel;
import com.melbera.college.storymaker.model.Response;
import com.melbera.college.storymaker.model.StickerModelMan;
import com.melbera.college.storymaker.server.ResponseParser;
import com.melbera.college.storymaker.server.ServerManager;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.SupportedClass;
import com.melbera.college.storymaker.utils.AppUtil;
import com.bravonex.pipcamera.utils.BlurUtils;
import com.melbera.college.storymaker.utils.FileUtils;
import com.melbera.college.storymaker.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pnikosis.materialishprogress.ProgressWheel;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The story editor: the template's photo slots (from the unpacked folder .StoryMask/<name>/ and
 * the template's maskParam) under its overlay, a background colour, gradient or blurred photo, a
 * text line, stickers, and the save to the story share screen.
 */
public class StoryEditorActivity extends StoryBaseActivity implements View.OnClickListener {

    public static final int[] arrStickerTotalCount = new int[]{0, 0, 0};
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy.
     */
    public static StoryEditorActivity newPipActivity = null;
    /**
     * Decoded in onCreate from the empty-image drawable; being static, it stays set after this
     * activity is destroyed, until the next onCreate replaces it.
     */
    public static Bitmap bmpEmptyImg = null;
    /**
     * Built in init: placeholders for loading, empty Uri and failure, caching in memory and on
     * disk, EXIF orientation honoured, RGB_565 bitmaps.
     */
    public static DisplayImageOptions displayImgOptions = null;
    /**
     * The screen's pixel size from the display metrics, set in onCreate; it clamps the popup's
     * position and is passed to the colour adapters.
     */
    public static int imgWidth = 0, imgHeight = 0;
    /**
     * The story's size on screen, 9:16.
     */
    public static int storyWidth = 0, storyHeight = 0;

    /**
     * Nine slots, indexed like the rows of maskParam. A bitmap and its Uri share an index and are
     * swapped, cleared and filled together.
     */
    public Bitmap[] userSelectedImgBitmapList = new Bitmap[]{null, null, null,
            null, null, null, null, null, null};
    /**
     * A null Uri marks an empty slot; filledSlotCount and the next-slot search in
     * AnimateSelectedPic test the Uri, not the bitmap.
     */
    public Uri[] userSelectedImgUriList = new Uri[]{null, null, null,
            null, null, null, null, null, null};

    /**
     * Null while the story itself is shown; onBackPressed, backFragment and showFragment read and
     * set it.
     */
    public Fragment currentFragment;
    public View main_pop_menu;
    public View main_bottom_menu;
    public View gallery_menu_view;
    public RelativeLayout editor_cut_image_container;
    public RelativeLayout main_editor_view;
    private FrameLayout mainFragmentContainer;
    private ImageView editor_bg_image_view;
    private ImageView editor_fg_image_view;
    private ProgressWheel main_blur_progress_wheel;
    private TextView preview_image_text_view;
    private View ivMainDragShadow;

    /**
     * Read from the intent in onCreate; its zip name picks the mask folder and its maskParam gives
     * the slot layout.
     */
    private MaskModel selectedMaskModel;
    private File maskFolder;
    /**
     * The slot the next picked photo fills; AnimateSelectedPic advances it to the next empty slot.
     */
    private int selectedSlot = 0;
    /**
     * Number of four-value rows in maskParam; slot loops and the "filled/total" counter stop here.
     */
    private int slotCount = 0;
    /**
     * The slot picked by the first press of swap, or -1 while no swap is pending.
     */
    private int switchFrom = -1;

    // ---------------- Colour and text ---------------------- //
    private View relMainColorRoot;
    private View relMainTextRoot;
    private EditText etEditor;
    private TextView tvStoryText;
    /** The text's gradient, spread again over the text set on OK; null for a plain colour. */
    private String[] textGradient;
    /**
     * Which target the colour menu paints, true for the background and false for the text;
     * openColorMenu sets it and pushes it to the adapters.
     */
    private boolean isBackground = true;
    /**
     * One array per entry of story_color_groups, split on spaces into that group's colour strings.
     */
    private ArrayList<String[]> colorsGroup = new ArrayList<>();
    private RecyclerView rvColors;
    private StoryRvColorsAdapter colorsAdapter;
    private StoryRvGradientAdapter gradientAdapter;

    // ---------------- Sticker ----------------------------- //
    public static String baseUrl = "";
    public View relMainStickerRoot;
    /**
     * Set only on a successful sticker fetch. Each map's first key labels its category button, and
     * setStickerAndView lists the files of every entry in the map.
     */
    List<HashMap<String, List<String>>> allAppSticker;
    private LinearLayout linStickerGroupParent;
    /**
     * Full sticker URLs of the shown category, in the same order as the adapter's list, so a click
     * position indexes it directly.
     */
    private ArrayList<String> arrImage = new ArrayList<>();
    private StoryStickerAdapter stickerAdapter;

    /**
     * The calls below run in order: the layout comes first because every init step looks views up,
     * and the slot views need storyWidth, maskFolder and slotCount before initMask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sticker URLs are built as baseUrl + category + "/" + file name.
        baseUrl = SharedPreferencesHelper.getInstance().getString("Sticker", "");
        newPipActivity = this;
        bmpEmptyImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_story_empty_image);
        imgWidth = ScreenUtils.getDisplayMetrics(this).widthPixels;
        imgHeight = ScreenUtils.getDisplayMetrics(this).heightPixels;
        // The story takes seven tenths of the screen's height, narrowed to the screen's width.
        storyHeight = imgHeight * 7 / 10;
        storyWidth = storyHeight * 9 / 16;
        // Example: a 1080×1920 screen gives height 1344 and width 756, which fits. A 720×2400
        // screen gives height 1680 and width 945, which is wider than 720, so the story becomes
        // 720×1280.
        if (storyWidth > imgWidth) {
            storyWidth = imgWidth;
            storyHeight = imgWidth * 16 / 9;
        }

        setMyContentView(R.layout.story_activity_editor);
        // The intent must carry this extra; without it the next line dereferences null.
        selectedMaskModel = (MaskModel) getIntent().getSerializableExtra("selectedMaskModel");
        // The template's zip name without ".zip" names its unpacked folder, so "a.zip" is read
        // from .StoryMask/a under external storage.
        maskFolder = new File(Environment.getExternalStorageDirectory() + "/.StoryMask", selectedMaskModel.getZip().replace(".zip", ""));
        // Example: "0,0,0.5,1,0.5,0,0.5,1" splits into eight values, which makes two slots; the
        // integer division drops any leftover values.
        slotCount = selectedMaskModel.getMaskParam().split(",").length / 4;
        init();
        initEditor();
        initColorList();
        initMask();
        getSticker();
        // The editor opens straight into the album picker for the first slot.
        selectPicFromGallery(0);
    }

    /**
     * Requests the sticker catalogue asynchronously; the list is built only when the handler
     * reports success.
     */
    public void getSticker() {
        ServerManager.getSticker(R.string.internet_connection_error_text, this, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String throwable, Throwable errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A network failure is only printed, so the sticker panel stays empty.
                System.out.println("getSticker:" + errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responseJson) {
                super.onSuccess(statusCode, headers, responseJson);
                Response response = ResponseParser.parseResponseModel(responseJson);
                // Only results 1 (stickers returned) and 0 (server message shown) are handled; any
                // other value does nothing.
                switch (ResponseParser.parseResult(response.getStatus())) {
                    case 1:
                        allAppSticker = ResponseParser.getAllStickerList(responseJson).getData();
                        // Runs only after allAppSticker is assigned, since it builds one button
                        // per entry of that list.
                        initStickerList();
                        break;
                    case 0:
                        SupportedClass.onFailureResult(StoryEditorActivity.this, response.getMessage());
                        break;
                }
            }
        });
    }

    private void init() {
        displayImgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_place_holder).showImageForEmptyUri(R.drawable.ic_place_holder)
                .showImageOnFail(R.drawable.ic_place_holder).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        main_bottom_menu = findViewById(R.id.main_bottom_menu);
        main_pop_menu = findViewById(R.id.main_pop_menu);
        ivMainDragShadow = findViewById(R.id.main_drag_shadow_image_view);
        mainFragmentContainer = findViewById(R.id.story_main_fragment_container);
        gallery_menu_view = findViewById(R.id.gallery_menu_view);
        preview_image_text_view = findViewById(R.id.preview_image_text_view);
        main_blur_progress_wheel = findViewById(R.id.main_blur_progress_wheel);
        // Keeps the wheel idle until a blur or save task starts it.
        main_blur_progress_wheel.stopSpinning();

        relMainColorRoot = findViewById(R.id.main_color_root_view);
        relMainTextRoot = findViewById(R.id.main_text_root_view);
        relMainStickerRoot = findViewById(R.id.main_sticker_root_view);
        linStickerGroupParent = findViewById(R.id.editor_sticker_group_scroll_container_view);
        etEditor = findViewById(R.id.editor_edit_text);

        // Every id listed here routes its clicks to onClick; a button missing from this array
        // never reacts.
        int[] buttons = {R.id.close_new_pip_activity, R.id.main_button_save, R.id.button_background, R.id.button_text,
                R.id.button_sticker, R.id.button_text_ok, R.id.button_color_ok, R.id.button_bg_photo, R.id.button_sticker_ok,
                R.id.main_popup_button_switch, R.id.main_popup_button_rotate, R.id.main_popup_button_change,
                R.id.main_popup_button_delete, R.id.main_popup_button_cancel, R.id.preview_image_count_view};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
    }

    private void initEditor() {
        main_editor_view = findViewById(R.id.main_editor_view);
        editor_cut_image_container = findViewById(R.id.editor_cut_image_container);
        editor_bg_image_view = findViewById(R.id.editor_bg_image_view);
        editor_fg_image_view = findViewById(R.id.editor_fg_image_view);
        tvStoryText = findViewById(R.id.tv_story_text);

        // The editor view takes the story's pixel size, which the slot margins in initMask and the
        // save scale in getFinalCreationBitmap both depend on.
        ViewGroup.LayoutParams lp = main_editor_view.getLayoutParams();
        lp.width = storyWidth;
        lp.height = storyHeight;
        main_editor_view.setLayoutParams(lp);
        // The template's fg.png from the mask folder fills the foreground view.
        editor_fg_image_view.setImageBitmap(FileUtils.decodeFile(new File(maskFolder, "fg.png").getAbsolutePath()));
    }

    // --------------- MASK --------------------------------- //
    // splits the mask parameters into rows of four values
    private float[][] buildMaskParams() {
        // Example: "0,0,0.5,1,0.5,0,0.5,1" becomes {{0,0,0.5,1},{0.5,0,0.5,1}}. trim allows spaces
        // after commas, and a non-numeric value makes Float.parseFloat throw.
        String[] arrParam = selectedMaskModel.getMaskParam().split(",");
        float[][] resultArrayParam = new float[arrParam.length / 4][4];
        // The bound covers only whole rows, so trailing values short of four are never parsed.
        for (int i = 0; i < resultArrayParam.length * 4; i++) {
            resultArrayParam[i / 4][i % 4] = Float.parseFloat(arrParam[i].trim());
        }
        return resultArrayParam;
    }

    private void initMask() {
        // The popup is hidden because its tag names a slot view that is about to be replaced.
        main_pop_menu.setVisibility(View.GONE);
        // Slot views are re-added in slot order with nothing else in the container, so child index
        // equals slot index. displayImageWithPos relies on that.
        editor_cut_image_container.removeAllViews();
        float[][] resultArrayParam = buildMaskParams();
        for (int i = 0; i < resultArrayParam.length; i++) {
            StoryMyTouchImageView itemImageView = new StoryMyTouchImageView(this);
            itemImageView.setTag(i);
            // Each slot's shape comes from its own numbered PNG, 0.png for slot 0 and so on.
            itemImageView.setMaskBitmap(FileUtils.decodeFile(new File(maskFolder, i + ".png").getAbsolutePath()));
            // The slot takes whatever bitmap its index already holds, so a rebuild after the
            // gallery keeps the chosen photos, and an empty slot shows none.
            itemImageView.setImageBitmap(userSelectedImgBitmapList[i]);
            // Left, top, width and height are fractions of the story's width and height.
            RelativeLayout.LayoutParams slotParams = new RelativeLayout.LayoutParams(
                    (int) (storyWidth * resultArrayParam[i][2]), (int) (storyHeight * resultArrayParam[i][3]));
            // Example: on a 756×1344 story, row {0.5,0,0.5,1} gives a 378×1344 view at left 378,
            // top 0.
            slotParams.leftMargin = (int) (storyWidth * resultArrayParam[i][0]);
            slotParams.topMargin = (int) (storyHeight * resultArrayParam[i][1]);
            editor_cut_image_container.addView(itemImageView, slotParams);
        }
    }

    // ---------------- Colour and gradient ------------------ //
    private void initColorList() {
        for (String group : getResources().getStringArray(R.array.story_color_groups)) {
            // A group string of space-separated colours becomes that group's array.
            colorsGroup.add(AppUtil.strTOStrArray(group, " "));
        }
        RecyclerView rvColorsMenu = findViewById(R.id.rv_colors_menu);
        rvColorsMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvColorsMenu.setAdapter(new StoryRvColorsMenuAdapter(this, colorsGroup, isBackground, imgWidth));
        rvColors = findViewById(R.id.rv_colors);
        rvColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView rvGradient = findViewById(R.id.rv_gradient);
        rvGradient.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The gradient list uses the same "Linear" type and "TL_BR" direction that
        // changeBackground draws with.
        gradientAdapter = new StoryRvGradientAdapter(this, getResources().getStringArray(R.array.story_gradients),
                "Linear", "TL_BR", isBackground, imgWidth);
        rvGradient.setAdapter(gradientAdapter);
        // The first colour group is shown until another group is chosen in the menu.
        showColorDetailMenu(0);
    }

    /**
     * The colours of one group of the colour menu.
     */
    public void showColorDetailMenu(int group) {
        // A fresh adapter per group, built with the current isBackground, so taps paint the
        // current target.
        colorsAdapter = new StoryRvColorsAdapter(this, colorsGroup.get(group), isBackground, imgWidth);
        rvColors.setAdapter(colorsAdapter);
    }

    /**
     * The colour menu then acts on the background (true) or on the story's text (false).
     */
    private void openColorMenu(boolean background) {
        disableStickerView();
        isBackground = background;
        // The colour and gradient adapters are told the new target here; without this their taps
        // would still paint the previous one.
        colorsAdapter.isBackground = background;
        gradientAdapter.refreshList(background);
        main_pop_menu.setVisibility(View.GONE);
        main_bottom_menu.setVisibility(View.INVISIBLE);
        relMainStickerRoot.setVisibility(View.INVISIBLE);
        // The text field is shown only when the text is being coloured, and the background-photo
        // button only when the background is.
        relMainTextRoot.setVisibility(background ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_bg_photo).setVisibility(background ? View.VISIBLE : View.GONE);
        relMainColorRoot.setVisibility(View.VISIBLE);
    }

    private void closeMenus() {
        // Sends the done action to the text field before the menus are hidden.
        etEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        relMainColorRoot.setVisibility(View.INVISIBLE);
        relMainStickerRoot.setVisibility(View.INVISIBLE);
        main_bottom_menu.setVisibility(View.VISIBLE);
    }

    /**
     * The background: a colour, else a gradient, else a picture.
     */
    public void changeBackground(String color, String[] gradient, Bitmap bitmap) {
        // Only one argument is used, checked in the order colour, gradient, bitmap; with all three
        // null, as after a failed blur, the background stays as it was.
        if (color != null) {
            // The drawable is cleared so the new background colour is not hidden behind an earlier
            // gradient or photo.
            editor_bg_image_view.setImageDrawable(null);
            editor_bg_image_view.setBackgroundColor(Color.parseColor(color));
        } else if (gradient != null) {
            editor_bg_image_view.setImageDrawable(AppUtil.generateViewGradient(gradient, "Linear", "TL_BR", storyWidth, storyHeight));
        } else if (bitmap != null) {
            editor_bg_image_view.setImageBitmap(bitmap);
        }
    }

    public void changeTextEntityColor(String color) {
        // Clearing the stored gradient stops the text OK button from spreading it over the text
        // again.
        textGradient = null;
        tvStoryText.getPaint().setShader(null);
        tvStoryText.setTextColor(Color.parseColor(color));
        tvStoryText.invalidate();
    }

    public void changeTextEntityGradient(String[] gradient) {
        textGradient = gradient;
        int[] colors = new int[gradient.length];
        // Color.parseColor throws on a string it cannot read.
        for (int i = 0; i < gradient.length; i++) {
            colors[i] = Color.parseColor(gradient[i]);
        }
        // The gradient spans the text's measured width, and Math.max keeps that span at least 1
        // pixel for empty text. For example, text measuring 240 px runs from the first colour at
        // x=0 to the last at x=240; CLAMP holds the edge colours beyond that.
        float width = Math.max(1, tvStoryText.getPaint().measureText(tvStoryText.getText().toString()));
        tvStoryText.getPaint().setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
        tvStoryText.invalidate();
    }

    // ---------------- Sticker ----------------------------- //
    private void initStickerList() {
        RecyclerView recyclerSticker = findViewById(R.id.recyclerSticker);
        // Sticker grid of four columns.
        recyclerSticker.setLayoutManager(new GridLayoutManager(this, 4));
        stickerAdapter = new StoryStickerAdapter(this, new ArrayList<StickerModelMan>(), "");
        stickerAdapter.setClickListener(new StoryStickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A sticker is placed only when its file is already downloaded.
                String path = arrImage.get(position).replace(baseUrl, "");
                // Example: baseUrl + "hearts/h1.png" gives the path "hearts/h1.png", read as
                // h1.png in the sticker folder's "hearts" subfolder.
                File file = new File(Environment.getExternalStorageDirectory() + getString(R.string.app_folder_sticker)
                        + "/" + path.substring(0, path.indexOf("/")), path.substring(path.indexOf("/") + 1));
                Bitmap sticker = FileUtils.decodeFile(file.getAbsolutePath());
                // A null decode means the file isn't on disk yet, so the user gets the not-loaded
                // toast and the menu stays open.
                if (sticker != null) {
                    addSticker(sticker);
                    closeMenus();
                } else {
                    Toast.makeText(StoryEditorActivity.this, getString(R.string.txt_image_is_not_load_yet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerSticker.setAdapter(stickerAdapter);
        // One button per category of the server's stickers.
        for (int i = 0; i < allAppSticker.size(); i++) {
            TextView category = new TextView(this);
            category.setText(allAppSticker.get(i).keySet().iterator().next());
            category.setTextColor(Color.WHITE);
            category.setPadding(24, 0, 24, 0);
            category.setGravity(android.view.Gravity.CENTER);
            // The button's index in allAppSticker travels in its tag and is read back on click.
            category.setTag(i);
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStickerAndView((Integer) v.getTag());
                }
            });
            linStickerGroupParent.addView(category, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The first category is shown as soon as the buttons are built.
        setStickerAndView(0);
    }

    public void setStickerAndView(int pos) {
        // arrImage is rebuilt for category pos and matches the list handed to the adapter, which
        // reports clicks by position.
        arrImage = new ArrayList<>();
        String category = "";
        List<StickerModelMan> stickerModelList = new ArrayList<>();
        // category ends as the map's last key, which is the name passed to the adapter.
        for (Map.Entry<String, List<String>> entry : allAppSticker.get(pos).entrySet()) {
            category = entry.getKey();
            for (String fileName : entry.getValue()) {
                StickerModelMan stickerModel = new StickerModelMan();
                stickerModel.setStickerImage(baseUrl + category + "/" + fileName);
                stickerModelList.add(stickerModel);
                arrImage.add(stickerModel.getStickerImage());
            }
        }
        stickerAdapter.notifyDataListChanged(stickerModelList, category);
    }

    /**
     * A sticker a third of the story wide in its middle; dragged, it moves and becomes the active
     * one (framed).
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addSticker(Bitmap bitmap) {
        // The others are unframed first, so only the new sticker shows as active.
        disableStickerView();
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        sticker.setBackgroundResource(R.drawable.story_sticker_frame);
        sticker.setTag("sticker");
        sticker.setSelected(true);
        // A square a third of the story wide, 252 px on a 756 px story.
        int size = storyWidth / 3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event; they are updated on every event, so
            // the first MOVE measures from the touch-down point.
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    disableStickerView();
                    v.setSelected(true);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The sticker moves by translation with raw coordinates, so the view shifting
                    // under the finger does not skew the delta, and the saved image draws it where
                    // it was left.
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true consumes the gesture, so the move events keep coming to this
                // sticker.
                return true;
            }
        });
        main_editor_view.addView(sticker, lp);
    }

    public void disableStickerView() {
        // Returns when the editor view is not looked up yet, before initEditor.
        if (main_editor_view == null) return;
        for (int i = 0; i < main_editor_view.getChildCount(); i++) {
            View v = main_editor_view.getChildAt(i);
            // Only views tagged "sticker" are unframed; slots, background and text are left alone.
            if ("sticker".equals(v.getTag())) {
                v.setSelected(false);
            }
        }
    }

    // ---------------- Drag between slots ------------------- //

    /**
     * A long-pressed photo being dragged: the shadow marks the slot under the finger.
     */
    public void dragImage(int diffX, int diffY, MotionEvent event) {
        // The pointer's raw screen position is tested against each slot in order, and the first
        // slot under it wins.
        Point pointer = new Point((int) event.getRawX(), (int) event.getRawY());
        for (int i = 0; i < editor_cut_image_container.getChildCount(); i++) {
            View slot = editor_cut_image_container.getChildAt(i);
            if (ScreenUtils.isPointerUnderView(slot, pointer)) {
                int[] xy = new int[2];
                slot.getLocationInWindow(xy);
                ViewGroup.LayoutParams lp = ivMainDragShadow.getLayoutParams();
                lp.width = slot.getWidth();
                lp.height = slot.getHeight();
                ivMainDragShadow.setLayoutParams(lp);
                // The shadow copies that slot's size and window position; off every slot, it is
                // hidden below.
                ivMainDragShadow.setX(xy[0]);
                ivMainDragShadow.setY(xy[1]);
                ivMainDragShadow.setVisibility(View.VISIBLE);
                return;
            }
        }
        ivMainDragShadow.setVisibility(View.INVISIBLE);
    }

    public void finishImageDrag() {
        // Hides the drop shadow once the drag ends.
        ivMainDragShadow.setVisibility(View.INVISIBLE);
    }

    // ---------------- Fragments ------------------------------------ //
    public void backFragment() {
        // Removes the shown fragment and applies the removal at once; an exception is swallowed so
        // the containers below are still hidden.
        try {
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            }
            currentFragment = null;
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception ignored) {
        }
        mainFragmentContainer.setVisibility(View.GONE);
        gallery_menu_view.setVisibility(View.GONE);
        main_pop_menu.setVisibility(View.GONE);
    }

    private void showFragment(Fragment fragment) {
        // The transaction is run at once, so the fragment is attached and currentFragment is
        // accurate when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.story_main_fragment_container, fragment).commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        main_pop_menu.setVisibility(View.GONE);
        mainFragmentContainer.setVisibility(View.VISIBLE);
    }

    /*
        Blurred background by using AsyncTask
     */
    public void BlurImageWith(Uri inMaxPixelsUri, Bitmap inBitmap) {
        // Runs on the thread pool rather than the serial AsyncTask queue; the picker closes at
        // once while the blur continues.
        new BlurTask(inMaxPixelsUri, inBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        backFragment();
    }

    /**
     * Blurs a picked photo and sets it as the background, with the progress wheel shown meanwhile.
     */
    private class BlurTask extends AsyncTask<Void, Void, Bitmap> {
        Uri uri;
        Bitmap bitmap;

        BlurTask(Uri inUri, Bitmap inBitmap) {
            uri = inUri;
            bitmap = inBitmap;
        }

        @Override
        protected void onPreExecute() {
            main_blur_progress_wheel.spin();
            main_blur_progress_wheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The passed bitmap is preferred, else the Uri is decoded; with neither, the task
            // returns null and the background is unchanged.
            Bitmap source = bitmap != null ? bitmap : uri != null ? FileUtils.getInstance().getUriToBitmap(newPipActivity, uri, 10) : null;
            if (source == null) return null;
            // The source is compressed first, then blurred with radius 20 off the UI thread.
            BlurUtils blurUtils = new BlurUtils(FileUtils.getInstance().compressBitmap(source));
            blurUtils.setRadius(20);
            return blurUtils.createFromBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so the background view can be changed here.
            changeBackground(null, null, result);
            main_blur_progress_wheel.setVisibility(View.GONE);
            main_blur_progress_wheel.stopSpinning();
        }
    }

    /***
     * The photo's options (swap, rotate, change, delete) at the tapped point of slot pos.
     */
    public void displayEditImgPopup(View view, int pos, Point touchPoint) {
        // Fills the popup for the tapped slot and places it at the touch point, kept within the
        // screen.
        disableStickerView();
        // Swap appears only when there is more than one slot, and reads "swap to" while a first
        // slot is pending.
        findViewById(R.id.main_popup_button_switch).setVisibility(slotCount > 1 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.main_popup_button_switch)).setText(switchFrom >= 0 ? R.string.txt_swap_to : R.string.txt_swap);
        main_pop_menu.setVisibility(View.VISIBLE);
        // The tapped slot index travels in the popup's tag, and the popup handlers read it back.
        main_pop_menu.setTag(pos);
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Example: a 1080 px wide screen, a 300 px popup and a tap at x=900 place it at min(900,
        // 780) = 780.
        main_pop_menu.setX(Math.min(xy[0] + touchPoint.x, imgWidth - main_pop_menu.getWidth()));
        main_pop_menu.setY(Math.min(xy[1] + touchPoint.y, imgHeight - main_pop_menu.getHeight()));
    }

    public void onPopMenuButtonSwitch() {
        // The tag is the Integer slot index set by displayEditImgPopup.
        int selectedPos = (int) main_pop_menu.getTag();
        // Two presses make one swap: the first records the slot, the second swaps both slots.
        if (switchFrom < 0) {
            switchFrom = selectedPos;
        } else {
            // Bitmaps and Uris are swapped together so each slot's pair stays matched, then both
            // slots are redrawn. Swapping a slot with itself changes nothing.
            Bitmap bitmapTemp = userSelectedImgBitmapList[switchFrom];
            userSelectedImgBitmapList[switchFrom] = userSelectedImgBitmapList[selectedPos];
            userSelectedImgBitmapList[selectedPos] = bitmapTemp;
            Uri uriTemp = userSelectedImgUriList[switchFrom];
            userSelectedImgUriList[switchFrom] = userSelectedImgUriList[selectedPos];
            userSelectedImgUriList[selectedPos] = uriTemp;
            displayImageWithPos(userSelectedImgBitmapList[switchFrom], switchFrom);
            displayImageWithPos(userSelectedImgBitmapList[selectedPos], selectedPos);
            // Resets the pending state, so the next press starts a new swap.
            switchFrom = -1;
        }
    }

    public void selectPicFromGallery(int slotPos) {
        // Opens the album picker; the next picked photo fills slot slotPos.
        selectedSlot = slotPos;
        setPicSelCount();
        // false opens the picker for a slot photo; the background-photo button passes true.
        showFragment(StoryGalleryAlbumFragment.newInstance(false));
        gallery_menu_view.setVisibility(View.VISIBLE);
        disableStickerView();
    }

    public void AnimateSelectedPic(Uri uri, int[] animSize) {
        // Stores the Uri and its decoded bitmap in the current slot and shows it in that slot's
        // view.
        userSelectedImgUriList[selectedSlot] = uri;
        userSelectedImgBitmapList[selectedSlot] = FileUtils.getInstance().getUriToBitmap(getApplicationContext(), uri, slotCount);
        displayImageWithPos(userSelectedImgBitmapList[selectedSlot], selectedSlot);
        // The next pick fills the first empty slot after this one, else the first empty one.
        for (int i = 1; i <= slotCount; i++) {
            // Example: three slots, a pick into slot 0, slot 1 filled and slot 2 empty: i=1 finds
            // slot 1 filled, i=2 finds slot 2 empty, so slot 2 is next. With every slot full the
            // loop ends on the same slot, and the next pick replaces it.
            int slot = (selectedSlot + i) % slotCount;
            if (userSelectedImgUriList[slot] == null) {
                selectedSlot = slot;
                break;
            }
        }
        setPicSelCount();
    }

    private int filledSlotCount() {
        int filledImageCount = 0;
        // Only the template's slots are counted, by their Uris.
        for (int i = 0; i < slotCount; i++) {
            if (userSelectedImgUriList[i] != null) {
                filledImageCount++;
            }
        }
        return filledImageCount;
    }

    private void setPicSelCount() {
        // Shows filled over total, such as "2/3".
        preview_image_text_view.setText(filledSlotCount() + "/" + slotCount);
    }

    public void gallerySelectionDone() {
        // Done needs at least one filled slot.
        if (filledSlotCount() == 0) {
            Toast.makeText(this, R.string.error_no_image_selected, Toast.LENGTH_LONG).show();
            return;
        }
        // The picker closes first, then the slot views are rebuilt from the chosen bitmaps.
        backFragment();
        initMask();
    }

    public void displayImageWithPos(Bitmap imgBitmap, int index) {
        // An index beyond the slot views built by initMask is ignored.
        if (index < editor_cut_image_container.getChildCount()) {
            ((StoryMyTouchImageView) editor_cut_image_container.getChildAt(index)).setImageBitmap(imgBitmap);
        }
    }

    /*
    The story drawn at the target size
     */
    public Bitmap getFinalCreationBitmap(int targetWidth, int targetHeight) {
        // The whole editor view (background, slots, overlay, text and stickers) is drawn scaled to
        // the target. Example: a 756×1344 editor scales by about 1.43 on each axis to fill
        // 1080×1920.
        Bitmap finalBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.scale(1.f * targetWidth / main_editor_view.getWidth(), 1.f * targetHeight / main_editor_view.getHeight());
        main_editor_view.draw(canvas);
        return finalBitmap;
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle so it no longer points at this destroyed activity.
        newPipActivity = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first, and only then walks the fragments.
        if (relMainColorRoot.getVisibility() == View.VISIBLE || relMainStickerRoot.getVisibility() == View.VISIBLE) {
            closeMenus();
        } else if (currentFragment == null) {
            finish();
        } else if (currentFragment.getClass().equals(StoryGalleryFragment.class)) {
            // Back from a folder returns to the album list with the same background flag.
            showFragment(StoryGalleryAlbumFragment.newInstance(((StoryGalleryFragment) currentFragment).isFromBG()));
        } else {
            // the album list and the result go back to the story
            backFragment();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_new_pip_activity) {
            onBackPressed();
        } else if (id == R.id.preview_image_count_view) {
            gallerySelectionDone();
        } else if (id == R.id.button_background) {
            openColorMenu(true);
        } else if (id == R.id.button_text) {
            // The text field starts with the story's current text.
            etEditor.setText(tvStoryText.getText());
            openColorMenu(false);
        } else if (id == R.id.button_text_ok) {
            tvStoryText.setText(etEditor.getText());
            // The gradient is spread again over the new text's width, so it spans the changed
            // text.
            if (textGradient != null) {
                changeTextEntityGradient(textGradient);
            }
            closeMenus();
        } else if (id == R.id.button_color_ok || id == R.id.button_sticker_ok) {
            closeMenus();
        } else if (id == R.id.button_bg_photo) {
            closeMenus();
            // true opens the album list for a background photo rather than a slot photo.
            showFragment(StoryGalleryAlbumFragment.newInstance(true));
        } else if (id == R.id.button_sticker) {
            disableStickerView();
            main_pop_menu.setVisibility(View.GONE);
            main_bottom_menu.setVisibility(View.INVISIBLE);
            relMainStickerRoot.setVisibility(View.VISIBLE);
        } else if (id == R.id.main_popup_button_switch) {
            main_pop_menu.setVisibility(View.GONE);
            onPopMenuButtonSwitch();
        } else if (id == R.id.main_popup_button_rotate) {
            main_pop_menu.setVisibility(View.GONE);
            int selectedPos = (int) main_pop_menu.getTag();
            // Each press turns the slot's bitmap a further 90 degrees, so four presses bring it
            // back; the Uri is left as it was.
            userSelectedImgBitmapList[selectedPos] = FileUtils.rotateImage(userSelectedImgBitmapList[selectedPos], 90);
            displayImageWithPos(userSelectedImgBitmapList[selectedPos], selectedPos);
        } else if (id == R.id.main_popup_button_change) {
            selectPicFromGallery((int) main_pop_menu.getTag());
        } else if (id == R.id.main_popup_button_delete) {
            main_pop_menu.setVisibility(View.GONE);
            int selectedPos = (int) main_pop_menu.getTag();
            // Bitmap and Uri are both cleared, so the counter and the next-slot search see the
            // slot as empty.
            userSelectedImgBitmapList[selectedPos] = null;
            userSelectedImgUriList[selectedPos] = null;
            displayImageWithPos(null, selectedPos);
        } else if (id == R.id.main_popup_button_cancel) {
            main_pop_menu.setVisibility(View.GONE);
        } else if (id == R.id.main_button_save) {
            main_pop_menu.setVisibility(View.GONE);
            // Stickers are deactivated (unframed) before the story is drawn.
            disableStickerView();
            // The story is drawn here on the UI thread at 1080×1920, which is 9:16 like the story;
            // the task only writes the file.
            new SaveTask(getFinalCreationBitmap(1080, 1920)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Writes the finished bitmap to the app's folder off the UI thread, then opens the share
     * screen.
     */
    private class SaveTask extends AsyncTask<Void, Void, Uri> {
        Bitmap finalBitmap;

        SaveTask(Bitmap inBitmap) {
            finalBitmap = inBitmap;
        }

        @Override
        protected void onPreExecute() {
            main_blur_progress_wheel.spin();
            main_blur_progress_wheel.setVisibility(View.VISIBLE);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            long time = System.currentTimeMillis();
            // The file name comes from the current time, with hours written as 1 to 24 through
            // "kk".
            String fileName = DateFormat.format("yyyy-MM-dd_kk.mm.ss", time).toString() + ".jpg";
            // A null Uri means the save failed, and onPostExecute then stays in the editor.
            Uri savedUri = FileUtils.getInstance().saveBitmapInFile(newPipActivity, getContentResolver(),
                    fileName, time, Environment.getExternalStorageDirectory().toString() +
                            getString(R.string.app_folder_new_pip), fileName, finalBitmap);
            // Recycled after the write, since nothing uses this bitmap again.
            finalBitmap.recycle();
            return savedUri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            main_blur_progress_wheel.setVisibility(View.GONE);
            main_blur_progress_wheel.stopSpinning();
            if (result != null) {
                // The saved path becomes a Uri for the share screen, and the editor finishes, so
                // back from sharing does not return to it.
                openShareActivity(FileUtils.getFileUri(StoryEditorActivity.this, result.getPath()));
                finish();
            }
        }
    }

    public void openShareActivity(Uri imgUri) {
        Intent intent = new Intent(this, StoryShareActivity.class);
        // The share screen receives the image Uri as a string and the "isEdit" flag set to true.
        intent.putExtra("uriImage", imgUri.toString());
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }
}
