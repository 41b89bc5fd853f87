/*
 * Tests the share screen opened with a saved image's Uri string, the way the editors open it.
 * Tapping a target builds a send intent for one package with a content Uri the receiver can read.
 * With checkActivities on, a target whose app cannot be resolved shows a toast and starts nothing.
 * The home button returns to MainActivity.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends AppHost {

    @Test
    public void aTargetSendsTheSavedImage() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "PIP Camera/PIP_1.jpg");
        saved.getParentFile().mkdirs();
        // Three arbitrary bytes; only the length read back through the Uri matters.
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        // what the editors do after a save
        Intent open = new Intent().putExtra("uriImage", Uri.fromFile(saved).toString());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        AppHost.idle();
        RecyclerView targets = share.findViewById(R.id.recyclerViewShare);

        // Target position 1 sends to a fixed package.
        targets.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.idle();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri, not the file Uri passed in, so the receiving app reads it
        // through a provider.
        assertEquals("content", stream.getScheme());
        // the receiving app reads the image through the Uri (the host can't close what it opened)
        assertEquals(3, share.getContentResolver().openInputStream(stream).readAllBytes().length);

        // With checkActivities on, starting an intent that no installed activity resolves fails as
        // it would on a device.
        shadowOf(share.getApplication()).checkActivities(true);
        targets.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppHost.idle();
        // Target position 3's app cannot be resolved, so the share screen shows its not-installed
        // message.
        assertEquals(share.getString(R.string.err_twitter_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.ivHome).performClick();
        AppHost.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }
}
