/*
 * Checks ResultSetReader against a local PostgreSQL "test" database. toDataSet must return a
 * DataSet holding exactly one table under the given name, with the same type codes and values the
 * adapter tests expect, plus a NULL cell that stays null. read must throw
 * NotSupportedDataTypeException for an array column.
 */
package common.adapter;

import static dataset.type.DataType.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.exception.NotSupportedDataTypeException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class ResultSetReaderTest {

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	@Test
	void toDataSetHoldsOneTableWithARowOfEachCommonType() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.execute("CREATE TEMP TABLE ad_reader_types (c_bool boolean, c_small smallint, c_int integer, c_big bigint, c_num numeric(10,2), "
					+ "c_real real, c_double double precision, c_char char(2), c_varchar varchar(20), c_date date, c_ts timestamp, c_bytea bytea)");
			// c_varchar is NULL to check that a missing value is stored as null, not as an empty
			// string.
			st.execute("INSERT INTO ad_reader_types VALUES (false, 1, 2, 3, 4.5, 1.5, 2.5, 'ab', NULL, '2024-01-02', '2024-01-02 03:04:05', '\\x01')");
			DataSet ds;
			try (ResultSet rs = st.executeQuery("SELECT * FROM ad_reader_types")) {
				// "SYS_X" becomes the table's name inside the DataSet, and the table is looked up
				// by that name below.
				ds = ResultSetReader.toDataSet("SYS_X", rs);
			}
			st.execute("DROP TABLE ad_reader_types");

			assertEquals(1, ds.getTableCount());
			DataTable t = ds.getTable("SYS_X");
			int[] codes = { BOOLEAN, SHORT, INTEGER, LONG, BIGDECIMAL, FLOAT, DOUBLE, STRING, STRING, TIMESTAMP, TIMESTAMP, BYTEARRAY };
			assertEquals(codes.length, t.getColumnCount());
			for (int i = 0; i < codes.length; i++) {
				assertEquals(codes[i], t.getColumnDataType(i), t.getColumnName(i));
			}
			DataRow r = t.getRow(0);
			assertEquals(false, r.getObject("c_bool"));
			assertEquals((short) 1, r.getObject("c_small"));
			assertEquals(2, r.getObject("c_int"));
			assertEquals(3L, r.getObject("c_big"));
			assertEquals(new BigDecimal("4.50"), r.getObject("c_num"));
			assertEquals(1.5f, r.getObject("c_real"));
			assertEquals(2.5d, r.getObject("c_double"));
			// char(2) holding two characters needs no padding, so the value is exactly "ab".
			assertEquals("ab", r.getObject("c_char"));
			assertNull(r.getObject("c_varchar"));
			assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), r.getObject("c_date"));
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), r.getObject("c_ts"));
			assertArrayEquals(new byte[] { 1 }, (byte[]) r.getObject("c_bytea"));
		}
	}

	@Test
	void unsupportedTypeThrows() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT ARRAY[1, 2] AS c_array")) {
			// An int array column is one of the types the reader rejects.
			assertThrows(NotSupportedDataTypeException.class, () -> ResultSetReader.read("X", rs));
		}
	}
}
