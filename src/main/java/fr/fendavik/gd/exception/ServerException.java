/*
 * Checked exception that wraps a cause, a display text and a name; reading its message logs the
 * wrapped exception prefixed by the name and returns the display text.
 */
package fr.fendavik.gd.exception;

import android.util.Log;

public class ServerException extends Exception {

    private static final long serialVersionUID = -4148287444916142040L;

	private Exception exception;
	private String msgToShow;
	private String name;

	public ServerException (String msgToShow, Exception exception, String name) {
        this.msgToShow = msgToShow;
        this.exception = exception;
        this.name = name;
	}

    @Override
	public String getMessage () {
	    // Logs on each call, so every read of the message adds a log line; the wrapped exception
	    // must be non-null or toString throws.
	    Log.e("ServerException", name+":"+exception.toString());
	    return msgToShow;
	}

}
