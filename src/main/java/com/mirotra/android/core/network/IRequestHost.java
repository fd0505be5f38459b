/*
 * Declares a single isActive check that a request host implements.
 */
package com.mirotra.android.core.network;

public interface IRequestHost {

    public boolean isActive();
}
