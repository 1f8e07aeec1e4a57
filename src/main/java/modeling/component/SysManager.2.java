package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

public class SysManager {

	private static RepositoryUtil repositoryUtil = null;
			
	private String userId;
	
	public DataSet MInfo_SelAllForInfoWindow(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_OPTION");
						
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			DataRow crrDataRow = p_dsInput.getTable("SEL_OPTION").getRow(0);
			
			String layer      = crrDataRow.getString("LAYER");
			String grpName    = crrDataRow.getString("GRP_NAME");
			String comId      = crrDataRow.getString("COM_ID");
			String id         = crrDataRow.getString("ID");
			String userId     = crrDataRow.getString("SU_ID");
			boolean chkSvc    = "T".equalsIgnoreCase(crrDataRow.getStringNullToEmpty("SVC"));
								
			DataSet dsOutput = new DataSet();
			switch(layer.toUpperCase()){
			case "BR":

				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);
				break;
				
			case "DA":
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForInfoWindow(conn, dsOutput, "SYS_METH_INFO", grpName, comId, id, userId, chkSvc);				
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelAllForCopyMove(DataSet p_dsInput) throws Exception {
		
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String layer = p_dsInput.getTable("SEL_USER").getRow(0).getString("LAYER");
								
			DataSet dsOutput = new DataSet();
			switch(layer){
			case "BR":
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				break;
				
			case "DA":
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForCopyMove(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelAllForOwnership(DataSet p_dsInput) throws Exception {
		
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String layer = p_dsInput.getTable("SEL_USER").getRow(0).getString("LAYER");
								
			DataSet dsOutput = new DataSet();
			switch(layer){
			case "BR":		
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));			
				
				break;
				
			case "DA":			
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));
				
				break;
				
			case "SA":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoAllForOwnership(conn, dsOutput, p_dsInput.getTable("SEL_USER"));				
				
				break;
				
			default:				
				break;
			}
			
			return dsOutput;
		
		} finally {			
			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelByUserId(DataSet p_dsInput) throws Exception {

		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_USER");

			connection = repositoryUtil.getConnection();
			connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			DataSet dsOutput = new DataSet();

			// /////////////////////////////////////////////////////
			// System_Info Table 세팅
			// /////////////////////////////////////////////////////

			this.SysInfo_Sel(connection, dsOutput);

			this.User_SelMainInfo(connection, dsOutput, null, 4444, null);

			this.Svr_SelMainInfo(connection, dsOutput, null, 4444, null);

			// /////////////////////////////////////////////////////
			// Meta 객체를 가져옴
			// /////////////////////////////////////////////////////

			String bindUserId = p_dsInput.getTable("SEL_USER").getRow(0).getString("USER_ID");

			if (!"admin".equals(bindUserId)) {

				boolean isUseSvcOwnerShip = new SysManager(this.userId).Policy_UseServiceOwnerShip();

				StringBuilder sbSQL = new StringBuilder();
				
				sbSQL.append("SELECT 'BR'               as LAYER               ");
				sbSQL.append("     , a.SBG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SBO_ID           as COM_ID              ");
				sbSQL.append("     , b.SBO_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SBO_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SBO_DESC         as COM_DESC            ");
				sbSQL.append("     , ''                 as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN c.SBA_SRC ");
				sbSQL.append("            ELSE c.SBA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN SUBSTR(c.SBA_ID2, 1, LENGTH(c.SBA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SBA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");
				sbSQL.append("     , c.SBA_NAME         as NAME                ");
				sbSQL.append("     , c.SBA_DESC         as DESCR               ");
				sbSQL.append("     , c.SBA_STAT         as STAT                ");
				sbSQL.append("     , c.SBA_STMP         as STMP                ");
				sbSQL.append("     , c.SBA_MIG          as MIG                 ");
				sbSQL.append("     , c.SBA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SBA_STAT = 'M' THEN c.SBA_ID  ");
				sbSQL.append("            ELSE c.SBA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SBA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SBA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_BM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_BM_OBJ b              ");
                sbSQL.append("                    ON b.SBG_NAME = a.SBG_NAME   ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_BM_ACT WHERE b.SBO_ID = SBO_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_BM_ACT WHERE b.SBO_ID = SBO_ID AND (SBA_LOCK is null or not (SBA_LOCK = 'P' and SBA_SVC = 'N')))) ");
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }
                sbSQL.append("       LEFT OUTER JOIN SYS_BM_ACT c              ");
                sbSQL.append("                    ON c.SBO_ID = b.SBO_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SBA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SBA_LOCK is null or not (c.SBA_LOCK = 'P' and c.SBA_SVC = 'N'))");
                
                sbSQL.append(" UNION ALL                                       ");
                
				sbSQL.append("SELECT 'DA'               as LAYER               ");
				sbSQL.append("     , a.SDG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SDE_ID           as COM_ID              ");
				sbSQL.append("     , b.SDE_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SDE_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SDE_DESC         as COM_DESC            ");
				sbSQL.append("     , b.SDE_TYPE2        as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN c.SDA_SRC ");
				sbSQL.append("            ELSE c.SDA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN SUBSTR(c.SDA_ID2, 1, LENGTH(c.SDA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SDA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");
				sbSQL.append("     , c.SDA_NAME         as NAME                ");
				sbSQL.append("     , c.SDA_DESC         as DESCR               ");
				sbSQL.append("     , c.SDA_STAT         as STAT                ");
				sbSQL.append("     , c.SDA_STMP         as STMP                ");
				sbSQL.append("     , c.SDA_MIG          as MIG                 ");
				sbSQL.append("     , c.SDA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SDA_STAT = 'M' THEN c.SDA_ID  ");
				sbSQL.append("            ELSE c.SDA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SDA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SDA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_DM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_DM_ENT b              ");
                sbSQL.append("                    ON b.SDG_NAME = a.SDG_NAME   ");
                sbSQL.append("                   AND b.SDE_TYPE2 <> 'DIAG'     ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE b.SDE_ID = SDE_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE b.SDE_ID = SDE_ID AND (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')))) ");                
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }
                sbSQL.append("       LEFT OUTER JOIN SYS_DM_ACT c              ");
                sbSQL.append("                    ON c.SDE_ID = b.SDE_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SDA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SDA_LOCK is null or not (c.SDA_LOCK = 'P' and c.SDA_SVC = 'N'))");
                
                sbSQL.append(" UNION ALL                                       ");
				
				sbSQL.append("SELECT 'SA'               as LAYER               ");
				sbSQL.append("     , a.SOG_NAME         as GRP_NAME            ");
				sbSQL.append("     , b.SOC_ID           as COM_ID              ");
				sbSQL.append("     , b.SOC_ID2          as COM_ID2             ");
				sbSQL.append("     , b.SOC_NAME         as COM_NAME            ");
				sbSQL.append("     , b.SOC_DESC         as COM_DESC            ");
				sbSQL.append("     , ''                 as COM_TYPE2           ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN c.SOA_SRC ");
				sbSQL.append("            ELSE c.SOA_ID                        ");
				sbSQL.append("        END               as ID                  ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN SUBSTR(c.SOA_ID2, 1, LENGTH(c.SOA_ID2) - 18) ");
				sbSQL.append("            ELSE c.SOA_ID2                       ");
				sbSQL.append("        END               as ID2                 ");				
				sbSQL.append("     , ''                 as DATA                ");
				sbSQL.append("     , ''                 as RQST                ");
				sbSQL.append("     , ''                 as RSLT                ");				
				sbSQL.append("     , c.SOA_NAME         as NAME                ");
				sbSQL.append("     , c.SOA_DESC         as DESCR               ");
				sbSQL.append("     , c.SOA_STAT         as STAT                ");
				sbSQL.append("     , c.SOA_STMP         as STMP                ");
				sbSQL.append("     , c.SOA_MIG          as MIG                 ");
				sbSQL.append("     , c.SOA_SVC          as SVC                 ");
				sbSQL.append("     , CASE WHEN c.SOA_STAT = 'M' THEN c.SOA_ID  ");
				sbSQL.append("            ELSE c.SOA_SRC                       ");
				sbSQL.append("        END               as SRC                 ");
				sbSQL.append("     , b.SU_ID            as COM_SU_ID           ");
				sbSQL.append("     , c.SU_ID            as SU_ID               ");
				sbSQL.append("     , c.SOA_LOCK         as LOCK                ");
				sbSQL.append("     , c.SOA_TAG          as CM_TAG              ");
                sbSQL.append("  FROM SYS_OM_GRP a                              ");
                sbSQL.append("       LEFT OUTER JOIN SYS_OM_CLS b              ");
                sbSQL.append("                    ON b.SOG_NAME = a.SOG_NAME   ");
                sbSQL.append("                   AND ( NOT EXISTS (SELECT 1 FROM SYS_OM_ACT WHERE b.SOC_ID = SOC_ID) ");
                sbSQL.append("                          OR EXISTS (SELECT 1 FROM SYS_OM_ACT WHERE b.SOC_ID = SOC_ID AND (SOA_LOCK is null or not (SOA_LOCK = 'P' and SOA_SVC = 'N')))) ");                
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    sbSQL.append("                   AND b.SU_ID = ?           ");
                }                
                sbSQL.append("       LEFT OUTER JOIN SYS_OM_ACT c              ");
                sbSQL.append("                    ON c.SOC_ID = b.SOC_ID       ");
                if(!"All".equals(bindUserId)) {
                    sbSQL.append("                   AND c.SU_ID = ?           ");
                }
                sbSQL.append("                   AND c.SOA_MOD IS NULL         ");
                sbSQL.append("   AND (c.SOA_LOCK is null or not (c.SOA_LOCK = 'P' and c.SOA_SVC = 'N'))");
				
				
				preparedStatement = connection.prepareStatement(sbSQL.toString());
				
                if(!isUseSvcOwnerShip && !"All".equals(bindUserId)) {
                    preparedStatement.setString(1, bindUserId);
                    preparedStatement.setString(2, bindUserId);
                    preparedStatement.setString(3, bindUserId);
                    preparedStatement.setString(4, bindUserId);
                    preparedStatement.setString(5, bindUserId);
                    preparedStatement.setString(6, bindUserId);
                } else if(!"All".equals(bindUserId)) {
                    preparedStatement.setString(1, bindUserId);
                    preparedStatement.setString(2, bindUserId);
                    preparedStatement.setString(3, bindUserId);
                }
				
				resultSet = preparedStatement.executeQuery();

				dsOutput.merge(ResultSetReader.toDataSet("SYS_METH_INFO", resultSet));

			}

			// /////////////////////////////////////////////////////
			// 게이트웨이 정보
			// /////////////////////////////////////////////////////

			this.Svr_SelNLBNode(connection, dsOutput, null);

			return dsOutput;

		} finally {
			
			if (resultSet != null) {
				resultSet.close();
			}
			
			if (preparedStatement != null) {
				preparedStatement.close();
			}

			if (connection != null) {
				connection.close();
			}
		}
	}
		
	public DataSet MInfo_SelBySvcId(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_SVC");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String svcId = p_dsInput.getTable("SEL_SVC").getRow(0).getString("SVC_ID");			
			String svcTp = p_dsInput.getTable("SEL_SVC").getRow(0).getString("SVC_TP");
								
			DataSet dsOutput = new DataSet();
			
			if(svcTp.contains("SA")) {				
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoBySvcId(conn, dsOutput, svcId);
				
			} else if(svcTp.contains("DA")) {
				
				DAManager daManager = new DAManager(this.userId);
				daManager.DA_SelMainInfoBySvcId(conn, dsOutput, svcId);
				
			} else if(svcTp.contains("BR")) {
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoBySvcId(conn, dsOutput, svcId);
			}
			
			return dsOutput;
		
		} finally {
			
			if( conn != null ) conn.close();
		}
	}

	public DataSet MInfo_SelByKeyword(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEARCH_COND");		    
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String bindUserId = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("USER_ID");
			String keyword = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("KEYWORD");
			
			DataSet dsOutput = new DataSet();
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR"))) {
				
				new BRManager(this.userId).BR_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			} 
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA"))) {
				
				new DAManager(this.userId).DA_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			}
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA"))) {
				
				new SAManager(this.userId).SA_SelMainInfoByKeyword(conn, dsOutput, bindUserId, keyword, null);
			}
			
			return dsOutput;
		
		} finally {			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelByKeywordForCM(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {
			
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEARCH_COND");		    
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String bindUserId = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("USER_ID");
			String keyword = p_dsInput.getTable("SEARCH_COND").getRow(0).getString("KEYWORD");
			
			DataSet dsOutput = new DataSet();
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_BR"))) {
				
				new BRManager(this.userId).BR_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			} 
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_DA"))) {
				
				new DAManager(this.userId).DA_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			}
			if("T".equalsIgnoreCase(p_dsInput.getTable("SEARCH_COND").getRow(0).getString("CHK_SA"))) {
				
				new SAManager(this.userId).SA_SelMainInfoByKeywordForCM(conn, dsOutput, bindUserId, keyword, null);
			}
			
			return dsOutput;
		
		} finally {			
			if( conn != null ) conn.close();
		}
	}
		
	public DataSet MInfo_SelNotExistForBRStep(DataSet p_dsInput) throws Exception {
		Connection conn = null;
		try {			

			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "SEL_STEP");
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String sbcType    = p_dsInput.getTable("SEL_STEP").getRow(0).getString("SBC_TYPE");
			String sbcMethod  = p_dsInput.getTable("SEL_STEP").getRow(0).getString("SBC_MTHD");
		
			DataSet dsOutput = new DataSet();
			
			switch(sbcType){
			case "BR":
			case "BISN":
			case "BISN_DISABLED":
				
				BRManager brManager = new BRManager(this.userId);
				brManager.BR_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;
					
			case "DA":
			case "DATA":
			case "DATA_DISABLED":
				
				DAManager daManager = new DAManager(this.userId);				
				daManager.DA_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;			
					
			case "SA":
			case "OCOM":
			case "OCOM_DISABLED":
				
				SAManager saManager = new SAManager(this.userId);
				saManager.SA_SelMainInfoById(conn, dsOutput, sbcMethod, null);
				break;
					
			default:
				break;

			}
					
			return dsOutput;
		
		} finally {
			
			if( conn != null ) conn.close();
		}
	}
	
	public DataSet MInfo_SelAll_Report_ByUser(DataSet p_dsInput) throws Exception {
		Connection conn = repositoryUtil.getConnection();
		Throwable e = null;

		try {
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			InputParameterChecker.ChkInParameterTblNRow(p_dsInput, "MINFO_SEL");
			String sTF = p_dsInput.getTable("MINFO_SEL").getRow(0).getString("BRDASASQL_TF");
			DataSet ds = new DataSet();

			if ("T".equals(sTF.substring(0, 1))) {
				BRManager brMgr = new BRManager(this.userId);
				brMgr.BR_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
	      
			if ("T".equals(sTF.substring(1, 2))) {
				DAManager daMgr = new DAManager(this.userId);
				daMgr.DA_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
			if ("T".equals(sTF.substring(2, 3))) {
				SAManager saMgr = new SAManager(this.userId);
				saMgr.SA_SelInOutParamInfo3(conn, ds, "IO_PARA_INFO", p_dsInput.getTable("MINFO_SEL"));
			}
			return ds;
		} catch (Throwable throwable) {
			e = throwable;

			throw throwable;
		} finally {
			if (conn != null) {
				if (e != null)
					try {
						conn.close();	
					} catch (Throwable throwable) {
						e.addSuppressed(throwable);
					} 
				else
					conn.close();
			}
		}
	}
}
