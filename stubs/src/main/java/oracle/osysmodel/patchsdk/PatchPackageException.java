// Stand-in for the system-patch SDK: a patch directory that cannot be read as a patch.
package oracle.osysmodel.patchsdk;

public class PatchPackageException extends Exception {
  public PatchPackageException(String message) {
    super(message);
  }

  public PatchPackageException(String message, Throwable cause) {
    super(message, cause);
  }
}
