// Stand-in for the KS3 Android SDK (renamed a.e.a.*): the client configuration (timeouts).
package a.e.a.e;

public class f {
    int connectTimeoutMs = 30000;
    int readTimeoutMs = 30000;

    /** The default configuration. */
    public static f b() {
        return new f();
    }
}
