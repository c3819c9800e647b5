// Stand-in for the Google Play services client that GmsServiceConnection reports to; only the members it uses.
package com.google.android.gms.common.internal;

import android.os.Handler;
import android.os.Looper;

import unnamed.GmsServiceBrokerProxy;

public class a {
    /** Guards the broker proxy. */
    public final Object l = new Object();
    public GmsServiceBrokerProxy m;
    public final Handler j;
    public boolean connectionFailed;

    public a(Looper looper) {
        this.j = new Handler(looper);
    }

    /** The failure path of a connection that brought no binder. */
    public static void v(a client) {
        synchronized (client.l) {
            client.m = null;
        }
        client.connectionFailed = true;
    }
}
