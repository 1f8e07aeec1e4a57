package modeling.component;

import common.FileUtil;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;
import modeling.common.RawManager;

import repository.RepositoryUtil;

/**
 * 業務ルール一式、設計メソッド一式を管理するクラス。
 */
public class BRManager
{
    /** リポジトリ一式を取り扱うUtilクラス。 */
    private static RepositoryUtil repositoryUtil;
    /** ユーザID。 */
    private String userId;

    // ****************************************************************
    // 
    // 業務ルール一式に対するPublicメソッド
    // 
    // ****************************************************************

    /**
     * 業務ルール一式の変更時に入出力パラメータが変更されたかをチェックする。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式の変更内容を設定する。
     * @return CHK_RLTテーブルのIS_CHANGEDに、変更ありの場合は"T"、なしの場合は"F"を1レコードで返却する。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ModifyChkInOutParaChg(String accountConnectId, DataSet in) throws Exception
    {
        // There is no setAutoCommit(false) and no commit, because this method only reads.
        // try-with-resources closes the connection on every exit.
        try (Connection connection = repositoryUtil.getConnection())
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(in, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_NXT_DISP");

            // Only row 0 of SYS_BM_ACT is used. The checks above guarantee that row exists.
            String sbaId = in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
            // ロック状態のチェック。
            checkNotLocked(connection, sbaId);
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, sbaId);

            // ポリシーに応じてダイアグラムを解析する。
            if (new SysManager(userId).Policy_AnalyzeDiagram())
            {
                // This runs before the ID lookup and status checks, so the diagram is analysed
                // even when the request is rejected below.
                AnalyzeDiagram(in.copy());
            }

            // 業務ルール一式マスタから対象の業務ルール一式を取得。
            DataSet cBr = new DataSet();
            loadAction2(connection, sbaId, cBr);

            // 指定IDが存在しない場合、抑止。
            if (cBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lock and permission checks above run before this existence check.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // 既に変更中の場合、抑止。
            if (cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD") != null
                    && cBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD").length() != 0)
            {
                // Null and empty SBA_MOD both mean no modification exists. Any other value points
                // to an existing modifying record.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
            }

            // 業務ルールの検証。エラーメッセージがある場合、抑止。
            String validationMessage = validateBusinessRules(connection, in);
            // An empty message means the rules passed. The validator must return "" rather than
            // null, or this line throws.
            if (validationMessage.length() > 0)
            {
                // The validator's message is passed into the exception so the caller sees which
                // rules failed.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_VAL_FAIL, validationMessage, true);
            }

            // 入出力パラメータの変更有無を判断する。
            boolean isParaChanged = ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), in.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"));

            // [OUT] 変更有無の判定結果。
            DataSet result = new DataSet();
            // The result always holds exactly one row, whose IS_CHANGED is "T" or "F".
            result.addTable("CHK_RLT");
            result.getTable("CHK_RLT").addColumn("IS_CHANGED");
            result.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", isParaChanged ? "T" : "F");
            return result;
        }
    }

    /**
     * 業務ルールの変更のキャンセル。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式のSBA_IDを設定する。
     * @return 変更元の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_CancelModification(String accountConnectId,
            DataSet in) throws Exception
    {
        // The connection starts as null, so catch and finally can tell whether it was ever opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // **** トランザクション制御。 ****
            connection = repositoryUtil.getConnection();
            // clearModification and updateAction must commit together. Otherwise the modifying
            // record could be cleared while the source still points to it.
            connection.setAutoCommit(false);

            // トランザクション内処理。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // 業務ルール一式マスタから対象の業務ルール一式を取得。
            DataSet cModBr = new DataSet();
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 指定IDが存在しない場合、抑止。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only a record under modification (status M) can be cancelled.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_CNCL_MOD_FAIL_STAT);
            }

            // This receives the source record that SBA_SRC names. If that record is missing,
            // getRow(0) below throws and the transaction is rolled back.
            DataSet cMod = new DataSet();
            // [IO] IDを変更元(SBA_SRC)のIDに付け替える。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ID", cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_SRC"));
            // 変更元のレコードを取得する。
            loadAction2(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cMod);

            // [IO]  変更中レコードの変更情報を削除する。
            clearModification(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // [IO]  変更元レコードのSBA_MODをnullに設定する。
            cMod.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_MOD", null);
            // [IO]  変更元レコードを更新する。
            updateAction(connection, cMod);

            // 業務ルール一式単体取得SQL発行(初期化)。
            DataSet outCBrTmp = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            selectBrInfo(connection, outCBrTmp, null, 22, 1111, cMod.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 変更元の業務ルール一式情報。
            return outCBrTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Rolls back only when the connection was opened, then rethrows the original
                // exception unchanged.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                // The connection is closed on every path, after commit or rollback.
                connection.close();
            }
        }
    }

    /**
     * 業務ルールの変更反映前に、入出力パラメータが変更されたかをチェックする。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルール一式のSBA_IDを設定する。
     * @return CHK_RLTテーブルのIS_CHANGEDに、変更ありの場合は"T"、なしの場合は"F"を1レコードで返却する。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ApplyModificationChkInOutParaChg(String accountConnectId, DataSet in) throws Exception
    {
        // This method only reads, so auto-commit is left on and the connection is closed without
        // commit.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            connection = repositoryUtil.getConnection();

            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // アプリ環境情報(各種設定値)マスタ。
            SysManager sysManager = new SysManager(userId);

            // BSテストが必要か？
            boolean isBsTestNeed = sysManager.Policy_TestMan();

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();
            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);
            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT")))
            {
                // Only records with status M, meaning under modification, can be checked. A null
                // status counts as empty and is rejected.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // BSテストを行う場合、テストを行っていない変更中業務ルール一式は抑止。
            if (isBsTestNeed)
            {
                // 最終テスト日が登録されていない、または更新日時が最終テスト日より新しい場合、不正。
                if (cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST") == null)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }
                else if (((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_STMP"))
                        .compareTo(((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST"))) > 0)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }

            }

            // 本体を取得。
            DataSet cBr = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"), cBr);

            // 入出力パラメータの変更有無を判断する。
            // IS_CHANGEDに返却するフラグ変数。
            boolean isCallersExistAndParaChanged = ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"));

            // [OUT] 変更有無の判定結果。
            DataSet result = new DataSet();
            // As in BRMet_ModifyChkInOutParaChg, the result holds exactly one row with "T" or "F".
            result.addTable("CHK_RLT");
            result.getTable("CHK_RLT").addColumn("IS_CHANGED");
            //フラグが真の場合はT(true)、偽の場合はF(false)を1レコードで返す。
            result.getTable("CHK_RLT").addRow().setObject("IS_CHANGED", (isCallersExistAndParaChanged) ? "T" : "F");

            return result;
        }
        finally
        {
            // This runs on every exit, including a thrown exception.
            if (connection != null)
            {
                // 更新を行っていないため、commitせずにcloseのみ行う。
                connection.close();
            }
        }
    }

    /**
     * 業務ルールの変更の反映。
     * 入出力パラメータが変更されている場合は影響シンボルとしてマーキングする。
     *
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     *           in.CMには最新の変更履歴カウンタを設定する。
     * @return 反映後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_ApplyModification(String accountConnectId,
            DataSet in) throws Exception
    {
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            // Everything from marking callers to the history update runs in this one transaction,
            // so a failure at any step leaves both records as they were.
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // アプリ環境情報(各種設定値)マスタ。
            SysManager sysManager = new SysManager(userId);

            // BSテストが必要か？
            boolean isBsTestNeed = sysManager.Policy_TestMan();

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // ステータスが「M」以外の場合、抑止。
            if (!"M".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_STAT")))
            {
                // Only a record under modification (status M) can be promoted. A null status
                // counts as empty and is rejected.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
            }

            // 業務ルール単体時ステッピング未の場合、抑止。
            if ("Y".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MIG")))
            {
                // SBA_MIG "Y" blocks promotion. A null value counts as empty and passes.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            // BSテストを行う場合、テストを行っていない変更中業務ルールの有効化は抑止。
            if (isBsTestNeed)
            {
                // 最終テスト日が登録されていない、または更新日時が最終テスト日より新しい場合、不正。
                if (cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST") == null)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED);
                }
                else if (((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_STMP"))
                        .compareTo(((Timestamp) cModBr.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_UTST"))) > 0)
                {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
                }

            }

            // 本体を取得。
            DataSet cBr = new DataSet();
            // 業務ルール一式単体取得SQL発行(実行)。
            loadAction(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SRC"), cBr);

            // 入出力パラメータの変更有無を判断する。
            // 変更があった場合影響シンボルとしてマーキングする
            if (ParameterManager.IsInOutParaChanged(cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"), cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"),
                    cBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RQST"),
                    cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_RSLT"), cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_DATA")))
            {
                // Callers are loaded for SBA_SRC, not for the modifying ID. The promoted record
                // takes over that ID, so those callers are the ones affected by the parameter
                // change.
                DataSet callers = new DataSet();
                // [IO] 変更元の業務ルール一式を対象に、呼出元情報を取得する。
                loadCallers(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"), callers);
                //[IO] マーキングを実行する。
                BRMet_MarkChangeOccurSymbol(connection, callers);
            }

            // Test rows of the source record are captured before either record is cleared below
            // and are inserted again after insertAll, so the promoted record keeps them.
            RawManager rawManager = new RawManager();
            DataSet cTest = new DataSet();
            // [IO]  変更元のBSテストデータを取得。
            mergeTestRows(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_SRC"), cTest);
            // **** 交換ここから。 ******
            // 変更元のIDに付け替え
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC"));
            // [IO]  変更元レコードの変更情報を削除する。
            clearModification(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"));
            // 変更中レコードの管理番号を戻す
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // [IO]  変更中レコードの変更情報を削除する。
            clearModification(connection, cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"));
            // 各種ヘッダ値の退避。
            // 変更後本体のSBA_IDが変更前本体のSBA_ID。
            String strPrevSbaId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_SRC");
            // 修正IDから'_MOD0123456789MOD_'を除去する。これが本体のSBA_ID2になる。
            String strSbaId2 = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2").replaceAll("_MOD0123456789MOD_", "");
            // The modifying record's lock ID is saved here and written back after the column
            // rewrite, so the promoted record keeps it.
            String strLockId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_LOCK");
            // 共通変数
            Timestamp procTimestamp = new Timestamp(System.currentTimeMillis());

            // **** カラム値変更ここから。 ******
            // SBA_IDの更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID", strPrevSbaId);
            // SBA_ID2(名前空間部分)の更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ID2", strSbaId2);
            // STATの更新。[M]から[A]へ変更する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_STAT", "A");
            // SBA_STMP and SBA_STCH take the same instant, because the status changes from M to A
            // here.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTimestamp);
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTimestamp);
            // SBA_ITSTをnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_ITST", null);
            // SBA_MODをnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_MOD", null);
            // SRC番号もnullに設定する。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SRC", null);
            // 退避したロックIDを戻す。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_LOCK", strLockId);
            // IDを変更元のIDに置き換える。
            replaceActionId(cModBr, strPrevSbaId);

            // Assy再生成。
            byte[] tmpBytes = rawManager.CreateAssy(cModBr, sysManager.AppLib_CreateClassPath(),
                    sysManager.AppLib_CreateImportStatement());
            // The Assy binary is rebuilt after the ID and status rewrite, so it reflects the
            // promoted record. It is stored in the row before insertAll so it is inserted together
            // with the row.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", tmpBytes);

            // 本体Assyバイナリを含めた本体と付随情報を各テーブルに登録。
            insertAll(connection, cModBr);

            // BSテスト結果が存在する場合、登録。
            if (cTest.getTable("SYS_BM_TEST").getRowCount() > 0)
            {
                // **** BSテスト結果テーブルInsert ********
                insertTestRows(connection, cTest);
            }

            // **** 変更履歴を更新する。 ********
            // 最新の変更履歴カウンタをセット。
            cModBr.addTable(in.getTable("CM").copy());
            // CM_HISTに処理タイムスタンプをセット。
            cModBr.getTable("CM").addColumn("CM_HIST", 103);
            // CM_HIST, SBA_STMP and SBA_STCH all share procTimestamp, so the history entry and the
            // record carry the same instant. in.CM must hold at least one row, because only
            // SYS_BM_ACT is checked on entry. An empty CM fails here and the whole change is
            // rolled back.
            cModBr.getTable("CM").getRow(0).setTimestamp("CM_HIST", procTimestamp);

            // 変更履歴を更新。
            updateCmHistory(connection, cModBr);

            // 履歴を作成する。
            FileUtil.createHistory(cModBr, "BR");

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();

            // 業務ルール一式単体取得SQL発行(実行)。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 反映後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Undoes the record swap, the inserts and the history update, then rethrows the
                // original exception.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * 業務共通ルールのサービス登録。
     *
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     * @return 登録後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_RegisterInBS(String accountConnectId, DataSet in) throws Exception
    {
        // The connection starts as null, so rollback and close run only when it was opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));

            // マスタを参照して登録済か否かを確認。
            // 業務ルール一式マスタより取得。
            DataSet cModBr = new DataSet();
            // [IO] 業務ルール一式単体取得処理。
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only active records (status A) can be registered as a service.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }
            // 業務ルール単体時ステッピング未の場合、抑止。
            if ("Y".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MIG")))
            {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_BR_STEP_CHANGED);
            }

            // **** ここから。 ********
            Timestamp procTimestamp = new Timestamp(System.currentTimeMillis());
            // サービス登録フラグの更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "Y");
            // SBA_STCH is set to the same instant as SBA_STMP, because registering counts as the
            // status change.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTimestamp);

            // 最新ステータス変更時間更新(サービス登録状態に変更された時間で良い)
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTimestamp);
            // 更新SQL発行。
            updateAction(connection, cModBr);

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();

            // [IO] 更新業務ルール一式単体取得処理。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();

            // [OUT] 登録後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * 業務共通ルールのサービス登録解除。
     * @param accountConnectId モデリングサーバAPを呼び出した人のアカウントコネクトID
     * @param in 入力値DataSet。<br/>
     *           in.SYS_BM_ACTに対象となる業務ルールのSBA_IDを設定する。
     * @return 登録解除後の業務ルール一式情報。
     * @throws Exception モデリングデータエラー。
     */
    public DataSet BRMet_UnregisterFromBS(String accountConnectId, DataSet in) throws Exception
    {
        // The connection starts as null, so rollback and close run only when it was opened.
        Connection connection = null;
        try
        {
            // [IN] 入力チェック。
            InputParameterChecker.ChkInParameterTblNRow(in, "SYS_BM_ACT");

            // [IO] ロジック内。
            // トランザクション開始。
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // トランザクション内。
            // ロック状態のチェック。
            checkNotLocked(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // 操作権限チェック。
            checkActionPermission(connection, accountConnectId, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"));
            // マスタを参照して登録済か否かを確認。
            // マスタより取得。
            DataSet cModBr = new DataSet();
            loadAction2(connection, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), cModBr);

            // 当該IDがない場合エラー。
            if (cModBr.getTable("SYS_BM_ACT").getRowCount() == 0)
            {
                // The lookup found no record for this ID.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            // ステータスが「A」以外の場合、抑止。
            if (!"A".equalsIgnoreCase(cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_STAT")))
            {
                // Only active records (status A) can be unregistered.
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
            }

            // ******* ここから。 ********
            Timestamp procTs = new Timestamp(System.currentTimeMillis());
            // 対象の業務ルール一式の更新。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");
            // Unregistering counts as the status change, so SBA_STMP and SBA_STCH share procTs.
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTs);

            // 最新ステータス変更時間更新(サービス解除の時間を最新ステータス変更時間とする)。
            cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTs);
            // This updates the active record first. The modifying record, if any, follows in the
            // same transaction.
            updateAction(connection, cModBr);

            // 変更中レコード(SBA_MOD)が存在する場合は同様に更新する。
            if (cModBr.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_MOD").length() != 0)
            {

                // 変更中レコードのIDを取得。
                String strTmpId = cModBr.getTable("SYS_BM_ACT").getRow(0).getString("SBA_MOD");

                // reset() empties cModBr, so the modifying record loaded next replaces the active
                // one rather than adding to it.
                cModBr.reset();
                loadAction2(connection, strTmpId, cModBr);

                // サービス実行状態の値を変更する。
                cModBr.getTable("SYS_BM_ACT").getRow(0).setString("SBA_SVC", "N");
                cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", procTs);

                // 最新ステータス変更時間更新(サービス解除の時間を最新ステータス変更時間とする)。
                cModBr.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STCH", procTs);

                updateAction(connection, cModBr);
            }

            // [IO] 更新業務ルール一式単体取得処理。
            DataSet outActionTmp = new DataSet();
            // [IO] 更新業務ルール一式単体取得処理。
            selectBrInfo(connection, outActionTmp, null, 22, 1111, in.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID"), accountConnectId);

            // コミット。トランザクション終了。
            connection.commit();
            // [OUT] 登録解除後の業務ルール一式情報。
            return outActionTmp;
        }
        catch (Exception e)
        {
            // トランザクション処理中の例外発生。
            if (connection != null)
            {
                // Undoes the update to the active record as well as to the modifying record.
                connection.rollback();
            }
            throw e;
        }
        finally
        {
            // ****** 後始末。 ********
            if (connection != null)
            {
                connection.close();
            }
        }
    }
}
