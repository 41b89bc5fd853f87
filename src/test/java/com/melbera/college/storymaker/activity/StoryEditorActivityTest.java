/*
 * Exercises the story editor on a two-slot template in two ways. One test checks the sticker
 * download buttons with the network on and then off. The other runs a full edit of photo,
 * background colour and gradient text through to the saved image and the share screen. openEditor
 * unpacks the template through the app's own download task and builds the editor around it. The
 * tests then drive views by clicks, synthetic touches and looper idling, because album listing,
 * drag detection and list binding all wait on main-looper time.
 */
package com.melbera.college.storymaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.google.gson.Gson;
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.StoryHost;
import com.melbera.college.storymaker.model.MaskModel;
import com.melbera.college.storymaker.support.SupportedClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryEditorActivityTest extends AppHost {

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x ~ %08x", expected, actual), near(expected, actual));
    }

    /**
     * Compares only red, green and blue, each within 23, so JPEG noise passes and alpha is
     * ignored; 0xFF0000FF against 0xFF1010F0 differs by 0, 16 and 15 and counts as near.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /**
     * Idles before the lookup so the list has laid out its holders, and after the click so the
     * chosen item takes effect before the next step.
     */
    private static void tap(RecyclerView list, int position) {
        AppHost.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.idle();
    }

    /** The two-slot template as the server lists it, downloaded and opened as the template list does. */
    private static StoryEditorActivity openEditor(Activity home) throws Exception {
        // maskParam holds eight numbers, two groups of four for the two slots.
        MaskModel template = new Gson().fromJson("{\"id\": 2, \"category\": 1, \"zip\": \"birthday2.zip\", \"thubnail\": \"birthday2.png\","
                + " \"isFeature\": 0, \"maskParam\": \"0.1,0.1,0.8,0.35,0.1,0.55,0.8,0.35\", \"views\": 12}", MaskModel.class);
        // A one-element array lets the callback lambda record the outcome, and the wait ends only
        // on a reported success.
        boolean[] unpacked = {false};
        new SupportedClass.DownloadAudioFileFromURL(home, template, isSuccess -> unpacked[0] = isSuccess).execute();
        AppHost.waitUntil(() -> unpacked[0]);
        Intent intent = new Intent(home, StoryEditorActivity.class).putExtra("selectedMaskModel", template);
        // setup takes the editor through create, start and resume, so its views exist before the
        // test touches them.
        return Robolectric.buildActivity(StoryEditorActivity.class, intent).setup().get();
    }

    /**
     * Every event of one gesture carries the same down time, while the event time is the current
     * uptime, so idled looper time between events counts as elapsed gesture time.
     */
    private static void touch(Activity activity, long down, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The shown stickers, "v" where one offers its download and "-" where not. */
    private static String downloadButtons(RecyclerView stickers) {
        // The 100 ms of idling lets the adapter bind and lay out after a change before the holders
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder buttons = new StringBuilder();
        for (int i = 0; i < stickers.getAdapter().getItemCount(); i++) {
            View button = stickers.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivDownload);
            buttons.append(button.getVisibility() == View.VISIBLE ? "v" : "-");
        }
        return buttons.toString();
    }

    @Test
    public void offlineADownloadedStickerNeedsNoDownloadAndTheOthersOfferIt() throws Exception {
        StoryEditorActivity editor = openEditor(StoryHost.startApp());
        editor.findViewById(R.id.button_sticker).performClick();
        RecyclerView stickers = editor.findViewById(R.id.recyclerSticker);
        AppHost.waitUntil(() -> stickers.getAdapter() != null && stickers.getAdapter().getItemCount() == 3);
        assertEquals("vvv", downloadButtons(stickers));
        View first = stickers.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.ivDownload).performClick();
        AppHost.waitUntil(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        // Clears the active network so the app sees itself offline.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewGroup categories = editor.findViewById(R.id.editor_sticker_group_scroll_container_view);
        // Switching to the other category and back rebinds the list: all three stickers there
        // still offer a download, while in the first category only the downloaded sticker drops
        // its button, giving -vv.
        categories.getChildAt(1).performClick();
        assertEquals("vvv", downloadButtons(stickers));
        categories.getChildAt(0).performClick();
        assertEquals("-vv", downloadButtons(stickers));
    }

    @Test
    public void photoInASlotOnAColouredBackgroundIsSavedAndShared() throws Exception {
        Activity home = StoryHost.startApp();
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        album.mkdirs();
        // A single blue JPEG in DCIM/Camera gives the picker exactly one album, and its colour is
        // what slot 0 is checked for later.
        try (FileOutputStream out = new FileOutputStream(new File(album, "photo.jpg"))) {
            Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        StoryEditorActivity editor = openEditor(home);

        // the album picker is open for slot 0; albums are listed a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView albums = editor.findViewById(R.id.story_gallery_album_list_view);
        assertEquals(1, albums.getAdapter().getCount());
        albums.performItemClick(null, 0, 0);
        AppHost.idle();
        GridView photos = editor.findViewById(R.id.story_gallery_grid);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        editor.findViewById(R.id.story_gallery_button_ok).performClick();
        AppHost.idle();

        // the empty slot's placeholder just covers it
        ViewGroup slots = editor.findViewById(R.id.editor_cut_image_container);
        ImageView empty = (ImageView) slots.getChildAt(1);
        float[] matrix = new float[9];
        empty.getImageMatrix().getValues(matrix);
        // The scale is the larger side over the drawable's width, so the placeholder covers the
        // slot; for a 400 by 300 slot and a 100 px wide drawable it is 4.
        assertEquals(Math.max(empty.getWidth(), empty.getHeight()) / (float) empty.getDrawable().getIntrinsicWidth(), matrix[Matrix.MSCALE_X], 0.01f);
        // a photo panned for over half a second is not dragged; held still first, it is
        View photo = slots.getChildAt(0), shadow = editor.findViewById(R.id.main_drag_shadow_image_view);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float px = at[0] + photo.getWidth() / 2f, py = at[1] + photo.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(editor, down, MotionEvent.ACTION_DOWN, px, py);
        // Six 100 ms steps of 5 px cover 30 px in 600 ms, the same distance as the held gesture
        // below, so only the timing differs between the two gestures.
        for (int step = 1; step <= 6; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(editor, down, MotionEvent.ACTION_MOVE, px, py + 5 * step);
        }
        assertEquals(View.INVISIBLE, shadow.getVisibility());
        touch(editor, down, MotionEvent.ACTION_UP, px, py + 30);
        down = SystemClock.uptimeMillis();
        touch(editor, down, MotionEvent.ACTION_DOWN, px, py);
        // Held still for 600 ms before moving, the touch starts a drag and the drag shadow
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(editor, down, MotionEvent.ACTION_MOVE, px, py + 30);
        assertEquals(View.VISIBLE, shadow.getVisibility());
        touch(editor, down, MotionEvent.ACTION_UP, px, py + 30);

        editor.findViewById(R.id.button_background).performClick();
        // Colour menu entry 1 and its first colour give the #F44336 red that the saved story must
        // show in the empty slot.
        tap(editor.findViewById(R.id.rv_colors_menu), 1);
        tap(editor.findViewById(R.id.rv_colors), 0);
        editor.findViewById(R.id.button_color_ok).performClick();
        // the text, its gradient (pink to indigo) picked while typing, before OK
        editor.findViewById(R.id.button_text).performClick();
        ((EditText) editor.findViewById(R.id.editor_edit_text)).setText("GO TEAM");
        tap(editor.findViewById(R.id.rv_gradient), 1);
        editor.findViewById(R.id.button_text_ok).performClick();
        AppHost.idle();
        editor.findViewById(R.id.main_button_save).performClick();
        // Polls until an activity start is recorded, which is the share screen that follows the
        // save.
        AppHost.waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(StoryShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isEdit", false));
        // The one file in the album folder is the story just saved, decoded back for pixel checks.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PIP Camera Collage").listFiles();
        assertEquals(1, saved.length);
        Bitmap story = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(1080, story.getWidth());
        assertColor(Color.BLUE, story.getPixel(540, 528));          // slot 0: the photo
        assertColor(Color.parseColor("#F44336"), story.getPixel(140, 1090)); // empty slot 1: the background
        assertColor(Color.rgb(216, 169, 75), story.getPixel(20, 20));   // the template's overlay
        int pink = 0, indigo = 0;
        for (int x = 0; x < story.getWidth(); x++) {
            // Scans the bottom fifth of the story and counts pixels near each gradient end; both
            // counts above 20 show that the text spans both colours.
            for (int y = story.getHeight() * 4 / 5; y < story.getHeight(); y++) {
                pink += near(Color.parseColor("#E91E63"), story.getPixel(x, y)) ? 1 : 0;
                indigo += near(Color.parseColor("#3F51B5"), story.getPixel(x, y)) ? 1 : 0;
            }
        }
        assertTrue(pink + " pink, " + indigo + " indigo", pink > 20 && indigo > 20);
    }
}
