/*
 * Checks PostgresAdapter.readTable against a local PostgreSQL "test" database, each test opening
 * its own connection through connect. One test reads a one-row temporary table of common column
 * types and checks each column's DataType code, the precision, scale and JDBC type kept for a
 * numeric column, and each cell's Java value. The other checks that a column of an unsupported
 * type makes readTable throw before the cursor moves.
 */
package common.adapter;

import static dataset.type.DataType.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataTable;
import dataset.exception.NotSupportedDataTypeException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class PostgresAdapterTest {

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	@Test
	void readsARowOfEachCommonType() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.execute("CREATE TEMP TABLE ad_pg_types (c_bool boolean, c_small smallint, c_int integer, c_serial serial, c_big bigint, "
					+ "c_num numeric(10,2), c_real real, c_double double precision, c_char char(3), c_varchar varchar(20), c_text text, "
					+ "c_date date, c_time time, c_ts timestamp, c_tstz timestamptz, c_bytea bytea, c_uuid uuid, c_json json)");
			// DEFAULT lets the serial column take its first sequence value, 1, checked below;
			// '\\x0102' is the Java escape for the bytea hex literal \x0102, the bytes 1 and 2.
			st.execute("INSERT INTO ad_pg_types VALUES (true, 1, 2, DEFAULT, 3, 4.5, 1.5, 2.5, 'ab', 'x', 'long', '2024-01-02', '03:04:05', "
					+ "'2024-01-02 03:04:05', '2024-01-02 03:04:05+00', '\\x0102', 'a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11', '{\"a\":1}')");
			DataTable t;
			// The alias column repeats c_int under another label, so the last column's name shows
			// the label is kept.
			try (ResultSet rs = st.executeQuery("SELECT *, c_int AS alias_int FROM ad_pg_types")) {
				t = new PostgresAdapter().readTable("PG", rs);
			}
			st.execute("DROP TABLE ad_pg_types");

			// 18 table columns plus the alias make 19; serial maps to INTEGER like integer, and
			// uuid and json both map to STRING.
			int[] codes = { BOOLEAN, SHORT, INTEGER, INTEGER, LONG, BIGDECIMAL, FLOAT, DOUBLE, STRING, STRING, STRING,
					TIMESTAMP, TIMESTAMP, TIMESTAMP, TIMESTAMP, BYTEARRAY, STRING, STRING, INTEGER };
			assertEquals(codes.length, t.getColumnCount());
			for (int i = 0; i < codes.length; i++) {
				assertEquals(codes[i], t.getColumnDataType(i), t.getColumnName(i));
			}
			assertEquals("alias_int", t.getColumnName(18));
			// The numeric(10,2) column keeps precision 10, scale 2 and Types.NUMERIC from the
			// result set metadata.
			assertEquals(10, t.getColumn("c_num").getPrecision());
			assertEquals(2, t.getColumn("c_num").getScale());
			assertEquals(Types.NUMERIC, t.getColumn("c_num").getSqlType());

			assertEquals(1, t.getRowCount());
			DataRow r = t.getRow(0);
			assertEquals(true, r.getObject("c_bool"));
			assertEquals((short) 1, r.getObject("c_small"));
			assertEquals(2, r.getObject("c_int"));
			assertEquals(1, r.getObject("c_serial"));
			assertEquals(3L, r.getObject("c_big"));
			assertEquals(new BigDecimal("4.50"), r.getObject("c_num"));
			assertEquals(1.5f, r.getObject("c_real"));
			assertEquals(2.5d, r.getObject("c_double"));
			// char(3) holding "ab" comes back padded with one trailing blank to its declared
			// length.
			assertEquals("ab ", r.getObject("c_char"));
			assertEquals("x", r.getObject("c_varchar"));
			assertEquals("long", r.getObject("c_text"));
			assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), r.getObject("c_date"));
			assertEquals(Timestamp.valueOf("1970-01-01 03:04:05"), r.getObject("c_time"));
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), r.getObject("c_ts"));
			// timestamptz is compared as an instant in UTC, while the plain timestamp above is
			// compared through Timestamp.valueOf in the JVM's local zone.
			assertEquals(Timestamp.from(Instant.parse("2024-01-02T03:04:05Z")), r.getObject("c_tstz"));
			assertArrayEquals(new byte[] { 1, 2 }, (byte[]) r.getObject("c_bytea"));
			assertEquals("a0eebc99-9c0b-4ef8-bb6d-6bb9bd380a11", r.getObject("c_uuid"));
			assertEquals("{\"a\":1}", r.getObject("c_json"));
			assertEquals(2, r.getObject("alias_int"));
		}
	}

	@Test
	void unsupportedTypeThrowsBeforeAnyRowIsRead() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT 1 AS c_int, INTERVAL '1 day' AS c_interval")) {
			// An interval column is not supported; the message must begin with the database type
			// name.
			NotSupportedDataTypeException e = assertThrows(NotSupportedDataTypeException.class, () -> new PostgresAdapter().readTable("PG", rs));
			assertTrue(e.getMessage().startsWith("interval"), e.getMessage());
			// getRow of 0 shows no row was fetched, so the type check runs over the metadata
			// before any row is read.
			assertEquals(0, rs.getRow());
		}
	}
}
