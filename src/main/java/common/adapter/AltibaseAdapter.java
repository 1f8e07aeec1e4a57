/*
 * Turns an Altibase JDBC result set into an in-memory DataTable, deriving each column's internal
 * type code from its JDBC type plus type name and turning LOB and date values into plain Java
 * objects. readTable drives the flow: it first builds every column from the result-set metadata
 * through mapDataType, then walks the rows and passes each raw getObject value through
 * convertValue. Because the column pass runs to completion first, an unsupported column type
 * aborts the read before any row is fetched. The cursor is advanced to its end but is not closed
 * here.
 */
package common.adapter;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataTable;
import dataset.exception.NotSupportedDataTypeException;

import java.io.IOException;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class AltibaseAdapter implements DbAdapter {

    /**
     * Columns are read by 1-based JDBC index, and display size, precision, scale and the raw JDBC
     * code are copied from metadata as reported. An empty result set yields a table with all its
     * columns and no rows.
     */
    @Override
    public DataTable readTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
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
            // Each value is stored under its metadata column name, so every row receives one
            // converted value per column, in index order.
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
     * A branch matches only when both the JDBC code and the case-insensitive type name agree. For
     * example, Types.TIMESTAMP with name "date" yields 103, while Types.TIMESTAMP with name
     * "TIMESTAMP" matches nothing and is rejected. CHAR, VARCHAR and CLOB share one code, and
     * NUMERIC and FLOAT share another.
     */
    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        if (type == Types.CHAR && typeName.equalsIgnoreCase("CHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("NUMERIC")) {
            newType = 104;  // 0X0068
        } else if (type == Types.DOUBLE && typeName.equalsIgnoreCase("DOUBLE")) {
            newType = 110; // 0X006E
        } else if (type == Types.INTEGER && typeName.equalsIgnoreCase("INTEGER")) {
            newType = 107; // 0X006B
        } else if (type == Types.SMALLINT && typeName.equalsIgnoreCase("SMALLINT")) {
            newType = 106; // 0X006A
        } else if (type == Types.BIGINT && typeName.equalsIgnoreCase("BIGINT")) {
            newType = 108; // 0X006C
        } else if (type == Types.REAL && typeName.equalsIgnoreCase("REAL")) {
            newType = 109;  // 0X006D
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            newType = 102; // 0X0066
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            newType = 112; // 0X0070
        } else if (type == Types.FLOAT && typeName.equalsIgnoreCase("FLOAT")) {
            newType = 104;  // 0X0068
        }

        // Zero means no branch matched, so any unlisted pair throws NotSupportedDataTypeException
        // with the type name, JDBC code and Java class in the message.
        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }

    /**
     * Only DATE, BLOB and CLOB values are transformed; every other value is returned as given, and
     * a null value becomes null.
     */
    @Override
    public Object convertValue(final int type, final String typeName, final String className, final Object value) throws SQLException, IOException {
        Object newValue = value;

        if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("DATE")) {
            if (value == null)
                return null;

            Timestamp timestamp = ((Timestamp) value);
            // A new Timestamp is built from the driver value's millisecond time, so the row holds
            // its own instance rather than the driver's object.
            newValue = new Timestamp(timestamp.getTime());
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            if (value == null)
                return null;

            Blob blob = ((Blob) value);
            // An empty BLOB is stored as null rather than as a zero-length array.
            if (blob.length() == 0)
                return null;

            newValue = blob.getBytes(1, (int) blob.length());
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            if (value == null)
                return null;

            // The character stream is drained in 1024-char chunks. A null stream or zero
            // characters read both give null, so an empty CLOB becomes null just as an empty BLOB
            // does.
            Reader stream = ((Clob) value).getCharacterStream();
            StringBuilder contents = new StringBuilder();
            char[] buffer = new char[1024];
            int count = 0;
            if (null != stream) {
                while ((count = stream.read(buffer)) != -1) {
                    contents.append(buffer, 0, count);
                }
            }
            if (contents.length() == 0) {
                return null;
            }
            newValue = contents.toString();
        }
        return newValue;
    }
}
