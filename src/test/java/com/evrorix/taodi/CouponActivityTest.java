/*
 * Drives CouponActivity in Robolectric against the stub server by typing a code, tapping confirm
 * and reading the resulting dialog. The tests check that malformed codes fail without a server
 * call, that only a code the stub marks paid turns ads off, and that a failed request refuses the
 * code. They also check that "__AD" turns ads back on and that the hint opens the buy page.
 */
package com.evrorix.taodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.evrorix.taodi.Activity.CouponActivity;
import com.evrorix.taodi.manager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class CouponActivityTest extends AppTest {
    private CouponActivity coupon;

    @Before
    public void openCoupon() {
        coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
    }

    private void enter(String code) {
        ((EditText) coupon.findViewById(R.id.inputText)).setText(code);
        coupon.findViewById(R.id.confirmButton).performClick();
    }

    /** Waits out the progress dialog for the server's verdict. */
    private String verdict() throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        // A server check shows a ProgressDialog first, so the latest dialog must be that one
        // before the test waits on it.
        assertTrue(progress instanceof ProgressDialog);
        await(() -> !progress.isShowing());
        return dialogMessage();
    }

    @Test
    public void codesAreCheckedLocallyThenByTheServer() throws Exception {
        enter("AB C1");
        // The space breaks the letters-and-digits form, so no progress dialog appears and the
        // error shows at once.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(coupon.getString(R.string.action_noad_code_error), dialogMessage());

        enter("ABC123");
        assertEquals(coupon.getString(R.string.action_noad_code_error), verdict());
        assertTrue(AdManager.getInstance().shouldAdShow());

        StubServer.markPaid("PAID88");
        enter("PAID88");
        assertEquals(coupon.getString(R.string.hint_ad_removed), verdict());
        assertFalse(AdManager.getInstance().shouldAdShow());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks already queued on the main looper before checking that the activity is
        // finishing.
        idleFor(0);
        assertTrue(coupon.isFinishing());
    }

    @Test
    public void unreachableServerRefusesTheCode() throws Exception {
        // Port 1 on the local host is expected to refuse connections, so ApiResult.get returns a
        // result with no JSON, which is never a success.
        System.setProperty("taodi.server", "http://127.0.0.1:1");
        enter("PAID88");
        assertEquals(coupon.getString(R.string.action_noad_code_error), verdict());
        assertTrue(AdManager.getInstance().shouldAdShow());
    }

    @Test
    public void adCodeTurnsAdsBackOn() {
        AdManager.getInstance().setAdShow(false);
        enter("__AD");
        assertTrue(AdManager.getInstance().shouldAdShow());
        assertTrue(coupon.isFinishing());
    }

    @Test
    public void hintOpensTheBuyPage() {
        coupon.findViewById(R.id.hintTextView).performClick();
        Intent buy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The query keys come out sorted, action before title, because encodeUrl copies params
        // into a TreeMap; the title is percent-encoded UTF-8.
        assertEquals(server + "/web/coupon.php?action=buy&title=%E5%8E%BB%E9%99%A4%E5%B9%BF%E5%91%8A", buy.getDataString());
    }
}
