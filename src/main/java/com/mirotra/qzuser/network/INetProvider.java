/*
 * Queues requests for sending, with optional priority and synchronous execution, and cancels or
 * stops outstanding work.
 */
package com.mirotra.qzuser.network;

public interface INetProvider
{
	void addRequest(INetRequest request);
	
	void addRequest(INetRequest request, boolean needSync);
	
	void addRequest(INetRequest request, int priority);
	
	void addRequest(INetRequest request, int priority, boolean needSync);
	
	void cancel();
	
	void stop();
}
