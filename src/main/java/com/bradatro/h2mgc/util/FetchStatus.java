package com.bradatro.h2mgc.util;

/**
 * 加载状态
 */
public enum FetchStatus {

    /**
     * 首次加载
     */
    FIRST_REQUEST,

    /**
     * 数据加载完毕
     */
    OK,

    /**
     * 加载结果为空的错误
     */
    RESULT_EMPTY_ERROR,

    /**
     * 已经获取完毕
     */
    NO_ANYMORE,

    /**
     * 通信错误
     */
    IO_ERROR
}
