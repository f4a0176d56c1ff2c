/*
 * Holds one selectable occasion: a category, a display item tagged with that category, a view id,
 * an optional table of sub-view ids and a string-keyed attribute table. Callers fill and remove
 * attributes, then read them back as a single separator-joined string that starts with the
 * category.
 */
package fr.fendavik.gd.object;

import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.model.HandlerBaseItem;
import fr.fendavik.gd.tools.AppParameters;

import java.util.Hashtable;

public class Occasion implements HandlerBaseItem {

	private static final String KEY_SEPARATOR = AppParameters.STR_SERVER_KEY_SEPARATOR
			.getString();

	private AdapterBaseItem adapterItem;
	private String category;
	private Hashtable<String, String> attributes;
	private Hashtable<String, Integer[]> subViewList;
	private int viewId;

	public Occasion(String category, String description, String detail,
			int imageId, int viewId) {
		this.category = category;
		this.resetAttributes();
		this.viewId = viewId;
		this.adapterItem = new AdapterBaseItem(description, detail, imageId);
		this.adapterItem.setTag(category);
		this.subViewList = null;
	}

	/**
	 * Only this constructor sets the sub-view table; the five-argument one leaves it null.
	 */
	public Occasion(String category, String description, String detail,
			int imageId, int viewId, Hashtable<String, Integer[]> subViewList) {
		this(category, description, detail, imageId, viewId);
		this.subViewList = subViewList;
	}
	
	
	/**
	 * Swaps in a new empty table rather than clearing the old one.
	 */
	public void resetAttributes() {
		this.attributes = new Hashtable<String, String>();
	}

	public int getViewId() {
		return viewId;
	}

	/**
	 * Needs an occasion built with a sub-view table that has an entry for tag, and position within
	 * that entry's array.
	 */
	public int getSubViewId(String tag, int position){
		return this.subViewList.get(tag)[position];
	}
	
	public Object delAttribute(String key) {
		return attributes.remove(key);
	}

	public void addAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	@Override
	public AdapterBaseItem getAdapterItem() {
		return this.adapterItem;
	}

	/**
	 * With category c, separator S and attribute values a and b, this gives cSaSb: the counter
	 * stops the separator after the last value. With no attributes it gives cS. Values come in the
	 * table's own iteration order, and keys are not written.
	 */
	public String getOccasionAttributesAsString() {
		String occasionDictAsListString = category + KEY_SEPARATOR;
		int i = 1;

		for (String value : this.attributes.values()) {
			occasionDictAsListString += value;
			if (i != attributes.size())
				occasionDictAsListString += KEY_SEPARATOR;
			i++;
		}
		return occasionDictAsListString;
	}

	public int getAttributesSize() {
		return this.attributes.size();
	}
}
