/*
 * Stand-in for the licence module's LicenseManager (license.component), an outside library that
 * is not available here. It checks no licence and always refuses, so every licence-gated call
 * keeps failing: initLicense, checkLicensePeriod and setLicenseInfo (a licence handed over by a
 * licence server, which this stand-in cannot verify) all throw.
 */
package license.component;

import dataset.DataSet;

import license.exception.LicenseServerCoreException;
import license.exception.LicenseServerException;

public class LicenseManager {
	private static final LicenseManager INSTANCE = new LicenseManager();

	private static final String REFUSAL = "No licence can be checked: the licence module is not available.";

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public void setLicenseInfo(DataSet licenseInfo) throws LicenseServerException {
		throw new LicenseServerCoreException(REFUSAL);
	}

	public DataSet initLicense(String osType) throws LicenseServerException {
		throw new LicenseServerCoreException(REFUSAL);
	}

	public void checkLicensePeriod() throws LicenseServerException {
		throw new LicenseServerCoreException(REFUSAL);
	}
}
