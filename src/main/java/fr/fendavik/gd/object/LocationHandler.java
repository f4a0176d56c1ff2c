package fr.fendavik.gd.object;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.ObjectListened;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.Messages;

/**
 * Wraps a single GeoLocation and notifies the objects registered on this ObjectListened whenever a
 * search ends. A search ends with an accurate fix, with the fallback last known position, or
 * because no provider is enabled.
 */
public class LocationHandler extends ObjectListened {

	/**
	 * Static, so it is shared by every LocationHandler. It records whether Wi-Fi was on before
	 * activateWifi ran, and closeWifi only switches Wi-Fi off when it was off at that moment.
	 */
	private static boolean wifiStatus; // Etat initial du wifi
	private final Context context;
	private GeoLocation location;

	/**
	 * Constructeur
	 * 
	 * @param context
	 *            Context applicatif.
	 */
	public LocationHandler(Context context) {
		this.context = context;
		this.location = new GeoLocation();
		// A search starts as soon as the handler is built; listeners are notified later from a
		// location callback or from the waiting task.
		this.localize(context);
	}

	/**
	 * Appel de l'ensemble des Objects de l'application attaches au listener.
	 */
	private void updateLocationListeners() {
		Log.d("LocationHandler", "updateLocationListeners");
		this.update();
	}

	/**
	 * Tentative de localisation.
	 * 
	 * @param context
	 *            Context applicatif.
	 */
	public void localize(Context context) {
		Log.d("LocationHandler", "localize");
		this.location.localize(context);
	}

	/**
	 * Mise a jour de la localisation si necessaire
	 * 
	 * @param context
	 *            Context applicatif.
	 */
	public boolean updateLocationIfNeeded(Context context) {
		Log.d("LocationHandler", "updateLocationIfNeeded");
		boolean relocalization = false;

		// Returns true when a new search was started, not when a new position is known; the
		// position arrives later through the listeners.
		if (this.location.isRelocalisationNeeded()) {
			this.location.localize(context);
			relocalization = true;
		}
		return relocalization;
	}

	/**
	 * Determine si l'on connait la position de l'appareil.
	 * 
	 * @return <b>true</b> si on connait la position, <b>false</b> si ce n'est
	 *         pas le cas.
	 */
	public boolean isLocationAvailable() {
		Log.d("LocationHandler", "isLocationAvailable");
		return this.location.isLocationAvailable();
	}

	/**
	 * Determine si les services de localisation sont disponibles.
	 * 
	 * @return <b>true</b> si ils sont disponibles, <b>false</b> dans tout autre
	 *         cas.
	 */
	public boolean isLocalisationPossible() {
		Log.d("LocationHandler", "isLocalisationPossible");
		return this.location.isLocalisationPossible();
	}

	/**
	 * Annule toute tentative de localisation.
	 */
	public void exit() {
		Log.d("LocationHandler", "exit");
		this.location.exit();
	}

	/**
	 * Retourne la derniere latitude connue
	 * 
	 * @return Double de la latitude
	 */
	public double getLatitude() {
		// Unboxes the stored Double, which is null before the first fix, so call this only once
		// isLocationAvailable() is true.
		return this.location.getLatitude();
	}

	/**
	 * Retourne la derniere longitude connue
	 * 
	 * @return Double de la longitude
	 */
	public double getLongitude() {
		// Same precondition as getLatitude().
		return this.location.getLongitude();
	}

	/**
	 * Geolocalisation via GPS/cellulaire/wifi.
	 */
	private class GeoLocation {

		/**
		 * UPDATE_FREQUENCY and MAX_TIME are compared with millisecond clocks; ACCURACY is compared
		 * with Location.getAccuracy(), which is in metres.
		 */
		private final long UPDATE_FREQUENCY, MAX_TIME, ACCURACY;

		private LocationManager locationManager;
		private LocationListener gpsLocationListener, networkLocationListener;
		private boolean connected, isLocalisationPossible;
		/**
		 * Millisecond timestamp of the last accepted position. It stays 0 until then, so
		 * isRelocalisationNeeded() reports true for any realistic UPDATE_FREQUENCY.
		 */
		private long lastUpdate;
		private Double latitude, longitude;

		private StartWaitingThread startWaitingThread;
		private GoogleAPILocation googleAPILocation;
		private boolean googlePlayAPIEnabled, gpsEnabled, networkEnabled;

		/*
		 * Constructeur
		 */
		public GeoLocation() {
			Log.d("GeoLocation", "GeoLocation");

			this.UPDATE_FREQUENCY = AppParameters.LNG_LOCATION_UPDATE_FREQUENCY
					.getLong();
			this.MAX_TIME = AppParameters.LNG_LOCATION_DELAY_MAX.getLong();
			this.ACCURACY = AppParameters.LNG_LOCATION_POSITION_ACCURACY
					.getLong();
			this.latitude = null;
			this.longitude = null;
			this.connected = false;
			this.gpsLocationListener = null;
			this.networkLocationListener = null;
			this.isLocalisationPossible = false;
			this.startWaitingThread = null;
			this.googleAPILocation = null;
		}

		/**
		 * Tentative de localisation.
		 * 
		 * @param context
		 *            Context applicatif.
		 */
		public void localize(Context context) {
			Log.d("GeoLocation-localize", Boolean.toString(this.connected));
			// While connected, a search is already running, and calling again must not register a
			// second set of listeners.
			if (!this.connected) {
				this.locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// This instance only probes Google Play availability in localize();
				// startGoogleAPIListener replaces it with the one that actually connects.
				if (ActivityBase.SDK >= Build.VERSION_CODES.GINGERBREAD) {
					this.googleAPILocation = new GoogleAPILocation();
				}
				this.localize();

			}
		}

		/**
		 * Tentative de localisation.
		 */
		private void localize() {
			// Connexion aux differents providers
			this.gpsEnabled = this.locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			this.networkEnabled = this.locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			this.googlePlayAPIEnabled = this.googleAPILocation != null ? this.googleAPILocation
					.isLocalisationAPIAvailable(context) : false;

			Log.d("GeoLocation-localize", "gpsEnabled : "
					+ Boolean.toString(this.gpsEnabled));
			Log.d("GeoLocation-localize", "networkEnabled : "
					+ Boolean.toString(this.networkEnabled));
			Log.d("GeoLocation-localize", "googlePlayAPIEnabled : "
					+ Boolean.toString(this.googlePlayAPIEnabled));

			// Google Play alone does not make localisation possible; only the GPS or network
			// provider count.
			this.isLocalisationPossible = this.gpsEnabled
					|| this.networkEnabled;

			if (this.isLocalisationPossible) {
				// Clear the previous position so isLocationAvailable() stays false until this
				// search yields a fix.
				this.latitude = null;
				this.longitude = null;
				// Set before the listeners are registered so disconnect() knows there is something
				// to remove.
				this.connected = true;

				// Wi-Fi is only touched when the network provider is enabled, and closeWifi relies
				// on the same condition.
				if (this.networkEnabled) {
					this.activateWifi(context);
				}

				this.startGPSListener();
				this.startNetworkListener();

				if (this.googlePlayAPIEnabled) {
					this.startGoogleAPIListener();
				} else {
					// Dropped so disconnect() does not try to stop a Google Play client that was
					// never started.
					this.googleAPILocation = null;
				}

				// Fallback timer: if no accurate fix arrives within MAX_TIME, the last known
				// position is used.
				this.startWaitingThread = new StartWaitingThread();
				this.startWaitingThread.execute();
			} else {
				// No provider is enabled, so listeners are told at once and can read
				// isLocalisationPossible() == false.
				updateLocationListeners();
			}
		}

		/**
		 * Active le wifi.
		 */
		private void activateWifi(Context context) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			// Remember the state before changing it.
			LocationHandler.wifiStatus = wifiManager.isWifiEnabled();
			if (!LocationHandler.wifiStatus) {
				wifiManager.setWifiEnabled(true);
				Log.d("GeoLocation", "activateWiFi");
			}
		}

		/**
		 * Ferme le wifi si il etait ferme au lancement de l'application.
		 */
		private void closeWifi() {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			// Le wifi n'a ete active que si le provider reseau l'etait
			if (this.networkEnabled && !LocationHandler.wifiStatus) {
				wifiManager.setWifiEnabled(false);
				Log.d("GeoLocation", "closeWifi");
			}
		}

		/**
		 * Initialise l'ecouteur du provider GPS.
		 */
		private void startGPSListener() {
			Log.d("WineFinder-GeoLocation", "startGPSListener");

			this.gpsLocationListener = new MyLocationListener();
			// Minimum time 0 and distance 0 request every update the provider produces; the search
			// stops on the first accurate one.
			this.locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0,
					this.gpsLocationListener);
		}

		/**
		 * Initialise l'ecouteur du provider Reseau.
		 */
		private void startNetworkListener() {
			Log.d("WineFinder-GeoLocation", "startNetworkListener");

			this.networkLocationListener = new MyLocationListener();
			this.locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					this.networkLocationListener);
		}

		/**
		 * Initialise l'ecouteur du provider Google.
		 */
		private void startGoogleAPIListener() {
			Log.d("WineFinder-GeoLocation", "startGoogleAPIListener");

			if (ActivityBase.SDK >= Build.VERSION_CODES.GINGERBREAD) {
				Log.d("GeoLocation-localize", "Start Google Play Location API");
				this.googleAPILocation = new GoogleAPILocation();
				this.googleAPILocation.localize(context);
			} else {
				Log.w("GeoLocation-localize",
						"Google Play Location API not available");
			}
		}

		/**
		 * Retourne si la position devrait etre reactualisee ou pas.
		 * 
		 * @return <b>true</b> si une nouvelle localisation est necessaire,
		 *         <b>false</b> dans tous les autres cas.
		 */
		public boolean isRelocalisationNeeded() {
			// Example: with UPDATE_FREQUENCY = 300000, a position taken at t is reused until t +
			// 300000 ms, and after that a new search is needed.
			long time = System.currentTimeMillis();
			Log.d("WineFinder-GeoLocation-isRelocalisationNeeded", Boolean
					.toString(time - this.lastUpdate > this.UPDATE_FREQUENCY));

			return time - this.lastUpdate > this.UPDATE_FREQUENCY;
		}

		/**
		 * Retourne si la localisation est possible ou pas.
		 * 
		 * @return <b>true</b> si la localisation est possible, <b>false</b> dans
		 *         tous les autres cas.
		 */
		public boolean isLocalisationPossible() {
			return this.isLocalisationPossible;
		}

		/**
		 * Retourne la latitude telle qu'elle a ete trouvee lors d'une
		 * recalibration.
		 * 
		 * @return Latitude en double.
		 */
		public Double getLatitude() {
			return this.latitude;
		}

		/**
		 * Retourne la longitude telle qu'elle a ete trouvee lors d'une
		 * recalibration.
		 * 
		 * @return Longitude en double.
		 */
		public Double getLongitude() {
			return this.longitude;
		}

		/**
		 * Determine si l'on connait la position de l'appareil.
		 * 
		 * @return <b>true</b> si on connait la position, <b>false</b> si ce
		 *         n'est pas le cas.
		 */
		public boolean isLocationAvailable() {
			Log.d("WineFinder-GeoLocation-isLocationAvailable", Boolean
					.toString(this.latitude != null && this.longitude != null));

			return this.latitude != null && this.longitude != null;
		}

		/**
		 * Annule toute tentative de localisation.
		 */
		public void exit() {
			Log.d("WineFinder-GeoLocation", "exit");
			// cancel(true) interrupts the sleep in doInBackground, so the fallback does not run
			// after a fix has been accepted.
			if (this.startWaitingThread != null
					&& !this.startWaitingThread.isCancelled()) {
				this.startWaitingThread.cancel(true);
			}
			this.disconnect();
			// Cleared only after disconnect(), which still needs it to remove the listeners; the
			// next localize(Context) fetches it again.
			this.locationManager = null;
			this.startWaitingThread = null;
			this.googleAPILocation = null;
		}

		/**
		 * Annule toute tentative de localisation en cours.
		 */
		private void disconnect() {
			Log.d("WineFinder-GeoLocation-disconnect", Boolean
					.toString(this.connected));

			// Makes a second call harmless, e.g. exit() from a listener followed by exit() from
			// the handler.
			if (this.connected) {
				this.closeWifi();
				Log.d("WineFinder-GeoLocation-disconnect", "gpsLocationListener : "
						+ Boolean.toString(this.gpsLocationListener != null));
				Log.d("WineFinder-GeoLocation-disconnect", "networkLocationListener : "
						+ Boolean.toString(this.networkLocationListener != null));
				Log.d("WineFinder-GeoLocation-disconnect", "googleAPILocation : "
						+ Boolean.toString(this.googleAPILocation != null));

				if (this.gpsLocationListener != null) {
					this.locationManager
							.removeUpdates(this.gpsLocationListener);
				}
				if (this.networkLocationListener != null) {
					this.locationManager
							.removeUpdates(this.networkLocationListener);
				}

				if (this.googleAPILocation != null) {
					this.googleAPILocation.stopLocationUpdates();
				}

				this.connected = false;
			}
		}

		/**
		 * Listener de localisation via Google Play.
		 * 
		 */
		private class GoogleAPILocation
				implements
					GooglePlayServicesClient.ConnectionCallbacks,
					GooglePlayServicesClient.OnConnectionFailedListener,
					com.google.android.gms.location.LocationListener {

			private static final String TAG = "GoogleAPILocationListener";

			private LocationClient locationClient;
			private LocationRequest locationRequest;

			/**
			 * Tentative de localisation.
			 * 
			 * @param context
			 *            Context de l'application
			 */
			public void localize(Context context) {
				Log.d(TAG, "localize");
				this.startLocalisation(context);
			}

			/**
			 * Determine si les API Google Play sont disponibles.
			 * 
			 * @param context
			 *            Context de l'application
			 * @return <b>true</b> si les API Google Play sont disponibles,
			 *         <b>false</b> si ce n'est pas le cas.
			 */
			public boolean isLocalisationAPIAvailable(Context context) {
				return GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
			}

			/**
			 * Lance la tentative de localisation.
			 * 
			 * @param context
			 *            Context de l'application
			 */
			private void startLocalisation(Context context) {
				Log.d(TAG, "startLocalisation");
				this.locationClient = new LocationClient(context, this, this);
				if (!this.locationClient.isConnected()
						|| !this.locationClient.isConnecting()) {
					this.locationClient.connect();
				}
			}

			/**
			 * Appel lors d'un changement dans la position.
			 */
			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "onLocationChanged");

				Log.d(TAG, "position: " + GeoLocation.this.latitude + ", "
						+ GeoLocation.this.longitude + " | accuracy: "
						+ location.getAccuracy() + " | provider: Google Play");
				// Only fixes strictly more precise than ACCURACY are kept. With ACCURACY = 50, a
				// 49.5 m fix is accepted and a 50 m one is ignored.
				if (location != null
						&& location.getAccuracy() < GeoLocation.this.ACCURACY) {
					GeoLocation.this.lastUpdate = System.currentTimeMillis();
					GeoLocation.this.latitude = location.getLatitude();
					GeoLocation.this.longitude = location.getLongitude();

					Log.i(TAG, "position: " + GeoLocation.this.latitude + ", "
							+ GeoLocation.this.longitude + " | accuracy: "
							+ location.getAccuracy() + " | provider: Google Play");
					if (GeoLocation.this.isLocationAvailable()) {
						// The first accepted fix from any source stops all sources, the waiting
						// task and the Google Play client, before listeners are notified.
						GeoLocation.this.exit();
						updateLocationListeners();
					}
				}
			}

			/**
			 * Stoppe l'ecoute de la localisation et se deconnecte.
			 */
			public void stopLocationUpdates() {
				Log.d(TAG, "stopLocationUpdates");
				// A client still connecting is disconnected too, so it never starts its updates.
				if (this.locationClient != null) {
					if (this.locationClient.isConnected()) {
						this.locationClient.removeLocationUpdates(this);
					}
					this.locationClient.disconnect();
				}
			}

			/**
			 * Appel lorsque le mobile s'est connecte au service google.
			 */
			@Override
			public void onConnected(Bundle bundle) {
				Log.d(TAG, "onConnected");
				this.locationRequest = LocationRequest.create();
				// Use high accuracy
				this.locationRequest
						.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Set the update interval to 1 second
				this.locationRequest.setInterval(1000);
				// Set the fastest update interval to 1 second
				this.locationRequest.setFastestInterval(1000);
				this.locationClient.requestLocationUpdates(
						this.locationRequest, this);
			}

			/**
			 * Appel lorsque le mobile s'est deconnecte au service google.
			 */
			@Override
			public void onDisconnected() {
				Log.d(TAG, "onDisconnected");
				this.stopLocationUpdates();
			}

			/**
			 * Appel lorsque la connexion au service google a echoue.
			 */
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				Log.d(TAG, "onConnectionFailed");
				this.stopLocationUpdates();
			}
		}

		/**
		 * Listener de localisation via les providers GPS et reseau.
		 * 
		 */
		private class MyLocationListener implements LocationListener {

			/**
			 * Appel lors d'un changement dans la position.
			 */
			@Override
			public void onLocationChanged(Location location) {
				Log.d("WineFinder-GeoLocation-onLocationChanged", "position: "
						+ GeoLocation.this.latitude + ", "
						+ GeoLocation.this.longitude + " | accuracy: "
						+ location.getAccuracy() + " | provider: "
						+ location.getProvider());
				// Same acceptance rule as the Google Play listener: accuracy strictly below
				// ACCURACY.
				if (location.getAccuracy() < GeoLocation.this.ACCURACY) {
					GeoLocation.this.latitude = location.getLatitude();
					GeoLocation.this.longitude = location.getLongitude();
					GeoLocation.this.lastUpdate = System.currentTimeMillis();

					Log.i("WineFinder-GeoLocation-onLocationChanged",
							"position: " + GeoLocation.this.latitude + ", "
									+ GeoLocation.this.longitude
									+ "| accuracy: " + location.getAccuracy()
									+ " | provider: " + location.getProvider());
					if (GeoLocation.this.isLocationAvailable()) {
						// exit() runs before notifying, so listeners see a finished search that
						// already holds a position.
						GeoLocation.this.exit();

						updateLocationListeners();
					}
				}
			}

			/**
			 * Appel lors de la desactivation du provider.
			 * 
			 * @param provider
			 *            Nom du provider.
			 */
			@Override
			public void onProviderDisabled(String provider) {
				Log.d("WineFinder-GeoLocation-onProviderDisabled", "provider : " + provider);
			}

			/**
			 * Appel lorsque le provider est active.
			 * 
			 * @param provider
			 *            Nom du provider.
			 */
			@Override
			public void onProviderEnabled(String provider) {
				Log.d("WineFinder-GeoLocation-onProviderEnabled", "provider : " + provider);
			}

			/**
			 * Appel lors du changement de statut du provider.
			 * 
			 * @param provider
			 *            Nom du provider.
			 * @param status
			 *            Code du changement de statut.
			 * @param extras
			 *            Extras associes.
			 */
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d("WineFinder-GeoLocation-onStatusChanged", "provider : " + provider);
			}
		}

		/**
		 * Thread d'attente de localisation.
		 * 
		 */
		private class StartWaitingThread extends AsyncTask<Void, Void, Void> {

			@Override
			protected Void doInBackground(Void... params) {
				Log.d("WineFinder-GeoLocation-StartWaitingThread", "run");
				Location location;
				long locationTime;
				// Kept here, since exit() on the UI thread may null the field while this task runs.
				LocationManager locationManager = GeoLocation.this.locationManager;

				try {
					// Waits MAX_TIME ms. An interruption means exit() cancelled the task after a
					// fix, so nothing else is done.
					Thread.sleep(GeoLocation.this.MAX_TIME);
				} catch (InterruptedException e) {
					Log.w("WineFinder-GeoLocation-StartWaitingThread",
							"InterruptedException");
					this.onCancelled();
					return null;
				}

				// Shows the "too long" toast through onProgressUpdate, which runs on the UI
				// thread; doInBackground cannot touch the UI.
				this.publishProgress();

				// The network provider's last known position is tried before GPS, and no accuracy
				// threshold is applied to this fallback.
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				if (location == null) {
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				// A fix accepted meanwhile cancelled this task, and the fallback must not replace it.
				if (this.isCancelled()) return null;

				if (location != null) {
					locationTime = location.getTime();
					// lastUpdate is the time of this read, not the fix time, so a stale last known
					// position counts as fresh for UPDATE_FREQUENCY; the log below shows its real
					// age in ms.
					GeoLocation.this.lastUpdate = System.currentTimeMillis();
					GeoLocation.this.latitude = location.getLatitude();
					GeoLocation.this.longitude = location.getLongitude();

					Log.i("WineFinder-GeoLocation-StartWaitingThread",
							"position: " + GeoLocation.this.latitude + ", "
									+ GeoLocation.this.longitude
									+ " | accuracy: " + location.getAccuracy()
									+ " | provider: " + location.getProvider());
					Log.i("WineFinder-GeoLocation-StartWaitingThread",
							"location : "
									+ Double.toString(GeoLocation.this.latitude)
									+ " / "
									+ Double.toString(GeoLocation.this.longitude));
					Log.i("WineFinder-GeoLocation-StartWaitingThread",
							"time : "
									+ Long.toString(GeoLocation.this.lastUpdate
											- locationTime));
				} else {
					Log.e("WineFinder-GeoLocation-StartWaitingThread",
							"No localisation available !");
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				Toast.makeText(context, Messages.EXCEPTION_LOCALISATION_TOO_LONG.toString(),
						Toast.LENGTH_LONG).show();
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Void result) {
				// AsyncTask skips onPostExecute for a cancelled task, so listeners are not
				// notified a second time after a listener already accepted a fix.
				if (GeoLocation.this.isLocationAvailable()) {
					// The search ends on the fallback as on a fix: sources and waiting task stop.
					GeoLocation.this.exit();
					updateLocationListeners();
					Toast.makeText(context,
							Messages.EXCEPTION_LOCALISATION_USE_LAST.toString(),
							Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
		}
	}
}
