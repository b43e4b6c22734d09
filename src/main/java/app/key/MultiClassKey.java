/*
 * Holds two required classes and one optional class as a composite key whose equality and hash
 * depend on all three. The no-argument constructor and the setters let one instance be refilled.
 * The first and second classes must be set before equals or hashCode is called.
 */
package app.key;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MultiClassKey {
	private Class<?> firstClass;
	private Class<?> secondClass;
	private Class<?> thirdClass;

	public MultiClassKey( ) {
	}

	public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second) {
		setClasses(first, second);
	}

	public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
		setClassesWithExtra(first, second, third);
	}

	public void setClasses(@NonNull Class<?> first, @NonNull Class<?> second) {
		setClassesWithExtra(first, second, null);
	}

	/**
	 * Changing the classes changes hashCode, so a key must not be refilled while it sits in a
	 * hash-based collection.
	 */
	public void setClassesWithExtra(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> extra) {
		this.firstClass = first;
		this.secondClass = second;
		this.thirdClass = extra;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj != null && MultiClassKey.class == obj.getClass()) {
			// Reached only for an object of exactly this class, so a subclass instance is never
			// equal to a MultiClassKey.
			MultiClassKey other = (MultiClassKey)obj;
			if (!this.firstClass.equals(other.firstClass)) {
				return false;
			} else if (!this.secondClass.equals(other.secondClass)) {
				return false;
			} else {
				if (!KeyUtil.bothNullOrEqual(this.thirdClass, other.thirdClass)) {
					return false;
				}

				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Example: a first hash of 1 and a second hash of 2 give (1*31+2)*31 = 1023, and a
		// non-null third class adds its own hash to that.
		int hash = (firstClass.hashCode() * 31 + secondClass.hashCode()) * 31;

		Class<?> extra = this.thirdClass;
		int extraHash;
		if (extra != null) {
			extraHash = extra.hashCode();
		}
		else
		{
			extraHash = 0;
		}
		hash += extraHash;

		return hash;
	}

	@Override
	public String toString() {
		return "MultiClassKey{first=" + this.firstClass + ", second=" + this.secondClass + '}';
	}
}
