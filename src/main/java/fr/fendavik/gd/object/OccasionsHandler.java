/*
 * Applies occasion operations to the item that getSelectedItem returns, so each call works on the
 * current selection. Attribute edits, the joined attribute string, the view id and sub-view
 * lookups all pass straight through to that Occasion.
 */
package fr.fendavik.gd.object;

import android.util.Log;

import fr.fendavik.gd.model.HandlerBase;

public class OccasionsHandler extends HandlerBase<Occasion>{
	
	public OccasionsHandler(){
	}
	
	/**
	 * Clears the selected occasion's attributes first, while getSelectedItem still returns it, and
	 * only then calls resetId.
	 */
	public void resetOccasionSelection(){
		Log.d("OccasionsHandler", "resetOccasionSelection");
		this.getSelectedItem().resetAttributes();
		this.resetId();
	}
	
	public String getOccasionInfos(){
		Log.d("OccasionsHandler", "getOccasionInfos");
		return this.getSelectedItem().getOccasionAttributesAsString();
	}
	
	public void addOccasionInformation(String key, String value){
		Log.d("OccasionsHandler-addOccasionInformation", "key / value : " + key + " / " + value);
		this.getSelectedItem().addAttribute(key, value);
	}
	
	/**
	 * Returns what the attribute table's remove gives, null when the key is absent.
	 */
	public Object delOccasionInformation(String key){
		Log.d("OccasionsHandler-delOccasionInformation", "key : " + key);
		return this.getSelectedItem().delAttribute(key);
	}
	
	public int getSelectedOccasionView(){
		Log.d("OccasionsHandler", "getSelectedOccasionView");
		return this.getSelectedItem().getViewId();
	}

	public int getNbOfOccasionInfos(){
		Log.d("OccasionsHandler", "getNbOfOccasionInfos");
		return this.getSelectedItem().getAttributesSize();
	}
	
	public int getSelectedButtonSubViewId(String tag, int position){
		Log.d("OccasionsHandler-getSelectedButtonSubViewId", "tag / position : " + tag + " / " + position);
		return this.getSelectedItem().getSubViewId(tag, position);
	}
	
}
