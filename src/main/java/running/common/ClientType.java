/*
 * Defines integer codes 0 through 6 for client kinds, held as int constants rather than an enum.
 */
package running.common;

public class ClientType {
    public static final int None = 0;
    public static final int Manager = 1;
    public static final int Script = 2;
    public static final int Class = 3;
    public static final int HttpClient = 4;
    public static final int EJBClient = 5;
    public static final int LocalEJBClient = 6;
}
