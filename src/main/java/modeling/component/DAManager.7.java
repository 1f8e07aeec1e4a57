package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class DAManager
{
    private static RepositoryUtil repositoryUtil;

    private String userId;

    /**
     * Loads the BR-layer actions whose DATA command method equals sbaId and merges them into outDS
     * as table SYS_BM_ACT. Nothing is committed here, and the caller owns conn.
     */
    private void loadMethodActions(Connection conn, String sbaId, DataSet outDS) throws Exception
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
        	StringBuilder sb = new StringBuilder();
        	sb.append("SELECT 'BR' AS LAYER                      ");
        	sb.append("     , A.SBG_NAME                         ");
        	sb.append("     , B.SBO_ID                           ");
        	sb.append("     , B.SBO_ID2                          ");
        	sb.append("     , C.SBA_ID                           ");
        	sb.append("     , C.SBA_ID2                          ");
        	sb.append("     , C.SBA_NAME                         ");
        	sb.append("     , C.SBA_STAT                         ");
        	sb.append("     , C.SBA_SVC                          ");
        	sb.append("     , D.SBC_MTHD                         ");
        	sb.append("     , D.SBC_NUM                          ");
        	sb.append("     , C.SU_ID                            ");
        	sb.append("  FROM SYS_BM_GRP A                       ");
        	sb.append("       INNER JOIN SYS_BM_OBJ B            ");
        	sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
        	sb.append("       INNER JOIN SYS_BM_ACT C            ");
        	sb.append("               ON C.SBO_ID = B.SBO_ID     ");
        	// The first branch takes only base actions: status C or A, with no SBA_MOD set.
        	sb.append("              AND C.SBA_STAT IN ('C', 'A') ");
        	sb.append("              AND C.SBA_MOD IS NULL       ");
        	sb.append("       INNER JOIN SYS_BM_CMD D            ");
        	sb.append("               ON D.SBA_ID = C.SBA_ID     ");
        	sb.append("              AND D.SBC_TYPE = 'DATA'     ");
        	sb.append("              AND D.SBC_MTHD = ?          ");
        	sb.append(" UNION ALL                                ");
        	// The second branch takes M-status actions, but reports SBA_ID2 from the action named
        	// in C.SBA_SRC (alias E). An M row therefore sorts and displays under its source's
        	// ID2.
        	sb.append("SELECT 'BR' AS LAYER                      ");
        	sb.append("     , A.SBG_NAME                         ");
        	sb.append("     , B.SBO_ID                           ");
        	sb.append("     , B.SBO_ID2                          ");
        	sb.append("     , C.SBA_ID                           ");
        	sb.append("     , E.SBA_ID2                          ");
        	sb.append("     , C.SBA_NAME                         ");
        	sb.append("     , C.SBA_STAT                         ");
        	sb.append("     , C.SBA_SVC                          ");
        	sb.append("     , D.SBC_MTHD                         ");
        	sb.append("     , D.SBC_NUM                          ");
        	sb.append("     , C.SU_ID                            ");
        	sb.append("  FROM SYS_BM_GRP A                       ");
        	sb.append("       INNER JOIN SYS_BM_OBJ B            ");
        	sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
        	sb.append("       INNER JOIN SYS_BM_ACT C            ");
        	sb.append("               ON C.SBO_ID = B.SBO_ID     ");
        	sb.append("              AND C.SBA_STAT = 'M'        ");
        	sb.append("       INNER JOIN SYS_BM_ACT E            ");
        	sb.append("               ON E.SBA_ID = C.SBA_SRC    ");
        	sb.append("       INNER JOIN SYS_BM_CMD D            ");
        	sb.append("               ON D.SBA_ID = C.SBA_ID     ");
        	sb.append("              AND D.SBC_TYPE = 'DATA'     ");
        	sb.append("              AND D.SBC_MTHD = ?          ");
        	// Positional sort on LAYER, SBG_NAME, SBO_ID2 and SBA_ID2. Renumber these if the
        	// select list changes.
        	sb.append(" ORDER BY 1, 2, 4, 6                      ");
        	pstmt = conn.prepareStatement(sb.toString());
        	pstmt.clearParameters();
            
        	// Each UNION branch has its own placeholder, so the same value is bound twice. An
        	// added placeholder shifts these indexes.
        	pstmt.setString(1, sbaId);
            pstmt.setString(2, sbaId);
            rs = pstmt.executeQuery();
        	outDS.merge(ResultSetReader.toDataTable("SYS_BM_ACT", rs));
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }

    /**
     * Copies one data-model action and its commands and tests under a new ID into component
     * SDE_ID, in one transaction. Returns the new action as re-read before commit.
     */
    public DataSet DAMet_Copy(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            // Auto-commit is off, so the action, command and test inserts commit together or are
            // all rolled back in the catch blocks.
            conn.setAutoCommit(false);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID");
            // The owner check runs only when the service-ownership policy is off.
            if (!(new SysManager(userId)).Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }
            
            // STEP2
            // 사용하고자 하는 ID가 DB에 있는지 검색하고 있으면 에러
            String newSdaId2 = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2_NEW");
            // This pre-check does not stop a concurrent insert of the same ID. That case still
            // ends in SQLState 23505, which the catch maps to the same duplicate error.
            checkIdDuplicated(conn, newSdaId2);

            // STEP3
            DataSet baseDS = new DataSet();
            String orgSdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            loadAction(conn, orgSdaId, baseDS);

            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //src 컴포넌트 타입 VALUE SET
            sql = "Select * from SYS_DM_ENT where SDE_ID= ?";
            // Assumes the source SDE_ID has a SYS_DM_ENT row. The getRow(0) at the type comparison
            // below relies on it.
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //Tgt 컴포넌트 타입 VALUE SET
            sql = "Select * from SYS_DM_ENT where SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            
            //신작 아이디로 복사
            String sdATR = makeUniqueName(newSdaId2);
            Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", sdATR);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", newSdaId2);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", newSdeId);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SU_ID", suid);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "C");
            // SDA_ORGN records the action this copy came from, taken from the input rather than
            // the loaded row.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ORGN", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET", timeStamp);
            // Status-change, test, service and lock fields are cleared so the copy starts unlocked
            // and out of service.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STCH", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "N");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_LOCK", null);

            //자식들도 바꾸자, 신작 아이디로
            for (int i=0  ;  i<baseDS.getTable("SYS_DM_CMD").getRowCount()   ;  i++) {
                // Commands must point at the new SDA_ID before insertAll. Otherwise they would be
                // inserted against the original action.
                baseDS.getTable("SYS_DM_CMD").getRow(i).setObject("SDA_ID", sdATR);
            }
           
            // Moving from a MNGR component to a NONE component changes every copied command to
            // type H. All other type pairs keep the command types as copied.
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                for (DataRow dataRow:baseDS.getTable("SYS_DM_CMD").getRowArray()) {
                    dataRow.setObject("SDC_TYPE", "H");
                }
            }
            
            //baseDS 있는거를 INSERT 한다.
            insertAll(conn, baseDS);
            
            //TEST 정보를 복사해야돼.
            DataSet testDS = new DataSet();
            // Tests are read with the original ID, so this must stay after the row above is
            // rewritten only if it reads from inDS, not baseDS.
            mergeTestRows(conn, inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), testDS);
            //TEST 가 있으면 넣어.
            if ( testDS.getTable("SYS_DM_TEST").getRowCount() > 0 ) {
                //아이디 변경해서
                for (DataRow dataRow:testDS.getTable("SYS_DM_TEST").getRowArray()) {
                    dataRow.setString("SDA_ID", sdATR);
                }
                //인서트 해.
                insertTests(conn, testDS);
            }
            
            DataSet outDS = new DataSet();
            // The re-read runs before commit on the same connection, so it sees the uncommitted
            // inserts.
            selectActions(conn, outDS, null, 22, 1111, sdATR, suid);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            // Rollback comes first so the mapped duplicate error does not leave partial inserts
            // pending.
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
    
    /**
     * Same copy as DAMet_Copy, but the target component comes from SDE_ID_NEW. The original action
     * may belong to another user. The copy is owned by suid.
     */
    public DataSet DAMet_CopyAnotherUserMethod(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID_NEW");
            if (!(new SysManager(userId)).Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }

            // STEP2
            // 사용하고자 하는 ID가 DB에 있는지 검색하고 있으면 에러
            String newSdaId2 = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2_NEW");
            checkIdDuplicated(conn, newSdaId2);

            // STEP3
            DataSet baseDS = new DataSet();
            // A missing SDA_ID becomes an empty string. loadAction then finds no row, and the
            // row-count check raises the invalid-ID error.
            String orgSdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
            loadAction(conn, orgSdaId, baseDS);

            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //src 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //Tgt 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;
            
            //신작 아이디로 복사
            String sdATR = makeUniqueName(newSdaId2);
            Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", sdATR);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", newSdaId2);
            // This is the same value as newSdeId, read again from the input row.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDE_ID_NEW"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SU_ID", suid);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "C");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ORGN", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STCH", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "N");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_LOCK", null);

            //자식들도 바꾸자, 신작 아이디로
            for (int i=0  ;  i<baseDS.getTable("SYS_DM_CMD").getRowCount()   ;  i++) {
                baseDS.getTable("SYS_DM_CMD").getRow(i).setObject("SDA_ID", sdATR);
            }
           
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                for (DataRow dataRow:baseDS.getTable("SYS_DM_CMD").getRowArray()) {
                    dataRow.setObject("SDC_TYPE", "H");
                }
            }
            
            //baseDS 있는거를 INSERT 한다.
            insertAll(conn, baseDS);
            
            //TEST 정보를 복사해야돼.
            DataSet testDS = new DataSet();
            // Tests are looked up by the original ID held in orgSdaId before the rewrite.
            mergeTestRows(conn, orgSdaId, testDS);

            //TEST 가 있으면 넣어.
            if ( testDS.getTable("SYS_DM_TEST").getRowCount() > 0 ) {
                //아이디 변경해서
                for (DataRow dataRow:testDS.getTable("SYS_DM_TEST").getRowArray()) {
                    dataRow.setString("SDA_ID", sdATR);
                }
                //인서트 해.
                insertTests(conn, testDS);
            }
            
            DataSet outDS = new DataSet();
            selectActions(conn, outDS, null, 22, 1111, sdATR, suid);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
    
    /**
     * Takes over an existing action in place, with no copy. The row is moved to component
     * SDE_ID_NEW and its SU_ID is reassigned. Commands keep their SDA_ID.
     */
    public DataSet DAMet_GetAnotherUserMethod(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Step1 : 메소드 확보 가능한지 판별

            // lock체크
            String sdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            // Lock and check-out checks run before any read or update. A locked action, or one
            // checked out by another user, fails without changes.
            checkNotLocked(conn, sdaId);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID_NEW");
            SysManager dmSysManager = new SysManager(userId);
            // The SysManager is kept because the user lookup below also needs it.
            if (!dmSysManager.Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }

            // 사용중인 상태인지 체크
            assertNotCheckedOutByOther(conn, sdaId, suid);	 

            //나의 상태정보 습득
            DataSet baseDS = new DataSet();
            loadAction(conn, sdaId, baseDS);
            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //기존 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //신 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;
            
            //원 사용자 ID 조회
            Object newXML = null;
            String orgUid = "";
            // The owner written to the action comes from the database user lookup of the input
            // SU_ID. Neither the caller's suid nor the raw input is written.
            DataSet dbUser = dmSysManager.User_SelDbUserId(conn, inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SU_ID"));
            
            //수신에서 읽어온 id 존재해야돼.
            String orgSUID = dbUser.getTable("SYS_USER").getRow(0).getString("SU_ID");
            
            //2.의 컴포넌트 ID 로 수정해주는 부분
            sql = "UPDATE SYS_DM_ACT SET SU_ID = ?, SDE_ID = ? WHERE SDA_ID = ? ";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, orgSUID);
            pstmt.setString(2, newSdeId);
            pstmt.setString(3, sdaId);
            // The update is keyed by SDA_ID only. The row count is not checked, since loadAction
            // has already proved the row exists.
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            
            //2.SYS_DM_CMD 업데이트 쿼리문
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                sql = "UPDATE SYS_DM_CMD SET SDC_TYPE = ? WHERE SDA_ID = ? ";
                pstmt = conn.prepareStatement(sql);
                pstmt.clearParameters();
                pstmt.setString(1, "H");
                pstmt.setString(2, sdaId);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
            }

            //STEP4 : 변경된 정보 다시읽기.
            DataSet outDS = new DataSet();
            // The re-read uses orgSUID, the new owner, so the result matches the updated row
            // before commit.
            selectActions(conn, outDS, null, 22, 1111, sdaId, orgSUID);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
}
