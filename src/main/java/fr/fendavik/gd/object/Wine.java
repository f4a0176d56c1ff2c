package fr.fendavik.gd.object;

import android.graphics.Bitmap;
import android.util.Log;

import fr.fendavik.gd.model.AdapterBaseItem;
import fr.fendavik.gd.model.HandlerBaseItem;
import fr.fendavik.gd.tools.AppParameters;
import fr.fendavik.gd.tools.JSONUtils;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Vin
 *
 */
public class Wine implements HandlerBaseItem {

	// attributs specifiques au class
	/**
	 * Liste des attributs de l'objet Wine
	 */
	private final String[] ATTRIBUTES = AppParameters.TAB_WINE_ATTRIBUTES.getStringTab();

	/**
	 * Hashtable de correspondance clé/valeur des attributs
	 */
	private Hashtable<String, String> attributes;
	
	/**
	 * Id du vin
	 */
	private int id;
	
	/**
	 * Élément d'adaptateur de la liste
	 */
	private AdapterBaseItem adapterItem;
	
	/**
	 * Clé de récupération de  l'image dans les JSON
	 */
	private final String KEY_IMG = AppParameters.STR_SERVER_KEY_IMG.getString();
	
	/**
	 * Constructeur de l'objet
	 * @param wineInfos : informations sur la vin
	 */
	public Wine(int id, JSONObject wineInfos) {
		Log.d("Wine","Wine");
		
		this.id = id;

		// Attributes must be filled before getTitle and getSubTitle run below.
		attributes = JSONUtils.extractAttributes(wineInfos,ATTRIBUTES);
				
		this.adapterItem = new AdapterBaseItem(this.getTitle(),this.getSubTitle(),JSONUtils.extractImage(wineInfos,KEY_IMG));
		
	}
	
	/**
	 * Renvoie le titre de l'objet sous forme de string
	 * @return Titre de l'objet sous forme de String
	 */
	private String getTitle() {
		Log.d("Wine","getTitle");
		
		return getName();
	}
	
	/**
	 * Renvoie le sous-titre de l'objet sous forme de string
	 * @return sous-titre de l'objet sous forme de String
	 */
	private String getSubTitle(){
		Log.d("Wine","getSubTitle");

		return attributes.get(ATTRIBUTES[8]).trim();
	}

	/**
	 * Renvoie l'adaptateur d'item de la liste
	 * @return adaptateur d'item de la liste
	 */
	@Override
	public AdapterBaseItem getAdapterItem() {
		Log.d("Wine","getAdapterItem");
		
		return adapterItem;
	}	

	/********************************
	 * GET ROLE 
	 ********************************/
	
	/**
	 * Renvoie l'id de ce vin
	 * @return id de ce vin
	 */
	public int getId() {
		Log.d("Wine","getId");
		
		return this.id;
	}
	
	/**
	 * Renvoie le nom
	 * @return nom
	 */
	public String getName() {
		Log.d("Wine","getName");
		String name = "";
		// Attributes 0, 4, 5 and 6 must be present, at least as empty strings, since length() is
		// called on each. The name is attribute 0 plus the first non-empty of 4, 5 and 6,
		// comma-separated: "X", "", "Y", "Z" gives "X, Y".
		if (attributes.get(ATTRIBUTES[0]).length() != 0) {    	
			name = name + attributes.get(ATTRIBUTES[0]);
		}
		// Ajout du premier complément non vide parmi les attributs 4, 5 et 6
		if (attributes.get(ATTRIBUTES[4]).length() != 0) {
			// Ajoue du s'éparateur seulement si nécessaire 
			if (name.length() != 0) {
				name = name + ", ";
			}
			name = name + attributes.get(ATTRIBUTES[4]);
		}
		else {
			if (attributes.get(ATTRIBUTES[5]).length() != 0) {
				// Ajoue du s'éparateur seulement si nécessaire 
				if (name.length() != 0) {
					name = name + ", ";
				}
				name = name + attributes.get(ATTRIBUTES[5]);
			}
			else {
				if (attributes.get(ATTRIBUTES[6]).length() != 0) {
					// Ajoue du s'éparateur seulement si nécessaire 
					if (name.length() != 0) {
						name = name + ", ";
					}
					name = name + attributes.get(ATTRIBUTES[6]);
				}
			}
		}

		return name;
	}

	/**
	 * Renvoie un complément au nom
	 * @return extraName
	 */
	public String getExtraName() {
		// Lists those of attributes 5 and 6 that getName did not use, in parentheses with a
		// leading space for appending to the name. 4 "C", 5 "A", 6 "B" gives " (A, B)". With 4
		// empty it gives " (B)". With 4 and 5 empty the result is empty.
		String extraName = "";
		if (attributes.get(ATTRIBUTES[4]).length() != 0) {
			if (attributes.get(ATTRIBUTES[5]).length() != 0) {
				extraName = extraName + " (";
				extraName = extraName + attributes.get(ATTRIBUTES[5]);
			}       
			if (attributes.get(ATTRIBUTES[6]).length() != 0) {
				// Ajoue du séparateur seulement si nécessaire 
				if (extraName.contains("(")) {
					extraName = extraName + ", ";
				}
				else {
					extraName = extraName + " (";
				}
				extraName = extraName + attributes.get(ATTRIBUTES[6]);
			}
		}
		else {
			if ((attributes.get(ATTRIBUTES[5]).length() != 0)&&(attributes.get(ATTRIBUTES[6]).length() != 0)) {
				extraName = extraName + " (";
				extraName = extraName + attributes.get(ATTRIBUTES[6]);
			}      
		}
		if (extraName.contains("(")) {
			extraName = extraName + ")";
		}
		return extraName;
	}
	
	/**
	 * Renvoie les informations diverses
	 * @return infos
	 */
	public String getInfos() {
		Log.d("Wine","getInfos");

		String infos = (attributes.get(ATTRIBUTES[8])+" "+attributes.get(ATTRIBUTES[15])).trim();
		// Trimming each pair and then the whole keeps single spaces when parts are empty: 8
		// "Rouge" with 15, 14 and 12 empty gives "Rouge".
		infos = infos + " " + (attributes.get(ATTRIBUTES[14])+" "+attributes.get(ATTRIBUTES[12])).trim();
		return infos.trim();
	}
	
	/**
	 * Renvoie le prix
	 * @return prix
	 */
	public String getPrice() {
		Log.d("Wine","getPrice");

		return attributes.get(ATTRIBUTES[22]);
	}

	/**
	 * Renvoie la contenance du vin
	 * @return contenance du vin
	 */
	public String getCapacity() {
		Log.d("Wine","getCapacity");
		
		return attributes.get(ATTRIBUTES[10]);
	}

	/**
	 * Renvoie le type de vin
	 * @return type de vin
	 */
	public String getType() {
		Log.d("Wine","getType");

		// Une description associée au vin ?
		if (attributes.get(ATTRIBUTES[13]).length() != 0) {
			return attributes.get(ATTRIBUTES[13]);
		}
		else {
			// Used only when attribute 13 is empty. It gives "Vin " plus attributes 7 and 11
			// separated by a space.
			return "Vin "+attributes.get(ATTRIBUTES[7])+" "+ attributes.get(ATTRIBUTES[11]);
		}
	}	
	
	/**
	 * Renvoie les informations extra sur le vin : tradition, prestige etc...
	 * @return infos extra sur le vin
	 */
	public String getExtra() {
		Log.d("Wine","getExtra");

		String extra = "Informations : ";
		// Ajout des informations de marketing (extra)
		extra = extra + (attributes.get(ATTRIBUTES[2]).equals("1") ? "Tradition, " : "");
		extra = extra + (attributes.get(ATTRIBUTES[3]).equals("1") ? "Prestige, " : "");
		extra = extra + (attributes.get(ATTRIBUTES[16]).length() != 0 ? attributes.get(ATTRIBUTES[16])+", " : "");
		extra = extra + (attributes.get(ATTRIBUTES[17]).length() != 0 ? attributes.get(ATTRIBUTES[17])+", " : "");
		extra = extra + (attributes.get(ATTRIBUTES[18]).length() != 0 ? attributes.get(ATTRIBUTES[18])+", " : "");
		extra = extra + (attributes.get(ATTRIBUTES[19]).length() != 0 ? attributes.get(ATTRIBUTES[19])+", " : "");
		extra = extra + (attributes.get(ATTRIBUTES[20]).length() != 0 ? attributes.get(ATTRIBUTES[20])+", " : "");
		extra = extra + (attributes.get(ATTRIBUTES[21]).length() != 0 ? attributes.get(ATTRIBUTES[21])+", " : "");
		
		// Vérification pour éliminer la dernière virgule
		if (extra.contains(",")) {
			// Every piece ends with ", ", and cutting at the last comma drops the trailing one:
			// only Tradition gives "Informations : Tradition". With no piece at all the result is
			// empty.
			extra = extra.substring(0, extra.lastIndexOf(','));
		}
		else {
			extra = "";
		}
		return extra;
	}

	
	/**
	 * Renvoie la notion de bio ou non
	 * @return vin bio ?
	 */
	public boolean isBio(){
		Log.d("Wine","isBio");

		// Bio only when attribute 1 is exactly "1".
		return attributes.get(ATTRIBUTES[1]).equals("1");
	}

	/**
	 * Renvoi l'image de la bouteille
	 * @return : image bouteille
	 */
	public Bitmap getImage() {
		Log.d("Wine","getImage");
		Bitmap image = adapterItem.getBitmap();
		Log.d("Wine-getImage","width/height:"+image.getWidth()+"/"+image.getHeight());
		
		return image;
	}
}
