/*
 * Runs DTManager's DDL services against MariaDB and checks each effect by reading
 * INFORMATION_SCHEMA over the same JNDI DataSources the manager uses. The class setup registers
 * two server definitions in the repository, skipping any that already exist, and the teardown
 * deletes both. The helpers columns, keys, object and relation build the DataSet inputs the
 * services take. Column and key tables are serialised to XML in SDO_DATA. Order matters in the
 * MariaDB test: the primary key is added before the foreign key that references it, and the two
 * are dropped in reverse order.
 */
package modeling.component;

import static modeling.component.ServiceFixture.add;
import static modeling.component.ServiceFixture.assertFails;
import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import repository.TestRepository;

/**
 * DDL on a target database through a DA connection definition: the definition's SS_DIP is
 * the JNDI name of the DataSource (PG, MARI in src/test/resources/jndi) and SS_DTYPE picks the
 * dialect. For MariaDB the definition's name is the schema the existence checks look in, hence
 * "test". Every table made here is dropped again.
 */
class DTManagerTest {

	/**
	 * Holds no state that the tests rely on, and JUnit's default lifecycle builds a new instance
	 * for each test method.
	 */
	private final DTManager dt = new DTManager("0");

	@BeforeAll
	static void servers() throws Exception {
		// Started before any manager reads or writes the repository.
		TestRepository.start();
		SysManager sys = new SysManager("0");
		// Inserts only when Svr_Sel finds no SYS_SERV row under the name, so a rerun against a
		// repository that already holds "test" adds no duplicate.
		if (sys.Svr_Sel("test").getTable("SYS_SERV").isEmpty())
			sys.Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "test", "SS_DTYPE", "MARI", "SS_DIP", "MARI", "SS_SIP", "MARI",
					"SS_DCON", "Data Source=MARI", "SS_SCON", "Data Source=MARI"), 555);
		// SS_DTYPE POST is the dialect code that postgresIsNotADdlDialect expects the manager to
		// refuse.
		if (sys.Svr_Sel("DT_PG").getTable("SYS_SERV").isEmpty())
			sys.Svr_Ins("admin", input("SYS_SERV", "SS_NAME", "DT_PG", "SS_DTYPE", "POST", "SS_DIP", "PG", "SS_SIP", "PG",
					"SS_DCON", "Data Source=PG", "SS_SCON", "Data Source=PG"), 555);
	}

	@AfterAll
	static void dropServers() throws Exception {
		// Deletes both definitions whether or not they existed before this class ran.
		for (String name : new String[] { "test", "DT_PG" })
			new SysManager("0").Svr_Del("admin", input("SYS_SERV", "SS_NAME", name));
	}

	/** A table's columns as the client sends them: "NAME TYPE DATA_TYPE LENGTH NULLABLE DEFAULT" (- for empty). */
	static DataTable columns(String table, String... columns) {
		DataTable t = new DataTable(table);
		// The loop below fills fields by column position, so the first six names must stay in the
		// order of the spec string.
		for (String c : new String[] { "COLUMN_NAME", "TYPE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "IS_NULLABLE", "COLUMN_DEFAULT", "PK" })
			t.addColumn(c);
		for (String column : columns) {
			String[] p = column.split(" ");
			DataRow row = t.addRow();
			// "NAME String VARCHAR 20 true -" becomes COLUMN_NAME NAME, TYPE String, DATA_TYPE
			// VARCHAR, length 20, IS_NULLABLE true and a null COLUMN_DEFAULT. A spec with fewer
			// than six parts throws, and a default cannot contain a space.
			for (int i = 0; i < 6; i++)
				row.setString(t.getColumnName(i), "-".equals(p[i]) ? null : p[i]);
			row.setString("PK", "false");
		}
		return t;
	}

	/** Keys and indexes of a table (the table NAME_EXT): "TYPE NAME COLUMNS UNIQUE". */
	static DataTable keys(String table, String... keys) {
		// The key table is named after the object's table with _EXT appended, and it travels in
		// the same XML as the columns.
		DataTable t = new DataTable(table + "_EXT");
		for (String c : new String[] { "TYPE", "NAME", "COLUMNS", "IS_UNIQUE" })
			t.addColumn(c);
		for (String key : keys) {
			String[] p = key.split(" ");
			DataRow row = t.addRow();
			// Unlike columns, there is no "-" for null, so "PK PK_DT_DEPT DEPT_ID false" stores
			// all four words literally.
			for (int i = 0; i < 4; i++)
				row.setString(t.getColumnName(i), p[i]);
		}
		return t;
	}

	/** The input of a db* service: the connection definition and the object with its XML. */
	static DataSet object(String server, String sdeId, String table, DataTable... tables) {
		DataSet xml = new DataSet();
		for (DataTable t : tables)
			xml.addTable(t);
		// SS_NAME selects a definition registered in servers(). An empty sdeId means no DA
		// component holds the table.
		return add(input("SYS_DM_ENT", "SS_NAME", server, "SDE_ID", sdeId), "SYS_DM_OBJ", "SDO_NAME", table, "SDO_DATA",
				DotNetXmlDataSetConverter.convertFromDataSet(xml));
	}

	static DataSet relation(String server, String table, String name, String refTable, String map) {
		// The map string is passed through unparsed as SDR_CMAP, for example "DEPT_ID;DEPT_ID".
		return add(input("SYS_DM_ENT", "SS_NAME", server), "SYS_DM_REL", "SDO_ID", table, "SDR_NAME", name, "SDR_ID", refTable, "SDR_CMAP", map);
	}

	/** The column's type and default in the target database, read over JNDI as the manager connects. */
	static String describe(String jndi, String table, String column) throws Exception {
		try (Connection con = ((DataSource) new InitialContext().lookup(jndi)).getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, IS_NULLABLE, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS"
						+ " WHERE TABLE_NAME = '" + table + "' AND COLUMN_NAME = '" + column + "'")) {
			// Builds, for example, "VARCHAR(10) YES 'A'". A null length prints as "null", as in
			// "INT(null) YES NULL", and the default appears as the database reports it. It returns
			// null when no row matches, which is how a dropped column is detected.
			return rs.next() ? rs.getString(1).toUpperCase() + "(" + rs.getString(2) + ") " + rs.getString(3) + " " + rs.getString(4) : null;
		}
	}

	private String exists(String server, String table) throws Exception {
		// The answer is "Y" or "N" in the first row of DB_OBJ.
		return dt.DBTbl_Exist("admin", add(input("SYS_DM_ENT", "SS_NAME", server), "SYS_DM_OBJ", "SDO_NAME", table)).getTable("DB_OBJ").getRow(0).getString("EXIST");
	}

	// ---- DDL on MariaDB

	@Test
	void tableColumnsKeysIndexesOnMariaDb() throws Exception {
		DataTable dept = columns("dt_dept", "DEPT_ID Int32 INT - false -", "NAME String VARCHAR 20 true -");
		DataTable emp = columns("dt_emp", "EMP_ID Int32 INT - false -", "DEPT_ID Int32 INT - true -");
		// An empty sdeId means the table belongs to no DA component.
		dt.DBTbl_Create("admin", object("test", "", "dt_dept", dept));
		dt.DBTbl_Create("admin", object("test", "", "dt_emp", emp));
		try {
			assertEquals("Y", exists("test", "dt_dept"));
			assertEquals("N", exists("test", "dt_none"));
			// the name is taken: the database refuses, and nothing else changes
			assertThrows(SQLException.class, () -> dt.DBTbl_Create("admin", object("test", "", "dt_dept", dept)));

			// The primary key must exist on dt_dept before the foreign key on the next line can
			// reference it.
			dt.DBPK_Add("admin", object("test", "", "dt_dept", dept, keys("dt_dept", "PK PK_DT_DEPT DEPT_ID false")));
			dt.DBFK_Add("admin", relation("test", "dt_emp", "FK_DT_EMP", "dt_dept", "DEPT_ID;DEPT_ID"));
			assertEquals("Y", dt.DBTbl_ExistFk("admin", relation("test", "dt_emp", "FK_DT_EMP", "dt_dept", "DEPT_ID;DEPT_ID")).getTable("DB_OBJ").getRow(0).getString("EXIST"));
			// The keys are dropped in the reverse order of creation.
			dt.DBFK_Drop("admin", relation("test", "dt_emp", "FK_DT_EMP", "dt_dept", "DEPT_ID;DEPT_ID"));
			dt.DBPK_Drop("admin", object("test", "", "dt_dept", dept, keys("dt_dept", "PK PK_DT_DEPT DEPT_ID false")));

			// Only the IX row becomes an index here. After that index is dropped, duplicate EMP_ID
			// values insert successfully, so the PK row made no key.
			dt.DBIdx_Create("admin", object("test", "", "dt_emp", emp, keys("dt_emp", "IX IX_DT_EMP EMP_ID true", "PK PK_NONE EMP_ID false")));
			// The unique index rejects a second row with EMP_ID 1.
			assertThrows(SQLException.class, () -> execute("MARI", "INSERT INTO dt_emp (EMP_ID) VALUES (1), (1)"));
			dt.DBIdk_Drop("admin", object("test", "", "dt_emp", emp, keys("dt_emp", "IX IX_DT_EMP EMP_ID true")));
			execute("MARI", "INSERT INTO dt_emp (EMP_ID) VALUES (1), (1)");

			// The plain default A comes back from the database quoted as 'A'.
			dt.DBCol_Add("admin", object("test", "", "dt_emp", columns("dt_emp", "CODE String VARCHAR 10 true A")));
			assertEquals("VARCHAR(10) YES 'A'", describe("MARI", "dt_emp", "CODE"));
			dt.DBCol_Drop("admin", object("test", "", "dt_emp", columns("dt_emp", "CODE String VARCHAR 10 true A")));
			assertNull(describe("MARI", "dt_emp", "CODE"));

			// Each EXT row runs as one statement in row order, so column B exists only if the
			// CREATE ran before the ALTER.
			dt.DBDDL_Excute("admin", object("test", "", "dt_ddl", ddl("dt_ddl", "CREATE TABLE dt_ddl (A INT)", "ALTER TABLE dt_ddl ADD B INT")));
			assertEquals("INT(null) YES NULL", describe("MARI", "dt_ddl", "B"));
			// Dropping needs only the table name, so the column table is empty.
			dt.DBTbl_Drop("admin", object("test", "", "dt_ddl", columns("dt_ddl")));
			assertEquals("N", exists("test", "dt_ddl"));
		} finally {
			// IF EXISTS covers tables already dropped above. dt_emp is listed before dt_dept.
			execute("MARI", "DROP TABLE IF EXISTS dt_emp, dt_dept, dt_ddl");
		}
	}

	/** The old definition of a column is read from the DA component that holds the table. */
	@Test
	void alterColumnAgainstItsComponentOnMariaDb() throws Exception {
		DataTable old = columns("dt_alt", "ID Int32 INT - false -", "NAME String VARCHAR 20 true -");
		// The component's SDO_DATA holds the old definition, with NAME as a nullable VARCHAR 20,
		// and DBCol_Alter reads it through sdeId.
		DataSet comp = add(input("SYS_DM_ENT", "SDE_ID2", "DT_ALT", "SDG_NAME", "DT_G", "SS_NAME", "test", "SDE_TYPE2", "MNGR", "SDE_NAME", "", "SDE_DESC", ""),
				"SYS_DM_OBJ", "SDE_ID", "", "SDO_ID", "dt_alt", "SDO_TYPE", "TABL", "SDO_DATA", DotNetXmlDataSetConverter.convertFromDataSet(old), "SDO_RQST", "",
				"SDO_RSLT", "", "SDO_NAME", "dt_alt", "SDO_DESC", "", "SDO_DDL", "");
		DAManager da = new DAManager("0");
		// The generated component id comes back as COM_ID in the first SYS_METH_INFO row.
		String sdeId = da.DACom_Ins("admin", comp).getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		dt.DBTbl_Create("admin", object("test", sdeId, "dt_alt", old));
		try {
			// Changes NAME to VARCHAR 40, NOT NULL, with default X.
			dt.DBCol_Alter("admin", object("test", sdeId, "dt_alt", columns("dt_alt", "NAME String VARCHAR 40 false X")));
			assertEquals("VARCHAR(40) NO 'X'", describe("MARI", "dt_alt", "NAME"));
		} finally {
			// The table is dropped first, then the component, then its group DT_G.
			dt.DBTbl_Drop("admin", object("test", sdeId, "dt_alt", columns("dt_alt")));
			da.DACom_Del("admin", input("SYS_DM_ENT", "SDE_ID", sdeId));
			da.DAGrp_Del(input("SYS_DM_GRP", "SDG_NAME", "DT_G"));
		}
	}

	// ---- on PostgreSQL

	/** The dialect switches know SQL Server, Oracle and MariaDB; a PostgreSQL (POST) definition is refused. */
	@Test
	void postgresIsNotADdlDialect() {
		// The refusal happens inside the existence check, and its message carries the SS_DTYPE
		// code.
		Exception e = assertThrows(Exception.class, () -> exists("DT_PG", "dt_pg_dept"));
		assertEquals("Unsupported Database Type : POST", e.getMessage());
	}

	@Test
	void harmlessMistakesAreRefused() {
		// The input has no SYS_DM_OBJ table.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> dt.DBTbl_Create("admin", input("SYS_DM_ENT", "SS_NAME", "test")));
		// NO_DB is not a registered server name.
		assertFails(MsgTbl.ERR_SERV_INVALID_SERV_NAME, () -> dt.DBTbl_Drop("admin", object("NO_DB", "", "dt_x", columns("dt_x"))));
	}

	/** DDL statements in the table's EXT column, as dbddl_execute reads them. */
	static DataTable ddl(String table, String... statements) {
		DataTable t = new DataTable(table);
		t.addColumn("EXT");
		for (String s : statements)
			t.addRow().setString("EXT", s);
		return t;
	}

	static void execute(String jndi, String sql) throws Exception {
		// Each call opens its own connection, and JDBC's default auto-commit applies the statement
		// at once.
		try (Connection con = ((DataSource) new InitialContext().lookup(jndi)).getConnection(); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}
}
