package com.aldedor.cryptoertalk.arbitragetrading;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.aldedor.cryptoertalk.JobTestBase;
import com.aldedor.cryptoertalk.MainActivity;
import com.aldedor.cryptoertalk.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 and J29: saving a pair shows the wait dialog until the trading table has it. */
public class TradingProgressTest extends JobTestBase {

    /** Opens a trading screen from the drawer and waits for the first broker's markets. */
    private View openWithMarkets(int navItemId) throws InterruptedException {
        MainActivity main = startMain(signUp("ann@example.com", "ann", "Ann Lee"));
        tapDrawerItem(main, navItemId);
        View screen = shownIn(main).getView();
        Spinner pairs = screen.findViewById(R.id.arbireage_spinner_currency1);
        for (int i = 0; i < 100 && (pairs.getAdapter() == null || pairs.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertTrue(pairs.getAdapter().getCount() > 0);
        return screen;
    }

    private static void submitShowsWaitDialogUntilSaved(View screen) throws InterruptedException {
        screen.findViewById(R.id.arbitrage_btn_submit).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("Please Wait", shadowOf(dialog).getMessage().toString());
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            idleFor(50);
        }
        assertFalse(dialog.isShowing());
        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arbitrageSubscribeShowsWaitDialog() throws InterruptedException {
        submitShowsWaitDialogUntilSaved(openWithMarkets(R.id.nav_arbitrage));
    }

    @Test
    public void priceAlertSubmitShowsWaitDialog() throws InterruptedException {
        View screen = openWithMarkets(R.id.nav_price_alerts);
        ((EditText) screen.findViewById(R.id.price_alert_edit_price)).setText("0.05");
        submitShowsWaitDialogUntilSaved(screen);
    }
}
