/*
 * Carries per-request options that a caller supplies in a DataSet: a flag for not using the JTA
 * connection, paging bounds with an optional total-count request, a result limit, datasource name,
 * replacement map and suffix, an XLog transaction id, JJobs log path and request id, and a legacy
 * source. The constructor finds the info table (__PAGING_INFO_IN__ before __BIZACTOR_INFO__) and
 * reads only row 0, setting a has/is flag beside each value it finds. mergeBizActorInfo writes the
 * flagged subset back into another DataSet as one row under the same table name. A service-call
 * counter and a one-way check flag track calls made with this object. The report level is read
 * separately from __BIZACTOR_TEST_INFO__.
 */
package running.common;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.type.DataType;

import java.math.BigDecimal;
import java.util.Hashtable;

public class BizActorInfo {
    //자신의 execute name
    public String SID = null;

    //__BIZACTOR_INFO__ 테이블 유무
    public boolean hasInfo = false;

    //NOT_USING_JTA_CONNECTION
    public boolean isConn = false;

    //Paging 조회
    public boolean isPaging = false;

    //Datasource 변경
    public boolean hasDataSource = false;
    /**
     * Set only when the replace column holds non-empty text, even if that text yields no pairs.
     */
    public boolean hasDataSourceReplace = false;
    /**
     * Set whenever the suffix column exists, even when its value is empty.
     */
    public boolean hasDataSourceSuffix = false;

    //XLog TxID
    public boolean hasXLogTxId = false;

    //TotalCount 필요
    public boolean hasTotalCountReq = false;

    //ServiceCallCount Check
    public boolean checkServiceCallCount = true;

    /**
     * Set whenever the limit column exists, whatever its value.
     */
    public boolean hasLimitResultCnt = false;

    //정보테이블명
    public String infoTableName = null;

    //Datasource 변경
    public String DataSourceName = null;
    /**
     * Keys and values are parsed from "key:value;" text in the constructor.
     */
    public Hashtable<String, String> DataSourceReplace = null;
    public String DataSourceSuffix = null;

    //페이징 대상 startRowNumber
    public BigDecimal StartRowNum = null;

    //페이징 대상 endRowNumber
    public BigDecimal EndRowNum = null;

    //TotalCount type
    public int requireTotalCountType = 0; //0: 타입지정 안함

    //XLog_TxId
    public String XLog_TxId = null;

    //ServiceCall Count
    private int serviceCallCounter = -1;

    /**
     * Filled from __LIMIT_RESULT_CNT__ only. mergeBizActorInfo does not write it back.
     */
    public int LimitResultNum = 0;

    public String JJobsLogPath = null;
    public String JJobsReqId = null;

    public String LegacySource = null;

    /**
     * Overwritten only from the RPT_LEVEL column of the test info table.
     */
    public int rptLevel = PublicType.RptLevel.EXEC_SQL;

    //Business Actor에서 처리하는 컬럼명 (정보입력을 위한 테이블)--------------------
    public static String configBizActorInfoDSBefore = "__PAGING_INFO_IN__";		//페이징정보를 BMCall로 넘기기 위한 테이블명
    public static String configBizActorInfoDSAfter = "__BIZACTOR_INFO__";		//Business Actor정보를 BMCall로 넘기기 위한 테이블명
    public static String configBizActorOutDS = "__PAGING_INFO_OUT__";			//Total Row Count를 받기 위한 조회결과 전달 테이블
    public static String configBizActorOutTotalCnt = "__P_TOT_ROW_CNT__";		//Total Row Count결과 전달 컬럼(TotRowCnt)
    public static String configBizActorInfoColNJTA = "__NOTUSINGJTA__";
    public static String configBizActorInfoColPStart = "__P_START_ROWNUM__";
    public static String configBizActorInfoColPEnd = "__P_END_ROWNUM__";
    public static String configBizActorInfoColPTotReq = "__P_TOT_ROW_CNT_REQUIRED__"; 		//전체 Row Count 필요여부
    public static String configBizActorInfoColPTotType = "__P_TOT_ROW_CNT_TYPE__"; 			//전체 Row Count 필요시 타입 지정( DataType 클래스의 상수값 //string으로 표시됨)
    public static String configBizActorInfoColDatasource = "__DATASOURCE__";					//BMCall시 Data Source변경 정보
    public static String configBizActorInfoColDatasourceRpl = "__DATASOURCE_REPLACE__"; 		//BMCall시 Data Source Replace정보 (1:2;3:4; 형식 BSID 1을 처리할때는 2 Data Source로, 3을 처리할때는 4 Data Source로 처리)
    public static String configBizActorInfoColDatasourceSfx = "__DATASOURCE_SUFFIX__"; 			//BMCall시 Data Source Suffix(뒤에붙는문자)정보
    public static String configBizActorInfoColLimitResult = "__LIMIT_RESULT_CNT__"; 			//Limit 결과건수 지정
    public static String configBizActorInfoColXLogTxid = "__XLOG_TXID__"; 						//BizActor로 XLog TxId 전달
    public static String configBizActorInfoColJJobsLogPath = "__JJOBS_LOG_PATH__"; 				//JJOBS 로그 경로
    public static String configBizActorInfoColJJobsReqId = "__JJOBS_REQ_ID__"; 					//JJOBS 요청 ID
    public static String configBizActorTestInfoTable = "__BIZACTOR_TEST_INFO__";				//테스트정보를 명시하는 테이블명
    public static String configBizActorInfoColLegacySource = "__LEGACYSOURCE__";				//LegacySource 리소스 전달을 위한 컬럼명
    /**
     * This column is looked up in __BIZACTOR_TEST_INFO__, not in the info table.
     */
    public static String configBizActorTestInfoRptLevel = "RPT_LEVEL";

    //========================================================
    public int getServiceCallCount() {
        // This is a pre-increment. The constructor always resets the counter to 0, so the first
        // call returns 1, the next 2, and so on.
        return ++serviceCallCounter;
    }

    /**
     * Stays true after construction until checkedServiceCallCount is called. There is no way to
     * turn it back on except building a new object.
     */
    public boolean checkServiceCallCount() {
        return checkServiceCallCount;
    }

    public void checkedServiceCallCount() {
        this.checkServiceCallCount = false;
    }

    /**
     * Setting the flag makes mergeBizActorInfo copy the id, but only while XLog support is
     * configured.
     */
    public void setXLogTxID(String txID) {
        hasXLogTxId = true;
        XLog_TxId = txID;
    }

    public String getJJobsLogPath() {
        return JJobsLogPath;
    }

    public String getJJobsReqId() {
        return JJobsReqId;
    }

    public String getLegacyResource() {
        return LegacySource;
    }

    /**
     * Only __LEGACYSOURCE__ is recognised, and other names are ignored. A null colName throws
     * NullPointerException because the switch is on a String.
     */
    public void setInfo(String colName, String value) {
        switch(colName) {
            case "__LEGACYSOURCE__": LegacySource = value; break;
        }
    }

    /**
     * Delegates all parsing to the private constructor, then records the caller's execute name.
     */
    public BizActorInfo(String sid, DataSet infoSet, boolean isJTA) {
        this(infoSet, isJTA);
        SID = sid;
    }

    /**
     * When both info tables exist, __PAGING_INFO_IN__ is used and __BIZACTOR_INFO__ is ignored.
     * With neither table, hasInfo stays false and only the counters and report level are set.
     */
    private BizActorInfo(DataSet infoSet, boolean isJTA) {
        //테이블 존재 체크
        if (infoSet.isExistTable(configBizActorInfoDSBefore)) {
            hasInfo = true;
            infoTableName = configBizActorInfoDSBefore;
        } else if (infoSet.isExistTable(configBizActorInfoDSAfter)) {
            hasInfo = true;
            infoTableName = configBizActorInfoDSAfter;
        }

        // Every value below comes from row 0 only. isConn can become true only when the caller
        // passes isJTA and the column holds TRUE in any case.
        if (hasInfo) {
            //컬럼 처리
            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColNJTA) && isJTA)
                isConn = "TRUE".equalsIgnoreCase(infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColNJTA));

            // Paging needs both the start and end columns. Either one alone leaves isPaging false
            // and both bounds null.
            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColPStart) &&
                    infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColPEnd)) {
                isPaging = true;
                StartRowNum = infoSet.getTable(infoTableName).getRow(0).getBigDecimal(configBizActorInfoColPStart);
                EndRowNum = infoSet.getTable(infoTableName).getRow(0).getBigDecimal(configBizActorInfoColPEnd);

                // The total-count request is considered only inside a paging request.
                if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColPTotReq)) {
                    hasTotalCountReq = "TRUE".equalsIgnoreCase(infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColPTotReq));

                    // A value like "DataType.INTEGER" starts with the eight characters "DataType",
                    // so substring(9) also drops the dot and passes "INTEGER". A bare "INTEGER" is
                    // passed as is. A missing or empty type falls back to 104, the same code the
                    // paging columns use in mergeBizActorInfo.
                    if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColPTotType) &&
                            infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColPTotType).length() > 0) {
                        if (infoSet.getTable(infoTableName).getRow(0).getString(configBizActorInfoColPTotType).startsWith("DataType"))	//DataType이 타입으로 지정된경우
                            requireTotalCountType = DataType.type(infoSet.getTable(infoTableName).getRow(0).getString(configBizActorInfoColPTotType).substring(9));
                        else	//INTEGER와 같이 타입명이 들어온 경우
                            requireTotalCountType = DataType.type(infoSet.getTable(infoTableName).getRow(0).getString(configBizActorInfoColPTotType));
                    } else {
                        //기본 타입
                        requireTotalCountType = 104;
                    }
                }
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColLimitResult)) {
                hasLimitResultCnt = true;
                LimitResultNum = infoSet.getTable(infoTableName).getRow(0).getInt(configBizActorInfoColLimitResult);
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColDatasource)) {
                hasDataSource = true;
                DataSourceName = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColDatasource);
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColDatasourceRpl)) {
                String dsReplace = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColDatasourceRpl);
                // Trace of "1:2;3:4;": the first colon is at 1 and the first semicolon at 3,
                // giving the entry 1→2, and the search resumes at 4. The next pair gives 3→4, the
                // search resumes at 8, and no colon is found, so the loop ends. For "1:2" with no
                // semicolon, startIndex is only advanced past the colon, so the pair is never
                // stored.
                if (dsReplace.length() > 0) {
                    //1:2;3:4; 형태로 지정됨
                    hasDataSourceReplace = true;
                    DataSourceReplace = new Hashtable<String, String>();
                    int startIndex = 0;
                    int colonIndex, semicolonIndex;
                    while ((colonIndex = dsReplace.indexOf(':', startIndex)) >= 0) {
                        if ((semicolonIndex = dsReplace.indexOf(';', startIndex)) >= 0) {
                            DataSourceReplace.put(dsReplace.substring(startIndex, colonIndex), dsReplace.substring(colonIndex + 1, semicolonIndex));
                            startIndex = semicolonIndex + 1;
                        } else startIndex++;
                    }
                }
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColDatasourceSfx)) {
                hasDataSourceSuffix = true;
                DataSourceSuffix = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColDatasourceSfx);
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColXLogTxid)) {
                hasXLogTxId = true;
                XLog_TxId = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColXLogTxid);
            }

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColJJobsLogPath))
                JJobsLogPath = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColJJobsLogPath);

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColJJobsReqId))
                JJobsReqId = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColJJobsReqId);

            if (infoSet.getTable(infoTableName).isExistColumn(configBizActorInfoColLegacySource))
                LegacySource = infoSet.getTable(infoTableName).getRow(0).getStringNullToEmpty(configBizActorInfoColLegacySource);
        }

        // These are reset whether or not an info table was found.
        serviceCallCounter = 0;
        checkServiceCallCount = true;

        // Read independently of hasInfo. rptLevel stays EXEC_SQL unless the test table has the
        // RPT_LEVEL column and at least one row.
        if (infoSet.isExistTable(configBizActorTestInfoTable)) {
            DataTable testInfoTable = infoSet.getTable(configBizActorTestInfoTable);
            if (testInfoTable.isExistColumn(configBizActorTestInfoRptLevel) && testInfoTable.getRowCount() > 0) {
                rptLevel = testInfoTable.getRow(0).getInt(configBizActorTestInfoRptLevel);
            }
        }
    }

    /**
     * Modifies and returns the dsInfo it is given. The limit count, JJobs fields and legacy source
     * are never written back.
     */
    public DataSet mergeBizActorInfo(DataSet dsInfo) {

        if (hasInfo) {
            DataTable infoTable = dsInfo.addTable(infoTableName);
            // The NJTA column is added only when isConn is true, and it is always written as
            // "TRUE".
            if (isConn) infoTable.addColumn(configBizActorInfoColNJTA);

            // The paging bounds get the typed column 104. All other columns use the
            // single-argument addColumn.
            if (isPaging) {
                infoTable.addColumn(configBizActorInfoColPStart, 104);
                infoTable.addColumn(configBizActorInfoColPEnd, 104);

                if (hasTotalCountReq) {
                    infoTable.addColumn(configBizActorInfoColPTotReq);
                    // The type column is written only for a positive type, and it goes back as
                    // DataType.name of the parsed code.
                    if (requireTotalCountType > 0) infoTable.addColumn(configBizActorInfoColPTotType);
                }
            }

            if (hasDataSource) infoTable.addColumn(configBizActorInfoColDatasource);
            if (hasDataSourceReplace) infoTable.addColumn(configBizActorInfoColDatasourceRpl);
            if (hasDataSourceSuffix) infoTable.addColumn(configBizActorInfoColDatasourceSfx);
            // Once XLog is supported, the column is added even without an id. In that case the row
            // leaves it unset, because the write below also requires hasXLogTxId.
            if (BizActorConfigurations.isSupportingXLog()) // XLOG사용시에만 BMCall에 정보전달
                infoTable.addColumn(configBizActorInfoColXLogTxid);

            DataRow newRow = infoTable.addRow();
            if (isConn) newRow.setString(configBizActorInfoColNJTA, "TRUE");

            if (isPaging) {
                newRow.setBigDecimal(configBizActorInfoColPStart, StartRowNum);
                newRow.setBigDecimal(configBizActorInfoColPEnd, EndRowNum);

                if (hasTotalCountReq) {
                    newRow.setString(configBizActorInfoColPTotReq, "TRUE");
                    if (requireTotalCountType > 0)
                        newRow.setString(configBizActorInfoColPTotType, DataType.name(requireTotalCountType));
                }
            }

            if (hasDataSource) newRow.setString(configBizActorInfoColDatasource, DataSourceName);

            if (hasDataSourceReplace) {
                StringBuilder dsReplace = new StringBuilder(1024);
                // The map is rebuilt as "key:value;" text. Hashtable iteration order is not
                // insertion order, so "1:2;3:4;" may come back as "3:4;1:2;", which the
                // constructor parses to the same entries.
                for (String key : DataSourceReplace.keySet()) dsReplace.append(key).append(":").append(DataSourceReplace.get(key)).append(";");
                newRow.setString(configBizActorInfoColDatasourceRpl, dsReplace.toString());
            }

            if (hasDataSourceSuffix) newRow.setString(configBizActorInfoColDatasourceSfx, DataSourceSuffix);
            if (BizActorConfigurations.isSupportingXLog() && hasXLogTxId)
                newRow.setString(configBizActorInfoColXLogTxid, XLog_TxId);
        }

        // When hasInfo is false, dsInfo is returned untouched.
        return dsInfo;
    }
}
