/*
 * Stand-in for the installer inventory library (com.oracle.cie.gdr.external): failure to read
 * a home's inventory.
 */
package com.oracle.cie.gdr.external;

public class InventoryException extends Exception {

    public InventoryException(String message) {
        super(message);
    }

    public InventoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
