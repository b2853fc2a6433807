// Stand-in for the report server's admin input stream.
package oz.framework.cp.io;

import java.io.DataInputStream;
import java.io.InputStream;

public class OZDataInputStream extends DataInputStream {

    public OZDataInputStream(InputStream in) {
        super(in);
    }
}
