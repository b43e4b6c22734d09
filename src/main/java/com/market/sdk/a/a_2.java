/*
 * A FutureTask subclass with a protected no-argument constructor that overrides set.
 */
package com.market.sdk.a;

import java.util.concurrent.FutureTask;

public class a_2<V> extends FutureTask<V> {
  @Override
  public void set(V v) {
    throw null;
  }

  protected a_2() {
    super(null);
  }
}
