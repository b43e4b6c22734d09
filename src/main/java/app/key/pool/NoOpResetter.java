/*
 * Reset step that leaves released objects unchanged; it is the default for Poolable pools.
 */
package app.key.pool;

import androidx.annotation.NonNull;

class NoOpResetter implements FactoryPools.Resetter<Object> {
	NoOpResetter() {
	}

	@Override
	public void reset(@NonNull Object object) {}
}
