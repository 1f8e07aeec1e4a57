/*
 * Converts an Oracle JDBC result set into a DataTable, turning driver-specific objects into plain
 * Java values along the way. readTable first registers every column with the internal type code
 * chosen by mapDataType, then reads each row and passes each getObject value through convertValue.
 * For NUMBER columns read as NUMERIC or DECIMAL, mapDataType also checks the reported Java class,
 * because one Oracle NUMBER column can surface under many JDBC codes. convertValue unwraps
 * oracle.sql TIMESTAMP and ROWID objects and reads BLOB, CLOB and NCLOB contents fully into
 * memory.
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

import oracle.sql.ROWID;
import oracle.sql.TIMESTAMP;

public class OracleAdapter implements DbAdapter {

    /**
     * An unsupported column throws during the column pass, before any row is fetched. An empty
     * result set gives a table with columns but no rows.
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
            // Each value is stored under its metadata column name, in index order, one converted
            // value per column.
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
     * Branches are tried top to bottom, and the first one whose JDBC code, type name and, where
     * tested, Java class all match wins. A NUMBER column reported as Types.NUMERIC with class
     * java.math.BigDecimal gets 104. The same column with java.lang.Double falls through to the
     * later Double branch and gets 110, and with any other class it matches nothing and is
     * rejected. NUMBER under BIT, TINYINT, SMALLINT, INTEGER, BIGINT, REAL, FLOAT or DOUBLE maps
     * by the JDBC code alone.
     */
    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        if (type == Types.CHAR && typeName.equalsIgnoreCase("CHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.CHAR && typeName.equalsIgnoreCase("NCHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR2")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("NVARCHAR2")) {
            newType = 112; // 0X0070
        } else if (type == Types.NVARCHAR && typeName.equalsIgnoreCase("NVARCHAR2")) {
            newType = 112; // 0X0070
        } else if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("LONG")) {
            newType = 112; // 0X0070
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.math.BigDecimal")) {
            newType = 104;  // 0X0068
        } else if (type == Types.DECIMAL && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.math.BigDecimal")) {
            newType = 104;  // 0X0068
        } else if (type == Types.BIT && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 101;  // 0X0065
        } else if (type == Types.TINYINT && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 105;  // 0X0069
        } else if (type == Types.SMALLINT && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 106;  // 0X006A
        } else if (type == Types.INTEGER && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 107;  // 0X006B
        } else if (type == Types.BIGINT && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 108;  // 0X006C
        } else if (type == Types.REAL && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 109; // 0X006D
        } else if (type == Types.FLOAT && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 110;  // 0X006E
        } else if (type == Types.DOUBLE && typeName.equalsIgnoreCase("NUMBER")) {
            newType = 110; // 0X006E
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("NUMBER") && className.equalsIgnoreCase("java.lang.Double")) {
            newType = 110;  // 0X006E
        } else if (type == Types.BINARY && typeName.equalsIgnoreCase("RAW")) {
            newType = 102;  // 0X0066
        } else if (type == Types.VARBINARY && typeName.equalsIgnoreCase("RAW")) {
            newType = 102;  // 0X0066
        } else if (type == Types.LONGVARBINARY && (typeName.equalsIgnoreCase("LONGRAW") || typeName.equalsIgnoreCase("LONG RAW"))) {
            newType = 102;  // 0X0066
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIME && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.DATE && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP")) {
            newType = 103;  // 0X0067
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB"))
            newType = 102; // 0X0066
        else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            newType = 112; // 0X0070
        } else if (type == Types.ROWID && typeName.equalsIgnoreCase("ROWID")) {
            newType = 112; // 0X0070
        } else if (type == Types.NCLOB && typeName.equalsIgnoreCase("NCLOB")) {
            newType = 112; // 0X0070
        } else if (type == Types.NCHAR && typeName.equalsIgnoreCase("NCHAR")) {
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
     * Only TIMESTAMP, BLOB, CLOB, NCLOB and ROWID values are transformed. DATE columns and all
     * others are stored as getObject returned them, and null passes through as null.
     */
    @Override
    public Object convertValue(final int type, final String typeName, final String className, final Object value) throws SQLException {
        Object newValue = value;

        if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP")) {
            if (value == null)
                return null;

            // The cast requires getObject to have returned the driver's oracle.sql.TIMESTAMP;
            // timestampValue then unwraps it into a java.sql.Timestamp.
            TIMESTAMP timestamp = ((TIMESTAMP) value);
            newValue = timestamp.timestampValue();
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            if (value == null)
                return null;

            Blob blob = ((Blob) value);
            // The full BLOB is read from 1-based position 1, with no empty-to-null step.
            newValue = blob.getBytes(1, (int) blob.length());
        } else if ((type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) || (type == Types.NCLOB && typeName.equalsIgnoreCase("NCLOB"))) {
            if (value == null)
                return null;

            Clob clob = ((Clob) value);
            // CLOB and NCLOB share this path and are both read through the Clob interface into one
            // String.
            newValue = clob.getSubString(1, (int) clob.length());
        } else if (type == Types.ROWID && typeName.equalsIgnoreCase("ROWID")) {
            if (value == null)
                return null;

            ROWID rowid = ((ROWID) value);
            // The ROWID is stored as its string form, consistent with the character code that
            // mapDataType gives it.
            newValue = rowid.stringValue();
        }

        return newValue;
    }
}
