package com.bradatro.h2mgc.db;

/**
 * 用于获取Uri
 */
public interface ContentUriSource {
}
