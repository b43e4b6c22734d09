package com.miui.webkit_api;

/**
 * Maps file extensions to MIME types.
 */
public abstract class MimeTypeMap {
}
