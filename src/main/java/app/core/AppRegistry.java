/*
 * Keeps one shared registry that maps each item's uuid to the item, holds a single Listener
 * callback and shows long toasts on the main thread. getInstance creates the instance on its first
 * call.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

import listener.Listener;

/**
 * 
 * A map of registered items
 *
 */
public class AppRegistry {

	private static AppRegistry instance;
	private HashMap<String, ItemBase> items;
	private Listener callback;
	
	public static AppRegistry getInstance() {
		if (instance == null) {
			instance = new AppRegistry();
		}
		return instance;
	}
	    
    /**
     * Posting to the main looper lets any thread call this, and the toast appears after the method
     * returns.
     */
    public void showToast(final Context ctx, final String message)
    {
    	final Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    	    }
    	});
    }
    
	protected AppRegistry() {
		items = new HashMap<String, ItemBase>();
	}
	
	public void register(ItemBase item) {
		// Items are keyed by getUuid, so registering a second item with the same uuid replaces the
		// first.
		items.put(item.getUuid(), item);
	}
	
	public Listener getCallback() {
		return callback;
	}

	public ItemBase get(String key) {
		return items.get(key);
	}

	public void setCallback(Listener callback) {
		this.callback = callback;
	}
}
