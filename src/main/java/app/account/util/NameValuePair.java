/*
 * A fixed pair of name and value strings; only subclasses and this package can create one.
 */
package app.account.util;

public class NameValuePair {
  public final String name;
  public final String value;

  protected NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
