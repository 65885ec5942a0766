// Stand-in for the gomobile bind runtime class go.Seq (golang.org/x/mobile), which is generated
// with the Go libraries and not served as a Maven artifact. The Go side it connects to is replaced
// by Robolectric shadows in stubs/shadows, which keep their objects on the Java side; so there is
// no Go reference to count here, and the reference calls only accept the proxy.
package go;

public class Seq {
    /** A Java object standing for an object on the Go side, named by its reference number. */
    public interface Proxy {
        int incRefnum();
    }

    private Seq() {
    }

    /** Loads the runtime; calling it forces this class to initialize. */
    public static void touch() {
    }

    /** Records that a Java proxy now holds the Go object refnum. */
    public static void trackGoRef(int refnum, Proxy proxy) {
    }

    /** Adds a reference before refnum is handed back to Go. */
    public static void incGoRef(int refnum, Proxy proxy) {
    }
}
