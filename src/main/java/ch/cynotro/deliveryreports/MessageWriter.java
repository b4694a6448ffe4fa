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

        // direction 0 is incoming, 1 is outgoing
        if (message.getDirection() == 0) {
            // For incoming messages only status 5 counts as an error; every other value is
            // reported as received.
            switch (message.getStatus()) {
                case 5:
                    status = "error";
                    break;
                default:
                    status = "received";
            }
        } else if (message.getDirection() == 1) {
            // Outgoing status values outside 0..5 leave the text as "unknown". So does any
            // direction other than 0 or 1.
            switch (message.getStatus()) {
                case 0:
                    status = "sending";
                    break;
                case 1:
                    status = "without ack";
                    break;
                case 2:
                    status = "ack requested";
                    break;
                case 3:
                    status = "confirmed";
                    break;
                case 4:
                    status = "not received";
                    break;
                case 5:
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

        // Any direction other than 0 is written as "outgoing", even when the status column says
        // "unknown".
        String direction = "outgoing";
        if (message.getDirection()==0) {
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
