package modeling.component;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import modeling.common.InputParameterChecker;

import repository.RepositoryUtil;

/**
 * Data access for the SYS_DM_* model tables. Methods without a Connection parameter open their own
 * connection from repositoryUtil and close it before returning. The DA_ methods that take a
 * Connection use the caller's connection and leave it open, closing only their own statement and
 * result set.
 */
public class DAManager
{
    private static RepositoryUtil repositoryUtil;

    //	////////////////////////!!!    Convert to Diagram  !!!/////////////////////////////////////////////////////
    //SYS_DM_ACT SELECT
    public DataSet DAMet_SelSYS_DM_ACT_ForConvert() throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            // READ_UNCOMMITTED lets this read see rows that other transactions have not yet
            // committed.
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT SDA_ID     ");
            sb.append("      , SDA_ID2    ");
            sb.append("   FROM SYS_DM_ACT ");
            sb.append("  ORDER BY SDA_ID  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            
            rs = ps.executeQuery();
            
            DataSet ds = new DataSet();
            ds.addTable(ResultSetReader.read("SYS_DM_ACT", rs));
            return ds;
        }
        finally
        {
            // Resources are closed in the reverse order of opening.
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    //SYS_DM_CMD SELECT
    public DataSet DAMet_SelSYS_DM_CMD_ForConvert( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT *                                  ");
            sb.append("   FROM SYS_DM_CMD                         ");
            sb.append("  WHERE SDA_ID = ?                         ");
            // Only commands of type 'H', or those with SDC_CON2 = 'Y', are read for conversion.
            sb.append("    AND (SDC_TYPE = 'H' OR SDC_CON2 = 'Y') ");
            sb.append("  ORDER BY SDC_SEQ                         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            
            // The SDA_ID key comes from the first row of the input SYS_DM_CMD table. No input
            // check runs here, so that table and row must be present.
            ps.setString(1, ds.getTable("SYS_DM_CMD").getRow(0).getString("SDA_ID"));

            rs = ps.executeQuery();
            
            DataSet out_ds = new DataSet();
            out_ds.addTable(ResultSetReader.read("SYS_DM_CMD", rs));
                    
            return out_ds;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    //SYS_DM_CMD UPDATE
    public void DAMet_UpdSYS_DM_CMD_ForConvert( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try 
        {           
            con = repositoryUtil.getConnection();
            // With autocommit off, the whole batch commits together, or is rolled back on any
            // exception before that exception is rethrown.
            con.setAutoCommit(false);
            
            DataTable dt = ds.getTable("SYS_DM_CMD");

            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE SYS_DM_CMD    ");
            sb.append("    SET SDC_RAW = ?   ");
            sb.append("      , SDC_ADHOC = ? ");
            sb.append("  WHERE SDA_ID = ?    ");
            sb.append("    AND SDC_SEQ = ?   ");

            ps = con.prepareStatement(sb.toString());
            // Adds one batch entry per row. An empty table gives an empty batch, and the commit
            // then changes nothing.
            for (DataRow dr : dt.getRowArray())
            {
                ps.clearParameters();
                ps.setString(1, dr.getString("SDC_RAW"));
                ps.setString(2, dr.getString("SDC_ADHOC"));
                ps.setString(3, dr.getString("SDA_ID"));
                // SDC_SEQ is bound as an int, while the other columns are bound as strings.
                ps.setInt(4, dr.getInt("SDC_SEQ"));
                ps.addBatch();
            }
            ps.executeBatch();

            con.commit();
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }

    public DataSet DACom_SelSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            // The input is checked before a connection is taken, so bad input does not open one.
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT SDO_ID, SDR_ID, SDR_NAME, SDR_CMAP ");
            sb.append("   FROM SYS_DM_REL                         ");
            // Returns relations where the object is on either side, so the same id fills both
            // placeholders.
            sb.append("  WHERE SDO_ID = ? OR SDR_ID = ?           ");
            
            ps = con.prepareStatement(sb.toString());
            ps.setString( 1, sSDO_ID );
            ps.setString( 2, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
            
        }
        finally
        {
            if( null != con ){ con.close(); }
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }

    public void DACom_InsSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();
            
            sb.append(" INSERT INTO SYS_DM_REL ( SDO_ID, SDR_ID, SDR_NAME, SDR_CMAP ) ");
            sb.append(" VALUES ( ?, ?, ?, ? )");
            
            ps = con.prepareStatement(sb.toString());

            // Only the first row of SYS_DM_REL is inserted, and any further rows are ignored.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));
            ps.setString(3, dt_rel.getRow(0).getString("SDR_NAME"));
            ps.setString(4, dt_rel.getRow(0).getString("SDR_CMAP"));

            ps.executeUpdate();

            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }
        finally
        {
            if( null != con ){ con.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    public void DACom_DelSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);

            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();

            sb.append(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
           
            // Deletes only the pair given in the first row of SYS_DM_REL.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));

            ps.executeUpdate();
            
            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }                    
        finally
        {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    public void DACom_ChkSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);

            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();

            sb.append(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
          
            // Deletes the SDO_ID/SDR_ID pair from the first row, in its own transaction.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));
            ps.executeUpdate();
            
            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }                    
        finally
        {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }

    /**
     * Builds the diagram data in one pass. It loads the object and its entity, then the MNGR
     * entities of the same SS_NAME and their TABL objects, then every relation that touches one of
     * those objects at either end. Both input tables must carry a first row.
     */
    public DataSet DADiag_Sel( String auth, DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_ENT");
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSS_NAME = ds.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            
            sb.append(" SELECT *                                  ");
            sb.append("   FROM SYS_DM_OBJ                         ");
            sb.append("  WHERE SDO_ID = ?                         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString( 1, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            // The result set and statement are closed and nulled before the next query. Each
            // statement is then released before another is prepared, and the finally block only
            // closes what is still open.
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            // The builder is reused, so it is cleared before each new query.
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_OBJ T1         ");
            sb.append("   JOIN SYS_DM_ENT T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SDO_ID = ?         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT *                  ");
            sb.append("   FROM SYS_DM_ENT         ");
            sb.append("  WHERE SS_NAME = ?        ");
            sb.append("    AND SDE_TYPE2 = 'MNGR' ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);

            rs = ps.executeQuery();

            // SYS_DM_ENT is already in ds_out, so the manager entities are merged into it rather
            // than added as a second table.
            ds_out.merge(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);

            rs = ps.executeQuery();

            // These are merged into the SYS_DM_OBJ table loaded by the first query.
            ds_out.merge(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T3.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("   JOIN SYS_DM_REL T3         ");
            sb.append("     ON T2.SDO_ID = T3.SDO_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            // UNION drops duplicate rows. A relation whose two ends are both TABL objects of the
            // manager entities matches both halves but is returned once.
            sb.append(" UNION                        ");
            sb.append(" SELECT T3.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("   JOIN SYS_DM_REL T3         ");
            sb.append("     ON T2.SDO_ID = T3.SDR_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);
            // Each half of the UNION has its own placeholder, so SS_NAME is bound twice.
            ps.setString(2, sSS_NAME);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    /**
     * Loads one object, its entity and all relations where it is either end, as SYS_DM_OBJ,
     * SYS_DM_ENT and SYS_DM_REL.
     */
    public DataSet DATbl_Sel( String auth, DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_OBJ ");
            sb.append("  WHERE SDO_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString( 1, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_OBJ T1         ");
            sb.append("   JOIN SYS_DM_ENT T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SDO_ID = ?         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;

            sb.setLength(0);
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_REL ");
            sb.append("  WHERE SDO_ID = ? ");
            // UNION removes duplicates, so a relation with SDO_ID and SDR_ID both equal to the id
            // is returned once.
            sb.append(" UNION         ");
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_REL ");
            sb.append("  WHERE SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);
            ps.setString(2, sSDO_ID);
            
            rs = ps.executeQuery();
            
            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    public DataSet DM_SelTreeInfo( String auth, DataSet inDS) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try            
        {
            // No isolation level is set here, so the connection's current level applies.
            con = repositoryUtil.getConnection();
           
            StringBuilder   sb  = new StringBuilder();
            sb.append("SELECT A.SDE_ID,           ");
            sb.append("       A.SDO_ID,           ");
            sb.append("       A.SDO_TYPE,         ");
            sb.append("       A.SDO_DATA,         ");
            sb.append("       A.SDO_NAME,         ");
            sb.append("       A.SDO_DESC,         ");
            sb.append("       B.SDG_NAME,         ");
            sb.append("       B.SS_NAME,          ");
            sb.append("       B.SU_ID,            ");
            sb.append("       B.SDE_ID2           ");
            sb.append("  FROM SYS_DM_OBJ A        ");
            // The outer join keeps objects that have no matching entity. For those rows the B
            // columns are null.
            sb.append("       LEFT OUTER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
            // Sorts by the second selected column, SDO_ID.
            sb.append(" ORDER BY 2                ");
            
            ps = con.prepareStatement(sb.toString());
           
            rs = ps.executeQuery();
            
            DataSet out_ds = new DataSet();

            out_ds.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            StringBuilder   sb2  = new StringBuilder();
            sb2.append("SELECT A.SDO_ID,           ");
            sb2.append("       A.SDR_ID,           ");
            sb2.append("       A.SDR_NAME,         ");
            sb2.append("       A.SDR_CMAP          ");
            sb2.append("  FROM SYS_DM_REL A        ");
            // Sorts by the first selected column, SDO_ID.
            sb2.append(" ORDER BY 1                ");
            
            ps = con.prepareStatement(sb2.toString());
           
            rs = ps.executeQuery();
           
            out_ds.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return out_ds;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
        
    /**
     * Appends the check result to ds under outTblName. The caller owns con and must close it. With
     * no matching row, nothing is added beyond whatever merge does with an empty read.
     */
    public void DA_CheckServiceProtected( Connection con, DataSet ds, String SdaID, String outTblName ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            // A null or empty table name falls back to "CHECK_RLT", so callers can pass either one
            // to get the default.
            if( null == outTblName || outTblName.length() == 0 ){ outTblName = "CHECK_RLT"; }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDA_ID     ");
            sb.append("  FROM SYS_DM_ACT ");
            sb.append(" WHERE SDA_ID = ? ");
            // The IS NULL test is needed because NULL <> 'P' is unknown in SQL, so unlocked rows
            // with a null SDA_LOCK would be dropped without it. A row comes back only when the
            // action exists and is not locked with 'P'. An empty result means the action is
            // missing or protected.
            sb.append("   AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P')");
          
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdaID);
           
            rs = ps.executeQuery();            
            ds.merge(ResultSetReader.read(outTblName, rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    /**
     * Each returned row is an action of component SdeID that is locked with 'P'. An empty result
     * means the component has no protected action.
     */
    public void DA_CheckComponentHasProtectedService( Connection con, DataSet ds, String SdeID, String outTblName ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            if( null == outTblName || outTblName.length() == 0 ){ outTblName = "CHECK_RLT"; }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDA_ID                ");
            sb.append("  FROM SYS_DM_ACT A          ");
            sb.append("     , SYS_DM_ENT B          ");
            sb.append("  WHERE A.SDE_ID = B.SDE_ID  ");
            sb.append("    AND A.SDA_LOCK = 'P'     "); //SDA_LOCK = 'P' :  Protected
            sb.append("    AND B.SDE_ID = ?         ");
          
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdeID);
           
            rs = ps.executeQuery();
           
            ds.merge(ResultSetReader.read(outTblName, rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    /**
     * The rows go into ds as SYS_METH_INFO, with the constant LAYER 'DA' marking where they came
     * from. Only actions whose SDA_SRC is null and whose SDA_LOCK equals SdaLock are listed.
     */
    public void DA_SelCheckOut( Connection con, DataSet ds, String SdaLock ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'           AS LAYER    , ");
            sb.append("        A.SDG_NAME    AS GRP_NAME , ");
            sb.append("        B.SDE_ID      AS COM_ID   , ");
            sb.append("        B.SDE_ID2     AS COM_ID2  , ");
            sb.append("        C.SDA_ID      AS ID       , ");
            sb.append("        C.SDA_ID2     AS ID2        ");
            sb.append("   FROM SYS_DM_GRP A,               ");
            sb.append("        SYS_DM_ENT B,               ");
            sb.append("        SYS_DM_ACT C                ");
            sb.append("  WHERE A.SDG_NAME = B.SDG_NAME     ");
            sb.append("    AND B.SDE_ID   = C.SDE_ID       ");
            sb.append("    AND C.SDA_SRC IS NULL           "); // Only OutSide Source
            sb.append("    AND C.SDA_LOCK = ?              ");
           
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdaLock);
           
            rs = ps.executeQuery();
           
            ds.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }

}
