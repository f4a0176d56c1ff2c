/*
 * Static helpers that read fields from a JSON object: several string attributes by key, or one
 * Base64 string decoded into a Bitmap.
 */
package fr.fendavik.gd.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fr.fendavik.gd.lib.Base64;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static Hashtable<String, String> extractAttributes(JSONObject infos, String[] attributeKeys) {
        Hashtable<String, String> attributes = new Hashtable<>();
        for (String key : attributeKeys)
            try {
                attributes.put(key, infos.getString(key));
            } catch (JSONException e) {
                // Any key for which getString throws gets an empty string, so every requested key
                // ends up in the table.
                attributes.put(key, "");
            }
        return attributes;
    }

    /**
     * Returns null when the key is absent or when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap extractImage(JSONObject infos, String key) {
        Bitmap image = null;
        try {
            byte[] decodedString = Base64.decode(infos.getString(key), 0);
            image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        } catch (JSONException e) {
        }
        return image;
    }
}
