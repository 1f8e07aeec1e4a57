package common.adapter;

import dataset.exception.NotSupportedDataTypeException;

/**
 * Maps the types of MySQL and of the servers that speak its dialect. The MySQL and MariaDB drivers
 * report the same type names under different JDBC codes (BLOB is LONGVARBINARY in one and
 * VARBINARY in the other, BIT(1) is BIT or BOOLEAN), so the type name decides here. An UNSIGNED
 * type takes the next wider code, since its values arrive in the next wider Java class. The rows
 * are read by the DbAdapter defaults.
 */
public class MySqlAdapter implements DbAdapter {

    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        switch (typeName.toUpperCase()) {
            case "BOOLEAN":
                newType = 101; // 0X0065
                break;
            case "BIT":
                // BIT(1) arrives as a Boolean, a wider BIT as byte[].
                newType = "java.lang.Boolean".equals(className) ? 101 : 102;
                break;
            case "BINARY":
            case "VARBINARY":
            case "TINYBLOB":
            case "BLOB":
            case "MEDIUMBLOB":
            case "LONGBLOB":
                newType = 102; // 0X0066
                break;
            case "DATE":
            case "YEAR":
            case "TIME":
            case "DATETIME":
            case "TIMESTAMP":
                newType = 103; // 0X0067
                break;
            case "DECIMAL":
            case "DECIMAL UNSIGNED":
            case "BIGINT UNSIGNED":
                newType = 104; // 0X0068
                break;
            case "TINYINT":
                newType = 105; // 0X0069
                break;
            case "SMALLINT":
            case "TINYINT UNSIGNED":
                newType = 106; // 0X006A
                break;
            case "INT":
            case "INTEGER":
            case "MEDIUMINT":
            case "SMALLINT UNSIGNED":
            case "MEDIUMINT UNSIGNED":
                newType = 107; // 0X006B
                break;
            case "BIGINT":
            case "INT UNSIGNED":
            case "INTEGER UNSIGNED":
                newType = 108; // 0X006C
                break;
            case "FLOAT":
            case "FLOAT UNSIGNED":
                newType = 109; // 0X006D
                break;
            case "DOUBLE":
            case "DOUBLE UNSIGNED":
                newType = 110; // 0X006E
                break;
            case "CHAR":
            case "VARCHAR":
            case "TINYTEXT":
            case "TEXT":
            case "MEDIUMTEXT":
            case "LONGTEXT":
            case "JSON":
            case "ENUM":
            case "SET":
                newType = 112; // 0X0070
                break;
        }

        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }
}
