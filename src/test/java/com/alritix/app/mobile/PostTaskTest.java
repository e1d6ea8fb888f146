/*
 * Robolectric tests of the gorevekle task form, opened from main once main has loaded the balance.
 * submit fills the link, taps iskayit and returns the snackbar text, and the balance is read back
 * from the server to see what each post charged. The first test posts an app task and a maps task.
 * A second user then does the maps task directly through the server, and the owner follows its
 * progress in vgorev and vgorevdetay. The second test checks three refusals that leave the balance
 * untouched.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.SessionStore;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostTaskTest extends AppTest {

    /** The form, opened from main once main has loaded the balance. */
    private static gorevekle form(String gid, String balance) throws Exception {
        user(gid, balance);
        main home = loaded(main.class, R.id.balance);
        home.findViewById(R.id.gver).performClick();
        return startFrom(home, gorevekle.class);
    }

    /**
     * Registers the package with Robolectric's package manager so the form can see it as
     * installed; the second test expects appyok for a package left unregistered.
     */
    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String submit(gorevekle screen, String link) throws Exception {
        ((TextView) screen.findViewById(R.id.appadi)).setText(link);
        screen.findViewById(R.id.iskayit).performClick();
        waitFor(() -> snackbar(screen) != null);
        String shown = snackbar(screen);
        // Advances the main looper five seconds so this snackbar is gone before the next submit,
        // which then waits for its own message instead of returning this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shown;
    }

    private static String balance(String session) throws Exception {
        return post(R.string.anaurl, "password", session).getJSONObject("user").getString("balance");
    }

    @Test
    public void postsAnAppAndAMapsTaskAndFollowsTheirProgress() throws Exception {
        gorevekle screen = form("post-owner", "500");
        String owner = screen.password;
        installed("com.example.posted");
        screen.findViewById(R.id.happ).performClick();
        // The total shown for the app task with 500 held is exactly what gets charged: 500.00 -
        // 200.00 = 300.00.
        assertEquals("200.00", text(screen, R.id.textToplam));
        ((TextView) screen.findViewById(R.id.appkey)).setText("#harika");
        assertEquals("Göreviniz eklendi", submit(screen, "https://play.google.com/store/apps/details?id=com.example.posted"));
        assertEquals("", text(screen, R.id.appadi));
        assertEquals("300.00", balance(owner));

        screen.findViewById(R.id.hmap).performClick();
        ((SeekBar) screen.findViewById(R.id.dseekBar)).setProgress(4);
        assertEquals("5.60", text(screen, R.id.textToplam));
        assertEquals("Göreviniz eklendi", submit(screen, "https://goo.gl/maps/XyZ123?g_st=ic"));
        // The maps task is charged by its shown total as well: 300.00 - 5.60 = 294.40.
        assertEquals("294.40", balance(owner));
        assertEquals(7, screen.params.size());

        // A second user does only the open task whose package the form took from the maps link,
        // XyZ123.
        String doer = user("post-doer", "0");
        JSONArray open = post(R.string.gorevlerurl, "password", doer).getJSONArray("tasks");
        for (int i = 0; i < open.length(); i++) {
            if (open.getJSONObject(i).getString("package").equals("XyZ123")) {
                post(R.string.gorevyapurl, "tID", open.getJSONObject(i).getString("tID"), "tID_", "", "password", doer);
            }
        }
        // user() left the doer's session stored, so the owner's session is saved back before the
        // owner's own lists are opened.
        SessionStore.save(RuntimeEnvironment.getApplication(), owner);

        screen.findViewById(R.id.ggor).performClick();
        vgorev mine = startFrom(screen, vgorev.class);
        // The owner's tasks come back in posting order: the app task first, the maps task second.
        waitFor(() -> mine.tasks.size() == 2);
        assertEquals("com.example.posted", mine.tasks.get(0).getPackageName());
        assertEquals("XyZ123", mine.tasks.get(1).getPackageName());
        // The rows must be laid out before a view holder exists for position 1 to click.
        waitFor(() -> mine.taskList.getChildCount() == 2);
        mine.taskList.findViewHolderForAdapterPosition(1).itemView.performClick();
        vgorevdetay detail = startFrom(mine, vgorevdetay.class);
        // One row is expected, with one of four done; 1 * 100 / 4 gives 25 percent, shown as 1/4.
        waitFor(() -> detail.items.size() == 1);
        assertEquals("1", detail.items.get(0).getCurrent());
        assertEquals("4", detail.items.get(0).getTotal());
        assertEquals("25", detail.items.get(0).getPercent());
        RecyclerView rows = detail.findViewById(R.id.vgrvdetay);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("1/4", ((TextView) rows.getChildAt(0).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aBadLinkAMissingAppAndAShortBalanceEachPostNothing() throws Exception {
        gorevekle screen = form("post-refused", "50");
        installed("com.example.costly");
        screen.findViewById(R.id.happ).performClick();
        // Each submit is refused in turn: a link of the wrong form, an app not installed, and then
        // an installed app costing more than the 50 held.
        assertEquals(screen.getString(R.string.urlformath), submit(screen, "https://example.com/app"));
        assertEquals(screen.getString(R.string.appyok), submit(screen, "https://play.google.com/store/apps/details?id=com.example.missing"));
        assertEquals(screen.getString(R.string.blcyok), submit(screen, "https://play.google.com/store/apps/details?id=com.example.costly"));
        // Nothing was posted and nothing was charged.
        assertEquals(0, post(R.string.gorevlerimvurl, "password", screen.password).getJSONArray("tasks").length());
        assertEquals("50.00", balance(screen.password));
    }
}
