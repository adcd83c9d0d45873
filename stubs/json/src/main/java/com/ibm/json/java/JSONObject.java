// Stand-in for the vendor's JSON library: a JSON object is a map of its members; parse reads JSON
// text (objects as JSONObject, arrays as JSONArray, integral numbers as Long, others as Double);
// serialize writes it back as JSON text.
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps its members in a plain HashMap and adds parse, serialize and a small recursive reader and
 * writer; members put here are not checked, unlike JSON4J's JSONObject, which rejects a key that
 * is not a String and a value that is not a JSON type with IllegalArgumentException, so the writer
 * turns any key into text with String.valueOf and writes any value it does not know with
 * StringBuilder.append.
 */
public class JSONObject extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public static JSONObject parse(String text) throws IOException {
		Reader r = new Reader(text);
		Object o = r.value();
		r.skip();
		if (!(o instanceof JSONObject) || r.i < text.length())
			throw new IOException("not a JSON object at " + r.i);
		return (JSONObject) o;
	}

	/** Reads the stream's JSON text (UTF-8) to its end. */
	public static JSONObject parse(java.io.InputStream in) throws IOException {
		return parse(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
	}

	/** This object as JSON text; indented by tabs, one member a line, if verbose. */
	public String serialize(boolean verbose) {
		StringBuilder b = new StringBuilder();
		write(b, this, verbose ? "\n" : null);
		return b.toString();
	}

	static void write(StringBuilder b, Object v, String nl) {
		String inner = nl == null ? null : nl + "\t";
		if (v instanceof java.util.Map || v instanceof java.util.Collection) {
			boolean map = v instanceof java.util.Map;
			b.append(map ? '{' : '[');
			int n = 0;
			for (Object o : map ? ((java.util.Map<?, ?>) v).entrySet() : (java.util.Collection<?>) v) {
				b.append(n++ > 0 ? "," : "").append(inner == null ? "" : inner);
				if (map) {
					write(b, String.valueOf(((java.util.Map.Entry<?, ?>) o).getKey()), inner);
					b.append(inner == null ? ":" : ": ");
					o = ((java.util.Map.Entry<?, ?>) o).getValue();
				}
				write(b, o, inner);
			}
			b.append(n > 0 && nl != null ? nl : "").append(map ? '}' : ']');
		} else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		} else
			b.append(v);
	}

	private static final class Reader {
		private final String s;
		int i;

		Reader(String s) {
			this.s = s;
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}

		private IOException fail() {
			return new IOException("bad JSON at " + i);
		}

		private char next() throws IOException {
			skip();
			if (i >= s.length())
				throw fail();
			return s.charAt(i);
		}

		Object value() throws IOException {
			char c = next();
			if (c == '{') {
				JSONObject o = new JSONObject();
				i++;
				if (next() == '}') {
					i++;
					return o;
				}
				do {
					if (next() != '"')
						throw fail();
					String k = string();
					if (next() != ':')
						throw fail();
					i++;
					o.put(k, value());
				} while (more('}'));
				return o;
			}
			if (c == '[') {
				JSONArray a = new JSONArray();
				i++;
				if (next() == ']') {
					i++;
					return a;
				}
				do
					a.add(value());
				while (more(']'));
				return a;
			}
			if (c == '"')
				return string();
			for (String w : new String[] { "true", "false", "null" })
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(start, i);
			try {
				return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
			} catch (NumberFormatException e) {
				i = start;
				throw fail();
			}
		}

		private boolean more(char end) throws IOException {
			char c = next();
			i++;
			if (c == ',')
				return true;
			if (c == end)
				return false;
			throw fail();
		}

		private String string() throws IOException {
			StringBuilder b = new StringBuilder();
			for (i++; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"') {
					i++;
					return b.toString();
				}
				if (c == '\\') {
					c = s.charAt(++i);
					switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
					default: b.append(c);
					}
				} else
					b.append(c);
			}
			throw fail();
		}
	}
}
