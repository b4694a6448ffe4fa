package ch.cynotro.deliveryreports;

import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	private static final boolean LOG = Config.LOG;
	
	/**
	 * text must hold at least one character, because substring(0, 1) throws on an empty string.
	 * Case conversion follows the default locale.
	 */
	public static String uppercaseFirst(String text) {
		String returnStr = text.substring(0, 1).toUpperCase();
		returnStr += text.substring(1);
		return returnStr;
	}

	/**
	 * Meant for non-negative values: 7 gives "07", while 12 and 123 stay as they are.
	 */
	public static String pad(int value) {
		return ((value >= 10) ? String.valueOf(value) : "0" + String.valueOf(value));
	}

	public static String format(Number number) {
		// Always gives two decimals and at least one integer digit: 0.5 gives "0.50" and 3 gives
		// "3.00". The decimal separator follows the default locale.
		DecimalFormat formatter = new DecimalFormat("#0.00");
		return formatter.format(number);
	}

	/**
	 * Return the fields from a CSV line without being fooled by
	 * commas in quotes or escaped quotes. Quoted fields are
	 * unescaped with stripSlahes. This method does not
	 * do any bounds checking so be SURE to pass in a line with
	 * fields.
	 * 
	 * @param line a single line of CSV from file
	 * 
	 * @return a list of String field values extracted
	 */
	public static List<String> getCsvFields( String line ) {

		// Create a list for the fields that we build
		List<String> fields = new ArrayList<String>();
		
		// The quote character is the apostrophe, not the double quote. An unquoted field is
		// emitted only when a comma follows it, so "a,b," gives [a, b]. A line with no comma,
		// backslash or apostrophe comes back whole as one field.
		int i = 0;
		int startIndex = 0;

		int potentialStringStartIndex = -1;
		int escapeIndex = -1;

		boolean ignoreNextComma = false;
		
		while(i < line.length()) {
			// Capture the index of the very next comma, backslash, and quote.
			
			int nextComma = line.indexOf(',', i);
			int nextSlash = line.indexOf("\\", i);
			int nextQuote = line.indexOf('\'', i);

			// If we are at the very beginning (i == 0) then there are no
			// remaining work to be done as the entire line is one field
			// without surrounding quotes and with no commas or backslash.

			if( i == 0 && nextSlash == -1 && nextComma == -1 && nextQuote == -1 ) { 
				String piece = line;
				fields.add( piece );
				break;
			}

			// A backslash directly after another cancels it, so \\' leaves the apostrophe
			// unescaped. escapeIndex only matters when the next apostrophe sits right after it.
			if( nextSlash >= 0 && (nextComma == -1 || nextSlash < nextComma) && (nextQuote == -1 || nextSlash < nextQuote) ) {
				// A double backslash cancels the escape
				if(escapeIndex == -1) {
					escapeIndex = nextSlash;
				} else if(nextSlash > escapeIndex + 1) {
					escapeIndex = nextSlash;
				} else {
					escapeIndex = -1;
				}

				i = nextSlash + 1;

			} else if( nextComma >= 0 && (nextSlash == -1 || nextComma < nextSlash) && (nextQuote == -1 || nextComma < nextQuote) ) {

				// Commas inside an open quoted field stay part of the text.
				if(potentialStringStartIndex == -1) {
					// The comma right after a closing apostrophe only ends the quoted field
					// already added, so no empty field appears: "'x',y," gives [x, y].
					if(ignoreNextComma) {
						ignoreNextComma = false;
					} else {
						String piece = line.substring(startIndex, nextComma);
						fields.add( piece );
					}

					startIndex = nextComma + 1;
				}

				i = nextComma + 1;

			} else if(nextQuote >= 0 && (nextComma == -1 || nextQuote < nextComma) && (nextSlash == -1 || nextQuote < nextSlash)) {
				if(potentialStringStartIndex == -1) {
					potentialStringStartIndex = nextQuote + 1;
				} else if(escapeIndex != -1 && escapeIndex == nextQuote - 1) {
					escapeIndex = -1;
				} else {
					String piece = line.substring(potentialStringStartIndex, nextQuote);
					fields.add( stripSlahes(piece) );
					potentialStringStartIndex = -1;
					escapeIndex = -1;
					ignoreNextComma = true;
				}

				i = nextQuote + 1;

			} else {
				break;

			}
		}

		return fields;
	}
	public static String addSlahes( String s ) {
		if(LOG) {
			Log.i("FUEL", "addSlahes: s=" + s);
		}
		// Backslashes are doubled first so that the backslashes added by the later replacements
		// are not doubled again; it's becomes it\'s.
		String result = s.replaceAll("\\\\", "\\\\\\\\");
		result = result.replaceAll("\\n", "\\\\n");
		result = result.replaceAll("\\r", "\\\\r");
		// The pattern \00 is the regex octal escape for the NUL character.
		result = result.replaceAll("\\00", "\\\\0");
		result = result.replaceAll("'", "\\\\'");
		
		if(LOG) {
			Log.v("FUEL", "addSlahes: returns " + result);
		}
		
		return result;
	}

	public static String stripSlahes( String s ) {
		if(LOG) {
			Log.i("FUEL", "stripSlahes: s=" + s);
		}
		
		String result = s.replaceAll("\\\\'", "'");
		// An escape's backslash counts only after an even run of backslashes, so an escaped
		// backslash followed by 0, r or n stays as it is.
		result = result.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\0", "$1\0");
		result = result.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\r", "$1\r");
		result = result.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\n", "$1\n");
		// Doubled backslashes are collapsed last, after the single-letter escapes have been
		// replaced.
		result = result.replaceAll("\\\\\\\\", "\\\\");

		if(LOG) {
			Log.v("FUEL", "stripSlahes: returns " + result);
		}
		
		return result;
	}
}
