package ch.cynotro.deliveryreports;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Write CSV files based on a list of {@link Message}
 *
 */
public class MessageWriter {
    private OutputStream outputStream;
    private SimpleDateFormat sdf;

    /**
     * Main constructor
     * @param os the stream to write to
     * @param dateFormatPattern the date formatter pattern (according to {@link java.text.SimpleDateFormat#SimpleDateFormat(String)})
     */
    public MessageWriter(OutputStream os, String dateFormatPattern) {
        this.outputStream = os;
        // Locale.US keeps month and day names in English whatever the device language, so every
        // export has the same format. A SimpleDateFormat instance must not be shared across
        // threads, so one writer should serve one thread.
        this.sdf = new SimpleDateFormat(dateFormatPattern, Locale.US);
    }


    /**
     * Writes a single {@link Message} as a line inside the CSV file.
     * This is the lower level method use the {@link #writeAttachment(List)} instead.
     * @param message the message to write
     * @throws UnsupportedEncodingException in case the underlying encoding is not supported
     * @throws IOException in case of I/O problem
     */
    public void write(Message message) throws UnsupportedEncodingException, IOException {
        String line = getCsvLine(message);
        // Each line is encoded on its own. The stream is never flushed or closed here, so the
        // caller owns it and must close it.
        outputStream.write(line.getBytes("UTF-8"));
    }

    /**
     * Exports a message status to String
     * @param message the message to get the status from
     * @return the status for the message.
     */
    private String getStatusString(Message message) {
        String status = "unknown";

        if (message.getDirection() == Message.IN) {
            // For incoming messages only ERROR counts as an error; every other value is
            // reported as received.
            switch (message.getStatus()) {
                case Message.ERROR:
                    status = "error";
                    break;
                default:
                    status = "received";
            }
        } else if (message.getDirection() == Message.OUT) {
            // Any other outgoing status leaves the text as "unknown". So does any direction
            // other than IN or OUT.
            switch (message.getStatus()) {
                case Message.SENDING:
                    status = "sending";
                    break;
                case Message.SENT_NO_ACK:
                    status = "without ack";
                    break;
                case Message.SENT_ACK_WAITED:
                    status = "ack requested";
                    break;
                case Message.SENT_ACK_RECEIVED:
                    status = "confirmed";
                    break;
                case Message.SENT_ACK_ERROR:
                    status = "not received";
                    break;
                case Message.ERROR:
                    status = "error";
                    break;
            }
        }

        return status;
    }

    /**
     * Creates the CSV line from a message
     * @param message the message to export as CSV string
     * @return the corresponding CSV line
     */
    private String getCsvLine(Message message) {
        StringBuilder line = new StringBuilder();

        // This is ordered according to the CSV headers
        line.append("'").append(StringUtil.addSlahes(message.getNumber())).append("','");
        line.append(StringUtil.addSlahes(message.getDisplayName())).append("','");

        // A missing date becomes an empty field, so every row keeps its seven columns.
        if (message.getSent()==null) {
            line.append("','");
        }
        else {
            line.append(sdf.format(message.getSent())).append("','");
        }

        if (message.getDelivered()==null) {
            line.append("','");
        }
        else {
            line.append(sdf.format(message.getDelivered())).append("','");
        }

        // Any direction other than IN is written as "outgoing", even when the status column says
        // "unknown".
        String direction = "outgoing";
        if (message.getDirection()==Message.IN) {
            direction = "incoming";
        }
        line.append(direction).append("','");
        line.append(getStatusString(message)).append("','");
        // The text field is the last one, so it has no trailing separator. Rows end with a bare
        // "\n".
        line.append(StringUtil.addSlahes(message.getText())).append("'");
        line.append("\n");


        return line.toString();
    }


    /**
     * Writes the CSV header line
     * This is the lower level method use the {@link #writeAttachment(List)} instead.
     * @throws UnsupportedEncodingException in case the underlying encoding is not supported
     * @throws IOException in case of I/O problem
     */
    public void writeCsvHeaderLine() throws UnsupportedEncodingException, IOException {
        outputStream.write(getCsvHeaderLine().getBytes("UTF-8"));
    }

    /**
     * Gets the CSV header line as a string
     * @return the CSV header line
     */
    private String getCsvHeaderLine() {
        // These seven names must stay in the same order as the fields built in getCsvLine.
        return "number,name,sent,delivered,direction,status,text\n";
    }


    /**
     * Writes a list of messages in CSV format. The first line is the CSV header line.
     * The output is encoded in UTF-8
     * @param messages the messages to export
     * @throws UnsupportedEncodingException in case the underlying encoding is not supported
     * @throws IOException in case of I/O problem
     */
    public void writeAttachment(List<Message> messages) throws UnsupportedEncodingException, IOException {
        writeCsvHeaderLine();
        // An empty list still produces the header line.
        for (int i=0; i<messages.size(); i++) {
            write(messages.get(i));
        }
    }
}
