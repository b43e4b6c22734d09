/*
 * Carries one URL string, set by the constructor and public afterwards.
 */
package com.bradatro.h2mgc.event;

public class UrlEvent
{
    public String url;

    public UrlEvent(String url){
        this.url=url;
    }
}
