/*
 * One class fills two roles, picked by variant. The connection methods cast owner to
 * ConnectionManager, so they must only be called on the variant whose owner is a manager. connect
 * swaps the manager's current state under its lock and wakes the threads waiting on
 * connectedCondition.
 */
package unnamed;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Variant 9: the splash settings (style). Variant 17: ConnectionManager's idle (disconnected)
 * state, from which connect moves the manager to a ConnectedState.
 */
public final class IdleState implements ConnectionState {
    public final int variant;
    public final Object owner;
    public String style;

    public IdleState(int variant, Object owner) {
        this.variant = variant;
        this.owner = owner;
    }

    /**
     * Takes splash_style from the config's app_settings, keeping the current style without it.
     */
    public final void loadSettings(JSONObject appSettings) {
        // optString falls back to the current style when splash_style is absent, so repeated loads
        // never clear it; it stays null until a config first sets it.
        this.style = appSettings.optString("splash_style", this.style);
    }

    @Override
    public final void begin() {
        ((ConnectionManager) this.owner).retryCount = 0;
    }

    @Override
    public final void connect() {
        ConnectionManager manager = (ConnectionManager) this.owner;
        manager.lock.lock();
        try {
            // The new state is installed and started before waiters are signalled, all under the
            // lock, so a woken thread finds the connected state ready.
            manager.currentState = new ConnectedState(manager);
            manager.currentState.begin();
            manager.connectedCondition.signalAll();
        } finally {
            manager.lock.unlock();
        }
    }

    @Override
    public final boolean disconnect() {
        // Already disconnected
        return true;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // A connection callback on the idle state takes the same path as an explicit connect.
        connect();
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        ((ConnectionManager) this.owner).retryCount++;
    }
}
