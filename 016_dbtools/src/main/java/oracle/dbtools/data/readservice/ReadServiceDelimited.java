/*
 * Turns a byte stream into rows of Object arrays, one record at a time. open wraps the stream in a
 * decoding reader, start consumes the skipped rows and the header, and hasMoreRows and readline
 * then hand out records lazily. record() is a character-level state machine that tracks whether it
 * is inside an enclosure and whether the current value was enclosed, and it uses a one-character
 * pushback to look ahead. A parse error found while looking ahead is kept in pending and thrown on
 * the next readline, so hasMoreRows itself never throws. Calls must run in the order open, start,
 * then reads.
 */
package oracle.dbtools.data.readservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads delimited text (CSV and other delimiters) as rows of strings, following ReadParmsDelimitedAPI:
 * encoding, delimiter (TAB, SPACE, WHITESPACE or characters), left/right enclosures (a doubled right
 * enclosure inside an enclosed value stands for itself), line terminator (standard CR/LF/CRLF or a
 * given one), maximum record length, header row, rows to skip (before or after the header) and a
 * row limit. Empty values are read as null.
 */
public class ReadServiceDelimited extends ReadServiceBase {
	private final ReadParmsDelimitedAPI parms;
	private final InputStream inputStream;
	private Reader reader;
	private String[] header;
	/**
	 * The record already read by hasMoreRows but not yet returned; null when none is buffered.
	 */
	private Object[] next;
	/**
	 * -2 means empty, because -1 is the reader's end-of-input value and must itself be storable as
	 * a pushed-back character.
	 */
	private int pushback = -2;
	/**
	 * Counts every record read, including the header and skipped rows, for use in error messages.
	 */
	private int recordNo;
	/**
	 * Counts only rows handed out by readline, which is what both row limits compare against.
	 */
	private int rowsRead;
	/**
	 * An error found ahead of time, held until readline so that hasMoreRows and start stay
	 * exception-free.
	 */
	private DataFormatException pending;

	public static ReadService.Builder builder() {
		return new Builder();
	}

	static final class Builder implements ReadService.Builder {
		private ReadParmsAPI parms;
		private InputStream inputStream;
		private Iterable<Locale> responseLocales;

		@Override
		public ReadService build() {
			// The cast makes build throw ClassCastException unless the parameters are the
			// delimited kind.
			ReadServiceDelimited r = new ReadServiceDelimited((ReadParmsDelimitedAPI) parms, inputStream);
			r.setResponseLocales(responseLocales);
			return r;
		}

		@Override
		public ReadService.Builder parms(ReadParmsAPI parms) {
			this.parms = parms;
			return this;
		}

		@Override
		public ReadService.Builder inputStream(InputStream inputStream) {
			this.inputStream = inputStream;
			return this;
		}

		@Override
		public ReadService.Builder responseLocales(Iterable<Locale> responseLocales) {
			this.responseLocales = responseLocales;
			return this;
		}
	}

	private ReadServiceDelimited(ReadParmsDelimitedAPI parms, InputStream inputStream) {
		this.parms = parms;
		this.inputStream = inputStream;
	}

	@Override
	public String getType() {
		return "DELIMITED";
	}

	@Override
	public String getFormat() {
		return parms.getServiceType().name();
	}

	@Override
	public void open() {
		// An empty encoding means the default encoding constant; Charset.forName throws for an
		// unknown name.
		String enc = parms.getEncoding().isEmpty() ? ReadParmsDelimitedAPI.DEFAULT_ENCODING : parms.getEncoding();
		reader = new InputStreamReader(inputStream, Charset.forName(enc));
	}

	/** Skips rows and reads the header as the parameters say. */
	@Override
	public void start() {
		try {
			// The header can come before or after the skipped rows. With skip 2 and header-before,
			// record 1 gives the names and records 2 and 3 are dropped; with header-after, records
			// 1 and 2 are dropped and the names come from 3.
			if (parms.isHeader() && parms.isHeaderBeforeSkip()) {
				header = toNames(record());
			}
			for (int i = 0; i < parms.getSkipRows(); i++) {
				record();
			}
			if (parms.isHeader() && !parms.isHeaderBeforeSkip()) {
				header = toNames(record());
			}
		} catch (DataFormatException e) {
			// Errors here are kept, not thrown, so the first readline reports them.
			pending = e;
		}
	}

	private static String[] toNames(Object[] row) {
		if (row == null) {
			return new String[0];
		}
		String[] names = new String[row.length];
		for (int i = 0; i < row.length; i++) {
			// Empty header cells were read as null, so they become empty names here.
			names[i] = row[i] == null ? "" : row[i].toString();
		}
		return names;
	}

	@Override
	public String[] getColumnNames() throws DataFormatException {
		if (header != null) {
			return header;
		}
		return getDefaultColumnNames(getColumnCount());
	}

	@Override
	public int getColumnCount() {
		if (header != null) {
			return header.length;
		}
		// Without a header, the count is taken from the buffered next row, which this call reads
		// ahead; it is 0 when no rows remain.
		return hasMoreRows() ? next.length : 0;
	}

	@Override
	public boolean hasMoreRows() {
		return hasMoreRows(ReadParmsAPI.UNLIMITED);
	}

	/** True while a row is left and neither maxRows nor the parameters' limit is reached. */
	@Override
	public boolean hasMoreRows(int maxRows) {
		// Both limits compare against rows already returned. A maxRows below zero sets no caller
		// limit.
		if (parms.isLimitRows() && rowsRead >= parms.getLimitRows() || maxRows >= 0 && rowsRead >= maxRows) {
			return false;
		}
		// Reads ahead at most one record, and reads nothing while an error is pending, so repeated
		// calls don't consume input.
		if (next == null && pending == null) {
			try {
				next = record();
			} catch (DataFormatException e) {
				pending = e;
			}
		}
		// A pending error counts as a row, so the caller reaches readline and receives it there.
		return next != null || pending != null;
	}

	@Override
	public Object[] readline() throws DataFormatException {
		if (!hasMoreRows()) {
			return null;
		}
		// The error is cleared before it is thrown, so the following call continues with the next
		// record.
		if (pending != null) {
			DataFormatException e = pending;
			pending = null;
			throw e;
		}
		Object[] row = next;
		next = null;
		rowsRead++;
		return row;
	}

	@Override
	public void close() {
		try {
			// Only the reader is closed; closing an InputStreamReader also closes the stream it
			// wraps.
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			// nothing left to read
		}
	}

	private int read() throws IOException {
		// A pushed-back character, including -1 for end of input, is returned once before the
		// reader is read again.
		if (pushback != -2) {
			int c = pushback;
			pushback = -2;
			return c;
		}
		return reader.read();
	}

	/** Reads one record; null at end of input. */
	private Object[] record() throws DataFormatException {
		// open must come first; without it every record call fails with NOT_OPEN.
		if (reader == null) {
			throw new DataFormatException(translate("NOT_OPEN"));
		}
		try {
			recordNo++;
			String delim = parms.getDelimiterValue();
			boolean whitespace = ReadParmsDelimitedAPI.isDelimiterWhiteSpace(delim);
			String left = parms.getEnclosureLeft();
			String right = parms.getEnclosureRight();
			// null selects the standard terminators, where a CR, LF or CRLF ends the record.
			String term = parms.isStandardTerminator() ? null : parms.getTerminator();
			List<Object> values = new ArrayList<Object>();
			StringBuilder value = new StringBuilder();
			StringBuilder line = new StringBuilder();
			// enclosed means the parser is inside an enclosure now, wasEnclosed means the current
			// value had one, and encLen is the length of its enclosed text, used to drop whatever
			// follows the closing enclosure.
			boolean enclosed = false;
			boolean wasEnclosed = false;
			int encLen = 0;
			int c = read();
			// End of input before any character means no record. An empty line instead gives one
			// null value, or an empty row when the delimiter is whitespace.
			if (c < 0) {
				return null;
			}
			while (c >= 0) {
				line.append((char) c);
				// The length check counts every raw character, enclosures and terminator included,
				// and fails as soon as the limit is passed.
				if (parms.getUseMaxLength() && line.length() > parms.getMaxLength()) {
					throw new DataFormatException(translate("LINE_TOO_LONG", new Object[] { recordNo, parms.getMaxLength() }));
				}
				// Inside an enclosure every character, delimiters and line ends included, belongs
				// to the value.
				if (enclosed) {
					value.append((char) c);
					// A right enclosure followed at once by another one stands for a single
					// literal enclosure. For example, with a double quote, "a""b" gives a"b. Only
					// single-character right enclosures are doubled this way.
					if (endsWith(value, right)) {
						int d = read();
						if (d >= 0 && right.length() == 1 && d == right.charAt(0)) {
							line.append((char) d);
						} else {
							value.setLength(value.length() - right.length());
							encLen = value.length();
							enclosed = false;
							// The character after the closing enclosure is pushed back so that the
							// unenclosed branch handles it, e.g. as a delimiter.
							pushback = d;
						}
					}
				} else if (term == null && (c == '\n' || c == '\r')) {
					if (c == '\r') {
						int d = read();
						// A CR not followed by LF ends the record on its own; the peeked character
						// is pushed back to start the next record.
						if (d != '\n') {
							pushback = d;
						}
					}
					break;
				} else {
					value.append((char) c);
					if (term != null && endsWith(value, term)) {
						// For an enclosed value, the text after the closing enclosure is dropped
						// and only encLen characters are kept.
						value.setLength(wasEnclosed ? encLen : value.length() - term.length());
						break;
					}
					// An enclosure opens only when the value so far is exactly the left enclosure,
					// that is at the very start of the value, and only once per value.
					if (!left.isEmpty() && !wasEnclosed && value.length() == left.length() && endsWith(value, left)) {
						value.setLength(0);
						enclosed = true;
						wasEnclosed = true;
					} else if (whitespace ? Character.isWhitespace(c) : !delim.isEmpty() && endsWith(value, delim)) {
						value.setLength(wasEnclosed ? encLen : value.length() - (whitespace ? 1 : delim.length()));
						// With whitespace delimiting, runs of blanks produce no empty values: "a
						// b" gives [a, b], while with a comma "a,,b" gives [a, null, b].
						if (!whitespace || value.length() > 0 || wasEnclosed) {
							// An empty unenclosed value is null, but an enclosed empty value such
							// as "" stays an empty string.
							values.add(value.length() == 0 && !wasEnclosed ? null : value.toString());
						}
						value.setLength(0);
						wasEnclosed = false;
					} else if (wasEnclosed) {
						// After the closing enclosure, characters are dropped unless they could
						// still begin a delimiter or terminator. So "a"x, yields a: the x is
						// deleted, and the comma then ends the value.
						while (value.length() > encLen && !(!whitespace && isPrefixOfTail(value, encLen, delim))
								&& !isPrefixOfTail(value, encLen, term)) {
							value.deleteCharAt(encLen);
						}
					}
				}
				c = read();
			}
			// End of input inside an enclosure is an error, reported with the record number.
			if (enclosed) {
				throw new DataFormatException(translate("UNTERMINATED_ENCLOSURE", new Object[] { recordNo }));
			}
			if (wasEnclosed) {
				value.setLength(encLen);
			}
			// The last value is added by the same rule as values ended by a delimiter.
			if (!whitespace || value.length() > 0 || wasEnclosed) {
				values.add(value.length() == 0 && !wasEnclosed ? null : value.toString());
			}
			return values.toArray();
		} catch (IOException e) {
			// I/O errors are rewrapped, so callers see only DataFormatException.
			throw new DataFormatException(translate("READ_FAILED", new Object[] { e.getMessage() }));
		}
	}

	private static boolean isPrefixOfTail(StringBuilder sb, int from, String s) {
		// True when the text after position from could still grow into s; false for a null or
		// empty s.
		return s != null && !s.isEmpty() && s.startsWith(sb.substring(from));
	}

	private static boolean endsWith(StringBuilder sb, String s) {
		// The search starts at the only position where s could end the builder; a builder shorter
		// than s gives false.
		int n = sb.length() - s.length();
		return n >= 0 && sb.indexOf(s, n) == n;
	}
}
