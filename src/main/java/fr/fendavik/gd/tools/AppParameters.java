/*
 * Central table of app settings: each constant wraps one value of a fixed type, and its name
 * prefix tells which getter reads it back (INT_ getInteger, DBL_ getDouble, LNG_ getLong, STR_
 * getString, TAB_ getStringTab). A getter that does not match the stored type throws
 * ClassCastException.
 */
package fr.fendavik.gd.tools;

public enum AppParameters {
    // Paramètres
    /* API GoogleMaps */
    INT_GOOGLE_MAPS_MIN_SDK(9),
    INT_GOOGLE_MAPS_INIT_ZOOM(5),

    INT_LOG_USER_MIN_AGE(18),

    /* Localisation GPS */
    DBL_GOOGLE_MAPS_INIT_LAT(46.2157467),
    DBL_GOOGLE_MAPS_INIT_LNG(2.209695),

    /* TEMPS */

    LNG_SPLASH_SCREEN_DELAY(2 * 1000L),
    /**
     * The L suffix makes the product a long, so it is boxed as a Long. Without it the value would
     * be an Integer and getLong would throw. Here 60 * 60 * 1000 = 3,600,000, which the comment
     * reads as 60 minutes.
     */
    LNG_MAX_SLEEP_TIME(60 * 60 * 1000L), // 60 minutes
    LNG_LOCATION_UPDATE_FREQUENCY(0L),

    // Localisation
    LNG_LOCATION_DELAY_MAX(20 * 1000L),
    LNG_LOCATION_POSITION_ACCURACY(100L),


    /* RESEAU */
    // CHAINES DE CARACTERE
    /* Nommage de variables et noeuds Serveur */
    STR_SERVER_KEY_USER_INFO("infos"),
    STR_SERVER_KEY_AGE("age"),
    STR_SERVER_KEY_CGU("cgu"),
    STR_SERVER_KEY_ADVERTISING("advertising"),

    STR_SERVER_KEY_MAILS("mails"),
    STR_SERVER_KEY_FIRSTNAME("firstname"), STR_SERVER_KEY_NAME("name"), STR_SERVER_KEY_MOBILE("mobile"), STR_SERVER_KEY_CITY("city"), STR_SERVER_KEY_ZIP("zip"), STR_SERVER_KEY_SEX("sex"),
    STR_SERVER_KEY_IMG("img"),

    STR_SERVER_KEY_SEPARATOR(","),
    STR_SERVER_KEY_ANSWER("value"),

    // PREFERENCES
    /* Nommage de variables et noeuds de préférences */
    STR_PREF_FILE_NAME("userPrefs"),
    STR_PREF_KEY_TOKEN("token"), STR_PREF_KEY_PHONE_ID("phone_id"), STR_PREF_KEY_MAIL("mail"),

    // RECHERCHE - MAGASINS
    /* Attributs magasins */
    TAB_STORE_ATTRIBUTES(new String[] {
            "list", "distance", "type", "name", "city", "zip", "id", "latitude", "longitude"
    }),

    // RECHERCHE - VINS
    /* Attributs vins */
    TAB_WINE_ATTRIBUTES(new String[] {
            "name", "bio", "tradition" , "prestige", "trade", "group_name", "holding", "color", "appellation",
            "region", "capacity", "fizzing", "sugar", "type", "extra_grape", "vineyard", "batch", "vintage",
            "reserve", "method", "harvest", "extra", "price"
    });

    // Variable associée à la valeur du paramètre
    private Object value;

    // Constructeur
    AppParameters(Object value) {
        this.value = value;
    }

    // Getters
    public int getInteger() {
        // Casts to Integer and unboxes, so it throws on the LNG_ constants even when the number
        // would fit in an int.
        return (int) value;
    }
    public String getString() {
        return (String) value;
    }
    public Double getDouble() {
        return (Double) value;
    }
    public Long getLong() {
        return (Long) value;
    }
    /**
     * Returns the enum's own array, so changing an element changes it for every later caller.
     */
    public String[] getStringTab() {
        return (String[]) value;
    }
}
