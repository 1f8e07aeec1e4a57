/*
 * Copies rows of one named table from one DataSet into the same-named table of another, matching
 * columns by the target table's column names. A target column that the source lacks is set to
 * null, and source-only columns are dropped. Nothing is copied when the source lacks the table.
 */
package running.common;

import dataset.DataRow;
import dataset.DataSet;

public class DataAgent {
    public static void Extract(DataSet fromDataSet, DataSet toDataSet, String tableName, boolean isExtraField) {
        if (fromDataSet.isExistTable(tableName)) {
            // With isExtraField true, at most one row is appended, taken from source row 0. An
            // empty source table adds nothing.
            if (isExtraField) {
                if (fromDataSet.getTable(tableName).getRowCount() > 0) {
                    DataRow newRow = toDataSet.getTable(tableName).addRow();
                    for (int i = 0; i < toDataSet.getTable(tableName).getColumnCount(); i++) {
                        if (!fromDataSet.getTable(tableName).isExistColumn(toDataSet.getTable(tableName).getColumnName(i)))
                            newRow.setObject(i, null);
                        else newRow.setObject(i, fromDataSet.getTable(tableName).getRow(0).getObject(toDataSet.getTable(tableName).getColumnName(i)));
                    }
                }
            } else {
                // Otherwise every source row is appended in order. For example, three source rows
                // add three rows after any the target already holds.
                for (int i = 0; i < fromDataSet.getTable(tableName).getRowCount(); i++) {
                    DataRow newRow = toDataSet.getTable(tableName).addRow();
                    for (int j = 0; j < toDataSet.getTable(tableName).getColumnCount(); j++) {
                        if (!fromDataSet.getTable(tableName).isExistColumn(toDataSet.getTable(tableName).getColumnName(j)))
                            newRow.setObject(j, null);
                        else newRow.setObject(j, fromDataSet.getTable(tableName).getRow(i).getObject(toDataSet.getTable(tableName).getColumnName(j)));
                    }
                }
            }
        }
    }
}
