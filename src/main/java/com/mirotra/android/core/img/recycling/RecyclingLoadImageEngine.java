/*
 * Loads one image from a uri on a worker thread, picks a decoder by the uri's scheme, puts bitmap
 * results into the memory cache and reports success or failure to listeners. Engines whose memory
 * key and option parameters match are grouped in a shared map, so only the first one decodes and
 * the later ones just join its group. A static pause flag makes new runs wait until resume wakes
 * them. A per-view map of memory keys lets each step tell whether the view now wants a different
 * image, and a per-uri lock lets only one decode of a uri run at a time.
 */
package com.mirotra.android.core.img.recycling;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.mirotra.android.core.img.recycling.drawable.RecyclingBitmapDrawable;
import com.mirotra.android.core.img.recycling.view.RecyclingImageView;
import com.mirotra.android.core.utils.Methods;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class RecyclingLoadImageEngine implements Runnable{
	
	private static final String ERROR_UNSUPPORTED_SCHEME = "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))";

	protected final RecyclingImageView imageView;
    private final String uri;
    private final ReentrantLock loadFromUriLock;

    protected final LoadOptions options;
    protected final ImageLoadingListener listener;
    private final String memoryKey;
    /**
     * Keyed by the view's hashCode, so two views with equal hash codes share one entry; the value
     * is the memory key that view currently expects.
     */
    protected static final Map<Integer, String> cacheKeysForImageViews = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Keys are held weakly, but each engine keeps a strong reference to its uri string, so a lock
     * stays in the map while an engine using it is reachable.
     */
    protected static final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
    /**
     * Serves both as the flag and as the monitor that waitIfPaused waits on and resume notifies.
     */
    protected static final AtomicBoolean paused = new AtomicBoolean(false);
    protected final Handler uiHandler;
    /**
     * The first engine's local engineKey holds its key strongly during run, so the group entry
     * survives until that engine removes it.
     */
    private static final Map<String, Set<RecyclingLoadImageEngine>> mapEngines = new WeakHashMap<String, Set<RecyclingLoadImageEngine>>();
	
    /**
     * Only runs that have not yet passed waitIfPaused are held back; decodes already in progress
     * continue.
     */
    public static void pause(){
    	paused.set(true);
    }
    
    public static void resume(){
    	synchronized (paused) {
    		paused.set(false);
    		paused.notifyAll();
		}
    }
    
    /**
     * Create a new engine that loads the image at the given uri.
     * @param imageView The view the image is shown in.
     * @param uri The uri the image to load is located at.
     */
    public RecyclingLoadImageEngine(RecyclingImageView imageView,String uri,LoadOptions options,ImageLoadingListener listener,String memoryKey) {
    	this.imageView = imageView;
        this.uri = uri;
        this.options = options;
        this.listener = listener;
        this.memoryKey = memoryKey;
        // Engines for the same uri get the same lock, even when their options differ and they fall
        // into different groups.
        this.loadFromUriLock = getLockForUri(uri);
        
        // A no-argument Handler binds to the current thread's Looper, so it is only created here
        // on the UI thread; otherwise callbacks run on the worker thread.
        if(Methods.isUIThread())
        	uiHandler = new Handler();
        else
        	uiHandler = null;
    }
    
    @Override
	public void run() {
		// Returns if the wait was interrupted or the view already expects another key.
		if(waitIfPaused())
			return;
		
		// For memory key "k1" and parameter string "w100" the key is "k1*w100".
		String engineKey = getEngineKey(this);
		// Engines with the same key share one load; later ones only wait for the result
		synchronized (mapEngines) {
			Set<RecyclingLoadImageEngine> engineSet = mapEngines.get(engineKey);
			if(engineSet!=null){
				engineSet.add(this);
				return;
			}else{
				engineSet = new HashSet<RecyclingLoadImageEngine>();
				engineSet.add(this);
				mapEngines.put(engineKey, engineSet);
			}
		}
		
		// Held for the whole decode and released in finally, whichever exception is thrown.
		loadFromUriLock.lock();
        Drawable drawable = null;
        Throwable failCause = null;
        FailReason.FailType result = FailReason.FailType.SUCCESS;
        try {
        	RecyclingUtils.Scheme urlType = RecyclingUtils.Scheme.ofUri(uri);
        	switch (urlType) {
			case HTTP:
			case HTTPS:
				drawable =  RecyclingUtils.decodeHttpToDrawable(uri,options,uiHandler,listener);
				break;
			case FILE:
				String strPath = Uri.decode(uri);
				drawable = RecyclingUtils.decodeFileToDrawable(strPath,options);
				break;
			case CONTENT:
				// Contact uris read their stream through a separate getter from other content
				// uris.
				if(uri.startsWith("content://com.android.contacts/contacts")){
					drawable = RecyclingUtils.decodeInputStreamToDrawable(uri,RecyclingUtils.getStreamFromContentToContact(uri),options);
		        }else{
		        	drawable = RecyclingUtils.decodeInputStreamToDrawable(uri,RecyclingUtils.getStreamFromContent(uri),options);
		        }
				break;
			case ASSETS:
				drawable = RecyclingUtils.decodeInputStreamToDrawable(uri,RecyclingUtils.getStreamFromAssets(uri),options);
				break;
			case DRAWABLE:
				drawable = RecyclingUtils.decodeLocalDrawable(uri,options);
				break;
			default:
				throw new UnsupportedOperationException(String.format(ERROR_UNSUPPORTED_SCHEME, uri));
			}
        	// Only RecyclingBitmapDrawable results are cached, on the UI thread when a handler
        	// exists, before any listener is notified.
        	if(drawable!=null && drawable instanceof RecyclingBitmapDrawable){
        		final RecyclingBitmapDrawable finalBitmapDrawable = (RecyclingBitmapDrawable)drawable;
            	runOnCallThread(new Runnable() {
					@Override
					public void run() {
						RecyclingImageLoader.addBitmapToCache(memoryKey, finalBitmapDrawable);
					}
				});
        	}
		} catch (RecyclingUtils.ImageLoadException e) {
			failCause = e;
			if(e.errorCode == RecyclingUtils.ImageLoadException.NETWORK_EXCEPTION){
				result = FailReason.FailType.NETWORK_DENIED;
				e.printStackTrace();
			}else if(e.errorCode == RecyclingUtils.ImageLoadException.DONOT_ALLOW_DOWNLOAD){
				result = FailReason.FailType.DONOT_ALLOW_DOWNLOAD;
			}else{
				result = FailReason.FailType.UNKNOWN;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			failCause = e;
			result = FailReason.FailType.UNKNOWN;
			e.printStackTrace();
		} catch (IOException e) {
			failCause = e;
			if(FailReason.isDiskNoSpaceException(e)){
				e.printStackTrace();
				result = FailReason.FailType.DISK_NO_SPACE;
			}else{
				result = FailReason.FailType.IO_ERROR;
				e.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			failCause = e;
			result = FailReason.FailType.OUT_OF_MEMORY;
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			failCause = e;
			result = FailReason.FailType.UNKNOWN;
			e.printStackTrace();
		} catch (Throwable e) {
			failCause = e;
			result = FailReason.FailType.UNKNOWN;
			e.printStackTrace();
		} finally{
			loadFromUriLock.unlock();
		}
        // A missing drawable is a failure only when createMemory is set; otherwise listeners get a
        // success with a null drawable.
        if(result==FailReason.FailType.SUCCESS && drawable==null && options.createMemory){
			result = FailReason.FailType.UNKNOWN;
        }
        
        synchronized (mapEngines) {
        	final Set<RecyclingLoadImageEngine> engineSet = mapEngines.get(engineKey);
        	// Notifies every grouped engine, this one included, with the single result; engines
        	// whose view was reused are skipped.
        	for (RecyclingLoadImageEngine engine : engineSet) {
        		if(engine.checkTaskIsNotActual() || engine.checkTaskIsInterrupted())
        			continue;
        		if(result!=FailReason.FailType.SUCCESS)
        			fireImageLoadingFailedEvent(engine,result,failCause);
        		else
        			fireImageLoadingSuccessEvent(engine,drawable);
			}
        	// Removing the group lets a later engine with the same key start a new load instead of
        	// joining a finished one.
        	mapEngines.remove(engineKey);
		}
	}
    
    /* Runs the task directly on the UI thread or without a handler, otherwise posts it to the handler */
    private void runOnCallThread(Runnable task){
    	if(task!=null){
			// Runs inline when already on the UI thread or when the engine was made off it and has
			// no handler.
			if(Methods.isUIThread() || uiHandler==null){
    			task.run();
    		}else{
    			if(uiHandler!=null)
    				uiHandler.post(task);
    		}
    	}
    }
    
    /**
     * Clears the view cache keys and the uri locks.
     */
    public static synchronized void stop(){
    	// Leaves mapEngines and the pause flag untouched; views lose their expected keys, so
    	// engines already running see them as reused.
    	cacheKeysForImageViews.clear();
    	uriLocks.clear();
    }
    
    /**
     * Run Failed Event
     * @param engine 图片下载失败事件发起对象
     * @param failType 加载未成功类型
     * @param failCause 异常对象
     */
    private static void fireImageLoadingFailedEvent(final RecyclingLoadImageEngine engine,final FailReason.FailType failType,final Throwable failCause) {
        // Thread.interrupted also clears the interrupt status of the worker thread.
        if (!Thread.interrupted()) {
        	engine.runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task actually runs, since the view may be reused
                    // between posting and running; removing the view's key afterwards makes any
                    // later check for it report reuse.
                    if (!engine.checkTaskIsNotActual()) {
                    	cancelDisplayTaskFor(engine.imageView);
                        engine.listener.onLoadingFailed(engine.uri,engine.imageView,engine.options,new FailReason(failType,failCause));
                    }
                }
            });
        }
    }
    
    /**
     * 图片下载成功事件
     * @param engine
     */
    private static void fireImageLoadingSuccessEvent(final RecyclingLoadImageEngine engine,final Drawable drawable) {
        if (!Thread.interrupted()) {
        	engine.runOnCallThread(new Runnable() {
                @Override
                public void run() {
                    if (!engine.checkTaskIsNotActual()) {
                    	cancelDisplayTaskFor(engine.imageView);
                        engine.listener.onLoadingComplete(engine.uri,engine.imageView,engine.options,drawable,engine.options.syncFlag);
                    }
                }
            });
        }
    }
    
    /* 是否暂停 */
    private boolean waitIfPaused() {
        synchronized (paused) {
            while (paused.get()) {
                try {
                    paused.wait();
                } catch (InterruptedException e) {
                    return true;
                }
            }
        }
        // Even after waiting, a view that now expects another key cancels the run.
        return checkTaskIsNotActual();
    }
    
    /**
     * 检查对于显示图片的layout是否已经无效
     * @return If true,the imageView have is changed.<br/>
     * 			Else the imageView have not changed.
     */
    private boolean checkTaskIsNotActual(){
    	
    	boolean imageViewWasReused = false;
		if(imageView!=null){
			String currentCacheKey = getLoadingUriForView(imageView);
	    	
	        // A null current key, from a view never prepared or already cancelled, counts as
	        // reused; each true result calls onLoadingCancelled again, so one load can report it
	        // more than once.
	        imageViewWasReused = !memoryKey.equals(currentCacheKey);
	        if(imageViewWasReused){
	        	listener.onLoadingCancelled(uri,imageView,options);
	        }
		}
    	return imageViewWasReused;
    }
    
    private boolean checkTaskIsInterrupted(){
    	return Thread.interrupted();
    }
    
    static String getLoadingUriForView(ImageView imageView) {
        if(imageView!=null)
        	return cacheKeysForImageViews.get(imageView.hashCode());
        return null;
    }
    
    static void prepareDisplayTaskFor(ImageView imageView, String memoryCacheKey) {
    	if(imageView!=null)
    		cacheKeysForImageViews.put(imageView.hashCode(), memoryCacheKey);
    }
    
    static void cancelDisplayTaskFor(ImageView imageView) {
    	if(imageView!=null)
    		cacheKeysForImageViews.remove(imageView.hashCode());
    }
    
    /** Returns the lock shared by loads of the same uri */
    static synchronized ReentrantLock getLockForUri(String uri) {
        ReentrantLock lock = uriLocks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            uriLocks.put(uri, lock);
        }
        return lock;
    }
    
    static String getEngineKey(RecyclingLoadImageEngine engine){
    	return new StringBuilder(engine.memoryKey)
    		.append("*")
    		.append(engine.options.parameterKeyString()).toString();
    }
}
