package oracle.opatchauto.oms;

/**
 * Help of a patching session: whether it has help text, and printing it.
 */
public interface Help
{
    /**
     * Tells whether displayHelp has anything to print.
     */
    boolean helpPresent();

    void displayHelp();
}
