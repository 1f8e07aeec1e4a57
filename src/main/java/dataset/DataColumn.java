package dataset;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Base64;

import dataset.exception.DataSetException;
import dataset.type.DataType;

/**
 * A typed column of a DataTable; made only by DataTable.addColumn. Values set into a row are
 * converted to the column type (dataset.type.DataType codes). Code 0 stores values as given.
 * The size, precision, scale and JDBC type are metadata for callers only.
 */
public class DataColumn {
	private String name;
	private final int dataType;
	private Object defaultValue;
	private String description = "";
	private int displaySize;
	private int precision;
	private int scale;
	private int sqlType;

	DataColumn(String name, int dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	/** A column of the same name, type and metadata, for copies and merges. */
	DataColumn copy() {
		DataColumn c = new DataColumn(name, dataType);
		c.defaultValue = defaultValue;
		c.description = description;
		c.displaySize = displaySize;
		c.precision = precision;
		c.scale = scale;
		c.sqlType = sqlType;
		return c;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getDataType() { return dataType; }
	public Object getDefaultValue() { return defaultValue; }
	public void setDefaultValue(Object defaultValue) { this.defaultValue = convert(defaultValue); }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getDisplaySize() { return displaySize; }
	public void setDisplaySize(int displaySize) { this.displaySize = displaySize; }
	public int getPrecision() { return precision; }
	public void setPrecision(int precision) { this.precision = precision; }
	public int getScale() { return scale; }
	public void setScale(int scale) { this.scale = scale; }
	public int getSqlType() { return sqlType; }
	public void setSqlType(int sqlType) { this.sqlType = sqlType; }

	/**
	 * The value as stored in a column of this type. A blank string is null in a numeric, boolean
	 * or timestamp column; a value that cannot be converted throws DataSetException.
	 */
	Object convert(Object v) {
		if (v == null) return null;
		try {
			switch (dataType) {
				case 0: return v;
				case DataType.STRING: return toStr(v);
				case DataType.BYTEARRAY: return toBytes(v);
				case DataType.TIMESTAMP: return toTimestamp(v);
				case DataType.CHAR: return v instanceof Number ? (Object) (char) ((Number) v).intValue() : v.toString().isEmpty() ? null : v.toString().charAt(0);
			}
			if (v instanceof String && ((String) v).trim().isEmpty()) return null;
			if (dataType == DataType.BOOLEAN) return toBoolean(v);
			if (dataType == DataType.BIGDECIMAL) return toBigDecimal(v);
			Number n = toNumber(v);
			switch (dataType) {
				case DataType.BYTE: return n.byteValue();
				case DataType.SHORT: return n.shortValue();
				case DataType.INTEGER:
				case DataType.USHORT: return n.intValue();
				case DataType.LONG:
				case DataType.UINTEGER: return n.longValue();
				case DataType.FLOAT: return n.floatValue();
				case DataType.DOUBLE: return n.doubleValue();
				default: return v;
			}
		} catch (RuntimeException e) {
			throw new DataSetException("Cannot store '" + v + "' in column " + name + " of type " + dataType, e);
		}
	}

	static String toStr(Object v) {
		if (v == null || v instanceof String) return (String) v;
		if (v instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) v);
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		return v.toString();
	}

	static Number toNumber(Object v) {
		if (v == null || v instanceof Number) return (Number) v;
		if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
		if (v instanceof Character) return (int) (Character) v;
		String s = v.toString().trim();
		if (s.isEmpty()) return null;
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new DataSetException("'" + s + "' is not a number", e);
		}
	}

	static BigDecimal toBigDecimal(Object v) {
		Number n = toNumber(v);
		if (n == null || n instanceof BigDecimal) return (BigDecimal) n;
		return new BigDecimal(n.toString());
	}

	/** true for Boolean.TRUE, a non-zero number, "true" (any case) or "1"; null is false. */
	static boolean toBoolean(Object v) {
		if (v == null) return false;
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Number) return ((Number) v).doubleValue() != 0;
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	/** byte[] as is; a string is read as Base64. */
	static byte[] toBytes(Object v) {
		if (v == null || v instanceof byte[]) return (byte[]) v;
		if (v instanceof String) return Base64.getDecoder().decode(((String) v).trim());
		throw new DataSetException("Cannot convert " + v.getClass().getName() + " to byte[]");
	}

	/**
	 * Dates and java.time values are converted; a string may be "yyyy-MM-dd", JDBC
	 * "yyyy-MM-dd HH:mm:ss[.f]" or ISO "yyyy-MM-ddTHH:mm:ss[.f][offset]". Without an offset the
	 * time is local.
	 */
	static Timestamp toTimestamp(Object v) {
		if (v == null || v instanceof Timestamp) return (Timestamp) v;
		if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
		if (v instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) v);
		if (v instanceof OffsetDateTime) return Timestamp.from(((OffsetDateTime) v).toInstant());
		String s = v.toString().trim();
		if (s.isEmpty()) return null;
		if (s.length() == 10) s += "T00:00:00";
		if (s.length() > 10 && s.charAt(10) == ' ') s = s.substring(0, 10) + "T" + s.substring(11);
		try {
			TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
			return t instanceof OffsetDateTime ? Timestamp.from(((OffsetDateTime) t).toInstant()) : Timestamp.valueOf((LocalDateTime) t);
		} catch (DateTimeParseException e) {
			throw new DataSetException("'" + v + "' is not a date and time", e);
		}
	}
}
