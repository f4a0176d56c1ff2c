/*
 * Checked exception whose message is a fixed text, read from Messages once when the class loads
 * and returned by every getMessage call.
 */
package fr.fendavik.gd.exception;

import android.util.Log;

import fr.fendavik.gd.tools.Messages;

public class PreferencesCommitException extends Exception {

    private static final long serialVersionUID = 5117646731790094490L;
    private static final String MSG = Messages.EXCEPTION_PREFERENCES_COMMIT.toString();

    @Override
    public String getMessage () { return MSG; }
    
    /**
     * Logs the message at error level, then returns a two-slot array whose first slot is null and
     * second is the message, i.e. {null, MSG}.
     */
    public String [] getExceptionResult () {
        showExceptionMessage ();
        return new String [] {null, MSG};
    }
    
    private void showExceptionMessage () {
        Log.e("PreferencesCommitException", MSG);
    }
}
