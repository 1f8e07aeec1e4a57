package modeling.component;

import static modeling.component.ServiceFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import dataset.DataSet;
import dataset.DataTable;

import modeling.common.MsgTbl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The admin's bulk delete of groups, components and services (delete_byadmin) and the cleanup of
 * services no flow calls (delete_nouse), called as ModelServer.executeService calls them ("admin",
 * appName "0"; no running server is configured, so the case bodies skip their calls to it).
 */
class AdminDeleteTest {

	private final SysManager sys = new SysManager("0");
	private final BRManager br = new BRManager("0");
	private final DAManager da = new DAManager("0");
	private final SAManager sa = new SAManager("0");

	@BeforeEach
	void create() throws Exception {
		ServiceFixture.create();
	}

	@AfterEach
	void remove() throws Exception {
		ServiceFixture.remove();
	}

	@Test
	void theAdminDeletesAGroupAComponentOrAServiceWithEverythingInIt() throws Exception {
		// the services are active: CHK_NO_CONSTRAINT lets the admin delete them anyway
		assertTrue(br.BRGrp_DelByAdmin("admin", input("SYS_BM_GRP", "SBG_NAME", BR_GRP, "CHK_NO_CONSTRAINT", "true"), br.BRMet_SelAllByGrpName(BR_GRP)));
		assertTrue(da.DACom_DelByAdmin("admin", input("SYS_DM_ENT", "SDE_ID", DA_COM, "CHK_NO_CONSTRAINT", "true"), da.DAMet_SelAllByComId(DA_COM)));
		assertTrue(sa.SAMet_DelByAdmin("admin", input("SYS_OM_ACT", "SOA_ID", SA_ID, "CHK_NO_CONSTRAINT", "true")));

		DataSet groups = sys.Compare_Grp_Sel();
		assertFalse(groups.getTable("SYS_BM_GRP").containValue("SBG_NAME", BR_GRP));
		assertTrue(groups.getTable("SYS_DM_GRP").containValue("SDG_NAME", DA_GRP));
		DataTable all = sys.Deploy_SelAllList().getTable("MET_LIST");
		assertFalse(all.containValue("ID", brId) || all.containValue("ID", DA_ID) || all.containValue("ID", SA_ID));
		assertFalse(all.containValue("COM_ID", DA_COM));
		assertTrue(all.containValue("COM_ID", SA_COM));
		assertTrue(br.BRMet_Sel(input("SYS_BM_ACT", "SBA_ID", brId)).getTable("SYS_BM_ACT").isEmpty());
	}

	@Test
	void aGroupWithActiveServicesIsKept() {
		assertFails(MsgTbl.ERR_GRUP_DEL_FAIL, () -> br.BRGrp_DelByAdmin("admin", input("SYS_BM_GRP", "SBG_NAME", BR_GRP, "CHK_NO_CONSTRAINT", "false"),
				br.BRMet_SelAllByGrpName(BR_GRP)));
	}

	@Test
	void servicesNoFlowCallsAreCleanedUp() throws Exception {
		DataTable unused = sys.Service_SelNoUse(input("NOUSE_SEL", "USERID", "admin", "SERVICEID", "Fx")).getTable("NOUSE_SVC");
		assertEquals(2, unused.getRowCount());
		br.BRMet_DelNoUse("admin", input("SYS_BM_ACT", "SBA_ID", brId));
		sa.SAMet_DelNoUse("admin", input("SYS_OM_ACT", "SOA_ID", SA_ID));

		// with the flow gone, the DA service it called is unused in turn
		unused = sys.Service_SelNoUse(input("NOUSE_SEL", "USERID", "admin", "SERVICEID", "Fx")).getTable("NOUSE_SVC");
		assertEquals(DA_ID, unused.getRow(0).getString("ID"));
		da.DAMet_DelNoUse("admin", input("SYS_DM_ACT", "SDA_ID", DA_ID));
		assertTrue(sys.Service_SelNoUse(input("NOUSE_SEL", "USERID", "admin", "SERVICEID", "Fx")).getTable("NOUSE_SVC").isEmpty());
		assertFalse(sys.Deploy_SelAllList().getTable("MET_LIST").containValue("ID", DA_ID));
	}
}
