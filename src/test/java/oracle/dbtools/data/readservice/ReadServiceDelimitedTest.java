/*
 * Feeds in-memory text through ReadServiceDelimited, built from ReadParmsDelimitedAPI settings,
 * and reads rows back as object arrays. open() builds the service, then calls open and start, in
 * that order, before anything is read. The cases cover header names, enclosed values with embedded
 * delimiters and doubled quotes, and empty trailing fields read as null. They also cover skipping
 * and limiting rows, default column names, a multi-character delimiter and an unclosed enclosure.
 */
package oracle.dbtools.data.readservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class ReadServiceDelimitedTest {

	private static ReadService open(ReadParmsDelimitedAPI parms, String text) {
		ReadService rs = ReadServiceDelimited.builder().parms(parms)
				.inputStream(new ByteArrayInputStream(text.getBytes())).build();
		rs.open();
		rs.start();
		return rs;
	}

	@Test
	public void readsHeaderEnclosedValuesAndDoubledQuotes() throws Exception {
		ReadService rs = open(new ReadParmsDelimitedAPI.Builder().build(),
				"ID,NAME,NOTE\r\n1,\"Smith, J\",\"say \"\"hi\"\"\"\n2,Jones,\n");
		assertArrayEquals(new String[] { "ID", "NAME", "NOTE" }, rs.getColumnNames());
		assertArrayEquals(new Object[] { "1", "Smith, J", "say \"hi\"" }, rs.readline());
		// The trailing comma leaves an empty third field, which is read as null rather than an
		// empty string.
		assertArrayEquals(new Object[] { "2", "Jones", null }, rs.readline());
		assertFalse(rs.hasMoreRows());
	}

	@Test
	public void tabDelimitedWithSkipLimitAndDefaultNames() throws Exception {
		// With no header, skipRows 1 still drops the first line. limitRows 1 stops after the a and
		// b row, so hasMoreRows is false even though the c and d line remains. The two default
		// column names match the two fields.
		ReadService rs = open(new ReadParmsDelimitedAPI.Builder().header(false).skipRows(1).limitRows(1)
				.delimiter("TAB").build(), "junk\na\tb\nc\td\n");
		assertArrayEquals(new String[] { "COLUMN1", "COLUMN2" }, rs.getColumnNames());
		assertArrayEquals(new Object[] { "a", "b" }, rs.readline());
		assertFalse(rs.hasMoreRows());
	}

	@Test
	public void unclosedEnclosureIsAFormatError() {
		// The enclosure opened before open is never closed before the input ends.
		ReadService rs = open(new ReadParmsDelimitedAPI.Builder().header(false).build(), "1,\"open\n");
		try {
			rs.readline();
			fail();
		} catch (DataFormatException e) {
			// expected
		}
	}

	@Test
	public void enclosedValuesBeforeAMultiCharacterDelimiter() throws Exception {
		// Enclosed and bare values appear on both sides of the two-character delimiter.
		ReadService rs = open(new ReadParmsDelimitedAPI.Builder().header(false).delimiter("||").build(),
				"\"a\"||\"b\"||c\n\"d\"||e||\"f\"\n");
		assertArrayEquals(new Object[] { "a", "b", "c" }, rs.readline());
		assertArrayEquals(new Object[] { "d", "e", "f" }, rs.readline());
		assertFalse(rs.hasMoreRows());
	}
}
