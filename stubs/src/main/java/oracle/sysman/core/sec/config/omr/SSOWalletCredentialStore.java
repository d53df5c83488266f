// Stand-in for the management platform's auto-login (SSO) wallet of the repository connection:
// a wallet directory (<instance home>/../omrWallets) holding the SSL stores truststore.p12 /
// keystore.p12 and, in place of the real auto-login file, a plain cwallet.properties with their
// passwords (keys truststore.password, keystore.password).
package oracle.sysman.core.sec.config.omr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class SSOWalletCredentialStore
{
  private final Path walletDir;
  private final Properties credentials = new Properties();

  public SSOWalletCredentialStore(Path walletDir)
  {
    this.walletDir = walletDir;
    Path file = walletDir.resolve("cwallet.properties");
    if (Files.isReadable(file)) {
      try (InputStream in = Files.newInputStream(file)) {
        credentials.load(in);
      } catch (IOException e) {
        throw new IllegalStateException("Cannot read wallet " + file + ": " + e.getMessage(), e);
      }
    }
  }

  Path getWalletDir()
  {
    return walletDir;
  }

  String getCredential(String key)
  {
    return credentials.getProperty(key);
  }
}
