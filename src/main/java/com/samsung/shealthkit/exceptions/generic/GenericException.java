/*
 * Checked exception whose message starts with the cause name and, in the two-argument form, is
 * followed by the caller's message text. causedBy builds the one-argument form.
 */
package com.samsung.shealthkit.exceptions.generic;

public class GenericException extends Exception {

    public GenericException(GenericErrorCause genericErrorCause){
        super("GenericException - cause=" + genericErrorCause);
    }

    public GenericException(GenericErrorCause genericErrorCause, String message){
        super("GenericException - cause=" + genericErrorCause + " - message=" + message);
    }

    //region static constructor
    public static GenericException causedBy(GenericErrorCause genericErrorCause){
        return new GenericException(genericErrorCause);
    }

}
