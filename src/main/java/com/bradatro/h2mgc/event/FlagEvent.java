/*
 * Wraps one boolean that cannot change after construction.
 */
package com.bradatro.h2mgc.event;

public class FlagEvent {
    private boolean enabled=false;
    public FlagEvent(boolean flag){
        enabled=flag;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
