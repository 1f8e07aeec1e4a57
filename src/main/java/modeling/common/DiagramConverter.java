/*
 * Turns a step model held in a DataSet into an indented outline or Java-like source by following
 * arcs between steps. Table SYS_BM_CMD holds the steps and SYS_BM_NXT holds arcs from SBC_NUM to
 * SBN_NUM, labelled by SBN_CVAL and marked by SBN_IDNX. analysisModel first runs a repair pass
 * over the TRFS, SWCH and LOOP steps. In that pass convertStep and walkStepChain recurse into each
 * branch, mark where branches stop and add "<num>.Arc" merge arcs through addArc. A second pass
 * then walks the model from step 0 along those merge arcs, so it depends on the first pass having
 * run, and the boolean fields are mode switches the passes set before recursing.
 */
package modeling.common;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.util.ArrayList;
import java.util.Scanner;

public class DiagramConverter {
    /**
     * Console input read by promptUser; only the Scanner constructor sets it, and every
     * interactive path reads from it.
     */
    public Scanner scan = null;
    /**
     * Step numbers already entered during the output walk; convertFromStart clears it, and a
     * second visit becomes a GOTO line or, in analysis mode, an exception.
     */
    ArrayList<Integer> lstUsed = new ArrayList<>();
    /**
     * When true, convertStep and walkStepChain resolve branch ends and add merge arcs rather than
     * render output; convertControlFlow sets it and convertFromStart clears it.
     */
    public boolean bIsRepair = false;
    /**
     * Set only by analysisModel; makes conflicts and revisits throw an exception naming the step
     * instead of prompting or writing GOTO.
     */
    public boolean bIsAnalysis = false;
    /**
     * Second escalation level of a stuck repair pass; with it set, a branch conflict is reported
     * or prompted instead of postponed.
     */
    public boolean bIsManual = false;
    /**
     * First escalation level; with it set, a branch that reaches a still unresolved branching step
     * ends there instead of failing.
     */
    public boolean bIsSubIgnore = false;
    /**
     * Selects source output (comments, if, else, for) over the bracketed outline;
     * convertControlFlow sets it false and nothing here sets it true.
     */
    public boolean bIsGenSource = false;

    public DiagramConverter() {

    }

    public DiagramConverter (Scanner scan) {
        this.scan = scan;
    }

    /**
     * Returns an empty list when both passes finish, or one entry holding the message of the first
     * exception, such as "[12] IF Step" for an unresolvable branch at step 12. The text built by
     * each pass is discarded.
     */
    public ArrayList<String> analysisModel (DataSet ds) {
        bIsAnalysis = true;
        ArrayList<String> result = new ArrayList<>();
        try {
            convertControlFlow(ds);
            convertFromStart(ds);
        } catch (Exception ex) {
            result.add(ex.getMessage());
        }
        return result;
    }

    /**
     * Repeats passes over the branching steps until convertStep returns non-null for each at level
     * 0. A pass that resolves nothing raises bIsSubIgnore, the next also bIsManual, and each
     * further stuck pass asks whether to cancel, where a blank answer returns the cancel message.
     * Any progress drops both flags again, so the looser rules apply only while the model is
     * stuck.
     */
    private String convertControlFlow (DataSet ds) throws Exception {
        int nCur = 0;
        int nPrev = 0;
        StringBuilder sb = new StringBuilder();
        bIsGenSource = false;
        bIsRepair = true;
        bIsManual = false;
        bIsSubIgnore = false;
        // Orders the step table by SBC_TYPE then SBC_NUM descending, which fixes the order in
        // which branching steps are tried in each pass.
        ds.getTable("SYS_BM_CMD").sortRow("SBC_TYPE,SBC_NUM", DataTable.SortDirection.DESC);
        ArrayList<DataRow> controlFlow = new ArrayList<>();
        for (DataRow drCmd : ds.getTable("SYS_BM_CMD").getRowArray()) {
            if (drCmd.getString("SBC_TYPE").equals("TRFS")
                    || drCmd.getString("SBC_TYPE").equals("SWCH") || drCmd.getString("SBC_TYPE").equals("LOOP")) {
                controlFlow.add(drCmd);
            }
        }
        // nCur counts resolved steps; each resolved entry is replaced by null so later passes skip
        // it.
        while (nCur < controlFlow.size()) {
            for (int i = 0; i < controlFlow.size(); i++) {
                if (controlFlow.get(i) == null) continue;
                // A null result means some branch of this step still cannot be resolved under the
                // current flags.
                String sText = convertStep(ds, 0, controlFlow.get(i));
                if (sText != null)  {
                    controlFlow.set(i, null);
                    nCur++;
                } else {
                    // Unresolved steps are still logged, prefixed with the upper-cased first
                    // letters of the two flags: bIsSubIgnore true and bIsManual false give
                    // "<SKIP:T:F>---".
                    sText = String.format("<SKIP:%s:%s>---", String.valueOf(bIsSubIgnore).substring(0,1).toUpperCase(),
                                                                String.valueOf(bIsManual).substring(0,1).toUpperCase());
                    sText += String.format("%s[%d:%s] %s"+System.lineSeparator(), indent(0),
                                                0,
                                                controlFlow.get(i).getString("SBC_NUM"),
                                                controlFlow.get(i).getString("SBC_TYPE"));
                }
                sb.append(sText);
            }
            // No step resolved in this pass: escalate one level, from neither flag to
            // bIsSubIgnore, then bIsManual as well, then the cancel prompt.
            if (nCur == nPrev) {
                if (bIsSubIgnore) {
                    if (bIsManual) {
                        String sIn = promptUser("구조분석 취소 ? : ");
                        if (sIn == null) return "구조분석 취소";
                    } else {
                        bIsManual = true;
                    }
                } else {
                    bIsSubIgnore = true;
                }
            } else {
                bIsManual = false;
                bIsSubIgnore = false;
            }
            nPrev = nCur;
        }
        return sb.toString();
    }
    /**
     * Walks the model from its start in output mode, using the merge arcs the repair pass added.
     * The start is the first arc whose source SBC_NUM is 0; without one, get(0) throws and
     * analysisModel records that message. Walking begins at level 3, so top-level lines are
     * indented twelve spaces.
     */
    private String convertFromStart (DataSet ds) throws Exception {
        bIsRepair = false;
        bIsManual = false;
        bIsSubIgnore = false;
        ArrayList<DataRow> listNext = new ArrayList<>();
        for (DataRow drNext : ds.getTable("SYS_BM_NXT").getRowArray()) {
            if (drNext.getInt("SBC_NUM") == 0) listNext.add(drNext);
        }
        ArrayList<DataRow> listUsed = new ArrayList<>();
        // Visits are tracked afresh for each walk, so only a step seen twice within it counts as a
        // revisit.
        lstUsed.clear();
        return walkStepChain(ds, 3, listNext.get(0), listUsed);
    }
    /**
     * Outline line for a plain step, for example "        [2:15] EXPR" for step 15 at level 2; in
     * source mode it returns an empty string.
     */
    private String describeStep (DataSet ds, int nLevel, DataRow drCmd) {
        String sText = "";
        if (bIsGenSource == false) {
            sText = String.format("%s[%d:%s] %s"+System.lineSeparator(), indent(nLevel),
                    nLevel,
                    drCmd.getString("SBC_NUM"),
                    drCmd.getString("SBC_TYPE"));
        }
        return sText;
    }
    /**
     * Walks each outgoing branch of one branching step one level deeper and returns the combined
     * text. In repair mode it also decides where the branches rejoin and records that as a merge
     * arc, returning null when the decision must wait for a later pass. In output mode it renders
     * TRFS and SWCH branches as labelled lists or if/else chains and LOOP as one loop body.
     */
    private String convertStep (DataSet ds, int nLevel, DataRow drCmd) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (bIsGenSource == false) {
            sb = new StringBuilder(String.format("%s[%d:%s] %s" + System.lineSeparator(), indent(nLevel),
                    nLevel,
                    drCmd.getString("SBC_NUM"),
                    drCmd.getString("SBC_TYPE")));
        } else {
            // In source mode only TRFS gets its header here; SWCH writes its header with the first
            // case and LOOP with its body.
            if (drCmd.getString("SBC_TYPE").equals("TRFS")) {
                sb =  new StringBuilder(String.format("%s// [%s:If] %s" + System.lineSeparator(), indent(nLevel),
                        drCmd.getString("SBC_NUM"),
                        drCmd.getStringNullToEmpty("SBC_CMNT")) +
                        String.format("%sif (%s)" + System.lineSeparator(), indent(nLevel),
                                drCmd.getString("SBC_RAW")));
            }
        }
        if (drCmd.getString("SBC_TYPE").equals("SWCH"))    // CASE 순서 고정
            ds.getTable("SYS_BM_NXT").sortRow("SBN_CVAL", DataTable.SortDirection.ASC);
        else
            ds.getTable("SYS_BM_NXT").sortRow("SBN_CVAL", DataTable.SortDirection.DESC);
        // Branches are this step's outgoing arcs except its own "<num>.Arc" merge arc, so a merge
        // arc added earlier is never walked as a branch.
        ArrayList<DataRow> listNext = new ArrayList<>();
        for (DataRow drNext : ds.getTable("SYS_BM_NXT").getRowArray()) {
            if (drNext.getInt("SBC_NUM") == drCmd.getInt("SBC_NUM") && !drNext.getString("SBN_CVAL").equals(String.format("%s.Arc", drCmd.getString("SBC_NUM")))) {
                listNext.add(drNext);
            }
        }
        ArrayList<DataRow> listUsed = new ArrayList<>();
        // Moves the arc whose first label is Default to the end of the list so it is rendered
        // last, as the final else.
        if (drCmd.getString("SBC_TYPE").equals("SWCH") == true) {      // 마지막 Default CASE 처리
            DataRow drDefltRef = null;
            for (int i = 0; i < listNext.size(); i++) {
                // SBN_CVAL has the form "<num>.<labels>": "9.A,B" gives labels A and B,
                // "9.Default" gives Default.
                String[] list = listNext.get(i).getString("SBN_CVAL").split("\\.")[1].split(",");
                if (list.length > 0 && list[0].equals("Default")) {
                    drDefltRef = listNext.get(i);
                    listNext.remove(i);
                }
            }
            if (drDefltRef != null) listNext.add(drDefltRef);
        }
        // Repeats until the branch stops agree on one merge target or the user settles them; each
        // round rebuilds listUsed from scratch.
        if (bIsRepair == true) {
            while (true) {
                listUsed.clear();
                for (int i = 0; i < listNext.size(); i++) {
                    DataRow dr = listNext.get(i);
                    // walkStepChain appends exactly one entry, the arc where the branch stopped,
                    // so listUsed.get(i) belongs to branch i. Null means a nested branching step
                    // is unresolved, so this step waits for a later pass.
                    String sText = walkStepChain(ds, nLevel + 1, dr, listUsed);
                    if (sText == null) return null;
                    sb.append(String.format("%s-(%s)" + System.lineSeparator(), indent(nLevel), listNext.get(i).getString("SBN_CVAL").split("\\.")[1]));
                    sb.append(sText);
                    String sCmdType = drCmd.getString("SBC_TYPE");
                    // Marker on the stop arc: empty when the branch reached a join, otherwise a
                    // value such as RETURN, THROW, GOTO or END.
                    String sIdnx = listUsed.get(i).getStringNullToEmpty("SBN_IDNX");
                    if (i == 0) {
                        // An IF whose first branch stopped on a marker other than END, e.g.
                        // RETURN, does not rejoin; its second branch arc is marked END and gets a
                        // merge arc to its target, which needs a second branch arc to exist.
                        if (sCmdType.equals("TRFS") && sIdnx != null && sIdnx.length() > 0 && sIdnx.equals("END") == false) {
                            listUsed.add(i + 1, listNext.get(i + 1));
                            listUsed.get(i + 1).setString("SBN_IDNX", "END");
                            addArc(ds, drCmd.getInt("SBC_NUM"), listUsed.get(i + 1).getInt("SBN_NUM"));
                            return sb.toString();
                        }
                        // A LOOP whose first branch came back to the loop step makes the second
                        // branch the exit in the same way.
                        if (sCmdType.equals("LOOP") && sIdnx.equals("END")) {
                            listUsed.add(i + 1, listNext.get(i + 1));
                            listUsed.get(i + 1).setString("SBN_IDNX", "END");
                            addArc(ds, drCmd.getInt("SBC_NUM"), listUsed.get(i + 1).getInt("SBN_NUM"));
                            return sb.toString();
                        }
                    }
                    // The second branch looped back instead, so the first branch arc is marked END
                    // and becomes the exit.
                    if (i == 1 && sCmdType.equals("LOOP") && sIdnx.equals("END")) {
                        listUsed.set(i - 1, listNext.get(i - 1));
                        listUsed.get(i - 1).setString("SBN_IDNX", "END");
                        addArc(ds, drCmd.getInt("SBC_NUM"), listUsed.get(i - 1).getInt("SBN_NUM"));
                        return sb.toString();
                    }
                }
                // Every unmarked stop must point at the same step, which becomes nNum, the merge
                // target: stops at 20 and 20 agree, stops at 20 and 25 conflict. RETURN stops are
                // counted for the switch rule below.
                boolean bConflict = false;
                int nNum = -1;
                int nReturnCnt = 0;
                for (DataRow dr : listUsed) {
                    if (dr == null)
                        continue;
                    if (dr.getStringNullToEmpty("SBN_IDNX").length() == 0) {
                        if (nNum == -1) nNum = dr.getInt("SBN_NUM");
                        if (nNum != dr.getInt("SBN_NUM")) {
                            bConflict = true;
                            break;
                        }
                    }
                    if (dr.getStringNullToEmpty("SBN_IDNX").equals("RETURN")) nReturnCnt++;
                }
                // A LOOP reaching this point matched none of the loop-back cases above, so it
                // always counts as a conflict.
                if (drCmd.getString("SBC_TYPE").equals("LOOP")) {
                    bConflict = true;
                }
                if (bConflict == true) {
                    // Below the manual level a conflict only postpones this step; in analysis mode
                    // it ends the run with the step number and kind.
                    if (bIsManual == false) return null;
                    if (bIsAnalysis == true) {
                        String sTitle = "";
                        switch (drCmd.getString("SBC_TYPE")) {
                            case "TRFS":
                                sTitle = "IF Step"; break;
                            case "SWCH":
                                sTitle = "Switch Step"; break;
                            case "LOOP":
                                sTitle = "Loop Step"; break;
                            case "EXPR":
                                sTitle = "Substitution Step"; break;
                            case "USCR":
                                sTitle = "Script Step"; break;
                            case "BISN":
                            case "DATA":
                            case "OCOM":
                                sTitle = "Call Step"; break;
                            default: break;
                        }
                        throw new Exception(String.format("[%s] %s", drCmd.getString("SBC_NUM"), sTitle));
                     }
                }
                if (bConflict == true) {
                    StringBuilder sText = new StringBuilder();
                    // Each stop arc is listed as source:target:marker, for example "7:20:" for an
                    // unmarked arc from 7 to 20.
                    for (DataRow dr : listUsed) {
                        sText.append(dr.getString("SBC_NUM") + ":" + dr.getString("SBN_NUM") + ":" + dr.getStringNullToEmpty("SBN_IDNX") + System.lineSeparator());
                    }
                    String sPrompt = String.format("%s  [%s]", drCmd.getString("SBA_ID"), drCmd.getString("SBC_NUM")) + System.lineSeparator(); // 재분석 스텝정보
                    String sIn = promptUser(sPrompt + sText + "종점 아닌 스텝번호 (재분석) ? : ");    // 재분석 스텝번호 입력
                    // A blank answer switches to entering one marker per stop arc, comma separated
                    // in listUsed order, such as "END,GOTO"; at least one value per stop arc is
                    // required or indexing listStep throws.
                    if (sIn == null) {
                        sIn = promptUser("종점&점프 스텝지정 (END(0~1),GOTO(0~n)) ? : ");  // 종점&점프스텝
                        if (sIn == null) return null;
                        int nIdx = 0;
                        boolean bEndSet = false;
                        String[] listStep = sIn.split(",");
                        for (DataRow dr : listUsed) {
                            dr.setString("SBN_IDNX", listStep[nIdx++]);
                            // Only the first arc marked END yields a merge arc to its target.
                            if (bEndSet == false && dr.getStringNullToEmpty("SBN_IDNX").equals("END")) {    // 종점설정
                                addArc(ds, drCmd.getInt("SBC_NUM"), dr.getInt("SBN_NUM"));
                                bEndSet = true;
                            }
                        }
                        // With no END given, a TERM self-arc records that nothing continues after
                        // this step.
                        if (bEndSet == false) {
                            DataRow drNew = addArc(ds, drCmd.getInt("SBC_NUM"), drCmd.getInt("SBC_NUM"));
                            drNew.setString("SBN_IDNX", "TERM");
                        }
                        return sb.toString();
                    }
                    // Otherwise the answer must be a step number, as Integer.parseInt throws on
                    // other text. Unmarked arcs into that step from other sources are marked GOTO,
                    // so the next round stops before it and no longer sees it as a join.
                    for (DataRow dr : listUsed) {
                        if (dr == null || dr.getInt("SBN_NUM") != Integer.parseInt(sIn)) continue;
                        ArrayList<DataRow> listTmp = new ArrayList<>();
                        for (DataRow drNext : ds.getTable("SYS_BM_NXT").getRowArray()) {
                            if (drNext.getInt("SBN_NUM") == Integer.parseInt(sIn) &&
                                    drNext.getInt("SBC_NUM") != dr.getInt("SBC_NUM") &&
                                    drNext.getStringNullToEmpty("SBN_IDNX").length() == 0)
                                listTmp.add(drNext);
                        }
                        for (DataRow drNext : listTmp) {
                            drNext.setString("SBN_IDNX", "GOTO");
                        }
                    }
                    // Logs the retry and goes round the while loop again with the new markers.
                    sb.append("<재탐색>---");
                    sb.append(String.format("%s[%s:%s] %s"+System.lineSeparator(), indent(0),
                            0,
                            drCmd.getString("SBC_NUM"),
                            drCmd.getString("SBC_TYPE")));
                    continue;
                } else {
                    // No conflict: unmarked stops become END so later walks halt there.
                    for (DataRow dr : listUsed) {
                        if (dr == null) continue;
                        if (dr.getStringNullToEmpty("SBN_IDNX").length() == 0) dr.setString("SBN_IDNX", "END");
                        // A SWCH whose branches all ended in RETURN marks them END and rejoins at
                        // the last branch's stop target.
                        if (drCmd.getString("SBC_TYPE").equals("SWCH") == true && listUsed.size() == nReturnCnt) {
                            dr.setString("SBN_IDNX", "END");
                            nNum = dr.getInt("SBN_NUM");
                        }
                    }

                    // nNum stays -1 when no branch reached a join, so a TERM self-arc is added;
                    // otherwise, for example, addArc(7, 20) adds arc "7.Arc" from 7 to 20.
                    if (nNum == -1) {   // 종점스텝인 경우
                        DataRow drNew = addArc(ds, drCmd.getInt("SBC_NUM"), drCmd.getInt("SBC_NUM"));
                        drNew.setString("SBN_IDNX", "TERM");
                    } else {
                        addArc(ds, drCmd.getInt("SBC_NUM"), nNum);
                    }
                    break;
                }
            }
            return sb.toString();
        } else {
            // Output mode: every branch is walked and rendered; walkStepChain leaves this step
            // through the merge arc afterwards.
            for (int i = 0; i < listNext.size(); i++) {
                String sText = walkStepChain(ds, nLevel + 1, listNext.get(i), listUsed);    // 다음스텝 노드 처리
                // The first IF branch is always written, later ones only when they produced text,
                // so an empty else is dropped.
                if (drCmd.getString("SBC_TYPE").equals("TRFS") &&  // IF 문인 경우
                        (i == 0 || sText != null && sText.length() > 0)) {
                    if (bIsGenSource == false) {
                        sb.append(String.format("%s-(%s)" + System.lineSeparator(), indent(nLevel), listNext.get(i).getString("SBN_CVAL").split("\\.")[1]));
                        sb.append(sText);
                    } else {
                        if (i != 0) {
                            sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "else "));
                        }
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "{"));
                        sb.append(sText);
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "}"));
                    }
                } else if (drCmd.getString("SBC_TYPE").equals("SWCH")) {   // SWITCH 문인 경우
                    if (bIsGenSource == false) {
                        sb.append(String.format("%s-(%s)" + System.lineSeparator(), indent(nLevel),
                                listNext.get(i).getString("SBN_CVAL").split("\\.")[1]));
                        sb.append(sText);
                    } else {
                        // Labels A,B on a step whose SBC_RAW is x become "if (x.equals(A) ||
                        // x.equals(B))"; later cases use else if and Default uses else.
                        StringBuilder sbCase = new StringBuilder();
                        String[] list = listNext.get(i).getString("SBN_CVAL").split("\\.")[1].split(",");
                        if (list.length > 0 && list[0].equals("Default")) {
                            sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "else"));
                        } else {
                            for (int n = 0; n < list.length; n++) {
                                if (n != 0) sbCase.append(" || ");
                                sbCase.append(String.format("%s.equals(%s)", drCmd.getString("SBC_RAW").trim(), list[n]));
                            }
                            if (i == 0) {
                                sb.append(String.format("%s// [%s:Switch] %s" + System.lineSeparator(), indent(nLevel),
                                        drCmd.getString("SBC_NUM"),
                                        drCmd.getStringNullToEmpty("SBC_CMNT")));
                            }
                            sb.append(String.format("%s%s (%s)" + System.lineSeparator(), indent(nLevel),
                                    i == 0 ? "if" : "else if",
                                    sbCase.toString()));
                        }
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "{"));
                        sb.append(sText);
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "}"));
                    }
                } else if (drCmd.getString("SBC_TYPE").equals("LOOP") &&     // LOOP 문인 경우
                            (listUsed.get(i) == null || drCmd.getInt("SBC_NUM") == listUsed.get(i).getInt("SBN_NUM")) &&
                            (listUsed.get(i) == null || listUsed.get(i).getStringNullToEmpty("SBN_IDNX").equals("END") == false ||
                            drCmd.getInt("SBC_NUM") == listUsed.get(i).getInt("SBN_NUM")) ) {
                    // Only a branch whose stop arc points back to this step, or which stopped on
                    // null, is written as the body; the first such branch ends the loop below, and
                    // the exit is reached through the merge arc instead.
                    if (bIsGenSource == false) {
                        sb.append(String.format("%s-(%s)" + System.lineSeparator(), indent(nLevel), listNext.get(i).getString("SBN_CVAL").split("\\.")[1]));
                        sb.append(sText);
                    } else {
                        // A body reached on the false label loops while the condition fails: "i <
                        // n" becomes "(i < n) == false".
                        String sCond = drCmd.getStringNullToEmpty("SBC_RAW");
                        if (listNext.get(i).getString("SBN_CVAL").split("\\.")[1].equals("false")) {
                            sCond = String.format("(%s) == false", sCond);
                        }
                        // SBC_INDX holds init and update separated by a comma: "i = 0,i++" gives
                        // "for (i = 0; cond; i++)"; a missing part stays empty.
                        String[] list = drCmd.getStringNullToEmpty("SBC_INDX").split(",");
                        sb.append(String.format("%s// [%s:Loop] %s" + System.lineSeparator(), indent(nLevel),
                                drCmd.getString("SBC_NUM"),
                                drCmd.getStringNullToEmpty("SBC_CMNT")));
                        sb.append(String.format("%sfor (%s; %s; %s)" + System.lineSeparator(), indent(nLevel),
                                list.length < 1 ? "" : list[0],
                                sCond,
                                list.length < 2 ? "" : list[1]));
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "{"));
                        sb.append(sText);
                        sb.append(String.format("%s%s" + System.lineSeparator(), indent(nLevel), "}"));
                    }
                    break;
                }
            }
            return sb.toString();
        }
    }
    /**
     * Follows one chain of arcs from drNext, rendering each step reached, until an arc marked
     * TERM, END or GOTO, a missing next arc, or a stop rule of the current mode. A step is left
     * through its first "<num>.Arc" arc, the same form that addArc writes for merge arcs. The arc
     * the chain stopped on, null included, is appended to listUsed for convertStep.
     */
    private String walkStepChain (DataSet ds, int nLevel, DataRow drNext, ArrayList<DataRow> listUsed) throws Exception {
        DataRow drFirst = drNext;
        StringBuilder sb = new StringBuilder();
        try {
            boolean bHasOut = false;
            int nSerial = 0;
            while (drNext != null && drNext.getStringNullToEmpty("SBN_IDNX").equals("TERM") == false &&
                                        drNext.getStringNullToEmpty("SBN_IDNX").equals("END") == false &&
                                        drNext.getStringNullToEmpty("SBN_IDNX").equals("GOTO") == false) {
                DataRow drCmd = null;
                ArrayList<DataRow> listCmd = new ArrayList<>();
                // The step reached is the first SYS_BM_CMD row whose SBC_NUM equals the arc's
                // target.
                for (DataRow dr : ds.getTable("SYS_BM_CMD").getRowArray()) {
                    if (dr.getInt("SBC_NUM") == drNext.getInt("SBN_NUM"))
                        listCmd.add(dr);
                }
                if (listCmd.size() > 0) drCmd = listCmd.get(0);

                // Output mode detects revisits through lstUsed: reaching a step again marks the
                // arc GOTO and writes a GOTO line instead of rendering the step twice.
                if (bIsRepair == false) {
                    if (lstUsed.contains(drNext.getInt("SBN_NUM"))) {
                        if (bIsAnalysis == true) {
                            String sTitle = "";
                            switch (drCmd.getString("SBC_TYPE")) {
                                case "TRFS":
                                    sTitle = "IF Step"; break;
                                case "SWCH":
                                    sTitle = "Switch Step"; break;
                                case "LOOP":
                                    sTitle = "Loop Step"; break;
                                case "EXPR":
                                    sTitle = "Substitution Step"; break;
                                case "USCR":
                                    sTitle = "Script Step"; break;
                                case "BISN":
                                case "DATA":
                                case "OCOM":
                                    sTitle = "Call Step"; break;
                                default: break;
                            }
                            throw new Exception(String.format("[%s] %s", drCmd.getString("SBC_NUM"), sTitle));
                        }
                        drNext.setString("SBN_IDNX", "GOTO");
                        if (bIsGenSource == true && nSerial > 0) sb.append(System.lineSeparator()); // 줄넘김
                        sb.append(String.format("%s[%d:%s] %s"+System.lineSeparator(), indent(nLevel),
                                nLevel,
                                drNext.getString("SBN_NUM"),
                                "GOTO"));
                        return sb.toString();
                    } else {
                        // ERRR and ENDD steps are not recorded, so several branches may each reach
                        // them without producing a GOTO.
                        if (drCmd.getString("SBC_TYPE").equals("ERRR") == false &&
                            drCmd.getString("SBC_TYPE").equals("ENDD") == false)
                            lstUsed.add(drNext.getInt("SBN_NUM"));
                    }
                }

                ArrayList<DataRow> listNext = new ArrayList<>();
                for (DataRow dr : ds.getTable("SYS_BM_NXT").getRowArray()) {
                    if (dr.getInt("SBC_NUM") == drCmd.getInt("SBC_NUM") && dr.getString("SBN_CVAL").equals(String.format("%s.Arc", drCmd.getString("SBC_NUM")))) {
                        listNext.add(dr);
                    }
                }
                if (drCmd.getString("SBC_TYPE").equals("TRFS") == false && drCmd.getString("SBC_TYPE").equals("SWCH") == false &&
                    drCmd.getString("SBC_TYPE").equals("LOOP") == false) {
                    if (bIsRepair == true) {
                        sb.append(String.format("%s[%d:%s] %s"+System.lineSeparator(), indent(nLevel), nLevel, drCmd.getString("SBC_NUM"), drCmd.getString("SBC_TYPE")));
                        if (drCmd.getString("SBC_TYPE").equals("ERRR") || drCmd.getString("SBC_TYPE").equals("ENDD")) {
                            // In repair mode an error or end step stops the branch and marks its
                            // arc THROW or RETURN, which convertStep treats as a branch that does
                            // not rejoin.
                            drNext.setString("SBN_IDNX", drCmd.getString("SBC_TYPE").equals("ERRR") ? "THROW" : "RETURN");
                            return sb.toString();
                        }
                    } else {
                        if (bIsGenSource == true && nSerial > 0) sb.append(System.lineSeparator()); // 줄넘김
                        sb.append(describeStep(ds, nLevel, drCmd));
                    }
                } else {
                    if (bIsRepair == true) {
                        sb.append(String.format("%s[%d:%s] %s"+System.lineSeparator(), indent(nLevel), nLevel, drCmd.getString("SBC_NUM"), drCmd.getString("SBC_TYPE")));
                        // The chain returned to the step that owns the branch being walked: for a
                        // LOOP this is the back edge, marked END; for other kinds it becomes GOTO,
                        // or an exception in analysis mode.
                        if (drCmd.getString("SBC_NUM").equals(drFirst.getString("SBC_NUM"))) {
                            if (bIsAnalysis == true && !drCmd.getString("SBC_TYPE").equals("LOOP")) {
                                String sTitle = "";
                                switch (drCmd.getString("SBC_TYPE")) {
                                    case "TRFS":
                                        sTitle = "IF Step"; break;
                                    case "SWCH":
                                        sTitle = "Switch Step"; break;
                                    case "LOOP":
                                        sTitle = "Loop Step"; break;
                                    case "EXPR":
                                        sTitle = "Substitution Step"; break;
                                    case "USCR":
                                        sTitle = "Script Step"; break;
                                    case "BISN":
                                    case "DATA":
                                    case "OCOM":
                                        sTitle = "Call Step"; break;
                                    default: break;
                                }
                                throw new Exception(String.format("[%s] %s", drCmd.getString("SBC_NUM"), sTitle));
                            }
                            drNext.setString("SBN_IDNX", drCmd.getString("SBC_TYPE").equals("LOOP") ? "END" : "GOTO");
                            return sb.toString();
                        }

                        // A nested branching step without a merge arc is still unresolved, so the
                        // branch fails with null unless bIsSubIgnore lets it end here with the
                        // text so far.
                        if (listNext.size() < 1) return bIsSubIgnore == true ? sb.toString() : null;
                    } else {
                        if (bIsGenSource == true && nSerial > 0) sb.append(System.lineSeparator()); // 줄넘김
                        sb.append(convertStep(ds, nLevel, drCmd));
                    }
                }

                // A step with more than one unmarked incoming arc is a join point: the chain stops
                // with drNext still the arc into it, and that arc's target is the candidate merge
                // target in convertStep.
                if (bIsRepair == true) {
                    ArrayList<DataRow> listTmp = new ArrayList<>();
                    for (DataRow drNext1 : ds.getTable("SYS_BM_NXT").getRowArray()) {
                        if (drNext1.getInt("SBN_NUM") == drCmd.getInt("SBC_NUM") && drNext1.getStringNullToEmpty("SBN_IDNX").length() == 0) {
                            listTmp.add(drNext1);
                        }
                    }
                    if (listTmp.size() > 1) {
                        bHasOut = true;
                        break;
                    }
                }
                // With no further "<num>.Arc" arc the loop ends, and null is what gets recorded in
                // listUsed.
                drNext = listNext.size() > 0 ? listNext.get(0) : null;
                nSerial++;
            }
            // A chain that halted on an arc already marked GOTO writes that jump as a GOTO line to
            // its target.
            if (bHasOut == false && drNext != null && drNext.getStringNullToEmpty("SBN_IDNX").equals("GOTO")) {
                if (bIsGenSource == true && nSerial > 0) sb.append(System.lineSeparator()); // 줄넘김
                sb.append(String.format("%s[%d:%s] %s" + System.lineSeparator(), indent(nLevel),
                        nLevel,
                        drNext.getString("SBN_NUM"),
                        "GOTO"));
            }
        } finally {
            // Runs even when an exception escapes, so each call adds exactly one entry.
            listUsed.add(drNext);
        }
        return sb.toString();
    }
    /**
     * Adds a merge arc from nSrc to nDst with an empty marker and label "<nSrc>.Arc", the form
     * walkStepChain follows and convertStep excludes from branches. SBA_ID is copied from row 0 of
     * the arc table, and callers may mark the returned row, for instance as TERM.
     */
    private DataRow addArc (DataSet ds, int nSrc, int nDst) {
        DataRow dr = ds.getTable("SYS_BM_NXT").addRow();
        dr.setString("SBA_ID", ds.getTable("SYS_BM_NXT").getRow(0).getString("SBA_ID"));
        dr.setInt("SBC_NUM", nSrc);
        dr.setInt("SBN_NUM", nDst);
        dr.setString("SBN_IDNX", "");
        dr.setString("SBN_CVAL", String.format("%d.Arc", nSrc));
        return dr;
    }
    /**
     * Prints the prompt and reads one trimmed line; a blank line comes back as null, which each
     * caller treats as declining the question.
     */
    private String promptUser (String sPrompt) {
        String sInput = "";
        System.out.print(sPrompt);
        sInput = scan.nextLine().trim();
        if (sInput.length() == 0) return null; else return sInput;
    }
    /**
     * Four spaces per level, so level 2 gives eight; level 0 gives a single space rather than
     * none.
     */
    private String indent (int nLevel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nLevel; i++) sb.append("    ");
        if (nLevel == 0) sb = new StringBuilder(" ");
        return sb.toString();
    }
}
