/*
 * Checked exception for SAP errors that keeps its own message, error code (default -1905) and
 * cause instead of passing them to Exception, so getMessage and toString return the message alone.
 */
package oz.sap.jco;

public class OZSAPException extends Exception {

    static final long serialVersionUID = -3387516993124229948L;
    private String msg = "";
    private int code = -1905;
    private Throwable t;

    public OZSAPException(String message) { super();this.msg = message; }
    public OZSAPException(int errorCode, String msg) { super();this.msg = msg; this.code = errorCode; }
    public OZSAPException(int errorCode, String msg, Throwable th) { super();this.msg = msg; this.code = errorCode;this.t = th; }
    public OZSAPException(String message, Throwable th) { super();this.msg = message; this.t = th; }
    public int getErrorCode(){ return this.code; }
    public String toString(){ return msg; }
    public String getMessage(){ return msg; }
    /**
     * Without a stored cause, returns a new exception carrying the same code and message.
     */
    public Throwable getThrowable(){return t==null ? new OZSAPException(code, msg) : t;}
}
