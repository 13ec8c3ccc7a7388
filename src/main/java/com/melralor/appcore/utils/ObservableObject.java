package com.melralor.appcore.utils;

import java.util.Observable;

/**
 * Tells its observers that a model changed; the argument names the model.
 */
public class ObservableObject extends Observable {

    public void modelNotificationUpdated(String key) {
        setChanged();
        notifyObservers(key);
    }
}
