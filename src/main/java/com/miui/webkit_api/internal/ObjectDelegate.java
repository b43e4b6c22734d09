package com.miui.webkit_api.internal;

/**
 * An object of the underlying implementation, wrapped by the provider's wrapObject.
 */
public interface ObjectDelegate {
}
