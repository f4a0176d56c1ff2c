/*
 * Builds URL-encoded form posts for one backend endpoint and decodes the JSON replies. Each
 * prepare method replaces the instance's pending parameter list with a "type" code and that
 * request's fields. handlePostRequest then posts the list over a fresh HTTP client and passes the
 * reply body to extractInfosFromResponse. That method turns an empty body, a "token" value or a
 * "true" value into exceptions and otherwise returns the parsed object. Because the pending list
 * and current post are instance state, a prepare call must come before each handlePostRequest, and
 * cancelPostRequest can abort the post in flight.
 */
package fr.fendavik.gd.tools;

import android.util.Log;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance carries a single pending parameter list and a single current post, so each
 * prepare-and-handle pair on one instance should finish before the next prepare on that instance.
 */
public class ServerUI {
	//Keys to pass info to the server (PHP)
	private static final String PHP_KEY_REQUEST_TYPE = "type";
	
	/**
	 * Request type codes posted under the "type" key; each prepare method sends exactly one of
	 * them, and the old and new store list requests differ only in which code they send.
	 */
	private static final String PHP_VALUE_REQUEST_TYPE_STORES_LIST_OLD = "3";
	private static final String PHP_VALUE_REQUEST_TYPE_STORES_LIST_NEW = "30";
	private static final String PHP_VALUE_REQUEST_TYPE_WINES_LIST = "4";
	private static final String PHP_VALUE_REQUEST_TYPE_SET_SELECTED_WINE = "11";
	private static final String PHP_VALUE_REQUEST_TYPE_ADVERTISING = "7";
	private static final String PHP_VALUE_REQUEST_TYPE_RESET_PSWD = "20";
	private static final String PHP_VALUE_REQUEST_TYPE_GET_TOKEN = "6";
	private static final String PHP_VALUE_REQUEST_TYPE_GET_USER_INFOS = "8";
	private static final String PHP_VALUE_REQUEST_TYPE_MODIFY_USER_INFOS = "9";
	private static final String PHP_VALUE_REQUEST_TYPE_MODIFY_USER_PSWD = "10";
	private static final String PHP_VALUE_REQUEST_TYPE_NEW_USER= "5";
	private static final String PHP_VALUE_REQUEST_TYPE_NEW_PHONE= "2";
	
	/**
	 * Form field names for account and phone details; the optional ones among them are only posted
	 * when their value is non-empty.
	 */
	private static final String PHP_KEY_EMAIL = "mail";
	private static final String PHP_KEY_FIRST_NAME = "firstname";
	private static final String PHP_KEY_NAME = "name";
	private static final String PHP_KEY_PSWD = "pswd";
	private static final String PHP_KEY_NEW_PSWD = "newpswd";
	private static final String PHP_KEY_OLD_PSWD = "oldpswd";
	private static final String PHP_KEY_AGE = "age";
	private static final String PHP_KEY_MOBILE = "mobile";
	private static final String PHP_KEY_CITY = "city";
	private static final String PHP_KEY_ZIP = "zip";
	private static final String PHP_KEY_SEX = "sex";
	private static final String PHP_KEY_CGU = "cgu";
	private static final String PHP_KEY_ADVERTISING = "advertising";
	private static final String PHP_KEY_MAILS = "mails";
	private static final String PHP_KEY_PHONE_INFOS = "phone";
	private static final String PHP_KEY_PHONE_DENSITY = "density";
	private static final String PHP_KEY_PHONE_HEIGHT = "height";
	private static final String PHP_KEY_PHONE_WIDTH = "width";
	
	/**
	 * Key read from every JSON reply by extractInfosFromResponse to detect the token and accepted
	 * outcomes; it is public so callers can read the same key from returned objects.
	 */
	public static final String KEY_JSON_RESPONSE = "value";
	
	/**
	 * Form field names for session, location and identifier values shared across several requests.
	 */
	private static final String PHP_KEY_TOKEN = "token";
	private static final String PHP_KEY_LATITUDE = "lat";
	private static final String PHP_KEY_LONGITUDE = "lng";
	private static final String PHP_KEY_ANDROID_ID = "id";
	private static final String PHP_KEY_PHONE_ID = "key";
	private static final String PHP_KEY_LIST_ID = "list";
	private static final String PHP_KEY_OCCASION_DICT = "dict";
	private static final String PHP_KEY_STORE_ID = "store";
	private static final String PHP_KEY_WINE_ID = "wine";
	private static final String PHP_KEY_INSTAL_DATE = "date";
	
	
	/**
	 * Reply value under KEY_JSON_RESPONSE that extractInfosFromResponse reports as
	 * AcceptedRequestException instead of returning the object.
	 */
	private static final String PHP_VALUE_OK="true";
	
	//server url, replaced by the system property gd.server.url when it is set
	private static final String SERVER_URL = System.getProperty("gd.server.url", "https://www.backend.example/BackSite/index.php");	
	
	
	//Data posted with the http post request
	private List<NameValuePair> nameValuePairs = null;
	
	//http post request objects
	private HttpPost httppost = null;
	/**
	 * Written by handlePostRequest on every call and reset to null by cancelPostRequest; the
	 * request itself works on a local copy.
	 */
	private HttpClient httpclient = null;
	
	
	/**
	 * Only logs; no request can be sent until one of the prepare methods has filled the parameter
	 * list.
	 */
	public ServerUI(){
        Log.d("ServerUI","ServerUI");
	}
	
	
	
	
	//Constructs the post request to obtain the list of stores near longitude and latitude	
	public void prepareStoresListOldRequest(Double latitude, Double longitude, String token, String phoneId){
        Log.d("ServerUI","prepareStoresListOldRequest");
        // A new list replaces any earlier one, so fields from a previous request are never posted
        // again. Double.toString gives, for example, "48.85" for 48.85; a null latitude or
        // longitude throws NullPointerException here.
        this.nameValuePairs = new ArrayList<NameValuePair>(5);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_STORES_LIST_OLD));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_LATITUDE, latitude.toString()));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_LONGITUDE, longitude.toString()));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));		
	}
	
	/**
	 * Posts the same five fields as prepareStoresListOldRequest; only the type code differs.
	 */
	public void prepareStoresListNewRequest(Double latitude, Double longitude, String token, String phoneId){
        Log.d("ServerUI","prepareStoresListNewRequest");
        this.nameValuePairs = new ArrayList<NameValuePair>(5);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_STORES_LIST_NEW));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_LATITUDE, latitude.toString()));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_LONGITUDE, longitude.toString()));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));		
	}	
	
	//Constructs the post request to obtain the list of wines 
	public void prepareWinesListRequest(Integer listId, String occasionDictAsString,  String token, String phoneId, Hashtable<String, String> extras, Integer storeId) {
        Log.d("ServerUI","prepareWinesListRequest");
        // Six fixed pairs come first and extras are appended after them, so the list can grow past
        // its initial capacity.
        this.nameValuePairs = new ArrayList<NameValuePair>(6);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_WINES_LIST));
		// String.valueOf on a null Integer resolves to the Object overload and posts the text
		// "null" rather than throwing.
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_LIST_ID, String.valueOf(listId)));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_STORE_ID, String.valueOf(storeId)));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_OCCASION_DICT, occasionDictAsString));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));		
		
		// extras must not be null; an empty table adds nothing. Hashtable key order is
		// unspecified, so extras may appear in any order in the body, and an extra named like a
		// fixed field is posted as a second pair with that name.
		if (extras.size() != 0) {
			for (String k : extras.keySet()) {
				this.nameValuePairs.add(new BasicNameValuePair(k, extras.get(k)));
			}
		}
	}




	//Constructs the post request to send wine id for selection
	public void prepareSetSelectedWineRequest(Integer wineId, String token, String phoneId, Integer storeId) {
        Log.d("ServerUI","prepareSetSelectedWineRequest");
        // Five pairs; a null wineId or storeId is posted as the text "null", as in
        // prepareWinesListRequest.
        this.nameValuePairs = new ArrayList<NameValuePair>(5);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_SET_SELECTED_WINE));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_WINE_ID, String.valueOf(wineId)));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_STORE_ID, String.valueOf(storeId)));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));		
	}
	
	
	//Constructs the post request to get advertising (using the dict key)
	public void prepareAdvertisingRequest(String occasionDictAsString, String token, String phoneId, Integer storeId) {
        Log.d("ServerUI","prepareAdvertisingRequest");
        // Same fields as the wines list request minus the list id, with no extras.
        this.nameValuePairs = new ArrayList<NameValuePair>(5);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_ADVERTISING));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_STORE_ID, String.valueOf(storeId)));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_OCCASION_DICT, occasionDictAsString));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
	}


	
	
	public void prepareResetPswdRequest(String email, String phoneId) {
        Log.d("ServerUI","prepareResetPswdRequest");
        // Only the email and phone key are posted; no token is sent with this request.
        this.nameValuePairs = new ArrayList<NameValuePair>(3);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_RESET_PSWD));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		
	}
	
	
	
	
	public void prepareGetTokenRequest(String email, String pswd, String phoneId) {

        Log.d("ServerUI","prepareGetTokenRequest");
        // Email and password are sent as plain form fields in the body, encoded like every other
        // pair.
        this.nameValuePairs = new ArrayList<NameValuePair>(4);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_GET_TOKEN));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PSWD, pswd));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		
	}




	public void prepareGetUserInfosRequest(String email, String phoneId, String token) {
        Log.d("ServerUI","prepareGetUserInfosRequest");
        // Four pairs; unlike the reset and token requests, this one includes the session token.
        this.nameValuePairs = new ArrayList<NameValuePair>(4);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_GET_USER_INFOS));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));	
		
	}

	
	
	public void prepareUpdateUserInfosRequest(String email, String phoneId, String token, String firstname, String name, String age, String mobile, String sex, String city, String zip, String advertising, String mails) {
        Log.d("ServerUI","prepareUpdateUserInfosRequest");
		// Seven pairs are always added, then each optional field only when non-empty, so the
		// server sees an empty field as absent. For example, firstname "" and city "Lyon" with the
		// other optionals empty gives 8 pairs. A null optional argument throws
		// NullPointerException at length().
		this.nameValuePairs = new ArrayList<NameValuePair>(7);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_MODIFY_USER_INFOS));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_TOKEN, token));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_AGE, age));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_ADVERTISING, advertising));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_MAILS, mails));	
		
		if ((firstname.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_FIRST_NAME, firstname));	
		if ((name.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_NAME, name));
		if ((mobile.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_MOBILE, mobile));
		if ((city.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_CITY, city));
		if ((zip.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_ZIP, zip));
		if ((sex.length() > 0)  ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_SEX, sex));
	}





	public void prepareUpdateUserPswdRequest(String email, String oldPswd, String newPswd, String phoneId) {
        Log.d("ServerUI","prepareUpdateUserPswdRequest");
        // Sends old and new password with email and phone key but no token.
        this.nameValuePairs = new ArrayList<NameValuePair>(5);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_MODIFY_USER_PSWD));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_OLD_PSWD, oldPswd));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_NEW_PSWD, newPswd));	
		
	}





	public void prepareNewUserRequest(String email, String pswd, String age, String firstname, String name, String mobile, String sex, String phoneId, String city, String zip, String cgu, String advertising, String mails) {
        Log.d("ServerUI","prepareNewUserRequest");
		// Eight pairs are always added, including cgu, then up to six optional fields follow the
		// same skip-when-empty rule as prepareUpdateUserInfosRequest, for 8 to 14 pairs.
		this.nameValuePairs = new ArrayList<NameValuePair>(8);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_NEW_USER));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_EMAIL, email));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PSWD, pswd));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_AGE, age));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_ID, phoneId));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_CGU, cgu));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_ADVERTISING, advertising));	
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_MAILS, mails));	
		if ((firstname.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_FIRST_NAME, firstname));	
		if ((name.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_NAME, name));
		if ((mobile.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_MOBILE, mobile));
		if ((city.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_CITY, city));
		if ((zip.length() >0) ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_ZIP, zip));
		if ((sex.length() > 0)  ) this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_SEX, sex));
		
	}




	public void prepareNewPhoneRequest(String date, String androidId, String phoneInfos, String density, String height, String width) {
        Log.d("ServerUI","prepareNewPhoneRequest");
		// Seven pairs, each value posted exactly as given; this request carries the Android id
		// under "id" rather than a phone key or token.
		this.nameValuePairs = new ArrayList<NameValuePair>(7);
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_REQUEST_TYPE,PHP_VALUE_REQUEST_TYPE_NEW_PHONE));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_INSTAL_DATE, date));		
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_ANDROID_ID, androidId));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_INFOS, phoneInfos));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_DENSITY, density));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_HEIGHT, height));
		this.nameValuePairs.add(new BasicNameValuePair(PHP_KEY_PHONE_WIDTH, width));
		
	}




	//perform post request (url-encoded form)
    public JSONObject handlePostRequest() throws ServerException, TokenException, RejectedRequestException, AcceptedRequestException {
        // Only parameter names are logged, values may hold passwords and tokens
        StringBuilder names = new StringBuilder();
        // With no prepare call the list is null and only an empty name list is logged.
        if (nameValuePairs != null) {
            for (NameValuePair pair : nameValuePairs) names.append(pair.getName()).append(' ');
        }
        Log.d("ServerUI-handlePostRequest", "nameValuePairs : "+names);
        // A new client is built for every request, and shut down when it ends. cancelPostRequest
        // drops the fields, so the request works on its own references.
        HttpClient httpclient = this.httpclient = new DefaultHttpClient();
        try {
			// A fresh post per call is stored in the field so cancelPostRequest can abort it while
			// execute is running.
			HttpPost httppost = this.httppost = new HttpPost(ServerUI.SERVER_URL);
			// Pairs are percent-encoded as UTF-8, so "é" goes out as "%C3%A9"; without the charset
			// argument the library default encoding would apply.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			// Création d'un gestionnaire de réponses
			ResponseHandler<String> reponseHandler = new BasicResponseHandler();
			String response;
			try {
				// BasicResponseHandler returns the body for 2xx replies and throws
				// HttpResponseException, a ClientProtocolException, for status 300 and above. A
				// 500 reply is therefore retried once, and a second failure falls through to the
				// outer catches.
				response = httpclient.execute(httppost, reponseHandler);
			} catch (ClientProtocolException e) {
				//Tries again
				response = httpclient.execute(httppost, reponseHandler);
			} catch (SocketException e) {
				//Tries again
				response = httpclient.execute(httppost, reponseHandler);
			}
            // The response body may contain a token, so only its length is logged
            Log.d("ServerUI-handlePostRequest", "response length : "+(response == null ? 0 : response.length()));
			// Décodage de la réponse
            return extractInfosFromResponse(response);
            
		} catch (JSONException e) {
			// Each failure becomes a ServerException carrying a message from Messages and the
			// original exception's class name. ClassCastException comes from
			// extractInfosFromResponse when "value" is not a string. The ClientProtocolException,
			// UnsupportedEncodingException and SocketException catches must stay above
			// IOException, their common superclass.
			throw new ServerException(Messages.EXCEPTION_SERVER_JSON.toString(), e, "JSONException");
		} catch (ClientProtocolException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_CLIENT_PROTOCOL.toString(), e, "ClientProtocolException");
		} catch (IllegalArgumentException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_ILLEGAL_ARGUMENT.toString(), e, "IllegalArgumentException");
		} catch (UnsupportedEncodingException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_UNSUPPORTED_ENCODING.toString(), e, "UnsupportedEncodingException");
		} catch (SocketException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_SOCKET.toString(), e, "SocketException");
		} catch (ClassCastException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_CLASS_CAST.toString(), e, "ClassCastException");
		} catch (IOException e) {
			throw new ServerException(Messages.EXCEPTION_SERVER_IO.toString(), e, "IOException");
		} finally {
			// Runs after success, after a ServerException and after the outcome exceptions from
			// extractInfosFromResponse, releasing the connections of this call's own client.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * Aborts the post currently stored, if any; called when no request is running, it only resets
	 * both fields to null.
	 */
	public void cancelPostRequest(){
		if (this.httppost != null) this.httppost.abort();
		this.httppost = null;
		this.httpclient = null;
	}
	
	
	
	
	/**
	 * Outcome rules: an empty body throws RejectedRequestException, "value" equal to "token"
	 * throws TokenException, and "value" equal to "true" throws AcceptedRequestException. Any
	 * other parseable object is returned.
	 */
	private static JSONObject extractInfosFromResponse(String response) throws JSONException, TokenException, RejectedRequestException, AcceptedRequestException {
		
		// An empty body is checked before parsing, because parsing "" would raise a JSONException
		// and be reported as a server error instead.
		if (response.equals("")) throw new RejectedRequestException();
		// Text that is not a JSON object throws JSONException, which handlePostRequest wraps in
		// ServerException.
		JSONObject json = new JSONObject(response);
		
		try{	
			// get throws JSONException when "value" is absent, and the empty catch below turns
			// that into a plain return of the object. A non-string value throws
			// ClassCastException, which is not caught here. For example, {"value":"token"} gives
			// TokenException, while {"stores":[]} is returned.
			if(((String) json.get(KEY_JSON_RESPONSE)).equals("token")) throw new TokenException();
			//For the cases when we have no Json key...
			else if(((String) json.get(KEY_JSON_RESPONSE)).equals(PHP_VALUE_OK)) throw new AcceptedRequestException();
		}catch (JSONException e){}
		// Reached when "value" is missing or holds any string other than "token" or "true".
		return json;
	}
	
}
