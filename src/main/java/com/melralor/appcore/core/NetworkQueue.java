/*
 * Process-wide singleton list of tasks. Every method synchronizes on the one instance, so adding,
 * checking and clearing from different threads do not interleave. Membership uses the tasks'
 * equals, and duplicates are kept.
 */
package com.melralor.appcore.core;

import com.melralor.appcore.utils.MelralorTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks that the backend refused with 401, waiting for the session to be renewed.
 */
public class NetworkQueue {
    private static NetworkQueue instance;
    private final List<MelralorTask> requests = new ArrayList<>();

    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public synchronized boolean isRequestToMelralorTask(MelralorTask task) {
        return requests.contains(task);
    }

    public synchronized void addRequest(MelralorTask task) {
        requests.add(task);
    }

    public synchronized void clear() {
        requests.clear();
    }
}
