/*
 * Checks the CSV attachment MessageWriter writes: the header line, one single-quoted,
 * backslash-escaped line for each message, and the status word for each direction.
 */
package ch.cynotro.deliveryreports;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public class MessageWriterTest {

	private static Message message(int direction, int status, Date delivered, String text) {
		Message message = new Message();
		message.setNumber("+41791234567");
		message.setDisplayName("John");
		// GregorianCalendar months count from zero, so month 11 prints as 12 in the sent column.
		message.setSent(new GregorianCalendar(2026, 11, 17, 9, 5, 3).getTime());
		message.setDelivered(delivered);
		message.setDirection(direction);
		message.setStatus(status);
		message.setText(text);
		return message;
	}

	private static String csv(Message... messages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new MessageWriter(out, "yyyy-MM-dd HH:mm:ss").writeAttachment(Arrays.asList(messages));
		// Decoding as UTF-8 lets the accented text be compared as one character.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void writesTheHeaderThenALineAMessageWithEscapedText() throws Exception {
		// A null delivery date becomes an empty field, and each quote, backslash and newline in
		// the text gains a backslash.
		assertEquals("number,name,sent,delivered,direction,status,text\n"
						+ "'+41791234567','John','2026-12-17 09:05:03','2026-12-17 10:00:00','outgoing','confirmed','It\\'s \\\\o/\\nbye'\n"
						+ "'+41791234567','John','2026-12-17 09:05:03','','incoming','received','é'\n",
				csv(message(Message.OUT, Message.SENT_ACK_RECEIVED, new GregorianCalendar(2026, 11, 17, 10, 0).getTime(), "It's \\o/\nbye"),
						message(Message.IN, Message.SMS_SEEN, null, "é")));
	}

	@Test
	public void statusTextFollowsDirection() throws Exception {
		String[] expected = {"sending", "without ack", "ack requested", "confirmed", "not received", "error", "unknown"};
		for (int status = 0; status < expected.length; status++) {
			// Splitting on the quote-comma-quote separator leaves the header and number in piece
			// 0, so piece 5 is the status; outgoing status numbers 0 to 6 map to the labels in
			// this order.
			assertEquals(expected[status], csv(message(Message.OUT, status, null, "")).split("','")[5]);
		}
		assertEquals("error", csv(message(Message.IN, Message.ERROR, null, "")).split("','")[5]);
	}
}
