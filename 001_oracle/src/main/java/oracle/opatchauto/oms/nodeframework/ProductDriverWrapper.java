package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.EMApplication;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * The product driver of the OMS home being patched: the repository it uses (connect descriptor,
 * user, password) and the model of the deployment (SystemInstance), built from the home's own
 * configuration: sysman/config/emInstanceMapping.properties names, per OMS instance
 * (EMGC_OMS1, EMGC_OMS2, ...), the instance's emgc.properties, which gives the repository
 * descriptor (EM_REPOS_CONNECTDESCRIPTOR), user (EM_REPOS_USER) and the host (EM_INSTANCE_HOST).
 */
public class ProductDriverWrapper
{
  private static ProductDriverWrapper driver = null;

  private String oracleHomePath;
  private String connectionString;
  /**
   * This default is used when emgc.properties has no EM_REPOS_USER.
   */
  private String reposUser = "SYSMAN";
  private String reposPassword;
  private SystemInstance systemInstance;

  private ProductDriverWrapper(String oracleHomePath)
  {
    this.oracleHomePath = oracleHomePath;
  }

  /**
   * Initialises the driver for the home; the repository password is the one already given
   * (OPatchOMSEnv), or else asked for (property file Sysman_pwd in silent mode).
   */
  public static void init(String oracleHomePath)
  {
    String pwd = OPatchOMSEnv.getSysmanPwd();
    if (pwd == null || pwd.equals("")) {
      try {
        // Reads or asks for the password; the value used is then read back from OPatchOMSEnv.
        OMSSessionHelper.getSysmanPwd();
      } catch (Exception e) {
        OLogger.printStackTrace(e);
        // Without a password the driver cannot be built, so the session stops here.
        throw new RuntimeException("Unable to get the repository password: " + e.getMessage());
      }
      pwd = OPatchOMSEnv.getSysmanPwd();
    }
    initDriver(oracleHomePath, pwd);
  }

  /**
   * Initialises the driver in repository driver mode, with the repository password given.
   */
  public static void initRepoDriver(String oracleHomePath, char[] reposKey)
  {
    initDriver(oracleHomePath, new String(reposKey));
  }

  private static void initDriver(String oracleHomePath, String pwd)
  {
    ProductDriverWrapper d = new ProductDriverWrapper(oracleHomePath);
    d.reposPassword = pwd;
    // The driver is published only after discovery succeeds. A failed discovery leaves the
    // previous driver, or none, in place.
    d.systemInstance = d.discover();
    driver = d;
  }

  /** The initialised driver (handed to the OPlan integration). */
  public static ProductDriverWrapper getProductDriver()
  {
    return driver;
  }

  private static ProductDriverWrapper getDriver()
  {
    // Every getter except getReposPassword and getProductDriver needs init first.
    if (driver == null) {
      throw new RuntimeException("The OMS product driver is not initialised.");
    }
    return driver;
  }

  /**
   * The SYSMAN password of the driver; before init (updateedition) the one of the session, asked
   * for as the session asks for it when it has none.
   */
  public static String getReposPassword()
  {
    if (driver == null) {
      try {
        if (OPatchOMSEnv.getSysmanPwd().equals("")) {
          OMSSessionHelper.getSysmanPwd();
        }
      } catch (Exception e) {
        throw new RuntimeException(e.getMessage(), e);
      }
      return OPatchOMSEnv.getSysmanPwd();
    }
    return driver.reposPassword;
  }

  public static String getReposUsername()
  {
    return getDriver().reposUser;
  }

  public static String getEMReposConnectionString()
  {
    return getDriver().connectionString;
  }

  public static SystemInstance getSystemInstance()
  {
    return getDriver().systemInstance;
  }

  public static boolean isLocalHost(String host)
  {
    return OMSSessionHelper.isLocalHost(host);
  }

  public static String getLocalHostAddress()
  {
    try {
      // Falls back to "localhost" when the local host cannot be resolved.
      return InetAddress.getLocalHost().getCanonicalHostName();
    } catch (Exception e) {
      OLogger.printStackTrace(e);
      return "localhost";
    }
  }

  /** A home of the 12.1.0.3 (PS3) release. */
  public static boolean isPS3OMSHome(String oracleHomePath)
  {
    // Only the inventory directory of that version is checked.
    return new File(oracleHomePath + File.separator + "inventory" + File.separator + "Components"
        + File.separator + "oracle.sysman.top.oms" + File.separator + "12.1.0.3.0").exists();
  }

  /** OS user owning the OMS home (commands of the nodes run as that user). */
  public static String getOMSUser(String omsOracleHomePath)
  {
    try {
      return Files.getOwner(new File(omsOracleHomePath).toPath()).getName();
    } catch (Exception e) {
      // When the owner cannot be read (a missing path, or a file system without owners), the user
      // running the patcher is used.
      return System.getProperty("user.name");
    }
  }

  private static Properties load(File file)
  {
    Properties props = new Properties();
    try (FileInputStream fis = new FileInputStream(file)) {
      props.load(fis);
    } catch (Exception e) {
      // Any read error, including a missing file, becomes an unchecked error naming the file.
      throw new RuntimeException("Could not read the file :" + file + " " + e.getMessage());
    }
    return props;
  }

  /**
   * One OMSSystem whose primary OMSs are the instances of emInstanceMapping.properties, each with
   * its repository DB, the application server on its instance host, and this home.
   */
  private SystemInstance discover()
  {
    // A missing mapping file means this home serves no OMS, and patching cannot go on.
    File mapping = new File(StringConstants.getEmInstanceMappingProperties(oracleHomePath));
    if (!mapping.exists()) {
      throw new RuntimeException("No OMS is found to be associated with the current Oracle Home. Unable to locate file :"
          + mapping);
    }
    Properties instances = load(mapping);
    OMSSystem omsSystem = new OMSSystem();
    omsSystem.setPrimaryOMSs(new ArrayList<OMS>());
    // The standby list is always left empty.
    omsSystem.setStandByOMSs(new ArrayList<OMS>());
    OMSHome omsHome = getOMSHome();
    // TreeSet sorts the keys as text: EMGC_OMS1, EMGC_OMS10, EMGC_OMS2. Keys not starting with
    // EMGC_OMS are ignored.
    for (String key : new TreeSet<String>(instances.stringPropertyNames())) {
      if (!key.startsWith("EMGC_OMS")) {
        continue;
      }
      // The value is the path of that instance's emgc.properties; surrounding spaces are dropped.
      Properties emgc = load(new File(instances.getProperty(key).trim()));
      // The descriptor and user come from the first instance, in that order, whose file has a
      // descriptor. Later instances only fill their own DB.
      if (connectionString == null) {
        connectionString = emgc.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
        reposUser = emgc.getProperty("EM_REPOS_USER", reposUser);
      }
      DB db = new DB();
      db.setConnectionString(emgc.getProperty("EM_REPOS_CONNECTDESCRIPTOR"));
      // One server object is shared by the platform and console applications of the instance.
      WLServer server = new WLServer();
      server.setListenAddress(emgc.getProperty("EM_INSTANCE_HOST", ""));
      EMApplication platform = new EMApplication();
      platform.setWLServer(server);
      EMApplication console = new EMApplication();
      console.setWLServer(server);
      OMS oms = new OMS();
      oms.setDB(db);
      oms.setEMplatform(platform);
      oms.setEMConsole(console);
      // All instances share the same OMSHome object.
      oms.setOMSHome(omsHome);
      omsSystem.getPrimaryOMSs().add(oms);
    }
    // Reached when no instance file gives EM_REPOS_CONNECTDESCRIPTOR, including when no key starts
    // with EMGC_OMS.
    if (connectionString == null) {
      throw new RuntimeException("Unable to retrieve Repository Connection details from " + mapping);
    }
    List<BaseClass> entities = new ArrayList<BaseClass>();
    entities.add(omsSystem);
    SystemInstance instance = new SystemInstance();
    instance.setEntities(entities);
    return instance;
  }

  /**
   * The home and its plugins: the feature sets of inventory/featuresets.properties other than the
   * platform one.
   */
  private OMSHome getOMSHome()
  {
    OMSHome omsHome = new OMSHome();
    omsHome.setPath(oracleHomePath);
    omsHome.setHomeName(new File(oracleHomePath).getName());
    omsHome.setHomePlugins(new ArrayList<PluginHome>());
    File featureSets = new File(oracleHomePath + File.separator + "inventory" + File.separator
        + "featuresets.properties");
    if (featureSets.exists()) {
      Properties props = load(featureSets);
      // Plugins are sorted by feature set name, and each is expected at <home>/plugins/<name>.
      for (String name : new TreeSet<String>(props.stringPropertyNames())) {
        if (name.equals(StringConstants.OMS_KEY_COMPONENT_NAME)) {
          continue;
        }
        PluginHome plugin = new PluginHome();
        plugin.setName(name);
        plugin.setPath(oracleHomePath + File.separator + "plugins" + File.separator + name);
        omsHome.getHomePlugins().add(plugin);
      }
    }
    return omsHome;
  }
}
