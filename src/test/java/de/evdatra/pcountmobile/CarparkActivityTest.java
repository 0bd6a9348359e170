/*
 * Robolectric tests for the carpark screen, each of which reaches it through a real sign-in
 * against CarparkService by way of ServiceTest.openCarpark. Small helpers walk the view tree and
 * hard-code the row layout: child 0 holds the short and long name, and child 1 holds a frame. In
 * that frame, child 0 is the pair of bars and children 1 and 2 are the free and occupied counts.
 * Tests change what is served by editing the data file or its modified time. They then trigger a
 * read by pause and resume, the refresh item or the poll timer, and idle the main looper before
 * asserting.
 */
package de.evdatra.pcountmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.evdatra.pcountmobile.view.EllipsizingTextView;

public class CarparkActivityTest extends ServiceTest {

    /** One section row: names on the left, bars and counts on the right. */
    private static ViewGroup row(CarparkActivity activity, int index) {
        // Rows follow the order of the served sections, so index 0 is the section that
        // editFirstCarpark changes through sections[0].
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bars)).getChildAt(index);
    }

    private static TextView title(ViewGroup row) {
        return (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    private static ViewGroup frame(ViewGroup row) {
        return (ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
    }

    private static View bar(ViewGroup row, int index) {
        return ((ViewGroup) frame(row).getChildAt(0)).getChildAt(index);
    }

    /**
     * The bars split their parent by layout weight. Occupied 30 and free 10 give 30/40 = 0.75 for
     * bar 0 and 10/40 = 0.25 for bar 1.
     */
    private static float weight(View bar) {
        return ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight;
    }

    /** The occupied and free counts laid over the bars. */
    private static String counts(ViewGroup row) {
        return ((TextView) frame(row).getChildAt(2)).getText() + "/" + ((TextView) frame(row).getChildAt(1)).getText();
    }

    private static void awaitDrawable(ImageView view) throws InterruptedException {
        // Polls at most 100 rounds of 50 ms, idling each round, for the logo the screen loads from
        // the service. The loop ends once a drawable is set; after five seconds the caller's
        // assertNotNull fails instead.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void occupancyShowsEverySection() throws Exception {
        ActivityController<CarparkActivity> controller = openCarpark();
        CarparkActivity activity = controller.get();

        TextView status = (TextView) activity.findViewById(R.id.textViewStatus);
        // The service sends the data file's modified time as measured_at, so the file's own time
        // gives the expected status text.
        Date measured = new Date(Files.getLastModifiedTime(data).toMillis());
        // Expected form: day.month.four-digit year, 24-hour time, then " Uhr", in the German
        // locale.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(measured) + " Uhr", status.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errorImage).getVisibility());
        // The four rows are mixed, full, empty and one whose counts the screen cannot show.
        assertEquals(4, ((ViewGroup) activity.findViewById(R.id.bars)).getChildCount());

        ViewGroup mixed = row(activity, 0);
        assertEquals("E0", title(mixed).getText().toString());
        EllipsizingTextView longName = (EllipsizingTextView) ((ViewGroup) mixed.getChildAt(0)).getChildAt(1);
        assertEquals("Ground floor, entrance Marktstrasse", longName.getText().toString());
        assertEquals(2, longName.getMaxLines());
        assertEquals("30/10", counts(mixed));
        assertEquals(0.75f, weight(bar(mixed, 0)), 0.001f);
        assertEquals(0.25f, weight(bar(mixed, 1)), 0.001f);

        ViewGroup full = row(activity, 1);
        assertEquals("40/0", counts(full));
        // Full gives the occupied bar all the weight and the free bar 0; the empty row below is
        // the reverse.
        assertEquals(1.0f, weight(bar(full, 0)), 0.001f);
        assertEquals(0f, weight(bar(full, 1)), 0.001f);

        ViewGroup empty = row(activity, 2);
        assertEquals("0/25", counts(empty));
        assertEquals(0f, weight(bar(empty, 0)), 0.001f);
        assertEquals(1.0f, weight(bar(empty, 1)), 0.001f);

        ViewGroup unknown = row(activity, 3);
        // In this row, the first child of the bar area is a TextView with the unknown-data message
        // in place of a bar.
        assertEquals(activity.getString(R.string.error_unknown_data), ((TextView) bar(unknown, 0)).getText().toString());

        ImageView logo = (ImageView) activity.findViewById(R.id.logo);
        awaitDrawable(logo);
        assertNotNull(logo.getDrawable());

        // Data older than three minutes shows the error sign and red status text once read again.
        Files.setLastModifiedTime(data, FileTime.fromMillis(System.currentTimeMillis() - 10 * 60000));
        // Pause and resume make the screen read the occupation again, and idle applies that
        // result.
        controller.pause().resume();
        idle();
        ImageView errorSign = (ImageView) activity.findViewById(R.id.errorImage);
        assertEquals(View.VISIBLE, errorSign.getVisibility());
        // getCreatedFromResId tells which drawable was set, separating the old-data sign here from
        // the disconnect sign in the refresh test.
        assertEquals(R.drawable.error, shadowOf(errorSign.getDrawable()).getCreatedFromResId());
        assertEquals(Color.RED, status.getCurrentTextColor());
        // Each test ends with pause, which the timer test shows stops polling.
        controller.pause();
    }

    @Test
    public void refreshRedrawsAndShowsLostConnection() throws Exception {
        ActivityController<CarparkActivity> controller = openCarpark();
        CarparkActivity activity = controller.get();

        editFirstCarpark(carpark -> carpark.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("free_spots", 2));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The spinner is put up from the task's thread through the main looper, before its result.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View spinner = activity.findViewById(R.id.refreshingImageLayoutId);
        assertNotNull(spinner);
        assertNotNull(spinner.getAnimation());
        // Idling delivers the task's result: the first row shows the new free count and the
        // spinner layout is gone from the tree.
        idle();
        assertEquals("30/2", counts(row(activity, 0)));
        assertNull(activity.findViewById(R.id.refreshingImageLayoutId));

        // Nulling the field keeps ServiceTest.stopService from stopping the service twice. The
        // next refresh cannot connect and shows the disconnect sign.
        service.stop();
        service = null;
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        ImageView errorSign = (ImageView) activity.findViewById(R.id.errorImage);
        assertEquals(View.VISIBLE, errorSign.getVisibility());
        assertEquals(R.drawable.disconnect, shadowOf(errorSign.getDrawable()).getCreatedFromResId());
        controller.pause();
    }

    @Test
    public void timerPollsWhileShownAndStopsOnPause() throws Exception {
        // Set before opening, so the first occupation read already carries a one-second poll
        // interval.
        editFirstCarpark(carpark -> carpark.addProperty("polling_seconds", 1));
        ActivityController<CarparkActivity> controller = openCarpark();
        CarparkActivity activity = controller.get();

        editFirstCarpark(carpark -> carpark.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("free_spots", 3));
        // Real time has to pass for the one-second poll to fire; idle then applies what it read.
        Thread.sleep(1500);
        idle();
        assertEquals("30/3", counts(row(activity, 0)));

        controller.pause();
        editFirstCarpark(carpark -> carpark.getAsJsonArray("sections").get(0).getAsJsonObject().addProperty("free_spots", 4));
        Thread.sleep(1500);
        idle();
        // Still 3 and not 4, which shows that no poll ran while paused.
        assertEquals("30/3", counts(row(activity, 0)));
    }

    @Test
    public void infoShowsTheCarparkTextWithLinks() throws Exception {
        ActivityController<CarparkActivity> controller = openCarpark();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_info);
        controller.pause();
        // The intent queued by the info item is handed to buildActivity, so InfoActivity gets
        // exactly what the item passed.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, nextStarted()).setup().get();

        TextView text = (TextView) info.findViewById(R.id.infotext);
        assertTrue(text.getText().toString().contains("Open day and night."));
        // The link in the info HTML must become a URLSpan, and LinkMovementMethod makes it respond
        // to taps.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://www.parking-host.example:3000/altstadt", links[0].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        ImageView logo = (ImageView) info.findViewById(R.id.logoinfo);
        awaitDrawable(logo);
        assertNotNull(logo.getDrawable());

        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void upFinishesAndLostStateReturnsToLogin() throws Exception {
        ActivityController<CarparkActivity> controller = openCarpark();
        shadowOf(controller.get()).clickMenuItem(android.R.id.home);
        assertTrue(controller.get().isFinishing());
        controller.pause();

        // With no carpark in Manager, as after state is lost, CarparkActivity starts LoginActivity
        // instead of showing data.
        Manager.getInstance().setCarpark(null);
        Robolectric.buildActivity(CarparkActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
