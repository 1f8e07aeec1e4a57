package common.adapter;

import dataset.exception.NotSupportedDataTypeException;

import java.sql.Types;

/**
 * Maps the types the PostgreSQL JDBC driver reports (its type names are the server's: int4,
 * bpchar, timestamptz, ...). uuid, json and jsonb arrive as Types.OTHER and are kept as their
 * text (the STRING column stores the driver's object as its string). The rows are read by the
 * DbAdapter defaults.
 */
public class PostgresAdapter implements DbAdapter {

    @Override
    public int mapDataType(final int type, final String typeName, final String className) {
        int newType = 0;

        // A branch needs both the JDBC code and the type name to match.
        if (type == Types.BIT && (typeName.equalsIgnoreCase("bool") || typeName.equalsIgnoreCase("bit"))) {
            // bit(1) arrives as a Boolean, like bool.
            newType = 101; // 0X0065
        } else if (type == Types.SMALLINT && typeName.equalsIgnoreCase("int2")) {
            newType = 106; // 0X006A
        } else if (type == Types.INTEGER && (typeName.equalsIgnoreCase("int4") || typeName.equalsIgnoreCase("serial"))) {
            newType = 107; // 0X006B
        } else if (type == Types.BIGINT && (typeName.equalsIgnoreCase("int8") || typeName.equalsIgnoreCase("bigserial"))) {
            newType = 108; // 0X006C
        } else if (type == Types.NUMERIC && typeName.equalsIgnoreCase("numeric")) {
            newType = 104; // 0X0068
        } else if (type == Types.REAL && typeName.equalsIgnoreCase("float4")) {
            newType = 109; // 0X006D
        } else if (type == Types.DOUBLE && typeName.equalsIgnoreCase("float8")) {
            newType = 110; // 0X006E
        } else if (type == Types.CHAR && typeName.equalsIgnoreCase("bpchar")) {
            newType = 112; // 0X0070
        } else if (type == Types.VARCHAR && (typeName.equalsIgnoreCase("varchar") || typeName.equalsIgnoreCase("text") || typeName.equalsIgnoreCase("name"))) {
            newType = 112; // 0X0070
        } else if (type == Types.OTHER && (typeName.equalsIgnoreCase("uuid") || typeName.equalsIgnoreCase("json") || typeName.equalsIgnoreCase("jsonb"))) {
            newType = 112; // 0X0070
        } else if (type == Types.DATE && typeName.equalsIgnoreCase("date")) {
            newType = 103; // 0X0067
        } else if (type == Types.TIME && (typeName.equalsIgnoreCase("time") || typeName.equalsIgnoreCase("timetz"))) {
            newType = 103; // 0X0067
        } else if (type == Types.TIMESTAMP && (typeName.equalsIgnoreCase("timestamp") || typeName.equalsIgnoreCase("timestamptz"))) {
            newType = 103; // 0X0067
        } else if (type == Types.BINARY && typeName.equalsIgnoreCase("bytea")) {
            newType = 102; // 0X0066
        }

        if (newType == 0) {
            throw new NotSupportedDataTypeException(typeName + "(CODE = '" + type + "', java object type = '" + className + "')");
        }

        return newType;
    }
}
