/*
 * Keeps a connection lifecycle as a swappable ConnectionState object and forwards connect,
 * disconnect and connection callbacks to whichever state is current. Callbacks and state resets
 * run under the shared lock, and resetState signals connectedCondition so threads waiting on it
 * re-check the state. The constructor points every supplied ClientHolder back at this manager and
 * starts in an IdleState.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class ConnectionManager implements ConnectionCallbacks, Dumpable {
    public final Map apiOptionsByKey;
    public final Map clientsByKey;
    public final ConnectionHelper connectionHelper;
    public final ClientSettings clientSettings;
    public final Context context;
    public final Lock lock;
    public final Condition connectedCondition;
    public final ApiAvailability apiAvailability;
    public final ClientListener clientCallbacks;
    /**
     * Volatile so connect, disconnect and isConnected can read the current state without taking
     * the lock.
     */
    public volatile ConnectionState currentState;
    public int retryCount;
    public final MessageHandler messageHandler;
    public final ListenerRegistry callbacks;
    public final HashMap pendingResults = new HashMap();

    public ConnectionManager(Context context, ConnectionHelper connectionHelper, Lock lock, Looper looper, ApiAvailability apiAvailability, CompactMap clientsByKey, ClientSettings clientSettings, CompactMap apiOptionsByKey, ListenerRegistry callbacks, ArrayList clientHolders, ClientListener clientListener) {
        this.context = context;
        this.lock = lock;
        this.apiAvailability = apiAvailability;
        this.clientsByKey = clientsByKey;
        this.clientSettings = clientSettings;
        this.apiOptionsByKey = apiOptionsByKey;
        this.callbacks = callbacks;
        this.connectionHelper = connectionHelper;
        this.clientCallbacks = clientListener;
        int size = clientHolders.size();
        for (int i = 0; i < size; i++) {
            ClientHolder clientHolder = (ClientHolder) clientHolders.get(i);
            // Each holder gets its back-reference before the message handler and first state are
            // created.
            clientHolder.connectionManager = this;
        }
        this.messageHandler = new MessageHandler(this, looper, 1);
        this.connectedCondition = lock.newCondition();
        this.currentState = new IdleState(17, this);
    }

    @Override
    public final void connect() {
        this.currentState.connect();
    }

    @Override
    public final void disconnect() {
        // Pending results are dropped only when the state's disconnect returns true.
        if (this.currentState.disconnect()) {
            this.pendingResults.clear();
        }
    }

    @Override
    public final void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        String innerPrefix = String.valueOf(prefix).concat("  ");
        printWriter.append(prefix).append("mState=").println(this.currentState);
        // Walks the option keys and looks each client up by clientKey.key in clientsByKey,
        // printing it with a two-space deeper prefix; every option key is expected to have a
        // client.
        for (ClientKey clientKey : (Set<ClientKey>) this.apiOptionsByKey.keySet()) {
            printWriter.append(prefix).append(clientKey.name).println(":");
            ApiClient apiClient = (ApiClient) this.clientsByKey.get(clientKey.key);
            Checks.checkNotNull(apiClient);
            apiClient.dump(innerPrefix, printWriter);
        }
    }

    @Override
    public final boolean isConnected() {
        // Connected means the current state object is a ConnectedState; no lock is taken.
        return this.currentState instanceof ConnectedState;
    }

    public final void resetState() {
        this.lock.lock();
        // Replacing, starting and signalling happen in one lock hold, so a waiter woken by
        // signalAll sees the new IdleState after begin() has run.
        try {
            this.currentState = new IdleState(17, this);
            this.currentState.begin();
            this.connectedCondition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {
        this.lock.lock();
        try {
            this.currentState.onConnected(bundle);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.lock.lock();
        try {
            this.currentState.onConnectionSuspended(cause);
        } finally {
            this.lock.unlock();
        }
    }
}
