/*
 * Holds a public name and count, both set by the constructor.
 */
package com.bradatro.h2mgc.event;

public class CountedItem {
    public String name="";
    public int count=0;
    public CountedItem(String name,int count){
        this.name=name;
        this.count=count;
    }
}
