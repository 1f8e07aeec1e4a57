package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import repository.RepositoryUtil;

public class BRManager {

	private static RepositoryUtil repositoryUtil;

	private String userId;

	public DataSet BRMet_CreateService(String SU_ID, DataSet dsIn) throws Exception {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataSet dsOut = null;
		StringBuilder sql = new StringBuilder();
		try {
			con = repositoryUtil.getConnection();
			// Auto-commit is off so the group insert, the object insert and everything BRMet_Ins
			// writes on this connection commit together at the end, or roll back together on any
			// exception.
			con.setAutoCommit(false);

			DataRow dr = null;
			String SBO_ID = null;
			String SBO_ID2 = null;
			String SBA_ID = null;
			String SBA_ID2 = null;
			String SBG_NAME = null;

			// Only row 0 of each input table is read. Any further rows are ignored.
			dr = dsIn.getTable("SYS_BM_GRP").getRow(0);
			SBG_NAME = dr.getString("SBG_NAME");
			/********** Group ID가 이미 존재할 시 신규 생성하지 않는다 **********/
			if ("Y".equals(dsIn.getTable("SYS_BM_GRP").getRow(0).getString("CREATE_YN"))) {
				// An existing group is reused without error. Only a missing group is inserted.
				if (!existsGroup(con, SBG_NAME)) {
					ps = con.prepareStatement("INSERT INTO SYS_BM_GRP ( SBG_NAME ) VALUES ( ? ) ");
					ps.clearParameters();
					ps.setString(1, SBG_NAME);
					ps.executeUpdate();
					ps.close();
					ps = null;
				}
			}
			DataRow in_dr = dsIn.getTable("SYS_BM_OBJ").getRow(0);
			SBO_ID2 = in_dr.getString("SBO_ID2");
			// With CREATE_YN = "Y", a new object is inserted with an SBO_ID derived from SBO_ID2.
			// Otherwise the existing SBO_ID is looked up by SBO_ID2. If no row matches, SBO_ID
			// stays null and is still written into the action row.
			if ("Y".equals(dsIn.getTable("SYS_BM_GRP").getRow(0).getString("CREATE_YN"))) {
				checkDuplicateId(con, SBO_ID2);
				SBO_ID = appendTimeStamp(SBO_ID2);

				sql = new StringBuilder();
				sql.append("INSERT INTO SYS_BM_OBJ ( SBO_ID, SBO_ID2, SBG_NAME, SU_ID ) VALUES ( ?, ?, ?, ? ) ");

				ps = con.prepareStatement(sql.toString());
				ps.clearParameters();
				repositoryUtil.setString(ps, 1, SBO_ID);
				repositoryUtil.setString(ps, 2, SBO_ID2);
				repositoryUtil.setString(ps, 3, SBG_NAME);
				repositoryUtil.setString(ps, 4, SU_ID);
				ps.executeUpdate();
				ps.close();
				ps = null;
			}else{
				sql = new StringBuilder();
				sql.append("SELECT SBO_ID FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ");

				ps = con.prepareStatement(sql.toString());
				ps.clearParameters();
				ps.setString(1, SBO_ID2);
				rs = ps.executeQuery();

				if (rs.next() ){
					SBO_ID = rs.getString("SBO_ID");
				}
				rs.close();
				ps.close();
				rs = null;
				ps = null;
			}

			dr = dsIn.getTable("SYS_BM_ACT").getRow(0);
			SBA_ID2 = dr.getString("SBA_ID2");
			// Columns are added to the caller's SYS_BM_ACT table, so dsIn is changed in place.
			// Only row 0 gets values below. The other new columns stay unset.
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TRGT");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TYPE");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBO_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_DEBUG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_RAW");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_LANG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_INDX");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STAT");
			dsIn.getTable("SYS_BM_ACT").addColumn("SU_ID");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ORGN");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_FLAG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STMP", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_CRET", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_STCH", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_UTST", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ITST", 103);
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_TEST");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_MIG");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_SVC");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_MOD");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_SRC");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_LOCK");
			dsIn.getTable("SYS_BM_ACT").addColumn("SBA_ASSY", 102);

			dr = dsIn.getTable("SYS_BM_ACT").getRow(0);

			// The service's key is its given SBA_ID2, not a generated value.
			SBA_ID = SBA_ID2;

			dr.setString("SBA_ID", SBA_ID); // 헤더 - ID
			dr.setString("SBA_TRGT", "");
			dr.setString("SBA_TYPE", "MG");
			dr.setString("SBO_ID", SBO_ID); // 헤더 - 유일ID
			dr.setString("SBA_DEBUG", "F");
			dr.setString("SBA_LANG", "JAVA");
			dr.setString("SBA_INDX", "");

			dsIn.addTable("SYS_BM_ACT_DISP");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBAD_GRID");
			dsIn.getTable("SYS_BM_ACT_DISP").addColumn("SBAD_RATE", 109);
			dr = dsIn.getTable("SYS_BM_ACT_DISP").addRow();
			dr.setString("SBA_ID", SBA_ID);
			dr.setString("SBAD_GRID", "160,74");
			dr.setFloat("SBAD_RATE", 1.0F);

			dsIn.addTable("SYS_BM_CMD");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_MTHD");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RQST");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RSLT");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PRE");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_POST");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_TYPE");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_RAW");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_CMNT");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_INDX");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_SUBS");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PREP");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_POSTP");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_INFO");
			dsIn.getTable("SYS_BM_CMD").addColumn("SBC_PROP");

			// A new service gets exactly two commands: SBC_NUM 0 as the start and 1 as the end.
			// The display rows below must use the same SBA_ID and SBC_NUM pairs.
			DataRow dr1 = dsIn.getTable("SYS_BM_CMD").addRow();
			dr1.setString("SBA_ID", SBA_ID);
			dr1.setInt("SBC_NUM", 0);
			dr1.setString("SBC_TYPE", "STRT");

			DataRow dr2 = dsIn.getTable("SYS_BM_CMD").addRow();
			dr2.setString("SBA_ID", SBA_ID);
			dr2.setInt("SBC_NUM", 1);
			dr2.setString("SBC_TYPE", "ENDD");

			dsIn.addTable("SYS_BM_CMD_DISP");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_TYPE");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_NAME");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_CELL");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_CONN");
			dsIn.getTable("SYS_BM_CMD_DISP").addColumn("SBCD_PICK");

			dr1 = dsIn.getTable("SYS_BM_CMD_DISP").addRow();
			dr1.setString("SBA_ID", SBA_ID);
			dr1.setInt("SBC_NUM", 0);
			dr1.setString("SBCD_TYPE", "START");
			dr1.setString("SBCD_NAME", "");
			dr1.setString("SBCD_CELL", "1,0");
			dr1.setString("SBCD_CONN", "XXXX");
			dr1.setString("SBCD_PICK", "F");

			dr2 = dsIn.getTable("SYS_BM_CMD_DISP").addRow();
			dr2.setString("SBA_ID", SBA_ID);
			dr2.setInt("SBC_NUM", 1);
			dr2.setString("SBCD_TYPE", "END");
			dr2.setString("SBCD_NAME", "");
			dr2.setString("SBCD_CELL", "1,6");
			dr2.setString("SBCD_CONN", "XXXX");
			dr2.setString("SBCD_PICK", "F");

			dsIn.addTable("SYS_BM_NXT");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CVAL");
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CMIN", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_CMAX", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_IDNX");
			dsIn.getTable("SYS_BM_NXT").addColumn("SE_NUM", 107);
			dsIn.getTable("SYS_BM_NXT").addColumn("SBN_DESC");

			// The single link leaves command 0 with link number 1. The SYS_BM_NXT_DISP row repeats
			// the key (SBA_ID, 0, 1).
			DataRow dr3 = dsIn.getTable("SYS_BM_NXT").addRow();
			dr3.setString("SBA_ID", SBA_ID);
			dr3.setInt("SBC_NUM", 0);
			dr3.setInt("SBN_NUM", 1);
			dr3.setString("SBN_CVAL", "0.Arc");

			dsIn.addTable("SYS_BM_NXT_DISP");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBA_ID");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBC_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBN_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_NAME");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_DOTS");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_NMPT");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBND_PICK");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SE_NUM", 107);
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBC_CNM");
			dsIn.getTable("SYS_BM_NXT_DISP").addColumn("SBN_CNM");

			DataRow dr4 = dsIn.getTable("SYS_BM_NXT_DISP").addRow();
			dr4.setString("SBA_ID", SBA_ID);
			dr4.setInt("SBC_NUM", 0);
			dr4.setInt("SBN_NUM", 1);
			dr4.setString("SBND_NAME", ":");

			dr4.setString("SBND_DOTS", "240,58;240,111;240,185;240,259;240,333;240,407;240,459");
			dr4.setString("SBND_NMPT", "0,0");
			dr4.setString("SBND_PICK", "F:1");
			dr4.setString("SBC_CNM", "bottom");

			dr4.setString("SBN_CNM", "top");

			// These tables are added with no columns and no rows.
			dsIn.addTable("SYS_BM_PRE");
			dsIn.addTable("SYS_BM_PRE_MAPP");

			dsIn.addTable("SYS_BM_POS");
			dsIn.addTable("SYS_BM_POS_MAPP");

			// The same connection is passed, so BRMet_Ins runs inside this transaction and is
			// committed only by the next line.
			dsOut = BRMet_Ins(SU_ID, dsIn, con);

			con.commit();

		} catch (SQLException sqle) {
			if(con!=null) con.rollback();
			// 23505: unique key violation
			if ("23505".equals(sqle.getSQLState())) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
			}
			else{
				throw sqle;
			}
		} catch (Exception e) {
			if(con!=null) con.rollback();
			throw e;
		} finally {
			// Resources are closed here only after the catch blocks have rolled back.
			if (rs != null) rs.close();
			if (ps != null) ps.close();
			if(con!=null) con.close();
		}
		return dsOut;
	}

	public DataSet BRMet_SelCalleeWithMessage(DataSet in) throws Exception {
		DataSet ds = null;
		Connection con = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(in, "SVC_INFO");

			con = repositoryUtil.getConnection();
			// Read uncommitted lets this lookup see rows that other transactions have not yet
			// committed.
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataRow dr = null;
			String service_id= "";
			dr = in.getTable("SVC_INFO").getRow(0);
			service_id = dr.getString("SVC_ID");

			ds = new DataSet();
			ds.addTable("SYS_METH_INFO");
			ds.getTable("SYS_METH_INFO").addColumn("SVC_ID");
			ds.getTable("SYS_METH_INFO").addColumn("SVC_ID2");
			ds.getTable("SYS_METH_INFO").addColumn("LAYER");
			ds.getTable("SYS_METH_INFO").addColumn("GRP_NAME");
			ds.getTable("SYS_METH_INFO").addColumn("COM_ID");
			ds.getTable("SYS_METH_INFO").addColumn("COM_ID2");


			// The result table starts empty and is filled by the recursive walk from service_id.
			recursiveDataSet(con,service_id, ds.getTable("SYS_METH_INFO"));
		}
		finally {
			if (con!=null) con.close();
		}
		return ds;
	}

	private void recursiveDataSet(Connection con,String service_id, DataTable dt_service ) throws Exception{
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			StringBuilder sql = new StringBuilder();
			// The four UNION ALL branches each take the same service_id, hence four bound
			// parameters. BISN, DATA and OCOM targets appear only when their action status is 'A'.
			// ERRR rows return empty strings for every column except SVC_ID and LAYER.
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SBA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SBG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SBO_ID    AS COM_ID            ");
			sql.append("     , C.SBO_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_BM_ACT B          ");
			sql.append("               ON B.SBA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SBA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_BM_OBJ C          ");
			sql.append("               ON C.SBO_ID = B.SBO_ID   ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'BISN'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SDA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SDG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SDE_ID    AS COM_ID            ");
			sql.append("     , C.SDE_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_DM_ACT B          ");
			sql.append("               ON B.SDA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SDA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_DM_ENT C          ");
			sql.append("              ON C.SDE_ID = B.SDE_ID    ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'DATA'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , B.SOA_ID2   AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , C.SOG_NAME  AS GRP_NAME          ");
			sql.append("     , C.SOC_ID    AS COM_ID            ");
			sql.append("     , C.SOC_ID2   AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append("       INNER JOIN SYS_OM_ACT B          ");
			sql.append("               ON B.SOA_ID = A.SBC_MTHD ");
			sql.append("              AND B.SOA_STAT = 'A'      ");
			sql.append("       INNER JOIN SYS_OM_CLS C          ");
			sql.append("               ON C.SOC_ID = B.SOC_ID   ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'OCOM'              ");
			sql.append(" UNION ALL                              ");
			sql.append("SELECT A.SBC_MTHD  AS SVC_ID            ");
			sql.append("     , ''          AS SVC_ID2           ");
			sql.append("     , A.SBC_TYPE  AS LAYER             ");
			sql.append("     , ''          AS GRP_NAME          ");
			sql.append("     , ''          AS COM_ID            ");
			sql.append("     , ''          AS COM_ID2           ");
			sql.append("  FROM SYS_BM_CMD A                     ");
			sql.append(" WHERE A.SBA_ID = ?                     ");
			sql.append("   AND A.SBC_TYPE = 'ERRR'              ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();
			ps.setString(1, service_id);
			ps.setString(2, service_id);
			ps.setString(3, service_id);
			ps.setString(4, service_id);

			rs = ps.executeQuery();

			// The result is fully copied and the statement closed before recursing, so each
			// recursion level holds no open cursor.
			DataTable dt = ResultSetReader.toDataTable("SYS_METH_INFO", rs);
			rs.close();
			rs = null;

			ps.close();
			ps = null;

			DataRow row = null;

			for (DataRow dr : dt.getRowArray()) {
				/********** 내부 서비스 일 경우 재귀 호출 **********/
				if("BISN".equals(dr.getString("LAYER"))) {
					// containValue scans the whole result table, so an SVC_ID2 already added from
					// any layer is skipped. Checking before recursing also stops services that
					// call each other in a cycle from recursing without end. Each service is added
					// and expanded once.
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) {
						dt_service.importRow(dr);
						recursiveDataSet(con,dr.getString("SVC_ID"), dt_service);
					}
				/********** Entity 일 경우 **********/
				}else if ("DATA".equals(dr.getString("LAYER"))){
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) dt_service.importRow(dr);
				/********** OCOM 일 경우 **********/
				}else if ("OCOM".equals(dr.getString("LAYER"))){
					if (!dt_service.containValue("SVC_ID2", dr.getString("SVC_ID2"))) dt_service.importRow(dr);
				/********** ERR 일 경우 **********/
				}else{
					String strTmp =   dr.getString("SVC_ID");
					// For ERRR rows, everything from the last colon on is dropped. For example,
					// "E01:x" becomes "E01" and "a:b:c" becomes "a:b". A value starting with ":"
					// or containing no colon is kept as is, because indexOf returns 0 or -1.
					if(strTmp.indexOf(":") > 0){
						strTmp = strTmp.substring(0 , strTmp.lastIndexOf(":"));
						dr.setString("SVC_ID",strTmp);
					}
					// Error rows have empty SVC_ID2, so they are deduplicated on the trimmed
					// SVC_ID instead.
					if (!dt_service.containValue("SVC_ID", dr.getString("SVC_ID"))) dt_service.importRow(dr);
				}
			}
		}
		finally {
			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
		}
	}

	/**
	 * Merges a table named sc_name into db. It holds one row when service_id exists and is not
	 * locked with 'P'; a NULL lock counts as unlocked. An empty table means the service is missing
	 * or protected. The caller owns con, and it is not closed here.
	 */
	public void BR_CheckServiceProtected(Connection con, DataSet db, String service_id
			, String sc_name) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;

		try {
			// A null or empty sc_name falls back to "CHECK_RLT".
			if (sc_name == null || sc_name.length() == 0) sc_name = "CHECK_RLT";

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT SBA_ID     ");
			sql.append("  FROM SYS_BM_ACT ");
			sql.append(" WHERE SBA_ID = ? ");
			sql.append("   AND (SBA_LOCK IS NULL OR SBA_LOCK <> 'P')");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();

			ps.setString(1, service_id);
			rs = ps.executeQuery();

			dt_rlt = ResultSetReader.toDataTable(sc_name, rs);
			db.merge(dt_rlt);
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	/**
	 * Merges the IDs of the component's services locked with 'P' into db under sc_name. An empty
	 * table means none are protected. The caller owns con.
	 */
	public void BR_CheckComponentHasProtectedService(Connection con
						, DataSet db, String component_id, String sc_name) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;

		try {
			if (sc_name == null || sc_name.length() == 0) sc_name = "CHECK_RLT";

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT SBA_ID                ");
			sql.append("  FROM SYS_BM_ACT A          ");
			sql.append("     , SYS_BM_OBJ B          ");
			sql.append("  WHERE A.SBO_ID = B.SBO_ID  ");
			sql.append("    AND A.SBA_LOCK = 'P'     ");
			sql.append("    AND B.SBO_ID = ?         ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();

			ps.setString(1, component_id);
			rs = ps.executeQuery();

			dt_rlt = ResultSetReader.toDataTable(sc_name, rs);
			db.merge(dt_rlt);
		} finally {
			if (rs != null) rs.close();
			if (ps != null) ps.close();
		}
	}

	/**
	 * Lists services whose SBA_LOCK equals the given userId and whose SBA_SRC is null, tagged with
	 * layer 'BR', and merges them into "SYS_METH_INFO". The parameter shadows the userId field.
	 */
	public void BR_SelCheckOut(Connection con, DataSet in
			, String userId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		DataTable dt_rlt = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT 'BR'           AS LAYER    , ");
			sql.append("        A.SBG_NAME    AS GRP_NAME , ");
			sql.append("        B.SBO_ID      AS COM_ID   , ");
			sql.append("        B.SBO_ID2     AS COM_ID2  , ");
			sql.append("        C.SBA_ID      AS ID       , ");
			sql.append("        C.SBA_ID2     AS ID2        ");
			sql.append("   FROM SYS_BM_GRP A,               ");
			sql.append("        SYS_BM_OBJ B,               ");
			sql.append("        SYS_BM_ACT C                ");
			sql.append("  WHERE A.SBG_NAME = B.SBG_NAME     ");
			sql.append("    AND B.SBO_ID   = C.SBO_ID       ");
			sql.append("    AND C.SBA_SRC IS NULL           ");
			sql.append("    AND C.SBA_LOCK = ?              ");

			ps = con.prepareStatement(sql.toString());
			ps.clearParameters();
			ps.setString(1, userId);
			rs = ps.executeQuery();
			dt_rlt = ResultSetReader.toDataTable("SYS_METH_INFO", rs);
			in.merge(dt_rlt);
		}finally{
			if (rs!=null) rs.close();
			if (ps!=null) ps.close();
		}
	}
}
