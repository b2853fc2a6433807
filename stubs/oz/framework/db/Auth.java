// Stand-in for the report server's credential decoder. A stored credential is plain Base64 in this
// stand-in; this is not the host's own scheme and decodes nothing else.
package oz.framework.db;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Auth {

    /** Returns the stored text and, at index 1, the decoded credential. */
    public static String[] denc(String text) {
        return new String[] { text, new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8) };
    }
}
