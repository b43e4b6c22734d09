/*
 * Tracks whether a pooled object is currently released, so the object can refuse use after
 * release. FactoryPool sets the flag, and the object calls throwIfReleased to check it.
 */
package app.key.pool;

import androidx.annotation.NonNull;

public abstract class StateVerifier {
	private StateVerifier() {
	}

	@NonNull
	public static StateVerifier newInstance() {
		return new DefaultStateVerifier();
	}

	abstract void setReleased(boolean isReleased);

	public abstract void throwIfReleased();

	private static class DefaultStateVerifier extends StateVerifier {
		/**
		 * Volatile so that a release on one thread is seen by a check on another.
		 */
		private volatile boolean released;

		DefaultStateVerifier() {
		}

		@Override
		public void setReleased(boolean isReleased) {
			this.released = isReleased;
		}

		@Override
		public void throwIfReleased() {
			if(released) {
				throw new IllegalStateException("Already released");
			}
		}
	}

}
