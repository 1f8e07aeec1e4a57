package common.adapter;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataTable;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Reads a JDBC result set of one database kind into a DataTable. An adapter maps each column's
 * JDBC type code and type name to a dataset type code (0 is never returned: an unsupported type
 * throws NotSupportedDataTypeException) and turns driver-specific values into plain Java objects.
 * The default readTable and convertValue serve the adapters that need nothing of their own.
 */
public interface DbAdapter {

    int mapDataType(final int type, final String typeName, final String className);

    /**
     * Columns are named by their label, so a column read as "X AS Y" is named Y with every driver.
     */
    default DataTable readTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        final DataTable table = new DataTable(tableName);
        final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        final int columnCount = resultSetMetaData.getColumnCount();
        // All columns are mapped first, so an unsupported type throws before any row is added.
        for (int i = 1; i <= columnCount; i++) {
            final int newType = mapDataType(resultSetMetaData.getColumnType(i), resultSetMetaData.getColumnTypeName(i), resultSetMetaData.getColumnClassName(i));
            final DataColumn column = table.addColumn(resultSetMetaData.getColumnLabel(i), newType);
            column.setDisplaySize(resultSetMetaData.getColumnDisplaySize(i));
            column.setPrecision(resultSetMetaData.getPrecision(i));
            column.setScale(resultSetMetaData.getScale(i));
            column.setSqlType(resultSetMetaData.getColumnType(i));
        }

        while (resultSet.next()) {
            final DataRow row = table.addRow();
            for (int i = 1; i <= columnCount; i++) {
                row.setObject(resultSetMetaData.getColumnLabel(i),
                        convertValue(
                                resultSetMetaData.getColumnType(i),
                                resultSetMetaData.getColumnTypeName(i),
                                resultSetMetaData.getColumnClassName(i),
                                resultSet.getObject(i)));
            }
        }

        return table;
    }

    /**
     * BLOB and CLOB values are read whole into byte[] and String. Other values pass through: the
     * DataRow converts them to the column's type.
     */
    default Object convertValue(final int type, final String typeName, final String className, final Object value) throws SQLException, IOException {
        if (value instanceof Blob) {
            // Blob and Clob positions start at 1.
            return ((Blob) value).getBytes(1, (int) ((Blob) value).length());
        } else if (value instanceof Clob) {
            return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
        }
        return value;
    }

    // Callers also use these names for the same three jobs.
    default DataTable toDataTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        return readTable(tableName, resultSet);
    }

    default DataTable fillTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        return readTable(tableName, resultSet);
    }

    default int getDataType(final int type, final String typeName, final String className) {
        return mapDataType(type, typeName, className);
    }
}
