/*
 * Unit tests for DataTable and DataSet. They cover merging a wider table under each missing-schema
 * policy, merging one table into a set twice, and sorting on two integer keys when one row holds
 * nulls. The static helper builds a named table whose columns are all INTEGER. Each test makes its
 * own tables, so the tests share no state.
 */
package dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import dataset.exception.DataSetException;
import dataset.type.DataType;

class DataTableTest {

	/**
	 * Creates a table with the given name and one INTEGER column per name, in the given order,
	 * with no rows.
	 */
	private static DataTable table(String name, String... cols) {
		DataTable t = new DataTable(name);
		for (String c : cols) t.addColumn(c, DataType.INTEGER);
		return t;
	}

	@Test
	void mergeFollowsMissingSchemaAction() {
		// The source has columns A and B and one row (A=1, B=2). Each target below has only A, so
		// B is the column each policy has to deal with.
		DataTable src = table("T", "A", "B");
		DataRow r = src.addRow();
		r.setInt("A", 1);
		r.setInt("B", 2);

		DataTable add = table("T", "A");
		// With ADD, column B joins the target's schema and the copied row keeps B=2, so the column
		// count becomes 2.
		add.merge(src, MissingSchemaAction.ADD);
		assertEquals(2, add.getColumnCount());
		assertEquals(2, add.getRow(0).getInt("B"));

		DataTable error = table("T", "A");
		// With ERROR the merge throws, and the next assertion checks that the failure leaves no
		// copied row in the target.
		assertThrows(DataSetException.class, () -> error.merge(src, MissingSchemaAction.ERROR));
		assertEquals(0, error.getRowCount());

		DataTable ignore = table("T", "A");
		// 3: IGNORE, as the policies give it
		ignore.merge(src, 3);
		// This policy keeps the target's one-column schema but still copies the shared column A.
		assertFalse(ignore.isExistColumn("B"));
		assertEquals(1, ignore.getRow(0).getInt("A"));
	}

	@Test
	void dataSetMergeAppendsToSameNameOrAddsCopy() {
		DataSet ds = new DataSet();
		DataTable t = table("T", "A");
		t.addRow().setInt("A", 1);
		// The set has no table "T", so the first merge adds one. The second merge appends to that
		// table, which gives 2 rows, while t itself still has 1 row. This shows the set holds a
		// copy of t, not t itself.
		ds.merge(t);
		ds.merge(t);
		assertEquals(2, ds.getTable("T").getRowCount());
		assertEquals(1, t.getRowCount());
	}

	@Test
	void sortRowOnTwoKeys() {
		DataTable t = table("T", "STEP", "SEQ");
		// The (STEP, SEQ) pairs are added out of order on purpose.
		int[][] data = { { 2, 1 }, { 1, 2 }, { 2, 0 }, { 1, 1 } };
		for (int[] d : data) {
			DataRow r = t.addRow();
			r.setInt("STEP", d[0]);
			r.setInt("SEQ", d[1]);
		}
		// A fifth row with both keys null; the ascending sort puts it first.
		t.addRow();
		// The key list is split on commas. This call has a space after the comma and the DESC call
		// below has none, so both forms are accepted.
		t.sortRow("STEP, SEQ", DataTable.SortDirection.ASC);
		assertNull(t.getRow(0).getObject("STEP"));
		StringBuilder sb = new StringBuilder();
		// Skips the null row. Ascending by STEP, then SEQ, gives (1,1), (1,2), (2,0), (2,1), which
		// joins to "11 12 20 21 ".
		for (int i = 1; i < t.getRowCount(); i++) sb.append(t.getRow(i).getInt("STEP")).append(t.getRow(i).getInt("SEQ")).append(' ');
		assertEquals("11 12 20 21 ", sb.toString());
		t.sortRow("STEP,SEQ", DataTable.SortDirection.DESC);
		// Descending puts (2,1) first, read as 2*10+1 = 21. Where the null row goes in DESC is not
		// checked.
		assertEquals(21, t.getRow(0).getInt("STEP") * 10 + t.getRow(0).getInt("SEQ"));
		// No SEQ equals 9, so the lookup gives -1. The value is passed as a String although the
		// column is INTEGER.
		assertEquals(-1, t.containValueRowIdx("SEQ", "9"));
	}
}
