/*
 * Base class for the Robolectric tests. Before each test it clears Manager's carpark state, copies
 * carparks.json and logo.png into a temporary folder and starts CarparkService on that copy. After
 * each test it stops the service unless the test already did so and set the field to null.
 * Subclasses change what is served by rewriting the copy with editFirstCarpark, and call idle
 * after any action whose outcome is posted to the main looper.
 */
package de.evdatra.pcountmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.CarparkService;

/**
 * Runs each test against the stand-in service, fed with a fresh copy of stubs/carparks.json.
 * AsyncTasks run inline; their results arrive when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Path data;
    protected CarparkService service;

    @Before
    public void startService() throws Exception {
        // InlineExecutorService runs a task's background work on the calling thread, so the
        // network call finishes during the click itself.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Manager is a singleton that outlives each test, so without this the previous test's
        // carpark would still be set.
        Manager.getInstance().setCarpark(null);
        Manager.getInstance().setCarparkInformation(null);
        // stub.data names the checked-in data file; only its folder is used, to find carparks.json
        // and logo.png.
        Path stubs = Paths.get(System.getProperty("stub.data")).getParent();
        // Each test gets its own copy, so edits and modified-time changes never reach the next
        // test or the checked-in file.
        data = folder.getRoot().toPath().resolve("carparks.json");
        Files.copy(stubs.resolve("carparks.json"), data);
        // CarparkService reads logos from the data file's folder, so the logo has to be copied
        // beside it.
        Files.copy(stubs.resolve("logo.png"), data.resolveSibling("logo.png"));
        service = new CarparkService(data);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    /** Rewrites the data file through the given change to the first carpark, in one move, as the service may read it meanwhile. */
    protected void editFirstCarpark(Consumer<JsonObject> change) throws Exception {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(root.getAsJsonArray("carparks").get(0).getAsJsonObject());
        // The move also gives the data file a new modified time, so every edit resets measured_at
        // to now. ATOMIC_MOVE throws if the file system cannot replace the file in one step.
        Path next = Files.write(data.resolveSibling("next.json"), root.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(next, data, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    protected static void type(LoginActivity activity, String carpark, String password) {
        ((EditText) activity.findViewById(R.id.carpark)).setText(carpark);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    protected static LoginActivity launch() {
        // setup runs the activity up to resumed and visible; idle then applies anything posted
        // meanwhile, such as an autostart sign-in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Types the login into a launched LoginActivity and presses Sign in. */
    protected static LoginActivity signIn(String carpark, String password) {
        LoginActivity activity = launch();
        type(activity, carpark, password);
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
        return activity;
    }

    protected static Intent nextStarted() {
        // Each call removes one intent and returns null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in as altstadt and opens the CarparkActivity that the sign-in starts. */
    protected static ActivityController<CarparkActivity> openCarpark() {
        signIn("altstadt", "secret1");
        // The CarparkActivity is built from the intent that sign-in queued, so it gets whatever
        // extras LoginActivity put in.
        ActivityController<CarparkActivity> controller = Robolectric.buildActivity(CarparkActivity.class, nextStarted()).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
