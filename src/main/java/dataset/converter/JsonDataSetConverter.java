package dataset.converter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.exception.DataSetException;
import dataset.type.DataType;

/**
 * DataSet to and from JSON:
 * <pre>
 * {"name":"NewDataSet","tables":[{"name":"T","columns":[{"name":"A","type":"STRING"},{"name":"N","type":"INTEGER"}],
 *   "rows":[{"A":"x","N":1},{"A":null,"N":2}]}]}
 * </pre>
 * Types are DataType names (a number is read as a code). Numbers and booleans are JSON numbers
 * and booleans, timestamps ISO text with offset, byte arrays Base64 text. On reading, "name",
 * "columns" and a column "type" may be left out: a row key without a column becomes a STRING
 * column.
 */
public class JsonDataSetConverter {

	public static String convertFromDataSet(DataSet ds) {
		StringBuilder sb = new StringBuilder("{\"name\":");
		quote(sb, ds.getName()).append(",\"tables\":[");
		for (int t = 0; t < ds.getTableCount(); t++) {
			DataTable dt = ds.getTable(t);
			sb.append(t > 0 ? ",{\"name\":" : "{\"name\":");
			quote(sb, dt.getName()).append(",\"columns\":[");
			for (int c = 0; c < dt.getColumnCount(); c++) {
				DataColumn col = dt.getColumn(c);
				sb.append(c > 0 ? ",{\"name\":" : "{\"name\":");
				quote(sb, col.getName()).append(",\"type\":");
				if (col.getDataType() == 0) sb.append('0');
				else quote(sb, DataType.name(col.getDataType()));
				sb.append('}');
			}
			sb.append("],\"rows\":[");
			for (int r = 0; r < dt.getRowCount(); r++) {
				sb.append(r > 0 ? ",{" : "{");
				for (int c = 0; c < dt.getColumnCount(); c++) {
					if (c > 0) sb.append(',');
					quote(sb, dt.getColumnName(c)).append(':');
					Object v = dt.getRow(r).getObject(c);
					if (v == null || v instanceof Boolean || (v instanceof Number && !(v instanceof BigDecimal))) sb.append(v);
					else if (v instanceof BigDecimal) sb.append(((BigDecimal) v).toPlainString());
					else quote(sb, DotNetXmlDataSetConverter.format(v));
				}
				sb.append('}');
			}
			sb.append("]}");
		}
		return sb.append("]}").toString();
	}

	/** Reads the JSON written above; throws DataSetException for bad input. */
	@SuppressWarnings("unchecked")
	public static DataSet convertToDataSet(String json) {
		DataSet ds = new DataSet();
		try {
			Parser p = new Parser(json);
			Object top = p.value();
			p.skipSpace();
			if (p.pos < json.length() || !(top instanceof Map)) throw new DataSetException("Not a DataSet JSON object");
			Map<String, Object> o = (Map<String, Object>) top;
			if (o.get("name") != null) ds.setName(o.get("name").toString());
			for (Object to : list(o.get("tables"))) {
				Map<String, Object> tm = (Map<String, Object>) to;
				DataTable dt = ds.addTable(String.valueOf(tm.get("name")));
				for (Object co : list(tm.get("columns"))) {
					Map<String, Object> cm = (Map<String, Object>) co;
					Object type = cm.get("type");
					int code = type == null ? DataType.STRING : type instanceof Number ? ((Number) type).intValue() : DataType.type(type.toString());
					dt.addColumn(String.valueOf(cm.get("name")), code);
				}
				for (Object ro : list(tm.get("rows"))) {
					DataRow row = dt.addRow();
					for (Map.Entry<String, Object> e : ((Map<String, Object>) ro).entrySet()) {
						if (!dt.isExistColumn(e.getKey())) dt.addColumn(e.getKey());
						row.setObject(e.getKey(), e.getValue());
					}
				}
			}
		} catch (ClassCastException | NumberFormatException e) {
			throw new DataSetException("Not a DataSet JSON: " + e, e);
		}
		return ds;
	}

	private static List<?> list(Object o) {
		return o == null ? new ArrayList<>() : (List<?>) o;
	}

	private static StringBuilder quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		return sb.append('"');
	}

	/** JSON to Map (object, keys in order), List, String, BigDecimal, Boolean and null. */
	private static class Parser {
		final String s;
		int pos;

		Parser(String s) {
			this.s = s;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
		}

		DataSetException error() {
			return new DataSetException("Bad JSON at position " + pos);
		}

		void expect(char c) {
			skipSpace();
			if (pos >= s.length() || s.charAt(pos) != c) throw error();
			pos++;
		}

		boolean next(char c) {
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		Object value() {
			skipSpace();
			if (pos >= s.length()) throw error();
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (next('}')) return m;
				do {
					skipSpace();
					String key = string();
					expect(':');
					m.put(key, value());
				} while (next(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				pos++;
				List<Object> l = new ArrayList<>();
				if (next(']')) return l;
				do {
					l.add(value());
				} while (next(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, pos)) {
					pos += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
			try {
				return new BigDecimal(s.substring(start, pos));
			} catch (NumberFormatException e) {
				pos = start;
				throw error();
			}
		}

		String string() {
			if (pos >= s.length() || s.charAt(pos) != '"') throw error();
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= s.length()) throw error();
				char c = s.charAt(pos++);
				if (c == '"') return sb.toString();
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) throw error();
				char e = s.charAt(pos++);
				switch (e) {
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'u':
						if (pos + 4 > s.length()) throw error();
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(e);
				}
			}
		}
	}
}
