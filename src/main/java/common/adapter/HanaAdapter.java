package common.adapter;

import dataset.exception.NotSupportedDataTypeException;

/**
 * Maps the types the SAP HANA driver reports. HANA's TINYINT is unsigned (0 to 255), so it takes
 * the SHORT code. The rows are read by the DbAdapter defaults, which read CLOB, NCLOB and BLOB
 * values whole.
 */
public class HanaAdapter implements DbAdapter {

    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        switch (typeName.toUpperCase()) {
            case "BOOLEAN":
                newType = 101; // 0X0065
                break;
            case "BINARY":
            case "VARBINARY":
            case "BLOB":
                newType = 102; // 0X0066
                break;
            case "DATE":
            case "TIME":
            case "SECONDDATE":
            case "TIMESTAMP":
                newType = 103; // 0X0067
                break;
            case "DECIMAL":
            case "SMALLDECIMAL":
                newType = 104; // 0X0068
                break;
            case "TINYINT":
            case "SMALLINT":
                newType = 106; // 0X006A
                break;
            case "INTEGER":
                newType = 107; // 0X006B
                break;
            case "BIGINT":
                newType = 108; // 0X006C
                break;
            case "REAL":
                newType = 109; // 0X006D
                break;
            case "DOUBLE":
            case "FLOAT":
                newType = 110; // 0X006E
                break;
            case "CHAR":
            case "NCHAR":
            case "VARCHAR":
            case "NVARCHAR":
            case "ALPHANUM":
            case "SHORTTEXT":
            case "CLOB":
            case "NCLOB":
            case "TEXT":
                newType = 112; // 0X0070
                break;
        }

        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }
}
