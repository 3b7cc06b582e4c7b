/*
 * Pairs a boxed Long time with a lock flag. Because time is a Long rather than a long, it can hold
 * null, and unboxing a null would throw.
 */
package com.obteza.applocker.ui.model;

public class LockServiceBean {

    public Long time;
    public boolean isLock;

    public LockServiceBean(Long time, boolean isLock) {
        this.time = time;
        this.isLock = isLock;
    }

    public Long getTime() {
        return time;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
