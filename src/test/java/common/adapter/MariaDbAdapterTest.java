/*
 * Reads a one-row temporary table of common MariaDB column types through MariaDbAdapter.readTable,
 * then checks the DataType code chosen for each column and the Java value kept for each cell. It
 * needs a MariaDB server on the local default port with a "test" database. The table is read and
 * dropped before any assertion runs, so a failing check leaves no table behind.
 */
package common.adapter;

import static dataset.type.DataType.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataTable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class MariaDbAdapterTest {

	@Test
	void readsARowOfEachCommonType() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TEMPORARY TABLE ad_maria_types (c_bool boolean, c_tiny tinyint, c_small smallint, c_medium mediumint, "
					+ "c_int int, c_uint int unsigned, c_big bigint, c_ubig bigint unsigned, c_dec decimal(10,2), c_float float, c_double double, "
					+ "c_bit8 bit(8), c_char char(3), c_varchar varchar(20), c_text text, c_longtext longtext, c_enum enum('a','b'), c_json json, "
					+ "c_date date, c_time time, c_datetime datetime, c_ts timestamp null, c_blob blob, c_varbinary varbinary(4))");
			// The values probe edge cases: an unsigned int above the signed int range, the largest
			// unsigned bigint, a bit(8) of value 3 and a timestamp column declared nullable.
			st.execute("INSERT INTO ad_maria_types VALUES (true, -1, 2, 3, 4, 4000000000, 5, 18446744073709551615, 8.5, 1.5, 2.5, "
					+ "b'00000011', 'ab', 'x', 't', 'lt', 'b', '{}', '2024-01-02', '03:04:05', '2024-01-02 03:04:05', "
					+ "'2024-01-02 03:04:06', 'blob', x'0102')");
			DataTable t;
			// The alias column repeats c_int under another label, to show which name the adapter
			// keeps for a renamed column.
			try (ResultSet rs = st.executeQuery("SELECT t.*, c_int AS alias_int FROM ad_maria_types t")) {
				t = new MariaDbAdapter().readTable("MARIA", rs);
			}
			st.execute("DROP TEMPORARY TABLE ad_maria_types");

			// Codes follow the select's order, 24 table columns then the alias, 25 in all;
			// unsigned int maps to LONG and unsigned bigint to BIGDECIMAL, one size up from their
			// signed forms.
			int[] codes = { BOOLEAN, BYTE, SHORT, INTEGER, INTEGER, LONG, LONG, BIGDECIMAL, BIGDECIMAL, FLOAT, DOUBLE,
					BYTEARRAY, STRING, STRING, STRING, STRING, STRING, STRING,
					TIMESTAMP, TIMESTAMP, TIMESTAMP, TIMESTAMP, BYTEARRAY, BYTEARRAY, INTEGER };
			assertEquals(codes.length, t.getColumnCount());
			for (int i = 0; i < codes.length; i++) {
				assertEquals(codes[i], t.getColumnDataType(i), t.getColumnName(i));
			}
			// The MariaDB driver gives the column's own name for getColumnName; the label is the alias.
			assertEquals("alias_int", t.getColumnName(24));

			DataRow r = t.getRow(0);
			assertEquals(true, r.getObject("c_bool"));
			assertEquals((byte) -1, r.getObject("c_tiny"));
			assertEquals((short) 2, r.getObject("c_small"));
			assertEquals(3, r.getObject("c_medium"));
			assertEquals(4, r.getObject("c_int"));
			// 4000000000 is above Integer.MAX_VALUE (2147483647), so the unsigned int cell must
			// come back as a Long.
			assertEquals(4000000000L, r.getObject("c_uint"));
			assertEquals(5L, r.getObject("c_big"));
			// 18446744073709551615 is 2^64 - 1, beyond Long.MAX_VALUE, so only a BigDecimal can
			// hold it.
			assertEquals(new BigDecimal("18446744073709551615"), r.getObject("c_ubig"));
			// BigDecimal.equals compares scale, so the decimal(10,2) value must keep two places:
			// "8.50", not "8.5".
			assertEquals(new BigDecimal("8.50"), r.getObject("c_dec"));
			assertEquals(1.5f, r.getObject("c_float"));
			assertEquals(2.5d, r.getObject("c_double"));
			// The bit(8) literal b'00000011' comes back as one byte of value 3, not as a number.
			assertArrayEquals(new byte[] { 3 }, (byte[]) r.getObject("c_bit8"));
			assertEquals("ab", r.getObject("c_char"));
			assertEquals("x", r.getObject("c_varchar"));
			assertEquals("t", r.getObject("c_text"));
			assertEquals("lt", r.getObject("c_longtext"));
			assertEquals("b", r.getObject("c_enum"));
			assertEquals("{}", r.getObject("c_json"));
			assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), r.getObject("c_date"));
			// A time column becomes a Timestamp on the epoch day, so only the clock part carries
			// the value.
			assertEquals(Timestamp.valueOf("1970-01-01 03:04:05"), r.getObject("c_time"));
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), r.getObject("c_datetime"));
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:06"), r.getObject("c_ts"));
			assertArrayEquals("blob".getBytes(), (byte[]) r.getObject("c_blob"));
			assertArrayEquals(new byte[] { 1, 2 }, (byte[]) r.getObject("c_varbinary"));
			assertEquals(4, r.getObject("alias_int"));
		}
	}
}
