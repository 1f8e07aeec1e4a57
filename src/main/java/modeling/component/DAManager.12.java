package modeling.component;

import common.ConfigurationManager;
import common.FileUtil;
import common.LogWriter;
import common.adapter.DbAdapterFactory;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import modeling.common.ExceptionUtil;
import modeling.common.InitialContextFactory;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import repository.RepositoryUtil;

public class DAManager {

	private static RepositoryUtil repositoryUtil;

	private String userId;


    /**
     * Selects the active messages (SDA_STAT = 'A'), optionally only the one whose SDA_ID2 equals SVC_ID,
     * and fills SDC_RAW of each row with the SQL script of its commands.
     * Input Title - SVC_ID Output Title -
     * LAYER,GRP_NAME,COM_ID2,COM_NAME,COM_DESC,
     * ID,ID2,NAME,DESCR,STAT,SVC,SU_ID,SDC_RAW,DATA,RQST,RSLT,STMP
     * 
     * @param conn
     * @param dataset
     * @param resultTableName
     * @param queryResultTable
     * @throws Exception
     */
    public void DA_SelInOutParamInfo4(Connection conn, DataSet dataset,
            String resultTableName, DataTable queryResultTable)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String serviceId = "";
            if (queryResultTable.isExistColumn("SVC_ID") && queryResultTable.getRowCount() > 0 && queryResultTable.getRow(0).getStringNullToEmpty("SVC_ID").length() > 0) {
                serviceId = queryResultTable.getRow(0).getStringNullToEmpty(
                        "SVC_ID");
            }

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'DA'          AS LAYER         ");
            sql.append("     , A.SDG_NAME    AS GRP_NAME      ");
            sql.append("     , A.SDE_ID2     AS COM_ID2       ");
            sql.append("     , A.SDE_NAME    AS COM_NAME      ");
            sql.append("     , ''            AS COM_DESC      ");
            sql.append("     , B.SDA_ID      AS ID            ");
            sql.append("     , B.SDA_ID2     AS ID2           ");
            sql.append("     , B.SDA_NAME    AS NAME          ");
            sql.append("     , ''            AS DESCR         ");
            sql.append("     , B.SDA_STAT    AS STAT          ");
            sql.append("     , B.SDA_SVC     AS SVC           ");
            sql.append("     , B.SU_ID       AS SU_ID         ");
            sql.append("     , ''            AS SDC_RAW       ");
            sql.append("     , C.SDA_DATA    AS DATA          ");
            sql.append("     , B.SDA_RQST    AS RQST          ");
            sql.append("     , B.SDA_RSLT    AS RSLT          ");
            sql.append("     , B.SDA_STMP    AS STMP          ");
            sql.append("  FROM (SELECT C.SDA_ID               ");
            sql.append("             , C.SDA_ID2              ");
            sql.append("             , C.SDA_NAME             ");
            sql.append("             , C.SDA_STAT             ");
            sql.append("             , C.SDA_SVC              ");
            sql.append("             , C.SDA_RQST             ");
            sql.append("             , C.SDA_RSLT             ");
            sql.append("             , C.SDA_STMP             ");
            sql.append("             , C.SDE_ID               ");
            sql.append("             , C.SU_ID                ");
            sql.append("          FROM SYS_DM_ACT C           ");
            sql.append("         WHERE C.SDA_STAT = 'A'       ");
            sql.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
            if (!"".equals(serviceId)) {
                sql.append("         AND C.SDA_ID2 = ?        ");
            }
            sql.append("       ) B                            ");
            sql.append("       INNER JOIN SYS_DM_ENT A        ");
            sql.append("               ON B.SDE_ID = A.SDE_ID ");
            sql.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
            sql.append("               ON C.SDA_ID = B.SDA_ID ");
            sql.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");

            ps = conn.prepareStatement(sql.toString());
            ps.clearParameters();
            if (!"".equals(serviceId)) {
                ps.setString(1, serviceId);
            }
            rs = ps.executeQuery();
            DataTable dataTable = ResultSetReader.toDataTable(resultTableName,
                    rs);

            if (dataTable.getRowCount() > 0) {
                for (DataRow dataRow : dataTable.getRowArray()) {
                    rs.close();
                    rs = null;
                    ps.close();
                    ps = null;

                    sql = new StringBuilder();

                    sql.append("SELECT B.SDA_ID      AS ID       ");
                    sql.append("     , C.SDC_RAW     AS SDC_RAW  ");
                    sql.append("     , C.SDC_ADHOC   AS SDC_ADHOC ");
                    sql.append("     , C.SDC_PARA    AS SDC_PARA ");
                    sql.append("     , A.SDE_DESC    AS COM_DESC ");
                    sql.append("     , B.SDA_DESC    AS DESCR    ");
                    sql.append("     , D.SDA_DATA    AS DATA     ");
                    sql.append("  FROM SYS_DM_ENT A              ");
                    sql.append("       INNER JOIN SYS_DM_ACT B   ");
                    sql.append("               ON B.SDE_ID = A.SDE_ID ");
                    sql.append("       INNER JOIN SYS_DM_CMD C   ");
                    sql.append("               ON C.SDA_ID = B.SDA_ID ");
                    sql.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
                    sql.append("               ON D.SDA_ID = B.SDA_ID ");
                    sql.append(" WHERE B.SDA_ID = ? ");

                    ps = conn.prepareStatement(sql.toString());
                    ps.clearParameters();
                    ps.setString(1, dataRow.getString("ID"));
                    rs = ps.executeQuery();

                    DataTable escmTable = ResultSetReader.toDataTable(
                            "SYS_DM_CMD", rs);
                    String sdcRaw = RawManager.makeSQLScript(escmTable);
                    dataRow.setString("SDC_RAW", sdcRaw);
                }
            }
            dataset.merge(dataTable);

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * Selects the active, unprotected messages, filtered by the GRP_NAME, COM_ID2 and ID2
     * of the DEPLOY_ID table when they are given (null values are ignored).
     * InParameter=DEPLOY_ID:GRP_NAME,COM_ID2,ID2
     * output parameter name:LAYER,GRP_NAME,COM_ID,COM_ID2,ID,ID2,STAT,STMP
     * @param conn
     * @param queryResultDS
     * @param resultDS
     * @param outParamTblname result table name, MET_LIST when empty
     */
    public void DA_SelInOutParamInfoList_ByCom(Connection conn,
            DataSet queryResultDS, DataSet resultDS, String outParamTblname)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (outParamTblname == null || outParamTblname.trim().length() == 0) {
                outParamTblname = "MET_LIST";
            }
            String strGrpName = "";
            String strComId2 = "";
            String strId2 = "";
            if (queryResultDS != null
                    && queryResultDS.isExistTable("DEPLOY_ID")
                    && queryResultDS.getTable("DEPLOY_ID").getRowCount() > 0) {
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn(
                        "GRP_NAME") &&
                        queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") != null ) {
                	strGrpName= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
                }
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn(
                        "COM_ID2") &&
                        queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") != null) {
                	strComId2= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2");
                }
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn("ID2") &&
                		queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("ID2") != null ) {
                	strId2= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("ID2");
                }
            }

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'DA'          AS LAYER       ");
            sql.append("     , A.SDG_NAME    AS GRP_NAME    ");
            sql.append("     , B.SDE_ID      AS COM_ID      ");
            sql.append("     , B.SDE_ID2     AS COM_ID2     ");
            sql.append("     , C.SDA_ID      AS ID          ");
            sql.append("     , C.SDA_ID2     AS ID2         ");
            sql.append("     , CASE WHEN C.SDA_SVC = 'Y' THEN 'S' ELSE 'A' END AS STAT ");
            sql.append("     , C.SDA_STMP    AS STMP        ");
            sql.append("  FROM SYS_DM_GRP A,                ");
            sql.append("       SYS_DM_ENT B,                ");
            sql.append("       SYS_DM_ACT C                 ");
            sql.append(" WHERE C.SDE_ID = B.SDE_ID          ");
            sql.append("   AND B.SDG_NAME = A.SDG_NAME      ");
            sql.append("   AND C.SDA_STAT = 'A'             ");
            sql.append("   AND C.SDA_MOD IS NULL            ");
            sql.append("   AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P') ");

            if (strGrpName.length() > 0) {
                sql.append("   AND A.SDG_NAME = ?           ");
            }
            if (strComId2.length() > 0) {
                sql.append("   AND B.SDE_ID2   = ?          ");
            }
            if (strId2.length() > 0){
            	sql.append("   AND C.SDA_ID2   = ?          ");
            }
            sql.append("  ORDER BY 1, 2, 4, 6               ");

            ps = conn.prepareStatement(sql.toString());
            int paramSeq = 1;
            if (strGrpName.length() > 0) {
                ps.setString(paramSeq++, strGrpName);
            }
            if (strComId2.length() > 0) {
                ps.setString(paramSeq++, strComId2);
            }
            if (strId2.length() > 0){
            	ps.setString(paramSeq++, strId2);
            }
            rs = ps.executeQuery();
            resultDS.merge(ResultSetReader.toDataTable(outParamTblname, rs));

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * 전달파라미터 : DataTable[USER_ID(Col),RVS_FREQ(Col),MOD_DATE_FROM(Col),MOD_DATE_TO(Col)]
     * 내용 : DA 모델링정보 중 사용자의 DA를 조회한다(USER_ID가 All이면 전체). 히스토리 정보를 파일에서 읽어
     * 지정한 수정일자 범위 및 최소 수정횟수에 맞는 DA 정보를 수정횟수, 최종수정일과 함께 조회한다.
     * @param conn
     * @param dataset
     * @param queryResultTbl
     * @throws Exception
     */
    public void DA_SelRevisionFrequency(Connection conn, DataSet dataset,
            DataTable queryResultTbl) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	String userid= queryResultTbl.getRow(0).getStringNullToEmpty("USER_ID").trim();
            String rvsfreq= queryResultTbl.getRow(0).getStringNullToEmpty("RVS_FREQ").trim();
            String modDateFrom= queryResultTbl.getRow(0).getStringNullToEmpty("MOD_DATE_FROM").trim();
            String modDateTo= queryResultTbl.getRow(0).getStringNullToEmpty("MOD_DATE_TO").trim();
            boolean isDate= modDateFrom.isEmpty()?false:true;
            int freq = rvsfreq.isEmpty()?(isDate ? 1: 0):Integer.parseInt(rvsfreq);
            String dirPath= System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/";
            ArrayList<String> cm = null;

            if (isDate) {
            	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                Date startDate = formatter.parse(modDateFrom);
                Date endDate = formatter.parse(modDateTo);

                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                Date endDateValue = endDateCal.getTime();

                // 입력일자 ==> yyyy-MM-dd'T'HH:mm:ss.SSSXXX
                formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                modDateFrom = formatter.format(startDate);
                modDateTo = formatter.format(endDateValue);
            }
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT 'DA'          AS LAYER                ");
            sql.append("   , SDA_ID           AS ID                   ");
            sql.append("   , SDA_ID2          AS ID2                  ");
            sql.append("   , SU_ID            AS SU_ID                ");
            sql.append("   FROM SYS_DM_ACT                            ");
            sql.append("  WHERE SDA_STAT IN ('C', 'A')                ");
            sql.append("    AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P') ");
            if (!"All".equalsIgnoreCase(userid)) {
                sql.append("    AND SU_ID = ?                         ");
            }
            ps = conn.prepareStatement(sql.toString());
            if (!"All".equalsIgnoreCase(userid)) {
            	ps.setString(1, userid);
            }
            rs = ps.executeQuery();
            DataTable metList = ResultSetReader.toDataTable("MET_LIST", rs);
            DataTable tbl = metList.cloneDataTable();
            tbl.addColumn("RVS_FREQ", 107);
            tbl.addColumn("LAST_MOD", 103);
            int cnt = 0;
            String lastModDate = "";
            for (DataRow dataRow : metList.getRowArray()) {
            	String id = dataRow.getString("ID");
            	cm = FileUtil.readFile(dirPath + id, id + ".txt");
                cnt = 0;
                lastModDate = "";
                if (isDate) {
                	for (String str : cm) {
                		String[] values = str.split("\\|");
                		String versionDate = values[1];
                		if (versionDate.compareTo(modDateFrom) >= 0 && versionDate.compareTo(modDateTo) < 0) {
                			cnt++;
                			lastModDate = values[1];
                		}
                	}
                	if(freq > cnt) continue;
                }
                else {
                	if (freq > 0) {
                		if (freq > cm.size()) continue;
                	}
                	if (cm.size() > 0) {
                		cnt = cm.size();
                		lastModDate = cm.get(cnt - 1).split("\\|")[1];
                	}
                }

                DataRow row = tbl.addRow();
                row.setString("LAYER", dataRow.getString("LAYER"));
                row.setString("ID", dataRow.getString("ID"));
                row.setString("ID2", dataRow.getString("ID2"));
                row.setString("SU_ID", dataRow.getString("SU_ID"));
                row.setInt("RVS_FREQ", cnt);
                row.setTimestamp("LAST_MOD", lastModDate.isEmpty() ? null : new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(lastModDate).getTime()));
            }
            dataset.merge(tbl);

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    // ==============================================================================================================
    // DA History Viewer
    // ==============================================================================================================

    /**
     * Reads the history file of a DA and lists its versions.
     * 전달파라미터 : Dataset([SYS_DM_ACT], [SDA_ID])
     * @param inputDS
     * @return Data Set Object(DataSet Object[SYS_DM_ACT_CM]), newest version first
     * @throws Exception
     */
    public DataSet DAMet_SelHistoryList(DataSet inputDS) throws Exception {

        // 01. Input Parameter Check
    	InputParameterChecker.ChkInParameterTblNRow(inputDS,
                "SYS_DM_ACT");
        String compId = inputDS.getTable("SYS_DM_ACT").getRow(0).getString(
                "SDA_ID");

        // 02. Read Component History File
        String strFilePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/";
        ArrayList<String> arrList = FileUtil.readFile(strFilePath + compId, compId + ".txt");

        // 03. Build the history table
        DataSet layerDS = new DataSet();

        DataTable dataTable = new DataTable("SYS_DM_ACT_CM");
        dataTable.addColumn("CM_NO");
        dataTable.addColumn("CM_HIST", 103);
        dataTable.addColumn("SDA_STAT");
        dataTable.addColumn("SDA_SVC");
        dataTable.addColumn("SU_ID");
        dataTable.addColumn("CM_TAG");
        dataTable.addColumn("CM_DESC");

        for (String str : arrList) {
            String[] values = str.split("\\|");

            DataRow dataRow = dataTable.addRow();
            dataRow.setString("CM_NO", values[0]);
            dataRow.setTimestamp("CM_HIST", new Timestamp(
                            (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"))
                            .parse(values[1]).getTime()));
            dataRow.setString("SDA_STAT", values[2]);
            dataRow.setString("SDA_SVC", values[3]);
            dataRow.setString("SU_ID", values[4]);
            dataRow.setString("CM_TAG", values.length > 5? values[5]: "");
            dataRow.setString("CM_DESC", values.length == 7 ? URLDecoder.decode(values[6], "UTF-8"): "");
        }

        dataTable.sortRow("CM_NO", DataTable.SortDirection.DESC);
        layerDS.addTable(dataTable);

        return layerDS;
    }


    /**
     * Deletes the history directory of a DA, trying up to four times.
     * @param STRING DA Id
     * @throws Exception
     */
    private void deleteHistory(String STRING) throws Exception {
        boolean bRtn = false;
        String strFilePath = "";
        for (int i = 0; i <= 3; i++) {
            try {
                strFilePath = FileUtil.getHistDirPath("DA", STRING);
                bRtn = FileUtil.deleteFile(strFilePath);
                if (bRtn == false) {
                    continue;
                } else {
                    break;
                }
            } catch (Exception e) {
                if (i >= 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reads one history version of a DA and adds its tag as SDA_TAG.
     * @param compId DA Id
     * @param strCMNo version number
     * @return DataSet Object
     * @throws Exception
     */
    private DataSet loadHistoryWithTag(String compId, String strCMNo) throws Exception {
        String strFilePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/" + compId;
        DataSet ds = FileUtil.readHistory(strFilePath, strCMNo + "_" + compId);

        // Tag setting
        ds.getTable("SYS_DM_ACT").addColumn("SDA_TAG");
        ds.getTable("SYS_DM_ACT").getRow(0).setString(
                "SDA_TAG",
                FileUtil.readTag(strFilePath + "/" + compId + ".txt", strCMNo));

        return ds;
    }
    public DataSet DAMet_Sel_CM(DataSet inputDs) throws Exception {
        // 0. Input Parameter Check
        InputParameterChecker.ChkInParameterTblNRow(inputDs,
                "SYS_DM_ACT_CM");

        // 1. Retrieving history information
        return loadHistoryWithTag(inputDs.getTable("SYS_DM_ACT_CM").getRow(0)
                .getString("SDA_ID"), inputDs.getTable("SYS_DM_ACT_CM").getRow(
                0).getString("CM_NO"));
    }

    // ==============================================================================================================
    // DA Check Lock
    // ==============================================================================================================

    /**
     * Lock이 걸려 있는지 확인한다.
     * @param conn
     * @param strId
     * @throws Exception
     */
    private void checkNotLocked(Connection conn, String strId)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn
                    .prepareStatement("SELECT SDA_LOCK FROM SYS_DM_ACT WHERE SDA_ID = ? ");
            ps.clearParameters();
            ps.setString(1, strId);
            rs = ps.executeQuery();
            DataTable queryResultTable = ResultSetReader.toDataTable(
                    "SYS_DM_ACT", rs);
            if (queryResultTable.getRowCount() < 1) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            if (queryResultTable.getRow(0).getString("SDA_LOCK") != null
                    && "T".equalsIgnoreCase(queryResultTable.getRow(0)
                            .getString("SDA_LOCK"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_LOCK);
            }
            if (queryResultTable.getRow(0).getString("SDA_LOCK") != null
                    && "P".equalsIgnoreCase(queryResultTable.getRow(0)
                            .getString("SDA_LOCK"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            }

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * Sets or clears the lock of an active DA.
     * @param conn
     * @param strId
     * @param lock
     * @throws Exception
     */
    private void setLock(Connection conn, String strId, boolean lock)
            throws Exception {
        PreparedStatement ps = null;

        try {
            // 01. 해당 ID 존재 확인
            // 02. 해당 ID 상태 확인
            DataSet tempDataSet = new DataSet();
            loadActionRow(conn, strId, tempDataSet);
            if (tempDataSet.getTable("SYS_DM_ACT").getRowCount() == 0) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            if (!"A".equalsIgnoreCase(tempDataSet.getTable("SYS_DM_ACT")
                    .getRow(0).getString("SDA_STAT"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            String strLock = lock ? "T" : "F";

            // 03. LOCK 상태 업데이트
            ps = conn
                    .prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = ? WHERE SDA_ID = ? ");
            ps.clearParameters();
            ps.setString(1, strLock);
            ps.setString(2, strId);
            ps.executeUpdate();

        } finally {
            if (ps != null)
                ps.close();
        }
    }

    /**
     * @param inputDS
     * @param conn
     * @throws Exception
     */
    public void DAMet_Lock(DataSet inputDS, Connection conn) throws Exception {

        DataTable svcDT = inputDS.getTable("SVC_LIST");

        for (DataRow dataRow : svcDT.getRowArray()) {

            if ("DA".equalsIgnoreCase(dataRow.getString("LAYER"))) {
                setLock(conn, dataRow.getString("ID"), true);
            }
        }
    }

    public void DAMet_Unlock(DataSet inputDS, Connection conn) throws Exception {

        DataTable svcDT = inputDS.getTable("SVC_LIST");
        for (DataRow dataRow : svcDT.getRowArray()) {

            if ("DA".equalsIgnoreCase(dataRow.getString("LAYER"))) {
                setLock(conn, dataRow.getString("ID"), false);
            }
        }
    }

    public DataSet DAMet_GetAdHocSelectColumn(DataSet inputDS) throws Exception {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDS, "OUTPARA_CHK");
            conn = repositoryUtil.getConnection();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT C.SS_DCON, C.SS_DTYPE FROM  SYS_DM_ENT B, SYS_SERV C ");
            sb.append("WHERE B.SS_NAME = C.SS_NAME AND B.SDE_ID = ? ");
            ps = conn.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, inputDS.getTable("OUTPARA_CHK").getRow(0).getString("SDE_ID"));
            rs = ps.executeQuery();
            DataTable entSsTbl = ResultSetReader.toDataTable("SYS_DM_ENT", rs);

            String strDBCON = entSsTbl.getRow(0).getString("SS_DCON");
            String strDBType = entSsTbl.getRow(0).getString("SS_DTYPE");
            Connection dataCon = null;
            PreparedStatement dataPs = null;
            ResultSet dataRs = null;
            UserTransaction userTX = null;
            DataSet resultDS = new DataSet();
            try {
            SysManager sysManager = new SysManager(userId);
            String DS_JNDI = sysManager.getDataSource(strDBCON);
            if ("ALTI".equalsIgnoreCase(strDBType)) {
            String userTransaction = ConfigurationManager.get("USER_TRANSACTION");
        	if(userTransaction ==  null || userTransaction.trim().length() == 0) {
        		LogWriter.WriteMLog("Modeling Server","USER_TRANSACTION environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
        		throw new ModelingServerException("USER_TRANSACTION environment variable is not set in the BizActor.config file.");
        	}
        	    	String DS_ALTI = sysManager.getDataSource(strDBCON);
        	    	userTX = (UserTransaction) InitialContextFactory.lookup(userTransaction);
        	    	userTX.begin();
            		dataCon = ((DataSource) InitialContextFactory.lookup(DS_ALTI)).getConnection();
            		dataCon.setAutoCommit(false);
            	}
            	else {
            		dataCon = sysManager.DBObj_GetConnection(DS_JNDI);
            	}

                // Run the ad hoc query without rows to read its result columns
                String query = inputDS.getTable("OUTPARA_CHK").getRow(0).getString("QRY") + " WHERE 1 = 0";
                dataPs = dataCon.prepareStatement(query);
                dataRs = dataPs.executeQuery();
                resultDS.addTable(DbAdapterFactory.create(strDBType).fillTable("RSLTDT", dataRs));

                if ("ALTI".equalsIgnoreCase(strDBType)) {userTX.commit();}
            }
            catch (Exception e) {
            	if (userTX !=null) { userTX.rollback();}
            	throw e;
            }
            finally {
                if (dataRs != null)dataRs.close();
                if (dataPs != null)dataPs.close();
                if (dataCon != null)dataCon.close();
            }

            return resultDS;
        } finally {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        }
    }

}
