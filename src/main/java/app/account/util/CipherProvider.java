/*
 * Hands out one process-wide Cipher held in a lazily loaded holder class; the only implementation
 * shown is a disabled one whose transform returns the very array it was given.
 */
package app.account.util;

public class CipherProvider {
  public static Cipher getCipher() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    /**
     * Built when getCipher first touches the holder class.
     */
    private static volatile Cipher INSTANCE = new NoOpCipher();
  }

  public static interface Cipher {
    boolean isEnabled();

    byte[] transform(byte[] data);
  }

  public static class CipherException extends Exception {
  }

  // Disabled cipher that hands the input back unchanged.
  public static final class NoOpCipher implements Cipher {
    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    public byte[] transform(byte[] data) {
      // Same reference back, so callers that change the result also change their input.
      return data;
    }
  }
}
