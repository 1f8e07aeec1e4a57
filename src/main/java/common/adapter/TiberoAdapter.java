/*
 * Converts a Tibero JDBC result set into a DataTable in two passes. mapDataType fixes each
 * column's internal type code from metadata, then each row's getObject values pass through
 * convertValue. The type table accepts Oracle-style names such as VARCHAR2, NUMBER and RAW, keyed
 * on JDBC code, type name and, for NUMBER, the reported Java class. Only LOB values are
 * transformed; dates and numbers are stored as the driver returns them.
 */
package common.adapter;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataTable;
import dataset.exception.NotSupportedDataTypeException;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class TiberoAdapter implements DbAdapter {

    /**
     * All columns are registered before the first row is read, so an unsupported type throws
     * before any data is fetched. An empty result set gives columns and no rows.
     */
    @Override
    public DataTable readTable(final String tableName, final ResultSet resultSet) throws SQLException {
        final DataTable table = new DataTable(tableName);
        final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        final int columnCount = resultSetMetaData.getColumnCount();
        for (int i = 1; i <= columnCount; i++) {
            final int newType = mapDataType(resultSetMetaData.getColumnType(i), resultSetMetaData.getColumnTypeName(i), resultSetMetaData.getColumnClassName(i));
            final DataColumn column = table.addColumn(resultSetMetaData.getColumnName(i), newType);
            column.setDisplaySize(resultSetMetaData.getColumnDisplaySize(i));
            column.setPrecision(resultSetMetaData.getPrecision(i));
            column.setScale(resultSetMetaData.getScale(i));
            column.setSqlType(resultSetMetaData.getColumnType(i));
        }

        while (resultSet.next()) {
            // Each value is stored under its metadata column name, in index order.
            final DataRow row = table.addRow();
            for (int i = 1; i <= columnCount; i++) {
                row.setObject(resultSetMetaData.getColumnName(i),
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
     * The first matching branch wins. A NUMBER column reported as Types.NUMERIC gets 104 with
     * java.math.BigDecimal and 110 with java.lang.Double. Under Types.DECIMAL only BigDecimal is
     * accepted, and any other class is rejected.
     */
    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;


        if (type == Types.CHAR && typeName.equalsIgnoreCase("CHAR")) {
            newType = 112;  // 0X0070
        } else if (type == Types.NCHAR && typeName.equalsIgnoreCase("NCHAR")) {
            newType = 112;  // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
            newType = 112;  // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR2")) {
            newType = 112;  // 0X0070
        } else if (type == Types.NVARCHAR && typeName.equalsIgnoreCase("NVARCHAR")) {
            newType = 112;  // 0X0070
        } else if (type == Types.VARBINARY && typeName.equalsIgnoreCase("RAW")) {
            newType = 102;  // 0X0066
        } else if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("LONG")) {
            newType = 112;  // 0X0070
        } else if ((type == Types.VARBINARY || type == Types.LONGVARBINARY) && typeName.equalsIgnoreCase("LONG RAW")) {
            newType = 102;  // 0X0066
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.math.BigDecimal")) {
            newType = 104;  // 0X0068
        } else if (type == Types.DECIMAL && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.math.BigDecimal")) {
            newType = 104;  // 0X0068
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.lang.Double")) {
            newType = 110;  // 0X006E
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIME && typeName.equalsIgnoreCase("TIME")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP WITH TIME ZONE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP WITH LOCAL TIME ZONE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            newType = 102; // 0X0066
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            newType = 112; // 0X0070
        }

        // Zero means no branch matched, and the exception names the type, JDBC code and Java
        // class.
        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }

    /**
     * Only BLOB and CLOB values are read out. Every other value, including timestamps and numbers,
     * is returned as passed, and null stays null.
     */
    @Override
    public Object convertValue(final int type, final String typeName, final String className, final Object value) throws SQLException {
        Object newValue = value;


        if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            if (value == null)
                return null;

            Blob blob = ((Blob) value);
            // The whole BLOB is copied from 1-based position 1 into a byte array, with no
            // empty-to-null step.
            newValue = blob.getBytes(1, (int) blob.length());
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            if (value == null)
                return null;

            Clob clob = ((Clob) value);
            // The full CLOB text becomes a single String, read through the standard Clob
            // interface.
            newValue = clob.getSubString(1, (int) clob.length());
        }

        return newValue;
    }
}
