package oracle.opatchauto.oms;

import java.util.ResourceBundle;

/**
 * Version of the installer libraries the patcher runs with.
 */
public class OPatchAuto
{
    /** INSTALLER_VERSION of the OUIVersion bundle, or "n/a" when it cannot be read. */
    public static String getOUIVersion()
    {
        try {
            return ResourceBundle.getBundle("OUIVersion").getString("INSTALLER_VERSION");
        } catch (RuntimeException e) {
            // A missing bundle or key both end here, since MissingResourceException is a
            // RuntimeException.
            return "n/a";
        }
    }
}
