/*
 * Robolectric tests for the sign-in screen against CarparkService. They cover the field checks,
 * wrong and unknown logins, a lost connection, autostart from the stored login, sign-out and the
 * saved-login list. Each test drives the screen through ServiceTest's launch, type and signIn
 * helpers and reads field errors through error(). nextStarted removes one queued intent per call,
 * so tests drain earlier intents before checking for a later one.
 */
package de.evdatra.pcountmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServiceTest {

    /**
     * getError is null when no error is set; toString lets assertEquals compare it with a string
     * resource.
     */
    private static String error(LoginActivity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    private static ViewGroup rows(LoginActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.login_form_container_last_logins);
    }

    @Test
    public void signInOpensCarparkWithTheServiceData() {
        // The assertions below show that once sign-in has queued CarparkActivity, Manager already
        // holds the description, the four sections and the logo.
        signIn("altstadt", "secret1");

        Intent started = nextStarted();
        assertEquals(CarparkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Parkhaus Altstadt", Manager.getInstance().getCarparkInformation().getTitle());
        assertEquals(4, Manager.getInstance().getCarpark().getSections().size());
        assertNotNull(Manager.getInstance().getLogo());
    }

    @Test
    public void signInErrors() {
        LoginActivity activity = launch();
        String required = activity.getString(R.string.error_field_required);
        String incorrect = activity.getString(R.string.error_incorrect_credentials);

        type(activity, "altstadt", "");
        activity.findViewById(R.id.sign_in_button).performClick();
        // The empty and short-password cases are checked without idling, so their errors are set
        // during the click itself.
        assertEquals(required, error(activity, R.id.password));

        type(activity, "", "secret1");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(required, error(activity, R.id.carpark));

        type(activity, "altstadt", "abc");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_password), error(activity, R.id.password));

        // The keyboard's login action submits as the button does.
        type(activity, "altstadt", "wrong-password");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(R.id.login);
        // The service answers 401 for a wrong password and 404 for an unknown sid, which
        // JSONParser turns into separate exceptions. Both show the same message on both fields, so
        // the screen does not tell which part was wrong.
        idle();
        assertEquals(incorrect, error(activity, R.id.carpark));
        assertEquals(incorrect, error(activity, R.id.password));

        type(activity, "nowhere", "secret1");
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
        assertEquals(incorrect, error(activity, R.id.carpark));
        assertEquals(incorrect, error(activity, R.id.password));

        service.stop();
        service = null;
        type(activity, "altstadt", "secret1");
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
        // A refused connection gives a toast, no field error and no started activity.
        assertEquals(activity.getString(R.string.noconnection), ShadowToast.getTextOfLatestToast());
        // The incorrect-credentials error from the previous attempt is cleared when a new attempt
        // starts.
        assertNull(error(activity, R.id.carpark));
        assertNull(nextStarted());
    }

    @Test
    public void autostartSignsInWithTheStoredLogin() {
        LoginActivity first = signIn("altstadt", "secret1");
        nextStarted();

        // getAll().toString() lists every stored key and value, so a readable sid or password
        // anywhere in the file would be found.
        String stored = first.getPreferences(Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains("secret1"));
        assertFalse(stored.contains("altstadt"));

        // The second launch fills both fields from the stored login and signs in by itself.
        // Because launch idles, the CarparkActivity intent is already queued.
        LoginActivity second = launch();
        assertEquals("altstadt", ((EditText) second.findViewById(R.id.carpark)).getText().toString());
        assertEquals("secret1", ((EditText) second.findViewById(R.id.password)).getText().toString());
        assertEquals(CarparkActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheAutostartLoginOnly() {
        LoginActivity activity = signIn("altstadt", "secret1");
        nextStarted();

        activity.findViewById(R.id.sign_out_button).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.carpark)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());

        // After sign-out, a launch neither autostarts nor fills the password, yet the login stays
        // in the saved list as one row.
        LoginActivity next = launch();
        assertNull(nextStarted());
        assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertEquals(1, rows(next).getChildCount());
    }

    @Test
    public void savedLoginsAreListedUsedAndDeleted() {
        signIn("altstadt", "secret1");
        LoginActivity activity = signIn("bahnhof", "secret2");
        // Signing out stops autostart, so the relaunch below stays on the login screen.
        // clearNextStartedActivities drops the intents the two sign-ins queued.
        activity.findViewById(R.id.sign_out_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        activity = launch();
        assertEquals(2, rows(activity).getChildCount());
        assertEquals("altstadt", ((TextView) rows(activity).getChildAt(0).findViewById(R.id.login_item_view_text)).getText().toString());

        // Clicking a row signs in with that saved login, as the sid in Manager shows.
        rows(activity).getChildAt(0).performClick();
        idle();
        assertNotNull(nextStarted());
        assertEquals("altstadt", Manager.getInstance().getCarparkInformation().getSid());

        rows(activity).getChildAt(0).findViewById(R.id.delete_iv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.surequestion), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the row; the positive one below removes it and leaves bahnhof.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows(activity).getChildCount());

        rows(activity).getChildAt(0).findViewById(R.id.delete_iv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows(activity).getChildCount());
        assertEquals("bahnhof", ((TextView) rows(activity).getChildAt(0).findViewById(R.id.login_item_view_text)).getText().toString());

        // The row click above signed in again, so the next launch would autostart; signing out
        // first keeps the list visible, and the deletion stays.
        activity.findViewById(R.id.sign_out_button).performClick();
        assertEquals(1, rows(launch()).getChildCount());
    }
}
