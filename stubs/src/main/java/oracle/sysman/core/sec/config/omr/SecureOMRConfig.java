// Stand-in for the management platform's secure repository configuration: reads the OMS
// instance's emgc.properties (EM_REPOS_USER, EM_REPOS_CONNECTDESCRIPTOR) and, when the descriptor
// asks for TCPS, the SSL stores of the wallet (see SSOWalletCredentialStore); gives them as JDBC
// connection properties.
package oracle.sysman.core.sec.config.omr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;

public class SecureOMRConfig
{
  private final Properties emgc;
  private final SSOWalletCredentialStore wallet;

  private SecureOMRConfig(Properties emgc, SSOWalletCredentialStore wallet)
  {
    this.emgc = emgc;
    this.wallet = wallet;
  }

  // null when the instance has no readable emgc.properties with a connect descriptor
  public static SecureOMRConfig load(Supplier<Path> emgcProperties, Supplier<SSOWalletCredentialStore> walletStore)
  {
    Path file = emgcProperties.get();
    if (file == null || !Files.isReadable(file)) {
      return null;
    }
    Properties emgc = new Properties();
    try (InputStream in = Files.newInputStream(file)) {
      emgc.load(in);
    } catch (IOException e) {
      return null;
    }
    String desc = emgc.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
    if (desc == null) {
      return null;
    }
    boolean tcps = desc.replaceAll("\\s", "").toUpperCase().contains("PROTOCOL=TCPS");
    return new SecureOMRConfig(emgc, tcps ? walletStore.get() : null);
  }

  public Properties toJdbcProperties()
  {
    Properties props = new Properties();
    String user = emgc.getProperty("EM_REPOS_USER");
    if (user != null) {
      props.setProperty("user", user);
    }
    if (wallet != null) {
      addStore(props, "trustStore", "truststore");
      addStore(props, "keyStore", "keystore");
    }
    return props;
  }

  private void addStore(Properties props, String kind, String file)
  {
    Path store = wallet.getWalletDir().resolve(file + ".p12");
    if (!Files.exists(store)) {
      return;
    }
    props.setProperty("javax.net.ssl." + kind, store.toString());
    props.setProperty("javax.net.ssl." + kind + "Type", "PKCS12");
    String pwd = wallet.getCredential(file + ".password");
    if (pwd != null) {
      props.setProperty("javax.net.ssl." + kind + "Password", pwd);
    }
  }
}
