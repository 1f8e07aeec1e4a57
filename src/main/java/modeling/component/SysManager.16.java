package modeling.component;
import common.LogWriter;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import repository.RepositoryUtil;

public class SysManager {

	private static RepositoryUtil repositoryUtil = null;

	public boolean GenerateXml(DataSet input) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			String nLayer = input.getTable("SYS_XML_INF").getRow(0).getString("LAYER");
			String cID    = input.getTable("SYS_XML_INF").getRow(0).getString("COM_ID");
			String sPath  = input.getTable("SYS_XML_INF").getRow(0).getString("DIRECTORY"); // Export Directory;

			int i;
			String ID, ID2;

			File lDirFile = new File( sPath);
			if( !lDirFile.exists()) {
				sPath = System.getProperty("BIZACTOR_HOME") + "/ServiceMetaInfo/";
				lDirFile = new File( sPath);
				if( ! lDirFile.exists())
					lDirFile.mkdirs();
			}

			conn = repositoryUtil.getConnection();

			StringBuilder sbSql = new StringBuilder();

			if( nLayer.equals("BR")) {
				sbSql.append("SELECT  'BR' AS LAYER,");
				sbSql.append("        A.SBG_NAME AS GRP_NAME,");
				sbSql.append("        B.SBO_ID AS COM_ID,");
				sbSql.append("        B.SBO_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SBO_NAME IS NULL THEN '' ELSE B.SBO_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SBO_DESC IS NULL THEN '' ELSE B.SBO_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SBA_ID AS ID,");
				sbSql.append("        C.SBA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SBA_NAME IS NULL THEN '' ELSE C.SBA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SBA_DESC IS NULL THEN '' ELSE C.SBA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_BM_GRP A");
				sbSql.append("  INNER JOIN SYS_BM_OBJ B ON (A.SBG_NAME = B.SBG_NAME)");
				sbSql.append("  INNER JOIN SYS_BM_ACT C ON (B.SBO_ID = C.SBO_ID)");
				sbSql.append("  WHERE C.SBO_ID = ?");
				sbSql.append("  ORDER BY C.SBA_ID2");

			} else if( nLayer.equals("DA")) {
				sbSql.append("SELECT  'DA' AS LAYER,");
				sbSql.append("        A.SDG_NAME AS GRP_NAME,");
				sbSql.append("        B.SDE_ID AS COM_ID,");
				sbSql.append("        B.SDE_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SDE_NAME IS NULL THEN '' ELSE B.SDE_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SDE_DESC IS NULL THEN '' ELSE B.SDE_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SDA_ID AS ID,");
				sbSql.append("        C.SDA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SDA_NAME IS NULL THEN '' ELSE C.SDA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SDA_DESC IS NULL THEN '' ELSE C.SDA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_DM_GRP A");
				sbSql.append("  INNER JOIN SYS_DM_ENT B ON (A.SDG_NAME = B.SDG_NAME)");
				sbSql.append("  INNER JOIN SYS_DM_ACT C ON (B.SDE_ID = C.SDE_ID)");
				sbSql.append("  WHERE C.SDE_ID = ?");
				sbSql.append("  ORDER BY C.SDA_ID2");

			} else if( nLayer.equals("SA")) {
				sbSql.append("SELECT  'SA' AS LAYER,");
				sbSql.append("        A.SOG_NAME AS GRP_NAME,");
				sbSql.append("        B.SOC_ID AS COM_ID,");
				sbSql.append("        B.SOC_ID2 AS COM_ID2,");
				sbSql.append("        CASE WHEN B.SOC_NAME IS NULL THEN '' ELSE B.SOC_NAME END AS COM_NAME,");
				sbSql.append("        CASE WHEN B.SOC_DESC IS NULL THEN '' ELSE B.SOC_DESC END AS COM_DESC,");
				sbSql.append("        C.SU_ID AS SU_ID,");
				sbSql.append("        C.SOA_ID AS ID,");
				sbSql.append("        C.SOA_ID2 AS ID2,");
				sbSql.append("        CASE WHEN C.SOA_NAME IS NULL THEN '' ELSE C.SOA_NAME END AS NAME,");
				sbSql.append("        CASE WHEN C.SOA_DESC IS NULL THEN '' ELSE C.SOA_DESC END AS DESCR");
				sbSql.append("  FROM  SYS_OM_GRP A");
				sbSql.append("  INNER JOIN SYS_OM_CLS B ON (A.SOG_NAME = B.SOG_NAME)");
				sbSql.append("  INNER JOIN SYS_OM_ACT C ON (B.SOC_ID = C.SOC_ID)");
				sbSql.append("  WHERE C.SOC_ID = ?");
				sbSql.append("  ORDER BY C.SOA_ID2");
			}

			pstmt = conn.prepareStatement(sbSql.toString());
			pstmt.setString(1, cID);

			rs    = pstmt.executeQuery();
			DataTable tInfo = ResultSetReader.readTable("SRVC_INFO", rs);
			rs.close();   rs    = null;
			pstmt.close();pstmt = null;

			DataTable tAI = new DataTable("");
			for (DataRow dr0 : tInfo.getRowArray()) {

				ID = dr0.getString("ID").trim();
				ID2= dr0.getString("ID2").trim();

				// ID 에 "_MOD" 가 포함된 서비스는 제외
				i = ID.indexOf("_MOD");
				if( i > 0)
					continue;

				sbSql = new StringBuilder();
				switch( nLayer) {
				case "BR" :
					sbSql.append("Select Distinct b.SBA_ID2 AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append(" inner join sys_bm_act b on (a.sbc_mthd = b.sba_id) ");
					sbSql.append(" where a.sbc_type = 'BISN' ");
					sbSql.append("   and a.sba_id = ? ");
					sbSql.append(" UNION ");
					sbSql.append("Select Distinct b.SDA_ID2  AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append(" inner join sys_dm_act b on (a.sbc_mthd = b.sda_id) ");
					sbSql.append(" where a.sbc_type = 'DATA' ");
					sbSql.append("   and a.sba_id = ? ");
					sbSql.append(" UNION ");
					sbSql.append("Select Distinct b.SOA_ID2  AS ID2 ");
					sbSql.append("  from sys_bm_cmd a ");
					sbSql.append("  inner join sys_om_act b on (a.sbc_mthd = b.soa_id) ");
					sbSql.append("  where a.sbc_type = 'OCOM' ");
					sbSql.append("    and a.sba_id = ? ");

					pstmt = conn.prepareStatement(sbSql.toString());
					pstmt.setString(1, ID);
					pstmt.setString(2, ID);
					pstmt.setString(3, ID);
					rs    = pstmt.executeQuery();
					tAI = ResultSetReader.readTable("ADD_INFO", rs);
					break;
				
				case "DA" :
					sbSql.append("SELECT SDC_ADHOC");
					sbSql.append("  FROM SYS_DM_CMD ");
					sbSql.append(" WHERE SDA_ID = ? ");

					pstmt = conn.prepareStatement(sbSql.toString());
					pstmt.setString(1, ID);
					rs    = pstmt.executeQuery();
					tAI = ResultSetReader.readTable("ADD_INFO", rs);
					break;
				}

				if( rs != null) { rs.close(); rs = null; }
				if( pstmt != null) { pstmt.close(); pstmt = null; }

				// 서비스 xml 생성
		        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		        Document doc = dBuilder.newDocument();
		        
		        // start of XML
		        Element lMsgElement = doc.createElement("BizActorService");
		        doc.appendChild(lMsgElement);
		        
		        Element nodeElement = doc.createElement("Layer");
		      	nodeElement.appendChild(doc.createTextNode(dr0.getString("LAYER")));
		        lMsgElement.appendChild(nodeElement);
	
		        nodeElement = doc.createElement("Group");
		        lMsgElement.appendChild(nodeElement);
	
		        Element groupElement = doc.createElement("GroupName");
		      	groupElement.appendChild(doc.createTextNode(dr0.getString("GRP_NAME")));
		        nodeElement.appendChild(groupElement);
	
		        nodeElement = doc.createElement("Component");
		        lMsgElement.appendChild(nodeElement);
		        
				Element childElement = doc.createElement("ComponentId");
				childElement.appendChild(doc.createTextNode(dr0.getString("COM_ID2")));
		        nodeElement.appendChild(childElement);

		        childElement = doc.createElement("ComponentName");
		      	childElement.appendChild(doc.createTextNode(dr0.getString("COM_NAME")));
		        nodeElement.appendChild(childElement);

		        childElement = doc.createElement("ComponentDesc");
		      	childElement.appendChild(doc.createCDATASection(dr0.getString("COM_DESC")));
		        nodeElement.appendChild(childElement);

			    childElement = doc.createElement("UserId");
			  	childElement.appendChild(doc.createTextNode(dr0.getString("SU_ID")));
				nodeElement.appendChild(childElement);

				nodeElement = doc.createElement("Service");
		        lMsgElement.appendChild(nodeElement);

				Element subElement = doc.createElement("ServiceId");
		      	subElement.appendChild(doc.createTextNode(dr0.getString("ID2")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("ServiceName");
				subElement.appendChild(doc.createTextNode(dr0.getString("NAME")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("ServiceDesc");
				subElement.appendChild(doc.createCDATASection(dr0.getString("DESCR")));
		        nodeElement.appendChild(subElement);

				subElement = doc.createElement("UserId");
		      	subElement.appendChild(doc.createTextNode(dr0.getString("SU_ID")));
		        nodeElement.appendChild(subElement);

				Element menuElement = null;
				switch( nLayer) {
				case "BR" :
					menuElement = doc.createElement("Dependency");
					lMsgElement.appendChild(menuElement);
					for (DataRow dr1 : tAI.getRowArray()) {
				        childElement = doc.createElement("ServiceId");  
					    childElement.appendChild(doc.createTextNode(dr1.getString("ID2")));  
					    menuElement.appendChild(childElement);
				    }
					break;

				case "DA" :
					menuElement = doc.createElement("SQL");
					StringBuilder sbAdhoc = new StringBuilder();

					for( DataRow dr1 : tAI.getRowArray())
						sbAdhoc.append(dr1.getString("SDC_ADHOC") + "");
			        menuElement.appendChild(doc.createCDATASection( sbAdhoc.toString()));  
			        lMsgElement.appendChild(menuElement);
					break;
				}

		        // create folder by layer
				lDirFile = new File( sPath + dr0.getString("LAYER").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				lDirFile = new File( lDirFile, dr0.getString("GRP_NAME").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				lDirFile = new File( lDirFile, dr0.getString("COM_ID2").trim());
				if( ! lDirFile.exists())
					lDirFile.mkdirs();

				File file = new File( lDirFile, ID2 + ".xml");
				FileOutputStream fop    = new FileOutputStream(file);
		            
	            TransformerFactory tf = TransformerFactory.newInstance();
	            Transformer transformer;
				transformer = tf.newTransformer();
	            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
	            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	            transformer.transform(new DOMSource(doc), new StreamResult(fop));
	            fop.close();
	        }
		
			return true;

		} finally {
			if ( rs    != null) rs.close();
			if ( pstmt != null) pstmt.close();
			if( conn != null) conn.close();
		}
	}

	public DataSet Home_Sel() throws Exception {

		DataSet retDs = new DataSet();	

		DataTable outTable = retDs.addTable("SYS_HOME");
		outTable.addColumn("DIRECTORY");

		DataRow outRow = outTable.addRow();
		outRow.setString("DIRECTORY", System.getProperty("BIZACTOR_HOME"));

		return retDs;
	}

	public DataSet RLog_Sel(DataSet input) throws Exception {

		DataSet retDs;
		String sDirectory;
		String[] files;
		
		retDs = new DataSet();	

		DataTable outTable = retDs.addTable("SYS_RLOG_FILE");
		outTable.addColumn("FILENAME");
		outTable.addColumn("FILEFULLPATH");

		sDirectory = input.getTable("SYS_RLOG_PATH").getRow(0).getString("DIRECTORY");
		if( sDirectory.endsWith("\\") || sDirectory.endsWith("/"))
			sDirectory = sDirectory.substring(0, sDirectory.length()-1);

		File dirAll = new File(sDirectory );
		if( dirAll.exists() && dirAll.isDirectory()) {
			files = dirAll.list();
			assert files != null;

			for (String fileName: files)
			{
				// "RunningServerWarning_" 로 시작하는 로그 파일 이외의 파일은 제외한다.
				if(!fileName.startsWith("RunningServerWarning_") || !fileName.toLowerCase().endsWith(".log"))
					continue;

				DataRow outRow = outTable.addRow();

				outRow.setString("FILENAME", fileName);
				outRow.setString("FILEFULLPATH", sDirectory+"/"+fileName);
			}
		}
		return retDs;
	}

	public DataSet RLog_SelNew(DataSet input) throws Exception {

		String logPath = System.getProperty("BIZACTOR_HOME") + File.separator + "Log";

		DataSet retDs = new DataSet();

		DataTable outTable = retDs.addTable("EVENT_LIST");
		outTable.addColumn("LOGDISPLAYNAME");
		outTable.addColumn("LOG");

		File dirAll = new File(logPath );

		if( dirAll.exists() && dirAll.isDirectory()) {

			String[] files = dirAll.list();
			assert files != null;

			for (String fileName: files) {
				for(LogWriter.SERVER_TYPE st : LogWriter.SERVER_TYPE.values()) {

					// 서버 타입 접두어로 시작하는 로그 파일 이외의 파일은 제외한다.
					if(!fileName.startsWith(st.getPrefix()) || !fileName.toLowerCase().endsWith(".log"))
						continue;

					DataRow outRow = outTable.addRow();

					outRow.setString("LOGDISPLAYNAME", fileName);
					outRow.setString("LOG", logPath+"/"+fileName);
					break;
				}
			}
		}

		DataTable dtEvent = retDs.addTable("EVENT_TYPE_LIST");
		dtEvent.addColumn("TYPEDISPLAYNAME");
		dtEvent.addColumn("TYPE");

		DataRow dtRow = dtEvent.addRow();
		dtRow.setString("TYPEDISPLAYNAME", "All");
		dtRow.setString("TYPE", "");

		DataRow outRow;
		for(LogWriter.MSG_TYPE mt : LogWriter.MSG_TYPE.values()) {
			outRow = dtEvent.addRow();
			outRow.setString("TYPEDISPLAYNAME", mt.toString());
			outRow.setString("TYPE", mt.toString());
		}

		return retDs;
	}

	public DataSet AnalyzeLog(DataSet input) throws Exception {
		
		Connection conn 			= null;
		PreparedStatement pstmt 	= null;
		ResultSet rs 				= null;
		DataTable infoTable 		= null;
		BufferedReader br 			= null;
		String line                 = null;
		String type 				= null;
		StringBuilder sbSql 		= null;
		DataSet retDs 				= null;
		DataRow dr 					= null;
		  String[] regEx = {"Calling service", "Converting resultset",
	                "Combining UNION ALL"};
		
		try {
			String sDirectory = input.getTable(0).getRow(0).getString("fileLoc");
			retDs = new DataSet();	
			DataTable outTable = new DataTable("SYS_RLOG_INFO");
			outTable.addColumn("WARNING_TYPE");
			outTable.addColumn("DATE");
			outTable.addColumn("SERVICE_NAME");
			outTable.addColumn("SU_ID");
			
			File logFile = new File(sDirectory);
			String logName = logFile.getName();
			if(!logName.startsWith("RunningServerWarning_") || !logName.toLowerCase().endsWith(".log"))
				throw new FileNotFoundException(sDirectory);

			conn = repositoryUtil.getConnection();
			br = new BufferedReader(new FileReader(logFile));
			
			String prevServiceName = "";
			while ((line = br.readLine()) != null)   {
				for(int i = 0;i<regEx.length;i++){
					if(line.contains("ERROR") || line.contains("WARNING")){
						final boolean matchLine = Pattern.compile(regEx[i])
				                .matcher(line).find();
						if(matchLine){
							if(rs != null) {
								rs.close(); rs = null;
							}
							if(pstmt != null) {
								pstmt.close(); pstmt = null;
							}

							if( infoTable != null) {
								infoTable.clear();
							}

							String date = line.substring(line.indexOf(":")+1,line.indexOf(":")+24).trim();
							String serviceName = line.substring(line.lastIndexOf("(")+1,line.length()-1).trim();
							
							sbSql = new StringBuilder();
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_BM_ACT ");
							sbSql.append(" WHERE SBA_ID2 = ? ");
							sbSql.append("UNION ALL ");
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_DM_ACT ");
							sbSql.append(" WHERE SDA_ID2 = ? ");
							sbSql.append("UNION ALL ");
							sbSql.append("SELECT SU_ID ");
							sbSql.append("  FROM SYS_OM_ACT ");
							sbSql.append(" WHERE SOA_ID2 = ? ");
							
							pstmt = conn.prepareStatement(sbSql.toString());
							pstmt.setString(1, serviceName);
							pstmt.setString(2, serviceName);
							pstmt.setString(3, serviceName);
							rs = pstmt.executeQuery();
							infoTable   = ResultSetReader.readTable("empty", rs);
							
							dr = outTable.addRow();
							dr.setObject("WARNING_TYPE",regEx[i] );
							dr.setObject("DATE",date);
							dr.setObject("SERVICE_NAME", serviceName);
							dr.setObject("SU_ID", (infoTable.getRowCount() > 0) ? infoTable.getRow(0).getString("SU_ID") : "none");
						}
					}
				
				}
				
			}
			retDs.addTable(outTable);
		} catch(Exception e){
			throw e;
		} finally {
			if(br != null) {
				br.close();
				br = null;
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if(conn != null) {
				conn.close();
				conn = null;
			}
		}
		return retDs;
	}
	public DataSet AnalyzeLogNew(String category, DataSet input) throws Exception {

		BufferedReader br			= null;
		String line                 = null;

		// 로그 정보를 취득하여 분석한 결과를 담을 데이터셋을 선언한다.
		DataSet retDS = null;
		DataRow dr = null;

		// 입력받은 기준 시간(TIME_FROM)을 구한다.
		String timeFrom = null;
		if(input.getTable(0).isExistColumn("TIME_FROM") && 
				!(input.getTable(0).getRow(0).getStringNullToEmpty("TIME_FROM").isEmpty())) {

			timeFrom = input.getTable(0).getRow(0).getStringNullToEmpty("TIME_FROM");
		}

		String sDirectory = input.getTable(0).getRow(0).getString("LOG");
		
		try {

			retDS = new DataSet();

			// 결과를 담을 데이터테이블을 생성한다.

			DataTable outTable = retDS.addTable("EVENTLOG_INFO");
			outTable.addColumn("TYPE");
			outTable.addColumn("DATE");
			outTable.addColumn("SOURCE");
			outTable.addColumn("MESSAGE");

			// 로그파일이 존재하지 않거나 로그 디렉토리 밖에 있으면, 빈 데이터셋을 반환해준다.
			File logFile = new File(sDirectory);
			if(!logFile.exists() || !isInLogDirectory(logFile)) {
				return retDS;
			}

			// 로그 파일을 읽어들여 각 라인별로 메시지타입에 따라 비교하면서 라인을 나눈다.
			br = new BufferedReader(new FileReader(logFile));

			// 메시지 줄바꿈을 처리하기 위한 플래그
			boolean isNexLineAMessage = false;

			while ((line = br.readLine()) != null)   {

				// 라인이 메시지 타입으로 시작하는지 확인한다.
				for(LogWriter.MSG_TYPE type : LogWriter.MSG_TYPE.values()) {

					if(!line.startsWith(type.toString())) {
						continue;
					}

					dr = outTable.addRow();

					// 만일 라인이 메시지 타입으로 시작하는 정상 로그라면, 해당 내용을 row에 넣는다.
					dr.setObject("TYPE", line.substring(0,line.indexOf(":")));
					line = line.substring(line.indexOf(":")+1);
					dr.setObject("DATE", line.substring(0, 23));
					line = line.substring(24);
					dr.setObject("SOURCE", line.substring(0, line.indexOf(":")));
					line = line.substring(line.indexOf(":")+1);
					dr.setObject("MESSAGE", line);

					// 기준 시간 이전의 로그이면 해당 row를 삭제해준다.
					if(timeFrom==null||timeFrom.compareTo(dr.getString("DATE"))<=0) {
						isNexLineAMessage = true;
					} else {
						outTable.removeRow(dr);
						dr = null;
					}

					break;
				}

				// 메시지 타입으로 시작하는 행이 아니면서 메시지가 기록중이었다면 바로 윗행에 붙여준다.
				if(dr != null && !isNexLineAMessage) {
					dr.setObject("MESSAGE", dr.getObject("MESSAGE")+System.lineSeparator()+line);
				}

				isNexLineAMessage = false;
			}

		} finally {
			if(br != null) {
				br.close();
				br = null;
			}
		}
		return retDS;
	}
	private static boolean isInLogDirectory(File file) throws IOException {
		File base = new File(System.getProperty("BIZACTOR_HOME") + File.separator + "Log").getCanonicalFile();
		File target = file.getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	public DataSet AnalyzeLogForDesigner(String category, DataSet input) throws Exception {

		// 기준시간
		String timeFrom = null;

		// 로그 정보를 취득하여 분석한 결과를 담을 데이터셋을 선언한다.
		DataSet retDS = null;
		DataRow dr = null;

		// 결과조회할 로그의 서버 타입을 입력받는다.
		String serverType = input.getTable(0).getRow(0).getString("LOG");

		// 로그파일이 위치한 디렉토리를 취득한다.
		String logPath = System.getProperty("BIZACTOR_HOME") + File.separator + "Log" + File.separator;

		// 현재시간과 시간 -1 에 해당하는 날짜시간을 구한다.
		Set<String> fileList = new TreeSet<String>();
		Calendar currDate = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		// 현재시간에 해당하는 파일과 -1시간에 해당하는 파일명을 추가한다.
		fileList.add(String.format("%s%s%s.log", logPath, 
				LogWriter.SERVER_TYPE.valueOf(serverType).getPrefix(), 
				sdf.format(currDate.getTime())));

		currDate.add(Calendar.HOUR, -1);
		fileList.add(String.format("%s%s%s.log", logPath, 
				LogWriter.SERVER_TYPE.valueOf(serverType).getPrefix(), 
				sdf.format(currDate.getTime())));

		timeFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(currDate.getTime());

		try {

			retDS = new DataSet();

			DataSet in = input.cloneSchema();
			in.getTable(0).addColumn("TIME_FROM");

			DataRow indr = in.getTable(0).addRow();

			for(String filePath : fileList) {
				indr.setString("LOG", filePath);
				indr.setString("TIME_FROM", timeFrom);

				retDS.merge(AnalyzeLogNew(category, in));
			}

		} catch(Exception e) {
			throw e;
		}

		return retDS;
	}
}
