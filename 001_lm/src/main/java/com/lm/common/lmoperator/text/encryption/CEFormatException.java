package com.lm.common.lmoperator.text.encryption;

import java.io.IOException;

/**
 * An IOException indicating that the input is not in valid CE-encoded format.
 */
public class CEFormatException extends IOException  {
    /**
     * Being an IOException, malformed input is caught wherever stream failures already are.
     */
    public CEFormatException(String message) {
        super(message);
    }
}
