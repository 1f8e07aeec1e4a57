/*
 * Drives a running SvcManager started once for the class as "SERVICE". Its effects are checked
 * through the SharedProperty of the same name, where each kind of registration lives under its own
 * group key, such as ServiceList, DMEntGroup, SAClsGroup, DBCONN or ERRGROUP. Every test works on
 * this one server and property store, so each test registers, activates or starts again whatever
 * it removes or stops.
 */
package running.component;

import static modeling.component.ServiceFixture.input;
import static org.junit.jupiter.api.Assertions.*;
import static running.component.Running.*;

import common.SharedProperty;

import dataset.DataRow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Activation and registration on a running server, called as the servers' admin methods call
 * their SvcManager (the deploy and the test runs of the controlling and modeling sides): services,
 * entities, classes, DB connections, error descriptions, policies, and the stop of all exposed
 * services that a failed licence check makes.
 */
class ActivationTest {

	/**
	 * Shared by every test and set once in startServer.
	 */
	private static SvcManager server;
	private static SharedProperty sp;

	@BeforeAll
	static void startServer() throws Exception {
		services();
		server = start("SERVICE");
		sp = SharedProperty.getInstance("SERVICE");
	}

	/**
	 * Each row gives a step type, the group its activation is kept under, and its readable id.
	 * ServiceList maps that readable id to the internal id used by the admin calls.
	 */
	@ParameterizedTest
	@CsvSource({ "BISN, BMDataGroup, RunInner", "DATA, DMDataGroup, RunItemsPg", "OCOM, OMDataGroup, upper" })
	void aServiceIsStoppedDeactivatedActivatedAndStarted(String type, String group, String id2) throws Exception {
		String id = (String) sp.get("ServiceList", id2);
		// Once stopped, a call fails with "Service (id2) Not Exist".
		server.StopActivityService(id, type);
		Exception e = assertThrows(Exception.class, () -> execute(server, id2, input("IN", "A", "x"), "IN", "OUT"));
		assertEquals("Service (" + id2 + ") Not Exist", e.getMessage());

		// Deactivating removes the entry from the type's group, and activating puts it back. Only
		// BISN also leaves a Class under CMDataGroup.
		server.DeActivateActivity(id, type);
		assertNull(sp.get(group, id));
		server.ActivateActivity(id, type);
		assertNotNull(sp.get(group, id));
		assertEquals(type.equals("BISN"), sp.get("CMDataGroup", id) instanceof Class);

		// Starting the service restores its ServiceList entry, so the service can be called by its
		// readable id again.
		server.StartActivityService(id, type);
		assertEquals(id, sp.get("ServiceList", id2));
	}

	@Test
	void aComponentLoadsWithItsClassAndServices() throws Exception {
		// Both the component entry and its class are removed first, so SetSharedProperty must load
		// both again.
		sp.remove("OMDataGroup", "RunUpper");
		server.UnsetSharedPropertyClass("RUN_UPPER_CLS");
		server.SetSharedProperty("OCOM", "RUN_UPPER_CLS");
		assertNotNull(sp.get("OMDataGroup", "RunUpper"));
		assertTrue(sp.get("SAClsGroup", "RUN_UPPER_CLS") instanceof Class);
	}

	@Test
	void anActivatedFlowRunsItsCompiledClass() throws Exception {
		server.DeActivateActivity(innerFlow, "BISN");
		server.ActivateActivity(innerFlow, "BISN");
		assertEquals("x-inner", execute(server, "RunInner", input("IN_DATA", "A", "x"), "IN_DATA", "OUT_DATA").getTable("OUT_DATA").getRow(0).getString("R"));
	}

	@Test
	void entitiesClassesConnectionsAndErrorsAreRegisteredAndRemoved() throws Exception {
		// Addressed by SDE_ID, the entity comes back as a two-element String array. Addressed by
		// SS_NAME, the call acts on the entities of server RUN_PG, such as RUN_PG_ENT.
		server.UnsetSharedPropertyEntity("SDE_ID", "RUN_MARI_ENT");
		assertNull(sp.get("DMEntGroup", "RUN_MARI_ENT"));
		server.SetSharedPropertyEntity("SDE_ID", "RUN_MARI_ENT");
		assertArrayEquals(new String[] { "Data Source=MARI;", "MARI" }, (String[]) sp.get("DMEntGroup", "RUN_MARI_ENT"));
		server.UnsetSharedPropertyEntity("SS_NAME", "RUN_PG");
		assertNull(sp.get("DMEntGroup", "RUN_PG_ENT"));
		server.SetSharedPropertyEntity("SS_NAME", "RUN_PG");
		assertNotNull(sp.get("DMEntGroup", "RUN_PG_ENT"));

		server.UnsetSharedPropertyClass("RUN_UPPER_CLS");
		assertNull(sp.get("SAClsGroup", "RUN_UPPER_CLS"));
		// Loads satest.Upper from the jar at upperJar and stores the Class itself.
		server.SetSharedPropertyClass(input("SYS_OM_CLS", "SOC_ID", "RUN_UPPER_CLS", "SOC_ID2", "satest.Upper", "SOC_PATH", upperJar, "SOC_TYPE", "JAR", "SS_NAME", null));
		assertEquals("satest.Upper", ((Class<?>) sp.get("SAClsGroup", "RUN_UPPER_CLS")).getName());
		server.UnsetSharedPropertyClass("RUN_SOLA_CLS");
		// ActivateLSConn stores a three-element String array under RUN_SOLA_CLS rather than a
		// Class.
		server.ActivateLSConn("RUN_SOLA");
		assertArrayEquals(new String[] { "Protocol=http;Service Source=127.0.0.1;Port=1;", "SOLA", "RUN_SOLA" }, (String[]) sp.get("SAClsGroup", "RUN_SOLA_CLS"));

		server.DeActivateDBConn("RUN_BIZA");
		assertNull(sp.get("DBCONN", "RUN_BIZA"));
		server.ActivateDBConn("RUN_BIZA");
		assertEquals("RUN_BIZA", ((DataRow) sp.get("DBCONN", "RUN_BIZA")).getString("SS_NAME"));

		// The error number is given as an int but kept under the string key "100".
		server.DeActivateErrorDesc(100);
		assertNull(sp.get("ERRGROUP", "100"));
		server.ActivateErrorDesc(100);
		assertEquals("Value %1 is refused", ((DataRow) sp.get("ERRGROUP", "100")).getString("SE_DESC"));
	}

	/** ReloadPolicy: the policies are cleared and read again from the repository. */
	@Test
	void policiesAreReloaded() throws Exception {
		// Updating the table alone does not change Policy_FillTotalCount. Only the clear followed
		// by the set reads the new value. The finally block puts 'N' back and reloads, so later
		// tests see the policy as before.
		try {
			sql("UPDATE SYS_POLICY SET SP_VAL = 'Y' WHERE SP_NAME = 'FILL_TOTALCOUNT'");
			assertFalse(PolicyManager.Policy_FillTotalCount());
			server.ClearSharedPropertyPolicy();
			server.SetSharedPropertyPolicy();
			assertTrue(PolicyManager.Policy_FillTotalCount());
		} finally {
			sql("UPDATE SYS_POLICY SET SP_VAL = 'N' WHERE SP_NAME = 'FILL_TOTALCOUNT'");
			server.ClearSharedPropertyPolicy();
			server.SetSharedPropertyPolicy();
		}
	}

	@Test
	void stoppingAllExposedServicesLeavesNoneToCall() throws Exception {
		// The finally block starts every service again, so later tests can still call RunInner and
		// the others.
		try {
			server.StopAllExposedServices();
			Exception e = assertThrows(Exception.class, () -> execute(server, "RunInner", input("IN_DATA", "A", "x"), "IN_DATA", "OUT_DATA"));
			assertEquals("Service (RunInner) Not Exist", e.getMessage());
		} finally {
			server.StartActivityServiceList();
		}
		assertNotNull(sp.get("ServiceList", "RunInner"));
	}
}
