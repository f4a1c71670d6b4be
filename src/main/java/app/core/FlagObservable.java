/*
 * Holds a boolean and notifies every observer on each setFlag call, even when the value is
 * unchanged.
 */
package app.core;

import java.util.Observable;

/**
 * 
 * an observable boolean value 
 *
 */

public class FlagObservable extends Observable {

	boolean flag;

	public void setFlag(boolean val) {
		this.flag = val;
		this.setChanged();
		this.notifyObservers();
	}

}
