package modeling.common;

import dataset.DataSet;

/**
 * xml 스트림 데이터 체크 클래스.
 * 
 */
public class InputParameterChecker {
    /**
     * 메시지의 INBLOCK에 해당하는 테이블이 있고 행이 하나 이상인지 체크.
     * 
     * @param ds      xml 스트림 데이터.
     * @param tblName 테이블명.
     * 
     * @throws Exception
     * 
     */
    public static void ChkInParameterTblNRow(DataSet ds, String tblName) throws Exception {
        // A missing table and an empty table both raise ERR_PARA_IN_INVALID, so callers can't tell
        // them apart by code.
        if ( !ds.isExistTable(tblName) )
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PARA_IN_INVALID);

        if ( ds.getTable(tblName).getRowCount() < 1 )
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PARA_IN_INVALID);
    }

    /**
     * 메시지의 INBLOCK에 해당하는 테이블이 있는지 체크.
     * 
     * @param ds      xml 스트림 데이터.
     * @param tblName 테이블명.
     * 
     * @throws Exception
     * 
     */
    public static void ChkInParameterTbl(DataSet ds, String tblName) throws Exception {
        // Only existence is checked; a table with zero rows passes.
        if ( !ds.isExistTable(tblName) )
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PARA_IN_INVALID);
    }
}
