package fr.fendavik.gd.lib;

/**
 * Base64 decoding of the images sent by the server.
 */
public class Base64 {

    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
