/*
 * Builds object pools that create an instance on demand when empty and run a reset step before an
 * instance goes back. Every public factory wraps an androidx pool in FactoryPool. List pools use a
 * synchronized pool with ArrayList creation and clearing. Poolable pools use a simple or
 * synchronized pool with a shared no-op reset, and each object's released flag is toggled on
 * acquire and release.
 */
package app.key.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.List;

public final class FactoryPools {
	/**
	 * One shared instance serves every element type, since it never touches its argument.
	 */
	private static final Resetter<Object> noOpResetter = new NoOpResetter();

	@NonNull
	public static <T> Pools.Pool<List<T>> createDefaultListPool() {
		return FactoryPools.createListPool(20);
	}

	@NonNull
	public static <T> Pools.Pool<List<T>> createListPool(int size) {
		return FactoryPools.createFactoryPool(new Pools.SynchronizedPool(size), new ListFactory(), new ListResetter());
	}

	@NonNull
	public static <T extends Poolable> Pools.Pool<T> createPool(int poolSize, @NonNull Factory<T> factory) {
		// SimplePool does no locking, so this pool is for use from one thread;
		// createSynchronizedPool is the locked variant.
		return FactoryPools.wrapPool(new Pools.SimplePool(poolSize), factory);
	}

	@NonNull
	private static <T extends Poolable> Pools.Pool<T> wrapPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
		return FactoryPools.createFactoryPool(pool, factory, FactoryPools.defaultResetter());
	}

	@NonNull
	private static <T> Pools.Pool<T> createFactoryPool(@NonNull Pools.Pool<T> actualPool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
		return new FactoryPool<>(actualPool, factory, resetter);
	}

	@NonNull
	private static <T> Resetter<T> defaultResetter() {
		return (Resetter<T>) FactoryPools.noOpResetter;
	}

	@NonNull
	public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int poolSize, @NonNull Factory<T> factory) {
		return FactoryPools.wrapPool(new Pools.SynchronizedPool(poolSize), factory);
	}

	private static final class FactoryPool<T> implements Pools.Pool<T> {
		private final Pools.Pool<T> pool;
		private final Factory<T> factory;
		private final Resetter<T> resetter;

		FactoryPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
			this.pool = pool;
			this.factory = factory;
			this.resetter = resetter;
		}

		@Override
		public T acquire() {
			T instance = pool.acquire();
			// An empty pool builds a new instance instead of returning null.
			if(instance == null) {
				instance = factory.create();
				// The message is built only when verbose logging is enabled for this tag.
				if(Log.isLoggable("FactoryPools", Log.VERBOSE)) {
					Log.v("FactoryPools", "Created new " + instance.getClass());
				}
			}

			if(instance instanceof Poolable) {
				((Poolable)instance).getStateVerifier().setReleased(false);
			}

			return instance;
		}

		@Override
		public boolean release(@NonNull T instance) {
			if(instance instanceof Poolable) {
				((Poolable)instance).getStateVerifier().setReleased(true);
			}

			// The released flag and the reset happen before the pool is asked. An instance that a
			// full pool refuses, with release returning false, is still reset and marked released.
			resetter.reset(instance);
			return pool.release(instance);
		}
	}

	public interface Factory<T> {
		T create();
	}

	public interface Poolable {
		@NonNull
		StateVerifier getStateVerifier();
	}

	public interface Resetter<T> {
		void reset(@NonNull T instance);
	}

}
