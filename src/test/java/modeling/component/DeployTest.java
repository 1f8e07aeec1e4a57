/*
 * Exercises the deploy services against the groups, components and services that ServiceFixture
 * creates (brId, DA_ID, SA_ID and their groups). List services are read through SysManager, and
 * per-layer reads go through BRManager, DAManager and SAManager using a DEPLOY_ID row. History is
 * written and read back by the current minute, then deleted straight from the repository. Master
 * and target servers are registered through the controlling side's SysManager and removed through
 * this side's.
 */
package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import repository.TestRepository;

/**
 * The modeling side of deploy: the deploy lists (deploy_selalllist, bizactor_grplistex,
 * _cmplistex, _svclistex), what deploy_sel reads per layer, the deploy history (deploy_inshist,
 * deploy_selhist) and the master and target servers (deploy_selmast, delete_deploytarget*),
 * called as ModelServer.executeService calls them ("admin", appName "0").
 */
@ExtendWith(ServiceFixture.class)
class DeployTest {

	/**
	 * Uses appName "0", like the other managers here.
	 */
	private final SysManager sys = new SysManager("0");

	/** The DEPLOY_ID row deploy_sel takes: an empty COM_ID reads the group, an empty ID the component. */
	private static DataSet deployId(String layer, String grp, String comId, String id) {
		// Builds one DEPLOY_ID row, and callers append more rows with row() to cover several
		// services.
		return input("DEPLOY_ID", "LAYER", layer, "GRP_NAME", grp, "COM_ID", comId, "ID", id);
	}

	@Test
	void deployListsHoldTheGroupsComponentsAndServices() throws Exception {
		// Every fixture service is expected with STAT "A".
		DataTable all = sys.Deploy_SelAllList().getTable("MET_LIST");
		for (String id : new String[] { brId, DA_ID, SA_ID })
			assertEquals("A", all.getRow(all.containValueRowIdx("ID", id)).getString("STAT"), id);

		DataTable groups = sys.Deploy_SelGroupList().getTable("MET_LIST");
		assertTrue(groups.containValue("GRP_NAME", BR_GRP) && groups.containValue("GRP_NAME", DA_GRP) && groups.containValue("GRP_NAME", SA_GRP));

		// without a layer every component is listed
		DataTable comps = sys.Deploy_SelComponentList(null).getTable("MET_LIST");
		assertTrue(comps.containValue("COM_ID", brCom) && comps.containValue("COM_ID", DA_COM) && comps.containValue("COM_ID", SA_COM));
		// Filtering by layer and group leaves only the fixture's single DA component.
		DataTable daComps = sys.Deploy_SelComponentList(input("DEPLOY_ID", "LAYER", "DA", "GRP_NAME", DA_GRP)).getTable("MET_LIST");
		assertEquals(1, daComps.getRowCount());
		assertEquals(DA_COM2, daComps.getRow(0).getString("COM_ID2"));

		// Narrows to one component, whose first service must be the fixture's BR service.
		DataTable services = sys.Deploy_SelServiceList(input("DEPLOY_ID", "LAYER", "BR", "GRP_NAME", BR_GRP, "COM_ID", brCom)).getTable("MET_LIST");
		assertEquals(BR_ID2, services.getRow(0).getString("ID2"));
	}

	@Test
	void deploySelReadsAGroupAComponentOrAServiceOfEachLayer() throws Exception {
		BRManager br = new BRManager("0");
		assertEquals(1, br.BRGrp_SelForDeploy("admin", deployId("BR", BR_GRP, "", "")).getTable("SYS_BM_GRP").getRowCount());
		assertEquals(BR_COM2, br.BRCom_SelForDeploy("admin", deployId("BR", BR_GRP, brCom, "")).getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2"));
		DataSet flow = br.BRMet_SelForDeploy("admin", deployId("BR", BR_GRP, brCom, brId));
		assertEquals(brId, flow.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
		// The flow read for deploy includes its SYS_BM_CMD rows, and the fixture's BR service has
		// four of them.
		assertEquals(4, flow.getTable("SYS_BM_CMD").getRowCount());

		DAManager da = new DAManager("0");
		assertEquals(1, da.DAGrp_SelForDeploy("admin", deployId("DA", DA_GRP, "", "")).getTable("SYS_DM_GRP").getRowCount());
		assertEquals(DA_TABLE, da.DACom_SelForDeploy("admin", deployId("DA", DA_GRP, DA_COM, "")).getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
		assertEquals(1, da.DAMet_SelForDeploy("admin", deployId("DA", DA_GRP, DA_COM, DA_ID)).getTable("SYS_DM_CMD").getRowCount());

		SAManager sa = new SAManager("0");
		assertEquals(1, sa.SAGrp_SelForDeploy("admin", deployId("SA", SA_GRP, "", "")).getTable("SYS_OM_GRP").getRowCount());
		assertEquals(SA_COM2, sa.SACom_SelForDeploy("admin", deployId("SA", SA_GRP, SA_COM, "")).getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2"));
		assertEquals(SA_ID2, sa.SAMet_SelForDeploy("admin", deployId("SA", SA_GRP, SA_COM, SA_ID)).getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"));
	}

	@Test
	void deployHistoryIsNumberedPerMinute() throws Exception {
		DataSet deployed = deployId("BR", BR_GRP, brCom, brId);
		// Adds a second row, so one call records a BR service and then a DA service.
		row(deployed.getTable(0), "LAYER", "DA", "GRP_NAME", DA_GRP, "COM_ID", DA_COM, "ID", DA_ID);
		// The yyyyMMddHHmm format gives minute precision, matching the DEPLOY_DATE that
		// Deploy_SelHistory filters on.
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
		String date = minute.format(new Date());
		sys.Deploy_InsHistory("admin", deployed);
		try {
			DataTable hist = sys.Deploy_SelHistory("admin", input("DEPLOY_COND", "DEPLOY_DATE", date)).getTable("MET_LIST");
			// The date was taken before the insert, so if the minute rolled over in between, the
			// first query finds nothing and the read is repeated with the current minute.
			if (hist.isEmpty())
				hist = sys.Deploy_SelHistory("admin", input("DEPLOY_COND", "DEPLOY_DATE", date = minute.format(new Date()))).getTable("MET_LIST");
			int br = hist.containValueRowIdx("SDP_SVC", brId);
			int da = hist.containValueRowIdx("SDP_SVC", DA_ID);
			assertEquals(BR_ID2, hist.getRow(br).getString("SDP_SVC2"));
			assertEquals(DA_COM2, hist.getRow(da).getString("SDP_COM2"));
			// Rows are numbered in input order, so the DA row's SDP_SEQ is one more than the BR
			// row's.
			assertEquals(hist.getRow(br).getInt("SDP_SEQ") + 1, hist.getRow(da).getInt("SDP_SEQ"));
		} finally {
			try (Connection con = TestRepository.start().getConnection(); Statement st = con.createStatement()) {
				// Removes only this test's rows, found by service id, so other history is kept.
				st.execute("DELETE FROM SYS_DEPY_HIST WHERE SDP_SVC IN ('" + brId + "', '" + DA_ID + "')");
			}
		}
	}

	@Test
	void aDeployHistoryWithoutServicesIsRefused() {
		// A DEPLOY_COND input carries no service rows to record.
		assertFails(MsgTbl.ERR_PARA_IN_INVALID, () -> sys.Deploy_InsHistory("admin", input("DEPLOY_COND", "DEPLOY_DATE", "")));
	}

	@Test
	void theMasterAndTheTargetsAreReadAndRemoved() throws Exception {
		// registered on the controlling side, as ControlServer's deploy target calls do
		controlling.component.SysManager control = new controlling.component.SysManager("0");
		// Clears targets left by earlier runs before registering new ones.
		sys.Deploy_DelTargetServer("admin");
		control.insertMasterInfo("admin", input("TARGET", "SMS_NAME", "FX_MASTER", "SMS_IP", "127.0.0.1", "SMS_PORT", "1"));
		control.insertTargetInfo("admin", input("TARGET", "SMS_NAME", "FX_TARGET", "SMS_DESC", "", "SMS_IP", "127.0.0.1", "SMS_PORT", "2", "SMS_SYS", "FX_GROUP"));
		control.saveTargetGroup("admin", input("TARGETGROUP", "SMS_NAME", "FX_GROUP", "SMS_DESC", ""));

		assertEquals("FX_MASTER", sys.Deploy_SelMaster().getTable("DEPLOY_MAST").getRow(0).getString("SMS_NAME"));
		// The target group is deleted before the target servers.
		sys.Deploy_DelTargetGroup("admin");
		sys.Deploy_DelTargetServer("admin");
		assertTrue(sys.Deploy_SelMaster().getTable("DEPLOY_MAST").isEmpty());
		// After the deletes, neither side lists a master or any target.
		assertTrue(control.selectTargetInfo("admin").getTable("SYS_MST_SYS").isEmpty());
	}
}
