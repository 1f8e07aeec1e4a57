/*
 * Round-trip tests for the XML and JSON DataSet converters, plus one XML text with a hand-written
 * schema. sample() builds one table with six column types, real values in row 0 and an all-null
 * row 1. assertSample checks what a parsed set must keep: each column's type, each value, and null
 * as distinct from empty. The schema-less XML test shows that, without type information, every
 * column comes back as STRING, and the typed getters still convert the text.
 */
package dataset.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.type.DataType;

class DataSetConverterTest {
	/**
	 * A leap day and a nanosecond fraction check that timestamps come back from text exactly, not
	 * cut to milliseconds.
	 */
	private static final Timestamp TS = Timestamp.valueOf("2024-02-29 13:45:07.123456789");

	/** One table with a value of each kind in row 0 and nulls in row 1. */
	private static DataSet sample() {
		DataSet ds = new DataSet();
		// The table and column names contain spaces, which the XML writer has to encode in element
		// names.
		DataTable t = ds.addTable("OUT DATA");
		t.addColumn("USER NAME", DataType.STRING);
		t.addColumn("CNT", DataType.INTEGER);
		t.addColumn("AT", DataType.TIMESTAMP);
		t.addColumn("AMT", DataType.BIGDECIMAL);
		t.addColumn("BIN", DataType.BYTEARRAY);
		t.addColumn("OK", DataType.BOOLEAN);
		DataRow r = t.addRow();
		// An ampersand, angle brackets, CR LF and double quotes all need escaping in XML and in
		// JSON.
		r.setString("USER NAME", "a & <b>\r\n\"c\"");
		r.setInt("CNT", -7);
		r.setTimestamp("AT", TS);
		// This value has more digits than a double can hold, and its scale is 4. BigDecimal.equals
		// compares scale, so the trailing zeros must survive.
		r.setBigDecimal("AMT", new BigDecimal("12345678901234567890.0100"));
		// The bytes include 0 and -1 (0xFF), the edge values of a signed byte.
		r.setBytes("BIN", new byte[] { 0, -1, 2 });
		r.setBoolean("OK", true);
		// A row added without values stays all-null, which lets the test check how nulls are
		// written and read.
		t.addRow();
		return ds;
	}

	private static void assertSample(DataSet ds) {
		DataTable t = ds.getTable("OUT DATA");
		assertEquals(DataType.INTEGER, t.getColumnDataType("CNT"));
		assertEquals(DataType.BYTEARRAY, t.getColumnDataType("BIN"));
		DataRow r = t.getRow(0);
		assertEquals("a & <b>\r\n\"c\"", r.getString("USER NAME"));
		// getObject is compared with a boxed Integer, so the column type must come back as
		// Integer, not just the same digits.
		assertEquals(-7, r.getObject("CNT"));
		assertEquals(TS, r.getTimestamp("AT"));
		assertEquals(new BigDecimal("12345678901234567890.0100"), r.getBigDecimal("AMT"));
		assertArrayEquals(new byte[] { 0, -1, 2 }, r.getBytes("BIN"));
		assertEquals(Boolean.TRUE, r.getObject("OK"));
		DataRow n = t.getRow(1);
		for (String c : new String[] { "USER NAME", "CNT", "AT", "AMT", "BIN", "OK" }) assertNull(n.getObject(c), c);
		// The null string reads as "" through getStringNullToEmpty, while getObject above gives
		// null.
		assertEquals("", n.getStringNullToEmpty("USER NAME"));
	}

	@Test
	void xmlRoundTripKeepsTypesValuesAndNulls() {
		String xml = DotNetXmlDataSetConverter.convertFromDataSet(sample());
		// A space in an element name is written as _x0020_.
		assertTrue(xml.contains("<USER_x0020_NAME>"), xml);
		// The inline schema records CNT as xs:int; this is how the reader gets INTEGER back.
		assertTrue(xml.contains("name=\"CNT\" type=\"xs:int\""), xml);
		assertSample(DotNetXmlDataSetConverter.convertToDataSet(xml));
	}

	@Test
	void jsonRoundTripKeepsTypesValuesAndNulls() {
		assertSample(JsonDataSetConverter.convertToDataSet(JsonDataSetConverter.convertFromDataSet(sample())));
	}

	@Test
	void xmlWithoutSchemaGivesStringColumns() {
		DataSet ds = sample();
		// An empty string replaces row 1's null name, to check that "" survives a file with no
		// schema.
		ds.getTable(0).getRow(1).setString("USER NAME", "");
		String xml = DotNetXmlDataSetConverter.convertFromDataSet(ds, false);
		assertFalse(xml.contains("xs:schema"), xml);
		DataTable t = DotNetXmlDataSetConverter.convertToDataSet(xml).getTable("OUT DATA");
		assertEquals(DataType.STRING, t.getColumnDataType("CNT"));
		// Without a schema, CNT is STRING and holds the text "-7". getInt converts it to -7, and
		// getTimestamp parses AT back to the exact TS.
		assertEquals("-7", t.getRow(0).getObject("CNT"));
		assertEquals(-7, t.getRow(0).getInt("CNT"));
		assertEquals(TS, t.getRow(0).getTimestamp("AT"));
		assertEquals("", t.getRow(1).getString("USER NAME"));
	}

	@Test
	void readsDotNetSchemaTypes() {
		// The schema declares table IN with ID as xs:long and NM as a string with a maxLength
		// restriction. The only data row has an ID element and no NM element.
		String xml = "<NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
				+ "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">"
				+ "<xs:element name=\"IN\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"ID\" type=\"xs:long\" minOccurs=\"0\" />"
				+ "<xs:element name=\"NM\" minOccurs=\"0\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"10\" /></xs:restriction></xs:simpleType></xs:element>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>"
				+ "<IN><ID>5</ID></IN></NewDataSet>";
		DataTable t = DotNetXmlDataSetConverter.convertToDataSet(xml).getTable("IN");
		// Maps a column's DataType to its Java class name, so the assertions check the mapped
		// class.
		Function<String, String> cls = c -> DataType.getClassName(t.getColumnDataType(c));
		assertEquals("java.lang.Long", cls.apply("ID"));
		assertEquals("java.lang.String", cls.apply("NM"));
		// 5L is a Long, which confirms xs:long becomes Long and not Integer.
		assertEquals(5L, t.getRow(0).getObject("ID"));
		// A column that is declared but has no element in the row reads as null, not "".
		assertNull(t.getRow(0).getString("NM"));
	}
}
