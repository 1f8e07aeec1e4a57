/*
 * Converts a DB2 JDBC result set into a DataTable. mapDataType assigns each column an internal
 * type code from its JDBC type and type name, and convertValue reads LOB contents into memory as
 * the row loop copies data in. readTable builds the full column list before reading any row, so an
 * unsupported type throws before any data is fetched. DB2 reports bit-data and graphic columns
 * under the CHAR and VARCHAR JDBC codes, so the type name, not the JDBC code alone, decides the
 * mapping. Timestamp columns are fetched with getTimestamp rather than getObject.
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

public class Db2Adapter implements DbAdapter {

    /**
     * Column attributes are copied straight from metadata at 1-based indexes. An empty result set
     * gives a table with columns and no rows.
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
            Object tValue;
            final DataRow row = table.addRow();
            for (int i = 1; i <= columnCount; i++) {
                String rName = resultSetMetaData.getColumnName(i);
                // For TIMESTAMP columns the value is requested explicitly as java.sql.Timestamp,
                // so convertValue and the DataRow see a Timestamp or null. Every other column
                // takes whatever getObject returns.
                if (resultSetMetaData.getColumnType(i) == Types.TIMESTAMP &&
                        resultSetMetaData.getColumnTypeName(i).equalsIgnoreCase("TIMESTAMP")) {
                    tValue = resultSet.getTimestamp(i);
                } else {
                    tValue = resultSet.getObject(i);
                }

                // Values are keyed by metadata column name, one converted value per column.
                row.setObject(rName,
                        convertValue(
                                resultSetMetaData.getColumnType(i),
                                resultSetMetaData.getColumnTypeName(i),
                                resultSetMetaData.getColumnClassName(i),
                                tValue));
            }
        }

        return table;
    }

    /**
     * Each branch needs both the JDBC code and the case-insensitive type name. For example,
     * Types.CHAR with "CHAR" gives 112, while Types.CHAR with "CHAR FOR BIT DATA" gives 102, which
     * places bit data in character-typed columns with BINARY, VARBINARY and BLOB. DECIMAL, NUMERIC
     * and DECFLOAT all arrive as Types.DECIMAL and share 104, and DATE, TIME and TIMESTAMP share
     * 103.
     */
    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        if (type == Types.SMALLINT && typeName.equalsIgnoreCase("SMALLINT")) {
            newType = 106;  // 0X006A
        } else if (type == Types.INTEGER && typeName.equalsIgnoreCase("INTEGER")) {
            newType = 107;  // 0X006B
        } else if (type == Types.BIGINT && typeName.equalsIgnoreCase("BIGINT")) {
            newType = 108;  // 0X006C
        } else if (type == Types.DECIMAL && typeName.equalsIgnoreCase("DECIMAL")) {
            newType = 104;  // 0X0068
        } else if (type == Types.DECIMAL && typeName.equalsIgnoreCase("NUMERIC")) {
            newType = 104;  // 0X0068
        } else if (type == Types.DECIMAL && typeName.equalsIgnoreCase("DECFLOAT")) {
            newType = 104;  // 0X0068
        } else if (type == Types.REAL && typeName.equalsIgnoreCase("REAL")) {
            newType = 109;  // 0X006D
        } else if (type == Types.DOUBLE && typeName.equalsIgnoreCase("DOUBLE")) {
            newType = 110; // 0X006E
        } else if (type == Types.CHAR && typeName.equalsIgnoreCase("CHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
            newType = 112; // 0X0070
        } else if (type == Types.CHAR && typeName.equalsIgnoreCase("CHAR FOR BIT DATA")) {
            newType = 102; // 0X0066
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARCHAR FOR BIT DATA")) {
            newType = 102; // 0X0066
        } else if (type == Types.BINARY && typeName.equalsIgnoreCase("BINARY")) {
            newType = 102; // 0X0066
        } else if (type == Types.VARBINARY && typeName.equalsIgnoreCase("VARBINARY")) {
            newType = 102; // 0X0066
        } else if (type == Types.CHAR && typeName.equalsIgnoreCase("GRAPHIC")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && typeName.equalsIgnoreCase("VARGRAPHIC")) {
            newType = 112; // 0X0070
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            newType = 112; // 0X0070
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            newType = 102; // 0X0066
        } else if (type == Types.OTHER && typeName.equalsIgnoreCase("XML")) {
            newType = 102; // 0X0066
        } else if (type == Types.DATE && typeName.equalsIgnoreCase("DATE")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIME && typeName.equalsIgnoreCase("TIME")) {
            newType = 103;  // 0X0067
        } else if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP")) {
            newType = 103;  // 0X0067
        }

        // Any pair not listed above leaves newType at zero and is rejected with the type name,
        // JDBC code and Java class in the message.
        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }

    /**
     * Only BLOB and CLOB values are read out. Date, time and timestamp values, and all unmatched
     * types, come back as passed, and null stays null.
     */
    @Override
    public Object convertValue(final int type, final String typeName, final String className, final Object value) throws SQLException {
        Object newValue = value;

        if (type == Types.TIMESTAMP && typeName.equalsIgnoreCase("TIMESTAMP")) {
            if (value == null)
                return null;

            newValue = value;
        } else if (type == Types.DATE && typeName.equalsIgnoreCase("DATE")) {
            if (value == null)
                return null;

            newValue = value;
        } else if (type == Types.TIME && typeName.equalsIgnoreCase("TIME")) {
            if (value == null)
                return null;

            newValue = value;
        } else if (type == Types.BLOB && typeName.equalsIgnoreCase("BLOB")) {
            if (value == null)
                return null;

            Blob blob = ((Blob) value);
            // The whole BLOB is read from position 1, since JDBC LOB positions are 1-based. No
            // length check is made here, so an empty BLOB is not turned into null as it is in
            // AltibaseAdapter.
            newValue = blob.getBytes(1, (int) blob.length());
        } else if (type == Types.CLOB && typeName.equalsIgnoreCase("CLOB")) {
            if (value == null)
                return null;

            Clob clob = ((Clob) value);
            // Likewise, the full CLOB text is read into a single String, with no empty-to-null
            // step.
            newValue = clob.getSubString(1, (int) clob.length());
        }

        return newValue;
    }
}
