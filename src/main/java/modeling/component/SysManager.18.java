package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import modeling.common.ExceptionUtil;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import repository.RepositoryUtil;

/**
 * Repository reads for deployment and comparison. Each public method takes its own connection from
 * repositoryUtil, except Deploy_IsExistSuId, which uses the caller's.
 */
public class SysManager {

	private String sysId;
	private static RepositoryUtil repositoryUtil = null;

	/**
	 * Returns a SYS_SERVICE table of services reachable from UISRVC_LIST. With SEL_SA_DETAIL.DO
	 * set, every list row is walked and callees are tagged with their caller. Otherwise only row 0
	 * of UISRVC_LIST is walked.
	 */
	public DataSet Deploy_SelCalleeServiceList(DataSet dataSet) throws Exception {

		DataSet tmpDataSet;
		DataSet srvcDataSet;
		try (Connection connection = repositoryUtil.getConnection()) {
			// Reads on this connection can see rows that other transactions have not committed.
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			srvcDataSet = new DataSet();
			srvcDataSet.addTable("SYS_SERVICE");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("LAYER");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("GRP_NAME");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("COM_ID");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("COM_ID2");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_ID");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_ID2");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_NAME");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("SRVC_DESC");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("STAT");
			srvcDataSet.getTable("SYS_SERVICE").addColumn("MOD");

			if (dataSet.isExistTable("SEL_SA_DETAIL")
					&& dataSet.getTable("SEL_SA_DETAIL").getRowCount() > 0
					&& dataSet.getTable("SEL_SA_DETAIL").getRow(0)
							.getBoolean("DO")) {
				tmpDataSet = new DataSet();

				tmpDataSet = srvcDataSet.cloneSchema();
				tmpDataSet.getTable("SYS_SERVICE").addColumn("CALLER_ID");
				tmpDataSet.getTable("SYS_SERVICE").addColumn("CALLER_ID2");

				for (DataRow drUisrvcList : dataSet.getTable("UISRVC_LIST")
						.getRowArray()) {
					// Cleared for each caller, so the duplicate check in collectServices only sees
					// this caller's rows.
					tmpDataSet.getTable("SYS_SERVICE").clear();
					collectServices(connection,
							drUisrvcList.getString("SVC_ID"), tmpDataSet, true);

					// Row 0 is the first row collectServices added for this caller; the rest are
					// its callees.
					if (tmpDataSet.getTable("SYS_SERVICE").getRowCount() > 0) {
// delete top row
						tmpDataSet.getTable("SYS_SERVICE").removeRow(0);

// 'C' or 'M' delete
						for (int j = tmpDataSet.getTable("SYS_SERVICE")
								.getRowCount() - 1; j >= 0; j--) {
							// The loop walks backwards so removeRow(j) does not shift rows not yet
							// visited. Rows whose STAT is not 'C' or 'M' are stamped with the
							// caller's SVC_ID and SVC_ID2; the others are dropped.
							if (!"C".equals(tmpDataSet.getTable("SYS_SERVICE")
									.getRow(j).getStringNullToEmpty("STAT"))
									&& !"M"
											.equals(tmpDataSet
													.getTable("SYS_SERVICE")
													.getRow(j)
													.getStringNullToEmpty(
															"STAT"))) {
								tmpDataSet.getTable("SYS_SERVICE").getRow(j)
										.setString("CALLER_ID",
												drUisrvcList.getString("SVC_ID"));
								tmpDataSet.getTable("SYS_SERVICE").getRow(j)
										.setString(
												"CALLER_ID2",
												drUisrvcList.getString("SVC_ID2"));
							} else {
								tmpDataSet.getTable("SYS_SERVICE").removeRow(j);
							}
						}
						srvcDataSet.merge(tmpDataSet);
					}
				}
			} else if (dataSet.isExistTable("SEL_SA_DETAIL_COMMAND")
					&& dataSet.getTable("SEL_SA_DETAIL_COMMAND").getRowCount() > 0
					&& dataSet.getTable("SEL_SA_DETAIL_COMMAND").getRow(0)
							.getBoolean("DO")) {
				// SA is true here, so SA callees whose id holds '$' lead on to their BR service.
				// The last branch passes false and skips that step.
				collectServices(connection, dataSet.getTable("UISRVC_LIST")
						.getRow(0).getString("SVC_ID"), srvcDataSet, true);

			} else {
				collectServices(
						connection,
						dataSet.getTable("UISRVC_LIST").getRow(0).getString("SVC_ID"),
						srvcDataSet, false);
			}
		}

		return srvcDataSet;
	}

	/**
	 * Depth-first walk from acId that adds acId's BR row and each DA/SA callee's row, and recurses
	 * into BR callees. Rows stay unique by SRVC_ID within srvcDataSet, and the first one found
	 * wins.
	 */
	private void collectServices(Connection connection, String acId,
			DataSet srvcDataSet, boolean SA) throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataTable dataTable1 = null;
		DataTable dt = null;
		StringBuilder query = new StringBuilder();

		try {

			// Lists the commands acId calls. SBC_MTHD is the callee id, and SBC_TYPE maps to the
			// layer the switch below uses: DATA to DA, BISN to BR, OCOM to SA.
			query.append("SELECT SBC_MTHD     ");
			query.append("      ,SBA_ID       ");
			query.append("      ,CASE WHEN SBC_TYPE = 'DATA' THEN 'DA'  ");
			query.append("            WHEN SBC_TYPE = 'BISN' THEN 'BR'  ");
			query.append("            ELSE 'SA' END AS LAYER            ");
			query.append("      ,SBC_NUM      ");
			query.append("  FROM SYS_BM_CMD   ");
			query.append(" WHERE SBA_ID = ?   ");
			query.append("   AND SBC_TYPE IN ('DATA', 'BISN', 'OCOM') ");

			pstmt = connection.prepareStatement(query.toString());
			pstmt.setString(1, acId);
			rs = pstmt.executeQuery();
			dataTable1 = ResultSetReader.readTable("SBC_MTHD_LIST", rs);
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			query.setLength(0);

			query.append(" SELECT 'BR' AS LAYER             ");
			query.append("       ,A.SBO_ID AS COM_ID        ");
			query.append("       ,B.SBO_ID2 AS COM_ID2      ");
			query.append("       ,A.SBA_ID AS SRVC_ID       ");
			query.append("       ,A.SBA_ID2 AS SRVC_ID2     ");
			query.append("       ,A.SBA_NAME AS SRVC_NAME   ");
			query.append("       ,A.SBA_DESC AS SRVC_DESC   ");
			query.append("       ,B.SBG_NAME AS GRP_NAME    ");
			query.append("       ,A.SBA_STAT AS STAT        ");
			query.append("       ,A.SBA_MOD AS MOD          ");
			query.append("   FROM SYS_BM_ACT A              ");
			query.append("  INNER JOIN SYS_BM_OBJ B ON (A.SBO_ID = B.SBO_ID) ");
			query.append("  WHERE A.SBA_ID = ?              ");
			query.append("   and (SBA_LOCK IS NULL or SBA_LOCK <> 'P') ");
			query.append("   and SBA_MOD IS NULL                  ");

			pstmt = connection.prepareStatement(query.toString());
			pstmt.setString(1, acId);
			rs = pstmt.executeQuery();

			dt = ResultSetReader.readTable("TMP", rs);

			// Adds acId's own BR row first, unless it is locked with 'P', has a MOD value, or its
			// SRVC_ID is already listed. Only row 0 of the result is used.
			if (dt.getRowCount() > 0) {
				boolean isExist = true;
				for (int i = 0; isExist && i < srvcDataSet.getTable("SYS_SERVICE").getRowCount(); i++) {
					if (srvcDataSet.getTable("SYS_SERVICE").getRow(i).getString("SRVC_ID").equals(dt.getRow(0).getString("SRVC_ID"))) {
						isExist = false;
					}
				}

				if (isExist) {
					DataRow dr = srvcDataSet.getTable("SYS_SERVICE").addRow();
					dr.setString("LAYER", dt.getRow(0).getString("LAYER"));
					dr.setString("GRP_NAME", dt.getRow(0).getString("GRP_NAME"));
					dr.setString("COM_ID", dt.getRow(0).getString("COM_ID"));
					dr.setString("COM_ID2", dt.getRow(0).getString("COM_ID2"));
					dr.setString("SRVC_ID", dt.getRow(0).getString("SRVC_ID"));
					dr.setString("SRVC_ID2", dt.getRow(0).getString("SRVC_ID2"));
					dr.setString("SRVC_NAME", dt.getRow(0).getString("SRVC_NAME"));
					dr.setString("SRVC_DESC", dt.getRow(0).getString("SRVC_DESC"));
					dr.setString("STAT", dt.getRow(0).getString("STAT"));
					dr.setString("MOD", dt.getRow(0).getString("MOD"));
				}
			}

			for (DataRow drCmd : dataTable1.getRowArray()) {

				// rs and pstmt are reused for every command. Close the previous pair before
				// preparing the next one, since the finally block only closes the last pair.
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				query.setLength(0);

				String layer = drCmd.getString("LAYER");
				String sbaId = drCmd.getString("SBC_MTHD");
				switch (layer.toUpperCase()) {
				case "DA":
					query.append("SELECT 'DA' AS LAYER         ");
					query.append("      ,A.SDE_ID AS COM_ID    ");
					query.append("      ,SDE_ID2 AS COM_ID2    ");
					query.append("      ,SDA_ID AS SRVC_ID     ");
					query.append("      ,SDA_ID2 AS SRVC_ID2   ");
					query.append("      ,SDA_NAME AS SRVC_NAME ");
					query.append("      ,SDA_DESC AS SRVC_DESC ");
					query.append("      ,SDG_NAME AS GRP_NAME  ");
					query.append("      ,SDA_STAT AS STAT      ");
					query.append("      ,SDA_MOD AS MOD        ");
					query.append("  FROM SYS_DM_ACT A          ");
					query.append(" INNER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
					query.append(" WHERE SDA_ID = ?            ");
					query.append("   and (SDA_LOCK IS NULL or SDA_LOCK <> 'P') ");
					query.append("   and SDA_MOD IS NULL              ");

					pstmt = connection.prepareStatement(query.toString());
					pstmt.setString(1, sbaId);
					rs = pstmt.executeQuery();

					dt = ResultSetReader.readTable("TMP", rs);
					break;

				case "SA":
					query.append(" SELECT 'SA' AS LAYER         ");
					query.append("       ,A.SOC_ID AS COM_ID    ");
					query.append("       ,SOC_ID2 AS COM_ID2    ");
					query.append("       ,SOA_ID AS SRVC_ID     ");
					query.append("       ,SOA_ID2 AS SRVC_ID2   ");
					query.append("       ,SOA_NAME AS SRVC_NAME ");
					query.append("       ,SOA_DESC AS SRVC_DESC ");
					query.append("       ,SOG_NAME AS GRP_NAME  ");
					query.append("       ,SOA_STAT AS STAT      ");
					query.append("       ,SOA_MOD AS MOD        ");
					query.append("   FROM SYS_OM_ACT A          ");
					query.append("  INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
					query.append("  WHERE SOA_ID = ?            ");
					query.append("   and (SOA_LOCK IS NULL or SOA_LOCK <> 'P') ");
					query.append("   and SOA_MOD IS NULL        ");

					pstmt = connection.prepareStatement(query.toString());
					pstmt.setString(1, sbaId);
					rs = pstmt.executeQuery();

					dt = ResultSetReader.readTable("TMP", rs);
					break;

				case "BR":
					boolean isExist = true;
					for (int i = 0; isExist
							&& i < srvcDataSet.getTable("SYS_SERVICE")
									.getRowCount(); i++) {
						if (srvcDataSet
								.getTable("SYS_SERVICE")
								.getRow(i)
								.getString("SRVC_ID")
								.equals(sbaId)) {
							isExist = false;
						}
					}

					if (isExist) {
						// Recurse only when the BR callee is not yet listed. The recursive call
						// adds that callee's own row first and then walks its commands; continue
						// skips the DA/SA row handling below.
						collectServices(connection, sbaId, srvcDataSet, SA);
					}
					continue;
				}

				if (layer.equalsIgnoreCase("DA")
						|| layer.equalsIgnoreCase("SA")) {
					if (dt.getRowCount() > 0) {
						boolean isExist = true;
						for (int i = 0; isExist
								&& i < srvcDataSet.getTable("SYS_SERVICE")
										.getRowCount(); i++) {
							if (srvcDataSet
									.getTable("SYS_SERVICE")
									.getRow(i)
									.getString("SRVC_ID")
									.equals(dt.getRow(0).getString("SRVC_ID"))) {
								isExist = false;
							}
						}

						if (isExist) {
							DataRow dr = srvcDataSet.getTable("SYS_SERVICE")
									.addRow();
							dr.setString("LAYER", dt.getRow(0)
									.getString("LAYER"));
							dr.setString("GRP_NAME", dt.getRow(0).getString(
									"GRP_NAME"));
							dr.setString("COM_ID",
									dt.getRow(0).getString("COM_ID"));
							dr.setString("COM_ID2",
									dt.getRow(0).getString("COM_ID2"));
							dr.setString("SRVC_ID",
									dt.getRow(0).getString("SRVC_ID"));
							dr.setString("SRVC_ID2",
									dt.getRow(0).getString("SRVC_ID2"));
							dr.setString("SRVC_NAME", dt.getRow(0).getString(
									"SRVC_NAME"));
							dr.setString("SRVC_DESC", dt.getRow(0).getString(
									"SRVC_DESC"));
							dr.setString("STAT", dt.getRow(0).getString("STAT"));
							dr.setString("MOD", dt.getRow(0).getString("MOD"));

							// an SA id holding '$' carries a BR id2 between '$' and '_'; follow that BR service
							if (SA && "SA".equalsIgnoreCase(layer)
									&& dt.getRow(0).getString("SRVC_ID").contains("$")) {
								// indexOf finds the first '_' in the whole id, so that '_' must
								// come after the '$' or substring throws. For example "X$AB_1"
								// yields "AB", which is looked up as an SBA_ID2.
								String act_id2 = dt
										.getRow(0)
										.getString("SRVC_ID")
										.substring(
												dt.getRow(0)
														.getString("SRVC_ID")
														.indexOf("$") + 1,
												dt.getRow(0)
														.getString("SRVC_ID")
														.indexOf("_"));

								DataTable uisrvcTable = findActIdBySrvcId2(
										connection, act_id2);
								// Only the first matching SBA_ID is followed; with no match the
								// walk stops here.
								if (uisrvcTable.getRowCount() > 0) {
									collectServices(connection, uisrvcTable
											.getRow(0).getString("ID"),
											srvcDataSet, SA);
								}
							}
						}
					}
				}
			} // end for
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	private DataTable findActIdBySrvcId2(Connection connection, String srvcId2)
			throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			pstmt = connection
					.prepareStatement("SELECT SBA_ID AS ID FROM SYS_BM_ACT WHERE SBA_ID2 = ? ");

			pstmt.setString(1, srvcId2);
			rs = pstmt.executeQuery();

			DataTable dt = ResultSetReader.readTable("SYS_XM_ACT", rs);
			return dt;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * The caller owns the connection, and it stays open. Returns true when any SYS_USER row has
	 * this SU_ID.
	 */
	public boolean Deploy_IsExistSuId(Connection connection, String suId)
			throws Exception {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			pstmt = connection
					.prepareStatement(" SELECT 1 FROM SYS_USER WHERE SU_ID = ? ");
			pstmt.clearParameters();
			pstmt.setString(1, suId);
			rs = pstmt.executeQuery();

			if (rs.next()) {
				result = true;
			}

		} finally {

			if (rs != null) {
				rs.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}
		}

		return result;
	}

	protected byte[] AppLib_CreateAssy(DataSet dataSet) throws Exception {

		String classPath = this.AppLib_CreateClassPath();
		String importStatement = this.AppLib_CreateImportStatement();
		RawManager Manaager = new RawManager();
		return Manaager.CreateAssy(dataSet, classPath, importStatement);
	}

	public DataSet Repository_SelTable(String suId) throws Exception {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			// Only "admin", in any letter case, passes, and the check runs before a connection is
			// taken. A null suId throws NullPointerException.
			if (!suId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			connection = repositoryUtil.getConnection();

			StringBuilder sb = new StringBuilder();
			// Derby system catalog. TABLETYPE 'T' keeps user tables and leaves out system tables
			// and views.
			sb.append(" SELECT TABLENAME ");
			sb.append("   FROM SYS.SYSTABLES ");
			sb.append(" WHERE TABLETYPE = 'T' ");

			pstmt = connection.prepareStatement(sb.toString());

			rs = pstmt.executeQuery();

			DataSet resultSet = new DataSet();
			resultSet.addTable(ResultSetReader.readTable("SYSTABLES", rs));

			return resultSet;

		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			if (connection != null) {
				connection.close();
			}
		}
	}

	public boolean Repository_CompressTable(String suId, DataSet coel_dataSet)
			throws Exception {
		Connection connection = null;
		CallableStatement cstmt = null;

		try {
			// Same admin-only check as Repository_SelTable, made before any connection is opened.
			if (!suId.equalsIgnoreCase("admin")) {
				throw ExceptionUtil
						.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			connection = repositoryUtil.getConnection();

			// Derby's compress procedure, called with schema name, table name and the SEQUENTIAL
			// flag, all from row 0 of TABLE. The method returns true or throws; it never returns
			// false.
			cstmt = connection
					.prepareCall(" call SYSCS_UTIL.SYSCS_COMPRESS_TABLE (?, ?, ?) ");
			cstmt.setString(1, coel_dataSet.getTable("TABLE").getRow(0)
					.getString("SCHEMANAME"));
			cstmt.setString(2, coel_dataSet.getTable("TABLE").getRow(0)
					.getString("TABLENAME"));
			cstmt.setShort(3, coel_dataSet.getTable("TABLE").getRow(0)
					.getShort("SEQUENTIAL"));
			cstmt.execute();
			return true;

		} catch (Exception e) {
			throw e;
		} finally {

			if (cstmt != null) {
				cstmt.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}

	// component group select
	public DataSet Compare_Grp_Sel() throws Exception {
		// Tables are added in BR, DA, SA order.
		try (Connection connection = repositoryUtil.getConnection()) {
			DataSet tmpDataSet = new DataSet();

			tmpDataSet.addTable(new BRManager(sysId).BRGrp_Sel(connection));
			tmpDataSet.addTable(new DAManager(sysId).DAGrp_Sel(connection));
			tmpDataSet.addTable(new SAManager(sysId).SAGrp_Sel(connection));

			return tmpDataSet;
		}

	}

	public DataSet Compare_Component_Sel(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("SEL_GRP").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Matching is case-sensitive. Any other LAYER returns an empty DataSet, and a null
			// LAYER throws NullPointerException.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(sysId).BRCom_Sel_Comp(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(sysId).DACom_Sel_Comp(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(sysId).SACom_Sel_Comp(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}

	// service (method) select
	public DataSet Compare_Service_Sel(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule as Compare_Component_Sel: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(sysId).BRMet_SelSYS_BM_ACT_ForCompare(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(sysId).DAMet_SelSYS_DM_ACT_ForCompare(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(sysId).SAMet_SelSYS_OM_ACT_ForCompare(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}

	public DataSet Compare_Service_SelById2(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(sysId).BRMet_SelSYS_BM_ACT_ForCompareById2(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(sysId).DAMet_SelSYS_DM_ACT_ForCompareById2(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(sysId).SAMet_SelSYS_OM_ACT_ForCompareById2(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}
	
	public DataSet Compare_Service_SelById(DataSet dataSet) throws Exception {

		try (Connection connection = repositoryUtil.getConnection()) {
			String layer = dataSet.getTable("COMP_SEL").getRow(0).getString("LAYER");
			DataSet dsReturn = new DataSet();

			// Same layer rule: an unknown LAYER gives an empty DataSet.
			switch (layer) {
			case "BR":
				dsReturn.addTable(new BRManager(sysId).BRMet_SelSYS_BM_ACT_ForCompareById(connection, dataSet));
				break;
			case "DA":
				dsReturn.addTable(new DAManager(sysId).DAMet_SelSYS_DM_ACT_ForCompareById(connection, dataSet));
				break;
			case "SA":
				dsReturn.addTable(new SAManager(sysId).SAMet_SelSYS_OM_ACT_ForCompareById(connection, dataSet));
				break;
			}

			return dsReturn;
		}
	}
}
