// Stand-in for the KS3 Android SDK (renamed a.e.a.*): the error of a failed request (status and message).
package a.e.a.c;

public class b_2 {
    public final int statusCode;
    public final String message;

    public b_2(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
