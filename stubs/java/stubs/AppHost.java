/*
 * Stand-in for the device: runs the app in its host here, Robolectric, against CarparkService on
 * stubs/carparks.json. It launches LoginActivity as the launcher does, types the carpark and
 * password given as -Dcarpark and -Dpassword (or takes the stored autostart login), presses Sign
 * in and prints what the screens then show. Started by the README's command, not by the tests.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.evdatra.pcountmobile.CarparkActivity;
import de.evdatra.pcountmobile.LoginActivity;
import de.evdatra.pcountmobile.R;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		CarparkService service = new CarparkService(Paths.get(System.getProperty("stub.data")));
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) login.findViewById(R.id.carpark)).setText(System.getProperty("carpark", "altstadt"));
			((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", "secret1"));
			login.findViewById(R.id.sign_in_button).performClick();

			Intent next = null;
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next == null) {
				EditText carpark = (EditText) login.findViewById(R.id.carpark);
				System.out.println("Login screen: " + (carpark.getError() != null ? carpark.getError()
						: ((EditText) login.findViewById(R.id.password)).getError()));
				return;
			}
			ActivityController<CarparkActivity> controller = Robolectric.buildActivity(CarparkActivity.class, next).setup();
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			CarparkActivity carpark = controller.get();
			System.out.println("Measured: " + ((TextView) carpark.findViewById(R.id.textViewStatus)).getText()
					+ (carpark.findViewById(R.id.errorImage).getVisibility() == View.VISIBLE ? " (error sign: data too old or service lost)" : ""));
			System.out.println("Section, name, free and occupied spots:");
			ViewGroup bars = (ViewGroup) carpark.findViewById(R.id.bars);
			for (int i = 0; i < bars.getChildCount(); i++) {
				System.out.println(texts((ViewGroup) bars.getChildAt(i)).trim());
			}
			controller.pause();
		} finally {
			service.stop();
		}
	}

	/** The texts of a row, as a reader sees them from left to right. */
	private static String texts(ViewGroup group) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) {
				line.append(texts((ViewGroup) group.getChildAt(i)));
			} else if (group.getChildAt(i) instanceof TextView) {
				CharSequence text = ((TextView) group.getChildAt(i)).getText();
				if (text.length() > 0) {
					line.append(text).append("  ");
				}
			}
		}
		return line.toString();
	}
}
