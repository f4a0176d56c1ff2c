package fr.fendavik.gd;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fr.fendavik.gd.model.ActivityBase;
import fr.fendavik.gd.model.AdapterBase;
import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.tools.Messages;
import fr.fendavik.gd.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité principale de l'application.
 * Affiche la liste des actions disponibles.
 * 
 *
 */
public class MainActivity extends ActivityBase {
    private final int LAYOUT_VIEW_ID = R.layout.activity_main;
    private final int TITLE_ID = R.string.activity_main_title;
    private final int LISTVIEW_VIEW_ID = R.id.activity_main_listview;
    private final int LOCALIZE_TITLE_ID = R.string.activity_main_localize_title;
    private final int LOCALIZE_SUBTITLE_ID = R.string.activity_main_localize_desc;
    private final int LOCALIZE_ICON_ID = R.drawable.ic_localize;
    private final int ACCOUNT_TITLE_ID = R.string.activity_main_account_title;
    private final int ACCOUNT_SUBTITLE_ID = R.string.activity_main_account_desc;
    private final int ACCOUNT_ICON_ID = R.drawable.ic_account;
    private final int INFOS_TITLE_ID = R.string.activity_main_infos_title;
    private final int INFOS_SUBTITLE_ID = R.string.activity_main_infos_desc;
    private final int INFOS_ICON_ID = R.drawable.ic_infos;
    
    // Gestion de la liste des actions disponibles
    private AdapterBase adapter;
    private ListView listView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_VIEW_ID);
        setBarTitle(TITLE_ID);
        // Mise en place de l'adapter
        setAdapter();
        // Mise en place de la ListView
        setListView();
        
        // The dialog appears only when network location is off while GPS is on. With both off,
        // nothing is shown here.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // On va tester si les réseaux de localisation sont accessibles
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //Dans le cas où le réseau de localisation n'est pas activé mais que le GPS est ok
        if ( (! network_enabled) && (gps_enabled) ) {
            showDialog(Messages.INFORMATION_LOCATION_GPS.toString(), DialogType.INFORMATION);
        }
    }
    
    
    @Override
    protected void onResume() {
        // When both flags are set, only KILL_APP is consumed; GO_HOME stays set until a later
        // resume. Each flag is cleared here, so the reboot toast shows once.
        init(this);
        if (KILL_APP) {
            Toast.makeText(this, Messages.INFORMATION_REBOOT.toString(), Toast.LENGTH_SHORT).show();
            KILL_APP = false;
        } else if (GO_HOME) {
            GO_HOME = false;
        }
        runParentOnResume();
    }
    
    
    /**
     * Fermeture de l'activité (libération de ressources).
     */
    public void close() {
        Log.d("MainActivity", "close");
        clear();
    }
    
    
    /**
     * Mise en place de l'adapter associé à la liste des actions disponibles.
     */
    private void setAdapter() {
        Log.d("MainActivity", "setAdapter");
        
        // The insertion order is the display order. Clicks are dispatched by title text, not by
        // position, so the three titles must stay distinct.
        List<AdapterBaseItem> actionsList = new ArrayList<AdapterBaseItem>();
        actionsList.add(new AdapterBaseItem(getString(LOCALIZE_TITLE_ID), getString(LOCALIZE_SUBTITLE_ID), LOCALIZE_ICON_ID));
        actionsList.add(new AdapterBaseItem(getString(ACCOUNT_TITLE_ID), getString(ACCOUNT_SUBTITLE_ID), ACCOUNT_ICON_ID));
        actionsList.add(new AdapterBaseItem(getString(INFOS_TITLE_ID), getString(INFOS_SUBTITLE_ID), INFOS_ICON_ID));
        
        adapter = new AdapterBase(this, actionsList);
    }
    
    
    /**
     * Mise en place de la liste des actions disponibles et déclenchement de l'action si nécessaire.
     */
    private void setListView() {
        Log.d("MainActivity", "setListView");
        
        listView = (ListView) findViewById(LISTVIEW_VIEW_ID);
        listView.setAdapter(adapter);
        // Rows act as plain buttons and keep no selected state.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                        Log.d("MainActivity.onClick", "onClick");
                        // Il est nécessaire d'avoir accès à Internet pour charger la suite de l'application
                        if (ToolBox.isInternetAvailable(MainActivity.this)) {
                            // The title is read back from the clicked row and compared with the
                            // same string resources used to build the list.
                            String title = ((TextView) itemClicked.findViewById(R.id.view_adapterbaseitem_title)).getText().toString();
                            Intent intent = null;

                            if (title.equals(getString(LOCALIZE_TITLE_ID))) {
                                // Only SUCCESS leads to the map screen; any other availability
                                // code falls back to StoreSelectionActivity.
                                int googleApiResponse = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
                                // Si l'utilisateur est connecté à son compte
                                if (USER.getToken() != null) {
                                    // SDK Google installé
                                    if (googleApiResponse == ConnectionResult.SUCCESS) {
                                        intent = new Intent(MainActivity.this, GoogleMapsActivity.class);
                                    }
                                    // SDK Google non installé
                                    else {
                                        intent = new Intent(MainActivity.this, StoreSelectionActivity.class);
                                    }
                                }
                                // L'utilisateur n'est pas connecté à son compte
                                else {
                                    // When there is no token, the real destination is wrapped in
                                    // the "intent" extra so LogActivity can open it after login.
                                    intent = new Intent(MainActivity.this, LogActivity.class);
                                    // SDK Google installé
                                    if (googleApiResponse == ConnectionResult.SUCCESS) {
                                        intent.putExtra("intent", new Intent(MainActivity.this, GoogleMapsActivity.class));
                                    }
                                    // SDK Google non installé
                                    else {
                                        intent.putExtra("intent", new Intent(MainActivity.this, StoreSelectionActivity.class));
                                    }
                                }
                            } else if (title.equals(getString(ACCOUNT_TITLE_ID))) {
                                // Si l'utilisateur est connecté à son compte
                                if (USER.getToken() != null) {
                                    intent = new Intent(MainActivity.this, AccountActivity.class);
                                }
                                // L'utilisateur n'est pas connecté à son compte
                                else {
                                    intent = new Intent(MainActivity.this, LogActivity.class);
                                    intent.putExtra("intent", new Intent(MainActivity.this, AccountActivity.class));
                                    // Clé pour que le bouton "En savoir plus" soit caché
                                    intent.putExtra("trialButton", false);
                                }
                            } else if (title.equals(getString(INFOS_TITLE_ID))) {
                                intent = new Intent(MainActivity.this, HelpActivity.class);
                            }
                            // The intent stays null when the title matches none of the three
                            // actions.
                            if (intent != null) {
                                startActivity(intent);
                            }
                        } else {
                            showDialog(Messages.CONTROL_INTERNET_ACCESS.toString(), DialogType.INFORMATION);
                        }
                    }
                }
        );
    }
}
