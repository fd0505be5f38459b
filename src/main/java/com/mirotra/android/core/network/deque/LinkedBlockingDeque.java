package com.mirotra.android.core.network.deque;

/**
 * FIFO blocking deque; the platform's java.util.concurrent.LinkedBlockingDeque as is.
 */
public class LinkedBlockingDeque<E> extends java.util.concurrent.LinkedBlockingDeque<E> {
}
