package modeling.component;
import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Repository access for SA groups, components (SYS_OM_CLS) and services (SYS_OM_ACT). Methods that
 * take a Connection leave commit, rollback and close to the caller; the others open and close
 * their own.
 */
public class SAManager
{
	private static RepositoryUtil	repositoryUtil;
	private String					sysId	= null;

	/**
     * Service group name을 이용하여 service group delete 명령을 지원한다.
     * @param sessionId - Session id
     * @param grpParams - Service group name
     * @param options - Service group 삭제 옵션
     * @return Boolean
     */
    public boolean SAGrp_DelByAdmin(String sessionId, DataSet grpParams, DataSet options) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;	
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(grpParams, "SYS_OM_GRP");

            conn = repositoryUtil.getConnection();
            // Auto-commit is off so the service, component and group deletes commit together at
            // the single commit below, or are all undone by the rollback in the catch block.
            conn.setAutoCommit(false);

            DataTable acts = options.getTable("SYS_OM_ACT");

            String grpName = grpParams.getTable("SYS_OM_GRP").getRow(0).getString("SOG_NAME");

            // When CHK_NO_CONSTRAINT is false, every row the caller passes in options' SYS_OM_ACT
            // must have SOA_STAT "C"; a null status reads as empty and also fails. This runs
            // before any delete, so a failed check changes nothing.
            if(!grpParams.getTable("SYS_OM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT"))
            {
	            DataRow[] actArray = acts.getRowArray();
	            for (DataRow data : actArray)
	            {
	            	if (!"C".equals(data.getStringNullToEmpty("SOA_STAT")))
	            	{
	                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
	                }
	            }
            }

            SysManager _System = new SysManager(this.sysId);

            // Holds the SOC_ID last deleted, so a component repeated in consecutive rows is
            // deleted only once; a second DELETE would affect 0 rows and throw
            // ERR_COMP_INVALID_ID.
            String checkClsId = "";
            DataTable cls = SACom_SelAllByGrpName(conn, grpName);
            for (DataRow data : cls.getRowArray())
            {
            	if(!checkClsId.equals(data.getString("SOC_ID")))
            	{
                	// The services to delete come from the caller's acts table filtered by SOC_ID,
                	// not from a database query.
                	ArrayList selResult = _System.selectDataSetAll(acts, "SOC_ID", data.getString("SOC_ID"));

            		for (DataRow row : (ArrayList<DataRow>) selResult)
            		{
            			// Services are removed before the component row they reference through
            			// SOC_ID.
            			deleteAction(conn, row.getString("SOA_ID"));
            		}

                	pstmt = conn.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ? ");
                    pstmt.clearParameters();
                    pstmt.setObject(1, data.getString("SOC_ID"));

                    // Zero rows deleted throws, and the catch block rolls back every delete made
                    // so far in this call.
                    if (pstmt.executeUpdate() == 0)
                    {
                        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
                    }

                    if (selResult.size() > 0)
                    {
                    	selResult.clear();
                    }

                    checkClsId = data.getString("SOC_ID");
                    // A new statement is prepared for each component, so this one is closed here;
                    // setting it to null keeps finally from closing it a second time.
                    pstmt.close();
                    pstmt = null;
            	}
        	}

            pstmt = conn.prepareStatement("DELETE FROM SYS_OM_GRP WHERE SOG_NAME = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, grpName);

            // A missing group also rolls back the component and service deletes already executed.
            if (pstmt.executeUpdate() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            conn.commit();

            // Logging runs only after the commit succeeds, so nothing is logged for a rolled-back
            // delete. Every row passed in options is logged by SOA_ID2.
            for (DataRow data : acts.getRowArray())
            {
                LogWriter.WriteMLog("Modeling Server", "The SA service is deleted. (ID:" + data.getString("SOA_ID2") + ")", LogWriter.MSG_TYPE.INFORMATION);
            }

            for (DataRow data : cls.getRowArray())
            {
                LogWriter.WriteMLog("Modeling Server", "The SA component is deleted. (ID:" + data.getString("SOC_ID2") + ")", LogWriter.MSG_TYPE.INFORMATION);
            }

            LogWriter.WriteMLog("Modeling Server", "The SA group is deleted. (ID:" + grpName + ")", LogWriter.MSG_TYPE.INFORMATION);

            return true;
        }
        catch (Exception e)
        {
            // Roll back, then rethrow the original exception unchanged.
            if (conn != null)
            {
            	conn.rollback();
            }

            throw e;
        }
        finally
        {
            if (pstmt != null)
            {
            	pstmt.close();
            }

            if (conn != null)
            {
            	conn.close();
            }
        }
    }

	/**
	 * Component ID를 이용하여 Component내의 모든 Service를 조회한다.
	 * @param comId - Component Id
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelAllByComId(String comId) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			StringBuilder query = new StringBuilder();
			query.append("SELECT SOA_ID     ");
			query.append("      ,SOA_ID2    ");
			query.append("      ,SOA_STAT   ");
			query.append("      ,SOA_SVC    ");
			query.append("      ,SOC_ID     ");
			query.append("  FROM SYS_OM_ACT ");
			query.append(" WHERE SOC_ID = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, comId);

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.addTable(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Group name을 이용하여 Group내의 모든 Service를 조회한다.
	 * @param grpName - Service group name
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelAllByGrpName(String grpName) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			StringBuilder query = new StringBuilder();
			query.append(" SELECT A.SOA_ID   ");
			query.append("       ,A.SOA_ID2  ");
			query.append("       ,A.SOA_STAT ");
			query.append("       ,A.SOA_SVC  ");
			query.append("       ,B.SOC_ID   ");
			query.append("       ,B.SOC_ID2  ");
			query.append("  FROM SYS_OM_ACT A ");
			// The inner join drops services whose component row is missing. The result table is
			// named SYS_OM_ACT but also carries the component's SOC_ID2.
			query.append(" INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
			query.append(" WHERE B.SOG_NAME = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, grpName);

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.merge(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Group name을 이용하여 Group 내의 Com을 조회하여 SOC_ID와 SOC_ID2를 넘겨 준다.
	 * @param conn - Database connection object
	 * @param grpName - Group name
	 * @return DataTable - SYS_OM_CLS
	 */
	public DataTable SACom_SelAllByGrpName(Connection conn, String grpName) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			StringBuilder query = new StringBuilder();
			query.append("SELECT SOC_ID       ");
			query.append("      ,SOC_ID2      ");
			query.append("  FROM SYS_OM_CLS   ");
			query.append(" WHERE SOG_NAME = ? ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.setString(1, grpName);
			result = pstmt.executeQuery();

			return ResultSetReader.readTable("SYS_OM_CLS", result);
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}
		}
	}

	/**
	 * Repository 내의 저장되어 있는 Service 비교를 위한 정보 SOA_ID2를 조회한다.
	 * @param checkObjincompare - A list of the services for compare
	 * @return DataSet - SYS_OM_ACT
	 */
	public DataSet SAMet_SelForCompare(DataSet checkObjincompare) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			String type = "";       // ALL, COM, SVC
			String id2 = "";        // Service or Com ID
			StringBuilder query = new StringBuilder();

			// Only the first SVC_LIST row is read. ID2 is ignored when TYPE is "ALL".
			if (checkObjincompare.isExistTable("SVC_LIST") && checkObjincompare.getTable("SVC_LIST").getRowCount() > 0)
			{
				type = checkObjincompare.getTable("SVC_LIST").getRow(0).getString("TYPE");

				if (!"ALL".equals(type))
				{
					id2 = checkObjincompare.getTable("SVC_LIST").getRow(0).getString("ID2");
				}
			}

			switch(type)
			{
				// All three variants return only SOA_ID, ordered by group name, then component
				// SOC_ID2, then service SOA_ID2.
				case "ALL":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					break;

				case "COM":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					// "COM" matches on the component's SOC_ID2 and "SVC" on the service's SOA_ID2,
					// not on the SOC_ID or SOA_ID keys.
					query.append(" WHERE B.SOC_ID2 = ? ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					pstmt.setString(1, id2);
					break;

				case "SVC":
					query.append("SELECT A.SOA_ID ");
					query.append("  FROM SYS_OM_ACT A ");
					query.append(" INNER JOIN SYS_OM_CLS B ON A.SOC_ID = B.SOC_ID ");
					query.append(" WHERE A.SOA_ID2 = ? ");
					query.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

					pstmt = conn.prepareStatement(query.toString());
					pstmt.setString(1, id2);
					break;
			}

			result = pstmt.executeQuery();

			DataSet dsSet = new DataSet();
			dsSet.merge(ResultSetReader.readTable("SYS_OM_ACT", result));

			return dsSet;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

	/**
	 * Argument로 전달 되는 Service ID를 잠금 상태로 만든다.
	 * @param sessionId - Session id
	 * @param inputParameter - parameter
	 * @return DataSet - Meta for Service
	 */
	public DataSet SAMet_CheckOut(String sessionId, DataSet inputParameter) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;

		try
		{
			conn = repositoryUtil.getConnection();

			// Only the first SYS_OM_ACT row of the input is used.
			String saId = inputParameter.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

			// Check lock
			checkNotLocked(conn, saId);

			StringBuilder query = new StringBuilder();
			query.append("SELECT  SOA_MOD, SOA_LOCK ");
			query.append("  FROM  SYS_OM_ACT        ");
			query.append(" WHERE  SOA_ID = ?        ");

			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
			pstmt.setString(1, saId);

			result = pstmt.executeQuery();

			DataTable table = ResultSetReader.readTable("SYS_OM_ACT", result);

			if (table.getRowCount() < 1)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			result.close();
			pstmt.close();

			// An empty or "F" lock (case-insensitive) means the service is free. Any other value,
			// including "P" or this session's own id, skips the update. Only a warning is logged,
			// no exception is thrown, and the caller still receives the service info.
			String lockId = table.getRow(0).getStringNullToEmpty("SOA_LOCK");

			if (!"".equals(lockId) && !"F".equalsIgnoreCase(lockId))
			{
				// Already checked out by other user
				LogWriter.WriteWarningLog("SAManager", "Service is checked out by other user! (" + saId + " : " + lockId + ")", LogWriter.MSG_TYPE.WARNING);
			}
			else
			{
				String saMod = table.getRow(0).getStringNullToEmpty("SOA_MOD");

				// Locks the service row and, when SOA_MOD names another SOA_ID, that row too, with
				// the same session id.
				pstmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_LOCK = ? WHERE SOA_ID IN (?, ?) ");
				pstmt.clearParameters();
				pstmt.setString(1, sessionId);
				pstmt.setString(2, saId);
				pstmt.setString(3, saMod);
				pstmt.executeUpdate();

				// After locking, the info returned is for the SOA_MOD row when one is set,
				// otherwise for the service itself. When the lock is held elsewhere, saId is left
				// as requested.
				saId = "".equals(saMod) ? saId : saMod;
			}

			DataSet dsSet = new DataSet();

			// The info is read on the same connection before the commit, so it already sees the
			// lock written above.
			this.selectSaInfo(conn, dsSet, null, 22, 1111, saId, sessionId);
			conn.commit();

			return dsSet;
		}
		catch (Exception e)
		{
			if (conn != null)
			{
				conn.rollback();
			}

			throw e;
		}
		finally
		{
			if (result != null)
			{
				result.close();
			}

			if (pstmt != null)
			{
				pstmt.close();
			}

			if (conn != null)
			{
				conn.close();
			}
		}
	}

    /**
     * Argument로 전달 되는 Service ID의 잠금 상태를 해제한다.
     * @param sessionId - Session id
     * @param inputParameter - parameter
     * @return DataSet - Meta for Service
     */
    public DataSet SAMet_CheckIn(String sessionId, DataSet inputParameter) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
            conn = repositoryUtil.getConnection();

            String saId = inputParameter.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID");

            // Check lock
            checkNotLocked(conn, saId);

            StringBuilder query = new StringBuilder();
            query.append("SELECT  SOA_MOD, SOA_LOCK ");
            query.append("  FROM  SYS_OM_ACT        ");
            query.append(" WHERE  SOA_ID = ?        ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, saId);

            result = pstmt.executeQuery();

            DataTable table = ResultSetReader.readTable("SYS_OM_ACT", result);

            if (table.getRowCount() < 1)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            result.close();
            pstmt.close();

            // Unlike check-out, this uses getString, so only null or "F" counts as not checked
            // out; an empty string falls through to the session comparison.
            String lockId = table.getRow(0).getString("SOA_LOCK");

            if (lockId == null || "F".equalsIgnoreCase(lockId))
            {
                // SOA_LOCK이 null 또는 F인 경우
                LogWriter.WriteWarningLog("SAManager", "Service is not checked out! (" + saId + ")", LogWriter.MSG_TYPE.WARNING);
            }
            else
            {
                // SOA_LOCK 사용자ID와 session id가 같지 않는 경우
                if (!sessionId.equalsIgnoreCase(lockId))
                {
                    // Already checked out by other user
                    LogWriter.WriteWarningLog("SAManager", "Service is checked out by other user! (" + saId + " : " + lockId + ")", LogWriter.MSG_TYPE.WARNING);
                }
                else
                {
                    // Check in
                    String saMod = table.getRow(0).getStringNullToEmpty("SOA_MOD");

                    // Clears the lock on both the service and its SOA_MOD row, mirroring the rows
                    // that check-out locked.
                    pstmt = conn.prepareStatement("UPDATE SYS_OM_ACT SET SOA_LOCK = null WHERE SOA_ID IN (?, ?) ");
                    pstmt.clearParameters();
                    pstmt.setString(1, saId);
                    pstmt.setString(2, saMod);
                    pstmt.executeUpdate();

                    // The returned info is for the SOA_MOD row when set; in both warning branches
                    // the requested SOA_ID is used.
                    saId = "".equals(saMod) ? saId : saMod;
                }
            }

            DataSet dsSet = new DataSet();

            this.selectSaInfo(conn, dsSet, null, 22, 1111, saId, sessionId);
            conn.commit();

            return dsSet;
        }
        catch (Exception e)
        {
            if (conn != null)
            {
                conn.rollback();
            }

            throw e;
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }

            if (conn != null)
            {
                conn.close();
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Zoom-In: ViewParameterList">
    public void ViewParameterList(Connection conn, DataSet dsSet) throws Exception
    {
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
            StringBuilder query = new StringBuilder();
            query.append(" SELECT SOA_ID     ");
            query.append("      , SOA_DATA   ");
            // No WHERE clause: SOA_DATA for every service is merged into a "ServiceAccess" table,
            // the same table name that UpdateParameterList reads back.
            query.append("   FROM SYS_OM_ACT ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();

            result = pstmt.executeQuery();

            dsSet.merge(ResultSetReader.readTable("ServiceAccess", result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zoom-In: UpdateParameterList">
    public void UpdateParameterList(Connection conn, DataSet dsSet) throws Exception
    {
    	PreparedStatement pstmt = null;

        try
        {
            // Expects the "ServiceAccess" table with SOA_ID and SOA_DATA columns, as
            // ViewParameterList produces. Committing is the caller's job.
            DataTable data = dsSet.getTable("ServiceAccess");

            StringBuilder query = new StringBuilder();
            query.append(" UPDATE SYS_OM_ACT   ");
            query.append("    SET SOA_DATA = ? ");
            query.append("  WHERE SOA_ID = ?   ");

            pstmt = conn.prepareStatement(query.toString());

            // One batched UPDATE per row. A row whose SOA_ID does not exist updates nothing, and
            // this method does not report it.
            for (DataRow dr : data.getRowArray())
            {
                pstmt.clearParameters();

                pstmt.setString(1, dr.getString("SOA_DATA"));
                pstmt.setString(2, dr.getString("SOA_ID"));
                pstmt.addBatch();
            }

            pstmt.executeBatch();
        }
        finally
        {
            if (pstmt != null)
            {
            	pstmt.close();
            }
        }
    }
    //</editor-fold>

    /**
     * 해당 Service가 Protected 상태가 아닌지 조회한다.
     */
    public void SA_CheckServiceProtected(Connection conn, DataSet dsSet, String operator, String checkRealTable) throws Exception
    {
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	// A null or empty table name falls back to "CHECK_RLT".
        	if (checkRealTable == null || checkRealTable.length() == 0)
        	{
        		checkRealTable = "CHECK_RLT";
        	}

            StringBuilder query = new StringBuilder();
            query.append("SELECT SOA_ID     ");
            query.append("  FROM SYS_OM_ACT ");
            query.append(" WHERE SOA_ID = ? ");
            // operator is an SOA_ID here. A returned row means the service exists and its lock is
            // not "P"; no rows means it is missing or protected.
            query.append("   AND (SOA_LOCK IS NULL OR SOA_LOCK <> 'P')");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable(checkRealTable, result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * 해당 component에서 protected된 Service가 있는지 조회한다.
     */
    public void SA_CheckComponentHasProtectedService(Connection conn, DataSet dsSet, String operator, String checkRealTable) throws Exception
    {
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	if (checkRealTable == null || checkRealTable.length() == 0)
        	{
        		checkRealTable = "CHECK_RLT";
        	}

            StringBuilder query = new StringBuilder();
            query.append("SELECT SOA_ID                ");
            query.append("  FROM SYS_OM_ACT A          ");
            query.append("     , SYS_OM_CLS B          ");
            // operator is a SOC_ID here. Each returned row is a service in that component whose
            // lock is "P"; no rows means none is protected.
            query.append("  where A.SOC_ID = B.SOC_ID  ");
            query.append("    and A.SOA_LOCK = 'P'     ");
            query.append("    and B.SOC_ID = ?         ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable(checkRealTable, result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    /**
     * 해당 사용자가 Check out 한 Service list 정보를 조회한다.
     */
    public void SA_SelCheckOut(Connection conn, DataSet dsSet, String operator) throws Exception
    {
    	PreparedStatement pstmt = null;
        ResultSet result = null;

        try
        {
        	StringBuilder query = new StringBuilder();
            query.append("SELECT 'SA'           AS LAYER    , ");
            query.append("        A.SOG_NAME    AS GRP_NAME , ");
            query.append("        B.SOC_ID      AS COM_ID   , ");
            query.append("        B.SOC_ID2     AS COM_ID2  , ");
            query.append("        C.SOA_ID      AS ID       , ");
            query.append("        C.SOA_ID2     AS ID2        ");
            query.append("   FROM SYS_OM_GRP A,               ");
            query.append("        SYS_OM_CLS B,               ");
            query.append("        SYS_OM_ACT C                ");
            query.append("  WHERE A.SOG_NAME = B.SOG_NAME     ");
            query.append("    AND B.SOC_ID   = C.SOC_ID       ");
            // operator is compared to SOA_LOCK, so this lists services locked by that session id.
            // Rows with a non-null SOA_SRC are left out, and every row is tagged with the fixed
            // LAYER "SA".
            query.append("    AND C.SOA_SRC IS NULL           ");
            query.append("    AND C.SOA_LOCK = ?              ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            pstmt.setString(1, operator);

            result = pstmt.executeQuery();
            dsSet.merge(ResultSetReader.readTable("SYS_METH_INFO", result));
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }

            if (pstmt != null)
            {
                pstmt.close();
            }
        }
    }

    
}
