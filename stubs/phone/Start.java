/*
 * The start command (not part of the test suite): starts ReportsActivity under Robolectric, the
 * host, over the stand-ins of Phone, allows READ_SMS and READ_CONTACTS when the app asks for them,
 * as a user tapping Allow would, and prints what the screen shows: each visible list row's texts
 * and the message of an open dialog.
 *   mvn -q test -Dtest=Start [-Dsms=stubs/sms.csv] [-Dcontacts=stubs/contacts.csv]
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.cynotro.deliveryreports.R;
import ch.cynotro.deliveryreports.ReportsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp") // a tall screen, so that a whole page is visible
public class Start {

	@Test
	public void start() throws Exception {
		Phone.install(System.getProperty("sms", Phone.SMS_CSV), System.getProperty("contacts", Phone.CONTACTS_CSV));
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		answer(activity, true);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(screen(activity));
	}

	/** Answers the app's last permission request as a user tapping Allow, or Deny, would. */
	public static void answer(Activity activity, boolean allowed) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			if (allowed) {
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			}
			int[] results = new int[request.requestedPermissions.length];
			Arrays.fill(results, allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		}
	}

	/** The texts of the visible list rows, a line each, then the message of an open dialog. */
	public static String screen(ReportsActivity activity) {
		StringBuilder out = new StringBuilder();
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getId() == R.id.separator_layout) {
				out.append("== ").append(text(row, R.id.separator)).append(" ==");
			} else if (row.getId() == R.id.message) {
				out.append(text(row, R.id.name)).append(" | ").append(text(row, R.id.number)).append(" | ")
						.append(text(row, R.id.content)).append(" | ").append(text(row, R.id.send)).append(" | ")
						.append(text(row, R.id.ack).replace('\n', ' '));
			} else {
				out.append(((TextView) row).getText());
			}
			out.append('\n');
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("Dialog: ").append(shadowOf(dialog).getMessage()).append('\n');
		}
		return out.toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
