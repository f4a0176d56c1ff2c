package fr.fendavik.gd.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectListened {

	/**
	 * Duplicates are allowed: a listener added twice is notified twice, and each remove drops one
	 * entry.
	 */
	private List<ObjectListener> listeners = new ArrayList<ObjectListener>();

	/**
	 * This method add a given object to the list of Object Listeners
	 * @param objectListener The object to be added to the list
	 */
	public void addObjectListener(ObjectListener objectListener) {
		listeners.add(objectListener);
	}

	/**
	 * This method removes a given object to the list of Object Listeners
	 * @param objectListener The object to be removed from the list
	 */
	public void delObjectListener(ObjectListener objectListener) {
		listeners.remove(objectListener);
	}

	/**
	 * Notifies all listeners
	 */
	public void update() {
		Log.d(this.getClass().getSimpleName() + "-update", "Nb of listeners : " 
				+ Integer.toString(listeners.size()));
		// A copy is walked, so a listener may add or remove listeners from inside update().
		for (ObjectListener objectListener : new ArrayList<ObjectListener>(listeners)) {
			objectListener.update();
		}
	}
}
