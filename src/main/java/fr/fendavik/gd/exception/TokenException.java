/*
 * Checked exception whose message is always a fixed text, resolved from Messages when the class is
 * first loaded.
 */
package fr.fendavik.gd.exception;

import fr.fendavik.gd.tools.Messages;

public class TokenException extends Exception {

	private static final long serialVersionUID = 8213544144422000566L;
	private static final String MSG = Messages.REQUEST_ANSWER_BAD_TOKEN.toString ();

    @Override
    public String getMessage () { return MSG; };

}
