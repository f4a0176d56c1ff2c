package fr.fendavik.gd.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a very important one, it allows getting list of items and
 * handling them easilly
 * 
 * @param <T>
 */
public class HandlerBase<T extends HandlerBaseItem> {

	/** List of items. */
	protected List<T> itemsList;

	/** Selected id for the item. */
	protected int itemId; 

	/**
	 * Constructor.
	 */
	public HandlerBase() {
		Log.d(this.getClass().getSimpleName(), "HandlerBase");
		resetList();
	}

	/**
	 * This is a "hard" reset of the list. The list is nullified.
	 */
	public void resetList() {
		Log.d(this.getClass().getSimpleName(), "resetList");
		itemsList = null;
		resetId();
	}

	/**
	 * This is a "soft" reset of the list. The list is not destroyed.
	 */
	public void resetId() {
		Log.d(this.getClass().getSimpleName(), "resetId");
		// The value -1 means nothing is selected; getSelectedItem then returns null.
		itemId = -1;
	}

	/**
	 * This method allows the insertion of a new list of items.
	 * @param itemsList
	 */
	public void setList(List<T> itemsList) {
		Log.d(this.getClass().getSimpleName(), "setList");
		// The selected index is kept, so an old selection points into the new list; call resetId
		// or resetList to clear it.
		this.itemsList = itemsList;
	}

	/**
	 * This method returns the list of items.
	 * @return the items list, or null when it is not set
	 */
	public List<T> getList() {
		return itemsList;
	}

	/**
	 * This method tells if the list of item is set and not empty.
	 * @return true if list is set and not empty else return false
	 */
	public boolean isListSet() {
		// The log shows only whether the list is non-null, but an empty list also makes this
		// return false.
		Log.d(this.getClass().getSimpleName() + "-isListSet",
				Boolean.toString(itemsList != null));
		return itemsList != null && itemsList.size() > 0;
	}

	/**
	 * This method returns an adapter with items list in it to be displayed in a
	 * listView or similar.
	 * @param context
	 * @return An Adapter that can be directly inserted in list view
	 */
	public AdapterBase getItemsListAdapter(Context context) {
		if (isListSet()) {
			List<AdapterBaseItem> adapterItemsList = new ArrayList<AdapterBaseItem>();
			for (T item : itemsList) {
				adapterItemsList.add(item.getAdapterItem());
			}
			Log.d(this.getClass().getSimpleName() + "-getItemsListAdapter",
					"size :" + " " + Integer.toString(adapterItemsList.size()));
			return new AdapterBase(context, adapterItemsList);
		}
		// Returns null for a null or empty list, so callers must check before attaching the
		// adapter.
		return null;
	}


	/**
	 * This method allows an external class to select an item and set it as a
	 * final choice. The choice is made due to the index here.
	 * @param id The index id of the selected item
	 */
	public void selectItem(int id) {
		Log.d(this.getClass().getSimpleName() + "-selectItem", 
				"id : " + Integer.toString(id));
		// An index that is out of range, or given when the list is unset, is ignored and the
		// previous selection stays.
		if (isListSet() && id >= 0 && id < itemsList.size()) {
			itemId = id;
		}
	}

	/**
	 * This method allows an external class to get the selected item.
	 * @return the item, or null if none is selected
	 */
	public T getSelectedItem() {
		Log.d(this.getClass().getSimpleName(), "getSelectedItem");
		// A null list (NullPointerException) or an index of -1 or past the end
		// (IndexOutOfBoundsException) both give null instead of throwing.
		try {
			return itemsList.get(itemId); 
		} catch (IndexOutOfBoundsException e) {
			Log.w(this.getClass().getSimpleName() + "-getSelectedItem",
			"IndexOutOfBoundsException");
			return null;
		} catch (NullPointerException e) {
			Log.w(this.getClass().getSimpleName() + "-getSelectedItem",
			"NullPointerException");
			return null;
		}
	}

}
