/*
 * Checked exception that carries only a serial version identifier and adds no message, fields or
 * behaviour beyond Exception.
 */
package fr.fendavik.gd.exception;

public class RejectedRequestException extends Exception {

    private static final long serialVersionUID = 1562455525093976430L;

}
