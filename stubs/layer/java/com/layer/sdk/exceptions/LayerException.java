// Stand-in for the Layer Android SDK (com.layer.sdk), which is not served: an error of the chat client.
package com.layer.sdk.exceptions;

/**
 * An error reported by the Layer client stand-in.
 */
public class LayerException extends RuntimeException {
    public LayerException(String message) {
        super(message);
    }

    public LayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
