/*
 * Tests the remove-ads purchase dialog as a fragment of the home screen. setUp launches home
 * through AppHost's content server for each test. openDialog taps the button, idles so the
 * fragment commits, and returns the dialog's view found by its tag. The subscription that
 * UserHelperApp reports decides which controls show: a basic user gets the price and a buy button,
 * and a paid user gets the pro layout instead.
 */
package com.bravonex.pipcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bravonex.pipcamera.AppHost;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.activity.PrivacyPolicy;
import com.melbera.college.storymaker.support.UserHelperApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseSelectionTest extends AppHost {
    /**
     * Reassigned in every setUp, so no test sees another's home screen.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        AppHost.useContentServer();
        home = (MainActivity) AppHost.launch();
    }

    private View openDialog() {
        home.findViewById(R.id.tv_remove_ads).performClick();
        // Idling lets the dialog's fragment transaction commit; without it the tag lookup finds
        // nothing and getView throws.
        AppHost.idle();
        PurchaseSelection dialog = (PurchaseSelection) home.getSupportFragmentManager().findFragmentByTag("PurchaseSelection");
        return dialog.getView();
    }

    @Test
    public void buyingAsABasicUserIsNotPurchasedAndThePolicyAndCloseWork() {
        View dialog = openDialog();
        assertEquals(UserHelperApp.getPrice(), ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        // A non-empty price keeps the equality above from passing on two empty strings.
        assertFalse(UserHelperApp.getPrice().isEmpty());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_buy_now).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lin_pro_purchase).getVisibility());

        dialog.findViewById(R.id.tv_buy_now).performClick();
        AppHost.idle();
        // In the test host a buy attempt is reported as not purchased, and the subscription stays
        // basic.
        assertEquals(home.getString(R.string.txt_not_purchased), ShadowToast.getTextOfLatestToast());
        assertEquals("basic", UserHelperApp.getSubscription());

        Spanned declaration = (Spanned) ((TextView) dialog.findViewById(R.id.tv_declaration)).getText();
        // Runs the declaration's first clickable span directly, as a tap on that part of the text
        // would.
        declaration.getSpans(0, declaration.length(), ClickableSpan.class)[0].onClick(dialog);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        assertEquals(home.getString(R.string.privacy_policy), policy.getStringExtra("type"));

        dialog.findViewById(R.id.iv_close).performClick();
        AppHost.idle();
        // After close and an idle, the fragment is no longer registered under its tag.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("PurchaseSelection"));
    }

    @Test
    public void aPaidUserSeesHoldAndRestore() {
        // The subscription is set before the dialog opens, because the dialog reads it when it
        // builds its view.
        UserHelperApp.setSubscription("premium");
        View dialog = openDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_buy_now).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lin_pro_purchase).getVisibility());
    }
}
