package modeling.component;

import dataset.DataRow;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

/** This class manages 'Business Rule' component.
 */
public class BRManager
{
	private static RepositoryUtil	repositoryUtil;

	private String userId;

	////////////////////////////////////////// Public Methods ///////////////////////////////////////////
	
    /** Insert business rule information into database repository.
     * @param aSuId			user's id who is requested insert operation.
     * @param aInParam		business rule information, which contains following tables.
     * - SYS_BM_ACT 		: action information
     * - SYS_BM_ACT_DISP	: display information for action
     * - SYS_BM_CMD			: command information
     * - SYS_BM_CMD_DISP	: display information for command
     * - SYS_BM_PRE			: action argument information for pre-method call
     * - SYS_BM_PRE_MAPP	: action argument information for mapping
     * - SYS_BM_POS			: action argument information for post-method call
     * - SYS_BM_POS_MAPP	: action argument information for mapping
     * - SYS_BM_NXT			: next flow information
     * - SYS_BM_NXT_DISP	: display information for next flow
     * - SYS_BM_TEST		: test results (optional)
     * @return business rule information of the inserted action, selected from repository.
     */
    public DataSet BRMet_InsForAsset(String aSuId, DataSet aInParam) throws Exception
	{
		Connection		connection	= null	;		// 데이터베이스 연결

		// Every check below runs before getConnection. A failed check therefore leaves connection
		// null, and the catch and finally blocks skip the rollback and the close.
		try
		{
			// 0. Check input
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_ACT"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_ACT_DISP"	) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_CMD"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_CMD_DISP"	) ;
			// These four tables go through ChkInParameterTbl instead of ChkInParameterTblNRow.
			// Their insert loops run to getRowCount, so an empty table simply inserts nothing.
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_PRE"		) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_PRE_MAPP"	) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_POS"		) ;
			InputParameterChecker.ChkInParameterTbl(aInParam,	"SYS_BM_POS_MAPP"	) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_NXT"		) ;
			InputParameterChecker.ChkInParameterTblNRow(aInParam,	"SYS_BM_NXT_DISP"	) ;

			// 1. Connect database
			connection = repositoryUtil.getConnection();
			// Auto-commit is turned off so every insert below and the final select form one
			// transaction. Any exception rolls all of them back together, so the repository never
			// keeps an action without its displays, commands or flows.
			connection.setAutoCommit(false);

			// 2. Insert action
			String			sBAId		= aInParam.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID") ;
			// The duplicate check uses SBA_ID2, while SBA_ID (kept in sBAId) is the key bound in
			// every insert and in the final select. The check must run before insertAction so a
			// rejected ID leaves nothing to roll back.
			checkDuplicateId(connection, aInParam.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")) ;
			// This overwrites the value in the input row before insertAction reads it, so
			// parameter 12 (SBA_RAW) is bound from this null.
			aInParam.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);			// exclude raw-image
			// This must happen before insertAction, which binds SU_ID as parameter 15 from this
			// same row. The stored owner is therefore always aSuId, whatever the caller sent.
			aInParam.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", aSuId);	// replace user's id
			insertAction(connection, aInParam) ;

			// 3. Insert command, display, pre-method, post-method, next flow
			insertActionDisplays(connection, aInParam);
			insertCommands(connection, aInParam);

			// X. Insert test results
			if(aInParam.isExistTable("SYS_BM_TEST") && aInParam.getTable("SYS_BM_TEST").getRowCount() > 0)
			{
				// The owner is stamped on every test row before insertTestRows, just as on the
				// action row. The whole block is skipped when the table is absent or has zero
				// rows.
				DataRow[] sDRows = aInParam.getTable("SYS_BM_TEST").getRowArray();
				for(DataRow sDRow : sDRows) sDRow.setString("SU_ID", aSuId);
				insertTestRows(connection, aInParam);
			}

			// 4. Select and return information of business rule of target action ID.
			DataSet sOutParam = new DataSet();
			// This select runs on the same connection before the commit, so it reads the rows just
			// inserted in this transaction. The numeric arguments are passed as they stand.
			selectBrInfo(connection, sOutParam, null, 22, 1111, sBAId, aSuId) ;

			// 5. Commit transaction and clean-up
			connection.commit();

			return sOutParam ;
		}
		catch (Exception sEx)
		{
			// The rollback undoes every insert made so far on this connection. The original
			// exception is then rethrown to the caller.
			if(connection != null)  connection.rollback() ;
			throw sEx ;
		}
		finally
		{
			// This runs after the commit or the rollback on every path, including the normal
			// return of sOutParam.
			if(connection != null)  connection.close() ;
		}
	}
    
    //////////////////////////////////////////  Insert Methods  ///////////////////////////////////////////
    /** insert all of components such as action, and display.
     * @param aConnection	the connection to the underlying database.
     * @param aDataSet data set which contain all components required for business rule.
     */
	private void insertAll(Connection aConnection, DataSet aDataSet) throws Exception
	{
		insertAction(aConnection, aDataSet);
		insertActionDisplays(aConnection, aDataSet);
		insertCommands(aConnection, aDataSet);
	}

	/** insert the action component into repository
     * @param aConnection	the connection to the underlying database.
     * @param aDataSet data set which contain all components required for business rule.
     */
	private void insertAction(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			StringBuilder sSQL = new StringBuilder();

			// The column list and the placeholders must stay in step: 28 columns map to parameters
			// 1–28. The five timestamps sit at 18–22 and use setTimestamp; all the others use
			// setString.
			sSQL.append("INSERT INTO SYS_BM_ACT ") ;
			sSQL.append("(      SBA_ID,    SBA_ID2,  SBA_RQST, SBA_TRGT, SBA_RSLT, SBA_TYPE, SBA_NAME, SBA_DESC, SBO_ID,   ") ;
			sSQL.append("       SBA_DEBUG, SBA_LANG, SBA_RAW,  SBA_INDX, SBA_STAT, SU_ID,    SBA_ORGN, SBA_FLAG, SBA_STMP, ") ;
			sSQL.append("       SBA_CRET, SBA_STCH, SBA_UTST, SBA_ITST, SBA_TEST, SBA_MIG,  SBA_SVC,  SBA_MOD, SBA_SRC,    ") ;
			sSQL.append("       SBA_LOCK ) ") ;
			sSQL.append(" VALUES ") ;
			sSQL.append("(      ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?,         ?, ") ;
			sSQL.append("       ? ) ") ;

			sStmt = aConnection.prepareStatement(sSQL.toString());
			sStmt.clearParameters();
			repositoryUtil.setString(	sStmt,  1, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID")	);
			repositoryUtil.setString(	sStmt,  2, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID2")	);
			repositoryUtil.setString(	sStmt,  3, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RQST")	);
			repositoryUtil.setString(	sStmt,  4, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TRGT")	);
			repositoryUtil.setString(	sStmt,  5, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RSLT")	);
			repositoryUtil.setString(	sStmt,  6, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TYPE")	);
			repositoryUtil.setString(	sStmt,  7, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_NAME")	);
			repositoryUtil.setString(	sStmt,  8, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DESC")	);
			repositoryUtil.setString(	sStmt,  9, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBO_ID")	);
			repositoryUtil.setString(	sStmt, 10, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DEBUG"));
			repositoryUtil.setString(	sStmt, 11, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_LANG")	);
			repositoryUtil.setString(	sStmt, 12, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_RAW")	);
			repositoryUtil.setString(	sStmt, 13, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_INDX")	);
			repositoryUtil.setString(	sStmt, 14, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_STAT")	);
			repositoryUtil.setString(	sStmt, 15, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SU_ID")	);
			repositoryUtil.setString(	sStmt, 16, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ORGN")	);
			repositoryUtil.setString(	sStmt, 17, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_FLAG")	);
			repositoryUtil.setTimestamp(sStmt, 18, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STMP"));
			repositoryUtil.setTimestamp(sStmt, 19, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_CRET"));
			repositoryUtil.setTimestamp(sStmt, 20, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_STCH"));
			repositoryUtil.setTimestamp(sStmt, 21, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_UTST"));
			repositoryUtil.setTimestamp(sStmt, 22, aDataSet.getTable("SYS_BM_ACT").getRow(0).getTimestamp("SBA_ITST"));
			repositoryUtil.setString(	sStmt, 23, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_TEST")	);
			repositoryUtil.setString(	sStmt, 24, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_MIG")	);
			repositoryUtil.setString(	sStmt, 25, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_SVC")	);
			repositoryUtil.setString(	sStmt, 26, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_MOD")	);
			repositoryUtil.setString(	sStmt, 27, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_SRC")	);
			repositoryUtil.setString(	sStmt, 28, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_LOCK")	);

			sStmt.executeUpdate() ;
			// The statement is closed and set to null so the finally block does not close it a
			// second time, and so the variable can hold the extension-table statement.
			sStmt.close() ;
			sStmt=null ;

			// Insert data and assembly into extension table.
			sSQL.setLength(0) ;
			sSQL.append("INSERT INTO SYS_BM_ACT_EXT ") ;
			sSQL.append("(      SBA_ID   , ") ;
			sSQL.append("       SBA_DATA , ") ;
			sSQL.append("       SBA_ASSY ) ") ;
			sSQL.append(" VALUES   ") ;
			sSQL.append("(      ?, ") ;
			sSQL.append("       ?, ") ;
			sSQL.append("       ?  ") ;
			sSQL.append(" )        ") ;

			sStmt = aConnection.prepareStatement(sSQL.toString());
			sStmt.clearParameters();
			repositoryUtil.setString(sStmt,  1, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_ID")	  );
			repositoryUtil.setString(	sStmt, 2, aDataSet.getTable("SYS_BM_ACT").getRow(0).getString( "SBA_DATA"));
			// SBA_ASSY is the only column bound as bytes. SBA_DATA is bound as a string.
			repositoryUtil.setBytes(	sStmt, 3, aDataSet.getTable("SYS_BM_ACT").getRow(0).getBytes(  "SBA_ASSY"));

			sStmt.executeUpdate() ;

		}
		finally
		{
			if(sStmt != null)	sStmt.close() ;
		}
	}

	
	/** insert the display of action component into repository
	 * @param aConnection	the connection to the underlying database.
	 * @param aDataSet	data set which contain necessary components.
	 */
	private void insertActionDisplays(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			sStmt = aConnection.prepareStatement("INSERT INTO SYS_BM_ACT_DISP (  SBA_ID,  SBAD_GRID,  SBAD_RATE ) VALUES ( ?, ?, ? ) ") ;

			// One prepared statement is reused for every row, with parameters cleared per row.
			// Zero rows execute nothing.
			for(int i = 0; i < aDataSet.getTable("SYS_BM_ACT_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_ACT_DISP").getRow(i) ;
				sStmt.clearParameters() ;

				repositoryUtil.setString(	sStmt, 1, sDRow.getObject("SBA_ID")) ;
				repositoryUtil.setString(	sStmt, 2, sDRow.getObject("SBAD_GRID")) ;
				repositoryUtil.setString(	sStmt, 3, sDRow.getObject("SBAD_RATE")) ;

				sStmt.executeUpdate() ;
			}

		}
		finally
		{
			if(sStmt != null)	sStmt.close() ;
		}
	}



	/** insert the command information into repository
	 * @param aConnection	the connection to the underlying database.
	 * @param aDataSet data set which contain necessary components.
	 */
	private void insertCommands(Connection aConnection, DataSet aDataSet) throws Exception
	{
		PreparedStatement sStmt = null;

		try
		{
			// insert commands
			StringBuilder sSQL = new StringBuilder();
			sSQL.append("INSERT INTO SYS_BM_CMD ");
			// There are 15 columns and 15 placeholders. Parameter 2 (SBC_NUM) is bound as an
			// integer, and all the others are bound as strings.
			sSQL.append("(  SBA_ID,  SBC_NUM,  SBC_MTHD,  SBC_RQST,  SBC_RSLT,  SBC_PRE,  SBC_POST,  SBC_TYPE,  SBC_RAW,  SBC_CMNT,  SBC_INDX,  SBC_SUBS,  SBC_PREP,  SBC_POSTP, SBC_PROP )");
			sSQL.append(" VALUES ");
			sSQL.append("(       ?,        ?,         ?,         ?,         ?,        ?,         ?,         ?,        ?,         ?,         ?,         ?,          ?,         ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_CMD").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_CMD").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(sStmt, 1,  sDRow.getString( "SBA_ID") );
				repositoryUtil.setInteger(sStmt,2,  sDRow.getObject( "SBC_NUM") );
				repositoryUtil.setString(sStmt, 3,  sDRow.getString( "SBC_MTHD") );
				repositoryUtil.setString(sStmt, 4,  sDRow.getString( "SBC_RQST"));
				repositoryUtil.setString(sStmt, 5,  sDRow.getString( "SBC_RSLT"));
				repositoryUtil.setString(sStmt, 6,  sDRow.getString( "SBC_PRE"));
				repositoryUtil.setString(sStmt, 7,  sDRow.getString( "SBC_POST"));
				repositoryUtil.setString(sStmt, 8,  sDRow.getString( "SBC_TYPE"));
				repositoryUtil.setString(sStmt, 9,  sDRow.getString( "SBC_RAW"));
				repositoryUtil.setString(sStmt, 10, sDRow.getString( "SBC_CMNT"));
				repositoryUtil.setString(sStmt, 11, sDRow.getString( "SBC_INDX"));
				repositoryUtil.setString(sStmt, 12, sDRow.getString( "SBC_SUBS"));
				repositoryUtil.setString(sStmt, 13, sDRow.getString( "SBC_PREP"));
				repositoryUtil.setString(sStmt, 14, sDRow.getString( "SBC_POSTP"));
				repositoryUtil.setString(sStmt, 15, sDRow.getString( "SBC_PROP"));

				sStmt.executeUpdate();
			}

			// Each statement is closed and nulled before the next one is prepared. The finally
			// block then only closes the statement still open when an exception stops the
			// sequence.
			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert displays for command
			StringBuilder sSQL5 = new StringBuilder();
			sSQL5.append("INSERT INTO SYS_BM_CMD_DISP ");
			sSQL5.append("(  SBA_ID,  SBC_NUM,  SBCD_TYPE,  SBCD_NAME,  SBCD_CELL,  SBCD_CONN,  SBCD_PICK )");
			sSQL5.append("VALUES ");
			sSQL5.append("(       ?,       ?,          ?,          ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL5.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_CMD_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_CMD_DISP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(sStmt, 1, sDRow.getString("SBA_ID") );
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM"));
				repositoryUtil.setString(sStmt, 3, sDRow.getString("SBCD_TYPE"));
				repositoryUtil.setString(sStmt, 4, sDRow.getString("SBCD_NAME"));
				repositoryUtil.setString(sStmt, 5, sDRow.getString("SBCD_CELL"));
				repositoryUtil.setString(sStmt, 6, sDRow.getString("SBCD_CONN"));
				repositoryUtil.setString(sStmt, 7, sDRow.getString("SBCD_PICK"));

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert pre-method call arguments
			StringBuilder sSQL10 = new StringBuilder();
			sSQL10.append("INSERT INTO SYS_BM_PRE ");
			// SYS_BM_PRE binds SBP_TRGT at 4 and SBP_SRC at 5. SYS_BM_POS below uses the reverse
			// order, so code copied between the two blocks must follow each column list.
			sSQL10.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBP_SRC,  SBP_INDX )");
			sSQL10.append("VALUES ");
			sSQL10.append("(       ?,        ?,        ?,         ?,        ?,         ? )");

			sStmt = aConnection.prepareStatement(sSQL10.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_PRE").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_PRE").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1,		sDRow.getString("SBA_ID")	 );
				repositoryUtil.setInteger(sStmt, 2,		sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3,		sDRow.getInt("SBP_SEQ")	   );
				repositoryUtil.setString(	sStmt, 4,		sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 5,		sDRow.getString("SBP_SRC")	);
				repositoryUtil.setString(	sStmt, 6, 		sDRow.getString("SBP_INDX"));

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert mapping information for pre-method call arguments
			StringBuilder sSQL15 = new StringBuilder();
			sSQL15.append("INSERT INTO SYS_BM_PRE_MAPP ");
			// This has nine columns, ending with SBPM_RTYP. SYS_BM_POS_MAPP ends with SBPM_LTYP
			// instead and orders SRC/LEFT before TRGT/RGHT.
			sSQL15.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_TRGT,  SBPM_RGHT,  SBP_SRC,  SBPM_LEFT,  SBPM_TYPE,  SBPM_RTYP )");
			sSQL15.append("VALUES ");
			sSQL15.append("(       ?,        ?,        ?,         ?,          ?,        ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL15.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_PRE_MAPP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_PRE_MAPP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBPM_RGHT")  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBPM_LEFT")	 );
				repositoryUtil.setString(	sStmt, 8, sDRow.getString("SBPM_TYPE")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBPM_RTYP")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert post-method call arguments
			StringBuilder sSQL20 = new StringBuilder();
			sSQL20.append("INSERT INTO SYS_BM_POS ");
			// SBP_SRC comes before SBP_TRGT here, the reverse of SYS_BM_PRE, and the bindings
			// follow this order.
			sSQL20.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBP_TRGT,  SBP_INDX )");
			sSQL20.append("VALUES ");
			sSQL20.append("(       ?,        ?,        ?,        ?,         ?,         ? )");

			sStmt = aConnection.prepareStatement(sSQL20.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_POS").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_POS").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_INDX")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert mapping information for post-method call arguments
			StringBuilder sSQL25 = new StringBuilder();
			sSQL25.append("INSERT INTO SYS_BM_POS_MAPP ");
			sSQL25.append("(  SBA_ID,  SBC_NUM,  SBP_SEQ,  SBP_SRC,  SBPM_LEFT,  SBP_TRGT,  SBPM_RGHT,  SBPM_TYPE,  SBPM_LTYP )");
			sSQL25.append("VALUES ");
			sSQL25.append("(       ?,        ?,        ?,        ?,          ?,         ?,          ?,          ?,          ? )");

			sStmt = aConnection.prepareStatement(sSQL25.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_POS_MAPP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_POS_MAPP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getObject("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getObject("SBP_SEQ")		);
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBP_SRC")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBPM_LEFT")  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBP_TRGT")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBPM_RGHT")	 );
				repositoryUtil.setString(	sStmt, 8, sDRow.getString("SBPM_TYPE")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBPM_LTYP")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert information for next flow
			StringBuilder sSQL30 = new StringBuilder();
			sSQL30.append("INSERT INTO SYS_BM_NXT ");
			// SBN_CMIN, SBN_CMAX and SE_NUM are bound as integers. SBN_CVAL and SBN_IDNX are bound
			// as strings.
			sSQL30.append("(   SBA_ID,  SBC_NUM,  SBN_NUM,  SBN_CMIN,  SBN_CMAX,  SBN_CVAL,  SBN_IDNX,  SE_NUM, SBN_DESC )");
			sSQL30.append("VALUES ");
			sSQL30.append("(        ?,        ?,        ?,         ?,         ?,         ?,         ?,       ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL30.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_NXT").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_NXT").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")		);
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBN_NUM")	   );
				repositoryUtil.setInteger(sStmt, 4, sDRow.getObject("SBN_CMIN")	  );
				repositoryUtil.setInteger(sStmt, 5, sDRow.getObject("SBN_CMAX")	  );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBN_CVAL")	 );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBN_IDNX")	 );
				repositoryUtil.setInteger(sStmt, 8, sDRow.getObject("SE_NUM")		);
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBN_DESC")	 );

				sStmt.executeUpdate();
			}

			if(sStmt != null){sStmt.close(); sStmt = null;}


			// insert next-flow display information
			StringBuilder sSQL35 = new StringBuilder();
			sSQL35.append("INSERT INTO SYS_BM_NXT_DISP ");
			// There are ten columns. SE_NUM at 8 is the only integer besides SBC_NUM and SBN_NUM.
			sSQL35.append("(  SBA_ID,  SBC_NUM,  SBN_NUM,  SBND_NAME,  SBND_DOTS,  SBND_NMPT,  SBND_PICK,  SE_NUM,  SBC_CNM,  SBN_CNM )");
			sSQL35.append("VALUES ");
			sSQL35.append("(       ?,        ?,        ?,          ?,          ?,          ?,          ?,       ?,        ?,        ? )");

			sStmt = aConnection.prepareStatement(sSQL35.toString());
			for(int i=0; i < aDataSet.getTable("SYS_BM_NXT_DISP").getRowCount(); ++i)
			{
				DataRow sDRow = aDataSet.getTable("SYS_BM_NXT_DISP").getRow(i);

				sStmt.clearParameters();
				repositoryUtil.setString(	sStmt, 1, sDRow.getString("SBA_ID")	   );
				repositoryUtil.setInteger(sStmt, 2, sDRow.getInt("SBC_NUM")	   );
				repositoryUtil.setInteger(sStmt, 3, sDRow.getInt("SBN_NUM")	   );
				repositoryUtil.setString(	sStmt, 4, sDRow.getString("SBND_NAME")	 );
				repositoryUtil.setString(	sStmt, 5, sDRow.getString("SBND_DOTS")	 );
				repositoryUtil.setString(	sStmt, 6, sDRow.getString("SBND_NMPT")  );
				repositoryUtil.setString(	sStmt, 7, sDRow.getString("SBND_PICK")  );
				repositoryUtil.setInteger(sStmt, 8, sDRow.getObject("SE_NUM")	 );
				repositoryUtil.setString(	sStmt, 9, sDRow.getString("SBC_CNM")			 );
				repositoryUtil.setString(	sStmt, 10, sDRow.getString("SBN_CNM")			 );

				sStmt.executeUpdate();
			}
		}
		finally
		{
			if(sStmt != null) sStmt.close();
		}
	}

}
