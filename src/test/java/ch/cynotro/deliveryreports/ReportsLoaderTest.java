/*
 * Drives ReportsLoader directly, without an activity: each test installs an SMS file, sets the
 * page size and calls loadNextMessages repeatedly. It checks the day separators and messages each
 * page returns and when hasMoreMessages turns false.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class ReportsLoaderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ReportsLoader loader(String sms, int loadCount) throws Exception {
		Phone.install(sms, Phone.CONTACTS_CSV);
		SharedPreferences preferences = app.getSharedPreferences(ReportsActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
		preferences.edit().putInt("load_count_preference", loadCount).commit();
		// The loader gets the app's resolver, resources and the same preferences file the activity
		// uses, so the load count set above applies.
		return new ReportsLoader(app, app.getContentResolver(), app.getResources(), preferences);
	}

	/** Separators as they are, messages as their text. */
	private static List<String> texts(List<Object> items) {
		List<String> texts = new ArrayList<String>();
		for (Object item : items) {
			texts.add(item instanceof Message ? ((Message) item).getText() : item.toString());
		}
		return texts;
	}

	@Test
	public void hiddenRowIsSkippedNotTakenForTheEnd() throws Exception {
		ReportsLoader loader = loader("src/test/resources/hidden_row.csv", 50);
		// The hidden row is neither listed nor taken as the end, so the row after it still appears
		// and nothing is left.
		assertEquals(Arrays.asList("Today", "status 0", "status 32"), texts(loader.loadNextMessages()));
		assertFalse(loader.hasMoreMessages());
	}

	@Test
	public void pagesContinueTheDayWithoutRepeatingItsSeparator() throws Exception {
		ReportsLoader loader = loader(Phone.SMS_CSV, 3);
		// Each page holds three messages, with separators on top of that count.
		assertEquals(Arrays.asList("Today", "On my way", "Hello, is the flat still for rent?", "See you"),
				texts(loader.loadNextMessages()));
		assertTrue(loader.hasMoreMessages());
		// Page two continues today without a second Today separator, and Yesterday is inserted
		// mid-page.
		assertEquals(Arrays.asList("This evening at 7 at the Madison Cafe", "I miss you so much already", "Yesterday", "Happy birthday!"),
				texts(loader.loadNextMessages()));
		String threeDaysAgo = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 3 * 24L * 3600 * 1000));
		assertEquals(Arrays.asList("Do you have the contracts for tomorrow?", "Do you have the contracts for tomorrow?", threeDaysAgo, "Is the flat still for rent?"),
				texts(loader.loadNextMessages()));
		// Pages of 3, 3, 3 and 1 give ten messages, the count the CSV exports hold, and the short
		// last page ends the loading.
		assertEquals(Arrays.asList("Yes, we will come. What gift would please her?"), texts(loader.loadNextMessages()));
		assertFalse(loader.hasMoreMessages());
	}
}
