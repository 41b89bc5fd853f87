/*
 * Tests the sticker editor, opened directly with the same extras the camera sends after a capture.
 * Native graphics let the drawn and saved pixels be checked. openEditor writes a green photo to
 * the camera's save path, starts the editor, and waits until the loading flag clears and both
 * adapters exist; every test depends on that wait. row, save and touch wrap the laying out, saving
 * and touching each test repeats. The tests cover a filter and background reaching the saved
 * picture, a downloaded sticker, taps while a style loads, an unreadable pick, and offline
 * stickers.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics do real drawing, so the pixel colours from the view and the saved JPEG mean
 * something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPMakingStickerActivityTest extends AppHost {

    /** The editor as the camera opens it on a captured photo (solid green), on the first bundled frame. */
    private static PIPMakingStickerActivity openEditor() throws Exception {
        AppHost.useContentServer();
        AppHost.launch();
        // A solid green 120 x 120 photo makes the Mono filter's result a single predictable grey.
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File photo = new File(Environment.getExternalStorageDirectory() + "/PIP Camera", "PIPClick.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These extras copy what the camera sends after a capture: style 0, the source tag and the
        // photo's path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPMakingStickerActivity.class)
                .putExtra("Style", 0).putExtra("FromMain", "PIP Camera").putExtra("selectedImagePath", photo.getPath());
        PIPMakingStickerActivity editor = Robolectric.buildActivity(PIPMakingStickerActivity.class, intent).setup().get();
        // the frame is drawn, the filters are made and the server's stickers are in
        AppHost.waitUntil(() -> !editor.isLoading && editor.filtersForegroundAdapter != null && editor.stickerCategoryListAdapter != null);
        return editor;
    }

    private static View row(PIPMakingStickerActivity editor, int recycler, int position) {
        // Idling first lets the RecyclerView lay out after a tab change or click. Otherwise
        // findViewHolderForAdapterPosition returns null and itemView throws.
        AppHost.idle();
        return ((RecyclerView) editor.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent save(PIPMakingStickerActivity editor) throws InterruptedException {
        editor.findViewById(R.id.iv_save).performClick();
        // A save ends by starting another screen, so the helper returns that intent once AppHost
        // sees it.
        return AppHost.waitForStart(editor);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are equal and the meta state is 0, which is all the sticker
        // and crop views read.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void savedPictureShowsTheFrameAndOpensTheShareScreen() throws Exception {
        PIPMakingStickerActivity editor = openEditor();
        // the foreground filters: "Normal" once, then the pack's; the user picks one
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals("Normal", ((TextView) row(editor, R.id.recyclerForegroundFilter, 0).findViewById(R.id.tv_filter)).getText());
        View mono = row(editor, R.id.recyclerForegroundFilter, 1);
        assertEquals("Mono", ((TextView) mono.findViewById(R.id.tv_filter)).getText());
        mono.performClick();
        // the background: the first bundled one (indigo), blurred behind the frame
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(4).select();
        row(editor, R.id.recyclerBackChang, 2).performClick();
        View stickerView = editor.findViewById(R.id.sticker_view);
        Bitmap screen = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the sticker view into a bitmap shows what is on screen before saving. x = width
        // / 12 lies outside the frame's band, where the background shows.
        stickerView.draw(new Canvas(screen));
        assertClose(0xFF3F51B5, screen.getPixel(screen.getWidth() / 12, screen.getHeight() / 2));

        Intent share = save(editor);
        assertEquals("com.bravonex.pipcamera.activity.ShareActivity", share.getComponent().getClassName());
        // Exactly one PIP_*.jpg in the folder shows that the save wrote one file.
        File[] saved = new File(Environment.getExternalStorageDirectory() + "/PIP Camera").listFiles((dir, name) -> name.startsWith("PIP_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertNotNull(share.getStringExtra("uriImage"));
        // the frame (f1: an orange band round a clear hole, clear outside it) is over the photo,
        // which shows through the hole in grey (Mono of green), and the background outside the band
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        int width = picture.getWidth(), height = picture.getHeight();
        // The saved picture matches the view's size, so the same fractional positions hit the same
        // regions as on screen.
        assertEquals(stickerView.getWidth(), width);
        assertEquals(stickerView.getHeight(), height);
        assertClose(0xFF3F51B5, picture.getPixel(width / 12, height / 2));
        // width * 42 / 240 is 17.5% across the picture (84 px at a width of 480), inside the
        // orange band and short of the hole.
        assertClose(0xFFD8644B, picture.getPixel(width * 42 / 240, height / 2));
        assertClose(0xFF969696, picture.getPixel(width / 2, height / 2));
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) within 8 each and ignores alpha,
     * allowing for JPEG and blur drift. For example, 0x3F against 0x45 differs by 6 and passes,
     * while 0x3F against 0x48 differs by 9 and fails.
     */
    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 8) {
                throw new AssertionError(Integer.toHexString(expected) + " != " + Integer.toHexString(actual));
            }
        }
    }

    @Test
    public void aStickerDownloadedFromTheServerIsPlacedAndMovedAlsoAfterASave() throws Exception {
        PIPMakingStickerActivity editor = openEditor();
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(3).select();
        // Tab 3 holds the stickers. Category 0's first sticker is downloaded into
        // .PIPCamera/Stickers/fun before it can be placed.
        row(editor, R.id.recyclerStickerCategory, 0).performClick();
        View first = row(editor, R.id.recyclerSticker, 0);
        first.findViewById(R.id.ivDownload).performClick();
        File file = new File(Environment.getExternalStorageDirectory() + "/.PIPCamera/Stickers/fun", "1.png");
        AppHost.waitUntil(file::exists);
        first.findViewById(R.id.ivSticker).performClick();
        assertEquals(1, editor.stickerView.getStickerCount());
        // The drag comes after a save to show that saving leaves the placed sticker movable.
        save(editor);

        // the user drags it from the middle up and left
        float x = editor.stickerView.getWidth() / 2f, y = editor.stickerView.getHeight() / 2f;
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.stickerView, MotionEvent.ACTION_MOVE, x - 100, y - 100);
        touch(editor.stickerView, MotionEvent.ACTION_UP, x - 100, y - 100);
        // Clearing currentSticker means only the next touch-down can set it again, so each down
        // shows whether a sticker lies under that point.
        editor.currentSticker = null;
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, x, y);
        // The sticker moved by (-100, -100), so its old centre is empty and its new spot hits it.
        assertNull(editor.currentSticker);
        touch(editor.stickerView, MotionEvent.ACTION_DOWN, x - 100, y - 100);
        assertNotNull(editor.currentSticker);
    }

    @Test
    public void backgroundTapsWhileAStyleLoadsAndAPickThatCantBeReadLeaveTheEditorWorking() throws Exception {
        PIPMakingStickerActivity editor = openEditor();
        // a slow host: the next style's frame waits for the resources that the test holds
        synchronized (editor.getResources().getAssets()) {
            row(editor, R.id.recyclerPIPStyle, 1).performClick();
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for the style change to null the mask; if it never does, the next
            // assertion fails.
            while (editor.mask != null && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            assertNull(editor.mask);
            ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(4).select();
            row(editor, R.id.recyclerBackChang, 1).performClick();
        }
        // Once the lock is released, the style load must finish and clear isLoading despite the
        // tap made during it.
        AppHost.waitUntil(() -> !editor.isLoading);

        AppHost.grantStorage();
        File broken = new File(Environment.getExternalStorageDirectory(), "Download/broken.jpg");
        broken.getParentFile().mkdirs();
        // Text bytes under a .jpg name give a file that exists but cannot be decoded.
        Files.write(broken.toPath(), "not a picture".getBytes());
        // Background row 0 opens the gallery; the reply points at the broken file, and the editor
        // must answer with its toast, not a crash.
        row(editor, R.id.recyclerBackChang, 0).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertEquals(editor.getString(R.string.txt_image_not_Detacted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineADownloadedStickerShowsFromItsFile() throws Exception {
        PIPMakingStickerActivity editor = openEditor();
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(3).select();
        row(editor, R.id.recyclerStickerCategory, 0).performClick();
        row(editor, R.id.recyclerSticker, 0).findViewById(R.id.ivDownload).performClick();
        File file = new File(Environment.getExternalStorageDirectory() + "/.PIPCamera/Stickers/fun", "1.png");
        AppHost.waitUntil(file::exists);
        List<Object> shown = new ArrayList<>();
        // The listener records the model of every image Glide delivers, so the test can see which
        // source each sticker came from.
        Glide.with(editor).addDefaultRequestListener(new RequestListener<Object>() {
            public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean first) {
                return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource source, boolean first) {
                shown.add(model);
                return false;
            }
        });
        // A null active network makes the device look offline to the editor.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        row(editor, R.id.recyclerStickerCategory, 0).performClick();
        // Re-opening the category reloads its stickers. The wait ends after at least three
        // deliveries, and the downloaded one must be its local file path.
        AppHost.waitUntil(() -> shown.size() >= 3);
        assertTrue("shown: " + shown, shown.contains(file.getPath()));
    }

    @Test
    public void offlineACategoryStillListsItsStickersAndATapPlacesNone() throws Exception {
        PIPMakingStickerActivity editor = openEditor();
        ((TabLayout) editor.findViewById(R.id.tabs)).getTabAt(3).select();
        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the category is opened, so the list is built offline from the
        // start.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        row(editor, R.id.recyclerStickerCategory, 0).performClick();
        RecyclerView stickers = editor.findViewById(R.id.recyclerSticker);
        // The category still lists its 3 stickers.
        assertEquals(3, stickers.getAdapter().getItemCount());
        row(editor, R.id.recyclerSticker, 0).findViewById(R.id.ivSticker).performClick();
        // None of them is downloaded, so a tap places no sticker.
        assertEquals(0, editor.stickerView.getStickerCount());
    }
}
