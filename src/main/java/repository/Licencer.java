/*
 * Resolves the repository directory, the database name and an 8-character key from a one-line
 * license file found under the BIZACTOR_HOME system property. GetRepositoryLicInfo builds the file
 * and table names from the schema prefix, then calls readLicenseLine, isValidLicense and
 * decodeLicense in that order. decodeLicense relies on isValidLicense having passed, because the
 * two interleave steps index exactly 16 characters. The returned array is ordered directory, name,
 * key, and the Derby starter and stopper pass it on as derbyHome, databaseName and bootPassword.
 */
package repository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Licencer {

	public static String[] GetRepositoryLicInfo(String ith_driver_schema) throws Exception {
		String s_Repository_Directory_Name = null;
		String s_Repository_Name = null;
		String s_BA_HOME = null;
		String s_tb_name = null;
		String s_lic_name = null;

		// A null or blank schema is treated as "0", which selects the unprefixed default names
		// below.
		if (ith_driver_schema == null || ith_driver_schema.trim().length() == 0) {
			ith_driver_schema = "0";
		}

		s_BA_HOME = System.getProperty("BIZACTOR_HOME");
		
		if (s_BA_HOME == null || s_BA_HOME.trim().length() == 0) {
			throw new Exception("BIZACTOR_HOME path is not set.");
		}

		// Backslashes become slashes and one trailing slash is dropped, so the "/Repository"
		// appends below never double the separator; for example "C:\ba\" becomes "C:/ba".
		s_BA_HOME = s_BA_HOME.trim().replace('\\', '/');
		
		if (s_BA_HOME.endsWith("/")) {
			s_BA_HOME = s_BA_HOME.substring(0, s_BA_HOME.length() - 1);
		}
		
		// Any value other than "0" is trimmed and used as a prefix; for example "X1" gives the
		// file "X1_BizActorModelLic.lcx" and the name "X1_BizActorModel".
		if ("0".equalsIgnoreCase(ith_driver_schema)) {
			s_lic_name = "BizActorModelLic.lcx";
			s_tb_name = "BizActorModel";
		} else {
			s_lic_name = ith_driver_schema.trim() + "_BizActorModelLic.lcx";
			s_tb_name = ith_driver_schema.trim() + "_BizActorModel";
		}

		s_Repository_Directory_Name = s_BA_HOME + "/Repository";
		s_Repository_Name = s_tb_name;
		String sLicenseFilePath = s_BA_HOME + "/Repository/" + s_lic_name;

		String sKeys = readLicenseLine(sLicenseFilePath);

		// A null here covers both a missing file and an empty one, since readLine returns null
		// when there is no first line.
		if (sKeys == null) {
			throw new Exception("License is not found! [" + sLicenseFilePath + "]");
		} else if (!isValidLicense(sKeys)) {
			throw new Exception("Invalid license [" + sLicenseFilePath + "]");
		}

		String s_tmp_key = decodeLicense(sKeys);

		return new String[] { s_Repository_Directory_Name, s_Repository_Name, s_tmp_key };
	}

	private static String readLicenseLine(String sLicenseFilePath) throws Exception {
		String sReadLine = null;

		File licenseFile = new File(sLicenseFilePath);
		// Only the first line is read; an absent file yields null rather than an exception.
		if (licenseFile.exists()) {
			// Read license file
			BufferedReader in = new BufferedReader(new FileReader(licenseFile));
			sReadLine = in.readLine();
			in.close();
		}

		return sReadLine;
	}

	/**
	 * A valid key is four hyphen-separated groups of exactly four characters, such as
	 * "abcd-efgh-ijkl-mnop"; because split drops trailing empty strings, a trailing hyphen after
	 * the fourth group still passes.
	 */
	private static boolean isValidLicense(String sKeys) {
		String[] arrKey = sKeys.split("-");

		if (arrKey.length != 4) {
			return false;
		} else {
			for (String spart : arrKey) {
				if (spart.length() != 4) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * The four groups are joined into 16 characters and interleaved three times (twice lower half
	 * first, then upper half first), and the second half of the result is kept as the key.
	 */
	private static String decodeLicense(String sKeys) {
		String[] arrKey = sKeys.split("-");
		String p2 = arrKey[0] + arrKey[1] + arrKey[2] + arrKey[3];
		p2 = interleaveChars(p2, true);
		p2 = interleaveChars(p2, true);
		p2 = interleaveChars(p2, false);
		p2 = extractMiddle(p2);
		String s_tmp_key = p2;

		return s_tmp_key;
	}

	/**
	 * Pairs character i with character i+8, so only indexes 0 to 15 are read; for
	 * "ABCDEFGHIJKLMNOP", true gives "AIBJCKDLEMFNGOHP" and false gives "IAJBKCLDMENFOGPH", and a
	 * shorter input throws StringIndexOutOfBoundsException.
	 */
	private static String interleaveChars(String s, boolean isOddFirst) {
		StringBuilder result = new StringBuilder();

		if (isOddFirst) {
			for (int i = 0; i < 8; ++i) {
				result.append(s.charAt(i)).append(s.charAt(i + 8));
			}
		} else {
			for (int i = 0; i < 8; ++i) {
				result.append(s.charAt(i + 8)).append(s.charAt(i));
			}
		}

		return result.toString();
	}

	/**
	 * Keeps indexes 8 to 15 of the 16-character string.
	 */
	private static String extractMiddle(String s) {
		return s.substring(8, 16);
	}

}
