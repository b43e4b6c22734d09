// Stand-in for the KS3 Android SDK (renamed a.e.a.*): the HTTP method of a request.
package a.e.a.d;

public enum c_2 {
    GET, PUT, POST, DELETE, HEAD
}
