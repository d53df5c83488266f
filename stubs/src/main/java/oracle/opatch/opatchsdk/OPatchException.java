/*
 * Stand-in for the patching SDK (oracle.opatch.opatchsdk): failure of an SDK call (unreadable
 * patch or inventory, patch not installed, failed apply/rollback).
 */
package oracle.opatch.opatchsdk;

public class OPatchException extends Exception {

    public OPatchException(String message) {
        super(message);
    }

    public OPatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
