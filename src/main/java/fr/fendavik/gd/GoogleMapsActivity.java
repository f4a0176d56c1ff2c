package fr.fendavik.gd;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.model.ObjectListener;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.object.Store;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing Google Maps with position of the stores and number of
 * new products
 *
 */
public class GoogleMapsActivity extends ActivityBase implements ObjectListener {

	// Objects
	private ProgressDialog dialog;
	private GoogleMap gMap;
	private LatLng mapPosition;
	private AdapterBase adapter;
	private List<Store> storesList;
	private ArrayMap<String, Integer> markerDict;
	private final LatLng centerOfMap = new LatLng(AppParameters.DBL_GOOGLE_MAPS_INIT_LAT.getDouble(), AppParameters.DBL_GOOGLE_MAPS_INIT_LNG.getDouble());
	private final int zoomOfMap = AppParameters.INT_GOOGLE_MAPS_INIT_ZOOM.getInteger();
	private View googleMapsButtonView;

	// Views
	private final int LAYOUT_VIEW_ID = R.layout.activity_googlemaps;
	private final int TITLE_ID = R.string.activity_stores_title;

	// Parameters
	private final String KEY_JSON_STORES = "stores";
	private GetStoresList asyncTask = null;


	/**
	 * Called when the activity is starting.
	 * @param savedInstanceState a mapping from String values to various Parcelable types
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When WINE_FINDER already exists only its location is refreshed; otherwise init(this) is
		// called first.
		if (WINE_FINDER != null) {
			WINE_FINDER.updateLocationIfNeeded(this);
		} else {
			init(this);
		}

		setContentView(LAYOUT_VIEW_ID);
		setBarTitle(TITLE_ID);
		setTrialMode();

		// Inflated once with no parent, hence the suppressed lint warning. The same view is
		// returned for every marker's info window.
		googleMapsButtonView = getLayoutInflater().inflate(R.layout.view_googlemapsinfos_new, null);
		
		// The map must be reset before fetching, since setGoogleMapsView draws on gMap and fills
		// markerDict.
		resetGoogleMaps();
		getStoresList();
	}

	/**
	 * Regroups actions to do when this activity needs to be finishing
	 */
	@Override
	public void close() {
		Log.d("GoogleMapsActivity", "close");
		closeDialog();
		if(asyncTask != null) {
			asyncTask.cancel(true);
		}
	}

	/**
	 * Reset the Map, clearing all components
	 */
	private void resetGoogleMaps() {
		Log.d("GoogleMapsActivity", "resetGoogleMaps");
		mapPosition = null;
		// Maps a marker id to the store's index in storesList. It is rebuilt on every reset
		// because gMap.clear() removes the markers it refers to.
		markerDict = new ArrayMap<String, Integer>();
		gMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.activity_googlemaps_map)).getMap();
		gMap.clear();
		gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerOfMap, zoomOfMap));

		// A non-null view from getInfoWindow replaces the whole default window, so getInfoContents
		// is not consulted.
		gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return googleMapsButtonView;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});

		gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Only store markers are in markerDict, and their index is also the position
				// passed to selectStore; the user-location marker selects nothing.
				Integer id = markerDict.get(marker.getId());
				if (id == null) return;
				WINE_FINDER.selectStore(id);
				Log.d("GoogleMapsActivity", "Store selected : " + WINE_FINDER.getStoreId());
				Intent i = new Intent(GoogleMapsActivity.this, OccasionSelectionActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Return stores and GPS positions of stores, based on retrieved position of
	 * the user. Update the UI with adapter
	 */
	private void getStoresList() {
		// Three cases: a cached list is drawn at once, a known location starts the server request,
		// and otherwise localisation runs and update() calls back here.
		if(WINE_FINDER.isStoresListSet()) {	// Stores already retrieved
			Log.d("GoogleMapsActivity-getStoresList", "Stores list defined");
			adapter = WINE_FINDER.getStoresAdapter(this);
			storesList = WINE_FINDER.getStoresList();
			setGoogleMapsView();

		} else if(WINE_FINDER.isLocationAvailable()) {	// Location awareness --> async task
			Log.d("GoogleMapsActivity-getStoresList", "Position defined");
			// Cancels any running request so that only one result reaches the UI.
			if(asyncTask != null) { asyncTask.cancel(true); }
			asyncTask = new GetStoresList();
			asyncTask.execute(WINE_FINDER.getLatitude(), WINE_FINDER.getLongitude());

		} else {	// Retrieve position
			Log.d("GoogleMapsActivity-getStoresList", "Position undefined");
			waitForLocalisation();
			// Registered so that update() is called when localisation ends; closeDialog()
			// unregisters it.
			WINE_FINDER.addObjectListener(this);	// Interface
			WINE_FINDER.localize(this);	// Start location awareness
		}
	}

	/**
	 * Async task to retrieve stores lists from the server
	 */
	private class GetStoresList extends AsyncTaskServer<Double> {

		public GetStoresList() {
			super(GoogleMapsActivity.this, Messages.PROGRESS_DIALOG_GET_STORES_START, Messages.PROGRESS_DIALOG_CONNEXION_ONCANCEL);
		}

		@Override
		protected ServerResponse doInBackground(Double... location) {
			Log.d("GoogleMapsActivity-GetStoresList", "doInBackground");
			// Cancellation is checked between each step. A null return makes onPostExecute treat
			// the task as cancelled.
			if(isCancelled()) {
				return null;
			}
			// location[0] is the latitude and location[1] the longitude, as passed to execute().
			// In trial mode the token sent is empty.
			server.prepareStoresListNewRequest(location[0], location[1],
					(isTrialMode ? "" : USER.getToken()), USER.getPhoneId());
			if (isCancelled()) {
				return null;
			}

			JSONObject jsonServer;
			try {
				jsonServer = server.handlePostRequest();

			} catch (RejectedRequestException e) {
				return new ServerResponse(Messages.REQUEST_ANSWER_NO_STORE_AVAILALBE);

			} catch (ServerException e) {
				return new ServerResponse(e.getMessage());

			} catch (TokenException e) {
				// BAD_TOKEN makes onPostExecute reset the token and send the user to log in.
				return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);

			} catch (AcceptedRequestException e) {
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}

			if (isCancelled()) {
				return null;
			}

			JSONArray jsonArray;
			try {
				jsonArray = jsonServer.getJSONArray(KEY_JSON_STORES);

			} catch (ClassCastException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_CLASS_CAST, e.getMessage());

			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			if (isCancelled()) {
				return null;
			}

			// The list is handed to WINE_FINDER only once every entry has parsed, so a JSON error
			// leaves the cached list untouched.
			storesList = new ArrayList<Store>();
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					storesList.add(new Store(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			if (isCancelled()) {
				return null;
			}

			WINE_FINDER.setStoresList(storesList);
			return new ServerResponse();
		}

		@Override
		protected void onPostExecute(final ServerResponse result) {
			Log.d("GoogleMapsActivity-GetStoresList", "onPostExecute");
			// Both a cancelled task and a null result end in onCancelled(), which finishes the
			// activity.
			if (isCancelled() || result == null) {
				onCancelled();

			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (result.requestSucceded()) {
					// display the stores list
					adapter = WINE_FINDER.getStoresAdapter(GoogleMapsActivity.this);
					setGoogleMapsView();

				} else if (result.isBadToken()) {
					// After logging in, LogActivity receives an intent to reopen this map.
					USER.resetToken();
					Intent i = new Intent(GoogleMapsActivity.this, LogActivity.class);
					i.putExtra("intent", new Intent(GoogleMapsActivity.this,
							GoogleMapsActivity.class));
					showDialog(result.getMessage(), i);

				} else {
					// Clears the cache so the next getStoresList() asks the server again.
					WINE_FINDER.resetStoresList();
					showDialog(result.getMessage(), DialogType.INFORMATION);
				}
			}
		}

		@Override
		protected void onCancelled() {
			Log.d("GoogleMapsActivity-GetStoresList", "onCancelled");
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(GoogleMapsActivity.this, Messages.PROGRESS_DIALOG_GET_STORES_CANCELLED.toString(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Display a blocking progress dialog while finding the location
	 */
	private void waitForLocalisation() {
		Log.d("GoogleMapsActivity", "waitForLocalisation");
		// Pressing back while waiting for the location cancels the dialog and closes the activity.
		// Touches outside the dialog are ignored.
		dialog = new ProgressDialog(this) {

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				Toast.makeText(GoogleMapsActivity.this, Messages.PROGRESS_DIALOG_LOCALISATION_CANCEL.toString(), Toast.LENGTH_SHORT).show();
				GoogleMapsActivity.this.finish();
			}
		};
		dialog.setMessage(Messages.PROGRESS_DIALOG_LOCALISATION_START.toString());
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Closes the Dialog used to block the UI during the location request
	 */
	private void closeDialog() {
		Log.d("GoogleMapsActivity", "closeDialog");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Unregisters from WINE_FINDER as well, so no update() arrives after close().
		WINE_FINDER.delObjectListener(this);
	}

	/*
	 * The method called by the WineFinder following the attempt of
	 * localisation
	 */
	/**
	 * Gets the user's location if allowed. Fills the map with stores to access
	 * and new products available. Displays a message if the localisation is
	 * inactive of unable
	 */
	@Override
	public void update() {
		Log.d("GoogleMapsActivity", "update");
		closeDialog();
		if (WINE_FINDER.isLocationAvailable()) {
			getStoresList();

		} else {
			// Separates localisation being unavailable from an attempt that failed.
			if (!WINE_FINDER.isLocalisationPossible()) {
				showDialog(Messages.EXCEPTION_LOCALISATION_IMPOSSIBLE.toString(), DialogType.ERROR);
			} else {
				showDialog(Messages.EXCEPTION_LOCALISATION_FAILED.toString(), DialogType.ERROR);
			}
		}
	}

	/**
	 * Display of the stores in the form of markers with number of available new
	 * products (displayed in info window), and detail of the selected store
	 */
	private void setGoogleMapsView() {
		Log.d("GoogleMapsActivity", "setGoogleMapsView");
		// mapPosition is null only after a reset, so the user marker is added once per reset.
		if(mapPosition == null) {
			mapPosition = new LatLng(WINE_FINDER.getLatitude(), WINE_FINDER.getLongitude());
			gMap.addMarker(
				new MarkerOptions()
				.title(getString(R.string.user_location_text))
				.position(mapPosition)
			);
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			Store store = storesList.get(i);
			LatLng storePosition = new LatLng(store.getLatitude(), store.getLongitude());
			Marker marker = gMap.addMarker(
					new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(store.getImageId()))
						.title(store.getName())
						.position(storePosition)
			);
			// Stores the index so a click on this marker's info window selects store i.
			markerDict.put(marker.getId(), i);
			Log.d("GoogleMapsActivity", "Store infos : " + i + " / " + store.getDistance());
		}

		// The last store in the list sets the zoom, whatever the order the server returned.
		Float availableDistance = Float.valueOf(storesList.get(storesList.size() - 1).getDistance());
		// Computes the widest zoom at which the last store's distance still spans the map.
		// Example: at latitude 0 with a distance of 10000, 40030174 / 10000 ≈ 4003, log2 ≈ 11.97,
		// floor gives 11. At latitude 60 the cosine halves this to ≈ 2001, giving 10.
		Double maxZoom = Math.floor(Math.log10(2 * Math.PI * Math.cos(Math.toRadians(WINE_FINDER.getLatitude())) * 6.371E06 / availableDistance) / Math.log10(2));	// Exact theoretical cartographic formula with equator to 360px
		// Keeps the larger of the current zoom and the computed one, so this step can zoom in but
		// never zooms out.
		Double zoom = (gMap.getCameraPosition().zoom < maxZoom ? maxZoom : gMap.getCameraPosition().zoom);
		gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapPosition, zoom.floatValue()));
	}

	/**
	 * Called when the relaunch button is clicked
	 * @param view the view which has been clicked
	 */
	public void relaunchLocalization(View view) {
		Log.d("GoogleMapsActivity", "relaunchLocalization");
		WINE_FINDER.updateLocationIfNeeded(this);
		resetGoogleMaps();
		getStoresList();
	}

	/**
	 * Called when the update button is clicked
	 * Updates the stores list with the Camera location
	 * @param view the view which has been clicked
	 */
	public void updateStoresList(View view) {
		// Setting mapPosition here makes setGoogleMapsView centre on the camera target and add no
		// user marker.
		mapPosition = gMap.getCameraPosition().target; // Save current position
		gMap.clear(); // Clear all elements

		if(asyncTask != null) { asyncTask.cancel(true); }
		asyncTask = new GetStoresList();
		asyncTask.execute(mapPosition.latitude, mapPosition.longitude);
	}
}
