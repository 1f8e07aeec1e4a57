/*
 * Integer code constants grouped by kind in nested classes; within each group the codes run from 0
 * upward with no gaps.
 */
package running.common;

public class PublicType {
	public static class RptLevel {
		public static final int NONE = 0;
		public static final int COUNT_ONLY = 1;
		public static final int EXEC_SQL = 2;
	}
	
	public static class ParaList {
		public static final int ADDCOL = 0;
		public static final int ADDREC = 1;
	}
	
	/**
	 * Names repeat across groups with different values, e.g. DATA is 0 here but 1 in ActType, so a
	 * code only has meaning together with its group.
	 */
	public static class SbcType {
		public static final int DATA = 0;
		public static final int BISN = 1;
		public static final int LOOP = 2;
		public static final int TRFS = 3;
		public static final int SWCH = 4;
		public static final int USCR = 5;
		public static final int EXPR = 6;
		public static final int ERRR = 7;
		public static final int OCOM = 8;
		public static final int STRT = 9;
		public static final int ENDD = 10;
	}
	
	public static class ProcCode {
		public static final int INIT = 0;
		public static final int FILL = 1;
		public static final int MAIN = 2;
		public static final int RSLT = 3;
	}

	/**
	 * Index-style codes for the three DataSets of a process, starting at 0.
	 */
	public static class InProcDS {
		public static final int RqstDS = 0;
		public static final int TrgtDS = 1;
		public static final int RsltDS = 2;
	}
	
	public static class ActType {
		public static final int BISN = 0;
		public static final int DATA = 1;
		public static final int OCOM = 2;
		public static final int SOCK = 3;
	}
	
	public static class EnvMode {
		public static final int SERVICE = 0;
		public static final int TEST = 1;
	}
}
