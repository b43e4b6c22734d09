// Stand-in for the KS3 Android SDK (renamed a.e.a.*): a request's authorization header and the date it was signed for.
package a.e.a.e;

public class c_2 {
    final String authorization;
    final String date;

    public c_2(String authorization, String date) {
        this.authorization = authorization;
        this.date = date;
    }
}
