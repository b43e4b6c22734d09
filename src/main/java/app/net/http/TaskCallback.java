/*
 * Two-method callback: onStart, and onProgress taking an int length and float progress.
 */
package app.net.http;

public interface TaskCallback {
    void onStart();
    void onProgress(int length, float progress);
}
