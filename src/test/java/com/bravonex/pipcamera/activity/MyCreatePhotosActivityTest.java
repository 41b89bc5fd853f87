/*
 * Tests the saved-photos screen opened from the home screen's my-photos button, using files
 * written to the "PIP Camera" folder on external storage. photo() creates empty files with set
 * modification times so their order is known. openFromHome() launches through the host and returns
 * the list screen that was started. The tests check newest-first order and that PIPClick.png is
 * neither listed nor kept. They also cover opening a photo, sharing it through the file provider,
 * deleting it with the result passed back to the list, a photo added while the screen is paused,
 * and the empty-folder notice.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreatePhotosActivityTest extends AppHost {
    /**
     * This is the folder the list reads. photo() creates it on demand; the empty-folder test
     * creates it with nothing inside.
     */
    File folder = new File(Environment.getExternalStorageDirectory(), "PIP Camera");

    /**
     * The files stay empty. Only their names and modification times matter to these checks.
     */
    private File photo(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    private MyCreatePhotosActivity openFromHome() throws Exception {
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        home.findViewById(R.id.tv_my_photos).performClick();
        // This idle lets the click's start be recorded before next() looks for it.
        AppHost.idle();
        return (MyCreatePhotosActivity) AppHost.next(home);
    }

    @Test
    public void listsNewestFirstOpensSharesAndDeletes() throws Exception {
        // The times run 1,000,000 < 2,000,000 < 3,000,000 ms. PIPClick.png is the newest, but it
        // is not counted and is gone once the screen opens, so two rows remain with PIP_2 first.
        File older = photo("PIP_1.jpg", 1_000_000L);
        File newer = photo("PIP_2.jpg", 2_000_000L);
        File click = photo("PIPClick.png", 3_000_000L);
        MyCreatePhotosActivity photos = openFromHome();
        RecyclerView list = photos.findViewById(R.id.recyclerMyPhotos);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(click.exists());

        // Row 0 is the newest listed photo, so the photo view receives PIP_2's path.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        Activity view = AppHost.next(photos);
        assertEquals(newer.getPath(), view.getIntent().getStringExtra("uriImage"));

        view.findViewById(R.id.tv_share).performClick();
        // The share goes through a chooser, so the real share intent is carried as its
        // EXTRA_INTENT. Its stream is a content URI under the app's provider authority, not a file
        // path.
        Intent shared = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.toString().startsWith("content://com.bravonex.pipcamera.provider/") && stream.toString().endsWith("/PIP_2.jpg"));

        // Delete asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        view.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(newer.exists());
        assertTrue(view.isFinishing());
        // the host hands the photo view's result back to the list
        shadowOf(photos).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        // After the result comes back, the list has dropped the deleted photo: one row remains,
        // and row 0 now opens the older photo.
        AppHost.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertEquals(older.getPath(), shadowOf(photos).getNextStartedActivity().getStringExtra("uriImage"));
    }

    @Test
    public void aPhotoSavedWhileAwayIsListedOnReturn() throws Exception {
        photo("PIP_1.jpg", 1_000_000L);
        MyCreatePhotosActivity photos = openFromHome();
        // The screen is paused, PIP_2 is written with a later time, and the screen is resumed. The
        // list must then be rebuilt on resume, with the new file as row 0.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(photos);
        File added = photo("PIP_2.jpg", 2_000_000L);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(photos);
        AppHost.idle();
        RecyclerView list = photos.findViewById(R.id.recyclerMyPhotos);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertEquals(added.getPath(), shadowOf(photos).getNextStartedActivity().getStringExtra("uriImage"));
    }

    @Test
    public void anEmptyFolderShowsNoData() throws Exception {
        // The folder exists but is empty, so the notice shows instead of an empty list.
        folder.mkdirs();
        MyCreatePhotosActivity photos = openFromHome();
        assertEquals(View.VISIBLE, photos.findViewById(R.id.relDataNotFound).getVisibility());
        assertEquals(View.GONE, photos.findViewById(R.id.recyclerMyPhotos).getVisibility());
    }
}
