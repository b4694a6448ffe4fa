/*
 * Checks the ReportsUtil helpers that turn one SMS provider row into a Message, decide whether a
 * row is listed, and format delivery and day labels. Each test feeds them single-row MatrixCursors
 * whose type, status and error code are the inputs.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsUtilTest {

	private static final long DAY = 24L * 3600 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	/** A cursor on one SMS row of the given type, status and error code, sent now. */
	private static MatrixCursor row(int type, int status, int error, Long deliveryDate) {
		// delivery_date is added only when given, so the code is also checked on rows that lack
		// that column.
		List<String> columns = new ArrayList<String>(Arrays.asList("_id", "thread_id", "address", "date", "body", "type", "status", "error_code"));
		// Id 7 and thread 3 are the values the reading test expects back, and the sent date is
		// now.
		List<Object> values = new ArrayList<Object>(Arrays.asList(7, 3, "+41791234567", System.currentTimeMillis(), "text", type, status, error));
		if (deliveryDate != null) {
			columns.add("delivery_date");
			values.add(deliveryDate);
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		cursor.addRow(values);
		// getMessage and hasToDisplay read the current row, so the cursor is placed on it first.
		cursor.moveToFirst();
		return cursor;
	}

	private static String statusAndDirection(int type, int status, int error) {
		// Show all is on, so no row is filtered out and every mapping can be read.
		Message message = ReportsUtil.getMessage(row(type, status, error, null), true);
		return message.getStatus() + "/" + message.getDirection();
	}

	@Test
	public void getMessageMapsStatusAndDirection() {
		// Type 2 with status 32, and type 6 with status 0, both count as sending.
		assertEquals(Message.SENDING + "/" + Message.OUT, statusAndDirection(2, 32, 0));
		assertEquals(Message.SENDING + "/" + Message.OUT, statusAndDirection(6, 0, 0));
		assertEquals(Message.SENT_NO_ACK + "/" + Message.OUT, statusAndDirection(2, -1, 0));
		assertEquals(Message.SENT_ACK_WAITED + "/" + Message.OUT, statusAndDirection(2, 48, 0));
		assertEquals(Message.SENT_ACK_RECEIVED + "/" + Message.OUT, statusAndDirection(2, 0, 0));
		assertEquals(Message.SENT_ACK_ERROR + "/" + Message.OUT, statusAndDirection(2, 70, 0));
		// Error code 1 overrides status 0 and gives ERROR, while error code -1 leaves the sent row
		// confirmed.
		assertEquals(Message.ERROR + "/" + Message.OUT, statusAndDirection(2, 0, 1));
		assertEquals(Message.SENT_ACK_RECEIVED + "/" + Message.OUT, statusAndDirection(2, 0, -1));
		// An incoming row with status and error -1 still reads as ERROR, the case the CSV test
		// labels error.
		assertEquals(Message.ERROR + "/" + Message.IN, statusAndDirection(1, -1, -1));
		// Status 64 gives UNKNOWN, while 70 gives an ack error.
		assertEquals(Message.UNKNOWN + "/" + Message.OUT, statusAndDirection(2, 64, 0));
	}

	@Test
	public void getMessageReadsTheRowAndTheOptionalDeliveryDate() {
		// A delivery date in milliseconds becomes a Date; 0 and a missing column both give null.
		Message message = ReportsUtil.getMessage(row(2, 0, 0, 1234567L), false);
		assertEquals(7, message.getId());
		assertEquals(3, message.getDiscussion());
		assertEquals("+41791234567", message.getNumber());
		assertEquals("text", message.getText());
		assertEquals(new Date(1234567L), message.getDelivered());
		assertNull(ReportsUtil.getMessage(row(2, 0, 0, 0L), false).getDelivered());
		assertNull(ReportsUtil.getMessage(row(2, 0, 0, null), false).getDelivered());
	}

	@Test
	public void withoutShowAllOnlySentRowsWithAReportOrAnErrorShow() {
		// Without show all, a sent row with status 0 is listed, one with -1 only when its error
		// code is set, and incoming rows only with show all; getMessage returns null for a row
		// that is not listed.
		assertTrue(ReportsUtil.hasToDisplay(row(2, 0, 0, null), false));
		assertFalse(ReportsUtil.hasToDisplay(row(2, -1, 0, null), false));
		assertFalse(ReportsUtil.hasToDisplay(row(1, 0, 0, null), false));
		assertTrue(ReportsUtil.hasToDisplay(row(2, -1, 1, null), false));
		assertTrue(ReportsUtil.hasToDisplay(row(1, -1, 0, null), true));
		assertNull(ReportsUtil.getMessage(row(2, -1, 0, null), false));
	}

	@Test
	public void deliveredStringIsTheHourOnTheSameDayElseDateAndHour() {
		Message message = new Message();
		message.setSent(new Date());
		// No delivery date, or the date 0, gives null.
		assertNull(ReportsUtil.getDeliveredString(app, message));
		message.setDelivered(new Date(0));
		assertNull(ReportsUtil.getDeliveredString(app, message));

		message.setDelivered(message.getSent());
		// Delivered on the day sent gives the hour; sent two days earlier gives the delivery's
		// date, a newline and its hour.
		assertEquals(new SimpleDateFormat("HH:mm").format(message.getSent()), ReportsUtil.getDeliveredString(app, message));
		message.setSent(new Date(message.getSent().getTime() - 2 * DAY));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd\nHH:mm").format(message.getDelivered()), ReportsUtil.getDeliveredString(app, message));
	}

	@Test
	public void dateStringIsTodayYesterdayOrTheDate() {
		long now = System.currentTimeMillis();
		// Now is Today, a day back is Yesterday, and two days back is the formatted date.
		assertEquals("Today", ReportsUtil.getDateString(app, new Date(now)));
		assertEquals("Yesterday", ReportsUtil.getDateString(app, new Date(now - DAY)));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(now - 2 * DAY)), ReportsUtil.getDateString(app, new Date(now - 2 * DAY)));
	}
}
