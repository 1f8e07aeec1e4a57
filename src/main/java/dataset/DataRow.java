package dataset;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * A row of a DataTable, made by addRow, insertRow or importRow. Values are kept converted to the
 * column types; the getters convert them again to what they return. A null value gives null from
 * getString, getObject, getBigDecimal, getTimestamp and getBytes, 0 from the number getters and
 * false from getBoolean.
 */
public class DataRow {
	final DataTable table;
	final ArrayList<Object> values = new ArrayList<>();

	DataRow(DataTable table) {
		this.table = table;
		for (DataColumn c : table.columns) values.add(c.getDefaultValue());
	}

	public Object getObject(int idx) { return values.get(idx); }
	public Object getObject(String col) { return values.get(table.index(col)); }
	public String getString(int idx) { return DataColumn.toStr(getObject(idx)); }
	public String getString(String col) { return DataColumn.toStr(getObject(col)); }

	public String getStringNullToEmpty(String col) {
		String s = getString(col);
		return s == null ? "" : s;
	}

	public int getInt(String col) {
		Number n = DataColumn.toNumber(getObject(col));
		return n == null ? 0 : n.intValue();
	}

	public short getShort(String col) {
		Number n = DataColumn.toNumber(getObject(col));
		return n == null ? 0 : n.shortValue();
	}

	public boolean getBoolean(String col) { return DataColumn.toBoolean(getObject(col)); }
	public BigDecimal getBigDecimal(String col) { return DataColumn.toBigDecimal(getObject(col)); }
	public Timestamp getTimestamp(String col) { return DataColumn.toTimestamp(getObject(col)); }
	public byte[] getBytes(String col) { return DataColumn.toBytes(getObject(col)); }

	public void setObject(int idx, Object value) { values.set(idx, table.columns.get(idx).convert(value)); }
	public void setObject(String col, Object value) { setObject(table.index(col), value); }
	public void setString(String col, String value) { setObject(col, value); }
	public void setInt(String col, int value) { setObject(col, value); }
	public void setBoolean(String col, boolean value) { setObject(col, value); }
	public void setFloat(String col, float value) { setObject(col, value); }
	public void setBigDecimal(String col, BigDecimal value) { setObject(col, value); }
	public void setTimestamp(String col, Timestamp value) { setObject(col, value); }
	public void setBytes(String col, byte[] value) { setObject(col, value); }
}
