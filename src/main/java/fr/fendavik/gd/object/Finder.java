package fr.fendavik.gd.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.HandlerBase;
import fr.fendavik.gd.model.ObjectListener;

import java.util.List;

/**
 * Front for the location and for the stores, occasions and wines lists. Each handler keeps its own
 * list and selected index.
 */
public class Finder {
	
	/** The Localisation Handler. */
	private LocationHandler locationHandler;
	
	/** The store handler. */
	private HandlerBase<Store> storesHandler;
	
	/** The occasion handler. */
	private OccasionsHandler occasionsHandler;
	
	/** The wines handler. */
	private HandlerBase<Wine> winesHandler;
	
	/**
	 * Constructor.
	 * @param context
	 */
	public Finder(Context context) {
		Log.d("Finder", "Finder");
		locationHandler = new LocationHandler(context);
		storesHandler = new HandlerBase<Store>();
		occasionsHandler = new OccasionsHandler();
		winesHandler = new HandlerBase<Wine>();
	}
	
	/**
	 * Exit.
	 */
	public void exit() {
		Log.d("Finder", "exit");
		if (locationHandler != null) {
			locationHandler.exit();
		}
	}
	
	/**
	 * Update location if needed and, when updated, reset the stores list.
	 * @param context
	 * @return True if location has been updated.
	 */
	public boolean updateLocationIfNeeded(Context context) {
		Log.d("Finder", "updateLocationIfNeeded");
		boolean toReturn = locationHandler.updateLocationIfNeeded(context);
		if (toReturn) {
			// A new location makes the stores list stale, so both the list and the store selection
			// are dropped.
			storesHandler.resetList();
		}
		return toReturn;
	}
	
	/**
	 * Is the store list set ?
	 * @return True if the stores list is set.
	 */
	public boolean isStoresListSet() {
		return storesHandler.isListSet();
	}
	
	/**
	 * Get the adapter containing the stores list.
	 * @param context
	 * @return adapter
	 */
	public AdapterBase getStoresAdapter(Context context) {
		return storesHandler.getItemsListAdapter(context);
	}
	
	/**
	 * Is location available ?
	 * @return True if location is available
	 */
	public boolean isLocationAvailable() {
		return locationHandler.isLocationAvailable();
	}
	
	/**
	 * Is Localisation possible ?
	 * @return True if localisation is possible.
	 */
	public boolean isLocalisationPossible() {
		return locationHandler.isLocalisationPossible();
	}
	
	/**
	 * Call the localise fonction.
	 * @param context
	 */
	public void localize(Context context) {
		locationHandler.localize(context);
	}
	
	/**
	 * Add an object listener (agree to be refresh by an update() method call.)
	 * @param listener
	 */
	public void addObjectListener(ObjectListener listener) {
		// Listeners are attached only to the location handler; changes to the lists notify no one.
		locationHandler.addObjectListener(listener);
	}
	
	/**
	 * Delete an object listener.
	 * @param listener
	 */
	public void delObjectListener(ObjectListener listener) {
		locationHandler.delObjectListener(listener);
	}
	
	/**
	 * Select the store.
	 * @param position
	 */
	public void selectStore(int position) {
		storesHandler.selectItem(position);
	}
	
	/**
	 * GPS Latitude.
	 * @return latitude
	 */
	public double getLatitude() {
		return locationHandler.getLatitude();
	}
	
	/**
	 * GPS Longitude.
	 * @return longitude
	 */
	public double getLongitude() {
		return locationHandler.getLongitude();
	}
	
	/**
	 * Resets the Stores List.
	 */
	public void resetStoresList() {
		storesHandler.resetList();
	}
	
	/**
	 * Resets Occasion list.
	 */
	public void resetOccasionsList() {
		occasionsHandler.resetList();
	}
	/**
	 * Gets the Occasion Adapter.
	 * @param context
	 * @return adapter
	 */
	public AdapterBase getOccasionsAdapter(Context context) {
		return occasionsHandler.getItemsListAdapter(context);
	}
	
	/**
	 * Resets the Occasion selection.
	 */
	public void resetOccasionSelection() {
		// Keeps the occasions list and clears only the selection.
		occasionsHandler.resetId();
	}
	
	/**
	 * Selects an Occasion.
	 * @param position
	 */
	public void selectOccasion(int position) {
		occasionsHandler.selectItem(position);
	}

	/**
	 * Gets the occasion selected view.
	 * @return view
	 */
	public int getSelectedOccasionView() {
		return occasionsHandler.getSelectedOccasionView();
	}
	
	/**
	 * Adds occasion informations.
	 * @param key
	 * @param value
	 */
	public void addOccasionInformation(String key, String value) {
		occasionsHandler.addOccasionInformation(key, value);
	}
	
	/**
	 * Gets the id of the selected button sub view.
	 * @param tag
	 * @param position
	 * @return id
	 */
	public int getSelectedButtonSubViewId(String tag, int position) {
		return occasionsHandler.getSelectedButtonSubViewId(tag, position);
	}
	
	/**
	 * Removes occasion informations.
	 * @param key
	 * @return Removed object
	 */
	public Object delOccasionInformation(String key) {
		return occasionsHandler.delOccasionInformation(key);
	}
	
	/**
	 * Gets the number of occasion informations.
	 * @return number
	 */
	public int getNbOfOccasionInfos() {
		return occasionsHandler.getNbOfOccasionInfos();
	}
	
	/**
	 * Selects a wine.
	 * @param position
	 */
	public void selectWine(int position) {
		winesHandler.selectItem(position);
	}
	
	/**
	 * Gets the wines list id.
	 * @return id
	 */
	public int getWinesListId() {
		// getSelectedItem returns null when no store is selected, so the store getters below throw
		// NullPointerException unless selectStore was called with a valid position.
		return storesHandler.getSelectedItem().getListId();
	}
	
	/**
	 * Get Store's id;
	 * @return store id
	 */
	public int getStoreId() {
		return storesHandler.getSelectedItem().getId();
	}
	
	/**
	 * Get Store's latitude
	 * @return store latitude
	 */
	public Double getStoreLatitude() {
		return storesHandler.getSelectedItem().getLatitude();
	}
	
	/**
	 * Get Store's longitude
	 * @return store longitude
	 */
	public Double getStoreLongitude() {
		return storesHandler.getSelectedItem().getLongitude();
	}
	
	/**
	 * Gets the occasion informations.
	 * @return occasion informations
	 */
	public String getOccasionInfos() {
		// Needs a selected occasion, or this throws NullPointerException.
		return occasionsHandler.getSelectedItem().getOccasionAttributesAsString();
	}
	
	/**
	 * Get Wines adapter.
	 * @param context
	 * @return Wines adapter
	 */
	public AdapterBase getWinesAdapter(Context context) {
		return winesHandler.getItemsListAdapter(context);
	}
	
	/**
	 * Reset wines list.
	 */
	public void resetWinesList() {
		winesHandler.resetList();
	}
	
	/**
	 * Set wines list.
	 * @param winesList
	 */
	public void setWinesList(List<Wine> winesList) {
		// The previous wine selection index survives; call resetWinesList first to clear it.
		winesHandler.setList(winesList);
	}
	
	/**
	 * Get selected wine id.
	 * @return wine id
	 */
	public int getSelectedWineId() {
		// All selected-wine getters need a valid selectWine call first, or they throw
		// NullPointerException.
		return winesHandler.getSelectedItem().getId();
	}
	
	/**
	 * Get selected wine full name.
	 * @return wine name
	 */
	public String getSelectedWineName() {
		// The two parts are joined with no separator, and a null extra name throws
		// NullPointerException.
		return winesHandler.getSelectedItem().getName().
		concat(winesHandler.getSelectedItem().getExtraName());
	}
	
	/**
	 * Get selected wine infos.
	 * @return wine infos
	 */
	public String getSelectedWineInfos() {
		return winesHandler.getSelectedItem().getInfos();
	}
	
	/**
	 * Get selected wine price.
	 * @return wine price
	 */
	public String getSelectedWinePrice() {
		return winesHandler.getSelectedItem().getPrice();
	}
	
	/**
	 * Get selected wine capacity
	 * @return wine capacity
	 */
	public String getSelectedWineCapacity() {
		return winesHandler.getSelectedItem().getCapacity();
	}
	
	/**
	 * Get selected wine type.
	 * @return wine type
	 */
	public String getSelectedWineType() {
		return winesHandler.getSelectedItem().getType();
	}
	
	/**
	 * Get selected extra information for wine.
	 * @return wine extra information
	 */
	public String getSelectedWineExtra() {
		return winesHandler.getSelectedItem().getExtra();
	}
	
	/**
	 * In case the wine is Organic.
	 * @return True if the wine is Bio certified.
	 */
	public boolean getSelectedWineIsBio() {
		return winesHandler.getSelectedItem().isBio();
	}
	/**
	 * Get the wine image.
	 * @return wine image
	 */
	public Bitmap getSelectedWineImage() {
		return winesHandler.getSelectedItem().getImage();
	}
	
	/**
	 * Set stores list.
	 * @param storesList
	 */
	public void setStoresList(List<Store> storesList) {
		// Does not clear the store selection; resetStoresList does.
		storesHandler.setList(storesList);
	}
	
	/**
	 * Get stores list.
	 * @return stores list
	 */
	public List<Store> getStoresList() {
		return storesHandler.getList();
	}
	
	/**
	 * Set occasions list.
	 * @param occasionsList
	 */
	public void setOccasionsList(List<Occasion> occasionsList) {
		occasionsHandler.setList(occasionsList);
	}
}
