/*
 * Creates a new empty ArrayList each time a list pool built by FactoryPools.createListPool is
 * empty.
 */
package app.key.pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class ListFactory implements FactoryPools.Factory<List<Object>> {
	ListFactory() {
	}

	@Override
	@NonNull
	public List<Object> create() {
		return new ArrayList<>();
	}
}
