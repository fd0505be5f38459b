/*
 * Declares only createReference, the factory that wraps each value in a Reference of the
 * subclass's kind.
 */
package com.mirotra.android.core.utils.cache.memory;

import java.lang.ref.Reference;

/**
 * Base of the memory caches that hold their values through references; a subclass chooses the
 * kind (soft, weak...) in createReference.
 */
public abstract class BaseMemoryCache<K, V> {

  protected abstract Reference<V> createReference(V value);
}
