/*
 * Empties each list as it is released, so the next acquire from a list pool gets an empty list.
 */
package app.key.pool;

import androidx.annotation.NonNull;

import java.util.List;

class ListResetter implements FactoryPools.Resetter<List<Object>> {
	ListResetter() {
	}

	@Override
	public void reset(@NonNull List<Object> object) {
		clearList(object);
	}

	public void clearList(@NonNull List<?> list) {
		list.clear();
	}
}
