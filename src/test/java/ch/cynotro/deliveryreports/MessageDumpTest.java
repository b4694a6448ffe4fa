/*
 * Checks MessageDump.getMessages against one SMS file that holds a hidden row, with and without
 * incoming messages, comparing each result as its text followed by its display name.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class MessageDumpTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private List<String> dump(boolean showIn) throws Exception {
		// Both tests load the same hidden-row SMS file, so only the showIn flag differs between
		// them.
		Phone.install("src/test/resources/hidden_row.csv", Phone.CONTACTS_CSV);
		List<String> texts = new ArrayList<String>();
		for (Message message : new MessageDump().getMessages(app, showIn)) {
			texts.add(message.getText() + " " + message.getDisplayName());
		}
		return texts;
	}

	@Test
	public void hiddenRowIsSkippedNotTakenForTheEnd() throws Exception {
		assertEquals(Arrays.asList("status 0 John", "status 32 John"), dump(false));
	}

	@Test
	public void mergesBothBoxesNewestFirstSentFirstOnEqualTimes() throws Exception {
		// The asserted order is newest first, and on equal times the sent row comes before the
		// received one; the incoming row appears only when showIn is true.
		assertEquals(Arrays.asList("status -1 John", "status 0 John", "received John", "status 32 John"), dump(true));
	}
}
