/*
 * Adapts JSON-P to the plugin JSON interfaces. The reader pulls parser events and turns each one
 * into a token holding a type plus, for names, strings and numbers, its text. The writer forwards
 * each call to a generator and returns itself for chaining. Reading works only on in-memory text,
 * while writing targets either a character writer or a byte stream. Each adapter wraps a single
 * JSON-P object, so closing the adapter closes that object.
 */
package oracle.dbtools.json;

import jakarta.json.Json;
import jakarta.json.stream.JsonGenerator;
import jakarta.json.stream.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * JSON streams over the JSON-P parser and generator.
 */
@Provides
public class JSONStreamsProvider implements JSONStreams {

	@Override
	public JSONReader jsonReader(String text) {
		// The whole document must already be in memory as a string, and parse errors surface from
		// hasNext or next.
		return new Reader(Json.createParser(new StringReader(text)));
	}

	@Override
	public JSONWriter jsonWriter(Writer writer) {
		return new GeneratorWriter(Json.createGenerator(writer));
	}

	@Override
	public JSONWriter jsonWriter(OutputStream stream) {
		return new GeneratorWriter(Json.createGenerator(stream));
	}

	private static final class Reader implements JSONReader {
		private final JsonParser parser;

		Reader(JsonParser parser) {
			this.parser = parser;
		}

		@Override
		public boolean hasNext() {
			return parser.hasNext();
		}

		@Override
		public JSONToken next() {
			// The parser throws NoSuchElementException when no event is left, so callers check
			// hasNext first.
			JsonParser.Event event = parser.next();
			JSONToken.Type type;
			String text = null;
			switch (event) {
			case START_OBJECT: type = JSONToken.Type.START_OBJECT; break;
			case END_OBJECT: type = JSONToken.Type.END_OBJECT; break;
			case START_ARRAY: type = JSONToken.Type.START_ARRAY; break;
			case END_ARRAY: type = JSONToken.Type.END_ARRAY; break;
			case KEY_NAME: type = JSONToken.Type.PROPERTY_NAME; text = parser.getString(); break;
			case VALUE_STRING: type = JSONToken.Type.STRING; text = parser.getString(); break;
			// Numbers are passed on as the parser's text, not converted, so the caller chooses the
			// numeric type.
			case VALUE_NUMBER: type = JSONToken.Type.NUMBER; text = parser.getString(); break;
			case VALUE_TRUE: type = JSONToken.Type.TRUE; break;
			case VALUE_FALSE: type = JSONToken.Type.FALSE; break;
			// VALUE_NULL is the only JSON-P event left unmatched, so it lands here.
			default: type = JSONToken.Type.NULL; break;
			}
			return new Token(type, text);
		}

		@Override
		public void close() {
			parser.close();
		}
	}

	private static final class Token implements JSONToken {
		private final Type type;
		private final String text;

		Token(Type type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public Type type() {
			return type;
		}

		@Override
		public String stringValue() {
			// Names and values share one text field, so each accessor checks the type and returns
			// null for the other kind.
			return type == Type.PROPERTY_NAME ? null : text;
		}

		@Override
		public String propertyName() {
			return type == Type.PROPERTY_NAME ? text : null;
		}

		@Override
		public String toString() {
			return type + (text == null ? "" : " " + text);
		}
	}

	private static final class GeneratorWriter implements JSONWriter {
		private final JsonGenerator json;

		GeneratorWriter(JsonGenerator json) {
			this.json = json;
		}

		@Override
		public JSONWriter startObject() {
			json.writeStartObject();
			return this;
		}

		@Override
		public JSONWriter endObject() {
			// JSON-P closes objects and arrays with the same writeEnd, so calling endObject while
			// an array is open closes the array without complaint.
			json.writeEnd();
			return this;
		}

		@Override
		public JSONWriter startArray() {
			json.writeStartArray();
			return this;
		}

		@Override
		public JSONWriter endArray() {
			json.writeEnd();
			return this;
		}

		@Override
		public JSONWriter propertyName(String name) {
			// A name written alone must be followed by a value or a start call, whereas the
			// two-argument property writes both at once.
			json.writeKey(name);
			return this;
		}

		@Override
		public JSONWriter property(String name, String value) {
			// A null value still writes the key, producing "a": null.
			if (value == null) {
				json.writeNull(name);
			} else {
				json.write(name, value);
			}
			return this;
		}

		@Override
		public JSONWriter value(String value) {
			if (value == null) {
				json.writeNull();
			} else {
				json.write(value);
			}
			return this;
		}

		@Override
		public JSONWriter value(Number value) {
			// Big types keep full precision and Double and Float go through double. Every other
			// Number type goes through longValue, which drops any fraction, so 2.7 held in such a
			// type is written as 2.
			if (value == null) {
				json.writeNull();
			} else if (value instanceof BigDecimal) {
				json.write((BigDecimal) value);
			} else if (value instanceof BigInteger) {
				json.write((BigInteger) value);
			} else if (value instanceof Double || value instanceof Float) {
				// A Float widens to double, so 0.1f is written as 0.10000000149011612, and the
				// generator rejects NaN or infinite values with NumberFormatException.
				json.write(value.doubleValue());
			} else {
				json.write(value.longValue());
			}
			return this;
		}

		@Override
		public JSONWriter value(boolean value) {
			json.write(value);
			return this;
		}

		@Override
		public void flush() throws IOException {
			json.flush();
		}

		@Override
		public void close() throws IOException {
			// Closing the generator also closes the writer or stream it wraps.
			json.close();
		}
	}
}
