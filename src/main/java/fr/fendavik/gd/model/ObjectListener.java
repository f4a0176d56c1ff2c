package fr.fendavik.gd.model;

/**
 * This interface is a super-interface for all Objects that want to be
 * notified through update() when a listened object changes
 */
public interface ObjectListener {

	/**
	 * Called synchronously from ObjectListened.update(), once per registration.
	 */
	public void update();

}
