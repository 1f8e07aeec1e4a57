package dataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import dataset.exception.DataSetException;
import dataset.type.DataType;

/**
 * A named table of typed columns and rows. Column names are looked up exactly first, then
 * ignoring case; an unknown name throws DataSetException, except in the methods that test for it
 * (isExistColumn, getColumnIndex, getColumn(String)).
 */
public class DataTable {
	public enum SortDirection { ASC, DESC }

	private String name;
	final ArrayList<DataColumn> columns = new ArrayList<>();
	final ArrayList<DataRow> rows = new ArrayList<>();

	public DataTable(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** A STRING column. */
	public DataColumn addColumn(String name) {
		return addColumn(name, DataType.STRING);
	}

	/** Existing rows get null in the new column. A name already in the table throws. */
	public DataColumn addColumn(String name, int dataType) {
		return addColumn(new DataColumn(name, dataType));
	}

	private DataColumn addColumn(DataColumn c) {
		for (DataColumn o : columns) {
			if (o.getName().equals(c.getName())) throw new DataSetException("Column " + c.getName() + " already belongs to table " + name);
		}
		columns.add(c);
		for (DataRow r : rows) r.values.add(null);
		return c;
	}

	public int getColumnIndex(String col) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equals(col)) return i;
		}
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getName().equalsIgnoreCase(col)) return i;
		}
		return -1;
	}

	int index(String col) {
		int i = getColumnIndex(col);
		if (i < 0) throw new DataSetException("Column " + col + " does not belong to table " + name);
		return i;
	}

	public boolean isExistColumn(String col) { return getColumnIndex(col) >= 0; }
	public int getColumnCount() { return columns.size(); }
	public DataColumn getColumn(int idx) { return columns.get(idx); }

	/** null when the table has no such column. */
	public DataColumn getColumn(String col) {
		int i = getColumnIndex(col);
		return i < 0 ? null : columns.get(i);
	}

	public String getColumnName(int idx) { return columns.get(idx).getName(); }
	public void setColumnName(int idx, String newName) { columns.get(idx).setName(newName); }
	public int getColumnDataType(int idx) { return columns.get(idx).getDataType(); }
	public int getColumnDataType(String col) { return columns.get(index(col)).getDataType(); }
	public Object getColumnDefaultValue(int idx) { return columns.get(idx).getDefaultValue(); }
	public String getColumnDescription(int idx) { return columns.get(idx).getDescription(); }

	public void removeColumn(String col) {
		int i = index(col);
		columns.remove(i);
		for (DataRow r : rows) r.values.remove(i);
	}

	/** Appends a row holding the column default values. */
	public DataRow addRow() {
		DataRow r = new DataRow(this);
		rows.add(r);
		return r;
	}

	/** Adds a copy of a row of another table (see importRow); a row already in this table stays as it is. */
	public void addRow(DataRow row) {
		if (!rows.contains(row)) importRow(row);
	}

	/** A new row at idx; the rows from idx on move down by one. */
	public DataRow insertRow(int idx) {
		DataRow r = new DataRow(this);
		rows.add(idx, r);
		return r;
	}

	/** Appends a copy of the row, taking the values of the columns both tables have by name. */
	public void importRow(DataRow row) {
		copyValues(row, addRow());
	}

	public DataRow getRow(int idx) { return rows.get(idx); }
	public DataRow[] getRowArray() { return rows.toArray(new DataRow[0]); }
	public int getRowCount() { return rows.size(); }
	public boolean isEmpty() { return rows.isEmpty(); }
	public void removeRow(int idx) { rows.remove(idx); }
	public void removeRow(DataRow row) { rows.remove(row); }

	/** Removes every row; the columns stay. */
	public void clear() { rows.clear(); }

	/** Columns and rows. */
	public DataTable copy() {
		DataTable t = cloneDataTable();
		for (DataRow r : rows) {
			DataRow n = t.addRow();
			for (int i = 0; i < columns.size(); i++) n.values.set(i, r.values.get(i));
		}
		return t;
	}

	/** Name and columns, no rows. */
	public DataTable cloneDataTable() {
		DataTable t = new DataTable(name);
		for (DataColumn c : columns) t.columns.add(c.copy());
		return t;
	}

	/** merge(src, MissingSchemaAction.ADD). */
	public void merge(DataTable src) {
		merge(src, MissingSchemaAction.ADD);
	}

	/**
	 * Appends copies of the rows of src, value by column name. Columns of src that this table
	 * lacks are handled by missingSchemaAction (dataset.MissingSchemaAction): 1 adds them, 2
	 * throws DataSetException before any change, 3 drops their values.
	 */
	public void merge(DataTable src, int missingSchemaAction) {
		merge(src.rows, src, missingSchemaAction);
	}

	/** merge(rows, schemaSrc, MissingSchemaAction.ADD). */
	public void merge(List<DataRow> rows, DataTable schemaSrc) {
		merge(rows, schemaSrc, MissingSchemaAction.ADD);
	}

	/** As merge(DataTable, int), for rows of the table schemaSrc. */
	public void merge(List<DataRow> rows, DataTable schemaSrc, int missingSchemaAction) {
		for (DataColumn c : schemaSrc.columns) {
			if (!isExistColumn(c.getName()) && missingSchemaAction == MissingSchemaAction.ERROR) throw new DataSetException("Column " + c.getName() + " is missing in table " + name);
		}
		for (DataColumn c : schemaSrc.columns) {
			if (!isExistColumn(c.getName()) && missingSchemaAction == MissingSchemaAction.ADD) addColumn(c.copy());
		}
		for (DataRow src : new ArrayList<>(rows)) copyValues(src, addRow());
	}

	/** Sets dst's values from the columns of src's table that dst's table has, by name. */
	private void copyValues(DataRow src, DataRow dst) {
		for (int i = 0; i < src.table.columns.size(); i++) {
			int j = getColumnIndex(src.table.columns.get(i).getName());
			if (j >= 0) dst.setObject(j, src.values.get(i));
		}
	}

	/**
	 * Stable sort on the comma-separated columns ("A, B": by A, then by B), all in one direction.
	 * Nulls come first in ascending order; values of one type compare naturally, others as text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sortRow(String cols, SortDirection direction) {
		String[] names = cols.split(",");
		int[] idx = new int[names.length];
		for (int i = 0; i < names.length; i++) idx[i] = index(names[i].trim());
		Comparator<DataRow> cmp = (a, b) -> {
			for (int i : idx) {
				Object x = a.values.get(i), y = b.values.get(i);
				int c;
				if (x == null || y == null) c = x == null ? (y == null ? 0 : -1) : 1;
				else if (x instanceof byte[] && y instanceof byte[]) c = Arrays.compare((byte[]) x, (byte[]) y);
				else if (x instanceof Comparable && x.getClass() == y.getClass()) c = ((Comparable) x).compareTo(y);
				else c = x.toString().compareTo(y.toString());
				if (c != 0) return c;
			}
			return 0;
		};
		rows.sort(direction == SortDirection.DESC ? cmp.reversed() : cmp);
	}

	/** Whether some row's value of col, as text, equals value (null matches null). */
	public boolean containValue(String col, String value) {
		return containValueRowIdx(col, value) >= 0;
	}

	/** Index of the first row whose value of col, as text, equals value; -1 if none. */
	public int containValueRowIdx(String col, String value) {
		int c = index(col);
		for (int i = 0; i < rows.size(); i++) {
			if (Objects.equals(rows.get(i).getString(c), value)) return i;
		}
		return -1;
	}
}
