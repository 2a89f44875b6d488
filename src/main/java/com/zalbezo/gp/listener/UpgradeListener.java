/*
 * Update check outcome: an update is available, or there is none.
 */
package com.zalbezo.gp.listener;

public interface UpgradeListener {
    void onUpdateAvailable();
    void onNoUpdate();
}
