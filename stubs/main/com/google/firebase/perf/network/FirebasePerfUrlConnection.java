// Stand-in for firebase-perf's FirebasePerfUrlConnection (com.google.firebase:firebase-perf), which
// the registry does not serve. Performance monitoring is not rebuilt: the connection and stream are
// handed back unmeasured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
