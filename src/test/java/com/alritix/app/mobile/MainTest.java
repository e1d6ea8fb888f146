/*
 * Checks the main screen against the backend. Each test creates its own user, changes a backend
 * setting or adds data, starts main and waits for the balance view to fill. It then checks the
 * figures, dialogs, clipboard or the intent a button starts. Settings changed for a test are
 * restored in finally blocks, so later tests see the defaults.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {

    @Test
    public void showsTheBackendsFiguresAndItsButtonsOpenTheScreens() throws Exception {
        String owner = user("main-owner", "100");
        // Another user posts a task first, so that the tested user has one to take from
        // gorevlerurl and do through gorevyapurl.
        post(R.string.gorevekleurl, "type", "1", "package", "com.example.app", "total", "10", "day", "1",
                "price", "1,00", "keywords", "", "password", owner);
        String session = user("main-figures", "12.5");
        String taskId = post(R.string.gorevlerurl, "password", session).getJSONArray("tasks").getJSONObject(0).getString("tID");
        post(R.string.gorevyapurl, "tID", taskId, "tID_", "", "password", session);

        main screen = loaded(main.class, R.id.balance);
        // A credit of "12.5" must appear with two decimals after the sign. The single done task
        // must show as wgrv "1", with cgrv "0".
        assertEquals("\u20ba 12.50", text(screen, R.id.balance));
        assertEquals("0", text(screen, R.id.cgrv));
        assertEquals("1", text(screen, R.id.wgrv));

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // the same index.
        int[] buttons = {R.id.gal, R.id.gver, R.id.pcek, R.id.harektb};
        Class<?>[] screens = {gorev.class, gorevekle.class, paracek.class, finans.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        screen.findViewById(R.id.ppbtn).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Gizlilik Politikası"));
    }

    @Test
    public void aNewNoticeOpensTheNoticeListOnceAndItsRowOpensTheLink() throws Exception {
        user("main-notice", "0");
        backend.addNotice("Yeni kampanya başladı", "https://example.com/kampanya");
        main screen = loaded(main.class, R.id.balance);
        // An unseen notice must switch the notifler image to notifco2 and open the notice list by
        // itself.
        assertEquals(R.drawable.notifco2, shadowOf(((ImageView) screen.findViewById(R.id.notifler)).getDrawable()).getCreatedFromResId());
        notifi notices = startFrom(screen, notifi.class);
        RecyclerView list = notices.findViewById(R.id.notiflist);
        // The list loads in the background, so the test waits until every adapter row is laid out.
        // It then takes the last row, where the new notice is expected.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertEquals("Yeni kampanya başladı", ((TextView) row.itemView.findViewById(R.id.message)).getText().toString());
        row.itemView.performClick();
        assertEquals("https://example.com/kampanya", shadowOf(notices).getNextStartedActivity().getDataString());

        // A second start of main must open nothing, so the notice list opens only once per new
        // notice.
        assertNull(shadowOf(loaded(main.class, R.id.balance)).getNextStartedActivity());
    }

    @Test
    public void aHigherServerVersionShowsTheUpdateDialogAndAnEqualOneDoesNot() throws Exception {
        user("main-update", "0");
        backend.setSetting("version", "2");
        try {
            main screen = loaded(main.class, R.id.balance);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("G\u00fcncelleme", ((TextView) update.findViewById(R.id.dialog_title)).getText().toString());
            update.findViewById(R.id.btn_dialog).performClick();
            // The update dialog's button must open the store's details page for the app's package.
            assertEquals("market://details?id=com.alritix.app.mobile", shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            backend.setSetting("version", "1");
        }
        loaded(main.class, R.id.balance);
        // With the version back at "1", the latest dialog must not be the update dialog.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title));
    }

    @Test
    public void closingTheScreenWhileItLoadsTakesTheLoaderAlong() throws Exception {
        user("main-closed", "0");
        main screen;
        // The backend answers nothing while the test holds it, so the load is still running here.
        synchronized (backend) {
            // Goes through pause, stop and destroy while the load is blocked. The progress dialog
            // must already be hidden at that point.
            screen = Robolectric.buildActivity(main.class).setup().pause().stop().destroy().get();
            assertFalse(screen.pDialog.isShowing());
        }
        // Once the lock is released, the blocked load completes, and the test waits for it to fill
        // the balance of the destroyed screen. This covers a result that arrives after destroy.
        waitFor(() -> !text(screen, R.id.balance).isEmpty());
    }

    @Test
    public void referralButtonCopiesTheCode() throws Exception {
        String session = user("main-referral", "0");
        main screen = loaded(main.class, R.id.balance);
        screen.findViewById(R.id.refb).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal the referrer field that the backend returns under "main" for
        // the same session.
        assertEquals(post(R.string.anaurl, "password", session).getJSONObject("main").getString("referrer"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kopyaland\u0131", snackbar(screen));
    }

    @Test
    public void buyBalanceOpensWhatsAppWhenOnlineElseThePurchasePage() throws Exception {
        String session = user("main-buy", "0");
        backend.setSetting("onlinech", "1");
        backend.setSetting("whatsapp", "905551112233");
        try {
            main screen = loaded(main.class, R.id.balance);
            screen.findViewById(R.id.pyat).performClick();
            // With onlinech "1", the button must open a WhatsApp send link for the configured
            // number.
            assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone=905551112233&text="));
        } finally {
            backend.setSetting("onlinech", "0");
        }
        main screen = loaded(main.class, R.id.balance);
        screen.findViewById(R.id.pyat).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        // With onlinech back at "0", the page is pyaturl with the session appended directly, with
        // no separator added.
        assertEquals(screen.getString(R.string.pyaturl) + session, page.getDataString());
    }
}
