package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.PIPStyleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreFramesActivityTest extends AppHost {

    /** The home screen's more frames button, once the server's list is in. */
    private static MoreFramesActivity openMoreFrames() throws Exception {
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        home.findViewById(R.id.tv_more_frames).performClick();
        MoreFramesActivity frames = (MoreFramesActivity) AppHost.next(home);
        // The list arrives from another thread, so a single idle is not enough; waitUntil keeps
        // running the main looper until the recycler has an adapter, or fails after ten seconds.
        AppHost.waitUntil(() -> ((RecyclerView) frames.findViewById(R.id.recyclerFrames)).getAdapter() != null);
        return frames;
    }

    private static View frame(Activity frames, int position) {
        // Idling first lets a pending layout bind the rows. An unbound position has no view
        // holder, so asking for a row that is not laid out fails here with a NullPointerException.
        AppHost.idle();
        return ((RecyclerView) frames.findViewById(R.id.recyclerFrames)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A frame counts as downloaded only when its icon, frame and mask files all exist. Numbers
     * start at 1, so the row at position 1 is frame 2.
     */
    private static boolean downloaded(int number) {
        File storage = Environment.getExternalStorageDirectory();
        return new File(storage, "/.PIPCamera/Icons/iOnline" + number).exists()
                && new File(storage, "/.PIPCamera/Frames/onlineFrame" + number).exists()
                && new File(storage, "/.PIPCamera/Masks/onlineMask" + number).exists();
    }

    @Test
    public void aDownloadedFrameOpensTheCameraOnIt() throws Exception {
        MoreFramesActivity frames = openMoreFrames();
        // The stub list holds three frames. Row 1's select overlay is still visible because its
        // frame has not been downloaded yet.
        assertEquals(3, ((RecyclerView) frames.findViewById(R.id.recyclerFrames)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, frame(frames, 1).findViewById(R.id.view_select).getVisibility());

        frame(frames, 1).performClick();
        // The completed notice shows when the download has finished; the click on row 1 writes the
        // files numbered 2.
        AppHost.waitUntil(() -> frames.findViewById(R.id.tv_completed).getVisibility() == View.VISIBLE);
        assertTrue(downloaded(2));
        assertEquals(View.GONE, frame(frames, 1).findViewById(R.id.view_select).getVisibility());

        // A second click on the frame, now downloaded, opens the camera instead of downloading it
        // again.
        frame(frames, 1).performClick();
        PIPCamActivity camera = (PIPCamActivity) AppHost.next(frames);
        assertEquals("More Frames", camera.getIntent().getStringExtra("FromMain"));
        assertEquals("ON", camera.getIntent().getStringExtra("Internet"));
        assertEquals("onlineFrame2", camera.getIntent().getStringExtra("shortingPositionByName"));
        // the camera shows it selected, first among the styles
        assertEquals(0, ((PIPStyleAdapter) ((RecyclerView) camera.findViewById(R.id.recyclerPIPStyle)).getAdapter()).selectedPos);
        // The chosen frame's file is first in the camera's frame list, which is consistent with
        // selectedPos being 0.
        assertEquals("onlineFrame2", new File(camera.arrFrame.get(0).getPathString()).getName());
    }

    @Test
    public void twoDownloadsAtOnceEachMarkTheirOwnFrame() throws Exception {
        MoreFramesActivity frames = openMoreFrames();
        // Both clicks land before either download ends. The wait needs both file sets and the
        // progress indicator gone, so each row's overlay is checked only after both downloads have
        // finished.
        frame(frames, 0).performClick();
        frame(frames, 2).performClick();
        AppHost.waitUntil(() -> downloaded(1) && downloaded(3) && frames.findViewById(R.id.avi).getVisibility() == View.GONE);
        // One more idle applies any rebind posted when the last download ended.
        AppHost.idle();
        assertEquals(View.GONE, frame(frames, 0).findViewById(R.id.view_select).getVisibility());
        assertEquals(View.GONE, frame(frames, 2).findViewById(R.id.view_select).getVisibility());
    }

    @Test
    public void aRowRedrawnOfflineShowsNoOtherFramesIcon() throws Exception {
        MoreFramesActivity frames = openMoreFrames();
        frame(frames, 0).performClick();
        AppHost.waitUntil(() -> downloaded(1) && frames.findViewById(R.id.avi).getVisibility() == View.GONE);
        // the network drops as the next download ends: the rows are redrawn offline
        frame(frames, 2).performClick();
        // The active network is cleared right after the click, while the second download is still
        // running, so the rows are redrawn with no network.
        shadowOf((ConnectivityManager) frames.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.waitUntil(() -> downloaded(3) && frames.findViewById(R.id.avi).getVisibility() == View.GONE);
        // The redrawn row shows no icon drawable at all.
        assertNull(((ImageView) frame(frames, 2).findViewById(R.id.ivSticker)).getDrawable());
    }

    @Test
    public void offlineTheNoFramesNoticeShows() throws Exception {
        AppHost.useContentServer();
        Activity home = AppHost.launch();
        // The network is dropped before the button is clicked, so the frames screen starts offline
        // and shows its notice instead of the list.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.tv_more_frames).performClick();
        Activity frames = AppHost.next(home);
        assertEquals(View.VISIBLE, frames.findViewById(R.id.relDataNotFound).getVisibility());
        assertEquals(View.GONE, frames.findViewById(R.id.recyclerFrames).getVisibility());
    }
}
