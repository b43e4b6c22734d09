/*
 * Carries a single label string, which stays public and mutable.
 */
package com.bradatro.h2mgc.event;

/**
 * 用于传递标签值
 */
public class LabelEvent {
    public String label;
    public LabelEvent(String str){
        label=str;
    }
}
