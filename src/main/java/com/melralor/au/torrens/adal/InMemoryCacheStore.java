package com.melralor.au.torrens.adal;

import com.microsoft.aad.adal.ITokenCacheStore;

import java.util.HashMap;

/**
 * Keeps the identity service's tokens in memory only, for the life of the process.
 */
public class InMemoryCacheStore implements ITokenCacheStore {
    private static InMemoryCacheStore instance;
    private final HashMap<String, Object> items = new HashMap<>();

    public static synchronized InMemoryCacheStore getInstance() {
        if (instance == null) {
            instance = new InMemoryCacheStore();
        }
        return instance;
    }

    @Override
    public synchronized void removeAll() {
        items.clear();
    }
}
