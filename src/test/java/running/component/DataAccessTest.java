/*
 * Runs the DA services on both JNDI data sources through a SERVICE SvcManager, and checks through
 * a separate connection what each call left in run_item. Each test first empties the table with
 * rows(db, true), so no test depends on rows left by another. The first test checks the committed
 * inserts and then a paged read. The second test checks that a failed call leaves only the rows
 * committed before it.
 */
package running.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import running.exception.RunningServerException;

/**
 * DA services on the PostgreSQL and the MariaDB database of this machine (codes POST and MARI)
 * with RUNNING_MODE=NO_JTA: the DataSource is looked up by the JNDI name of the component's
 * "Data Source" (PG, MARI), each call commits its connections at the end or rolls them back.
 */
class DataAccessTest {

	private static SvcManager server;

	@BeforeAll
	static void startServer() throws Exception {
		// services() must come first: start reads the repository as it is at that moment, so the
		// run_item services have to be stored before it.
		services();
		server = start("SERVICE");
	}

	/** The rows of run_item as another connection sees them, emptied first when asked. */
	private static Map<String, String> rows(String db, boolean empty) throws Exception {
		Map<String, String> rows = new TreeMap<>();
		try (Connection con = ((DataSource) new InitialContext().lookup(db)).getConnection(); Statement st = con.createStatement()) {
			if (empty)
				st.execute("DELETE FROM run_item");
			try (ResultSet rs = st.executeQuery("SELECT id, name FROM run_item")) {
				while (rs.next())
					rows.put(rs.getString(1), rs.getString(2));
			}
		}
		return rows;
	}

	/**
	 * idNames alternates id and name and must have an even length. For example, items("1", "one",
	 * "2", "two") gives two rows.
	 */
	private static DataSet items(String... idNames) {
		DataSet ds = new DataSet();
		DataTable t = ds.addTable("ITEMS");
		t.addColumn("ID");
		t.addColumn("NAME");
		for (int i = 0; i < idNames.length; i += 2) {
			t.addRow().setString("ID", idNames[i]);
			// Each pass adds exactly one row, so i / 2 is the row just added. For example, i = 2
			// addresses row 1.
			t.getRow(i / 2).setString("NAME", idNames[i + 1]);
		}
		return ds;
	}

	private static String suffix(String db) {
		// Any code but PG maps to Mari.
		return db.equals("PG") ? "Pg" : "Mari";
	}

	@ParameterizedTest
	@ValueSource(strings = { "PG", "MARI" })
	void insertsAreCommittedAndAQueryReadsAPageWithTheTotalCount(String db) throws Exception {
		rows(db, true);
		execute(server, "RunAdd" + suffix(db), items("1", "one", "2", "two", "3", "three"), "ITEMS", "");
		assertEquals(Map.of("1", "one", "2", "two", "3", "three"), rows(db, false));

		// The page asks for row numbers 2 to 3 with the total count. RunItems orders by id, so
		// with ids 1, 2 and 3 it returns ids 2 and 3, and the count covers all 3 rows.
		DataSet page = input("__PAGING_INFO_IN__", "__P_START_ROWNUM__", "2", "__P_END_ROWNUM__", "3", "__P_TOT_ROW_CNT_REQUIRED__", "TRUE");
		DataSet out = execute(server, "RunItems" + suffix(db), page, "", "ITEMS_OUT");
		DataTable read = out.getTable("ITEMS_OUT");
		assertEquals(2, read.getRowCount());
		assertEquals("two", read.getRow(0).getString("NAME"));
		assertEquals("3", read.getRow(1).getString("ID"));
		assertEquals(3, out.getTable("__PAGING_INFO_OUT__").getRow(0).getInt("__P_TOT_ROW_CNT__"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "PG", "MARI" })
	void aFailingStatementRollsBackTheCall(String db) throws Exception {
		rows(db, true);
		execute(server, "RunAdd" + suffix(db), items("1", "one"), "ITEMS", "");
		// The second call inserts id 2 and then id 1 again, which breaks the run_item primary key.
		RunningServerException e = assertThrows(RunningServerException.class,
				() -> execute(server, "RunAdd" + suffix(db), items("2", "two", "1", "again"), "ITEMS", ""));
		assertEquals("LOGIC", e.data.get("TYPE"));
		// Id 2 was inserted earlier in the failing call, so its absence shows that the whole call
		// was rolled back.
		assertEquals(Map.of("1", "one"), rows(db, false));
	}
}
