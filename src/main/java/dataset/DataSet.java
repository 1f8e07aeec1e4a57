package dataset;

import java.util.ArrayList;

import dataset.exception.DataSetException;

/**
 * A named, ordered set of DataTables ("NewDataSet" unless named). Table names are looked up
 * exactly first, then ignoring case. getTable(String) gives null for an unknown name; removeTable
 * throws DataSetException for one.
 */
public class DataSet {
	private String name = "NewDataSet";
	private final ArrayList<DataTable> tables = new ArrayList<>();

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	private int indexOf(String tableName) {
		for (int i = 0; i < tables.size(); i++) {
			if (tables.get(i).getName().equals(tableName)) return i;
		}
		for (int i = 0; i < tables.size(); i++) {
			if (tables.get(i).getName().equalsIgnoreCase(tableName)) return i;
		}
		return -1;
	}

	/** Appends a new empty table. */
	public DataTable addTable(String tableName) {
		return addTable(new DataTable(tableName));
	}

	/** Appends the table itself (not a copy). A table of the same name already here throws. */
	public DataTable addTable(DataTable table) {
		for (DataTable t : tables) {
			if (t.getName().equals(table.getName())) throw new DataSetException("A table named " + table.getName() + " already belongs to the DataSet");
		}
		tables.add(table);
		return table;
	}

	public DataTable getTable(String tableName) {
		int i = indexOf(tableName);
		return i < 0 ? null : tables.get(i);
	}

	public DataTable getTable(int idx) { return tables.get(idx); }
	public String getTableName(int idx) { return tables.get(idx).getName(); }
	public int getTableCount() { return tables.size(); }
	public boolean isExistTable(String tableName) { return indexOf(tableName) >= 0; }

	public void removeTable(String tableName) {
		int i = indexOf(tableName);
		if (i < 0) throw new DataSetException("Table " + tableName + " does not belong to the DataSet");
		tables.remove(i);
	}

	public void removeTable(DataTable table) {
		if (!tables.remove(table)) throw new DataSetException("Table " + table.getName() + " does not belong to the DataSet");
	}

	public void removeTable(int idx) { tables.remove(idx); }

	/** Removes the rows of every table; the tables stay. */
	public void clear() {
		for (DataTable t : tables) t.clear();
	}

	/** Removes every table. */
	public void reset() { tables.clear(); }

	/** Tables with their rows. */
	public DataSet copy() {
		DataSet ds = new DataSet();
		ds.name = name;
		for (DataTable t : tables) ds.tables.add(t.copy());
		return ds;
	}

	/** Tables with their columns, without rows. */
	public DataSet cloneSchema() {
		DataSet ds = new DataSet();
		ds.name = name;
		for (DataTable t : tables) ds.tables.add(t.cloneDataTable());
		return ds;
	}

	/** merge(DataTable) for each table of src. */
	public void merge(DataSet src) {
		for (DataTable t : new ArrayList<>(src.tables)) merge(t);
	}

	/** merge(table, MissingSchemaAction.ADD). */
	public void merge(DataTable table) {
		merge(table, MissingSchemaAction.ADD);
	}

	/**
	 * The rows of table are appended to the table of the same name (see DataTable.merge, which
	 * also applies missingSchemaAction to the columns); without one, a copy of table is added.
	 */
	public void merge(DataTable table, int missingSchemaAction) {
		DataTable t = getTable(table.getName());
		if (t == null) tables.add(table.copy());
		else if (t != table) t.merge(table, missingSchemaAction);
	}

	/** move(DataTable) for each table of src, which is left without tables. */
	public void move(DataSet src) {
		for (DataTable t : src.tables) move(t);
		src.tables.clear();
	}

	/**
	 * Like merge(DataTable), but the table itself is added when none has its name, and otherwise
	 * its rows are appended and removed from it.
	 */
	public void move(DataTable table) {
		DataTable t = getTable(table.getName());
		if (t == null) tables.add(table);
		else if (t != table) {
			t.merge(table);
			table.clear();
		}
	}
}
