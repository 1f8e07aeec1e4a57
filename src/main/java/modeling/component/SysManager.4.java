package modeling.component;

import common.ConfigurationManager;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * SysManager. System 관리 모듈
 */
public class SysManager {
    private static RepositoryUtil repositoryUtil = null;

    /**
     * 시스템 서비스 정보를 업데이트 한다.
     *
     * @param usr    User Name. Admin User만 가능하다.
     * @param DS_IN  Input Parmeter Tble
     * @param mode   operation mode. 555인 경우 SYS_DM_ENT의 접속 정보도 함께 변경한다.
     * @return DataSet. 변경된 서비스의 주요 정보
     * @throws Exception on error
     */
    public DataSet Svr_Upd(String usr, DataSet DS_IN, int mode) throws Exception {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(DS_IN, "SYS_SERV");

            con = repositoryUtil.getConnection();
            // Auto-commit is off so the SYS_SERV update, the optional SYS_DM_ENT update and the
            // readback commit together, and any exception rolls all of them back.
            con.setAutoCommit(false);

            // A null usr throws NullPointerException here; the catch still rolls back and closes
            // the connection.
            if (!usr.equalsIgnoreCase("admin"))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);


            String dType = DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");

            String svrName = DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_NAME");
            stmt = con.prepareStatement("Update SYS_SERV set SS_DIP = ?, SS_SIP = ?, SS_DTYPE = ?, SS_DCON = ?, SS_SCON = ? where SS_NAME = ? ");
            stmt.clearParameters();
            stmt.setString(1, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
            stmt.setString(2, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SIP"));
            stmt.setString(3, dType);
            stmt.setString(4, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
            stmt.setString(5, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
            stmt.setString(6, svrName);

            // Zero updated rows means no service has this SS_NAME; throwing here lets the catch
            // roll back before anything is committed.
            if (stmt.executeUpdate() == 0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svrName, false);

            // Closing and clearing the first statement before reuse keeps it from leaking and
            // stops the finally block closing it twice.
            stmt.close();
            stmt = null;

            // 555 : SYS_DM_ENT의 접속 정보도 함께 변경한다.
            if (mode == 555) {

                stmt = con.prepareStatement("Update SYS_DM_ENT set SDE_CONN = ?, SDE_CON2 = ?, SDE_TYPE = ? where SS_NAME = ? ");
                stmt.clearParameters();
                // SDE_CONN takes SS_SCON and SDE_CON2 takes SS_DCON, crosswise to their SYS_SERV
                // column order, so keep this mapping when editing.
                stmt.setString(1, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
                stmt.setString(2, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
                stmt.setString(3, dType);
                stmt.setString(4, svrName);

                // The count is not checked, so a service with no SYS_DM_ENT rows still succeeds.
                stmt.executeUpdate();
            }

            DataSet DS_OUT = new DataSet();

            // The readback runs on the same uncommitted connection, so it returns the values just
            // written, in a table named SYS_SERV.
            Svr_SelMainInfo(con, DS_OUT, null, 6666, svrName);

            con.commit();

            return DS_OUT;
        } catch (Exception e) {
            if (con != null)
                con.rollback();
            throw e;
        } finally {
            if (stmt != null)
                stmt.close();
            if (con != null)
                con.close();
        }
    }

    /**
     * <code>Svr_Sel</code>의 Overload method
     * 서비스 명으로 시스템 서비스 정보를 조회한다.
     */
    public DataSet Svr_Sel(String strSvrName) throws Exception {

        try (Connection con = repositoryUtil.getConnection()) {
            return Svr_Sel(con, strSvrName);
        }
    }

    public DataSet Svr_Sel(DataSet DS_IN) throws Exception {
        Connection con = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(DS_IN, "SYS_SERV");
            con = repositoryUtil.getConnection();
            // Only SS_NAME from row 0 is used; further rows are ignored.
            return Svr_Sel(con, DS_IN.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
        } finally {
            if (con != null)
                con.close();
        }
    }

    /**
     * The caller owns the connection; only the statement and result set are closed here.
     */
    public DataSet Svr_Sel(Connection con, String strSvrName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {

            stmt = con.prepareStatement("Select SS_NAME, SS_TYPE, SS_DIP, SS_SIP, SS_DTYPE, SS_DCON, SS_SCON from SYS_SERV where SS_NAME = ? ");

            stmt.clearParameters();
            stmt.setString(1, strSvrName);

            rSet = stmt.executeQuery();

            DataSet DS_OUT = new DataSet();
            DS_OUT.addTable(ResultSetReader.read("SYS_SERV", rSet));

            return DS_OUT;
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * 서비스의 주요 정보(SS_NAME, SS_TYPE, SS_DTYPE)를 조회하여 DS_OUT에 추가한다.
     * selMode가 6666이면 env_SERV 서비스만 조회한다.
     */
    public void Svr_SelMainInfo(Connection con, DataSet DS_OUT, String tblName, int selMode, String env_SERV) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {
            // tblName only names the result table; the query always reads SYS_SERV.
            if (tblName == null || tblName.length() == 0)
                tblName = "SYS_SERV";

            String sql = "Select SS_NAME, SS_TYPE, SS_DTYPE from SYS_SERV ";

            // The WHERE clause and the parameter at line 171 must stay under the same condition;
            // any other selMode returns every service and ignores env_SERV.
            if (selMode == 6666)
                sql += "where SS_NAME= ? ";

            stmt = con.prepareStatement(sql + " Order by SS_NAME, SS_TYPE, SS_DTYPE");

            stmt.clearParameters();

            if (selMode == 6666)
                stmt.setString(1, env_SERV);

            rSet = stmt.executeQuery();

            DS_OUT.addTable(ResultSetReader.read(tblName, rSet));
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    public void Svr_SelNLBNode(Connection con, DataSet DS_OUT, String tblName) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rSet = null;

        try {

            if (tblName == null || tblName.length() == 0)
                tblName = "SYS_NLB";

            stmt = con.prepareStatement("Select * from SYS_NLB");

            stmt.clearParameters();

            rSet = stmt.executeQuery();

            DS_OUT.addTable(ResultSetReader.read(tblName, rSet));
        } finally {
            if (rSet != null)
                rSet.close();
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * 지정한 JNDI 명  기반의 DB Connection 생성한다
     * @param jndiName String
     * @return Connection
     * @throws Exception on error
     */
    public Connection DBObj_GetConnection(String jndiName) throws Exception {
        String icf = ConfigurationManager.get("CONTEXT_INITIAL_CONTEXT_FACTORY"); // java.naming.factory.initial
        String providerUrl = ConfigurationManager.get("CONTEXT_PROVIDER_URL"); // java.naming.provider.url
        String upp = ConfigurationManager.get("CONTEXT_URL_PKG_PREFIXES"); // java.naming.factory.url.pkgs
        String principal = ConfigurationManager.get("CONTEXT_SECURITY_PRINCIPAL"); // java.naming.security.principal
        String credentials = ConfigurationManager.get("CONTEXT_SECURITY_CREDENTIALS"); // java.naming.security.credentials

        Properties properties = new Properties();
        // Missing or blank settings are left out so InitialContext falls back to its own
        // environment defaults.
        if (icf != null && icf.trim().length() > 0)
            properties.put(Context.INITIAL_CONTEXT_FACTORY, icf);
        if (providerUrl != null && providerUrl.trim().length() > 0)
            properties.put(Context.PROVIDER_URL, providerUrl);
        if (upp != null && upp.trim().length() > 0)
            properties.put(Context.URL_PKG_PREFIXES, upp);
        if (principal != null && principal.trim().length() > 0)
            properties.put(Context.SECURITY_PRINCIPAL, principal);
        if (credentials != null && credentials.trim().length() > 0)
            properties.put(Context.SECURITY_CREDENTIALS, credentials);

        // The returned connection belongs to the caller, who must close it.
        return ((DataSource) (new InitialContext(properties).lookup(jndiName))).getConnection();
    }

}
