/*
 * Checked exception for IP cache failures, with constructors for a message, a cause, or both.
 */
package net.zendero;

public class IpCacheException extends Exception {
    private static final long serialVersionUID = -1479750857131098427L;

    public IpCacheException(String s) {
        super(s);
    }

    public IpCacheException(String s, Throwable e) {
        super(s, e);
    }

    public IpCacheException(Throwable e) {
        super(e);
    }

}
