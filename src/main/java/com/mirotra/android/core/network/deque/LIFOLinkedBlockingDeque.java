/*
 * Only offer is overridden, so put and add still append at the tail.
 */
package com.mirotra.android.core.network.deque;

/**
 * As a pool queue it hands out the newest task first: offer puts at the head, and take/poll
 * read from the head.
 */
public class LIFOLinkedBlockingDeque<E> extends LinkedBlockingDeque<E> {

    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }
}
