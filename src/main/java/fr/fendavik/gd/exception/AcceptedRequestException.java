/*
 * Checked exception that carries only a serial version identifier and adds no message, fields or
 * behaviour beyond Exception.
 */
package fr.fendavik.gd.exception;

public class AcceptedRequestException extends Exception {

    private static final long serialVersionUID = 5112513592204376583L;

}
