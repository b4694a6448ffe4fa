/*
 * Lists messages from ReportsLoader once READ_SMS is available; otherwise it shows a screen
 * explaining the missing permission. onCreate chooses the path, and on API 23+ it asks for the
 * permission first. onRequestPermissionsResult sends each of the three request codes on to setup,
 * the file backup or the update download. The menu covers backup by email or to a CSV file,
 * preferences, sharing, rating, info dialogs and updating. Export and APK download run on worker
 * threads and post their dialogs back through runOnUiThread. The loader is shared state that is
 * closed before every rebuild and in onDestroy.
 */
package ch.cynotro.deliveryreports;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.cynotro.util.AppUtil;
import ch.cynotro.util.LogUtil;
import ch.cynotro.util.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportsActivity extends Activity {

	/**
	 * Request codes for requestPermissions; onRequestPermissionsResult switches on them to decide
	 * what to continue with.
	 */
	private static final int PERMISSION_REQUEST_SMS = 0;
	private static final int PERMISSION_REQUEST_FILE = 1;
	private static final int PERMISSION_REQUEST_UPDATE = 2;
	/**
	 * Request code for the unknown-sources settings screen; onActivityResult only reacts to
	 * ACTIVITY_REQUEST_PREFERENCES, so returning from that screen rebuilds nothing.
	 */
	public static final int INSTALL_PERMISSION_REQUEST_ID = 10012;

	ListView listView;
	ReportsLoader loader;
	/**
	 * Shares the value 0 with PERMISSION_REQUEST_SMS without clashing, because activity results
	 * and permission results arrive through different callbacks.
	 */
	private static final int ACTIVITY_REQUEST_PREFERENCES = 0;
	/**
	 * Computed once in onCreate and never updated afterwards; it decides which menu is inflated,
	 * whether setup reruns after preferences, and whether file backup is allowed.
	 */
	private boolean hasSensitivePermissions;
	public static String PREFERENCES_NAME = "deliveryreports";
	/**
	 * Opened lazily in setup, and the backup thread reads it, so it is only non-null once setup
	 * has run.
	 */
	SharedPreferences namedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything else so that every later Config.LOG check in this class sees the
		// device-based value.
		Config.LOG = LogUtil.isDevDevice(this);

		hasSensitivePermissions = AppUtil.hasPermission(this, Manifest.permission.READ_SMS);

		if (Config.LOG) {
			Log.e("CYNOTRO", "ReportsActivity.onCreate: Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT
					+ " hasSensitivePermissions=" + hasSensitivePermissions);
		}

		// Without the permission the limited screen is shown and no loader is created; on API 23+
		// a runtime check may still be needed before loading.
		if (hasSensitivePermissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkSmsPermissionOrSetupApi23();
			} else {
				setup();
			}
		} else {
			setupNoPermission();
		}
	}

	@Override
	protected void onDestroy() {
		// The loader is null when setup never ran, for example on the no-permission path or while
		// the permission request is pending.
		if (loader != null) {
			loader.close();
		}
		super.onDestroy();
	}

	private void setupNoPermission() {
		setContentView(R.layout.no_permission);

		final TextView noPermissionText = findViewById(R.id.no_permission);
		// Html.fromHtml renders the markup held in the string resource instead of showing the tags
		// literally.
		noPermissionText.setText(Html.fromHtml(getString(R.string.no_permission)));

		// On API 26 and above the sources button is hidden on this screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final View sourcesButton = findViewById(R.id.button_sources);
			sourcesButton.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkSmsPermissionOrSetupApi23() {
		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.checkSmsPermissionOrSetupApi23");
		if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
			// READ_CONTACTS is requested together with READ_SMS, but only the READ_SMS result
			// decides whether the list is loaded.
			requestPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_SMS);
		} else {
			setup();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onRequestPermissionsResult: requestCode=" + requestCode);
		switch (requestCode) {
			case PERMISSION_REQUEST_SMS: {
				boolean smsGranted = false;
				// Walks the parallel permission and result arrays; if the request was interrupted
				// both are empty, smsGranted stays false and the rationale dialog appears.
				for (int i = 0; i < permissions.length; i++) {
					if (permissions[i].equals(Manifest.permission.READ_SMS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						smsGranted = true;
					}
				}
				if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onRequestPermissionsResult: smsGranted=" + smsGranted);
				if (smsGranted) {
					setup();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.permission_rationale));
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// Dismissing the rationale closes the activity, because the list
							// cannot work without READ_SMS.
							finish();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
				break;
			}
			case PERMISSION_REQUEST_FILE: {
				if (Config.LOG && grantResults.length > 0)
					Log.d("CYNOTRO", "ReportsActivity.onRequestPermissionsResult: grantResults[0]=" + grantResults[0]);
				// The length check guards against the empty result arrays delivered when the
				// request is cancelled.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onRequestPermissionsResult: PERMISSION_REQUEST_FILE succeed");
					backupByFile();
				}
				break;
			}
			case PERMISSION_REQUEST_UPDATE: {
				if (Config.LOG)
					Log.d("CYNOTRO", "ReportsActivity.onRequestPermissionsResult: PERMISSION_REQUEST_UPDATE");
				// When the storage permission is refused, the download is handed to a browser
				// through openApkUrl instead.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					doDownload();
				} else {
					openApkUrl();
				}
				break;
			}
		}
	}

	private void setup() {
		Log.d("CYNOTRO", "ReportsActivity.setup");
		// The preferences object is fetched only once and reused when setup runs again after
		// returning from preferences.
		if (namedPref == null) {
			namedPref = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		// Must come after namedPref is set, because the warning reads and writes that object.
		showAckDateWarningIfNeeded();
		// The previous loader is closed before being replaced so that a rebuild does not leave it
		// open.
		if (loader != null) {
			loader.close();
		}
		loader = new ReportsLoader(this, getContentResolver(), getResources(), namedPref);
		final List<Object> list = loader.loadNextMessages();

		// The layout is set after loading and replaces whichever view was shown before, including
		// on every rebuild.
		setContentView(R.layout.ack_list);

		listView = findViewById(R.id.list);
		// The empty view is shown automatically whenever the adapter holds no items.
		listView.setEmptyView(findViewById(R.id.empty));
		final MessageAdapter adapter = new MessageAdapter(this, list);
		listView.setAdapter(adapter);
		final AdapterView.OnItemClickListener openDiscussionThreadIntent = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, final View v, final int pos, final long id) {
				// The list is typed as Object, so this cast relies on every clicked item being a
				// Message.
				final Message item = (Message) listView.getAdapter().getItem(pos);
				startMessagingActivity(item);
			}
		};
		listView.setOnItemClickListener(openDiscussionThreadIntent);

	}

	private void showAckDateWarningIfNeeded() {
		// A one-time flag; it is committed before the check, so the warning appears at most once
		// per install, whether or not it was needed.
		boolean shown = namedPref.getBoolean("ack_warned", false);
		if (!shown) {
			namedPref.edit().putBoolean("ack_warned", true).commit();
			boolean available = ReportsUtil.isAckDateAvailable(this);
			if (!available) {
				AlertDialog.Builder vDialogBuilder = new AlertDialog.Builder(this);
				vDialogBuilder.setMessage(R.string.ack_not_available).setCancelable(true)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				vDialogBuilder.create().show();
			}
		}
	}

	private void startMessagingActivity(Message item) {
		if (Config.LOG)
			Log.d("CYNOTRO", "ReportsActivity.onItemClick: discussionId=" + item.getDiscussion() + " number=" + item.getNumber());
		// Tries the discussion id first, then the phone number; the toast appears only when both
		// attempts throw.
		final MessagingAppLauncher messagingAppLauncher = new MessagingAppLauncher(this);
		try {
			messagingAppLauncher.startThreadActivity(item.getDiscussion());
		} catch (Exception e) {
			if (Config.LOG)
				Log.e("CYNOTRO", "ReportsActivity.startMessagingActivity: Exception using discussionId=" + item.getDiscussion(), e);
			// Fall back to opening the thread by phone number
			try {
				messagingAppLauncher.startThreadActivity(item.getNumber());
			} catch (Exception e1) {
				if (Config.LOG)
					Log.e("CYNOTRO", "ReportsActivity.startMessagingActivity: Exception using number=" + item.getNumber(), e1);
				Toast.makeText(this, R.string.error_opening_messaging, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		// With the permission the full menu is used, choosing the variant with or without a rate
		// entry; otherwise a reduced menu is inflated.
		if (hasSensitivePermissions) {
			if (ReportsUtil.hasRateUrlForDeliveryReports("cynotro")) {
				inflater.inflate(R.menu.menu, menu);
			} else {
				inflater.inflate(R.menu.menu_wo_rate, menu);
			}
		} else {
			inflater.inflate(R.menu.menu_google, menu);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds the list after preferences close, whatever the resultCode, so changed settings
		// take effect.
		if (requestCode == ACTIVITY_REQUEST_PREFERENCES) {
			if (hasSensitivePermissions) {
				setup();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// One builder is created for every item but used only by the privacy and about cases.
		AlertDialog.Builder vDialogBuilder = new AlertDialog.Builder(this);
		switch (menuItem.getItemId()) {
			case R.id.backup_menu:
				showBackupDialog();
				break;

			case R.id.preferences_menu:
				startActivityForResult(new Intent(this, PreferencesActivity.class), ACTIVITY_REQUEST_PREFERENCES);
				break;

			case R.id.share_menu:
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, ReportsUtil.getShareUrl(this, "cynotro"));
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_menu)));
				break;

			case R.id.rate_menu:
				String url = ReportsUtil.getStoreUrl(this, "cynotro");
				if (url != null) {
					Intent marketIntent = new Intent();
					marketIntent.setAction(Intent.ACTION_VIEW);
					marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					marketIntent.setData(Uri.parse(url));
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
				}
				break;

			case R.id.privacy_menu:
				String text = getString(R.string.privacy_title) + "\n\n";
				// An exact match on the version string chooses the alternate privacy text; any
				// other value gets the default text.
				if (AppUtil.getVersion(this).equals("2.0.5"))
					text += getString(R.string.privacy_policy_205_text);
				else
					text += getString(R.string.privacy_policy_text);
				vDialogBuilder.setMessage(text).setCancelable(true)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				vDialogBuilder.create().show();
				break;

			case R.id.about_menu:
				vDialogBuilder.setMessage(getAboutString()).setCancelable(true)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				vDialogBuilder.create().show();
				break;

			case R.id.website_menu:
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse("http://app-maker.example/deliveryreports"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				break;

			case R.id.update:
				requestUpdatePermissionOrDownload();
				break;
		}
		// Returns false for every item, including the ones handled above.
		return false;
	}

	private void showBackupDialog() {
		final String[] items = new String[]{getString(R.string.backup_by_email), getString(R.string.backup_to_file)};

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The index follows the order of the items array: 0 is email, 1 is file.
				switch (item) {
					case 0:
						backupByEmail();
						break;

					case 1:
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							checkFilePermissionOrBackupByFileApi23();
						} else {
							backupByFile();
						}
						break;
				}
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void backupByEmail() {
		final String device = Build.MANUFACTURER + " " + Build.MODEL;
		final String subject = getString(R.string.email_subject, device);
		final String message = getString(R.string.email_message);
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		// Locale.US keeps the formatted date in ASCII digits whatever the device language; the
		// name becomes "deliveryreports_" + date + ".csv".
		final String date = new SimpleDateFormat(getString(R.string.filename_date_format), Locale.US).format(new Date());
		final String filename = "deliveryreports_" + date + ".csv";
		// The attachment is served by the app's own content provider under this name
		final Uri uri = Uri.parse("content://" + getPackageName() + "/" + filename);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

		startActivity(Intent.createChooser(emailIntent, getString(R.string.backup_by_email)));
	}

	private void backupByFile() {
		// Without READ_SMS nothing is exported; only a toast appears.
		if (!hasSensitivePermissions) {
			Toast.makeText(this, R.string.no_backup, Toast.LENGTH_LONG).show();
		} else {
			// The CSV goes into a DeliveryReports folder at the root of external storage, named
			// like the email attachment.
			final File dir = new File(Environment.getExternalStorageDirectory().getPath(), "DeliveryReports");
			final String date = new SimpleDateFormat(getString(R.string.filename_date_format), Locale.US).format(new Date());
			final String filename = "deliveryreports_" + date + ".csv";
			final File file = new File(dir, filename);
			// The toast is shown on the UI thread before the worker starts; the result arrives
			// later as a dialog.
			Toast.makeText(this, getString(R.string.writing_file, file), Toast.LENGTH_SHORT).show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// If the folder cannot be created, opening the stream below throws and the
					// error dialog is built instead.
					if (!dir.exists()) {
						dir.mkdirs();
					}
					final boolean showAll = namedPref.getBoolean("show_all_preference", false);
					if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.backupByFile: showAll=" + showAll);
					// The dialog is only configured on this thread; it is created and shown on the
					// UI thread at the end.
					final AlertDialog.Builder builder = new AlertDialog.Builder(ReportsActivity.this);
					try {
						final List<Message> messages = new MessageDump().getMessages(ReportsActivity.this, showAll);
						new MessageWriter(new FileOutputStream(file), getString(R.string.csv_date_format))
								.writeAttachment(messages);
						// "#" in the message is replaced by the message count, so exporting 12
						// messages turns "#" into "12".
						String text = getString(R.string.h_exported_to_s, file.getAbsolutePath()).replace("#", String.valueOf(messages.size()));
						builder.setMessage(text).setCancelable(true);
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).setNeutralButton(R.string.open, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								// A FileProvider URI plus FLAG_GRANT_READ_URI_PERMISSION lets the
								// chosen viewer read the file.
								final Uri uri = FileProvider.getUriForFile(ReportsActivity.this, getString(R.string.fileprovider_authority), file);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri, "text/csv");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
								// The viewer is started only when some app handles text/csv;
								// either way the dialog closes.
								if (intent.resolveActivity(getPackageManager()) != null) {
									startActivity(intent);
								}
								dialog.cancel();
							}
						});
					} catch (Exception e) {
						// Any failure, including opening the output stream or reading messages,
						// ends in this error message naming the path.
						String text = getString(R.string.error_exporting_to_s, file.getAbsolutePath());
						if (Config.LOG)
							Log.e("CYNOTRO", "ReportsActivity.backupByFile: Exception writing messages, file=" + file, e);
						builder.setMessage(text).setCancelable(true)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
					}
					// Both outcomes are shown from here, so the UI is touched only on the main
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.create().show();
						}
					});
				}
			}).start();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void checkFilePermissionOrBackupByFileApi23() {
		// If storage permission is already held, the backup runs directly; otherwise it resumes in
		// onRequestPermissionsResult under PERMISSION_REQUEST_FILE.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_FILE);
		} else {
			backupByFile();
		}
	}

	private String getVersion() {
		// Stays empty when the package lookup fails, so the about header then shows the app name
		// with no version.
		String version = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private String getHeaderString(String version) {
		// With version "2.1" this yields the app name, a space, "2.1" and a blank line, ready for
		// the about text.
		String vMessage = getResources().getString(R.string.app_name);
		vMessage += " " + version;
		vMessage += "\n\n";
		return vMessage;
	}

	private String getAboutString() {
		String vMessage;
		String version = getVersion();
		Resources res = getResources();
		vMessage = getHeaderString(version);
		vMessage += res.getString(R.string.about_text);
		return vMessage;
	}

	public void onClickOnManageSources(View v) {
		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onClickOnManageSources: Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
		// On API 26+ the per-app unknown-sources screen is opened for this package; older versions
		// open the general security settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final Uri packageURI = Uri.parse("package:" + getPackageName());
			final Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
			startActivityForResult(intent, INSTALL_PERMISSION_REQUEST_ID);
		} else {
			if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onClickOnManageSources: wo package name");
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivity(intent);
		}
	}

	private void requestUpdatePermissionOrDownload() {

		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.requestUpdatePermissionOrDownload: SDK_INT=" + Build.VERSION.SDK_INT);

		// Below API 23 storage needs no runtime grant, so the download starts immediately.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestUpdatePermissionApi23();
		} else {
			doDownload();
		}
	}


	public void onClickOnDownload(View v) {
		requestUpdatePermissionOrDownload();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestUpdatePermissionApi23() {
		// The answer arrives under PERMISSION_REQUEST_UPDATE, which either downloads or falls back
		// to the browser.
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_UPDATE);
	}

	private File getApkDirectory() {

		File file;

		// API 23+ uses a DeliveryReports subfolder, created here; older versions use the storage
		// root directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			file = new File(Environment.getExternalStorageDirectory().getPath(), "DeliveryReports");
			file.mkdirs();
		} else {
			file = Environment.getExternalStorageDirectory();
		}
		return file;

	}

	private void doDownload() {
		// The network transfer runs off the UI thread; dialogs and activities are reached from
		// here through runOnUiThread or openApkUrl.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final File file = new File(getApkDirectory(), "DeliveryReports.apk");

				if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onClickOnDownload: file=" + file);

				try {
					// Download errors are only logged; whether a file now exists decides what
					// happens next.
					NetworkUtil.downloadFile(new URL("http://app-maker.example/latest/deliveryreports.apk"), file);
				} catch (MalformedURLException e) {
					if (Config.LOG) Log.e("CYNOTRO", "ReportsActivity.onClickOnDownload: MalformedURLException " + e, e);
				} catch (IOException e) {
					if (Config.LOG) Log.e("CYNOTRO", "ReportsActivity.onClickOnDownload: IOException " + e, e);
				}

				// A downloaded file whose package or signature differs from the installed app is
				// deleted and never offered for install.
				if (file.exists() && !hasSameSignature(file)) {
					if (Config.LOG) Log.e("CYNOTRO", "ReportsActivity.onClickOnDownload: signature mismatch, file=" + file);
					file.delete();
				}

				// If a file passed the check, a dialog offers to open it; otherwise the browser is
				// pointed at the download URL.
				if (file.exists()) {
					ReportsActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showApkDownloadedDialog(file);
						}
					});
				} else {
					openApkUrl();
				}
			}
		}).start();

	}

	/**
	 * Returns true only when the archive parses, carries signatures, names this same package, and
	 * the installed app's signature array equals it element by element and in order.
	 */
	private boolean hasSameSignature(File apk) {
		final PackageManager pm = getPackageManager();
		final PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			final PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays element by element and in order, so a different
			// count or order of signatures means a mismatch.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void showApkDownloadedDialog(File file) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ReportsActivity.this);

		builder.setMessage(getString(R.string.apk_downloaded) + "\n\n" + file.getAbsolutePath());

		builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				openApk(file);
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void openApk(File file) {
		// API 26+ opens a file manager for the user to install from; 24 and 25 use
		// ACTION_INSTALL_PACKAGE with a FileProvider URI; older versions view a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.openApk: 26+");
			openFileManager();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.openApk: 24+");
			final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
			final Uri apkUri = FileProvider.getUriForFile(this, getString(R.string.fileprovider_authority), file);
			intent.setData(apkUri);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} else {
			if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.openApk: 23-");
			final Uri apkUri = Uri.fromFile(file);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void openFileManager() {
		final File dir = getApkDirectory();
		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.openFileManager: dir=" + dir);
		// A content URI is built from the directory's absolute path, together with the path extra
		// below, for file managers to open that folder.
		final Uri uri = Uri.parse("content://" + dir.getAbsolutePath() + "/");
		if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.openFileManager: uri=" + uri);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		// Path extra understood by OpenIntents-compatible file managers
		intent.putExtra("org.openintents.extra.ABSOLUTE_PATH", dir.getAbsolutePath());
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The activity is started only if something resolves the intent, but the toast with the
		// folder path is shown either way.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
		Toast.makeText(this, getString(R.string.filemanager, dir.getAbsolutePath()), Toast.LENGTH_LONG).show();
	}

	private void openApkUrl() {
		// Opens the APK link in a browser; this is the fallback when the download fails, the check
		// fails or storage permission is refused.
		final Intent i = new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		i.setData(Uri.parse("http://app-maker.example/latest/deliveryreports.apk"));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	public void onClickOnMessaging(View v) {
		// Any exception from the launcher becomes a toast instead of a crash.
		try {
			new MessagingAppLauncher(this).startMessagingActivity();
		} catch (Exception e) {
			if (Config.LOG) Log.d("CYNOTRO", "ReportsActivity.onClickOnMessaging: Exception", e);
			Toast.makeText(this, R.string.error_opening_messaging, Toast.LENGTH_LONG).show();
		}
	}
}
