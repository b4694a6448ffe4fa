/*
 * Exercises ReportsActivity end to end under Robolectric and checks what the user gets: the
 * permission request, the rendered list and its paging, taps, menus, dialogs, toasts, started
 * intents and exported CSV files. Each test starts from the default SMS and contacts data, builds
 * the activity and usually answers its permission request before checking. Work the app hands to
 * the background shows only once the main looper is idled, so tests idle once or poll with
 * waitFor. Some tests replace the AsyncTask executor with one that drops every task, so no further
 * page loads.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.Phone;
import phone.Start;

/** One test for each thing the app does, through the app as it joins itself, over the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ReportsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test; tests that need other SMS data call Phone.install again with
		// their own file before starting the activity.
		Phone.install(Phone.SMS_CSV, Phone.CONTACTS_CSV);
	}

	private ReportsActivity start() {
		// setup() takes the activity through create, start and resume, which issues the permission
		// request; granting it and idling lets the list appear.
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		answer(activity, true);
		idle();
		return activity;
	}

	private static void idle() {
		// Robolectric's paused looper runs posted work only when idled, so results posted back to
		// the main thread stay pending until this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's background work has shown its result. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks once before waiting, then polls up to 500 times with 10 ms sleeps, about five
		// seconds, idling between checks; if the condition never holds, assertTrue fails the test.
		boolean shown = done.getAsBoolean();
		for (int i = 0; i < 500 && !shown; i++) {
			Thread.sleep(10);
			idle();
			shown = done.getAsBoolean();
		}
		assertTrue(shown);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown or the latest one is dismissed, so assertNull means no
		// dialog is on screen.
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	private Intent nextStarted() {
		// Each call consumes one started intent and returns null when none is left, so repeated
		// calls walk through the intents one by one.
		return shadowOf(app).getNextStartedActivity();
	}

	private void setPreferences(int loadCount, boolean showAll) {
		// commit() writes synchronously, so the values are in place before an activity built
		// afterwards reads them; the keys are the ones the preferences screen edits.
		app.getSharedPreferences(ReportsActivity.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putInt("load_count_preference", loadCount).putBoolean("show_all_preference", showAll).commit();
	}

	/** The build whose manifest lacks READ_SMS. */
	private void withoutReadSms() {
		// Edits the package info Robolectric's package manager returns, so it has to run before
		// the activity is built for the app to see the shorter permission list.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		List<String> permissions = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		permissions.remove(Manifest.permission.READ_SMS);
		info.requestedPermissions = permissions.toArray(new String[0]);
	}

	/** Answers the app's permission request, leaving out the request's own intent. */
	private void answer(Activity activity, boolean allowed) {
		// Clearing also drops intents started earlier in the test, so callers must read those
		// before answering.
		shadowOf(app).clearNextStartedActivities();
		Start.answer(activity, allowed);
	}

	private static boolean cursorClosed(ReportsLoader loader) throws Exception {
		// Reads the private outCursor field by reflection; renaming that field makes this helper
		// throw NoSuchFieldException.
		java.lang.reflect.Field sent = ReportsLoader.class.getDeclaredField("outCursor");
		sent.setAccessible(true);
		return ((android.database.Cursor) sent.get(loader)).isClosed();
	}

	private static String lines(String... lines) {
		// Every line ends with a newline, the last included, as the screen text does.
		return String.join("\n", lines) + "\n";
	}

	@Test
	public void startAsksForSmsAndContactsThenLists() {
		// Built without an answer, so the request is still pending and no list exists yet.
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		// Both permissions go out in one request, SMS first.
		assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS),
				Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
		assertNull(activity.findViewById(R.id.list));

		answer(activity, true);
		idle();
		ListView list = activity.findViewById(R.id.list);
		assertTrue(list.getAdapter().getCount() > 0);
		// Rows render as name, number, text, hour and status separated by bars, under a day
		// separator line.
		assertTrue(Start.screen(activity).startsWith("== Today ==\nJohn | +41791234567 | On my way |"));
	}

	@Test
	public void refusedShowsRationaleAndOkFinishes() {
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		// Refusal shows the rationale but leaves the activity running until its OK button is
		// clicked.
		answer(activity, false);
		assertEquals(app.getString(R.string.permission_rationale), dialogMessage());
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/** Status text, its colour and the arrow of each visible message row. */
	private static List<String> statuses(ReportsActivity activity) {
		// Only rows whose id is message are counted, so separator and loading rows are skipped and
		// the indices callers use count message rows alone. The colour is whichever of four
		// resource colours equals the status text colour, else a dash; the arrow is the resource
		// name of the background drawable, else a dash.
		List<String> rows = new ArrayList<String>();
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.getId() == R.id.message) {
				TextView ack = row.findViewById(R.id.ack);
				String colour = "-";
				for (int id : new int[]{R.color.green_ok, R.color.grey, R.color.orange, R.color.red}) {
					if (ack.getCurrentTextColor() == activity.getResources().getColor(id)) {
						colour = activity.getResources().getResourceEntryName(id);
					}
				}
				android.graphics.drawable.Drawable arrow = ((ImageView) row.findViewById(R.id.arrow)).getBackground();
				rows.add(ack.getText().toString().replace('\n', ' ') + "|" + colour + "|"
						+ (arrow == null ? "-" : activity.getResources().getResourceEntryName(shadowOf(arrow).getCreatedFromResId())));
			}
		}
		return rows;
	}

	private static String daysAgo(int days, String pattern) {
		// The 24L makes the product long; in int, days times 86,400,000 would overflow from 25
		// days on.
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
	}

	@Test
	public void listShowsSeparatorsNamesHoursAndStatuses() {
		// Pages of 50 with show all put every message of the data on one page, incoming ones
		// included.
		setPreferences(50, true);
		ReportsActivity activity = start();
		// A number without a contact shows the number in the name column, an incoming row has an
		// empty status, and a delivery on a later day shows its date before the hour.
		assertEquals(lines(
				"== Today ==",
				"John | +41791234567 | On my way | 10:05 | Sending",
				"+41215550199 | +41215550199 | Hello, is the flat still for rent? | 10:02 | Error",
				"Honey | +41760987654 | See you | 09:25 | Requested",
				"Honey | +41760987654 | Ok, see you soon | 09:23 | ",
				"Honey | +41760987654 | This evening at 7 at the Madison Cafe | 09:18 | Confirmed 09:20",
				"Honey | +41760987654 | I miss you too. When can I see you? | 09:15 | ",
				"Honey | +41760987654 | I miss you so much already | 09:12 | Confirmed 09:12",
				"== Yesterday ==",
				"+41795550000 | +41795550000 | Happy birthday! | 21:05 | Unknown",
				"+41445550123 | +41445550123 | Table for two at 8 pm please | 20:40 | Not requested",
				"John | +41791234567 | Yes I do. See you tomorrow morning | 17:16 | ",
				"John | +41791234567 | Do you have the contracts for tomorrow? | 17:15 | Confirmed 17:16",
				"John | +41791234567 | Do you have the contracts for tomorrow? | 16:57 | Not received",
				"== " + daysAgo(3, "yyyy/MM/dd") + " ==",
				"+41215550199 | +41215550199 | Is the flat still for rent? | 18:30 | Not received",
				"Mama | +41781357924 | A doll. See you soon | 12:11 | ",
				"Mama | +41781357924 | Yes, we will come. What gift would please her? | 12:08 | Confirmed " + daysAgo(2, "yyyy/MM/dd") + " 08:00",
				"Mama | +41781357924 | Can you come to Morgane's birthday party on Saturday? | 12:03 | "),
				Start.screen(activity));
		// Incoming rows have no colour and a left arrow; outgoing ones point right, coloured by
		// status.
		assertEquals(Arrays.asList("Sending|orange|arrow_orange_right", "Error|red|arrow_light_red_right",
				"Requested|orange|arrow_orange_right", "|-|arrow_green_left",
				"Confirmed 09:20|green_ok|arrow_light_green_right"), statuses(activity).subList(0, 5));
		// Index 7 is the first message under the second separator, since the first day holds seven
		// messages; the Unknown row has no arrow.
		assertEquals(Arrays.asList("Unknown|orange|-", "Not requested|grey|arrow_green_right"), statuses(activity).subList(7, 9));
		// Index 11 is the third message of that day, the earlier of the two rows with the same
		// text.
		assertEquals("Not received|red|arrow_light_red_right", statuses(activity).get(11));
	}

	@Test
	public void ackDateWarningOnceWithoutDeliveryDate() throws Exception {
		// With this SMS file the first start shows the ack_not_available warning; after OK, a
		// second start shows none, so the dismissal outlasts the activity.
		Phone.install("src/test/resources/no_delivery_date.csv", Phone.CONTACTS_CSV);
		start();
		assertEquals(app.getString(R.string.ack_not_available), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		start();
		assertNull(dialogMessage());
	}

	@Test
	public void loadingRowLoadsAndAppendsTheNextPage() throws Exception {
		// Pages of three without show all: the Today separator, three messages and the loading row
		// give five items.
		setPreferences(3, false);
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		answer(activity, true);
		ListView list = activity.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		// The loading row has no item, id -1 and its own view id.
		assertNull(list.getAdapter().getItem(4));
		assertEquals(-1, list.getAdapter().getItemId(4));
		assertEquals(R.id.loading, list.getAdapter().getView(4, null, list).getId());

		// Once the next page arrives it replaces the loading row, so item 4 becomes the first
		// message of page two.
		waitFor(() -> list.getAdapter().getCount() > 5);
		assertEquals("This evening at 7 at the Madison Cafe", ((Message) list.getAdapter().getItem(4)).getText());

		// Leaving the screen before the end (no further page loads) closes the cursors.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
		// With the executor dropping every task, this second activity never loads a further page,
		// and destroying it must still close the open cursor.
		org.robolectric.android.controller.ActivityController<ReportsActivity> left = Robolectric.buildActivity(ReportsActivity.class).setup();
		assertFalse(cursorClosed(left.get().loader));
		left.pause().stop().destroy();
		assertTrue(cursorClosed(left.get().loader));
	}

	@Test
	public void tapOpensConversationElseNumberElseToast() {
		ReportsActivity activity = start();
		ListView list = activity.findViewById(R.id.list);
		// Child 0 is the day separator, so child 1 is the first message; with resolve checks off,
		// the conversation intent for its thread starts.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Uri.parse("content://mms-sms/conversations/7"), nextStarted().getData());

		// From here an intent that no activity resolves fails to start, so the conversation intent
		// fails and the app falls back to an sms URI for the number, which the registered handler
		// resolves.
		shadowOf(app).checkActivities(true);
		Uri sms = Uri.fromParts("sms", "+41791234567", null);
		ResolveInfo messaging = new ResolveInfo();
		messaging.activityInfo = new android.content.pm.ActivityInfo();
		messaging.activityInfo.packageName = "com.android.messaging";
		messaging.activityInfo.name = "Conversation";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, sms), messaging);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(sms, nextStarted().getData());

		// The second message's number has no handler, so nothing starts and a toast reports it.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertNull(nextStarted());
		assertEquals(app.getString(R.string.error_opening_messaging), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagingButtonOpensTheMessagingApp() {
		ReportsActivity activity = start();
		// Child 2 of the list's parent is taken to be the messaging button; reordering that layout
		// breaks the lookup.
		ListView list = activity.findViewById(R.id.list);
		((android.view.ViewGroup) list.getParent()).getChildAt(2).performClick();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertEquals("vnd.android-dir/mms-sms", intent.getType());

		// Without a default SMS app it opens the same, not some other app's launcher.
		org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
		((android.view.ViewGroup) list.getParent()).getChildAt(2).performClick();
		assertEquals("vnd.android-dir/mms-sms", nextStarted().getType());
	}

	@Test
	public void backupMenuOffersEmailAndFile() {
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.backup_menu);
		// Email is item 0 and file is item 1; the backup tests click by these positions.
		assertEquals(Arrays.asList(app.getString(R.string.backup_by_email), app.getString(R.string.backup_to_file)),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void backupByEmailAttachesTheProvidersCsv() throws Exception {
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.backup_menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
		Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is served under the app's own authority, named with an eight-digit date
		// and a six-digit time.
		assertTrue(uri.toString(), uri.toString().matches("content://ch\\.cynotro\\.deliveryreports/deliveryreports_\\d{8}_\\d{6}\\.csv"));

		String csv;
		// Reading through the content resolver makes the app's provider open the file.
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String[] rows = csv.split("\n");
		assertEquals("number,name,sent,delivered,direction,status,text", rows[0]);
		// The first line is the newest message, still sending, so its delivered field is empty.
		assertEquals("'+41791234567','John','" + daysAgo(0, "yyyy-MM-dd") + " 10:05:00','','outgoing','sending','On my way'", rows[1]);
		// A header plus ten message lines, the same count the file backup reports.
		assertEquals(11, rows.length);
	}

	@Test
	public void providerRefusesOtherFilesAndChanges() throws Exception {
		Uri uri = Uri.parse("content://ch.cynotro.deliveryreports/other.csv");
		// The provider opens no descriptor for a name like this one.
		assertNull(app.getContentResolver().openFileDescriptor(uri, "r"));
		for (Runnable change : new Runnable[]{
				() -> app.getContentResolver().insert(uri, new android.content.ContentValues()),
				() -> app.getContentResolver().update(uri, new android.content.ContentValues(), null, null),
				() -> app.getContentResolver().delete(uri, null, null)}) {
			// Each change must throw IllegalStateException; the AssertionError is not one, so it
			// escapes the catch and fails the test when a change is accepted.
			try {
				change.run();
				throw new AssertionError("change accepted");
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void backupToFileWritesTheCsvAndSaysWhere() throws Exception {
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.backup_menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Writing to a file asks for WRITE_EXTERNAL_STORAGE first; the export runs only after the
		// grant and reports through a dialog, hence waitFor.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		answer(activity, true);

		File dir = new File(Environment.getExternalStorageDirectory(), "DeliveryReports");
		waitFor(() -> dialogMessage() != null);
		File[] files = dir.listFiles();
		// Exactly one file, named like the email attachment.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("deliveryreports_\\d{8}_\\d{6}\\.csv"));
		assertEquals("10 messages exported to " + files[0].getAbsolutePath(), dialogMessage());
		// Eleven lines, a header plus ten messages, matching the count in the dialog.
		assertEquals(11, java.nio.file.Files.readAllLines(files[0].toPath()).size());
	}

	@Test
	public void backupToFileWithoutSmsAccessToastsNoBackup() {
		// Without READ_SMS but with storage already granted, the file backup ends in the no_backup
		// toast.
		withoutReadSms();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.backup_menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.no_backup), ShadowToast.getTextOfLatestToast());
	}

	private static boolean change(Preference preference, Object value) {
		// Calls the listener directly; its return tells whether the value is accepted and stored.
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	@Test
	public void preferencesAreCheckedKeptAndReloadTheList() throws Exception {
		setPreferences(3, false);
		// Background tasks are dropped, so no page beyond the first loads and the counts below
		// stay fixed.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.preferences_menu);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		Preference loadCount = preferences.findPreference("load_count_preference");
		Preference showAll = preferences.findPreference("show_all_preference");

		// Both the empty string and 5 are refused, each with a toast that starts with the refused
		// value.
		for (String refused : new String[]{"", "5"}) {
			assertFalse(refused, change(loadCount, refused));
			assertEquals(refused + " " + app.getString(R.string.out_of_load_count), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(change(loadCount, "10"));
		assertTrue(change(showAll, true));
		// Given as a string, the accepted count is stored as an int in the app's preferences file.
		assertEquals(10, app.getSharedPreferences("deliveryreports", Context.MODE_PRIVATE).getInt("load_count_preference", 0));

		ReportsLoader before = activity.loader;
		// Even a cancelled return closes the old loader's cursor and reloads with the new
		// settings: with show all and pages of ten, two separators, ten messages and the loading
		// row make 13 items.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(cursorClosed(before));
		ListView list = activity.findViewById(R.id.list);
		assertEquals(12 + 1, list.getAdapter().getCount());
		// With show all, an incoming reply sits at index 4, where the paging test without show all
		// found a sent message.
		assertEquals("Ok, see you soon", ((Message) list.getAdapter().getItem(4)).getText());
	}

	@Test
	public void shareRateAndWebsiteStartTheirIntents() {
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.share_menu);
		// Sharing is wrapped the same way as the email backup, with the app's home page address as
		// text.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.app-home.example/deliveryreports", share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.rate_menu);
		assertEquals(Uri.parse("http://www.app-home.example/deliveryreports"), nextStarted().getData());

		shadowOf(activity).clickMenuItem(R.id.website_menu);
		Intent website = nextStarted();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals(Uri.parse("http://app-maker.example/deliveryreports"), website.getData());
	}

	@Test
	public void privacyAndAboutDialogs() {
		ReportsActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.privacy_menu);
		// Each dialog message is a title or name line, a blank line, then the body text.
		assertEquals(app.getString(R.string.privacy_title) + "\n\n" + app.getString(R.string.privacy_policy_205_text), dialogMessage());

		shadowOf(activity).clickMenuItem(R.id.about_menu);
		assertEquals("Delivery Reports 2.0.5\n\n" + app.getString(R.string.about_text), dialogMessage());
	}

	@Test
	public void updateFallsBackToTheApkUrl() throws Exception {
		// Without READ_SMS the update item is in the menu; refusing its permission request goes
		// straight to viewing the APK URL.
		withoutReadSms();
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		Uri apk = Uri.parse("http://app-maker.example/latest/deliveryreports.apk");
		shadowOf(activity).clickMenuItem(R.id.update);
		answer(activity, false);
		assertEquals(apk, nextStarted().getData());

		((android.view.ViewGroup) activity.findViewById(R.id.no_permission).getParent()).getChildAt(1).performClick();
		// After clicking child 1 of the no_permission text's parent, a grant leads to the same URL
		// through background work, hence the wait.
		answer(activity, true);
		// A one-element array lets the lambda store the intent, since lambdas capture only
		// effectively final locals.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		assertEquals(apk, started[0].getData());
	}

	@Test
	public void brokenDownloadLeavesNoFile() throws Exception {
		File file = new File(app.getCacheDir(), "deliveryreports.apk");
		// A loopback server on a free port, with a backlog of one, serves a single connection.
		try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// Reads request lines up to the blank line that ends the headers, then answers 200
				// with chunked encoding and one four-byte chunk, closing without the final
				// zero-length chunk, so the body ends early.
				try (java.net.Socket socket = server.accept()) {
					java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
					while (!request.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nPK\3\4\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} catch (java.io.IOException ignored) {
				}
			}).start();
			try {
				// downloadFile must throw IOException; the AssertionError is not one and surfaces
				// if the cut download is taken as complete.
				ch.cynotro.util.NetworkUtil.downloadFile(new java.net.URL("http", server.getInetAddress().getHostAddress(), server.getLocalPort(), "/deliveryreports.apk"), file);
				throw new AssertionError("broken download taken");
			} catch (java.io.IOException expected) {
			}
		}
		// No partial file may remain after the failure.
		assertFalse(file.exists());
	}

	@Test
	public void noPermissionScreen() {
		withoutReadSms();
		ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
		// When READ_SMS is missing from the manifest, no permission request is made at all.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals("This version of Delivery Reports may not read your SMS.\n\nDownload the full version to see your delivery reports.",
				((TextView) activity.findViewById(R.id.no_permission)).getText().toString().trim());
		// The sources button is hidden, and the menu offers update but not preferences.
		assertEquals(View.GONE, activity.findViewById(R.id.button_sources).getVisibility());
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.update));
		assertNull(menu.findItem(R.id.preferences_menu));

		activity.findViewById(R.id.button_sources).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Clicking the sources button opens the unknown-sources setting for this package, started
		// for a result.
		assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
		assertEquals(Uri.parse("package:ch.cynotro.deliveryreports"), intent.getData());
	}
}
