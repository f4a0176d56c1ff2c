package fr.fendavik.gd.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import fr.fendavik.gd.exception.PreferencesCommitException;
import fr.fendavik.gd.tools.AppParameters;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Hashtable;

/**
 * Utilisateur de l'application
 *
 */
public class User {
	
	/********************************
	 *Variables de l'objet
	 ********************************/

	/**
	 * Nom du fichier de préférences
	 */
	private static final String PREFERENCES_FILE = AppParameters.STR_PREF_FILE_NAME.getString();

	/**
	 * Clé Token
	 */
	private static final String KEY_TOKEN = AppParameters.STR_PREF_KEY_TOKEN.getString();

	/**
	 * Clé PhoneId
	 */
	private static final String KEY_PHONE_ID = AppParameters.STR_PREF_KEY_PHONE_ID.getString();

	/**
	 * Clé Email
	 */
	private static final String KEY_EMAIL = AppParameters.STR_PREF_KEY_MAIL.getString();

	/**
	 * Identifiant du téléphone
	 */
	private String PHONE_ID = null;

	/**
	 * Token serveur
	 */
	private String TOKEN = null;
	
	
	/********************************
	 *Constructeur
	 ********************************/

	/**
	 * Constructeur de l'objet User
	 * @param context : Contexte de l'activité
	 * @throws PreferencesCommitException 
	 */
	public User(Context context) throws PreferencesCommitException {
		Log.d("User","User");
		
		// Loading throws PreferencesCommitException when an entry of the wrong type cannot be
		// removed.
		loadInfosFromPreferences(context);

		Log.i("User", "PHONE_ID : " + PHONE_ID);
		Log.i("User", "TOKEN present : " + (TOKEN != null));
		Log.i("User", "INSTALLATION DONE : " + isInstallationAlreadyDone());
	}
	
	/********************************
	 *Méthodes de l'objet
	 ********************************/

	/**
	 * Retourne si l'installation a deja été faite
	 * @return Vrai si l'installation faite, sinon faux
	 */
	public boolean isInstallationAlreadyDone(){
		Log.d("User","isInstallationAlreadyDone");
		
		// Only the phone id decides this. A stored token without a phone id still reads as not
		// installed.
		return (PHONE_ID != null);
	}

	/**
	 * Supprime les préférences liées à l'installation
	 * @param context : Contexte de l'activité
	 * @throws PreferencesCommitException 
	 */
	public void resetInstal(Context context) throws PreferencesCommitException {
		Log.d("User","resetInstal");
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		// Clearing removes every key of the file, email included, but leaves PHONE_ID and TOKEN in
		// memory, so this instance still reports the installation as done.
		if (!prefs.edit().clear().commit()) {
			throw new PreferencesCommitException();
		}
	}

	/**
	 * Ajoute l'id du téléphone des préférences
	 * @param context : Contexte de l'activité
	 * @param phoneId : Id du téléphone
	 * @throws PreferencesCommitException 
	 */
	public void setPhoneId(Context context, String phoneId) throws PreferencesCommitException {
		Log.d("User-setPhoneId", "phoneId : " + phoneId);
		
		// The field is set before the commit, so on a failed commit memory holds the new value
		// while the file keeps the old one. setToken does the same.
		this.PHONE_ID = phoneId;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(KEY_PHONE_ID, this.PHONE_ID);
		if (!prefsEditor.commit()) {
			throw new PreferencesCommitException();
		}
	}

	/**
	 * Ajoute le Token des préférences
	 * @param context : Contexte de l'activité
	 * @param token : Token serveur
	 * @throws PreferencesCommitException 
	 */
	public void setToken(Context context, String token) throws PreferencesCommitException {
		Log.d("User-setToken", "token present : " + (token != null));
		
		this.TOKEN = token;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// With Android preferences a null token removes the key, so the next load reads null.
		prefsEditor.putString(KEY_TOKEN, this.TOKEN);
		if (!prefsEditor.commit()) {
			throw new PreferencesCommitException();
		}
	}

	/**
	 * Vide le token utilisateur en mémoire
	 */
	public void resetToken() {
		Log.d("User","resetToken");
		
		// Only memory is cleared. The stored token is read back when a new User is built.
		this.TOKEN = null;
	}

	/**
	 * Retourne l'id du téléphone
	 * @return Id du téléphone Utilisateur
	 */
	public String getPhoneId() {
		Log.d("User-getPhoneId", "PHONE_ID : " + PHONE_ID);
		
		return PHONE_ID;
	}

	/**
	 * Retourne le token Utilisateur
	 * @return Token Utilisateur
	 */
	public String getToken() {
		Log.d("User-getToken", "TOKEN present : " + (TOKEN != null));
		
		return TOKEN;
	}
	
	/**
	 * Retourne la date d'installation
	 * @return Date d'installation sous forme de Long
	 */
	public String getInstalDate(Context context) {
		Log.d("User","getInstalDate");

		String date;
		try {
			String apkPath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;

			// The install date is approximated by the APK's last modification time, in
			// milliseconds since the epoch as a decimal string, so an update changes it.
			date = Long.toString(new File(apkPath).lastModified());
		}
		catch (PackageManager.NameNotFoundException e) {
			Log.e("User-setDate","NameNotFoundException");
			// Without package info the current time is used, so the value differs on each call.
			date = Long.toString(new Date().getTime());
		}

		return date;
	}
	
	/**
	 * Retourne l'id android
	 * @return ID android Utilisateur
	 */
	public String getAndroidId(Context context) {
		Log.d("User","getAndroidId");
	    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Retourne les informations du téléphone sous forme d'Hashtable<String, String>.toString() (via la classe Build)
	 * @return Informations téléphone sous forme d'Hashtable<String, String>.toString()
	 */
	public String getPhoneInfos(Context context) {
		Log.d("User","getPhoneInfos");
		
		Hashtable<String, String> phoneInfos = new Hashtable<String, String>();
		Field[] fields;
		try {
			fields = Build.class.getDeclaredFields();
			for (Field f : fields) {
				// Only static fields can be read with a null instance. A field that cannot be read
				// is logged and skipped.
				if (Modifier.isStatic(f.getModifiers()))
					try {
						phoneInfos.put(f.getName(), f.get(null).toString());
					} catch (IllegalArgumentException e) {
						Log.w("User-getPhoneInfos", "IllegalArgumentException : " + f.toString());
					} catch (IllegalAccessException e) {
						Log.w("User-getPhoneInfos", "IllegalAccessException : " + f.toString());
					}
			}
		} catch (SecurityException e) {
			Log.e("User-getPhoneInfos", "SecurityException");
		}
		
		// Hashtable.toString gives "{key=value, ...}" in no defined order.
		return phoneInfos.toString();
	}
	
	/**
	 * Retourne la densité d'écran
	 * @return Densité d'écran Utilisateur
	 */
	public String getScreenDensity(Context context) {
		Log.d("User","getScreenDensity");

		// densityDpi is an int widened to float, so 480 becomes "480.0". The height and width
		// methods give the same format.
		return Float.toString(context.getResources().getDisplayMetrics().densityDpi);
	}

	/**
	 * Retourne la hauteur d'écran
	 * @return Hauteur d'écran Utilisateur
	 */
	public String getScreenHeight(Context context) {
		Log.d("User","getScreenHeight");
		
		return Float.toString(context.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Retourne la largeur d'écran
	 * @return Largeur d'écran Utilisateur
	 */
	public String getScreenWidth(Context context) {
		Log.d("User","getScreenWidth");
		
		return Float.toString(context.getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Enregistre l'email utilisateur
	 * @param mail : Adresse mail
	 * @throws PreferencesCommitException 
	 */
	public void setUserMail(Context context, String mail) throws PreferencesCommitException {
		Log.d("User","setUserMail");
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(KEY_EMAIL, mail);
		if (!prefsEditor.commit()) {
			throw new PreferencesCommitException();
		}
	}
	
	/**
	 * Récupère l'email utilisateur
	 * @return : Adresse mail
	 */
	public String getUserMail(Context context) throws PreferencesCommitException {
		Log.d("User","getUserMail");
		
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		String mail;
		
		try {
			// A value of another type under this key throws ClassCastException. It is then removed
			// so later reads return the empty string.
			mail = prefs.getString(KEY_EMAIL, "");
		}
		catch (ClassCastException e) {
			Log.e("User-getUserInfos", "ClassCastException");
			mail = "";
			if (!prefs.edit().remove(KEY_EMAIL).commit()) {
				throw new PreferencesCommitException();
			}
		}
		
		return mail;
	}
	
	/**
	 * Charge les informations des préférences en mémoire
	 * @param context : Contexte de l'activité
	 * @throws PreferencesCommitException 
	 */
    private void loadInfosFromPreferences(Context context) throws PreferencesCommitException {
		Log.d("User","loadInfosFromPreferences");
		
    	SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    	try {
        	// On a wrong type the token stays null and the bad entry is deleted. A failed delete
        	// aborts construction.
        	this.TOKEN = prefs.getString(KEY_TOKEN, null);    		
    	}
    	catch (ClassCastException e) {
    		Log.e("User-loadInfosFromPreferences", "TOKEN ClassCastException");
        	if (!prefs.edit().remove(KEY_TOKEN).commit()) {
        		throw new PreferencesCommitException();
        	}
    	}
    	try {
    		// Same rule for the phone id. If it stays null, the installation reads as not done.
    		this.PHONE_ID = prefs.getString(KEY_PHONE_ID, null);
    	}
    	catch (ClassCastException e){
    		Log.e("User-loadInfosFromPreferences", "PHONE_ID ClassCastException");
    		SharedPreferences.Editor prefsEditor = prefs.edit();
    		prefsEditor.remove(KEY_PHONE_ID);
    		if (!prefsEditor.commit()) {
    			throw new PreferencesCommitException();
    		}
    	}
    }
}
