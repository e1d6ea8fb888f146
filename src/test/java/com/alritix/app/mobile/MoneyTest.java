/*
 * Robolectric tests of the paracek withdrawal form. Each test creates a user with a starting
 * balance through user() and waits for the form to fill its balance label. It then picks amounts
 * with buttons, submits with iskayit, and checks the labels, the snackbar and the server's own
 * record read back through post(). The first test follows one withdrawal into the pays and finans
 * lists; the others check that an amount above the balance and an empty IBAN are refused.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTest {

    @Test
    public void withdrawalLeavesTheBalanceAndShowsInPaymentsAndMovements() throws Exception {
        String session = user("money-withdraw", "100");
        paracek screen = loaded(paracek.class, R.id.kbakiye);
        assertEquals("\u20ba 100.00", text(screen, R.id.kbakiye));
        assertEquals("\u20ba 0.00", text(screen, R.id.cbakiye));
        // otuzbes puts the whole balance, 100.00 here, in ctutar.
        screen.findViewById(R.id.otuzbes).performClick();
        assertEquals("100.00", text(screen, R.id.ctutar));
        ((TextView) screen.findViewById(R.id.isim)).setText("Ayşe Yılmaz");
        ((TextView) screen.findViewById(R.id.iban)).setText("TR330006100519786457841326");
        // bes then replaces that amount: the checks below expect 20.00 taken, which leaves 80.00
        // of the 100.00.
        screen.findViewById(R.id.bes).performClick();
        screen.findViewById(R.id.iskayit).performClick();
        // The labels change only once the server answers, so the test waits on one label before
        // reading the rest.
        waitFor(() -> "\u20ba 80.00".equals(text(screen, R.id.kbakiye)));
        assertEquals("\u20ba 20.00", text(screen, R.id.cbakiye));
        assertEquals("Ödeme talebiniz alındı", snackbar(screen));
        JSONObject user = post(R.string.anaurl, "password", session).getJSONObject("user");
        assertEquals("80.00", user.getString("balance"));
        assertEquals("20.00", user.getString("paid"));

        pays payments = startFrom(screen, pays.class);
        // Payments hold only the withdrawal. Movements also hold the starting 100.00 as their
        // first row, followed by the withdrawal as -20.00.
        waitFor(() -> payments.payments.size() == 1);
        assertEquals("20.00", payments.payments.get(0).getAmount());
        finans movements = start(finans.class);
        waitFor(() -> movements.payments.size() == 2);
        assertEquals("100.00", movements.payments.get(0).getAmount());
        assertEquals("-20.00", movements.payments.get(1).getAmount());
        // A newly loaded form shows the IBAN again, which proves it was stored with the
        // withdrawal.
        assertEquals("TR330006100519786457841326", text(loaded(paracek.class, R.id.kbakiye), R.id.iban));
    }

    @Test
    public void anAmountAboveTheBalanceIsRefusedAndTheFormKept() throws Exception {
        user("money-over", "10");
        paracek screen = loaded(paracek.class, R.id.kbakiye);
        ((TextView) screen.findViewById(R.id.iban)).setText("TR330006100519786457841326");
        screen.findViewById(R.id.yirmi).performClick();
        screen.findViewById(R.id.iskayit).performClick();
        waitFor(() -> "Bakiyeniz yetersiz".equals(snackbar(screen)));
        // Refused with only 10 held: the 50 asked for stays in the field and no other screen is
        // started.
        assertEquals("50", text(screen, R.id.ctutar));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // otuzbes then asks for the whole 10, which succeeds and leaves 0.00.
        screen.findViewById(R.id.otuzbes).performClick();
        screen.findViewById(R.id.iskayit).performClick();
        waitFor(() -> "\u20ba 0.00".equals(text(screen, R.id.kbakiye)));
        assertEquals(4, screen.params.size());
    }

    @Test
    public void anEmptyIbanPostsNothing() throws Exception {
        String session = user("money-empty", "10");
        paracek screen = loaded(paracek.class, R.id.kbakiye);
        screen.findViewById(R.id.bes).performClick();
        screen.findViewById(R.id.iskayit).performClick();
        // The message is read without waiting, so the form refuses before any request is made, and
        // the server's payment list stays empty.
        assertEquals("Lütfen tüm alanları doldurunuz", snackbar(screen));
        assertEquals(0, post(R.string.odemeurl, "password", session).getJSONArray("payments").length());
    }
}
