/*
 * Obtains the license dataset once per process and keeps it in a singleton. When LICENSE_SERVER_IP
 * is configured, it asks a remote license server over a socket; otherwise LicenseManager builds
 * the license locally from OS_TYPE. checkServerLicense is the entry point and calls
 * requestLicenseFromServer, which loops over connectToServer attempts and runs a fixed request and
 * response exchange through SocketUtil. The result is cached in licenseData and later read by
 * getLicenseInfoMap, so checkServerLicense must succeed first.
 */
package common;

import dataset.DataSet;
import dataset.converter.DotNetXmlDataSetConverter;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import license.component.LicenseManager;
import license.exception.LicenseServerConnException;
import license.exception.LicenseServerCoreException;
import license.exception.LicenseServerEnvException;
import license.exception.LicenseServerException;
import license.exception.LicenseServerPeriodException;
import license.util.SocketUtil;

public class LicenseUtil {
    /**
     * Together these allow up to 5 attempts with a 30 second sleep between them, so a server that
     * never answers costs at least 4 x 30 = 120 seconds of sleep plus each attempt's connect
     * timeouts.
     */
    private static final int MAX_RETRIES = 5;
    private static final int RETRY_INTERVAL_SEC = 30;

    private static final LicenseUtil INSTANCE = new LicenseUtil();

    /**
     * Null until the first successful load, and it stays null after a failed load, so the next
     * checkServerLicense call tries again.
     */
    private DataSet licenseData = null;

    private LicenseUtil() {
    }

    public static LicenseUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first callers load the license only once; later calls skip
     * loading and only ask LicenseManager to check the validity period, which may throw.
     */
    public synchronized DataSet checkServerLicense() throws Exception {
        LicenseManager licenseManager = LicenseManager.getInstance();

        if (licenseData == null) {
            String licenseServerIps = ConfigurationManager.get("LICENSE_SERVER_IP");
            if (licenseServerIps != null && !licenseServerIps.trim().isEmpty()) {
                licenseData = requestLicenseFromServer(licenseServerIps.trim());
                licenseManager.setLicenseInfo(licenseData);
            } else {
                licenseData = licenseManager.initLicense(ConfigurationManager.get("OS_TYPE"));
            }
        } else {
            licenseManager.checkLicensePeriod();
        }
        return licenseData;
    }

    private DataSet requestLicenseFromServer(String licenseServerIps) throws Exception {
        DataSet licenseDataSet = null;
        String licenseServerPorts = ConfigurationManager.get("LICENSE_SERVER_PORT");
        if (licenseServerPorts == null || licenseServerPorts.trim().isEmpty()) {
            throw new LicenseServerEnvException("LICENSE_SERVER_PORT environment variable is not set in the BizActor.config file.");
        }
        // Milliseconds, default 60000, used as the connect timeout for each address and for the
        // SocketUtil exchange; the value is parsed untrimmed, so surrounding spaces also make it
        // invalid.
        int timeout = 60000;
        String timeoutEnv = ConfigurationManager.get("LICENSE_TIMEOUT");
        try {
            if (timeoutEnv != null && timeoutEnv.trim().length() > 0) {
                timeout = Integer.parseInt(timeoutEnv);
            }
        } catch (NumberFormatException e) {
            throw new LicenseServerEnvException("LICENSE_TIMEOUT environment variable is invalid. [" + timeoutEnv + "]");
        }
        for (int connectCount = 1; connectCount <= MAX_RETRIES; connectCount++) {
            Socket socket = connectToServer(licenseServerIps, licenseServerPorts, timeout);

            // connectToServer returns the last socket it tried, which is closed when every address
            // failed; that case sleeps and retries, or throws on the fifth attempt.
            if (socket == null || !socket.isConnected() || socket.isClosed()) {
                if (connectCount == MAX_RETRIES) {
                    throw new LicenseServerConnException("Cannot connect to license server.");
                }
                TimeUnit.SECONDS.sleep(RETRY_INTERVAL_SEC);
                continue;
            }

            // Protocol: send REQ, expect OK, send this server's port, then read an XML dataset
            // whose CHK_RESULT row 0 holds RESULT and MSG; with RESULT OK, MSG is itself the XML
            // of the license dataset.
            try (SocketUtil socketUtil = new SocketUtil(socket, timeout)) {
                socketUtil.write("REQ");

                String result = socketUtil.read();
                if (!"OK".equals(result)) {
                    throw new LicenseServerConnException("Exception occurred while verifying license.");
                }

                String runningUrl = ConfigurationManager.get("RUNNING_SERVLET_URL");
                if (runningUrl == null) {
                    throw new LicenseServerEnvException("RUNNING_SERVLET_URL environment variable is not set in the BizActor.config file.");
                }
                runningUrl = runningUrl.substring(runningUrl.lastIndexOf(":") + 1, runningUrl.lastIndexOf("/running"));
                runningUrl = runningUrl.replace("http://", "");
                socketUtil.write(runningUrl);

                DataSet returnLicenseInfoDs = DotNetXmlDataSetConverter.convertToDataSet(socketUtil.read());
                result = returnLicenseInfoDs.getTable("CHK_RESULT").getRow(0).getString("RESULT");
                if ("OK".equals(result)) {
                    licenseDataSet = DotNetXmlDataSetConverter.convertToDataSet(returnLicenseInfoDs.getTable("CHK_RESULT").getRow(0).getString("MSG"));
                } else if ("EXP".equals(result)) {
                    throw new LicenseServerPeriodException(returnLicenseInfoDs.getTable("CHK_RESULT").getRow(0).getString("MSG"));
                } else {
                    throw new LicenseServerException(returnLicenseInfoDs.getTable("CHK_RESULT").getRow(0).getString("MSG"));
                }
                break;
            } catch (LicenseServerException e) {
                throw e;
            } catch (Exception e) {
                if (connectCount == MAX_RETRIES) {
                    throw e;
                }
                TimeUnit.SECONDS.sleep(RETRY_INTERVAL_SEC);
            }
        }
        return licenseDataSet;
    }

    private Socket connectToServer(String licenseServerIps, String licenseServerPorts, int timeout) throws Exception {
        // IPs and ports are paired by position, so the i-th IP uses the i-th port; addresses are
        // tried in order and the first connection ends the loop.
        String[] ipsArr = licenseServerIps.split(",");
        licenseServerPorts = licenseServerPorts.trim();
        String[] portArr = licenseServerPorts.split(",");

        String licenseIp = null;
        String licenseport = null;
        Socket socket = null;
        for (int i = 0; i < ipsArr.length; i++) {
            try {
                licenseIp = ipsArr[i];
                licenseport = portArr[i];
                socket = new Socket();

                socket.connect(new InetSocketAddress(licenseIp, Integer.parseInt(licenseport)), timeout);
                if (socket.isConnected()) {
                    break;
                }
            } catch (Exception e) {
                System.out.println(String.format("Failed to connect license server (%s:%s)", licenseIp, licenseport));
                if (socket != null && !socket.isClosed()) {
                    socket.close();
                }
            }
        }
        return socket;
    }

    /**
     * Reads the LIMIT_ITEM rows cached by checkServerLicense: the edition becomes its first letter
     * upper-cased (e.g. "standard" gives "S") and SERVICE_COUNT is trimmed; a missing ITEM row
     * raises LicenseServerCoreException.
     */
    public Map<String, String> getLicenseInfoMap() throws Exception {
        Map<String, String> licenseInfoMap = new HashMap<>();
        int licenseIdx = licenseData.getTable("LIMIT_ITEM").containValueRowIdx("ITEM", "LICENSE_EDITION");
        if (licenseIdx == -1)
            throw new LicenseServerCoreException("BizActor License Key file is invalid.");
        licenseInfoMap.put("LICENSE_EDITION", licenseData.getTable("LIMIT_ITEM").getRow(licenseIdx).getString("VALUE").substring(0, 1).toUpperCase());

        int serviceCountIdx = licenseData.getTable("LIMIT_ITEM").containValueRowIdx("ITEM", "SERVICE_COUNT");
        if (serviceCountIdx == -1)
            throw new LicenseServerCoreException("BizActor License Key file is invalid.");
        licenseInfoMap.put("SERVICE_COUNT", licenseData.getTable("LIMIT_ITEM").getRow(serviceCountIdx).getString("VALUE").trim());

        return licenseInfoMap;
    }
}
