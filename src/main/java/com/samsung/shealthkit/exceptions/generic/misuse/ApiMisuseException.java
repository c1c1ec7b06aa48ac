/*
 * Tags every misuse with API_MISUSE and puts the ApiMisuse description into the message. causedBy
 * is declared to return GenericException, so its static type is the parent class.
 */
package com.samsung.shealthkit.exceptions.generic.misuse;

import com.samsung.shealthkit.exceptions.generic.GenericErrorCause;
import com.samsung.shealthkit.exceptions.generic.GenericException;

public class ApiMisuseException extends GenericException {

    public ApiMisuseException(String description) {
        super(GenericErrorCause.API_MISUSE, description);
    }

    //region static constructor
    public static GenericException causedBy(ApiMisuse apiMisuse){
        return new ApiMisuseException(apiMisuse.rawValue());
    }
}
