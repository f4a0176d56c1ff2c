package fr.fendavik.gd.model;

/**
 * This interface is a super-Class for all Item classes
 */
public interface HandlerBaseItem {

	/**
	 * This method returns an AdapterBaseItem built from this HandlerBaseItem.
	 */
	public AdapterBaseItem getAdapterItem();
	
}
