package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.custom.NewPipStickerView;
import com.bravonex.pipcamera.fragment.GalleryAlbumFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPipActivityTest extends AppHost {
    /**
     * The two colours differ by 200 + 255 = 455 summed over their channels, far beyond
     * assertColor's limit of 30, so one can never pass for the other.
     */
    private static final int BLUE = Color.BLUE, GREEN = Color.rgb(0, 200, 0);
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        // JUnit runs this after AppHost's own @Before, so the file provider is already reset when
        // the server and permissions are set up.
        AppHost.useContentServer();
        AppHost.grantStorage();
    }

    /**
     * The test is pinned to xhdpi, so the layout that the width checks measure comes from that
     * density.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void collageFromHomeIsSavedAndShared() throws Exception {
        // Green is older (1000 ms) and blue newer (2000 ms). The clicks below rely on the grid
        // listing blue at index 0 and green at index 1.
        photo("DCIM/Trip/green.png", 60, 40, GREEN, 1000);
        photo("DCIM/Trip/blue.png", 60, 40, BLUE, 2000);
        NewPipActivity editor = openEditor();
        pickFrame(editor, 7); // section 2 (two photos), first frame

        ListView albums = editor.findViewById(R.id.gallery_album_list_view);
        // The album row is built straight from the adapter, so it can be read before the list is
        // drawn.
        assertEquals("Trip", ((TextView) row(albums, 0).findViewById(R.id.item_title)).getText().toString());
        albums.performItemClick(null, 0, 0);
        // Moving the clock on 100 ms lets the album's photo grid appear before it is clicked.
        run(100);
        GridView photos = editor.findViewById(R.id.gallery_grid);
        photos.performItemClick(photos.getChildAt(1), 1, 1); // green (older) to slot 0
        // A full second after each pick lets the photo's delayed work finish before the next pick.
        run(1000);
        photos.performItemClick(photos.getChildAt(0), 0, 0); // blue to slot 1
        run(1000);
        // The count reads 2/2 because both of the frame's slots are filled.
        assertEquals("2/2", ((TextView) editor.findViewById(R.id.preview_image_text_view)).getText().toString());
        editor.findViewById(R.id.preview_image_count_view).performClick();
        waitUntil(() -> editor.findViewById(R.id.main_blur_progress_wheel).getVisibility() == View.GONE);
        assertEquals(60, background(editor).getWidth()); // slot 0's photo, blurred whole

        tapSlot(editor, 1);
        Button cancel = editor.findViewById(R.id.main_popup_button_cancel); // the menu's last button shows its whole word
        assertTrue(cancel.getWidth() >= cancel.getPaint().measureText(cancel.getText().toString()) + cancel.getPaddingLeft() + cancel.getPaddingRight());
        cancel.performClick();
        // Cancel hides the slot menu and changes nothing in the slot.
        assertEquals(View.GONE, editor.main_pop_menu.getVisibility());
        // Switch is chosen on slot 0 and then on slot 1, which swaps their photos: blue ends up in
        // slot 0 and green in slot 1.
        tapSlot(editor, 0);
        editor.findViewById(R.id.main_popup_button_switch).performClick();
        tapSlot(editor, 1);
        editor.findViewById(R.id.main_popup_button_switch).performClick();
        tapSlot(editor, 0);
        editor.findViewById(R.id.main_popup_button_rotate).performClick();
        // Rotating slot 0's photo turns its 60×40 bitmap on its side, making it 40 wide.
        assertEquals(40, editor.userSelectedImgBitmapList[0].getWidth());
        tapSlot(editor, 1);
        // Slot 1 is left empty, and it later shows as the grey placeholder in the saved image.
        editor.findViewById(R.id.main_popup_button_delete).performClick();

        editor.findViewById(R.id.button_change_bg).performClick();
        ((ViewGroup) editor.findViewById(R.id.main_bg_image_scroll_container_view)).getChildAt(1).performClick();
        waitUntil(() -> editor.findViewById(R.id.main_blur_progress_wheel).getVisibility() == View.GONE);
        Bitmap background = background(editor);
        assertColor(BitmapFactory.decodeStream(editor.getAssets().open("images/bg/bg_2.jpg")).getPixel(0, 0),
                background.getPixel(background.getWidth() / 2, background.getHeight() / 2));

        placeSticker(editor);

        editor.findViewById(R.id.button_text).performClick();
        ((EditText) editor.findViewById(R.id.editor_edit_text)).setText("Hello");
        ((ViewGroup) editor.findViewById(R.id.editor_text_font_scroll_container_view)).getChildAt(2).performClick();
        ((ViewGroup) editor.findViewById(R.id.editor_text_color_scroll_container_view)).getChildAt(2).performClick();
        editor.findViewById(R.id.button_text_ok).performClick();
        TextView watermark = editor.findViewById(R.id.editor_watermark_text_view);
        assertEquals("Hello", watermark.getText().toString());
        assertEquals(Color.parseColor("#F44336"), watermark.getCurrentTextColor());

        editor.findViewById(R.id.button_flip).performClick();
        // storage that takes no folder: the save fails, and says so
        File folder = new File(storage, "PIP Camera Collage");
        // createNewFile puts a plain file at the folder's path, so no directory can be created
        // there.
        folder.createNewFile();
        editor.findViewById(R.id.main_button_save).performClick();
        waitUntil(() -> editor.findViewById(R.id.main_blur_progress_wheel).getVisibility() == View.GONE);
        assertEquals("Save image error, please check your SD card and try again!", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the editor open. Deleting the blocking file lets the second save
        // create the folder and finish the editor.
        assertFalse(editor.isFinishing());
        folder.delete();
        editor.findViewById(R.id.main_button_save).performClick();
        // The editor finishing is the sign of a successful save; waitUntil polls for it because
        // the save completes outside the test's thread.
        waitUntil(editor::isFinishing);

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The save produces exactly one JPEG, named by date and time as digits in the form
        // 2024-01-31_12.00.00.jpg.
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        // The image is saved at 1024×1024. Sampling the middle row at 15% and 85% of the width
        // reads inside the left and right slots, and the centre is covered by the sticker.
        int w = result.getWidth(), h = result.getHeight();
        assertEquals(1024, w);
        assertEquals(1024, h);
        assertColor(BLUE, result.getPixel(w * 85 / 100, h / 2)); // slot 0, swapped in and flipped right
        assertColor(Color.rgb(189, 189, 189), result.getPixel(w * 15 / 100, h / 2)); // slot 1, deleted
        assertColor(Color.rgb(216, 75, 75), result.getPixel(w / 2, h / 2)); // the sticker
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.bravonex.pipcamera.activity.ShareActivity", share.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved[0]).toString(), share.getStringExtra("uriImage"));
    }

    @Test
    public void anEmptySlotsPlaceholderJustCoversTheSlot() throws Exception {
        NewPipActivity editor = collageOfOnePhoto();
        // collageOfOnePhoto leaves slot 1 empty, so the slot shows its placeholder drawable.
        ImageView slot = (ImageView) editor.editor_cut_image_container.getChildAt(1);
        float[] matrix = new float[9];
        slot.getImageMatrix().getValues(matrix);
        // The cover scale is the larger of the two axis ratios, so the placeholder fills the slot
        // with no gap and no extra zoom. For a 200×100 slot over a 50×50 drawable, max(4, 2) = 4.
        // The check that it is above 1 makes sure the placeholder really needs scaling up, so an
        // unscaled matrix would fail.
        float cover = Math.max(slot.getWidth() / (float) slot.getDrawable().getIntrinsicWidth(), slot.getHeight() / (float) slot.getDrawable().getIntrinsicHeight());
        assertTrue(cover > 1);
        assertEquals(cover, matrix[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void aStickerTurnsWithTheFingerDraggingItsScaleButtonRoundIt() throws Exception {
        NewPipActivity editor = collageOfOnePhoto();
        placeSticker(editor);
        ViewGroup collage = editor.findViewById(R.id.main_editor_view);
        NewPipStickerView sticker = (NewPipStickerView) collage.getChildAt(collage.getChildCount() - 1);
        // from the scale button's corner a quarter turn round the sticker's centre
        float x = sticker.getWidth() - 2, y = sticker.getHeight() - 2, cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        // The start point is 2 px inside the bottom-right corner. The end point is that point
        // turned a quarter turn about the centre: (x, y) goes to (cx − (y − cy), cy + (x − cx)).
        // For a 100×100 sticker, (98, 98) around (50, 50) goes to (2, 98). mapPoints applies the
        // sticker's current rotation and scale, and adding its left and top gives collage
        // coordinates.
        float[] points = {x, y, cx - (y - cy), cy + (x - cx)};
        sticker.getMatrix().mapPoints(points);
        long now = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sticker.getLeft() + points[0], sticker.getTop() + points[1], 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, sticker.getLeft() + points[2], sticker.getTop() + points[3], 0));
        // The rotation must come out within 1 degree of 90.
        assertEquals(90, sticker.getRotation(), 1);
    }

    @Test
    public void frameDownloadUnpacksItsMasksOnce() throws Exception {
        NewPipActivity editor = openEditor();
        pickFrame(editor, 10); // section 3 (three photos), first frame
        File masks = new File(storage, ".PIPCamera/CollageMasks");
        // The frame's archive must be unpacked into CollageMasks with every listed mask and
        // preview present, and the archive itself removed.
        for (String name : new String[]{"2_0_fg.png", "2_0_0.png", "2_0_1.png", "2_0_2.png", "2_0_2_indic.png", "2_0_preview.png"}) {
            assertTrue(name, new File(masks, name).exists());
        }
        assertFalse(new File(masks, "2_0.zip").exists());
        // The frame takes three photos, so there are three preview slots.
        assertEquals(3, ((ViewGroup) editor.findViewById(R.id.preview_image_scroll_container_view)).getChildCount());

        editor.findViewById(R.id.gallery_album_button_back).performClick();
        // clickFrame is used instead of pickFrame, so nothing waits. The check right after
        // therefore shows that no download was needed the second time.
        clickFrame(editor, 10);
        assertTrue(editor.currentFragment instanceof GalleryAlbumFragment); // at once, from disk
    }

    @Test
    public void offlineTheStickerButtonStillOpensItsPanel() throws Exception {
        collageOfOnePhoto(); // an earlier visit downloaded the frame's masks
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both the launch below and the new editor start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity home = AppHost.launch();
        home.findViewById(R.id.tv_pip_collage).performClick();
        // The second editor fills the same frame using the masks left on disk by the first visit.
        NewPipActivity editor = collageOfOnePhoto((NewPipActivity) AppHost.next(home));
        editor.findViewById(R.id.button_sticker).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_sticker_root_view).getVisibility());
    }

    @Test
    public void albumListShowsThePhotoFoldersOnStorage() throws Exception {
        photo("DCIM/Camera/a.jpg", 8, 8, BLUE, 1000);
        photo("DCIM/Camera/b.jpg", 8, 8, GREEN, 3000);
        photo("Pictures/Party/c.png", 8, 8, BLUE, 2000);
        // The photo in the hidden folder is the newest of all, yet its folder is not listed.
        // notes.txt is not counted for Party, so Party holds one photo and Camera holds two.
        photo(".hidden/d.png", 8, 8, BLUE, 4000);
        new File(storage, "Pictures/Party/notes.txt").createNewFile();
        NewPipActivity editor = openEditor();
        pickFrame(editor, 1);

        ListView albums = editor.findViewById(R.id.gallery_album_list_view);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Camera", ((TextView) row(albums, 0).findViewById(R.id.item_title)).getText().toString());
        assertEquals("(2)", ((TextView) row(albums, 0).findViewById(R.id.item_count)).getText().toString());
        assertEquals("Party", ((TextView) row(albums, 1).findViewById(R.id.item_title)).getText().toString());
        assertEquals("(1)", ((TextView) row(albums, 1).findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void doneWithoutAPhotoShowsAnError() throws Exception {
        NewPipActivity editor = openEditor();
        pickFrame(editor, 1);
        // Done is pressed with no photo chosen, so the error toast shows and the album picker
        // stays.
        editor.findViewById(R.id.preview_image_count_view).performClick();
        assertEquals(editor.getString(R.string.error_no_image_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.currentFragment instanceof GalleryAlbumFragment);
    }

    /** Home → collage button → the editor, with the server's stickers loaded. */
    private NewPipActivity openEditor() throws Exception {
        Activity home = AppHost.launch();
        home.findViewById(R.id.tv_pip_collage).performClick();
        NewPipActivity editor = (NewPipActivity) AppHost.next(home);
        // The adapter is set once the server's sticker list has come in on another thread.
        waitUntil(() -> ((RecyclerView) editor.findViewById(R.id.recyclerSticker)).getAdapter() != null);
        return editor;
    }

    /** The editor on a two-slot frame with a photo in the first slot only. */
    private NewPipActivity collageOfOnePhoto() throws Exception {
        photo("DCIM/Trip/green.png", 60, 40, GREEN, 1000);
        return collageOfOnePhoto(openEditor());
    }

    private NewPipActivity collageOfOnePhoto(NewPipActivity editor) throws Exception {
        pickFrame(editor, 7);
        ((ListView) editor.findViewById(R.id.gallery_album_list_view)).performItemClick(null, 0, 0);
        run(100);
        GridView photos = editor.findViewById(R.id.gallery_grid);
        // The only photo, green, is at grid index 0 and goes to slot 0; slot 1 stays empty.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        run(1000);
        editor.findViewById(R.id.preview_image_count_view).performClick();
        waitUntil(() -> editor.findViewById(R.id.main_blur_progress_wheel).getVisibility() == View.GONE);
        return editor;
    }

    /** Stickers → the server's first sticker, downloaded and placed. */
    private void placeSticker(NewPipActivity editor) throws Exception {
        editor.findViewById(R.id.button_sticker).performClick();
        RecyclerView stickers = editor.findViewById(R.id.recyclerSticker);
        run(100);
        // The download control fetches the first sticker, and the wait is on the file it writes.
        stickers.getChildAt(0).findViewById(R.id.ivDownload).performClick();
        waitUntil(() -> new File(storage, ".PIPCamera/Stickers/fun/1.png").exists());
        // Tapping the downloaded sticker places it on the collage.
        stickers.getChildAt(0).findViewById(R.id.ivSticker).performClick();
        drawFrame(editor); // the sticker fits itself to the collage on its first draw
    }

    /** Taps the frame at this position of the frame list and waits for the album picker. */
    private void pickFrame(NewPipActivity editor, int position) throws Exception {
        clickFrame(editor, position);
        // The album picker may open only after the frame's masks have been downloaded, so it is
        // waited for by polling.
        waitUntil(() -> editor.currentFragment instanceof GalleryAlbumFragment);
        run(100);
    }

    private void clickFrame(NewPipActivity editor, int position) {
        RecyclerView frames = editor.findViewById(R.id.recycler);
        // Scrolling first makes the row at this position get laid out. Without it, a row off
        // screen has no view holder and the click below fails.
        frames.scrollToPosition(position);
        run(100);
        frames.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivFramePreview).performClick();
    }

    /** A finger tap on the middle of a slot of the collage, which opens its menu. */
    private void tapSlot(NewPipActivity editor, int slot) {
        View view = editor.editor_cut_image_container.getChildAt(slot);
        // The tap goes to the centre of the slot's bounds, and it is sent through the collage so
        // its own touch handling sees it.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        View collage = editor.findViewById(R.id.main_editor_view);
        long now = SystemClock.uptimeMillis();
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP 50 ms apart at one point make a tap. run(400) moves the clock past it before
        // the menu's visibility is checked.
        collage.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(400);
        assertEquals(View.VISIBLE, editor.main_pop_menu.getVisibility());
    }

    /** The host draws a frame of the screen. */
    private static void drawFrame(Activity activity) {
        run(100);
        View screen = activity.getWindow().getDecorView();
        // Drawing into an off-screen bitmap the size of the screen runs every view's onDraw,
        // including the sticker's.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        run(100);
    }

    private static Bitmap background(NewPipActivity editor) {
        // The background is expected to be a BitmapDrawable, and the cast fails if it is not.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editor_bg_image_view)).getDrawable()).getBitmap();
    }

    private View row(ListView list, int position) {
        // A fresh row view is built from the adapter, so it works whether or not the list has been
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private void photo(String path, int width, int height, int color, long modified) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Paths not ending in .png are written as JPEG at quality 100.
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The time is set after the write, because writing the file would change its modification
        // time.
        file.setLastModified(modified);
    }

    private static void assertColor(int expected, int actual) {
        // The absolute per-channel differences are summed, alpha is ignored, and a sum under 30
        // passes. For example, #BDBDBD against #C0C0C0 gives 3 + 3 + 3 = 9.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%08X, was #%08X", expected, actual), diff < 30);
    }

    private static void run(long millis) {
        // The main looper's clock moves forward by millis, and every task due by then runs,
        // including delayed ones that a plain idle() leaves waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
