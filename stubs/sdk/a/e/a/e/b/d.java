// Stand-in for the KS3 Android SDK (renamed a.e.a.*): a put-object request (bucket, key, file, ACL, method, type).
package a.e.a.e.b;

import java.io.File;

public class d {
    public final String bucket;
    public final String key;
    public final File file;
    public a.e.a.d.a.c_2 acl = a.e.a.d.a.c_2.Private;
    public a.e.a.d.c_2 method = a.e.a.d.c_2.PUT;
    public String contentType;

    public d(String bucket, String key, File file) {
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public void a(a.e.a.d.a.c_2 acl) {
        this.acl = acl;
    }

    public void a(a.e.a.d.c_2 method) {
        this.method = method;
    }

    public void c(String contentType) {
        this.contentType = contentType;
    }
}
