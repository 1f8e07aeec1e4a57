/*
 * Manages repository records for groups, components (SYS_OM_CLS) and methods (SYS_OM_ACT with
 * their SYS_OM_TEST rows), together with the file-based method history kept under the
 * BIZACTOR_HOME directory. The select, insert, update and delete entry points validate their input
 * tables, require a userId equal to "admin" in any letter case, and open their own connection from
 * the static RepositoryUtil, which setRepositoryUtil must install before any such call. Writing
 * operations turn autocommit off, run private query helpers on that one connection, and either
 * commit at the end or roll back and rethrow. Deploys append history files through FileUtil before
 * committing, while rollback and delete rewrite or remove those files in three-attempt retry
 * loops. Every file path built from request values is first confined by checkPathWithin.
 */
package controlling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import controlling.common.ControlExceptionUtil;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Beyond userName, instances carry no state of their own; the connection source is the static
 * repositoryUtil shared by all instances, and each operation opens and closes its own connection,
 * so one instance can serve successive calls.
 */
public class SAManager {
    
    /**
     * Shared by every instance and used both to open connections and to bind statement parameters
     * through its setString, setTimestamp and setInteger helpers; it stays null until
     * setRepositoryUtil runs, so any operation called earlier fails at its first use of this
     * field.
     */
    private static RepositoryUtil repositoryUtil;
    
    private String userName = null;
    
    public SAManager() {
        
    }
    
    /**
     * Permission checks use each operation's userId argument, not the name stored here.
     */
    public SAManager(String userName) {
        this.userName = userName;
    }
    
    /**
     * Synchronized on the class so concurrent setters do not interleave; the new reference takes
     * effect for all instances at once.
     */
    public synchronized static void setRepositoryUtil(RepositoryUtil repositoryUtil) {
        SAManager.repositoryUtil = repositoryUtil;
    }
    
    /**
     * dir/fileName 이 base 디렉터리 하위에 위치하는지 확인한다.
     */
    private static void checkPathWithin(String base, String dir, String fileName) throws IOException {
        // Both paths are canonicalised, which resolves '.' and '..' segments, before comparing.
        // The separator appended to the base means a sibling directory such as History/SA2 does
        // not pass as being inside History/SA, and a target equal to the base itself is rejected
        // as well.
        String basePath = new File(base).getCanonicalPath() + File.separator;
        String filePath = new File(dir, fileName).getCanonicalPath();
        // Example: base /h/History/SA, dir /h/History/SA/M1 and fileName ../../x resolve to
        // /h/History/x, which lacks the prefix /h/History/SA/, so an IllegalArgumentException
        // stops the caller before any file is read, changed or deleted.
        if (filePath.startsWith(basePath) == false)
            throw new IllegalArgumentException("Path is outside of " + base + ": " + fileName);
    }
    
    /**
     * 그룹(Group)명 중복을 체크 한다.
     */
    private boolean existsGroupName(Connection con, String groupName) throws Exception {
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // UPPER on both sides makes the match case-insensitive, so 'Sales' and 'SALES' count
            // as the same group here, whereas selectSAGrp looks names up with an exact comparison.
            pstmt = con.prepareStatement("Select 1 from SYS_OM_GRP where UPPER(SOG_NAME) = UPPER(?)");
            pstmt.clearParameters();
            pstmt.setString(1, groupName);
            
            rs = pstmt.executeQuery();
            
            // Only whether a row exists matters; the selected constant is never read. The
            // statement and result set are closed in finally, but the connection belongs to the
            // caller and stays open.
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Component ID 중복을 체크 한다.
     */
    private boolean existsComponent(Connection con, String componentID) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Exact match on SOC_ID. insertSACom uses the answer to choose between
            // updateComponentRow and insertComponentRow, and insertSAMet rejects a method whose
            // component is absent.
            pstmt = con.prepareStatement("Select 1 from SYS_OM_CLS where SOC_ID = ?");
            pstmt.clearParameters();
            pstmt.setString(1, componentID);
            
            rs = pstmt.executeQuery();
            
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 자신을 제외한 ComponentAlias 중복을 체크 한다.
     */
    private boolean existsOtherComponentWithAlias(Connection con, String SOC_ID, String SOC_ID2) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // The component's own SOC_ID is excluded, so redeploying a component that keeps its
            // alias finds no conflict and its SOC_ID2 gets no suffix; true comes back only when a
            // different component already holds this alias.
            pstmt = con.prepareStatement("Select 1 from SYS_OM_CLS where SOC_ID <> ? and SOC_ID2 = ?");
            pstmt.clearParameters();
            pstmt.setString(1, SOC_ID);
            pstmt.setString(2, SOC_ID2);
            
            rs = pstmt.executeQuery();
            
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Method ID 중복을 체크 한다.
     */
    private boolean existsMethod(Connection con, String methodID) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // insertSAMet uses this to decide whether the existing row and its test rows must be
            // deleted before the new row is inserted.
            pstmt = con.prepareStatement("Select 1 from SYS_OM_ACT where SOA_ID = ?");
            pstmt.clearParameters();
            pstmt.setString(1, methodID);
            
            rs = pstmt.executeQuery();
            
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 자신을 제외한 MethodAlias 중복을 체크 한다.
     */
    private boolean existsOtherMethodWithAlias(Connection con, String SOA_ID, String SOA_ID2) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // As with components, the method's own row is excluded, so a redeploy under an
            // unchanged alias keeps it; insertSAMet calls this repeatedly while the proposed alias
            // grows.
            pstmt = con.prepareStatement("Select 1 from SYS_OM_ACT where SOA_ID <> ? AND SOA_ID2 = ?");
            pstmt.clearParameters();
            pstmt.setString(1, SOA_ID);
            pstmt.setString(2, SOA_ID2);
            
            rs = pstmt.executeQuery();
            
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * SOA_MOD 가 설정된 메서드인지 체크 한다.
     */
    private boolean isMethodModified(Connection con, String methodID) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Any non-null SOA_MOD, whatever its value, counts as modified. insertSAMet,
            // updateSAMet and deleteSAMet refuse to proceed when this returns true; a method with
            // no row returns false and passes.
            pstmt = con.prepareStatement("SELECT 1 FROM SYS_OM_ACT WHERE SOA_ID = ? AND SOA_MOD IS NOT NULL");
            pstmt.clearParameters();
            pstmt.setString(1, methodID);
            
            rs = pstmt.executeQuery();
            
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * SYS_USER 에 해당 사용자가 존재하는지 체크 한다.
     */
    private boolean existsUser(Connection con, String userId) throws Exception {
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Callers swap an unknown SU_ID for "manager" instead of failing, so this lookup
            // decides which user is written, not whether the write happens.
            pstmt = con.prepareStatement(" SELECT 1 FROM SYS_USER WHERE SU_ID = ? ");
            pstmt.setString(1, userId);
            
            rs = pstmt.executeQuery();
            return (rs.next() == true);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Returns the stored SOA_ID2 of a method, or null when no row has that SOA_ID. insertSAMet
     * reads it before deleting the row so the alias being displaced can be reported in CM_REMARKS.
     */
    private String getMethodAlias(Connection con, String methodId) throws Exception {
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String value = null;
        
        try {
            pstmt = con.prepareStatement(" SELECT SOA_ID2 FROM SYS_OM_ACT WHERE SOA_ID = ? ");
            pstmt.setString(1, methodId);
            
            rs = pstmt.executeQuery();
            if (rs.next() == true)
                value = rs.getString(1);
            
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
        
        return value;
    }
    
    /**
     * 그룹(Group) 정보를 조회한다.
     * 
     * <pre>
     * IN. DEPLOY_ID.GRP_NAME    group name
     * </pre>
     * 
     * <pre>
     * OUT. SYS_OM_GRP
     *             - SOG_NAME             
     * </pre>
     * 
     */
    public DataSet selectSAGrp(String userId, DataSet request) throws Exception {
        
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Input is validated first; the permission check below runs after getConnection, so a
            // refused caller still opens a connection, which the finally block closes.
            InputParameterChecker.ChkInParameterTblNRow(request, "DEPLOY_ID");
            con = repositoryUtil.getConnection();
            
            // Only a userId equal to "admin" in any letter case passes; any other value, including
            // one with surrounding spaces, raises ERR_PERM_NOT_HAVE, and a null userId throws
            // NullPointerException on this call.
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            // Exact SOG_NAME comparison, unlike existsGroupName, so a name that differs only in
            // letter case matches no row here.
            pstmt = con.prepareStatement("Select * from SYS_OM_GRP where SOG_NAME = ?");
            
            pstmt.clearParameters();
            // Only row 0 of DEPLOY_ID is read; any further rows are ignored.
            pstmt.setString(1, request.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"));
            rs = pstmt.executeQuery();
            
            DataSet response = new DataSet();
            // The response holds a single table named SYS_OM_GRP built from the open result set,
            // which has to be read before finally closes it.
            response.addTable(ResultSetReader.toDataTable("SYS_OM_GRP", rs));
            
            return response;
            
        } finally {
            // Resources are closed in reverse order of opening: result set, statement, then
            // connection. Each is guarded because an earlier failure can leave the later ones
            // null.
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                con.close();
        }
    }
    
    /**
     * 컴포넌트(Component) 정보를 조회한다.
     * 
     * <pre>
     * IN. DEPLOY_ID.COM_ID   component id
     * </pre>
     * 
     * <pre>
     * OUT. SYS_OM_CLS
     *         - SOC_ID
     *         - SOC_PATH
     *         - SOC_NAME
     *         - SOC_DESC
     *         - SOC_TYPE
     *         - SOC_SRC
     *         - SOC_API
     *         - SOC_USING
     *         - SOC_ID2
     *         - SU_ID
     *         - SOG_NAME
     *         - SS_NAME
     * </pre>
     * 
     */
    public DataSet selectSACom(String userId, DataSet request) throws Exception {
        
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(request, "DEPLOY_ID");
            con = repositoryUtil.getConnection();
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            // Select * returns every column of SYS_OM_CLS, so the output columns follow the table
            // definition rather than the list in the Javadoc.
            pstmt = con.prepareStatement("Select * from SYS_OM_CLS WHERE SOC_ID = ?");
            
            pstmt.clearParameters();
            pstmt.setString(1, request.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));
            rs = pstmt.executeQuery();
            
            DataSet response = new DataSet();
            response.addTable(ResultSetReader.toDataTable("SYS_OM_CLS", rs));
            
            return response;
            
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                con.close();
        }
    }
    
    /**
     * 메소드(Method) 정보를 조회한다.
     * 
     * <pre>
     * IN. DEPLOY_ID.ID   mtehod id
     * 
     * IN. DEPLOY_ID.TD_YN    test data 조회 여부(true/false)
     * </pre>
     * 
     * <pre>
     * OUT. SYS_OM_ACT
     *         - SOA_ID
     *         - SOA_DATA
     *         - SOA_RQST
     *         - SOA_RSLT
     *         - SOA_NAME
     *         - SOA_DESC
     *         - SOA_TYPE
     *         - SOC_ID
     *         - SOA_STAT
     *         - SU_ID
     *         - SOA_DEBUG
     *         - SOA_ORGN
     *         - SOA_FLAG
     *         - SOA_STMP
     *         - SOA_CRET
     *         - SOA_STCH
     *         - SOA_UTST
     *         - SOA_ITST
     *         - SOA_TEST
     *         - SOA_MIG 
     *         - SOA_SVC
     *         - SOA_MOD
     *         - SOA_SRC 
     *         - SOA_RAW 
     *         - SOA_ID2
     *         - SOA_LOCK
     *         - SOA_TAG
     * 
     * OUT. SYS_OM_TEST  // TD_YN 값에 "true"를 전달한 경우에만 OUTPUT 한다.
     *         - SOA_ID
     *         - SOT_CRET
     *         - SOT_SEQ
     *         - SU_ID  
     *         - SOT_DESC 
     *         - SOT_RLT   
     *         - SOT_UDEF1 
     *         - SOT_UDEF2 
     *         - SOT_UDEF3 
     *         - SOT_UDEF4
     *         - SOT_UDEF5 
     *         - SOT_DATA     
     *         - SOT_UTST 
     * 
     * OUT. SYS_OM_ACT_CM  // 최신 이력 1건
     * </pre>
     * 
     */
    public DataSet selectSAMet(String userId, DataSet request) throws Exception {
        
        Connection conn = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(request, "DEPLOY_ID");
            
            // Here permission is checked before getConnection, so a refused caller never opens a
            // connection.
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            conn = repositoryUtil.getConnection();
            // DEPLOY_ID.ID names the method; the same value keys the database rows and the history
            // directory read by loadCommentHistory.
            String methodID = request.getTable("DEPLOY_ID").getRow(0).getString("ID");
            
            DataSet output = new DataSet();
            // selectMethod and mergeTestRecords both use conn, which stays open until the finally
            // below closes it.
            output.addTable(selectMethod(conn, methodID));
            
            // TD_YN is optional: the column must exist and its row-0 value must equal "true" in
            // any letter case; a missing column, an empty value or "false" leaves the test rows
            // out.
            if (request.getTable("DEPLOY_ID").isExistColumn("TD_YN") == true) {
                if ("true".equalsIgnoreCase(request.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("TD_YN")))
                    mergeTestRecords(conn, methodID, output);
            }
            
            // Passing null as the CM number makes loadCommentHistory take the last entry of the
            // index file. It reads the file system only, so it needs no connection.
            loadCommentHistory(methodID, output, null);
            
            return output;
            
        } finally {
            if (conn != null)
                conn.close();
        }
    }
    
    /**
     * 메소드(Method) history 정보를 조회한다.
     * 
     * <pre>
     * IN. DEPLOY_ID.ID           selected SOA_ID
     * IN. DEPLOY_ID.CM_NO        selected CM_NO
     * </pre>
     * 
     * <pre>
     * OUT. SYS_OM_ACT         
     *         - SOA_ID
     *         - SOA_DATA
     *         - SOA_RQST
     *         - SOA_RSLT
     *         - SOA_NAME
     *         - SOA_DESC
     *         - SOA_TYPE
     *         - SOC_ID
     *         - SOA_STAT
     *         - SU_ID
     *         - SOA_DEBUG
     *         - SOA_ORGN
     *         - SOA_FLAG
     *         - SOA_STMP
     *         - SOA_CRET
     *         - SOA_STCH
     *         - SOA_UTST
     *         - SOA_ITST
     *         - SOA_TEST
     *         - SOA_MIG 
     *         - SOA_SVC
     *         - SOA_MOD
     *         - SOA_SRC 
     *         - SOA_RAW 
     *         - SOA_ID2
     *         - SOA_TAG
     * 
     * OUT. SYS_OM_ACT_CM
     *         - CM_NO
     *         - CM_HIST      
     *         - SOA_STAT     
     *         - SOA_SVC
     *         - SU_ID  
     * </pre>
     * 
     * 반환되는 SYS_OM_ACT.SOA_ID2 와 SYS_OM_ACT.SU_ID 는 
     * history 정보가 아닌 현재 Method 정보 조회( selectSAMet() )에서 획득한
     * 값으로 대체되어 반환한다.
     * 
     * test data는 지원하지 않는다.
     * 
     */
    public DataSet selectSAMetHistory(String userId, DataSet request) throws Exception {
        InputParameterChecker.ChkInParameterTblNRow(request, "DEPLOY_ID");
        
        if (userId.equalsIgnoreCase("admin") == false)
            throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
        
        // DEPLOY_ID must carry both ID and CM_NO; CM_NO picks the stored snapshot and its index
        // entry.
        String methodId = request.getTable("DEPLOY_ID").getRow(0).getString("ID");
        String cmNo = request.getTable("DEPLOY_ID").getRow(0).getString("CM_NO");
        
        // History data comes from files, not the database: SAMet_SelHistory reads the snapshot
        // stored for this CM_NO, and loadCommentHistory adds the matching index entry as
        // SYS_OM_ACT_CM.
        DataSet historyDs = SAMet_SelHistory(methodId, cmNo);
        loadCommentHistory(methodId, historyDs, cmNo);
        
        // 현재 버전의 별칭(SOA_ID2)과 사용자(SU_ID)를 가져온다.
        DataSet ds = selectSAMet(userId, request);
        // selectSAMet is reused with the same request, so it repeats the permission check, opens
        // its own connection and, when TD_YN is "true", also loads test rows that are discarded;
        // only SOA_ID2 and SU_ID from its first SYS_OM_ACT row are used.
        DataRow row = ds.getTable("SYS_OM_ACT").getRow(0);
        DataRow historyRow = historyDs.getTable("SYS_OM_ACT").getRow(0);
        
        // Overwriting these two fields makes the historical snapshot show the method's present
        // alias and owner, while every other column keeps its archived value.
        historyRow.setString("SOA_ID2", row.getString("SOA_ID2") );
        historyRow.setString("SU_ID", row.getString("SU_ID") );
        
        return historyDs;
    }
    
    /**
     * Public and without its own permission check; selectSAMetHistory checks before calling it.
     * BIZACTOR_HOME must be set as a system property, because an unset one makes trim() throw
     * NullPointerException.
     */
    public DataSet SAMet_SelHistory(String methodId, String cmNo) throws Exception {
        // Example: BIZACTOR_HOME '/app ' trims to /app; with method M1 and CM number 7 the
        // directory is /app/History/SA/M1, the snapshot file is 7_M1 and the tag index file is
        // M1.txt.
        String path = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/" +  methodId;
        String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA";
        // Both the snapshot and the index file names are confined to History/SA before FileUtil
        // reads them, since methodId and cmNo come straight from the request and could carry '..'
        // segments.
        checkPathWithin(historyBase, path, cmNo + "_" + methodId);
        checkPathWithin(historyBase, path, methodId + ".txt");
        DataSet ds = FileUtil.readHistory(path, cmNo + "_" + methodId);
        
        // The snapshot gains an SOA_TAG column whose row-0 value is looked up by cmNo in the
        // method's index file.
        ds.getTable("SYS_OM_ACT").addColumn("SOA_TAG");
        ds.getTable("SYS_OM_ACT").getRow(0).setString("SOA_TAG", FileUtil.readTag(path + "/" + methodId + ".txt", cmNo));
        
        return ds;
    }
    
    /**
     * 이력 파일에서 최신 항목(cm_no 가 주어지면 해당 항목) 1건을 SYS_OM_ACT_CM 테이블로 추가한다.
     */
    private void loadCommentHistory(String methodId, DataSet dataSet, String cm_no) throws Exception {
        
        String path = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/" + methodId;
        
        // Only the index file path is confined here; selectSAMet reaches this method without any
        // other path check.
        checkPathWithin(System.getProperty("BIZACTOR_HOME").trim() + "/History/SA", path, methodId + ".txt");
        
        // Each line of the index file is one history entry with '|'-separated fields: CM number,
        // CM_HIST, SOA_STAT, SOA_SVC and SU_ID, read by position below.
        ArrayList<String> list = FileUtil.readFile(path, methodId + ".txt");
        
        // The table gets its five columns even when no line matches, so callers always receive an
        // SYS_OM_ACT_CM table, possibly without rows.
        DataTable table = new DataTable("SYS_OM_ACT_CM");
        
        table.addColumn("CM_NO");
        table.addColumn("CM_HIST");
        table.addColumn("SOA_STAT");
        table.addColumn("SOA_SVC");
        table.addColumn("SU_ID");
        
        // Reversing puts the file's last line first, so the single break picks the last matching
        // line: the last line overall when cm_no is null, or the last line whose first field
        // equals cm_no.
        Collections.reverse(list);
        
        for (String data : list) {
            
            // The bar is escaped because split takes a regular expression. split also drops
            // trailing empty fields, so a line such as 'a|b|c|d|' yields four parts and str[4]
            // throws ArrayIndexOutOfBoundsException.
            String[] str = data.split("\\|");
            
            // Example: lines starting '1|', '2|' and '3|' with cm_no '2' are visited as 3, 2, 1;
            // entry 3 is skipped and entry 2 is copied. The test is exact text, so '02' would not
            // match '2'.
            if (cm_no != null && (cm_no.equals(str[0]) == false))
                continue;
            
            DataRow row = table.addRow();
            
            row.setString("CM_NO", str[0]);
            row.setString("CM_HIST", str[1]);
            row.setString("SOA_STAT", str[2]);
            row.setString("SOA_SVC", str[3]);
            row.setString("SU_ID", str[4]);
            
            // At most one row is added; the loop ends at the first entry that passes the filter.
            break;
        }
        
        dataSet.addTable(table);
    }
    
    /**
     * Returns all columns of the SYS_OM_ACT row for one SOA_ID as a table named SYS_OM_ACT, using
     * the caller's connection and leaving it open.
     */
    private DataTable selectMethod(Connection con, String methodID) throws Exception {
        
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            pstmt = con.prepareStatement("SELECT * FROM SYS_OM_ACT WHERE SOA_ID = ?");
            pstmt.clearParameters();
            
            pstmt.setString(1, methodID);
            
            rs = pstmt.executeQuery();
            return ResultSetReader.toDataTable("SYS_OM_ACT", rs);
            
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Adds the method's SYS_OM_TEST rows to the response through DataSet.merge instead of
     * addTable, on the caller's connection.
     */
    private void mergeTestRecords(Connection con, String methodID, DataSet dataSet) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Sorting by SOT_CRET descending lists the newest test records first; the leading
            // SOA_ID sort key has a single value here because of the WHERE clause.
            pstmt = con.prepareStatement("SELECT * FROM SYS_OM_TEST WHERE SOA_ID = ? ORDER BY SOA_ID, SOT_CRET DESC");
            pstmt.clearParameters();
            
            pstmt.setString(1, methodID);
            
            rs = pstmt.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable("SYS_OM_TEST", rs));
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 그룹(Group)을 생성한다.
     * 
     * <pre>
     * IN. SYS_OM_GRP
     *         - SOG_NAME
     * </pre>
     * 
     * @return 생성하면 true, 이미 존재하면 false
     */
    public boolean insertSAGrp(String userId, DataSet dataSet) throws Exception {
        
        Connection con = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_OM_GRP");
            con = repositoryUtil.getConnection();
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            // Duplicate detection is case-insensitive through existsGroupName, so asking for
            // 'sales' when 'SALES' exists returns false and inserts nothing.
            String groupName = dataSet.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");
            if (existsGroupName(con, groupName))
                return false;
            else {
                // No setAutoCommit or commit call appears in this method, so whether the insert
                // persists depends on the autocommit state of the connection repositoryUtil hands
                // out.
                insertGroup(con, groupName);
                return true;
            }
        } finally {
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Inserts one SOG_NAME on the caller's connection; insertSACom calls it inside its
     * transaction, so a group created there rolls back with a failed component write.
     */
    private void insertGroup(Connection con, String groupName) throws Exception {
        
        PreparedStatement pstmt = null;
        
        try {
            pstmt = con.prepareStatement("Insert into SYS_OM_GRP ( SOG_NAME ) values ( ? ) ");
            
            pstmt.clearParameters();
            pstmt.setObject(1, groupName);
            
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 컴포넌트(Component)를 생성하거나, 이미 존재하면 수정한다. 단, Alias가 중복된 경우에는 Alias 뒤에 "_DUP"를 붙인 값으로 저장한다.
     * 
     * <pre>
     * IN. DEPLOY_ID.COM_ID2      after renaming
     * 
     * IN. SYS_OM_CLS
     *         - SOC_ID
     *         - SOC_NAME
     *         - SOC_DESC
     *         - SOC_TYPE
     *         - SOC_PATH
     *         - SOC_SRC 
     *         - SOC_API 
     *         - SOC_USING  
     *         - SOC_ID2   
     *         - SU_ID
     *         - SS_NAME
     *         - SOG_NAME
     * </pre>
     * 
     * @return 성공 시 true
     */
    public boolean insertSACom(String userId, DataSet dataSet) throws Exception {
        
        Connection con = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_OM_CLS");
            con = repositoryUtil.getConnection();
            // Autocommit is turned off first so that the group, component and alias changes below
            // are committed together at the end or undone together by the rollback in the catch
            // block.
            con.setAutoCommit(false);
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            // 존재하지 않는 사용자는 "manager" 로 대체한다.
            if (existsUser(con, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SU_ID")) == false)
                dataSet.getTable("SYS_OM_CLS").getRow(0).setString("SU_ID", "manager");
            
            // 전달된 서비스명이 유효한지 체크
            if (dataSet.getTable("SYS_OM_CLS").getRow(0).getStringNullToEmpty("SS_NAME").length() > 0) {
                // SS_NAME is optional: a null or empty value skips this check, while a non-empty
                // value must name a row of SYS_SERV, otherwise ERR_SERV_INVALID_SERV_NAME aborts
                // the whole call and rolls back.
                String service = dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME");
                
                DataTable result = selectService(con, service);
                
                if (result.getRowCount() == 0)
                    throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, service, false);
            }
            
            // SOC_ID identifies the row; SOC_ID2 is the alias that has to be unique among the
            // other components.
            String componentID  = dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");
            String componentID2 = dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2");
            
            // COM_ID2값이 다른 컴포넌트와 중복되면 이를 허용하지 않고,
            // COM_ID2 뒤에 "_DUP"가 추가된 형태로 대체한다.
            while (existsOtherComponentWithAlias(con, componentID, componentID2) == true) {
                // Each conflict appends one more suffix and checks again: if alias C is held by
                // another component it becomes C_DUP, and if that is also held, C_DUP_DUP, until
                // no other component uses it. Each round costs one query.
                componentID2 += "_DUP";
            }
            
            // DataSet 내부에 있는 COMP_ID2값을 변경한다.
            dataSet.getTable("SYS_OM_CLS").getRow(0).setString("SOC_ID2", componentID2);
            // The final alias is written back to both SYS_OM_CLS and DEPLOY_ID in the caller's
            // DataSet, so the caller sees the suffixed value after the call returns.
            dataSet.getTable("DEPLOY_ID").getRow(0).setString("COM_ID2", componentID2);
            
            // One call both creates and updates: an existing SOC_ID is overwritten in place;
            // otherwise the component is inserted, creating its group first when no group of that
            // name exists in any letter case.
            if (existsComponent(con, componentID) == true) {
                // 컴포넌트 수정
                updateComponentRow(con, dataSet);
            } else {
                // 컴포넌트 생성
                String groupName = dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME");
                
                // 그룹 체크
                if (existsGroupName(con, groupName) == false)
                    insertGroup(con, groupName);
                
                // insertComponentRow reads SU_ID and SOC_ID2 from row 0 after the replacements
                // above, so the stored values are the adjusted ones.
                insertComponentRow(con, dataSet);
            }
            
            // Commit happens only after every step succeeded; the method then returns true, and
            // every failure surfaces as an exception rather than a false result.
            con.commit();
            return true;
            
        } catch (Exception e) {
            
            // The rollback covers the group insert and the component write; the original exception
            // is rethrown unchanged.
            if (con != null)
                con.rollback();
            
            throw e;
            
        } finally {
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Binds all twelve SYS_OM_CLS columns from row 0 in the order of the column list; the
     * statement uses the caller's connection and transaction.
     */
    private void insertComponentRow(Connection con, DataSet dataSet) throws Exception {
        
        PreparedStatement pstmt = null;
        
        try {
            StringBuilder sb = new StringBuilder();
            
            sb.append("Insert into SYS_OM_CLS ");
            sb.append("  (  SOC_ID,  SOC_PATH,  SOC_NAME,  SOC_DESC,  SOG_NAME,  SU_ID,  SS_NAME,  SOC_TYPE,  SOC_SRC,  SOC_API,  SOC_USING,  SOC_ID2) values ");
            sb.append("  (       ?,         ?,         ?,         ?,         ?,      ?,        ?,         ?,        ?,        ?,          ?,        ?) ");
            
            pstmt = con.prepareStatement(sb.toString());
            pstmt.clearParameters();
            
            // Values are bound through repositoryUtil.setString rather than pstmt.setString; each
            // index must stay aligned with its column in the list above.
            repositoryUtil.setString(pstmt, 1, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID"));
            repositoryUtil.setString(pstmt, 2, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
            repositoryUtil.setString(pstmt, 3, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
            repositoryUtil.setString(pstmt, 4, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
            repositoryUtil.setString(pstmt, 5, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME"));
            repositoryUtil.setString(pstmt, 6, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(pstmt, 7, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
            repositoryUtil.setString(pstmt, 8, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
            repositoryUtil.setString(pstmt, 9, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
            repositoryUtil.setString(pstmt, 10, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
            repositoryUtil.setString(pstmt, 11, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
            repositoryUtil.setString(pstmt, 12, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2"));
            
            pstmt.executeUpdate();
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 메소드(Method)을 생성한다. 단, Alias 가 중복된 경우에는 Alias 뒤에 "_DUP"를 붙인 값으로 저장한다.
     * 
     * <pre>
     * IN. DEPLOY_ID
     *         - SVR_INFO
     *         - GRP_NAME
     *         - ID2            method alias
     *         - CM_HIST     
     *         
     * IN. SYS_OM_ACT
     *         - SOA_ID
     *         - SOA_DATA
     *         - SOA_RQST
     *         - SOA_RSLT
     *         - SOA_NAME
     *         - SOA_DESC
     *         - SOA_TYPE
     *         - SOC_ID
     *         - SOA_STAT
     *         - SU_ID
     *         - SOA_DEBUG
     *         - SOA_ORGN
     *         - SOA_FLAG
     *         - SOA_STMP
     *         - SOA_CRET
     *         - SOA_STCH
     *         - SOA_UTST
     *         - SOA_ITST
     *         - SOA_TEST
     *         - SOA_MIG 
     *         - SOA_SVC
     *         - SOA_MOD
     *         - SOA_SRC 
     *         - SOA_RAW 
     *         - SOA_ID2
     *         - SOA_LOCK
     *         - SOA_TAG
     *         
     * IN. SYS_OM_TEST
     *         - SOA_ID
     *         - SOT_CRET
     *         - SU_ID  
     *         - SOT_DESC 
     *         - SOT_RLT   
     *         - SOT_UDEF1 
     *         - SOT_UDEF2 
     *         - SOT_UDEF3 
     *         - SOT_UDEF4
     *         - SOT_UDEF5 
     *         - SOT_DATA     
     *         - SOT_UTST 
     * </pre>
     * 
     * <pre>
     * OUT. CM
     *         - CM_NO
     *         - CM_HIST
     *         - SVC_ID
     *         - SVR_INFO
     *         - CM_REMARKS   RENAME 정보( originalAlias -> newAlias	(previousAlias) )
     *         - SRC_CM_NO
     * </pre>
     * 
     * @return 배포 이력 정보
     */
    public DataSet insertSAMet(String userId, DataSet dataSet) throws Exception {
        
        Connection con = null;
        
        try {
            // Only DEPLOY_ID and SYS_OM_ACT are required on entry; SYS_OM_TEST is optional and is
            // tested further down.
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "DEPLOY_ID");
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_OM_ACT");
            
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            // The group named in DEPLOY_ID.GRP_NAME must already exist, matched in any letter
            // case; unlike insertSACom this path never creates a group.
            String group = dataSet.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
            if (existsGroupName(con, group) == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            
            String component = dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");
            // The method's SOC_ID must name an existing component, so a component has to be
            // deployed before its methods.
            if (existsComponent(con, component) == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            
            // The guards run in a fixed order before any write: group, component, lock,
            // modification. A method that is both locked and modified therefore reports
            // ERR_METH_UPD_FAIL_PROTECTED.
            String methodID  = dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");
            
            // SOA_LOCK 이 'P' 인 메서드는 수정할 수 없다.
            if (isMethodLocked(con, methodID) == true)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            
            // 현재 수정하려는 메서드가 MOD 된 상태인경우 수정을 허락하지 않는다.
            if (isMethodModified(con, methodID) == true)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_INS_FAIL_ALREADY_MOD);
            
            // 존재하지 않는 사용자는 "manager" 로 대체한다.
            if (existsUser(con, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID")) == false)
                dataSet.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID", "manager" );
            
            // method가 insert되기 직전에 메소드 별칭을 중복 체크한다.
            boolean isChangedAlias = false;          // 별칭 변경 여부
            // Stays empty unless the alias changes and a row for this SOA_ID already exists; it
            // then holds the alias stored before this deploy.
            String originalEntryPoint = "";          // 이전 메소드 별칭의 백업용
            
            // Both start from the requested alias: originalAlias keeps it for the report, while
            // proposedAlias grows by suffixes.
            String originalAlias = dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2");
            String proposedAlias = dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2");
            
            // 새로 셋팅하는 메소드 별칭(ID2) 중복 체크
            while (existsOtherMethodWithAlias(con, methodID, proposedAlias) == true) {
                // Example: requested alias A, with A and A_DUP both used by other methods; the
                // rounds give A_DUP and then A_DUP_DUP, and isChangedAlias becomes true.
                proposedAlias += "_DUP";
                isChangedAlias = true;
            }
    
            // 최종 별칭을 DataSet에 반영한다.
            dataSet.getTable("SYS_OM_ACT").getRow(0).setString("SOA_ID2", proposedAlias);
            // The final alias is also written to DEPLOY_ID.ID2, so the caller and the DataSet
            // later passed to FileUtil.createHistory carry the suffixed value.
            dataSet.getTable("DEPLOY_ID").getRow(0).setString("ID2", proposedAlias);
           
            // SOA_TAG is optional on input; the column is added when absent so that row 0 can take
            // the computed tag.
            if (!dataSet.getTable("SYS_OM_ACT").isExistColumn("SOA_TAG")) {
                dataSet.getTable("SYS_OM_ACT").addColumn("SOA_TAG");
            }
            
            // Example: a missing or empty tag yields 'Deployed', and tag v2 yields 'Deployed(v2)'.
            // The same string is stored in SYS_OM_ACT.SOA_TAG and in the CM_TAG history column.
            String tag = ("".equals(dataSet.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_TAG")))?"Deployed":"Deployed(" + dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TAG") + ")";
            dataSet.getTable("SYS_OM_ACT").getRow(0).setString("SOA_TAG", tag);
            
            // 기존의 동일한 SOA_ID 가 존재하면 삭제한다.
            if (existsMethod(con, methodID) == true) {
                // The stored alias is read only when a suffix was added, and it has to be read
                // here, before deleteMethod removes the row.
                if (isChangedAlias == true)
                    originalEntryPoint = this.getMethodAlias(con, methodID);
                
                // Replacing means delete then insert: the old method row and all of its
                // SYS_OM_TEST rows are removed, so test records not resent in this request are
                // gone once the transaction commits.
                deleteMethod(con, methodID);
            }
            
            // Inserts row 0 of SYS_OM_ACT with the adjusted SU_ID, SOA_ID2 and SOA_TAG.
            insertMethod(con, dataSet);
           
            // Test rows are inserted only when the optional SYS_OM_TEST table is present and has
            // rows; since deleteMethod already removed this method's tests, numbering restarts at
            // 1 for rows carrying the same SOA_ID.
            if (dataSet.isExistTable("SYS_OM_TEST") == true && dataSet.getTable("SYS_OM_TEST").getRowCount() > 0)
                insertTestRecords(con, dataSet);
            
            // 데이터 베이스 저장 작업이 정상적으로 완료된 경우 소스 이력을 갱신한다.
            DataTable table = new DataTable("CM");
            // This CM table carries the tag, an empty description and the deploy time from
            // DEPLOY_ID.CM_HIST into the DataSet handed to FileUtil.createHistory.
            table.addColumn("CM_TAG");
            table.addColumn("CM_DESC");
            table.addColumn("CM_HIST", 103);
            
            DataRow r = table.addRow();
            r.setString("CM_TAG", tag);
            r.setString("CM_DESC", "");
            r.setTimestamp("CM_HIST", dataSet.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST"));
            dataSet.addTable(table);
            
            // createHistory receives the whole request DataSet plus the CM table above, and its
            // return value becomes CM_NO of the returned table.
            String cmNO = FileUtil.createHistory(dataSet, "SA");
            
            // db commit 전에 배포 history를 생성한다.
            DataTable output = new DataTable("CM");
            output.addColumn("CM_NO");
            output.addColumn("CM_HIST");
            output.addColumn("SVC_ID");
            output.addColumn("SVR_INFO");
            output.addColumn("CM_REMARKS");
            output.addColumn("SRC_CM_NO");
            
            DataRow row = output.addRow();
            row.setString("CM_NO", cmNO);
            // The deploy time is rendered with the pattern yyyyMMdd_HHmmss, an eight-digit day, an
            // underscore and a six-digit time, in the JVM's default time zone.
            row.setString("CM_HIST", new SimpleDateFormat("yyyyMMdd_HHmmss").format(dataSet.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST")));
            row.setString("SVC_ID", methodID);
            row.setString("SVR_INFO", dataSet.getTable("DEPLOY_ID").getRow(0).getString("SVR_INFO"));
            
            // Filled only when the alias changed. Example: requested A, stored B before, final
            // A_DUP gives 'A -> A_DUP', a tab and '(B)'; for a method that had no row the
            // parentheses stay empty. SRC_CM_NO is never set here.
            if (isChangedAlias)
                row.setString("CM_REMARKS", String.format("%s -> %s\t(%s)", originalAlias, proposedAlias, originalEntryPoint));
            
            // This separate DataSet, holding only the output CM table, is what createDeployHistory
            // records and what the caller receives.
            DataSet ds = new DataSet();
            ds.addTable(output);
            
            /* 이력 정보를 생성한다.   */
            FileUtil.createDeployHistory(ds, false);
            
            /* 정상적으로 수행이 완료된 경우만 DB에 저장한다. */
            con.commit();
            
            // The returned DataSet describes the deploy, not the deployed method.
            return ds;
            
        } catch (Exception e) {
            // As in insertSACom, the rollback undoes the database writes and the exception is
            // rethrown; the history files written above are outside the transaction.
            if (con != null)
                con.rollback();
            
            throw e;
            
        } finally {
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Delegates to insertMethodRow with the same connection and DataSet.
     */
    private void insertMethod(Connection con, DataSet dataSet) throws Exception {
        insertMethodRow(con, dataSet);
    }
    
    /**
     * Writes all 27 SYS_OM_ACT columns from row 0 on the caller's connection and transaction.
     */
    private void insertMethodRow(Connection con, DataSet dataSet) throws Exception {
        
        PreparedStatement pstmt = null;
        
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Insert into SYS_OM_ACT ");
            sb.append("  (    SOA_ID,    SOA_DATA,  SOA_RQST,   SOA_RSLT,  SOA_NAME,  SOA_DESC,  SOA_TYPE, ");
            sb.append("       SOC_ID,    SOA_STAT,  SU_ID,      SOA_DEBUG, SOA_ORGN,  SOA_FLAG,  SOA_STMP, ");
            sb.append("       SOA_CRET,  SOA_STCH,  SOA_UTST,   SOA_ITST,  SOA_TEST,  SOA_MIG,   SOA_SVC, ");
            sb.append("       SOA_MOD,   SOA_SRC,   SOA_RAW,    SOA_ID2,   SOA_LOCK,  SOA_TAG  ) ");
            sb.append(" values ");
            sb.append("  (    ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
            sb.append("       ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
            sb.append("       ?,         ?,         ?,          ?,         ?,         ?,         ?, ");
            sb.append("       ?,         ?,         ?,          ?,         ?,         ?        ) ");
            
            pstmt = con.prepareStatement(sb.toString());
            pstmt.clearParameters();
            
            repositoryUtil.setString(pstmt, 1, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));
            repositoryUtil.setString(pstmt, 2, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));
            repositoryUtil.setString(pstmt, 3, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));
            repositoryUtil.setString(pstmt, 4, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));
            repositoryUtil.setString(pstmt, 5, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));
            repositoryUtil.setString(pstmt, 6, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));
            repositoryUtil.setString(pstmt, 7, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));
            repositoryUtil.setString(pstmt, 8, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));
            repositoryUtil.setString(pstmt, 9, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));
            repositoryUtil.setString(pstmt, 10, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(pstmt, 11, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));
            repositoryUtil.setString(pstmt, 12, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));
            repositoryUtil.setString(pstmt, 13, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
            // Parameters 14 to 18 are the five timestamp columns SOA_STMP through SOA_ITST and are
            // bound with setTimestamp; all others are strings. Indexes must follow the column list
            // exactly.
            repositoryUtil.setTimestamp(pstmt, 14, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
            repositoryUtil.setTimestamp(pstmt, 15, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
            repositoryUtil.setTimestamp(pstmt, 16, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
            repositoryUtil.setTimestamp(pstmt, 17, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
            repositoryUtil.setTimestamp(pstmt, 18, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
            repositoryUtil.setString(pstmt, 19, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
            repositoryUtil.setString(pstmt, 20, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
            repositoryUtil.setString(pstmt, 21, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
            repositoryUtil.setString(pstmt, 22, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
            repositoryUtil.setString(pstmt, 23, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
            repositoryUtil.setString(pstmt, 24, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
            repositoryUtil.setString(pstmt, 25, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
            repositoryUtil.setString(pstmt, 26, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_LOCK"));
            repositoryUtil.setString(pstmt, 27, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TAG"));
            
            pstmt.executeUpdate();
            
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * SYS_OM_TEST Table의 행들을 다음 순번(SOT_SEQ)부터 차례로 INSERT 한다.
     */
    private void insertTestRecords(Connection con, DataSet dataSet) throws Exception {

        PreparedStatement pstmt1 = null;
        ResultSet rs = null;
        
        PreparedStatement pstmt2 = null;
        
        try {
            // With no existing rows MAX is NULL and the CASE yields 1; otherwise it is one past
            // the highest. Example: stored sequences 1 to 4 give 5, and three incoming rows are
            // numbered 5, 6 and 7.
            pstmt1 = con.prepareStatement("SELECT CASE WHEN MAX(SOT_SEQ) IS NULL THEN 1 ELSE MAX(SOT_SEQ) + 1 END AS SEQ FROM SYS_OM_TEST WHERE SOA_ID = ?");
            pstmt1.clearParameters();
            
            pstmt1.setString(1, dataSet.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID")); /* 모든 행의 SOA_ID 가 같다고 본다. */
            
            rs = pstmt1.executeQuery();
            // An aggregate query always returns one row, so getRow(0) exists even for a method
            // without tests.
            int sot_seq = ResultSetReader.toDataTable("SYS_OM_TEST", rs).getRow(0).getInt("SEQ");
            
            // Closed early to release the cursor before the inserts; JDBC defines closing them
            // again in finally as a no-op.
            rs.close();
            pstmt1.close();
    
            pstmt2 = con.prepareStatement("INSERT INTO SYS_OM_TEST  (SOA_ID, SOT_SEQ, SOT_CRET, SU_ID, SOT_DESC, SOT_RLT, SOT_DATA, SOT_UDEF1, SOT_UDEF2, SOT_UDEF3, SOT_UDEF4, SOT_UDEF5, SOT_UTST )  VALUES  (     ?,       ?,        ?,     ?,        ?,       ?,        ?,         ?,         ?,         ?,         ?,         ?,    ? ) ");
            
            for (DataRow insrow : dataSet.getTable("SYS_OM_TEST").getRowArray()) {
                pstmt2.clearParameters();
                
                repositoryUtil.setString(pstmt2, 1, insrow.getString("SOA_ID"));
                
                // The assigned number is written back into the caller's row as well, so the
                // DataSet reflects the sequence actually stored.
                insrow.setInt("SOT_SEQ", sot_seq++);
                
                repositoryUtil.setInteger(pstmt2, 2, insrow.getInt("SOT_SEQ"));
                repositoryUtil.setTimestamp(pstmt2, 3, insrow.getTimestamp("SOT_CRET"));
                repositoryUtil.setString(pstmt2, 4, insrow.getString("SU_ID"));
                repositoryUtil.setString(pstmt2, 5, insrow.getString("SOT_DESC"));
                repositoryUtil.setString(pstmt2, 6, insrow.getString("SOT_RLT"));
                repositoryUtil.setString(pstmt2, 7, insrow.getString("SOT_DATA"));
                repositoryUtil.setString(pstmt2, 8, insrow.getString("SOT_UDEF1"));
                repositoryUtil.setString(pstmt2, 9, insrow.getString("SOT_UDEF2"));
                repositoryUtil.setString(pstmt2,10, insrow.getString("SOT_UDEF3"));
                repositoryUtil.setString(pstmt2,11, insrow.getString("SOT_UDEF4"));
                repositoryUtil.setString(pstmt2,12, insrow.getString("SOT_UDEF5"));
                repositoryUtil.setString(pstmt2,13, insrow.getString("SOT_UTST"));
                
                pstmt2.executeUpdate();
                
            }
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt1 != null)
                pstmt1.close();
            if (pstmt2 != null)
                pstmt2.close();
        }
    }
    
    /**
     * 컴포넌트(Component)을 수정한다.
     * 
     * <pre>
     * IN. SYS_OM_CLS
     *         - SOC_ID  
     *         - SOC_PATH
     *         - SOC_NAME
     *         - SOC_DESC
     *         - SS_NAME
     *         - SOC_TYPE
     *         - SOC_SRC
     *         - SOC_API
     *         - SOC_USING
     *         - SOG_NAME
     *         - SOC_ID2
     *         - SU_ID
     * </pre>
     * 
     * @throws Exception 수정된 행이 없는 경우
     */
    private void updateComponentRow(Connection con, DataSet dataSet) throws Exception {

        // The update uses the caller's connection, so it commits or rolls back with the rest of
        // insertSACom.
        PreparedStatement pstmt = null;
        
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("Update SYS_OM_CLS       ");
            sb.append("   set SOC_PATH   = ? , ");
            sb.append("       SOC_NAME   = ? , ");
            sb.append("       SOC_DESC   = ? , ");
            sb.append("       SS_NAME    = ? , ");
            sb.append("       SOC_TYPE   = ? , ");
            sb.append("       SOC_SRC    = ? , ");
            sb.append("       SOC_API    = ? , ");
            sb.append("       SOC_USING  = ? , ");
            sb.append("       SOG_NAME   = ? , ");
            sb.append("       SOC_ID2    = ? , ");
            sb.append("       SU_ID      = ?   ");
            // SOC_ID is only the key, bound as parameter 12; it is never changed by this update.
            sb.append(" where SOC_ID = ?       ");

            pstmt = con.prepareStatement(sb.toString());
            pstmt.clearParameters();

            repositoryUtil.setString(pstmt, 1, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_PATH"));
            repositoryUtil.setString(pstmt, 2, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_NAME"));
            repositoryUtil.setString(pstmt, 3, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_DESC"));
            repositoryUtil.setString(pstmt, 4, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SS_NAME"));
            repositoryUtil.setString(pstmt, 5, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_TYPE"));
            repositoryUtil.setString(pstmt, 6, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_SRC"));
            repositoryUtil.setString(pstmt, 7, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_API"));
            repositoryUtil.setString(pstmt, 8, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_USING"));
            repositoryUtil.setString(pstmt, 9, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOG_NAME"));
            repositoryUtil.setString(pstmt, 10, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2"));
            repositoryUtil.setString(pstmt, 11, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(pstmt, 12, dataSet.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID"));

            // A zero count means no row matched SOC_ID; raising ERR_COMP_INVALID_ID sends
            // insertSACom into its rollback.
            if (pstmt.executeUpdate() == 0)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    /**
     * 메소드(Method)을 선택한 이력으로 수정한다.
     * 
     * <pre>
     * IN. DEPLOY_ROLLBACK
     *         - SVC_ID       selected SOA_ID
     *         - CM_NO_PREV   selected CM_NO to instantiate
     *         - CM_NO        CM_NO to remove from history
     * IN. DEPY_HIST
     *         - DEPY_MON
     *         - DEPY_DAY
     * </pre>
     * 
     * <pre>
     * OUT. SYS_OM_ACT
     *         - SOA_ID
     *         - SOA_DATA
     *         - SOA_RQST
     *         - SOA_RSLT
     *         - SOA_NAME
     *         - SOA_DESC
     *         - SOA_TYPE
     *         - SOC_ID
     *         - SOA_STAT
     *         - SU_ID
     *         - SOA_DEBUG
     *         - SOA_ORGN
     *         - SOA_FLAG
     *         - SOA_STMP
     *         - SOA_CRET
     *         - SOA_STCH
     *         - SOA_UTST
     *         - SOA_ITST
     *         - SOA_TEST
     *         - SOA_MIG 
     *         - SOA_SVC
     *         - SOA_MOD
     *         - SOA_SRC 
     *         - SOA_RAW 
     *         - SOA_ID2
     *         - SOA_TAG
     * </pre>
     * 
     */
    public DataSet updateSAMet(String userId, DataSet dataSet) throws Exception {
        
        Connection con = null;
        
        try {
            // DEPLOY_ROLLBACK names the method (SVC_ID), the CM number to restore (CM_NO_PREV) and
            // the CM number whose history is removed (CM_NO); DEPY_HIST gives the month directory
            // and day file of the slave history.
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "DEPLOY_ROLLBACK");
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "DEPY_HIST");
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            String methodID  = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
            String cmNo  = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV");
            
            String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA";
            String historyDir = historyBase + "/" + methodID;
            // Every file name taken from the request is confined before any read or write: the
            // snapshot to restore, the index file, the snapshot to delete and the slave history
            // file.
            checkPathWithin(historyBase, historyDir, cmNo + "_" + methodID);
            checkPathWithin(historyBase, historyDir, methodID + ".txt");
            checkPathWithin(historyBase, historyDir, dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + methodID);
            
            String slaveBase = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave";
            // Example: BIZACTOR_HOME /app with DEPY_MON m and DEPY_DAY d names
            // /app/Deploy/Slave/m/d.txt, which must lie under /app/Deploy/Slave.
            checkPathWithin(slaveBase, slaveBase + "/" + dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON"),
                    dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt");
            
            // 현재 수정하려는 메서드가 MOD 된 상태인경우 수정을 허락하지 않는다.
            if (isMethodModified(con, methodID) == true)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
                
            String path =  System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/" + methodID;
            
            // The restored state comes from the snapshot file written for CM_NO_PREV, not from the
            // database.
            DataSet ds = FileUtil.readHistory(path, cmNo + "_" + methodID);
            
            String strName = methodID + ".txt";
            
            if (ds.getTable("SYS_OM_ACT").isExistColumn("SOA_TAG") == false) {
                ds.getTable("SYS_OM_ACT").addColumn("SOA_TAG");
            }
            
            // The tag is looked up in the index file with CM_NO_PREV and overwrites any SOA_TAG
            // the snapshot held.
            ds.getTable("SYS_OM_ACT").getRow(0).setString("SOA_TAG", FileUtil.readTag(String.format("%s/%s", path, strName), cmNo));

            // As on deploy, an SU_ID unknown to SYS_USER is replaced by "manager" before the row
            // is written.
            if (existsUser(con, ds.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID")) == false)
                ds.getTable("SYS_OM_ACT").getRow(0).setString("SU_ID", "manager" );
            
            // updateMethodRow overwrites every column except SOA_ID and SOA_LOCK, so the current
            // lock value survives the rollback.
            updateMethod(con, ds);
            
            // history 파일 수정
            int retry = 3; // retry three times
            
            String fileName = methodID + ".txt";
            String removedCmNo = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO");
            // The key is the removed CM number plus '|', the separator between fields of the index
            // lines that loadCommentHistory splits, so it ends exactly where the first field ends.
            String param = removedCmNo + "|";
            
            do {
                try {
                    // retry starts at 3 and drops by one on a false result or an exception, so at
                    // most three attempts run; a true result sets it to 0 and leaves the loop.
                    // After three failures the method carries on regardless.
                    if (FileUtil.modifyFile(path, fileName, param) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            // Slave History 수정
            retry = 3; // retry three times
            // The slave history file is edited with the method ID as the key.
            path =  System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave" + "/" + dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            fileName = dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            param =  methodID;
    
            do {
                try {
                    if (FileUtil.modifyFile(path, fileName, param) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            // 소스 이력 파일 삭제
            retry = 3; // retry three times
            
            path =  System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/" + methodID;
            // The snapshot named by CM_NO is deleted; the one restored from CM_NO_PREV stays in
            // place.
            fileName = removedCmNo + "_" + methodID;
                
            do {
                try {
                    if (FileUtil.deleteFile(path, fileName, false) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            // The database update commits only after all three file steps have run, whether or not
            // they succeeded.
            con.commit();
            
            // The returned DataSet is the restored snapshot with its tag and possibly replaced
            // SU_ID, matching what was written to SYS_OM_ACT.
            return ds;
            
        } catch (Exception e) {
            if (con != null)
                con.rollback();
            
            throw e;
            
        } finally {
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Delegates to updateMethodRow with the same connection and DataSet.
     */
    private void updateMethod(Connection con, DataSet dataSet) throws Exception {
        updateMethodRow(con, dataSet);
    }
    
    /**
     * Updates by SOA_ID; the affected row count is not examined, so when no row matches, nothing
     * changes and no exception is raised.
     */
    private void updateMethodRow(Connection con, DataSet dataSet) throws Exception {

        PreparedStatement pstmt = null;
        
        try {
            StringBuilder sb = new StringBuilder();
            
            sb.append("Update SYS_OM_ACT     ");
            sb.append("   set SOA_DATA  = ?, ");
            sb.append("       SOA_RQST  = ?, ");
            sb.append("       SOA_RSLT  = ?, ");
            sb.append("       SOA_NAME  = ?, ");
            sb.append("       SOA_DESC  = ?, ");
            sb.append("       SOA_TYPE  = ?, ");
            sb.append("       SOC_ID    = ?, ");
            sb.append("       SOA_STAT  = ?, ");
            sb.append("       SU_ID     = ?, ");
            sb.append("       SOA_DEBUG = ?, ");
            sb.append("       SOA_ORGN  = ?, ");
            sb.append("       SOA_FLAG  = ?, ");
            sb.append("       SOA_STMP  = ?, ");
            sb.append("       SOA_CRET  = ?, ");
            sb.append("       SOA_STCH  = ?, ");
            sb.append("       SOA_UTST  = ?, ");
            sb.append("       SOA_ITST  = ?, ");
            sb.append("       SOA_TEST  = ?, ");
            sb.append("       SOA_MIG   = ?, ");
            sb.append("       SOA_SVC   = ?, ");
            sb.append("       SOA_MOD   = ?, ");
            sb.append("       SOA_SRC   = ?, ");
            sb.append("       SOA_RAW   = ?, ");
            sb.append("       SOA_ID2   = ?, ");
            sb.append("       SOA_TAG   = ?  ");
            sb.append(" where SOA_ID = ?     ");

            pstmt = con.prepareStatement(sb.toString());
            pstmt.clearParameters();

            repositoryUtil.setString(pstmt, 1, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DATA"));
            repositoryUtil.setString(pstmt, 2, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RQST"));
            repositoryUtil.setString(pstmt, 3, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RSLT"));
            repositoryUtil.setString(pstmt, 4, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_NAME"));
            repositoryUtil.setString(pstmt, 5, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DESC"));
            repositoryUtil.setString(pstmt, 6, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TYPE"));
            repositoryUtil.setString(pstmt, 7, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID"));
            repositoryUtil.setString(pstmt, 8, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_STAT"));
            repositoryUtil.setString(pstmt, 9, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(pstmt, 10, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_DEBUG"));
            repositoryUtil.setString(pstmt, 11, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ORGN"));
            repositoryUtil.setString(pstmt, 12, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_FLAG"));
            // Parameters 13 to 17 are the timestamp columns; SOA_ID is bound last, as parameter
            // 26, to fill the WHERE clause.
            repositoryUtil.setTimestamp(pstmt, 13, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STMP"));
            repositoryUtil.setTimestamp(pstmt, 14, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_CRET"));
            repositoryUtil.setTimestamp(pstmt, 15, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_STCH"));
            repositoryUtil.setTimestamp(pstmt, 16, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_UTST"));
            repositoryUtil.setTimestamp(pstmt, 17, dataSet.getTable("SYS_OM_ACT").getRow(0).getTimestamp("SOA_ITST"));
            repositoryUtil.setString(pstmt, 18, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TEST"));
            repositoryUtil.setString(pstmt, 19, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MIG"));
            repositoryUtil.setString(pstmt, 20, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SVC"));
            repositoryUtil.setString(pstmt, 21, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_MOD"));
            repositoryUtil.setString(pstmt, 22, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_SRC"));
            repositoryUtil.setString(pstmt, 23, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_RAW"));
            repositoryUtil.setString(pstmt, 24, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
            repositoryUtil.setString(pstmt, 25, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_TAG"));
            repositoryUtil.setString(pstmt, 26, dataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID"));
 
            pstmt.executeUpdate();
            
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * 메소드(Method)을 삭제한다.
     * 
     * <pre>
     * IN. DEPLOY_ROLLBACK.SVC_ID     selected SOA_ID
     * IN. DEPLOY_ROLLBACK.CM_NO      selected CM_NO to delete
     * IN. DEPY_HIST
     *         - DEPY_MON
     *         - DEPY_DAY
     * </pre>
     */
    public void deleteSAMet(String userId, DataSet dataSet) throws Exception {
        
        Connection con = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "DEPLOY_ROLLBACK");
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "DEPY_HIST");
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            if (userId.equalsIgnoreCase("admin") == false)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            
            String methodID = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
            
            String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/SA";
            String historyDir = historyBase + "/" + methodID;
            // The snapshot to delete, the index file and the slave history file are all confined
            // before the database is touched.
            checkPathWithin(historyBase, historyDir, dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + methodID);
            checkPathWithin(historyBase, historyDir, methodID + ".txt");
            
            String slaveBase = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave";
            checkPathWithin(slaveBase, slaveBase + "/" + dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON"),
                    dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt");
            
            // 현재 삭제하려는 메서드가 MOD 된 상태인경우 삭제를 허락하지 않는다.
            if (isMethodModified(con, methodID) == true)
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
                
            // Removes the method's test rows and its row within this transaction; they are
            // committed only at the end.
            deleteMethod(con, methodID);
            
            // Slave History 수정
            int retry = 3; // retry three times
            
            // The slave history file is edited with the method ID as the key, as in updateSAMet.
            String path =  System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave" + "/" + dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            String fileName = dataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            String param =  methodID;
            
            do {
                try {
                    if (FileUtil.modifyFile(path, fileName, param) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            // 소스 이력 파일 삭제
            retry = 3; // retry three times
            
            path =  System.getProperty("BIZACTOR_HOME").trim() + "/History/SA/" + methodID;
            // The snapshot for CM_NO is deleted with the flag false, in the same three-attempt
            // loop.
            fileName = dataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + "_" + methodID;
                
            do {
                try {
                    if (FileUtil.deleteFile(path, fileName, false) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            retry = 3; // retry three times
            // The method's index file is deleted last, passing true as the flag, so its entries
            // are removed only after the snapshot step has run.
            fileName = methodID + ".txt";
                
            do {
                try {
                    if (FileUtil.deleteFile(path, fileName, true) == true)
                        retry = 0;
                    else
                        retry--;
                } catch (Exception ex) {
                    // 예외는 무시하고 다시 시도한다.
                    retry--;
                }
            } while (retry > 0);
            
            // Commit follows the file steps; each of the three retry loops gives up without
            // raising after three failed attempts.
            con.commit();
            
        } catch (Exception e) {
            if (con != null)
                con.rollback();
            
            throw e;
            
        } finally {
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Test rows are deleted before the method row; both statements share the caller's connection,
     * so insertSAMet and deleteSAMet roll them back together on failure.
     */
    private void deleteMethod(Connection con, String methodID) throws Exception {
        
        deleteTestRecords(con, methodID);
        deleteMethodRow(con, methodID);
    }
    
    private void deleteMethodRow(Connection con, String methodID) throws Exception {

        PreparedStatement pstmt = null;
        
        try {
            pstmt = con.prepareStatement("Delete from SYS_OM_ACT where SOA_ID = ? ");
            pstmt.clearParameters();
            
            pstmt.setString(1, methodID);
            
            pstmt.executeUpdate();
            
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * SOA_ID 에 해당하는 Test record 들을 삭제한다.
     */
    private void deleteTestRecords(Connection con, String methodID) throws Exception {

        PreparedStatement pstmt = null;
        
        try {
            // Removes every test record of the method in one statement.
            pstmt = con.prepareStatement("DELETE FROM SYS_OM_TEST WHERE SOA_ID = ?  ");
            pstmt.clearParameters();
            pstmt.setString(1, methodID);
            
            pstmt.executeUpdate();
            
        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Only the exact value 'P' in SOA_LOCK counts as locked; any other value, NULL or a method
     * without a row returns false.
     */
    private boolean isMethodLocked(Connection con, String methodID) throws Exception {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean isLocked = false;
        
        try {
            // SOA_LOCK 이 'P' 인 메서드인지 확인한다.
            StringBuilder sb = new StringBuilder();
            
            // COUNT yields one row even when nothing matches, so getRow(0) below is always
            // present.
            sb.append("SELECT COUNT(1) AS CNT ");
            sb.append("  FROM SYS_OM_ACT ");
            sb.append(" WHERE SOA_ID = ? ");
            sb.append("   AND SOA_LOCK = 'P' ");
            
            pstmt = con.prepareStatement(sb.toString());
            pstmt.clearParameters();
            
            pstmt.setString(1, methodID);
            rs = pstmt.executeQuery();
            
            DataTable table = ResultSetReader.toDataTable("CHECK_RLT", rs);
            if (table.getRow(0).getInt("CNT") > 0)
                isLocked = true;
            
            return isLocked;
            
        } finally {

            if (rs != null)
                rs.close();
            
            if (pstmt != null)
                pstmt.close();
        }
    }
    
    // 서비스명에 해당하는 서비스 정보를 조회한다.
    private DataTable selectService(Connection con, String service) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // Exact SS_NAME match; insertSACom only checks whether any row comes back and does not
            // read the selected columns.
            pstmt = con.prepareStatement("Select SS_NAME, SS_TYPE, SS_DIP, SS_SIP, SS_DTYPE, SS_DCON, SS_SCON from SYS_SERV where SS_NAME= ? ");
            
            pstmt.clearParameters();
            pstmt.setString(1, service);
            
            rs = pstmt.executeQuery();
            return ResultSetReader.toDataTable("SYS_SERV", rs);
        } finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }
}
