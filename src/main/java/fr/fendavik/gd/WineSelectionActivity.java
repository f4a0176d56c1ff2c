package fr.fendavik.gd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import fr.fendavik.gd.exception.AcceptedRequestException;
import fr.fendavik.gd.exception.RejectedRequestException;
import fr.fendavik.gd.exception.ServerException;
import fr.fendavik.gd.exception.TokenException;
import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AsyncTaskServer;
import fr.fendavik.gd.object.ServerResponse;
import fr.fendavik.gd.object.Wine;
import fr.fendavik.gd.tools.Messages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the wines returned by the server, with optional price, color, capacity, fizzing
 * and bio filters.
 */
public class WineSelectionActivity extends ActivityBase {
	
	private final int LAYOUT_VIEW_ID = R.layout.activity_wineselection;
	private final int TITLE_ID = R.string.activity_wineselection_title;
	private final int LISTVIEW_VIEW_ID = R.id.activity_wineselection_listview;
	private final int PRICE_VIEW_ID = R.layout.view_prices;
	private final int PRICE_TITLE_ID = R.string.extradialog_price_title;
	private final int PRICE_TAG_ID = R.string.extradialog_price_tag;
	private final int COLOR_VIEW_ID = R.layout.view_colors;
	private final int COLOR_TITLE_ID = R.string.extradialog_color_title;
	private final int COLOR_TAG_ID = R.string.extradialog_color_tag;
	private final int CAPACITY_VIEW_ID = R.layout.view_capacities;
	private final int CAPACITY_TITLE_ID = R.string.extradialog_capacity_title;
	private final int CAPACITY_TAG_ID = R.string.extradialog_capacity_tag;
	private final int FIZ_VIEW_ID = R.layout.view_fizzings;
	private final int FIZ_TITLE_ID = R.string.extradialog_fizzing_title;
	private final int FIZ_TAG_ID = R.string.extradialog_fizzing_tag;
	private final int BIO_VIEW_ID = R.layout.view_bios;
	private final int BIO_TITLE_ID = R.string.extradialog_bio_title;
	private final int BIO_TAG_ID = R.string.extradialog_bio_tag;
	private final int RADIO_GROUP_VIEW_ID = R.id.extraDialogRadioGroup;
	private final int SELECTED_VIEW = R.drawable.bg_filter;
	private final int UNSELECTED_VIEW = R.drawable.bg_radiobutton;
	private final int PRICE_BUTTON_VIEW_ID = R.id.activity_wineselection_button_price;
	private final int CAPACITY_BUTTON_VIEW_ID = R.id.activity_wineselection_button_capacity;
	private final int COLOR_BUTTON_VIEW_ID = R.id.activity_wineselection_button_color;
	private final int FIZ_BUTTON_VIEW_ID = R.id.activity_wineselection_button_fizzing;
	private final int BIO_BUTTON_VIEW_ID = R.id.activity_wineselection_button_bio;
	
	private final String KEY_JSON_WINES = "wines";

	private ListView listView;
	private AlertDialog priceDialog, colorDialog, capacityDialog, bioDialog, fizzingDialog;
	private GetWinesList asyncTask;	
	private AdapterBase adapter;

	/**
	 * Filter key mapped to the chosen value; the whole table is sent with every request.
	 */
	private Hashtable<String, String> extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() does not stop this method, so the else branch is what skips building the
		// screen.
		if(isAppFacingErrorReboot()){
			finish();
		}else{
			setContentView(LAYOUT_VIEW_ID);
			setBarTitle(TITLE_ID);
			setTrialMode();	

			// The filter table must exist before the first request, which reads it in the
			// background.
			extras = new Hashtable<String, String>();

			setAdapter();
		}
	}

	@Override
	public void close() {
		Log.d("WineSelectionActivity", "close");

		// Stops any running download before the screen closes its dialogs.
		if(asyncTask != null){
			asyncTask.cancel(true);
		}

		dismissExtraDialogs();
	}

	/**
	 * Ferme les dialogues ayant été ouvert
	 */
	private void dismissExtraDialogs() {
		Log.d("WineSelectionActivity", "dismissExtraDialogs");

		if(priceDialog != null)
			priceDialog.dismiss();

		if(colorDialog != null)
			colorDialog.dismiss();

		if(capacityDialog != null)
			capacityDialog.dismiss();

		if(bioDialog != null)
			bioDialog.dismiss();

		if(fizzingDialog != null)
			fizzingDialog.dismiss();
	}

	/**
	 * Lance la récupération de la liste de vins auprès du serveur
	 */
	private void setAdapter() {
		Log.d("WineSelectionActivity", "setAdapter");

		// An AsyncTask instance can run only once, so each refresh builds a new one. The field
		// then holds only the latest task, which is the one close() cancels.
		asyncTask = new GetWinesList();
		asyncTask.execute();
	}

	/**
	 * Génère le dialogue choisissant les filtres supplémentaires
	 * @param view
	 * 		layout utilisé par le dialogue
	 * @return
	 * 		le dialogue d'extra-filtre
	 */
	private AlertDialog generateExtraInfosDialog(View view, String title) {
		Log.d("WineSelectionActivity", "generateExtraInfosDialog");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		AlertDialog extraInfosDialog = alertDialogBuilder.create();
		extraInfosDialog.setCancelable(true);
		extraInfosDialog.setView(view);
		extraInfosDialog.setTitle(title);
		extraInfosDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
				Messages.ALERT_DIALOG_RAZ_BUTTON.toString(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The radio group's tag is the filter key used in extras.
				View radioGroup = ((AlertDialog)dialog).findViewById(RADIO_GROUP_VIEW_ID);
				String key = (String) radioGroup.getTag();

				// The list is refetched only when this dialog's filter was actually set, so
				// resetting a filter that was never chosen sends no request.
				if(extras.remove(key) != null){
					setAdapter();
				}

				dialog.dismiss();
				// Clearing the field makes the next opening inflate a fresh layout with no radio
				// checked.
				if(key.equals(getString(PRICE_TAG_ID))){
					priceDialog = null;
					((Button) findViewById(PRICE_BUTTON_VIEW_ID)).setBackgroundResource(UNSELECTED_VIEW);

				}else if(key.equals(getString(COLOR_TAG_ID))){
					colorDialog = null;
					((Button) findViewById(COLOR_BUTTON_VIEW_ID)).setBackgroundResource(UNSELECTED_VIEW);

				}else if(key.equals(getString(CAPACITY_TAG_ID))){
					capacityDialog = null;
					((Button) findViewById(CAPACITY_BUTTON_VIEW_ID)).setBackgroundResource(UNSELECTED_VIEW);

				}else if(key.equals(getString(BIO_TAG_ID))){
					bioDialog = null;
					((Button) findViewById(BIO_BUTTON_VIEW_ID)).setBackgroundResource(UNSELECTED_VIEW);

				}else if(key.equals(getString(FIZ_TAG_ID))){
					fizzingDialog = null;
					((Button) findViewById(FIZ_BUTTON_VIEW_ID)).setBackgroundResource(UNSELECTED_VIEW);

				}
			}
		});

		return extraInfosDialog;
	}

	/**
	 * Remplis la listView avec l'adapter
	 */
	private void setListView() {
		Log.d("WineSelectionActivity", "setListView");

		listView = (ListView) findViewById(LISTVIEW_VIEW_ID);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked position is handed to WINE_FINDER before WineActivity starts, so the
				// selection is already set when that screen opens.
				WINE_FINDER.selectWine(position);

				Intent intent = new Intent(WineSelectionActivity.this, WineActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Ouvre le dialogue permettant de choisir un filtre de prix
	 * @param view
	 * 		le bouton appuyé
	 */
	public void setPrice(View view) {
		Log.d("WineSelectionActivity", "setPrice");

		// Filters need a user token; without one, only the trial-mode notice is shown. The same
		// applies to the other filter buttons.
		if(USER.getToken() != null){

			// The dialog is built once and reused, so it keeps its previous radio choice until
			// reset.
			if(priceDialog == null){
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(PRICE_VIEW_ID, null);
				priceDialog = generateExtraInfosDialog(dialogView, getString(PRICE_TITLE_ID));
			}
			priceDialog.show();

		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Ouvre le dialogue permettant de choisir un filtre de couleur
	 * @param view
	 * 		le bouton appuyé
	 */
	public void setColor(View view) {
		Log.d("WineSelectionActivity", "setColor");

		if(USER.getToken() != null){

			if(colorDialog == null){
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(COLOR_VIEW_ID, null);
				colorDialog = generateExtraInfosDialog(dialogView, getString(COLOR_TITLE_ID));
			}
			colorDialog.show();

		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Ouvre le dialogue permettant de choisir un filtre de capacité
	 * @param view
	 * 		le bouton appuyé
	 */
	public void setCapacity(View view) {
		Log.d("WineSelectionActivity", "setCapacity");

		if(USER.getToken() != null){

			if(capacityDialog == null){
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(CAPACITY_VIEW_ID, null);
				capacityDialog = generateExtraInfosDialog(dialogView, getString(CAPACITY_TITLE_ID));
			}
			capacityDialog.show();

		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Ouvre le dialogue permettant de choisir un filtre de pétillant
	 * @param view
	 * 		le bouton appuyé
	 */
	public void setFizzing(View view) {
		Log.d("WineSelectionActivity", "setFizzing");

		if(USER.getToken() != null){

			if(fizzingDialog == null){
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(FIZ_VIEW_ID, null);
				fizzingDialog = generateExtraInfosDialog(dialogView, getString(FIZ_TITLE_ID));
			}
			fizzingDialog.show();

		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Ouvre le dialogue permettant de choisir un filtre de viticulture
	 * @param view
	 * 		le bouton appuyé
	 */
	public void setBio(View view) {
		Log.d("WineSelectionActivity", "setBio");

		if(USER.getToken() != null){

			if(bioDialog == null){
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(BIO_VIEW_ID, null);
				bioDialog = generateExtraInfosDialog(dialogView, getString(BIO_TITLE_ID));
			}
			bioDialog.show();

		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Rajoute le filtre sélectionné
	 * @param view
	 * 		le radio button sélectionné
	 */	
	public void addFilter(View view){
		Log.d("WineSelectionActivity", "addFilter");

		//Récupére les clés des filtres (nom de l'intent) et la valeur correspondante
		String value = (String) view.getTag();
		// The value is the radio button's tag and the key is its parent radio group's tag.
		// Hashtable rejects null keys and values, so both tags must be set. The key must equal one
		// of the *_TAG_ID strings for the reset button to clear the matching dialog.
		String key = (String) ((View) view.getParent()).getTag();

		extras.put(key, value);

		// Each button whose filter is in extras is highlighted, the one just chosen included.
		if(extras.containsKey(getString(PRICE_TAG_ID)))
			((Button) findViewById(PRICE_BUTTON_VIEW_ID)).setBackgroundResource(SELECTED_VIEW);

		if(extras.containsKey(getString(COLOR_TAG_ID)))
			((Button) findViewById(COLOR_BUTTON_VIEW_ID)).setBackgroundResource(SELECTED_VIEW);

		if(extras.containsKey(getString(CAPACITY_TAG_ID)))
			((Button) findViewById(CAPACITY_BUTTON_VIEW_ID)).setBackgroundResource(SELECTED_VIEW);

		if(extras.containsKey(getString(BIO_TAG_ID)))
			((Button) findViewById(BIO_BUTTON_VIEW_ID)).setBackgroundResource(SELECTED_VIEW);

		if(extras.containsKey(getString(FIZ_TAG_ID)))
			((Button) findViewById(FIZ_BUTTON_VIEW_ID)).setBackgroundResource(SELECTED_VIEW);

		// The dialogs are closed before the list is refetched with the new filter.
		dismissExtraDialogs();

		setAdapter();
	}


	/**
	 * Remet à jour la liste de vin à afficher
	 * @param view
	 * 		le bouton refresh
	 */	
	public void updateWinesList(View view){
		Log.d("WineSelectionActivity", "updateWinesList");
		if(USER.getToken() != null){

			setAdapter();
		}else{
			showDialog(Messages.INFORMATION_TRIAL_MODE_NO_ACCESS.toString(), DialogType.INFORMATION);
		}
	}

	/**
	 * Downloads the wine list with the current filters and stores it through WINE_FINDER; the
	 * outcome is reported as a ServerResponse.
	 */
	private class GetWinesList extends AsyncTaskServer<Void>{

		public GetWinesList(){
			super(WineSelectionActivity.this, Messages.PROGRESS_DIALOG_GET_WINES_START, Messages.PROGRESS_DIALOG_GET_WINES_ONCANCEL);
		}

		@Override
		protected ServerResponse doInBackground(Void... params) {
			Log.d("WineSelectionActivity-GetWinesList", "doInBackground");

			// Cancellation is checked between each step; the null returned is never read, because
			// a cancelled task does not use its result.
			if (isCancelled()) return null;

			JSONObject winesJSON;

			JSONObject infos;
			String token;

			/********** Demande à créer **********/
			Log.w("DEBUG", "extras:" + extras.toString());
			// In trial mode the request is sent with an empty token instead of the user's.
			token = isTrialMode ? "" : USER.getToken();
			server.prepareWinesListRequest(WINE_FINDER.getWinesListId(), WINE_FINDER.getOccasionInfos(), token, USER.getPhoneId(), extras, WINE_FINDER.getStoreId());

			if (isCancelled()) return null;

			try {
				infos = server.handlePostRequest();

				/********** Réponse à interpréter **********/
			}catch (RejectedRequestException e) {
				//Le serveur à renvoyé une erreur signalant qu'aucun vin
				//n'existe pour l'occasion avec les filtres/extras demandés 
				return new ServerResponse(Messages.REQUEST_ANSWER_NO_WINE_AVAILALBE);

			} catch (ServerException e) {
				//Problèmes relatifs à la communication avec le serveur ou à sa structure
				return new ServerResponse(e.getMessage());

			} catch (TokenException e) {
				//Jeton présenté par l'utilisateur erroné
				return new ServerResponse(e.getMessage(), ServerResponse.RequestStatus.BAD_TOKEN);

			}catch (AcceptedRequestException e) {
				//La réponse du serveur est une erreur mais le request status est une acceptation...
				//Comportement inexpliqué!
				return new ServerResponse(Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString());
			}

			if (isCancelled()) return null;

			try{
				// The response must hold a "wines" object mapping each wine id to that wine's
				// details.
				winesJSON = infos.getJSONObject(KEY_JSON_WINES);
			}catch(ClassCastException e){
				//La réponse du serveur ne possède pas les caractéristiques attendues
				return new ServerResponse(Messages.EXCEPTION_SERVER_CLASS_CAST, e.getMessage());

			}catch(JSONException e){
				//La réponse du serveur ne possède pas les caractéristiques attendues
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			if (isCancelled()) return null;

			//Enregistrement des vins reçus
			List<Wine> winesList = new ArrayList<Wine>();

			JSONArray JSONKeys = winesJSON.names();
			// An empty "wines" object has no names: no wine fits, as with an empty answer.
			if (JSONKeys == null) return new ServerResponse(Messages.REQUEST_ANSWER_NO_WINE_AVAILALBE);

			try {
				for(int c = 0 ; c < JSONKeys.length() ; c++){
					//Récupére l'id associé au vin et la liste d'infos relative au vin
					String key = JSONKeys.getString(c);
					JSONObject wine = winesJSON.getJSONObject(key);
					// The keys of the "wines" object are wine ids as decimal strings, e.g. "12"
					// becomes id 12.
					int id = Integer.valueOf(key);

					winesList.add(new Wine(id, wine));
				}
			} catch (JSONException e) {
				//La réponse du serveur ne possède pas les caractéristiques attendues
				return new ServerResponse(Messages.EXCEPTION_SERVER_JSON, e.getMessage());
			}

			// Checked again before the shared list is replaced, so a cancelled task leaves the
			// list from the previous request in place.
			if (isCancelled()) return null;

			WINE_FINDER.setWinesList(winesList);

			return new ServerResponse();
		}

		@Override
		protected void onPostExecute(ServerResponse result) {
			Log.d("WineSelectionActivity-GetWinesList", "onPostExecute");

			// Even after cancellation, onCancelled does the cleanup, so no result is read on that
			// path.
			if(isCancelled()){
				onCancelled();
			}else{
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if(result.requestSucceded()){
					/************* Cas ou l'on a récupérer les vins *************/
					adapter = WINE_FINDER.getWinesAdapter(WineSelectionActivity.this);

					setListView();
				}else if(result.isBadToken()){

					/********** Cas ou l'on doit se re-connecter **********/
					Intent intent = new Intent(WineSelectionActivity.this, LogActivity.class);

					// LogActivity receives an intent that reopens this screen, passed as the
					// "intent" extra, so the user returns here after logging in again.
					Intent backIntent = new Intent(WineSelectionActivity.this, WineSelectionActivity.class);

					intent.putExtra("intent", backIntent);

					showDialog(result.getMessage(), intent);

				}else{

					// The "no wine" case is recognised by comparing the message text with the one
					// set in doInBackground.
					if(result.getMessage().equals(Messages.REQUEST_ANSWER_NO_WINE_AVAILALBE.toString())){
						/***Cas ou l'on a reçu une erreur signifiant qu'aucun vin est disponible***/
						/** (à évaluer en fonction du contexte : avec ou sans filtres relevés) **/

						WINE_FINDER.resetWinesList();

						// The adapter is rebuilt from the emptied list so the screen shows no
						// wines rather than the previous results.
						adapter = WINE_FINDER.getWinesAdapter(WineSelectionActivity.this);

						setListView();

						// With no filter set, finding no wine is an error. With filters set, it
						// only means nothing matches them, so it is shown as information.
						if(extras.isEmpty()){
							showDialog(result.getMessage(), DialogType.ERROR);
						}else{
							showDialog(result.getMessage(), DialogType.INFORMATION);
						}
					}else{
						/********** Cas ou l'on a reçu une erreur de dialogue **********/
						/*** Le message détaillant l'erreur est renvoyé par le serveur ***/

						WINE_FINDER.resetWinesList();

						showDialog(result.getMessage(), DialogType.ERROR);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			Log.d("WineSelectionActivity-GetWinesList", "onCancelled");

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			Toast.makeText(WineSelectionActivity.this, Messages.PROGRESS_DIALOG_GET_WINES_CANCELLED.toString(), Toast.LENGTH_SHORT).show();

			// Cancelling the download leaves this screen altogether.
			finish();
		}
	}
}
