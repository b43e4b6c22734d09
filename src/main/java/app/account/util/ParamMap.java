package app.account.util;

import java.util.HashMap;

/**
 * HashMap with chainable puts, so parameters can be built in one expression.
 */
public class ParamMap<K, V> extends HashMap<K, V> {

  private static final long serialVersionUID = -7846033686833655451L;

  public ParamMap<K, V> putEntry(K key, V value) {
    this.put(key, value);
    return this;
  }

  /**
   * Skips null keys, null values and empty Strings; other value types are stored whenever they are
   * non-null.
   */
  public ParamMap<K, V> putIfNotEmpty(K key, V value) {
    boolean needPut = true;

    // though need, here use AND check, like: (1) if use != null, null will considered not empty;
    // (2) if use !.isEmpty(), need check String type before invoke the method, cause
    // isEmpty() only for String class.
    if (null != key && null != value) {
      // Only a String value is checked for emptiness, because isEmpty is called on the String
      // type.
      if (value instanceof String) {
        String data = (String) value;
        needPut = !data.isEmpty();
      }
    } else {
      needPut = false;
    }

    if (needPut) {
      this.put(key, value);
    }

    return this;
  }
}
