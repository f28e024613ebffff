/*
 * Android Handler that also carries the flag deciding whether the ad manager writes debug logs.
 */
package com.nordetix.adview.manager;

import android.os.Handler;

public class NordetixHandler extends Handler {
    protected boolean isLogger;

    public boolean getIsLogger() {
        return isLogger;
    }

    public void setLogger(boolean isLogger) {
        this.isLogger = isLogger;
    }
}
