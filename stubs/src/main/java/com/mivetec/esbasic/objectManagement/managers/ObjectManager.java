// Stand-in for the esbasic object manager: a map safe across threads.
package com.mivetec.esbasic.objectManagement.managers;

import java.util.concurrent.ConcurrentHashMap;

public class ObjectManager<K, V> {
    private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<K, V>();

    public V get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public void add(K key, V value) {
        map.put(key, value);
    }

    public void remove(K key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
