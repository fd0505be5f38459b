package com.mirotra.android.core.utils.cache.memory;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A memory cache holding its values through references; a subclass chooses the kind
 * (soft, weak...) in createReference. A value the GC has cleared reads as absent.
 */
public abstract class BaseMemoryCache<K, V> {

  private final Map<K, Reference<V>> softMap = Collections.synchronizedMap(new HashMap<K, Reference<V>>());

  public V get(K key) {
    Reference<V> reference = softMap.get(key);
    V value = reference == null ? null : reference.get();
    if (reference != null && value == null) {
      softMap.remove(key);
    }
    return value;
  }

  public boolean put(K key, V value) {
    softMap.put(key, createReference(value));
    return true;
  }

  public void remove(K key) {
    softMap.remove(key);
  }

  public void clear() {
    softMap.clear();
  }

  protected abstract Reference<V> createReference(V value);
}
