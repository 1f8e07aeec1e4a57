-- Rows the code reads before anything writes them. Statements end with a semicolon.

-- The administrator: many checks compare the user id with "admin". Password: admin
INSERT INTO SYS_USER (SU_ID, SU_PASS, SU_NAME) VALUES ('admin', 'admin', 'Administrator');

-- Exactly one row: read with getRow(0) and updated without a WHERE clause.
INSERT INTO SYS_INFO (SI_MODEL_VER, SI_INST_INFO, SI_REG_EXPR) VALUES ('Application', '', '');

-- Policies read by the running server, with the values its fallbacks use.
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('RUNNINGSERVER_LOG_TYPE', 'Service log level, 1 or more writes service logs', '0');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('RUNNINGSERVER_PERFORMANCE_LOG', 'Performance log: TRUE, FALSE or a level', 'FALSE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('FILL_TOTALCOUNT', 'Fill the total row count of paged queries (Y/N)', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_DB_FETCH_SIZE', 'Most rows fetched by one query, -1 for no limit', '-1');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('THROW_ERROR_ON_MAX_DB_FETCH_SIZE', 'Fail when MAX_DB_FETCH_SIZE is reached (Y/N)', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_SERVICE_CALL_COUNT', 'Most nested service calls, -1 for no limit', '-1');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('THROW_ERROR_ON_MAX_SERVICE_CALL_COUNT', 'Fail when MAX_SERVICE_CALL_COUNT is reached (Y/N)', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_UNION_ALL_COUNT', 'Most UNION ALL parts in one query, -1 for no limit', '-1');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('STATEMENT_FETCH_SIZE', 'JDBC fetch size, -1 for the driver default', '-1');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_BATCH_STATEMENT_COUNT', 'Statements per JDBC batch', '100');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MISSING_SCHEMA_ACTION_INIT_BR', 'Input tables or columns unknown to a BR service: ADD, ERROR or IGNORE', 'IGNORE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MISSING_SCHEMA_ACTION_RTRN_BR', 'Result tables or columns unknown to a BR service: ADD, ERROR or IGNORE', 'IGNORE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MISSING_SCHEMA_ACTION_RTRN_DA', 'Result tables or columns unknown to a DA service: ADD, ERROR or IGNORE', 'IGNORE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MISSING_SCHEMA_ACTION_INIT_SA', 'Input tables or columns unknown to an SA service: ADD, ERROR or IGNORE', 'IGNORE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MISSING_SCHEMA_ACTION_RTRN_SA', 'Result tables or columns unknown to an SA service: ADD, ERROR or IGNORE', 'IGNORE');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_MULTI_THREAD_POOL_SIZE', 'Threads for parallel steps, at least 100', '100');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MAX_MULTI_THREAD_PROCESS_TIME', 'Seconds a parallel step may run, at least 600', '600');

-- Policies read by the modeling server (Y/N).
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('TEST_MAN', 'A service must pass a test before it is activated', 'Y');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_UIINFO', 'Keep screen and event information', 'Y');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_APPLIB', 'Use application libraries', 'Y');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_CHECKINOUT', 'Check services out before editing', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_SERVICEOWNERSHIP', 'Only the owner may change a service', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('MULTIMASTERSERVER', 'More than one master server', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_DATA_MODELING', 'Read keys and indexes with table schemas', 'N');
INSERT INTO SYS_POLICY (SP_NAME, SP_DESC, SP_VAL) VALUES ('USE_ANALYZEDIAGRAM', 'Analyse the diagram when a BR service is saved', 'N');

-- Return codes of the running server: a negative code other than -1 and -2 is looked up here.
INSERT INTO SYS_ERR (SE_NUM, SE_TYPE, SE_DESC, SE_CODE) VALUES (-1, 'SYSTEM', 'Validation exception: the service logic structure is not valid.', 'SYS_VALIDATION');
INSERT INTO SYS_ERR (SE_NUM, SE_TYPE, SE_DESC, SE_CODE) VALUES (-2, 'SYSTEM', 'Environment exception: an unexpected server or database error occurred.', 'SYS_ENVIRONMENT');
INSERT INTO SYS_ERR (SE_NUM, SE_TYPE, SE_DESC, SE_CODE) VALUES (-3, 'SYSTEM', 'Command exception: a step of the service failed.', 'SYS_COMMAND');
