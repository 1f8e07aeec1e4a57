package common.adapter;

import dataset.exception.NotSupportedDataTypeException;

/**
 * Maps the types the Microsoft SQL Server driver reports. Identity columns come as "int identity",
 * "numeric() identity" and the like, so only the first word of the type name is compared. The rows
 * are read by the DbAdapter defaults.
 */
public class SqlServerAdapter implements DbAdapter {

    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        switch (typeName.toLowerCase().split("[ (]")[0]) {
            case "bit":
                newType = 101; // 0X0065
                break;
            case "binary":
            case "varbinary":
            case "image":
            case "timestamp":
                // timestamp is the row version, eight bytes, not a date.
                newType = 102; // 0X0066
                break;
            case "date":
            case "time":
            case "datetime":
            case "datetime2":
            case "smalldatetime":
                newType = 103; // 0X0067
                break;
            case "decimal":
            case "numeric":
            case "money":
            case "smallmoney":
                newType = 104; // 0X0068
                break;
            case "tinyint":
            case "smallint":
                // tinyint holds 0 to 255 and arrives as a Short, like smallint.
                newType = 106; // 0X006A
                break;
            case "int":
                newType = 107; // 0X006B
                break;
            case "bigint":
                newType = 108; // 0X006C
                break;
            case "real":
                newType = 109; // 0X006D
                break;
            case "float":
                newType = 110; // 0X006E
                break;
            case "char":
            case "varchar":
            case "text":
            case "nchar":
            case "nvarchar":
            case "ntext":
            case "xml":
            case "uniqueidentifier":
                newType = 112; // 0X0070
                break;
        }

        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }
}
