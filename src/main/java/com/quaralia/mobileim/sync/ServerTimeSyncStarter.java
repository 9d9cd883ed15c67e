/*
 * Runs the server time fetch on a new background thread and returns at once.
 */
package com.quaralia.mobileim.sync;

public class ServerTimeSyncStarter {

    public static void startSync() {
        new Thread(new ServerTimeFetcher()).start();
    }
}
