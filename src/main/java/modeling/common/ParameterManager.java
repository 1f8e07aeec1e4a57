/*
 * Builds and compares DataSet descriptions of a model's input and output parameters.
 * CreateInOutPara turns comma-separated parameter names and a schema XML into one DataSet. That
 * DataSet holds the list tables I_PARA_SET_LIST and O_PARA_SET_LIST, followed by one table per
 * listed parameter whose rows come from the converted schema. IsInOutParaChanged builds two such
 * DataSets and compares them list by list after sorting. IsDBSchemaChanged compares only the first
 * table of two schema XMLs by column name and type. All XML conversion goes through
 * DotNetXmlDataSetConverter, and TransferSchema reshapes a schema so each column becomes a
 * NAME/TYPE/DEFAULT/DESCRIPTION row.
 */
package modeling.common;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import dataset.exception.DataSetException;
import dataset.exception.NotSupportedDataTypeException;
import dataset.type.DataType;

/**
 * ModelingServer の解析において、パラメータを操作するクラスです。
 */
public class ParameterManager {

    /**
     * CreateInOutPara and IsInOutParaChanged find the two list tables by these names. The fields
     * are public static but not final, so reassigning one changes every lookup.
     */
    public static String I_PARA_SET_LIST_NAME = "I_PARA_SET_LIST";
    public static String O_PARA_SET_LIST_NAME = "O_PARA_SET_LIST";

    /**
     * Codes that createParaSetListTable and the DataSet overload of IsInOutParaChanged use to pick
     * the In or the Out list table.
     */
    public static class PARA_SET_LIST_TYPE {
        public final static int In = 1000;
        public final static int Out = 2000;
    }

    /**
     * IN/OUTパラメータの格納先テーブルを生成します。
     * @param inParaNames
     * @param outParaNames
     * @param schemaXml
     * @return
     */
    public static DataSet CreateInOutPara(String inParaNames, String outParaNames, String schemaXml) throws DataSetException {

        DataSet inOutParaMap = new DataSet();
        // かならずInのテーブルを最初に入れること
        inOutParaMap.addTable(createParaSetListTable(PARA_SET_LIST_TYPE.In));
        inOutParaMap.addTable(createParaSetListTable(PARA_SET_LIST_TYPE.Out));

        // スキーマ取得は Dataset形式
        DataSet schemaDs = XmlToDataSet(schemaXml);
        // The converted XML describes each parameter as a table whose columns are its fields.
        // TransferSchema turns those columns into rows, so the loops below can read each
        // parameter's fields row by row as NAME and TYPE.
        schemaDs = TransferSchema(schemaDs);

        // Inテーブル
        if (!"".equals(inParaNames)) {
            // Names are not trimmed, so "A, B" yields "A" and " B". An empty middle piece, as in
            // "A,,B", is skipped by the check below, and split drops trailing empty pieces.
            for (String inPara : inParaNames.split(",")) {
                if (inPara == null || inPara.length() == 0){
                    continue;
                }
                DataRow newRow = inOutParaMap.getTable(I_PARA_SET_LIST_NAME).addRow();
                newRow.setObject("NAME", inPara);
                newRow.setObject("VARIABLE", null);
            }
        }

        // Outテーブル
        if (!outParaNames.equals("")) {
            for (String outPara : outParaNames.split(",")) {
                if (outPara == null || outPara.length() == 0){
                    continue;
                }
                DataRow newRow = inOutParaMap.getTable(O_PARA_SET_LIST_NAME).addRow();
                newRow.setObject("NAME", outPara);
                newRow.setObject("VARIABLE", null);
            }
        }

        // The schema must hold a table named after every listed parameter. Each parameter table
        // gets a copy of that table's NAME and TYPE rows, while ASSIGN and ASSIGNSET start as
        // null.
        DataTable inParaSetListTable = inOutParaMap.getTable(I_PARA_SET_LIST_NAME);
        for (int i = 0; i < inParaSetListTable.getRowCount(); i++) {
            String inParaName = inParaSetListTable.getRow(i).getObject("NAME").toString();
            inOutParaMap.addTable(createParaTable(inParaName));
            for (int j = 0; j < schemaDs.getTable(inParaName).getRowCount(); j++) {
                DataRow newRow = inOutParaMap.getTable(inParaName).addRow();
                newRow.setObject("NAME", schemaDs.getTable(inParaName).getRow(j).getObject("NAME"));
                newRow.setObject("TYPE", schemaDs.getTable(inParaName).getRow(j).getObject("TYPE"));
                newRow.setObject("ASSIGN", null);
                newRow.setObject("ASSIGNSET", null);
            }
        }

        // OutTable
        DataTable outParaSetListTable = inOutParaMap.getTable(O_PARA_SET_LIST_NAME);
        // Out parameters are expanded the same way, after all In tables, so In parameter tables
        // come before Out parameter tables in the DataSet.
        for (int i = 0; i < outParaSetListTable.getRowCount(); i++) {
            String outParaName = outParaSetListTable.getRow(i).getObject("NAME").toString();
            inOutParaMap.addTable(createParaTable(outParaName));
            for (int j = 0; j < schemaDs.getTable(outParaName).getRowCount(); j++) {
                DataRow newRow = inOutParaMap.getTable(outParaName).addRow();
                newRow.setObject("NAME", schemaDs.getTable(outParaName).getRow(j).getObject("NAME"));
                newRow.setObject("TYPE", schemaDs.getTable(outParaName).getRow(j).getObject("TYPE"));
                newRow.setObject("ASSIGN", null);
                newRow.setObject("ASSIGNSET", null);
            }
        }
        // For example, in "A,B" and out "C" give the tables I_PARA_SET_LIST (rows A, B),
        // O_PARA_SET_LIST (row C), then A, B and C.
        return inOutParaMap;
    }

    /**
     * XMLからIN/OUTパラメータのマップを生成します。
     * 空文字列の場合は空のDataSetを返却します。
     * 
     * @param assignSetParaXml:xmlから抽出したassignsetパラメータ情報
     * @return
     * @throws DataSetException 
     */
    public static DataSet CreateInOutParaMapFromXml(String assignSetParaXml) throws DataSetException {
        // Input that is only whitespace gives an empty DataSet instead of being handed to the
        // converter.
        if (assignSetParaXml.trim().length() == 0) {
            return new DataSet();
        }
        return XmlToDataSet(assignSetParaXml);
    }

    /**
     * CreateInOutPara にて使用する、パラメータごとのassign情報を格納するテーブル作成
     * 
     * @param inParaName パラメータ名
     * @return パラメータ保存用のデータテーブル
     * @throws DataSetException 
     */
    private static DataTable createParaTable(String inParaName) throws DataSetException {
        // The table is named after the parameter, which is how CreateInOutPara and
        // IsInOutParaChanged find it with getTable(parameter name).
        DataTable table = new DataTable(inParaName);
        table.addColumn("NAME");
        table.addColumn("TYPE");
        table.addColumn("ASSIGN");
        table.addColumn("ASSIGNSET");
        return table;
    }

    /**
     * In and Out are the only codes passed within this class. Any other code gives a table with an
     * empty name.
     */
    private static DataTable createParaSetListTable(int paraListType) throws DataSetException {
        DataTable table = null;
        if (paraListType == PARA_SET_LIST_TYPE.In) {
            table = new DataTable(I_PARA_SET_LIST_NAME);
        } else if (paraListType == PARA_SET_LIST_TYPE.Out) {
            table = new DataTable(O_PARA_SET_LIST_NAME);
        } else {
            table = new DataTable("");
        }
        table.addColumn("NAME");
        table.addColumn("VARIABLE");
        return table;
    }

    /**
     * 指定された情報を比較して、スキーマが変更されているか確認します。
     * @param prevDbSchemaXml
     * @param newDbSchemaXml
     * @return
     * @throws Exception
     */
    public static boolean IsDBSchemaChanged(String prevDbSchemaXml, String newDbSchemaXml) throws Exception {

        // Both XMLs are fully parsed, but only table 0 of each is compared below.
        DataSet prevDbSchemaDs = DotNetXmlDataSetConverter.convertToDataSet(prevDbSchemaXml);
        DataSet newDbSchemaDs = DotNetXmlDataSetConverter.convertToDataSet(newDbSchemaXml);

        // テーブル数が異なる場合は変更ありとします。
        if (prevDbSchemaDs.getTableCount() != newDbSchemaDs.getTableCount()) {
            return true;
        }

        // いずれかのテーブル数が0の場合は変更ありとします。
        if (prevDbSchemaDs.getTableCount() == 0 || newDbSchemaDs.getTableCount() == 0) {
            return true;
        }

        // テーブル名が異なる場合は異なる
        if (!prevDbSchemaDs.getTable(0).getName().equalsIgnoreCase(newDbSchemaDs.getTable(0).getName())) {
            return true;
        }

        // 比較対象カラムがない場合は処理しない
        if (!prevDbSchemaDs.getTable(0).isExistColumn("COLUMN_NAME") || !prevDbSchemaDs.getTable(0).isExistColumn("TYPE") ||
            !newDbSchemaDs.getTable(0).isExistColumn("COLUMN_NAME") || !newDbSchemaDs.getTable(0).isExistColumn("TYPE")) {
            // When either side lacks COLUMN_NAME or TYPE, the schemas are reported as unchanged
            // and no rows are compared.
            return false;
        }

        String tblNm = prevDbSchemaDs.getTable(0).getName();
        // Rows are sorted in place on both parsed DataSets so that row order in the XML does not
        // matter. For example, rows (B, Int32),(A, String) and (A, String),(B, Int32) compare as
        // equal.
        prevDbSchemaDs.getTable(tblNm).sortRow("COLUMN_NAME,TYPE", DataTable.SortDirection.ASC);
        newDbSchemaDs.getTable(tblNm).sortRow("COLUMN_NAME,TYPE", DataTable.SortDirection.ASC);

        if (prevDbSchemaDs.getTable(tblNm).getRowCount() != newDbSchemaDs.getTable(tblNm).getRowCount()) {
            return true;
        }

        // 1行ずつカラムと型の定義が一致するか判定
        for (int i = 0; i < prevDbSchemaDs.getTable(tblNm).getRowCount(); i++) {

            DataRow prevRow = prevDbSchemaDs.getTable(tblNm).getRow(i);
            DataRow newRow = newDbSchemaDs.getTable(tblNm).getRow(i);

            String prevColName = prevRow.getString("COLUMN_NAME");
            String newColName = newRow.getString("COLUMN_NAME");
            String prevType = prevRow.getString("TYPE");
            String newType = newRow.getString("TYPE");

            // Both column names and types are compared ignoring case, so "Id" and "ID" count as
            // the same column.
            if (!prevColName.equalsIgnoreCase(newColName)) {
                return true;
            }

            if (!prevType.equalsIgnoreCase(newType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 指定された情報を比較して、IN/OUTパラメータが更新されているかどうか確認します。
     * @param prevInPara
     * @param prevOutPara
     * @param prevDbSchemaXml
     * @param newInPara
     * @param newOutPara
     * @param newDbSchemaXml
     * @return
     * @throws DataSetException
     */
    public static boolean IsInOutParaChanged(String prevInPara, String prevOutPara, String prevDbSchemaXml, String newInPara, String newOutPara, String newDbSchemaXml) throws DataSetException {

        // Both sides are rebuilt from their raw name lists and schema XMLs, so each schema must
        // contain a table for every name listed with it.
        DataSet prevInOutPara = CreateInOutPara(prevInPara, prevOutPara, prevDbSchemaXml);
        DataSet newInOutPara = CreateInOutPara(newInPara, newOutPara, newDbSchemaXml);

        // The raw string comparison catches differences that the sorted table comparison ignores.
        // For example, "A,B" vs "B,A" or "A,B" vs "A,B," give equal tables but unequal strings, so
        // the result is true.
        if(IsInOutParaChanged(prevInOutPara, newInOutPara, PARA_SET_LIST_TYPE.In)
            || IsInOutParaChanged(prevInOutPara, newInOutPara, PARA_SET_LIST_TYPE.Out)
            || !prevInPara.equals(newInPara)
            || !prevOutPara.equals(newOutPara)) {
            return true;
        }
        return false;

    }


    /**
     * Compares one list (In or Out) of two DataSets shaped like CreateInOutPara's output. Any code
     * other than In selects the Out list.
     */
    public static boolean IsInOutParaChanged(DataSet oldInOutPara, DataSet newInOutPara, int paraListType) throws DataSetException {

        String paraName;
        if (paraListType == PARA_SET_LIST_TYPE.In) {
            paraName = I_PARA_SET_LIST_NAME;
        } else {
            paraName = O_PARA_SET_LIST_NAME;
        }

        if (oldInOutPara.getTable(paraName) == null) {
            return true;
        }

        if (newInOutPara.getTable(paraName) == null) {
            return true;
        }

        // Sorting is done on the results of copy(), so the row order of the callers' list tables
        // is left alone.
        DataTable old_lst = oldInOutPara.getTable(paraName).copy();
        DataTable new_lst = newInOutPara.getTable(paraName).copy();

        old_lst.sortRow("NAME", DataTable.SortDirection.ASC);
        new_lst.sortRow("NAME", DataTable.SortDirection.ASC);

        DataRow[] old_rows = old_lst.getRowArray();
        DataRow[] new_rows = new_lst.getRowArray();

        // After sorting, the lists must have the same length and pairwise equal names. Parameter
        // names are compared case-sensitively here, unlike field names below.
        if (old_rows.length != new_rows.length) {
            return true;
        }

        for (int i = 0; i < old_rows.length; i++) {
            if (!old_rows[i].getString("NAME").equals(new_rows[i].getString("NAME"))) {
                return true;
            }

            // The parameter tables are taken straight from the passed DataSets, so the replacement
            // and sort below change those DataSets' own rows.
            DataTable old_list = oldInOutPara.getTable(old_rows[i].getString("NAME"));
            DataTable new_list = newInOutPara.getTable(new_rows[i].getString("NAME"));

            if (old_list.getRowCount() != new_list.getRowCount()) {
                return true;
            }

            for (int j = 0; j < old_list.getRowCount(); j++) {
                // "_x0020_" is the XML-encoded form of a space in a name. Replacing it on both
                // sides lets "ORDER_x0020_NO" and "ORDER NO" compare equal.
                old_list.getRow(j).setString("NAME", old_list.getRow(j).getString("NAME").replaceAll("_x0020_", " "));
                new_list.getRow(j).setString("NAME", new_list.getRow(j).getString("NAME").replaceAll("_x0020_", " "));
            }

            // Sorting by NAME and then TYPE pairs fields by name regardless of their original
            // order. The row counts were already checked to be equal, so the arrays have the same
            // length.
            old_list.sortRow("NAME,TYPE", DataTable.SortDirection.ASC);
            new_list.sortRow("NAME,TYPE", DataTable.SortDirection.ASC);

            DataRow[] old_list_rows = old_list.getRowArray();
            DataRow[] new_list_rows = new_list.getRowArray();


            for (int k = 0; k < old_list_rows.length; k++) {
                String oldType = old_list_rows[k].getString("TYPE");
                String newType = new_list_rows[k].getString("TYPE");

                // Types starting with "ba." or "java." are taken as already being class names. Any
                // other type is read as a .NET name and mapped, so "Int32" on one side equals
                // DataType.getClassName(107) on the other, and an unknown name throws
                // NotSupportedDataTypeException.
                if (!oldType.toLowerCase().startsWith("ba.") && !oldType.toLowerCase().startsWith("java.")) {
                    oldType = toJavaClassName(oldType);
                }
                if (!newType.toLowerCase().startsWith("ba.") && !newType.toLowerCase().startsWith("java.")) {
                    newType = toJavaClassName(newType);
                }

                if (!old_list_rows[k].getString("NAME").equalsIgnoreCase(new_list_rows[k].getString("NAME"))) {
                    return true;
                }

                if (!oldType.equalsIgnoreCase(newType)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * xmlからDataSetに変換するメソッドです。
     * @param srcXml
     * @return
     * @throws DataSetException 
     */
    public static DataSet XmlToDataSet(String srcXml) throws DataSetException {
       // Thin wrapper over DotNetXmlDataSetConverter; DataSetToXML below is the reverse direction.
       return DotNetXmlDataSetConverter.convertToDataSet(srcXml);
    }

    public static String DataSetToXML(DataSet ds) throws DataSetException{
       return DotNetXmlDataSetConverter.convertFromDataSet(ds);
    }

    /**
     * 解析機能の引数スキーマ情報をXMLにしたときのDBスキーマXMLとは異なり
     * プログラムライブラリの読み込むスキーマ情報は
     * 各行が下記のカラムで構成されている。
     * 
     *  NAME        カラム名
     *  TYPE        カラムタイプ（Java型のクラス名）
     *  DEFAULT     カラムのデフォルト値
     *  DESCRIPTION 引数の説明
     * 
     * DBスキーマXMLのタイプ表記は.Net型の表記になっているので
     * Java型のタイプ名表記に変換する。
     */
    public static DataSet TransferSchema(DataSet dbSchemaDs) throws DataSetException {

        // Produces one output table per input table, with the same name. Only the input's column
        // definitions are read, never its rows.
        DataSet schemaTable = new DataSet();
        for (int i = 0; i < dbSchemaDs.getTableCount(); i++) {

            String tblNm = dbSchemaDs.getTableName(i);
            schemaTable.addTable(tblNm);

            schemaTable.getTable(tblNm).addColumn("NAME");
            schemaTable.getTable(tblNm).addColumn("TYPE");
            schemaTable.getTable(tblNm).addColumn("DEFAULT");
            schemaTable.getTable(tblNm).addColumn("DESCRIPTION");

            for (int j = 0; j < dbSchemaDs.getTable(i).getColumnCount(); j++) {

                // Each column becomes a row. For example, a table P with columns X and Y gives
                // rows X and Y in P, each with the column's class name from DataType.getClassName,
                // its default value and its description.
                DataRow row = schemaTable.getTable(tblNm).addRow();
                row.setObject("NAME", dbSchemaDs.getTable(tblNm).getColumnName(j));
                row.setObject("TYPE", DataType.getClassName(dbSchemaDs.getTable(tblNm).getColumnDataType(j)));
                row.setObject("DEFAULT", dbSchemaDs.getTable(tblNm).getColumnDefaultValue(j));
                row.setObject("DESCRIPTION",dbSchemaDs.getTable(tblNm).getColumnDescription(j));
            }
        }

        return schemaTable;
    }

    /**
     * .Net上の型表現をJavaの型名表現に変換した文字列を返す。
     */
    private static String toJavaClassName(String dataType) {
        // Matches .NET type names ignoring case and maps each to a class name through
        // DataType.getClassName. "[B", the JVM name of the byte[] class, is accepted as well as
        // "Byte[]". Any other name throws NotSupportedDataTypeException.
        if (dataType.equalsIgnoreCase("Boolean")) {
            return DataType.getClassName(101);
        } else if (dataType.equalsIgnoreCase("Byte[]") || dataType.equalsIgnoreCase("[B")) {
            return DataType.getClassName(102);
        } else if (dataType.equalsIgnoreCase("Char")) {
            return DataType.getClassName(111);
        } else if (dataType.equalsIgnoreCase("DateTime")) {
            return DataType.getClassName(103);
        } else if (dataType.equalsIgnoreCase("Decimal")) {
            return DataType.getClassName(104);
        } else if (dataType.equalsIgnoreCase("Double")) {
            return DataType.getClassName(110);
        } else if (dataType.equalsIgnoreCase("Int16")) {
            return DataType.getClassName(106);
        } else if (dataType.equalsIgnoreCase("Int32")) {
            return DataType.getClassName(107);
        } else if (dataType.equalsIgnoreCase("Int64")) {
            return DataType.getClassName(108);
        } else if (dataType.equalsIgnoreCase("SByte")) {
            return DataType.getClassName(105);
        } else if (dataType.equalsIgnoreCase("Single")) {
            return DataType.getClassName(109);
        } else if (dataType.equalsIgnoreCase("String")) {
            return DataType.getClassName(112);
        } else {
            //Not Support Exception
            throw new NotSupportedDataTypeException(dataType);
        }
    }
}
