/*
 * Stand-in for the phone that Robolectric (the host) does not give: the device's ANDROID_ID and
 * default SMS app, and the SMS and contacts providers of SmsProvider and ContactsProvider, filled
 * from CSV data files. Used by the tests and by Start.
 */
package phone;

import android.content.Context;
import android.provider.ContactsContract;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Phone {

	public static final String SMS_CSV = "stubs/sms.csv";
	public static final String CONTACTS_CSV = "stubs/contacts.csv";

	/** Sets up the device part and the two providers from the given data files. */
	public static void install(String smsCsv, String contactsCsv) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be65a");
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
		Robolectric.setupContentProvider(SmsProvider.class, "sms").load(readCsv(smsCsv));
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).load(readCsv(contactsCsv));
	}

	/**
	 * Reads a CSV file: the first row is the header. Fields are separated by commas; a field in
	 * double quotes may hold commas, and "" in it stands for one quote. An empty field is null.
	 */
	static List<String[]> readCsv(String path) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty()) {
				continue;
			}
			List<String> fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					fields.add(field.length() == 0 ? null : field.toString());
					field.setLength(0);
				} else {
					field.append(c);
				}
			}
			fields.add(field.length() == 0 ? null : field.toString());
			rows.add(fields.toArray(new String[0]));
		}
		return rows;
	}
}
