/*
 * Robolectric tests of doing another user's task from the gorev list. postTask has one user post a
 * task straight to the server, then creates a second user whose session the screens use. tap finds
 * the task's row, sends it a real touch, and returns the row count so callers can wait for the row
 * to go. The tests cover the keyword dialog with its delayed store link, a refusal when the task
 * was already done through the server, and the review page opened for a maps task.
 */
package com.alritix.app.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alritix.app.helper.model.Task;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTest {

    /** User A posts a task; user B, whose session the app then holds, sees it. */
    private static String postTask(String gid, String type, String packageName, String keywords) throws Exception {
        // Five completions at 1.00 each, within the owner's 100 balance.
        String owner = user(gid + "-a", "100");
        post(R.string.gorevekleurl, "type", type, "package", packageName, "total", "5", "day", "3", "price", "1.00",
                "keywords", keywords, "password", owner);
        user(gid + "-b", "0");
        return owner;
    }

    /** A real tap on the row of the task with this package; returns how many rows there were. */
    private static int tap(RecyclerView list, List<Task> tasks, String packageName) throws Exception {
        // The list fills only after a request, so the test waits until the task is there; the
        // search loop below then finds it.
        waitFor(() -> tasks.stream().anyMatch(task -> task.getPackageName().equals(packageName)));
        int position = 0;
        while (!tasks.get(position).getPackageName().equals(packageName)) {
            position++;
        }
        list.scrollToPosition(position);
        // Lets the list lay out after scrolling; a row not yet laid out has no view holder, and
        // the next line would fail on null.
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getX and getY are relative to the row's parent, the list, so this gives the row's centre
        // in the list's own touch coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point go through the list's own touch handling,
        // unlike performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return tasks.size();
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void taskOfAnotherUserIsDoneWithItsKeywordsAndShowsInTheHistory() throws Exception {
        String owner = postTask("task-done", "1", "com.example.review", "#güzel, #hızlı");
        gorev screen = start(gorev.class);
        int rows = tap(screen.taskList, screen.tasks, "com.example.review");
        // The done task drops out of the list, and the owner's posted task counts one completion.
        waitFor(() -> screen.tasks.size() == rows - 1);
        assertEquals("1", post(R.string.gorevlerimvurl, "password", owner).getJSONArray("tasks").getJSONObject(0).getString("current"));

        Dialog keywords = ShadowDialog.getLatestDialog();
        assertEquals("Anahtar Kelimeler", ((TextView) keywords.findViewById(R.id.dialog_title)).getText().toString());
        // The keywords come back as lines led by "- ", with the '#' and the comma gone.
        assertTrue(((TextView) keywords.findViewById(R.id.text_dialog)).getText().toString().startsWith("- güzel\n- hızlı\n"));
        keywords.findViewById(R.id.btn_dialog).performClick();
        // The store link opens between 1.9 and 2.1 seconds after the dialog button: there is
        // nothing at 1900 ms, and the intent is there at 2100 ms.
        idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(screen).getNextStartedActivity());
        idleFor(Duration.ofMillis(200));
        assertEquals("market://details?id=com.example.review", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.ggor).performClick();
        agorev history = startFrom(screen, agorev.class);
        // A task in the done history still opens its store page.
        tap(history.taskList, history.tasks, "com.example.review");
        assertEquals("market://details?id=com.example.review", shadowOf(history).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTaskDoneAlreadyIsRefusedWithTheServersMessageAndKept() throws Exception {
        postTask("task-twice", "1", "com.example.twice", "");
        gorev screen = start(gorev.class);
        waitFor(() -> screen.tasks.stream().anyMatch(task -> task.getPackageName().equals("com.example.twice")));
        Task task = screen.tasks.stream().filter(t -> t.getPackageName().equals("com.example.twice")).findFirst().get();
        // The task is done through the server after the list has loaded, so its row is still shown
        // when tapped.
        post(R.string.gorevyapurl, "tID", task.getTaskId(), "tID_", task.getId(), "password", screen.password);

        int rows = tap(screen.taskList, screen.tasks, "com.example.twice");
        waitFor(() -> "Bu görevi zaten yaptınız".equals(snackbar(screen)));
        // The refused task stays in the list.
        assertEquals(rows, screen.tasks.size());
    }

    @Test
    public void aMapsTaskOpensItsReviewPage() throws Exception {
        postTask("task-maps", "2", "AbCdEf12", "");
        gorev screen = start(gorev.class);
        int rows = tap(screen.taskList, screen.tasks, "AbCdEf12");
        waitFor(() -> screen.tasks.size() == rows - 1);
        // Lets the delayed launch run; the review address is built from the package.
        idleFor(Duration.ofSeconds(2));
        assertEquals("https://g.page/AbCdEf12/review?rc", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
