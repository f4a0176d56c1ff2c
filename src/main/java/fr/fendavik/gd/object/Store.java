package fr.fendavik.gd.object;

import android.graphics.Bitmap;
import android.util.Log;

import fr.fendavik.gd.R;
import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.model.HandlerBaseItem;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.JSONUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Point de vente 
 *
 */
public class Store implements HandlerBaseItem {
	
	// attributs specifiques au class
	/**
	 * Liste des attributs de l'objet Store
	 */
	private final String[] ATTRIBUTES = AppParameters.TAB_STORE_ATTRIBUTES.getStringTab();

	/**
	 * Hashtable de correspondance clé/valeur des attributs
	 */
	private Hashtable<String, String> attributes;
	
	/**
	 * Élément d'adaptateur de la liste
	 */
	private AdapterBaseItem adapterItem;
	
	/**
	 * Liste des images points de vente, indexée par type - 1 (null si aucune image)
	 */
	private final Integer[] LOGOS = {	
										R.drawable.ic_marker_1, R.drawable.ic_marker_2, R.drawable.ic_marker_3, R.drawable.ic_marker_4,
										R.drawable.ic_marker_5, R.drawable.ic_marker_6, R.drawable.ic_marker_7, R.drawable.ic_marker_8,
										R.drawable.ic_marker_9, R.drawable.ic_marker_10, R.drawable.ic_marker_11, R.drawable.ic_marker_12,
										null, 
										R.drawable.ic_marker_14, R.drawable.ic_marker_15, R.drawable.ic_marker_16,
										R.drawable.ic_marker_17, R.drawable.ic_marker_18, R.drawable.ic_marker_19, R.drawable.ic_marker_20,
										R.drawable.ic_marker_21, R.drawable.ic_marker_22, R.drawable.ic_marker_23, R.drawable.ic_marker_24,
										null, 
										R.drawable.ic_marker_26, R.drawable.ic_marker_27, R.drawable.ic_marker_28,
										null, 
										R.drawable.ic_marker_30, R.drawable.ic_marker_31, R.drawable.ic_marker_32,
										null, 
										R.drawable.ic_marker_34, R.drawable.ic_marker_35, R.drawable.ic_marker_36,
										R.drawable.ic_marker_37, R.drawable.ic_marker_38, 
										null, null, null, null, null, 
										R.drawable.ic_marker_44, R.drawable.ic_marker_45, R.drawable.ic_marker_46,
										R.drawable.ic_marker_47
									};

	/**
	 * Clé de récupération de l'image pour la cave dans les JSON
	 */
	private final String KEY_IMG = AppParameters.STR_SERVER_KEY_IMG.getString();
	
	/**
	 * Constructeur de l'objet
	 * @param storeInfos : informations sur la cave
	 */
	public Store(JSONObject storeInfos) {
		Log.d("Store","Store");
		
		// Attributes must be filled before the title and subtitle are built below, since both read
		// this table.
		attributes = JSONUtils.extractAttributes(storeInfos,ATTRIBUTES);

		Bitmap img = JSONUtils.extractImage(storeInfos,KEY_IMG);
		// The type is parsed even when a server image exists, so a missing or non-numeric value
		// throws NumberFormatException either way.
		int type = Integer.valueOf(attributes.get(ATTRIBUTES[2]));
		if (img == null) {
			// LOGOS has 47 entries and type n maps to index n-1, so type 5 gives ic_marker_5. Only
			// types 1 to 47 are in range, and types 13, 25, 29, 33 and 39 to 43 yield a null icon.
			adapterItem = new AdapterBaseItem(this.getTitle(),this.getSubTitle(),LOGOS[type-1]);
		}
		else {
			// A bitmap from the JSON takes precedence over the type marker.
			adapterItem = new AdapterBaseItem(this.getTitle(),this.getSubTitle(),img);			
		}
		
		Log.d("Store","adapterItem : " + adapterItem);

	}
	
	/**
	 * Renvoie le titre de l'objet sous forme de string
	 * @return Titre de l'objet sous forme de String
	 */
	private String getTitle() {
		Log.d("Store","getTitle");

		// The three parts are joined with single spaces and only the ends are trimmed, so an empty
		// middle part leaves a double space: "A", "", "B" gives "A  B".
		return (attributes.get(ATTRIBUTES[3])+" "+attributes.get(ATTRIBUTES[4])+" "+attributes.get(ATTRIBUTES[5])).trim();
	}
	
	/**
	 * Renvoie le sous-titre de l'objet sous forme de string
	 * @return sous-titre de l'objet sous forme de String
	 */
	private String getSubTitle(){
		Log.d("Store","getSubTitle");
		
		// The distance string is inserted as stored, without conversion or rounding.
		return "Distance : "+attributes.get(ATTRIBUTES[1])+" mètres";
	}
	
	/**
	 * Renvoie le nom de l'objet sous forme de string
	 * @return Nom du point de vente
	 */
	public String getName() {
		return (attributes.get(ATTRIBUTES[3])+" "+attributes.get(ATTRIBUTES[4])).trim();
	}
	
	/**
	 * Retourne la distance du point de vente
	 * @return Distance en mètres
	 */
	public String getDistance() {
		Log.d("Store","getDistance");

		return attributes.get(ATTRIBUTES[1]);
	}

	/**
	 * Retourne la latitude du point de vente
	 * @return Latitude du pdv
	 */
	public Double getLatitude() {
		Log.d("Store","getLatitude");

		Double latitude = null;
		try {
			// Returns null instead of throwing when the stored value is not a number. getLongitude
			// follows the same rule.
			latitude = Double.valueOf(attributes.get(ATTRIBUTES[7]));
		}
		catch (NumberFormatException e) {
			latitude = null;
		}

		return latitude;
	}

	/**
	 * Retourne la longitude du point de vente
	 * @return Longitude du pdv
	 */
	public Double getLongitude() {
		Log.d("Store","getLongitude");

		Double longitude = null;
		try {
			longitude = Double.valueOf(attributes.get(ATTRIBUTES[8]));
		}
		catch (NumberFormatException e) {
			longitude = null;
		}

		return longitude;
	}

	@Override
	public AdapterBaseItem getAdapterItem() {
		Log.d("Store","getAdapterItem");

		return adapterItem;
	}	
	
	/**
	 * Renvoie le numero dans la liste (de points de ventes) du point de vente
	 * @return Numéro dans la liste
	 */
	public int getListId() {
		Log.d("Store","getListId");
		
		// Unlike the coordinates, a non-numeric value here throws NumberFormatException to the
		// caller. getId behaves alike.
		return Integer.valueOf(attributes.get(ATTRIBUTES[0]));
	}

	/**
	 * Renvoie l'id du point de vente
	 * @return Id du point de vente
	 */
	public int getId() {
		Log.d("Store","getId");
		
		return Integer.valueOf(attributes.get(ATTRIBUTES[6]));
	}

	/**
	 * Renvoie l'id de la ressource de l'image du point de vente
	 * @return Id de la ressource image
	 */
	public int getImageId() {
		Log.d("Store","getImageId");
		Log.d("Store-getImageId","adapterItem : " + adapterItem);
		return adapterItem.getIcon();
	}
}
