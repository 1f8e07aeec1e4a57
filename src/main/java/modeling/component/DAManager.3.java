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

public class DAManager {

    /**
     * 엔터티에 속한 Object들의 관계를 삭제한다.
     */
    public void DACom_DelChkRel(Connection connection, DataSet inputSet) throws Exception {
        PreparedStatement pstmt  = null;
        ResultSet         rs     = null;

        String              entityId = null;
        DataTable           objectTable = null;
        DataTable           relTable    = null;

        // The caller owns the connection and its transaction; this method never commits, rolls
        // back or closes it and only closes its own statements. SYS_DM_ENT must have a row 0, and
        // only its SDE_ID is used.
        try {
            // 1. SDE_ID에 해당하는 Object 테이블에서 SDO_ID를 획득한다.
            entityId = inputSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");

            pstmt = connection.prepareStatement (
                    " SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ? "
            );
            pstmt.clearParameters();
            pstmt.setString(1, entityId);
            rs = pstmt.executeQuery();
            // If the entity has no objects, nothing is deleted.
            objectTable = ResultSetReader.toDataTable("SYS_DM_OBJ", rs);
            // Each statement and result set is closed and nulled before the next prepare. This
            // frees cursors inside the loops, and finally only closes what is still open.
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // 2. SDO_ID에 해당하는 SDO_ID 또는 SDR_ID를 획득한다.
            DataRow[] modRows = objectTable.getRowArray();
            for ( DataRow row : modRows ) {
                String tmpRelId = row.getString("SDO_ID");

                // A relation is found from either end, SDO_ID or SDR_ID, so links from outside
                // objects into this entity are removed as well.
                pstmt = connection.prepareStatement(
                        " SELECT * FROM SYS_DM_REL WHERE SDO_ID = ? OR SDR_ID = ? "
                );
                pstmt.clearParameters();
                pstmt.setString(1, tmpRelId);
                pstmt.setString(2, tmpRelId);
                rs = pstmt.executeQuery();
                relTable = ResultSetReader.toDataTable("SYS_DM_REL", rs);
                rs.close(); rs = null;
                pstmt.close(); pstmt = null;

                // 3. 획득된 정보로 SYS_DM_REL 테이블에 DELETE 한다.
                DataRow[] relRows = relTable.getRowArray();
                for ( DataRow relRow : relRows) {
                    // The delete matches the full SDO_ID, SDR_ID, SDR_NAME triple of the row read.
                    // A relation between two objects of the same entity is read twice, and its
                    // second delete affects no rows.
                    pstmt = connection.prepareStatement(
                            " DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? "
                    );
                    pstmt.clearParameters();
                    pstmt.setString(1, relRow.getString("SDO_ID"));
                    pstmt.setString(2, relRow.getString("SDR_ID"));
                    pstmt.setString(3, relRow.getString("SDR_NAME"));
                    pstmt.executeUpdate();
                    pstmt.close(); pstmt = null;
                }
            }
        } finally {
            if (rs != null) {rs.close();}
            if (pstmt != null) {pstmt.close();}
        }
    }

    private static RepositoryUtil repositoryUtil  = null;

    private String userId;

    /**
     * 작업을 등록합니다.<br>
     * SDA_ID2를 기준으로 새 SDA_ID를 만들어 SYS_DM_ACT, SYS_DM_CMD에 입력합니다.
     *
     * @param SU_ID 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD 테이블을 가지고 있는 DataSet
     * @return 생성한 작업 정보
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_Ins(String SU_ID, DataSet inputSet) throws Exception {
        // The caller's SU_ID and fixed values overwrite SDA_ID, SU_ID, SDA_STAT, SDA_STMP,
        // SDA_CRET and SDA_SVC in row 0 of the input, so the input DataSet is modified.
        Connection connection     = null;

        try {
            DataSet             resultSet       = null;
            String              SDA_ID  = null;
            Timestamp           timestamp   = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            // With auto-commit off, the action row, its extension row and all command rows form
            // one unit. Every catch rolls back, and finally always closes the connection.
            connection.setAutoCommit(false);

            // Entity ownership is checked only when the service-ownership policy is off.
            if ( !new SysManager(userId).Policy_UseServiceOwnerShip() ) {
                // [CHECK OWNERSHIP]
                this.checkOwner(connection,
                        SU_ID,
                        inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID")
                );
            }

            // Because of getStringNullToEmpty, a missing SDA_ID2 reaches the duplicate check as an
            // empty string rather than null.
            SDA_ID  = inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2");

            // [CHECK SDA_ID2]
            this.checkIdDuplicated(connection, SDA_ID);

            // The stored SDA_ID is makeUniqueName applied to SDA_ID2 after the duplicate check, so
            // SDA_ID and SDA_ID2 of the new action can differ.
            SDA_ID = this.makeUniqueName(SDA_ID);

            // A single timestamp fills both SDA_STMP and SDA_CRET, so a new action starts with
            // equal change and creation times.
            timestamp   = new Timestamp(System.currentTimeMillis());
            // 3) Instance data set
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_ID",     SDA_ID                                  );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SU_ID",      SU_ID                                   );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_STAT",   "C"                                     );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP",   timestamp                               );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET",   timestamp                               );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_SVC",    "N"                                     );

            for (int i = 0; i < inputSet.getTable("SYS_DM_CMD").getRowCount(); i++) {
                // insertCommands reads SDA_ID from each command row, so every row must get the
                // generated id before insertAll runs. A row left unset would be inserted with
                // whatever SDA_ID it already held.
                inputSet.getTable("SYS_DM_CMD").getRow(i).setString(  "SDA_ID",  SDA_ID );
            }

            // 4) action 생성
            this.insertAll(connection, inputSet);

            // 5) query and return action
            resultSet   = new DataSet();
            // This reads inside the still uncommitted transaction, so the result includes the rows
            // just inserted. A failure here also rolls back the insert.
            selectActions(connection, resultSet, null, 22, 1111, SDA_ID, SU_ID);

            connection.commit();

            return (DataSet)resultSet;

        } catch (SQLException sqle) {
            if (connection!= null) {
                connection.rollback();
            }
            // SQLSTATE 23505 is a unique-constraint violation. After the rollback it is reported
            // as ERR_METH_DUPLICATED, and any other SQL error is rethrown unchanged. This catch
            // must stay ahead of the generic Exception catch, or it would never be reached.
            if ("23505".equals(sqle.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw sqle;
            }
        } catch (Exception e) {
            if (connection!= null) {
                connection.rollback();
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    /**
     * Asset 모델 Migration 시 사용되는 메소드<br>
     * DAMet_Ins 메소드와 달리 입력된 SDA_ID를 그대로 사용하며, SYS_DM_TEST 테이블이 있으면 함께 입력합니다.<br>
     *
     * @param SU_ID 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD, SYS_DM_TEST 테이블을 가지고 있는 DataSet
     * @return 생성한 작업 정보
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_InsForAsset(String SU_ID, DataSet inputSet) throws Exception {
        // Unlike DAMet_Ins, this method leaves SDA_STAT, the timestamps and SDA_SVC exactly as the
        // input carries them; only SU_ID is replaced.
        Connection connection     = null;
        try {
            DataSet             resultSet       = null;
            String              SDA_ID  = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The given SDA_ID is stored as is, and only SDA_ID2 goes through the duplicate check.
            // A clash on SDA_ID therefore shows up only if the insert fails with 23505.
            SDA_ID  = inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");

            // [CHECK SDA_ID2]
            this.checkIdDuplicated(connection, inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2"));

            // 3) Instance data set
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SU_ID",      SU_ID                                   );

            // 4) action 생성
            this.insertAll(connection, inputSet);

            // Test 상태링크생성
            if (inputSet.isExistTable("SYS_DM_TEST") && inputSet.getTable("SYS_DM_TEST").getRowCount() > 0) {
                // 모든 SU_ID를 새로 넣어줌
                for (int i = 0 ; i < inputSet.getTable("SYS_DM_TEST").getRowCount() ; i++) {
                    // Test rows are inserted after the action in the same transaction. Each one
                    // takes the caller's SU_ID, whatever it held before.
                    inputSet.getTable("SYS_DM_TEST").getRow(i).setString("SU_ID", SU_ID);
                }
                insertTests(connection, inputSet);
            }

            // 5) query and return action
            resultSet   = new DataSet();
            selectActions(connection, resultSet, null, 22, 1111, SDA_ID, SU_ID);

            connection.commit();

            return (DataSet)resultSet;

        } catch (SQLException sqle) {
            if (connection!= null) {
                connection.rollback();
            }
            if ("23505".equals(sqle.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw sqle;
            }
        } catch (Exception e) {
            if (connection!= null) {
                connection.rollback();
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    /**
     * Inserts the action before its commands. Both run on the caller's connection and commit or
     * roll back with it.
     */
    private void insertAll(Connection connection, DataSet sourceSet) throws Exception {

        // SYS_DM_ACT 생성
        this.insertAction(connection, sourceSet );

        // SYS_DM_CMD 생성
        this.insertCommands(connection, sourceSet );


    }

    /**
     * Writes two rows with the same SDA_ID: SYS_DM_ACT from row 0 of SYS_DM_ACT, and
     * SYS_DM_ACT_EXT holding its SDA_DATA.
     */
    private void insertAction(Connection connection, DataSet sourceSet) throws Exception {

        PreparedStatement   pstmt       = null;
        StringBuilder       sb          = new StringBuilder();

        try {

            sb.append(" INSERT INTO SYS_DM_ACT ");
            sb.append("  (    SDA_ID,    SDA_ID2,   SDA_RQST,  SDA_TRGT,  SDA_RSLT,  SDA_TYPE,  SDA_NAME, ");
            sb.append("     SDA_DESC,     SDE_ID,  SDA_DEBUG,  SDA_STAT,     SU_ID,  SDA_ORGN,  SDA_FLAG, ");
            sb.append("     SDA_STMP,   SDA_CRET,   SDA_STCH,  SDA_UTST,  SDA_ITST,  SDA_TEST,   SDA_MIG, ");
            sb.append("      SDA_SVC,    SDA_MOD,    SDA_SRC,  SDA_PROP,  SDA_LOCK ) ");
            sb.append(" VALUES ");
            sb.append("  (         ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ? ) ");


            pstmt = connection.prepareStatement( sb.toString() );
            pstmt.clearParameters();

            // The parameter indices 1 to 26 must follow the column list order exactly. Inserting a
            // column in the middle shifts every later index.
            repositoryUtil.setString(  pstmt,  1, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ID"       ));
            repositoryUtil.setString(  pstmt,  2, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ID2"      ));
            repositoryUtil.setString(  pstmt,  3, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_RQST"     ));
            repositoryUtil.setString(  pstmt,  4, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_TRGT"     ));
            repositoryUtil.setString(  pstmt,  5, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_RSLT"     ));
            repositoryUtil.setString(  pstmt,  6, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_TYPE"     ));

            repositoryUtil.setString(  pstmt,  7, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_NAME"     ));
            repositoryUtil.setString(  pstmt,  8, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_DESC"      ));
            repositoryUtil.setString(  pstmt,  9, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDE_ID"       ));
            repositoryUtil.setString( pstmt,  10, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_DEBUG"    ));
            repositoryUtil.setString( pstmt,  11, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_STAT"     ));

            repositoryUtil.setString( pstmt,  12, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SU_ID"        ));
            repositoryUtil.setString( pstmt,  13, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ORGN"     ));
            repositoryUtil.setString( pstmt,  14, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_FLAG"     ));
            repositoryUtil.setTimestamp( pstmt, 15, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"     ));
            repositoryUtil.setTimestamp( pstmt, 16, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"     ));

            repositoryUtil.setTimestamp( pstmt, 17, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"     ));
            repositoryUtil.setTimestamp( pstmt, 18, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"     ));
            repositoryUtil.setTimestamp( pstmt, 19, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"     ));
            repositoryUtil.setString(     pstmt, 20, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"     ));
            repositoryUtil.setString(     pstmt, 21, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"     ));
            repositoryUtil.setString(     pstmt, 22, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"     ));
            repositoryUtil.setString( pstmt, 23, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_MOD"      ));
            repositoryUtil.setString( pstmt, 24, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_SRC"      ));
            repositoryUtil.setString( pstmt, 25, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_PROP"      ));
            repositoryUtil.setString( pstmt, 26, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_LOCK"     ));

            pstmt.executeUpdate();

            pstmt.close();
            // Nulling after close lets finally skip this statement if preparing the second one
            // fails.
            pstmt = null;

            // SDA_DATA를 SYS_DM_ACT_EXT 테이블에 INSERT 한다.
            sb.setLength(0);
            // The same StringBuilder is reused after setLength(0), so the second statement holds
            // only the extension insert.
            sb.append("INSERT INTO SYS_DM_ACT_EXT ")
                .append("(      SDA_ID   , ")
                .append("       SDA_DATA ) ")
                .append(" VALUES   ")
                .append("(      ?, ")
                .append("       ?  ")
                .append(" )        ");

            pstmt = connection.prepareStatement(sb.toString());
            pstmt.clearParameters();

            repositoryUtil.setString( pstmt,  1, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"      ));
            repositoryUtil.setString(  pstmt, 2, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"    ));

            pstmt.executeUpdate();


        } finally {

            if (pstmt != null) {pstmt.close();}


        }

    }

    private void insertCommands(Connection connection, DataSet sourceSet) throws Exception {

        PreparedStatement   pstmt       = null;
        StringBuilder       sb          = new StringBuilder();


        try {
            sb.append(" INSERT INTO SYS_DM_CMD ");
            sb.append("  (    SDA_ID,   SDC_STEP,  SDC_SEQ,   SDC_RAW,  SDC_PARA,   SDC_KEY,  SDC_TYPE,  SDC_DATA, ");
            sb.append("     SDC_COND,  SDC_ADHOC,   SDO_ID,  SDC_OPTN,  SDO_NAME,  SDC_DAT2,  SDC_CON2 )");
            sb.append(" VALUES ");
            sb.append("  (         ?,          ?,        ?,         ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,        ?,         ?,         ?,         ?,         ? ) ");

            // One statement is prepared once and run per row, and clearParameters stops values
            // from carrying over between rows. With zero command rows, nothing is inserted.
            pstmt = connection.prepareStatement( sb.toString() );


            for (int i = 0; i < sourceSet.getTable("SYS_DM_CMD").getRowCount(); i++) {

                DataRow row = sourceSet.getTable("SYS_DM_CMD").getRow(i);

                pstmt.clearParameters();

                repositoryUtil.setString(      pstmt,  1, row.getString(       "SDA_ID"        ));
                // SDC_STEP and SDC_SEQ are passed to setInteger as raw objects, not converted
                // here.
                repositoryUtil.setInteger( pstmt,  2, row.getObject( "SDC_STEP"   ));
                repositoryUtil.setInteger( pstmt,  3, row.getObject( "SDC_SEQ"    ));


                repositoryUtil.setString(      pstmt,  4, row.getString(       "SDC_RAW"       ));
                repositoryUtil.setString(      pstmt,  5, row.getString(       "SDC_PARA"      ));
                repositoryUtil.setString(      pstmt,  6, row.getString(       "SDC_KEY"       ));
                repositoryUtil.setString(      pstmt,  7, row.getString(       "SDC_TYPE"      ));


                repositoryUtil.setString(      pstmt,  8, row.getString(       "SDC_DATA"      ));
                repositoryUtil.setString(      pstmt,  9, row.getString(       "SDC_COND"      ));
                repositoryUtil.setString(      pstmt, 10, row.getString(       "SDC_ADHOC"     ));
                repositoryUtil.setString(      pstmt, 11, row.getString(       "SDO_ID"        ));


                repositoryUtil.setString(      pstmt, 12, row.getString(       "SDC_OPTN"      ));
                repositoryUtil.setString(      pstmt, 13, row.getString(       "SDO_NAME"      ));
                repositoryUtil.setString(      pstmt, 14, row.getString(       "SDC_DAT2"      ));
                repositoryUtil.setString(      pstmt, 15, row.getString(       "SDC_CON2"      ));


                pstmt.executeUpdate();

            }

              } finally {
             if (pstmt != null) {pstmt.close(); pstmt = null;}
         }


    }

  /**
     * 작업을 수정합니다. <br>
     * 기존 작업 정보를 읽어 입력된 값으로 갱신합니다.<br><br>
     * [특성]<br>
     *  1) SDA_STAT가 A인 경우 수정할 수 없습니다. (IGNORE_STAT_CHK의 IGNORE_STAT가 TRUE이면 체크 안함)<br>
     *  2) SDA_MOD 값이 있는 경우 수정할 수 없습니다.<br>
     *
     * @param SU_ID 작업을 수정하려는 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD, IGNORE_STAT_CHK 테이블을 가지고 있는 DataSet
     * @return 수정한 작업 정보
     * @throws ModelingServerException
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_Upd(String SU_ID, DataSet inputSet) throws Exception {

        Connection          connection = null;

        try {
            DataSet             resultSet           = null;
            DataSet             actionSet           = null;

            String              actionId  = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // 3) set action id
            actionId  = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

            // 4) check lock
            checkNotLocked(connection, actionId);


            // 수정되었는지 체크
            if( "T".equals(inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_UPCHK")) ) {
                    // The stale-data check runs only when SDA_UPCHK is exactly "T", compared
                    // case-sensitively. It receives the caller's SDA_STMP and no connection.
                    checkNotUpdated(actionId, inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STMP"));
            }

            // [CHECK OWNERSHIP]
            this.checkActionOwnership(connection, SU_ID, actionId);

            // 5) 기존의 Action 데이터를 가져온다
            actionSet = new DataSet();
            this.loadActionRow(connection, actionId, actionSet );

            // An SDA_ID that matches no stored action ends here with ERR_METH_INVALID_ID, before
            // anything is written.
            if ( actionSet.getTable("SYS_DM_ACT").getRowCount() == 0 ) {
                throw  ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 6) IGNORE_STAT가 TRUE이면 상태 체크를 생략하고 SDA_MOD만 체크한다.
            if (inputSet.isExistTable("IGNORE_STAT_CHK") &&
                    "TRUE".equalsIgnoreCase(inputSet.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT")) ) {
                // IGNORE_STAT only skips the "A" status check; a non-blank SDA_MOD blocks the
                // update in both branches. Because of trim, an SDA_MOD of only spaces counts as
                // empty. If IGNORE_STAT_CHK exists, it must have a row 0.
                if (0 != actionSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length()) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD
                    );
                }
            } else {
                // Status "A" blocks the update in either letter case.
                if ("A".equalsIgnoreCase(actionSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_STAT
                    );
                }
                if (0 != actionSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length()) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD
                    );
                }
            }

            // 7) instance data set
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DATA",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DATA" ) );
            // Only the fields listed here come from the input, and every other column keeps its
            // stored value. A new editable column needs its own line here.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RQST",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_RQST" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_TRGT",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_TRGT" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RSLT",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_RSLT" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_TYPE",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_TYPE" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_NAME",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_NAME" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DESC",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DESC" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(   "SDE_ID",   inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDE_ID" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DEBUG", inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DEBUG" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_FLAG",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_FLAG" ) );
            // The updating user becomes SU_ID, and SDA_STMP is set to the current time. A later
            // update sent with SDA_UPCHK "T" therefore sees a new stamp.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setString(   "SU_ID",    SU_ID );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", new Timestamp(System.currentTimeMillis() ));

            // SDA_UTST, SDA_MIG, SDA_RELE 값은 초기화한다.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_UTST",    null );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_MIG",     null );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RELE",    null );

            // SDA_PROP is copied from the input, while SDA_UTST, SDA_MIG and SDA_RELE stay
            // cleared.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(   "SDA_PROP",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject( "SDA_PROP" ) );


            // 8) update action
            this.updateAction(connection, actionSet);

            // 9) delete action commands
            this.deleteAction(connection, inputSet);

            // 10) query and return
            resultSet = new DataSet();
            selectActions(connection, resultSet, null, 22, 1111, actionId, SU_ID);

            connection.commit();

            return (DataSet)resultSet;

        } catch (Exception e) {
            // Unlike the insert methods, a 23505 is not translated here. Every failure is rolled
            // back and rethrown as is.
            if (connection!= null) {
                connection.rollback();
            }
            throw e;

        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

}
