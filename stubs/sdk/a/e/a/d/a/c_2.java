// Stand-in for the KS3 Android SDK (renamed a.e.a.*): the canned ACL of an object, sent as x-kss-acl.
package a.e.a.d.a;

public enum c_2 {
    Private("private"), PublicRead("public-read"), PublicReadWrite("public-read-write");

    public final String header;

    c_2(String header) {
        this.header = header;
    }
}
