// Stand-in for the KS3 Android SDK (renamed a.e.a.*): the response handler of a put-object request;
// the client calls it on the main thread.
package a.e.a.e.a;

import org.apache.http.Header;

public abstract class b_2 {
    /** Failure: status (0 when no answer came), the error, the reply headers and body, the cause. */
    public abstract void a(int statusCode, a.e.a.c.b_2 error, Header[] headers, String response, Throwable throwable, StringBuffer body);

    /** Success: status, reply headers and body. */
    public abstract void a(int statusCode, Header[] headers, StringBuffer body);

    /** Progress, in percent. */
    public abstract void a(double progress);

    /** The request starts. */
    public abstract void i();

    /** The request is over (after success or failure). */
    public abstract void j();

    /** The request was cancelled. */
    public abstract void k();
}
