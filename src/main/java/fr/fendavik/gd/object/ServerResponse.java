/*
 * Carries either a result payload or an error message, tagged with a status. Constructors that
 * take a message log it at error level and set ERROR unless a status is passed. Readers get the
 * payload only when the status is RESULT, and the stored message only when it is not.
 */
package fr.fendavik.gd.object;

import android.util.Log;

import fr.fendavik.gd.tools.Messages;

public class ServerResponse {

	private String msg;
	private RequestStatus status;
	private Object response;

	/**
	 * this() sets RESULT before the payload is stored.
	 */
	public ServerResponse(Object response) {
		this();
		this.response = response;
	}

	public ServerResponse() {
		this.status = RequestStatus.RESULT;
	}

	public ServerResponse(String msg) {
		this.msg = msg;
		this.status = RequestStatus.ERROR;

		Log.e("ServerResponse", msg);
	}

	public ServerResponse(String msg, RequestStatus status) {
		this.msg = msg;
		this.status = status;

		Log.e("ServerResponse", msg);
	}

	/**
	 * Logs the message, then the stack traces as a second error entry.
	 */
	public ServerResponse(String msg, String stackTraces) {
		this(msg);
		Log.e("ServerResponse", stackTraces);
	}

	public ServerResponse(Messages msg) {
		this(msg.toString());
	}

	public ServerResponse(Messages msg, String stackTraces) {
		this(msg.toString(), stackTraces);
	}

	public boolean requestSucceded() {
		return this.status.equals(RequestStatus.RESULT);
	}
	
	public boolean isBadToken() {
		return this.status.equals(RequestStatus.BAD_TOKEN);
	}

	public Object getResponse() {
		return this.requestSucceded() ? this.response : null;
	}

	/**
	 * On success there is no stored message, so a fixed unexplained-behaviour text is returned.
	 */
	public String getMessage() {
		return !this.requestSucceded() ? this.msg
				: Messages.ERROR_UNEXPLAINED_BEHAVIOR.toString();
	}

	public enum RequestStatus {
		ERROR, BAD_TOKEN, RESULT
	}
}
