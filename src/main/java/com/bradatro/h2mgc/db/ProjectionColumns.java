/*
 * Query column sets. The stamp_time column exists only in the game table.
 */
package com.bradatro.h2mgc.db;

/**
 * 字段映射
 */
public interface ProjectionColumns {

    String[] allColumns=new String[]{"data","encry","stamp_time"};
    String[] basicColumns=new String[]{"data","encry"};
}
