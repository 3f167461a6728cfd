/*
 * Stand-in for the phone's FeliCa chip service (com.felicanetworks.mfc), a device this machine lacks; see Felica.
 */
package com.felicanetworks.mfc;

/**
 * The application that holds the chip.
 */
public class AppInfo {
    private final int pid;

    public AppInfo(int pid) {
        this.pid = pid;
    }

    public int getPid() {
        return pid;
    }
}
