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
 * Data access for the DA-layer repository tables SYS_DM_ACT, SYS_DM_ACT_EXT, SYS_DM_CMD,
 * SYS_DM_ENT and SYS_DM_GRP. Methods given a Connection leave it open and uncommitted for the
 * caller. DAMet_ChkStepEnable, DAMet_CheckOut and DAMet_CheckIn open their own connection and
 * close it.
 */
public class DAManager 
{	
	private String userId;
	
	/**
	 * 레파지토리와의 연결 정보
	 */
	private static RepositoryUtil repositoryUtil;
    
	/**
	 * 생성한 더미 데이터 삭제
	 * @param Connection connection
	 * @return void
	 * @throws Exception
	 */
	private void deleteTestRow(Connection connection, String serviceId) 
			throws Exception
	{
		PreparedStatement preparedStatement = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM SYS_DM_TEST WHERE SDA_ID = ? ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);
		
			preparedStatement.executeUpdate();
		}
		finally
		{
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 서비스 상태 활성화 여부 확인
	 * @param Connection connection
	 * @return boolean
	 * @throws Exception
	 */
	private boolean isActionActive(Connection connection, String serviceId) 
			throws Exception 
	{
		PreparedStatement preparedStatement = null;
		ResultSet rsSet = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT C.SDA_ID, C.SDA_STAT FROM SYS_DM_ACT C WHERE C.SDA_ID = ? ");

			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);

			rsSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", rsSet);
			
			if (result.getRowCount() < 1)
			{
				// A missing action is an error rather than "not active", so callers can tell the
				// two cases apart.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			// Only SDA_STAT exactly "A" counts as active. A null status reads as empty and yields
			// false.
			return "A".equals(result.getRow(0).getStringNullToEmpty("SDA_STAT"));
		}
		finally
		{
			if (rsSet != null)
				rsSet.close();
			
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 이 스텝의 Enable 상태 결정
	 * @param DataSet inputParams
	 * @throws Exception
	 */
	public void DAMet_ChkStepEnable(DataSet inputParams) 
			throws Exception 
	{
		Connection connection = null;
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(inputParams, "SYS_DM_ACT");
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = inputParams.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getStringNullToEmpty("SDA_ID");
			
			// The order decides which error a caller sees. The existence check comes first, and
			// isActionActive itself throws ERR_METH_INVALID_ID when no row exists.
			if (isActExists(connection, serviceId) == false)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST);
			
			if (!isActionActive(connection, serviceId))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED);
		}
		finally
		{
            if (connection != null)
            	connection.close();
		}
	}

	/**
	 * 그림 그리기 위한 목적 하나의 서비스를 그리던 여러개의 서비스를 그리던 실제로 그 하위 발생되는 스펙을 모두 가지고 온다.
	 * @param	Connection connection									DB Connection
	 * @param	ArrayList<DataRow> serviceList							분석하려는 서비스 ID, 문자열 ID
	 * @param	DataSet rsTable											결과
	 * @throws 	Exception
	 */
	public void DA_SelComponentSpec(Connection connection, ArrayList<DataRow> serviceList, DataSet rsTable ) throws Exception
	{
		PreparedStatement preparedStatement = null;
		ResultSet rsSet = null;
		try
		{
			StringBuilder idArray = new StringBuilder();
			
			// 서비스 개수만큼 바인드 변수 생성
			for (int i = 0; i < serviceList.size(); i++)
			{
				idArray.append("?,");
			}
			
			// serviceList must hold at least one row. With three rows the loop builds "?,?,?," and
			// this trims it to "?,?,?"; with none, substring(0, -1) throws
			// StringIndexOutOfBoundsException before any query runs.
			StringBuilder idList = new StringBuilder(idArray.substring(0, idArray.length()-1));	// 콤마 제거

	
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT SDE_ID   AS COM_ID           ");
			sb.append("     , SDE_ID2  AS COM_ID2          ");
			sb.append("     , SDE_DESC AS COM_DESC         ");
			sb.append("     , 'DA'     AS COM_TYPE         ");
			sb.append("     , SDG_NAME AS GRP_NAME         ");
			sb.append("  FROM SYS_DM_ENT                   "); 
			sb.append(" WHERE SDE_ID2 IN (" + idList + ") ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			// idList holds every placeholder in this query, so binding starts at 1 and runs to
			// serviceList.size(). The same binding loop is repeated for the two nested queries,
			// which reuse idList. Adding another "?" to any of them means shifting these indexes.
			for (int i = 0; i < serviceList.size(); i++)
				preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
			rsSet = preparedStatement.executeQuery();
			DataTable temp = ResultSetReader.read("REP_COM_SPEC", rsSet);
			rsTable.merge(temp);
			
			// 컴포넌트가 발견되었으면, 액션을 다 긁어온다.
			if (temp.getRowCount() > 0)
			{
				// The first statement and result set are closed before the variables are
				// reassigned. The finally block only sees the last pair, so skipping this close
				// would leave earlier ones open.
				rsSet.close();
				preparedStatement.close();
			
				StringBuilder sb1 = new StringBuilder();
				sb1.append("SELECT A.SDE_ID    AS COM_ID                ");
				sb1.append("     , A.SDA_ID    AS SVC_ID                ");
				sb1.append("     , A.SDA_ID2   AS SVC_ID2               ");
				sb1.append("     , A.SDA_NAME  AS SVC_NAME              ");
				sb1.append("     , A.SDA_DESC  AS SVC_DESC              ");
				sb1.append("     , C.SDA_DATA  AS SVC_DATA              ");
				sb1.append("     , A.SDA_RQST  AS SVC_RQST              ");
				sb1.append("     , A.SDA_RSLT  AS SVC_RSLT              ");
				sb1.append("     , A.SDA_SVC   AS SVC_SVC               ");
				sb1.append("  FROM SYS_DM_ACT A                         ");
				sb1.append("       INNER JOIN                           ");
				sb1.append("       (SELECT SDE_ID                       ");
				sb1.append("          FROM SYS_DM_ENT                   ");
				sb1.append("         WHERE SDE_ID2 IN (" + idList + ") ");
				sb1.append("       ) B ON A.SDE_ID = B.SDE_ID           ");
				sb1.append("       INNER JOIN SYS_DM_ACT_EXT C          ");
				sb1.append("               ON C.SDA_ID = A.SDA_ID       ");
				sb1.append(" WHERE A.SDA_STAT = 'A'                     ");
				sb1.append("   AND A.SDA_MOD IS NULL                    ");
				// Actions are dropped only when locked as 'P' with SDA_SVC = 'N'. The step query
				// below drops every 'P' lock, so a 'P'-locked action with another SDA_SVC value
				// appears in REP_SVC_SPEC without its steps in REP_QRY_SPEC. Keep the two filters
				// in step if that pairing matters.
				sb1.append("   AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N')) ");

				preparedStatement = connection.prepareStatement(sb1.toString());
				preparedStatement.clearParameters();
				for (int i = 0; i < serviceList.size(); i++)
					preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
				rsSet = preparedStatement.executeQuery();
				DataTable temp1 = ResultSetReader.read("REP_SVC_SPEC", rsSet);
				rsTable.merge(temp1);
				
				// 스텝이 발견되었으면, 스텝을 다 긁어온다.
				if (temp1.getRowCount() > 0)
				{
					rsSet.close();
					preparedStatement.close();				
					
					StringBuilder sb2 = new StringBuilder();
					sb2.append("SELECT A.SDA_ID                             ");
					sb2.append("     , A.SDC_SEQ                            ");
					sb2.append("     , A.SDC_PARA                           ");
					sb2.append("     , A.SDC_ADHOC                          ");
					sb2.append("  FROM SYS_DM_CMD A                         ");
					sb2.append(" INNER JOIN SYS_DM_ACT B                    ");
					sb2.append("    ON A.SDA_ID = B.SDA_ID                  ");
					sb2.append("   AND B.SDA_STAT = 'A'                     ");
					// DA액션그리기에서 모딩된 DA액션은 빼야 한다.
					sb2.append("   AND B.SDA_MOD IS NULL                    ");
					// 개발자가 수정한 액션은 빼야한다.
					sb2.append("   AND (B.SDA_LOCK IS NULL OR B.SDA_LOCK <> 'P') ");
					sb2.append(" INNER JOIN                                 ");
					sb2.append("       (SELECT SDE_ID                       ");
					sb2.append("          FROM SYS_DM_ENT                   ");
					sb2.append("         WHERE SDE_ID2 IN (" + idList + ") ");
					sb2.append("       ) C ON B.SDE_ID = C.SDE_ID           ");

					preparedStatement = connection.prepareStatement(sb2.toString());
					preparedStatement.clearParameters();
					for (int i = 0; i < serviceList.size(); i++)
						preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
					rsSet = preparedStatement.executeQuery();
					DataTable temp2 = ResultSetReader.read("REP_QRY_SPEC", rsSet);
					rsTable.merge(temp2);
				}
			}
		}
		finally
		{
			if (rsSet != null)
				rsSet.close();
		
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 입력 스펙에서 값을 바꾼후에 그 값을 반영시킨다.
	 * @param Connection connection					DB Connection
	 * @param DataSet inParameters					입력 파라메터
	 */
	protected void DAMet_UpdDefault(Connection connection, DataSet inParameters)
	        throws Exception
	{	
		updateAction(connection, inParameters);
		deleteAction(connection, inParameters);
	}
	
	/**
	 * 액션과 액션별 기능요소를 조회한다.
	 * @param Connection connection					DB Connection
	 * @param String serviceId						액션 ID
	 * @param DataSet outData						출력 파라메터
	 */
	protected void DAMet_SelDefaultForManager(Connection connection, String serviceId, DataSet outData)
	        throws Exception
	{
	    selActWithData(connection, serviceId, outData);
	    selCmdByAct(connection, serviceId, outData);
	}

	/**
	 * 액션/액션데이터를 조회한다.
	 * @param Connection connection									DB Connection
	 * @param String serviceId										액션 ID
	 * @param DataSet outData										출력 파라메터
	 */
	private void selActWithData(Connection connection, String serviceId, DataSet outData) throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            // The inner join returns an action only when it has a SYS_DM_ACT_EXT row, so a missing
            // extension row yields no SYS_DM_ACT data at all.
            sb.append("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID = ?  ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, serviceId);

            rsSet = preparedStatement.executeQuery();
            DataTable temp = ResultSetReader.read("SYS_DM_ACT", rsSet);
            outData.merge(temp);

            // 수정모드 액션 분기
            if (temp.getRowCount() > 0) 
            {
            	String svc_mod = temp.getRow(0).getString("SDA_STAT");
                
            	// The branch tests SDA_STAT, not SDA_MOD, despite the variable name.
            	if("M".equals(svc_mod))
            	{
            		// SDA_ID2 에 붙은 수정모드 표식 문자열 제거
            		DataRow tempRow = temp.getRow(0);
                    String tempSdaId2 = tempRow.getString("SDA_ID2");
                    // replaceAll treats its first argument as a regular expression. This marker
                    // has only letters, digits and underscores, so it matches literally. A marker
                    // with regex metacharacters would need replace instead. Only row 0 is
                    // stripped.
                    tempSdaId2 = tempSdaId2.replaceAll("_MOD0123456789MOD_", "");
                    tempRow.setString("SDA_ID2", tempSdaId2);
            	}
            }
        }
        finally
        {
        	if (rsSet != null)
        		rsSet.close();
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션별 기능요소를 조회한다.
	 * @param Connection connection									DB Connection
	 * @param String serviceId										액션 ID
	 * @param DataSet outData										출력 파라메터
	 */
	private void selCmdByAct(Connection connection, String serviceId, DataSet outData)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {
        	StringBuilder sb = new StringBuilder();
        	// With a single SDA_ID bound, rows effectively come back in SDC_SEQ order.
        	sb.append("SELECT * FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDA_ID, SDC_SEQ   ");
        	
            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, serviceId);

            rsSet = preparedStatement.executeQuery();
            DataTable temp = ResultSetReader.read("SYS_DM_CMD", rsSet);
            outData.merge(temp);
        }
        finally
        {
        	if (rsSet != null)
        		rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션 문자열 ID로 액션과 액션별 기능요소를 조회한다.
	 * @param Connection connection				DB Connection
	 * @param String id							액션 문자열 ID
	 * @param DataSet outData					출력 파라메터
	 */
	protected void DAMet_SelDefaultForManagerById2(Connection connection, String id, DataSet outData)
	        throws Exception
	{
	    selActById2(connection, id, outData);		        
		String act_id = "";
		// Only the first matching action's SDA_ID is used. selCmdByAct still runs when no action
		// row was found.
		if (outData.getTable("SYS_DM_ACT").getRowCount() > 0)
		{
			act_id = outData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
		}
		selCmdByAct(connection, act_id, outData);
	}

	/**
	 * SysDmAct 테이블의 정보를 조회한다.
	 * @param Connection connection
	 * @param String id
	 * @param DataSet outData
	 */
	private void selActById2(Connection connection, String id, DataSet outData) throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, id);

            rsSet = preparedStatement.executeQuery();
            outData.merge(ResultSetReader.read("SYS_DM_ACT", rsSet));
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 그룹의 리스트를 가져온다.
	 * @param Connection connection						DB Connection
	 * @return DataTable groups							조회된 그룹 리스트
	 * @throws Exception
	 */
	public DataTable DAGrp_Sel(Connection connection)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDG_NAME FROM SYS_DM_GRP ORDER BY SDG_NAME");

            preparedStatement = connection.prepareStatement(sb.toString());

            rsSet = preparedStatement.executeQuery();
            DataTable groups = ResultSetReader.read("SYS_DM_GRP", rsSet);
			return groups;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 그룹별 컴포넌트를 조회한다.
	 * @param Connection connection								 DB Connection
	 * @param DataSet inParameters								 입력 파라메터
	 * @return DataTable components								 조회된 컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DACom_Sel_Comp(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {
        	// Ensures SEL_GRP has a row before row 0 is read below.
        	InputParameterChecker.ChkInParameterTblNRow(inParameters, "SEL_GRP");

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDE_ID2 AS COM_NAME FROM SYS_DM_ENT WHERE SDG_NAME = ? ORDER BY SDE_ID2 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();

            String param = inParameters.getTable("SEL_GRP").getRow(0).getStringNullToEmpty("GROUP");
            preparedStatement.setString(1, param);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("SYS_COM", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션과 컴포넌트 정보를 조회한다.
	 * @param Connection connection								DB Connection
	 * @param DataSet inParameters								입력 파라메터
	 * @return DataTable components								조회된 액션/컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompare(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
        	String sel_grp = inParameters.getTable("COMP_SEL").getRow(0).getString("GRP_NAME");
        	String sel_com = inParameters.getTable("COMP_SEL").getRow(0).getString("COM_NAME");
                        
            StringBuilder sb = new StringBuilder();
            
            sb.append("SELECT 'DA'       AS LAYER    ");
            sb.append("     , B.SDG_NAME AS GRP_NAME ");
            sb.append("     , B.SDE_ID2  AS COM_ID2  ");
            sb.append("     , B.SDE_ID   AS COM_ID   ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2  ");
            sb.append("     , A.SDA_ID   AS SVC_ID   ");
            sb.append("     , A.SDA_STMP AS SVC_STMP ");
            sb.append("  FROM SYS_DM_ACT A           ");
            sb.append("     , SYS_DM_ENT B           ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID    ");
            sb.append("   AND A.SDA_STAT = 'A'       ");
            sb.append("   AND B.SDG_NAME = ?         ");
            // The component filter and its bind at index 2 are added under the same condition. The
            // group is always bound at index 1. A null or empty COM_NAME returns every active
            // action in the group. A null GRP_NAME binds SQL NULL, which equals nothing, so no
            // rows come back.
            if(sel_com!=null && sel_com.length()>0)
    			sb.append("   AND B.SDE_ID2 = ?                  ");
            sb.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, sel_grp);
            if(sel_com!=null && sel_com.length()>0)
    			preparedStatement.setString(2, sel_com);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션과 컴포넌트 정보를 조회한다.
	 * 
	 * @param Connection connection								DB Connection
	 * @param DataSet inParameters								입력 파라메터
	 * @return DataTable components								조회된 액션/컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompareById2(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'       AS LAYER    ");
            sb.append("     , B.SDG_NAME AS GRP_NAME ");
            sb.append("     , B.SDE_ID2  AS COM_ID2  ");
            sb.append("     , B.SDE_ID   AS COM_ID   ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2  ");
            sb.append("     , A.SDA_ID   AS SVC_ID   ");
            sb.append("     , A.SDA_STMP AS SVC_STMP ");
            sb.append("  FROM SYS_DM_ACT A           ");
            sb.append("     , SYS_DM_ENT B           ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID    ");
            sb.append("   AND A.SDA_ID2 = ?          ");
            sb.append("   AND A.SDA_STAT = 'A'       ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            // COMP_SEL must hold at least one row. It is read directly, without the
            // InputParameterChecker call used elsewhere.
            preparedStatement.setString(1, inParameters.getTable("COMP_SEL").getRow(0).getString("SVC_ID2"));

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션 ID로 액션과 컴포넌트 정보를 조회한다.
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompareById(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'       AS LAYER     ");
            sb.append("     , B.SDG_NAME AS GRP_NAME  ");
            sb.append("     , B.SDE_ID2  AS COM_ID2   ");
            sb.append("     , B.SDE_ID   AS COM_ID    ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2   ");
            sb.append("     , A.SDA_ID   AS SVC_ID    ");
            sb.append("     , A.SDA_STMP AS SVC_STMP  ");
            sb.append("  FROM SYS_DM_ACT A            ");
            sb.append("     , SYS_DM_ENT B            ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID     ");
            sb.append("   AND A.SDA_ID = ?            ");
            sb.append("   AND A.SDA_STAT = 'A'        ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            // Same precondition as the SDA_ID2 variant: row 0 of COMP_SEL must exist and carry
            // SVC_ID.
            preparedStatement.setString(1, inParameters.getTable("COMP_SEL").getRow(0).getString("SVC_ID"));

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 기능요소 조회한다.
	 * @param Connection connection										DB Connection
	 * @param String ext_qry_id											액션 문자열 ID
	 * @return DataTable components										조회된 기능요소 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_CMD_ForCompare(Connection connection, String ext_qry_id)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            // ORDER BY 1,2,3 sorts on the first three columns of SYS_DM_CMD in table-definition
            // order. Reordering that table's columns changes the sort.
            sb.append("SELECT B.* FROM SYS_DM_ACT A INNER JOIN SYS_DM_CMD B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? AND A.SDA_STAT = 'A' ORDER BY 1,2,3 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, ext_qry_id);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_STEP_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 서비스 체크 아웃
	 * 
	 * @param userID
	 * @param inData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_CheckOut(String userID, DataSet inData) throws Exception
	{
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		ResultSet resultSet = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(inData, "SYS_DM_ACT");
			
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = inData.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getString("SDA_ID");
			
            // checkNotLocked runs before the lock is read, so whatever it throws wins over the
            // lock logic below.
            checkNotLocked(connection, serviceId);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SDA_MOD, SDA_LOCK ");
			sb.append("  FROM  SYS_DM_ACT        ");
			sb.append(" WHERE  SDA_ID = ?        ");

			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);

			resultSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			// A missing action aborts before any lock is written, and the catch block rolls back.
			if ( result.getRowCount() < 1 )
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			resultSet.close();
			preparedStatement.close();

        	String lockID = result.getRow(0).getStringNullToEmpty("SDA_LOCK");
			// The lock is taken only when SDA_LOCK is empty or "F" in any case. Any other value
			// counts as a holder's user ID.
			if ( "".equals(lockID) || "F".equalsIgnoreCase(lockID) )
			{
				String modID = result.getRow(0).getStringNullToEmpty("SDA_MOD");
				
	            // When SDA_MOD names a modified copy, one update locks both the action and that
	            // copy, so both rows stay locked together.
	            preparedStatement = connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = ? WHERE SDA_ID IN (?, ?) ");
	            preparedStatement.clearParameters();
	            preparedStatement.setString(1, userID);
	            preparedStatement.setString(2, serviceId );
	            preparedStatement.setString(3, modID);
	            preparedStatement.executeUpdate();
	            
	            // From here on the returned data is selected by the modified copy's ID rather than
	            // the requested one.
	            if (!"".equals(modID))
	            	serviceId = modID;
			}
			else
			{
				// A service held by another user is not an error. The caller still gets the action
				// data, committed unchanged, and only the log records the refusal.
				LogWriter.WriteWarningLog("DAManager", "Service is checked out by other user! (" + serviceId + " : " + lockID + ")", LogWriter.MSG_TYPE.WARNING);
			}
			
			DataSet locked = new DataSet();
            selectActions(connection, locked, null, 22, 1111, serviceId, userID);

			//checkOut 끝나고 Commit
            connection.commit();
            
            return locked;
		}
		catch(Exception e)
		{
			//Exception 발생 시 Rollback 처리
			if( connection != null )
				connection.rollback();
			throw e;
		}
		finally
		{
			if (resultSet != null)
				resultSet.close();
		
			if (preparedStatement != null)
				preparedStatement.close();
			
			if( connection != null )
				connection.close();
		}
	}

	/**
	 * 서비스 체크 인
	 * 
	 * @param userId
	 * @param modifyData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_CheckIn(String userId, DataSet modifyData) throws Exception
	{
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		
		try
        {
			InputParameterChecker.ChkInParameterTblNRow(modifyData, "SYS_DM_ACT");
			
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = modifyData.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getString("SDA_ID");
			
			checkNotLocked(connection, serviceId);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SDA_MOD, SDA_LOCK ");
			sb.append("  FROM  SYS_DM_ACT        ");
			sb.append(" WHERE  SDA_ID = ?        ");

			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId); 

			resultSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			if ( result.getRowCount() < 1 )
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

        	String lockID = result.getRow(0).getStringNullToEmpty("SDA_LOCK");
			if ( (lockID == null) || ("".equals(lockID)) || ("F".equalsIgnoreCase(lockID)) )
			{
				LogWriter.WriteWarningLog("DAManager", "Service is not checked out! (" + serviceId + ")", LogWriter.MSG_TYPE.WARNING);
			}
			else
			{
				// The holder must match userId ignoring case before the lock is cleared.
				// assertNotCheckedOutByOther compares with case. A mismatch only logs a warning,
				// and the data is still returned and committed.
				if (!userId.equalsIgnoreCase(lockID))
				{
					LogWriter.WriteWarningLog("DAManager", "Service is checked out by other user! (" + serviceId + " : " + lockID + ")", LogWriter.MSG_TYPE.WARNING);
				}
				else
				{
					String modID = result.getRow(0).getStringNullToEmpty("SDA_MOD");
					
					// Clears the lock on the action and on its modified copy in the same
					// statement, mirroring the check-out update.
					preparedStatement = connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = null WHERE SDA_ID IN (?, ?) ");
					preparedStatement.clearParameters();
					preparedStatement.setString(1, serviceId);
					preparedStatement.setString(2, modID);
					preparedStatement.executeUpdate();
		            
		            if (!"".equals(modID))
		            	serviceId = modID;
				}
			}
			
			DataSet locked = new DataSet();
			selectActions(connection, locked, null, 22, 1111, serviceId, userId);

			//checkIn 끝나고 Commit
			connection.commit();
            
            return locked;
        }
		catch(Exception e)
		{
			//Exception 발생 시 Rollback 처리
			if( connection != null )
				connection.rollback();
			throw e;
		}
		finally
		{
			if( connection != null )
				connection.close();
		}
	}
	
	/**
	 * 상태변경 전 체크아웃 유저 검증
	 *   - 다른 관리자에 의해 이미 체크아웃된 상태가 아닌 경우만 허용함
	 */
	private void assertNotCheckedOutByOther(Connection connection, String serviceId, String userId) throws Exception
	{
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT SDA_LOCK FROM SYS_DM_ACT WHERE SDA_ID = ? ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);
		
			resultSet = preparedStatement.executeQuery();
			DataTable checkOutResult = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			if(checkOutResult.getRowCount() < 1)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			
			String checkOutUser = checkOutResult.getRow(0).getString("SDA_LOCK");
			
			// This passes when SDA_LOCK is null, "F" in any case, or exactly equal to userId
			// (case-sensitive). Any other holder raises ERR_CHECKOUT carrying that holder's ID,
			// and a missing row raises ERR_METH_INVALID_ID.
			if (checkOutUser != null && !"F".equalsIgnoreCase(checkOutUser))
			{
				if(!checkOutUser.equals(userId))
				{
					// 체크아웃 처리중
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_CHECKOUT, checkOutUser, true);
				}
			}
		}
		finally
		{
			if (resultSet != null)
				resultSet.close();
			
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
}
