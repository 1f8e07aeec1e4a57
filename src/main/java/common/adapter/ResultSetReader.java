package common.adapter;

import dataset.DataSet;
import dataset.DataTable;
import dataset.exception.NotSupportedDataTypeException;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads a result set of any database (above all the repository's) into a DataTable with the
 * default DbAdapter loop. Column types are mapped by their JDBC type code alone, so no type name of
 * one database is needed. read, readTable and toDataTable are the same call under the names the
 * callers use.
 */
public class ResultSetReader {

    private static final DbAdapter ADAPTER = ResultSetReader::mapDataType;

    public static DataTable read(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        return ADAPTER.readTable(tableName, resultSet);
    }

    public static DataTable readTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        return read(tableName, resultSet);
    }

    public static DataTable toDataTable(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        return read(tableName, resultSet);
    }

    /**
     * The DataSet holds the one table read, under tableName.
     */
    public static DataSet toDataSet(final String tableName, final ResultSet resultSet) throws SQLException, IOException {
        final DataSet dataSet = new DataSet();
        dataSet.addTable(read(tableName, resultSet));
        return dataSet;
    }

    private static int mapDataType(final int type, final String typeName, final String className) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 101; // 0X0065
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return 102; // 0X0066
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 103; // 0X0067
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 104; // 0X0068
            case Types.TINYINT:
                return 105; // 0X0069
            case Types.SMALLINT:
                return 106; // 0X006A
            case Types.INTEGER:
                return 107; // 0X006B
            case Types.BIGINT:
                return 108; // 0X006C
            case Types.REAL:
                return 109; // 0X006D
            case Types.FLOAT:
            case Types.DOUBLE:
                return 110; // 0X006E
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CLOB:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.NCLOB:
                return 112; // 0X0070
            default:
                throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }
    }
}
