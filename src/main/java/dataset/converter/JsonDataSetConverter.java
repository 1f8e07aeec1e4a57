package dataset.converter;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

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
		StringWriter out = new StringWriter();
		try (JsonWriter w = new JsonWriter(out)) {
			w.beginObject().name("name").value(ds.getName()).name("tables").beginArray();
			for (int t = 0; t < ds.getTableCount(); t++) {
				DataTable dt = ds.getTable(t);
				w.beginObject().name("name").value(dt.getName()).name("columns").beginArray();
				for (int c = 0; c < dt.getColumnCount(); c++) {
					DataColumn col = dt.getColumn(c);
					w.beginObject().name("name").value(col.getName()).name("type");
					if (col.getDataType() == 0) w.value(0);
					else w.value(DataType.name(col.getDataType()));
					w.endObject();
				}
				w.endArray().name("rows").beginArray();
				for (int r = 0; r < dt.getRowCount(); r++) {
					w.beginObject();
					for (int c = 0; c < dt.getColumnCount(); c++) {
						w.name(dt.getColumnName(c));
						Object v = dt.getRow(r).getObject(c);
						if (v == null) w.nullValue();
						else if (v instanceof Boolean) w.value((Boolean) v);
						else if (v instanceof BigDecimal) w.jsonValue(((BigDecimal) v).toPlainString());
						else if (v instanceof Number) w.jsonValue(v.toString());
						else w.value(DotNetXmlDataSetConverter.format(v));
					}
					w.endObject();
				}
				w.endArray().endObject();
			}
			w.endArray().endObject();
		} catch (IOException e) {
			throw new DataSetException("Cannot write JSON: " + e, e);
		}
		return out.toString();
	}

	/** Reads the JSON written above; throws DataSetException for bad input. */
	public static DataSet convertToDataSet(String json) {
		DataSet ds = new DataSet();
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			Object name = value(o.get("name"));
			if (name != null) ds.setName(name.toString());
			for (JsonElement te : array(o, "tables")) {
				JsonObject tm = te.getAsJsonObject();
				DataTable dt = ds.addTable(String.valueOf(value(tm.get("name"))));
				for (JsonElement ce : array(tm, "columns")) {
					JsonObject cm = ce.getAsJsonObject();
					Object type = value(cm.get("type"));
					int code = type == null ? DataType.STRING : type instanceof Number ? ((Number) type).intValue() : DataType.type(type.toString());
					dt.addColumn(String.valueOf(value(cm.get("name"))), code);
				}
				for (JsonElement re : array(tm, "rows")) {
					DataRow row = dt.addRow();
					for (Map.Entry<String, JsonElement> e : re.getAsJsonObject().entrySet()) {
						if (!dt.isExistColumn(e.getKey())) dt.addColumn(e.getKey());
						row.setObject(e.getKey(), value(e.getValue()));
					}
				}
			}
		} catch (JsonParseException | IllegalStateException | NumberFormatException e) {
			throw new DataSetException("Not a DataSet JSON: " + e, e);
		}
		return ds;
	}

	private static JsonArray array(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
	}

	/** A JSON value as null, Boolean, BigDecimal or String (an object or array as its JSON text). */
	private static Object value(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		if (!e.isJsonPrimitive()) return e.toString();
		JsonPrimitive p = e.getAsJsonPrimitive();
		return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? p.getAsBigDecimal() : p.getAsString();
	}
}
