/*
 * Holds the fixed text the OMS patching tool works with: repository SQL queries, command-line
 * option names, system-property and environment keys, file and directory names, and user-facing
 * messages. It also provides static helpers that build absolute paths and shell command lines,
 * either from an oracle home passed in or from the patch location and platform flag held by
 * OPatchOMSEnv. A few fields call OPatchOMSEnv while the class is being initialised, which bakes
 * in the local host name and the original command line. OPatchOMSEnv must therefore already hold
 * those values the first time anything here is touched. Some static state can be changed and is
 * shared by every caller: G_AUTO_FLAG, OMS_JAVA_EXEC_LOC, the cached getEnvScript and bugsMap. The
 * deploy and undeploy library helpers read mapping files and write a delta file under the home's
 * install directory.
 */
package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

public class StringConstants {

	/**
	 * Returns one row per registered instance whose application_type is 'pbs'. The domain name
	 * column is aliased as value, so readers must fetch it under that label, not under
	 * domain_name.
	 */
	public static final String S_QUERY_ALL_OMS_INSTANCE = "select domain_name as value, server_name, host_name, status from EM_MTM_EM_INFO where application_type='pbs'";

	/**
	 * A query against dual that yields one row with one numeric column, the active count reported
	 * by the SYSMAN failover package function.
	 */
	public static final String ACTIVE_OMS_COUNT_QUERY = "select sysman.mgmt_failover.get_active_mt_count from dual";

	/**
	 * Lists host URLs of every entry not flagged as the first instance. LOWER makes the flag match
	 * regardless of stored case, so 'FALSE', 'False' and 'false' are all selected.
	 */
	public static final String ADD_OMS_NAMES = "SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'false'";

	/**
	 * Reads the edition of the current database session from the USERENV context.
	 * GET_EDITION_NAME, by contrast, asks the SYSMAN package which edition name it holds.
	 */
	public static final String GET_CURRENT_ED = "select sys_context('USERENV','SESSION_EDITION_NAME') from dual";

	public static final String GET_EDITION_NAME = "select SYSMAN.EM_NZDTLCM_UTIL.get_edition_name from dual";

	/**
	 * Ends with "= " and no value, so the caller must append a quoted edition name. For example,
	 * CHECK_EDITION + "'E1'" asks how many editions are named E1; a result of 0 means none exists.
	 */
	public static final String CHECK_EDITION = "select count(*) from all_editions where edition_name = ";

	/**
	 * Yields 0 when DBA_EDITION_INHERITED_OBJECTS is not visible to the session and a positive
	 * count when it is.
	 */
	public static final String GET_DB_OBJ = "SELECT count(*) FROM ALL_OBJECTS WHERE OBJECT_NAME='DBA_EDITION_INHERITED_OBJECTS'";

	/**
	 * Keeps only the single newest row by action_time whose lowercased description matches either
	 * pattern. Both patterns need a colon somewhere after the matched phrase. When neither kind of
	 * entry is registered the query returns no row at all rather than a null value.
	 */
	public static final String CHECK_DBA_REG = "select description from  dba_registry_sqlpatch  where LOWER(description) like '%database release update%:%' or LOWER(description) like  '%windows database bundle patch%:%'  order by action_time DESC fetch first 1 rows only";

	public static final String DEFAULT_DB_USER = "SYS";

	public static final String SYSMAN = "sysman";

	/**
	 * Limits deployed-plugin rows to OMS destinations whose name equals an OMS host URL and to the
	 * server 'EMGC_OMS1'. That server name is a literal in the SQL, separate from the EMGC_OMS1
	 * constant, so editing the constant leaves this query unchanged. DISTINCT drops the duplicate
	 * rows the two-table join can produce.
	 */
	public static final String GET_DB_PLUGINS = "select distinct PLUGIN_ID,VERSION,PLUGIN_NAME,DESTINATION_TYPE,CONTENT_TYPE,PLUGIN_HOME,REV_VERSION from gc_oms_info,sysman.gc_current_deployed_plugin "
			+ "where destination_type = 'OMS' and DESTINATION_NAME = host_url and server_name = 'EMGC_OMS1'";

	/**
	 * The local host name is concatenated in once, when this class is first initialised, and is
	 * never read again. getAgentHomeQuery builds the same SQL with the host current at each call.
	 * The host is inlined between single quotes rather than bound as a parameter.
	 */
	public static final String GET_AGENT_HOME = "SELECT property_value agent_oracle_home,p.property_name name FROM mgmt$target_properties p, "
			+ "mgmt$target t WHERE t.target_type = 'oracle_emd' AND t.host_name = '" + OPatchOMSEnv.getLocalHost()
			+ "' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' ";

	/**
	 * Like GET_AGENT_HOME, this captures the local host at class initialisation; getTargetsQuery
	 * is the per-call form.
	 */
	public static final String GET_TARGETS = "SELECT target_name, target_type FROM mgmt$target WHERE target_type "
			+ "IN ('oracle_emrep', 'oracle_oms', 'oracle_oms_console', 'oracle_oms_pbs') AND host_name = '"
			+ OPatchOMSEnv.getLocalHost() + "'";

	/**
	 * Returns agent OracleHome values with their host names, restricted to hosts that run an
	 * oracle_oms target whose omsName property differs from 'EMGC_OMS1'. The result therefore
	 * covers the hosts of the other OMS instances and never the one named EMGC_OMS1.
	 */
	public static final String GET_AGT_HOME_HOST = "SELECT property_value ,t.host_name FROM mgmt_target_properties p, mgmt_targets t WHERE "
			+ "t.target_type = 'oracle_emd' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' AND t.host_name in (select "
			+ "mt.host_name from mgmt_targets mt, mgmt$target_properties p where mt.target_type = 'oracle_oms' and mt.target_guid = "
			+ "p.target_guid and p.property_name = 'omsName'and p.property_value != 'EMGC_OMS1')";

	/**
	 * Returns no row when the PREDOWNTIME_ACTUALIZATION property was never recorded.
	 * DROP_PRE_ACTUALIZATION deletes this same property row.
	 */
	public static final String CHECK_ACTUALIZATION = "SELECT PROPERTY_VALUE FROM SYSMAN.MGMT_LCM_PROPERTIES WHERE PROPERTY_NAME='PREDOWNTIME_ACTUALIZATION'";

	public static final String RU_ACTUALIZATION_VERSION = "13.5.0.22";

	/**
	 * This is not one SQL statement but six statements joined by newline characters, with no
	 * terminators. The first line switches the session edition, so the drops that follow act in
	 * that edition. Each view is dropped before the _E table of the same base name, and the final
	 * DELETE carries a leading space. Sent to the database as one string, it would be parsed as a
	 * single statement.
	 */
	public static final String DROP_PRE_ACTUALIZATION = "ALTER SESSION SET EDITION = EM241RPU1\n" + "DROP VIEW SYSMAN.EM_EDITIONED_OBJECTS\n"
			+ "DROP TABLE SYSMAN.EM_EDITIONED_OBJECTS_E\n" + "DROP VIEW SYSMAN.EM_ACTUALIZATION_STATE\n"
			+ "DROP TABLE SYSMAN.EM_ACTUALIZATION_STATE_E\n"
			+ " DELETE FROM SYSMAN.MGMT_LCM_PROPERTIES WHERE PROPERTY_NAME='PREDOWNTIME_ACTUALIZATION'";

	public static final String CLONED_HOME_PATH_PROP_KEY = "CLONED_HOME_PATH";

	public static final String FILE_SUFFIX = "addoms";

	/**
	 * A mutable global flag shared by every user of this class. It starts false and nothing in
	 * this class assigns it, so its value at any moment depends on whichever outside code set it
	 * last.
	 */
	public static boolean G_AUTO_FLAG = false;

	/**
	 * Resolves under the patch location held by OPatchOMSEnv, not under an oracle home. For a
	 * patch location of "/stage" on Unix it returns "/stage/binary_patches/post_hp/generic".
	 * POST_HP is a compile-time constant, so reading it here before its declaration is legal.
	 */
	public static String getAbsPostPatchPath() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("binary_patches");
		sb.append(File.separator);
		sb.append(POST_HP);
		sb.append(File.separator);
		sb.append("generic");
		return sb.toString();
	}

	public static final String AGENTPATCH_STORAGE_DIRECTORY = ".agentpatcher_storage";

	/**
	 * Sub-directory names under binary_patches; only POST_HP is used by the path builders in this
	 * class.
	 */
	public static final String PRE_HP = "pre_hp";

	public static final String POST_HP = "post_hp";

	/**
	 * Reads OPatchOMSEnv.getLocalHost on every call, unlike the GET_AGENT_HOME field, so it
	 * reflects a host name set after class initialisation. The two result columns are aliased
	 * agent_oracle_home and name.
	 */
	public static String getAgentHomeQuery() {
		return "SELECT property_value agent_oracle_home,p.property_name name FROM mgmt$target_properties p, "
				+ "mgmt$target t WHERE t.target_type = 'oracle_emd' AND t.host_name = '" + OPatchOMSEnv.getLocalHost()
				+ "' AND p.target_guid = t.target_guid AND p.property_name = 'OracleHome' ";
	}

	/**
	 * Per-call counterpart of GET_TARGETS. The IN list limits rows to the repository, OMS, OMS
	 * console and pbs target types on this host.
	 */
	public static String getTargetsQuery() {
		return "SELECT target_name, target_type FROM mgmt$target WHERE target_type "
				+ "IN ('oracle_emrep', 'oracle_oms', 'oracle_oms_console', 'oracle_oms_pbs') AND host_name = '"
				+ OPatchOMSEnv.getLocalHost() + "'";
	}

	/**
	 * Same file name that getEmInstanceMappingProperties builds as a literal under sysman/config;
	 * changing one does not change the other.
	 */
	public static final String EM_INSTANCEMAPPING_PROPERTIES = "emInstanceMapping.properties";

	public static final String EM_INSTALL_INFO = "eminstall.info";

	public static final String EMGC_OMS1 = "EMGC_OMS1";
	public static final String NZDT_COMMAND_TYPE = "nzdtCommandType";
	public static final String RCU_ORACLE_HOME_PLACEHOLDER = "@&ORACLE_HOME";
	public static final String RCU_PLUGIN_HOME_PLACEHOLDER = "@&PLUGIN_HOME";

	public static final String PATCH_OBJECTS = "patch_objects";

	public static final String PLATFORM_HOME_SYMBOL = "oracle.sysman.top.oms.symbol";

	public static final String PLUGIN_HOME_SYMBOL = "em.plugin.common.symbol";

	public static final String COMPONENT_NAME = "ComponentName";

	public static final String COMPOENT_VERSION = "ComponentVersion";

	public static final String COMPONENT_SYMBOL = "ComponentSymbol";

	public static final String PLUGIN_HOME = "plugin_home";

	/**
	 * Percent-delimited token. HOME_DIRECTORY_NAME holds the same text, and getStopOMSCommand
	 * embeds it unresolved in the command it returns.
	 */
	public static final String ORACLE_HOME_PLACEHOLDER = "%ORACLE_HOME%";

	public static final String SYMBOL_PLACEHOLDER = "%SYMBOL%";

	public static final String CORE_HOME = "core";

	public static final String PLUGINS = "plugins";

	/**
	 * Fixed separators for class-path lists as found in java.class.path. File.pathSeparator gives
	 * the one that applies to the running JVM.
	 */
	public static final String UNIX_CLASSPATH_SEPARATOR = ":";

	public static final String WINDOWS_CLASSPATH_SEPARATOR = ";";

	public static final String JAVA_CLASS_PATH = "java.class.path";

	public static final String MW_HOME = "MW_HOME";

	public static final String SYSTEM_PROPERTY_OS_NAME = "os.name";

	/**
	 * One of several state files kept in PATCH_STORAGE_DIRECTORY under the given home, so they all
	 * share that directory's lifetime. For "/oh" on Unix it returns
	 * "/oh/.omspatcher_storage/CloneHome.properties".
	 */
	public static String getNZDTPatchingPropertyFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append(PATCH_STORAGE_DIRECTORY);
		propFile.append(File.separator);
		propFile.append("CloneHome.properties");
		return propFile.toString();
	}

	/**
	 * Same storage directory as getNZDTPatchingPropertyFile; for "/oh" on Unix this gives
	 * "/oh/.omspatcher_storage/omspatcher_status.json".
	 */
	public static String getOmspatcherStatusJsonFile(String oracleHomePath) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
		sbuff.append(File.separator);
		sbuff.append("omspatcher_status.json");
		return sbuff.toString();
	}

	public static String getStackPatchMapFile(String oracleHomePath) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
		sbuff.append(File.separator);
		sbuff.append("stack_patches_list.properties");
		return sbuff.toString();
	}

	/**
	 * Puts the log under the central omspatcher log directory, not under the storage directory,
	 * and makes the name unique by process id. For home "/oh" and process id "4242" on Unix the
	 * result is "/oh/cfgtoollogs/omspatcher/addomslogs/tm_client_rest_4242.log". A null processId
	 * produces the text "null" in the name.
	 */
	public static String getAddOmsPatchingLog(String oracleHomePath, String processId) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(StringConstants.CENTRAL_OPATCHAUTO_LOG_DIR);
		sbuff.append(File.separator);
		sbuff.append("addomslogs");
		sbuff.append(File.separator);
		sbuff.append("tm_client_rest_" + processId + ".log");
		return sbuff.toString();
	}

	/**
	 * Shares the storage directory with the other JSON status file from
	 * getOmspatcherStatusJsonFile, but under a different name, so the two never collide.
	 */
	public static String getAddOmsPatchingStatusJsonFile(String oracleHomePath) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(StringConstants.PATCH_STORAGE_DIRECTORY);
		sbuff.append(File.separator);
		sbuff.append("add_oms_patching.json");
		return sbuff.toString();
	}

	/**
	 * getPatchFailureOldPath returns this same path with ".OLD" appended, though it spells the
	 * directory as a literal.
	 */
	public static String getResumePropertyFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append(PATCH_STORAGE_DIRECTORY);
		propFile.append(File.separator);
		propFile.append(".patch_failure.properties");
		return propFile.toString();
	}

	/**
	 * Inserts opatchNumber verbatim as one directory level under opatch_unzip. For home "/oh" and
	 * number "N" on Unix this gives "/oh/.omspatcher_storage/opatch_unzip/N/opatch_generic.jar".
	 * getUnzippedOpatchLoc returns the directory one level above N.
	 */
	public static String getOpatchJar(String oracleHomePath, String opatchNumber) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(PATCH_STORAGE_DIRECTORY);
		sbuff.append(File.separator);
		sbuff.append("opatch_unzip");
		sbuff.append(File.separator);
		sbuff.append(opatchNumber);
		sbuff.append(File.separator);
		sbuff.append("opatch_generic.jar");
		return sbuff.toString();
	}

	public static String getUnzippedOpatchLoc(String oracleHomePath) {
		StringBuilder sbuff = new StringBuilder(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(PATCH_STORAGE_DIRECTORY);
		sbuff.append(File.separator);
		sbuff.append("opatch_unzip");
		return sbuff.toString();
	}

	/**
	 * Expects tools/opatch/generic under the patch location to exist and to hold exactly one
	 * entry, which it appends to the path. If the directory is missing, File.list returns null and
	 * the indexing throws NullPointerException. If it is empty, ArrayIndexOutOfBoundsException is
	 * thrown. File.list guarantees no order, so with several entries the one picked is not fixed.
	 */
	public static String getOpatchLocFromPatchLoc() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("tools");
		sb.append(File.separator);
		sb.append("opatch");
		sb.append(File.separator);
		sb.append("generic");

		File directoryPath = new File(sb.toString());
		String contents[] = directoryPath.list();
		String opatchZipFile = contents[0];
		sb.append(File.separator);
		sb.append(opatchZipFile);
		return sb.toString();
	}

	/**
	 * Joins the platform name straight onto the suffix. For patch location "/stage" and platform
	 * "linux" on Unix it returns "/stage/binary_patches/linux_patchlist.txt".
	 */
	public static String getPlatformPatchListFile(String platform) {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("binary_patches");
		sb.append(File.separator);
		sb.append(platform);
		sb.append("_patchlist.txt");
		return sb.toString();
	}

	/**
	 * Fixed-name sibling of getPlatformPatchListFile in the same binary_patches directory.
	 */
	public static String getGenericPatchListFile() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("binary_patches");
		sb.append(File.separator);
		sb.append("generic_patchlist.txt");
		return sb.toString();
	}

	/**
	 * Unlike getPlatformPatchListFile, it adds no binary_patches level and takes the base
	 * directory from its argument instead of OPatchOMSEnv. For "/d" and "linux" it returns
	 * "/d/linux_patchlist.txt".
	 */
	public static String getAbsPathPlatformPatchListFile(String oracleHomePath, String platform) {
		StringBuilder sb = new StringBuilder(oracleHomePath);
		sb.append(File.separator);
		sb.append(platform);
		sb.append("_patchlist.txt");
		return sb.toString();
	}

	public static String getRollbackPatchListFile() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("binary_patches");
		sb.append(File.separator);
		sb.append("rollback_patchlist.txt");
		return sb.toString();
	}

	/**
	 * Resolves to the JSON descriptor under tools/jdk/generic in the patch location, the JDK
	 * counterpart of the tools/opatch/generic directory that getOpatchLocFromPatchLoc scans.
	 */
	public static String getJdkJsonFile() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("tools");
		sb.append(File.separator);
		sb.append("jdk");
		sb.append(File.separator);
		sb.append("generic");
		sb.append(File.separator);
		sb.append("spb_jdk_info.json");
		return sb.toString();
	}

	/**
	 * Sits at the top level of the patch location, with no sub-directory.
	 */
	public static String getSPBPropertiesFile() {
		StringBuilder sb = new StringBuilder(OPatchOMSEnv.getPatchloc());
		sb.append(File.separator);
		sb.append("spbat-bundle.properties");
		return sb.toString();
	}

	/**
	 * restoreSteps.txt, restoreCmd.txt and restoreCmdSuc.txt (from getRestoreCmdFile and
	 * getRestoreCmdSucFile) all sit in the same storage directory under the home.
	 */
	public static String getRestoreTextFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append(PATCH_STORAGE_DIRECTORY);
		propFile.append(File.separator);
		propFile.append("restoreSteps.txt");
		return propFile.toString();
	}

	/**
	 * Returns a directory, not a file: OMSPatcher/executeSqlUtl under the home.
	 */
	public static String getExecuteSqlXmlLoc(String oracleHomePath) {
		StringBuilder xmlFileLoc = new StringBuilder(oracleHomePath);
		xmlFileLoc.append(File.separator);
		xmlFileLoc.append("OMSPatcher");
		xmlFileLoc.append(File.separator);
		xmlFileLoc.append("executeSqlUtl");
		return xmlFileLoc.toString();
	}

	/**
	 * Chooses the launcher by platform: "rcu.bat" when OPatchOMSEnv reports Windows, otherwise
	 * "rcu", both under oracle_common/bin.
	 */
	public static String getRcuExecPath(String oracleHomePath) {
		StringBuilder rcuPath = new StringBuilder(oracleHomePath);
		rcuPath.append(File.separator);
		rcuPath.append("oracle_common");
		rcuPath.append(File.separator);
		rcuPath.append("bin");
		rcuPath.append(File.separator);
		if (OPatchOMSEnv.isWindows()) {
			rcuPath.append("rcu.bat");
		} else {
			rcuPath.append("rcu");
		}
		return rcuPath.toString();
	}

	/**
	 * Returns the directory oracle_common/rcu/log/empatch/logs under the home, not a single log
	 * file.
	 */
	public static String getRcuLogFileLoc(String oracleHomePath) {
		StringBuilder logFile = new StringBuilder(oracleHomePath);
		logFile.append(File.separator);
		logFile.append("oracle_common");
		logFile.append(File.separator);
		logFile.append("rcu");
		logFile.append(File.separator);
		logFile.append("log");
		logFile.append(File.separator);
		logFile.append("empatch");
		logFile.append(File.separator);
		logFile.append("logs");
		return logFile.toString();
	}

	/**
	 * The first level comes from the SYSMAN constant, so it is "sysman" in lower case; the rest is
	 * sysman/emdrep/config/rcu/EMStorage.xml.
	 */
	public static String getEmStorageXmlFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append(StringConstants.SYSMAN);
		sbuff.append(File.separator);
		sbuff.append("emdrep");
		sbuff.append(File.separator);
		sbuff.append("config");
		sbuff.append(File.separator);
		sbuff.append("rcu");
		sbuff.append(File.separator);
		sbuff.append("EMStorage.xml");
		return sbuff.toString();
	}

	public static String getRestoreCmdFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append(PATCH_STORAGE_DIRECTORY);
		propFile.append(File.separator);
		propFile.append("restoreCmd.txt");
		return propFile.toString();
	}

	/**
	 * Points into the OPatch tool's own config directory under the home, not into the storage
	 * directory.
	 */
	public static String getOpatchPropertyFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append("OPatch");
		propFile.append(File.separator);
		propFile.append("config");
		propFile.append(File.separator);
		propFile.append("opatch.properties");
		return propFile.toString();
	}

	public static String getRestoreCmdSucFile(String oracleHomePath) {
		StringBuilder propFile = new StringBuilder(oracleHomePath);
		propFile.append(File.separator);
		propFile.append(PATCH_STORAGE_DIRECTORY);
		propFile.append(File.separator);
		propFile.append("restoreCmdSuc.txt");
		return propFile.toString();
	}

	/**
	 * Another storage-directory file; for "/oh" on Unix it is
	 * "/oh/.omspatcher_storage/lcmLockId.txt".
	 */
	public static String getLCMLockIdFile(String oracleHomePath) {
		StringBuilder lockFile = new StringBuilder(oracleHomePath);
		lockFile.append(File.separator);
		lockFile.append(PATCH_STORAGE_DIRECTORY);
		lockFile.append(File.separator);
		lockFile.append("lcmLockId.txt");
		return lockFile.toString();
	}
	public static final String LCM_USER_VERSION_FILE = "lcmUserVersion.properties";

	/**
	 * Places the SQL file directly in the given patch location with no sub-directory.
	 */
	public static String getPostOpApplySql(String patchLoc) {
		StringBuilder postOpSql = new StringBuilder(patchLoc);
		postOpSql.append(File.separator);
		postOpSql.append("postop_apply.sql");
		return postOpSql.toString();
	}

	/**
	 * Returns four paths in fixed order: the schema upgrade, its _evs variant, the package
	 * definition, then the package body. The suffixes use forward slashes on every platform and
	 * equal LCM_UPGRADE, LCM_UPGRADE_EVS, LCM_PKG_DEF and LCM_PKG_BODY. getSqlFiles with those
	 * four constants in this order yields the same list.
	 */
	public static List<String> getLCMLockSqlFiles(String oracleHomePath) {
		List<String> sqlFiles = new ArrayList<>();
		StringBuilder filesb = new StringBuilder(oracleHomePath);
		filesb.append("/sysman/admin/emdrep/sql/emregistry/13.5.0.v/13.5.0.1/em_lcm_util_schema_upgrade.sql");
		sqlFiles.add(filesb.toString());
		filesb = new StringBuilder(oracleHomePath);
		filesb.append("/sysman/admin/emdrep/sql/emregistry/13.5.0.v/13.5.0.1/em_lcm_util_schema_upgrade_evs.sql");
		sqlFiles.add(filesb.toString());
		filesb = new StringBuilder(oracleHomePath);
		filesb.append("/sysman/admin/emdrep/sql/emregistry/latest/emlcm_lock_util_pkgdef.sql");
		sqlFiles.add(filesb.toString());
		filesb = new StringBuilder(oracleHomePath);
		filesb.append("/sysman/admin/emdrep/sql/emregistry/latest/emlcm_lock_util_pkgbody.sql");
		sqlFiles.add(filesb.toString());
		return sqlFiles;
	}

	/**
	 * Builds the path with File.separator at each level, unlike getLCMLockSqlFiles, so it follows
	 * the platform separator. It lives in emregistry/latest alongside the file from
	 * getResetFlagFile.
	 */
	public static String getUpdateFlagFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("sysman");
		sbuff.append(File.separator);
		sbuff.append("admin");
		sbuff.append(File.separator);
		sbuff.append("emdrep");
		sbuff.append(File.separator);
		sbuff.append("sql");
		sbuff.append(File.separator);
		sbuff.append("emregistry");
		sbuff.append(File.separator);
		sbuff.append("latest");
		sbuff.append(File.separator);
		sbuff.append("update_upgrade_flags_values.sql");
		return sbuff.toString();
	}

	/**
	 * Text for the second of the options that DB_BACKUP_PROMPT promises on an N answer;
	 * DB_BACKUP_OPTION1 holds the first. It starts with a newline and embeds the full path from
	 * getRestoreEnvFile, so the message changes whenever that path does.
	 */
	public static String getDbBackupOption2Msg(String oracleHomePath) {
		return "\nOption2: If you think the repository DB backup is going to take longer than expected then follow the steps updated in file "
				+ getRestoreEnvFile(oracleHomePath) + " to bring up the OMS to continue with the monitoring.";
	}

	/**
	 * The file named in getDbBackupOption2Msg, located directly under OMSPatcher in the home.
	 */
	public static String getRestoreEnvFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("OMSPatcher");
		sbuff.append(File.separator);
		sbuff.append("restoring_env.txt");
		return sbuff.toString();
	}

	public static String getResetFlagFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("sysman");
		sbuff.append(File.separator);
		sbuff.append("admin");
		sbuff.append(File.separator);
		sbuff.append("emdrep");
		sbuff.append(File.separator);
		sbuff.append("sql");
		sbuff.append(File.separator);
		sbuff.append("emregistry");
		sbuff.append(File.separator);
		sbuff.append("latest");
		sbuff.append(File.separator);
		sbuff.append("reset_upgrade_flag_values.sql");
		return sbuff.toString();
	}

	/**
	 * The SQL file ships under OMSPatcher/oms, the same directory that holds the source from
	 * getSrcPatchCmd.
	 */
	public static String getAdminRecompileFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("OMSPatcher");
		sbuff.append(File.separator);
		sbuff.append("oms");
		sbuff.append(File.separator);
		sbuff.append("admin_recompile_invalid.sql");
		return sbuff.toString();
	}

	/**
	 * Source of PatchCmds.pm under OMSPatcher/oms. getDestPatchCmd names the same file under bin,
	 * so a copy between them keeps its file name.
	 */
	public static String getSrcPatchCmd(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("OMSPatcher");
		sbuff.append(File.separator);
		sbuff.append("oms");
		sbuff.append(File.separator);
		sbuff.append("PatchCmds.pm");
		return sbuff.toString();
	}

	public static String getDestPatchCmd(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("bin");
		sbuff.append(File.separator);
		sbuff.append("PatchCmds.pm");
		return sbuff.toString();
	}

	/**
	 * Both branches start with EM_SQL_ROOT from getEmSqlRoot and PATCH_HOME. When fileStart is
	 * true the header also defines ORACLE_HOME, the admin user from OPatchOMSEnv.getDbUser, and
	 * the fixed SYSMAN, MGMT_VIEW, SYSMAN_TYPES and SYSMAN_RO users, then switches the current
	 * schema to SYSMAN. When fileStart is false it only redefines EM_SQL_ROOT, PATCH_HOME and
	 * PLUGIN_HOME. For example, fileStart=false, home "/oh", patchHome "/p" and an empty
	 * pluginHome give "DEFINE EM_SQL_ROOT   = /oh/sysman/admin/emdrep/sql;\nDEFINE PATCH_HOME    =
	 * /p;\nDEFINE PLUGIN_HOME   = ;".
	 */
	public static String getSQLHeader(String oracleHomePath, String patchHome, String pluginHome, boolean fileStart) {
		String emSqlRoot = getEmSqlRoot(oracleHomePath, pluginHome);
		String dbUser = OPatchOMSEnv.getDbUser();
		String sqlHeader = "";
		if (fileStart) {
			sqlHeader = "DEFINE EM_SQL_ROOT   = " + emSqlRoot + ";\nDEFINE PATCH_HOME    = " + patchHome
					+ ";\nDEFINE ORACLE_HOME   = " + oracleHomePath + ";\nDEFINE PLUGIN_HOME   = " + pluginHome
					+ ";\nDEFINE EM_REPOS_ADMINUSER   = " + dbUser
					+ ";\nDEFINE EM_REPOS_USER = SYSMAN;\nDEFINE EM_VIEW_USER = MGMT_VIEW;\nDEFINE EM_TYPES_USER = SYSMAN_TYPES;\nDEFINE EM_READONLY_USER = SYSMAN_RO;\nALTER SESSION SET CURRENT_SCHEMA = SYSMAN;\n";
		} else {
			sqlHeader = "DEFINE EM_SQL_ROOT   = " + emSqlRoot + ";\nDEFINE PATCH_HOME    = " + patchHome
					+ ";\nDEFINE PLUGIN_HOME   = " + pluginHome + ";";
		}
		return sqlHeader;
	}

	/**
	 * A non-empty pluginHome wins: "/plug" gives "/plug/sql". A null or empty pluginHome falls
	 * back to the core location, so "/oh" gives "/oh/sysman/admin/emdrep/sql" on Unix.
	 */
	public static String getEmSqlRoot(String oracleHomePath, String pluginHome) {
		StringBuffer sbuff;
		if (pluginHome != null && !pluginHome.equals("")) {
			sbuff = new StringBuffer(pluginHome);
			sbuff.append(File.separator);
			sbuff.append("sql");
		} else {
			sbuff = new StringBuffer(oracleHomePath);
			sbuff.append(File.separator);
			sbuff.append("sysman");
			sbuff.append(File.separator);
			sbuff.append("admin");
			sbuff.append(File.separator);
			sbuff.append("emdrep");
			sbuff.append(File.separator);
			sbuff.append("sql");
		}
		return sbuff.toString();
	}

	/**
	 * Returns a directory path, not a version string: the inventory component directory for
	 * oracle.sysman.top.oms, whose last level is a fixed version-named folder.
	 */
	public static String getCoreVersion(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("inventory");
		sbuff.append(File.separator);
		sbuff.append("Components");
		sbuff.append(File.separator);
		sbuff.append("oracle.sysman.top.oms");
		sbuff.append(File.separator);
		sbuff.append("13.5.0.0.0");
		return sbuff.toString();
	}

	/**
	 * The job submission script lives under sql/core/latest/admin, a different tree from the
	 * emregistry/latest scripts above.
	 */
	public static String getSubmitDbmsJobFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("sysman");
		sbuff.append(File.separator);
		sbuff.append("admin");
		sbuff.append(File.separator);
		sbuff.append("emdrep");
		sbuff.append(File.separator);
		sbuff.append("sql");
		sbuff.append(File.separator);
		sbuff.append("core");
		sbuff.append(File.separator);
		sbuff.append("latest");
		sbuff.append(File.separator);
		sbuff.append("admin");
		sbuff.append(File.separator);
		sbuff.append("admin_submit_dbms_jobs.sql");
		return sbuff.toString();
	}

	/**
	 * Built with chained appends, but it yields the same directory as getSubmitDbmsJobFile,
	 * differing only in the file name.
	 */
	public static String getRemoveDbmsJobsFile(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator).append("sysman").append(File.separator).append("admin").append(File.separator)
				.append("emdrep").append(File.separator).append("sql").append(File.separator).append("core")
				.append(File.separator).append("latest").append(File.separator).append("admin").append(File.separator)
				.append("admin_remove_dbms_jobs.sql");
		return sb.toString();
	}

	/**
	 * Resolves to a path under emregistry/latest; the file name is taken exactly as written.
	 */
	public static String getResetJobQueueFile(String oracleHomePath) {
		StringBuffer sbuff = new StringBuffer(oracleHomePath);
		sbuff.append(File.separator);
		sbuff.append("sysman");
		sbuff.append(File.separator);
		sbuff.append("admin");
		sbuff.append(File.separator);
		sbuff.append("emdrep");
		sbuff.append(File.separator);
		sbuff.append("sql");
		sbuff.append(File.separator);
		sbuff.append("emregistry");
		sbuff.append(File.separator);
		sbuff.append("latest");
		sbuff.append(File.separator);
		sbuff.append("reset_job_queeue_process.sql");
		return sbuff.toString();
	}

	/**
	 * Joins install/eminstall.info under the home; the file name equals EM_INSTALL_INFO but is
	 * written here as a literal.
	 */
	public static String getEmInstallInfoFile(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append("install");
		sb.append(File.separator);
		sb.append("eminstall.info");
		return sb.toString();
	}

	public static String getEmInstanceMappingProperties(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append("sysman");
		sb.append(File.separator);
		sb.append("config");
		sb.append(File.separator);
		sb.append("emInstanceMapping.properties");
		return sb.toString();
	}

	/**
	 * Only builds and returns the path of sysman/config/emgc.properties; nothing is generated or
	 * written.
	 */
	public static String generateEMGCProperties(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append("sysman");
		sb.append(File.separator);
		sb.append("config");
		sb.append(File.separator);
		sb.append("emgc.properties");
		return sb.toString();
	}

	/**
	 * Selects emctl.bat on Windows and emctl elsewhere, both under a lower-case bin. The start and
	 * stop helpers further down use upper-case BIN on Windows.
	 */
	public static String getEMCTLFile(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append("bin");
		sb.append(File.separator);
		if (OPatchOMSEnv.isWindows()) {
			sb.append("emctl.bat");
		} else {
			sb.append("emctl");
		}
		return sb.toString();
	}

	/**
	 * Produces a properties-style line such as "ORACLE_HOME=/clone" for "/clone". A null argument
	 * is appended by StringBuffer as the text "null".
	 */
	public static String getCloneHomeProp(String cloneHome) {
		StringBuffer sb = new StringBuffer("ORACLE_HOME");
		sb.append("=");
		sb.append(cloneHome);
		return sb.toString();
	}

	/**
	 * The relative part matches INSTALL_FILE_PATH: OMSPatcher/adminConfig/install.properties under
	 * the given home.
	 */
	public static String getInstallPropertyFile(String oh) {
		StringBuffer sb = new StringBuffer(oh);
		sb.append(File.separator);
		sb.append(File.separator);
		sb.append("OMSPatcher");
		sb.append(File.separator);
		sb.append("adminConfig");
		sb.append(File.separator);
		sb.append("install.properties");
		return sb.toString();
	}

	/**
	 * getParentEditionFilePath names a file called edition too, but inside the storage directory;
	 * this one sits directly under the given directory.
	 */
	public static String getEditionFilePath(String oh) {
		StringBuffer sb = new StringBuffer(oh);
		sb.append(File.separator);
		sb.append("edition");
		return sb.toString();
	}

	/**
	 * The storage directory is written here as a literal equal to PATCH_STORAGE_DIRECTORY, so
	 * renaming that constant would not move this path.
	 */
	public static String getParentEditionFilePath(String oh) {
		StringBuffer sb = new StringBuffer(oh);
		sb.append(File.separator);
		sb.append(".omspatcher_storage");
		sb.append(File.separator);
		sb.append("edition");
		return sb.toString();
	}

	/**
	 * Looks inside the sub-patch directory named by patchId. For "/stage" and "123" on Unix it
	 * returns "/stage/123/apply_files_downtime.sql". getCumulativeDowntimeSqlFilePath names the
	 * single combined file kept under the home.
	 */
	public static String getDowntimeSqlFilePath(String patchLoc, String patchId) {
		StringBuffer sb = new StringBuffer(patchLoc);
		sb.append(File.separator);
		sb.append(patchId);
		sb.append(File.separator);
		sb.append("apply_files_downtime.sql");
		return sb.toString();
	}

	public static String getCumulativeDowntimeSqlFilePath(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append(".omspatcher_storage");
		sb.append(File.separator);
		sb.append("apply_files_downtime_cumulative.sql");
		return sb.toString();
	}

	/**
	 * Returns a command line, not a path: the home, then OMS_JAVA_EXEC_LOC read at call time, then
	 * the flags. For "/oh" on Unix this gives "/oh/oracle_common/jdk/bin/java
	 * -XshowSettings:properties -version". Because OMS_JAVA_EXEC_LOC is not final, a reassignment
	 * changes every later result.
	 */
	public static String getJavaVersionCommand(String oracleHomePath) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append(OMS_JAVA_EXEC_LOC);
		sb.append(" -XshowSettings:properties -version");
		return sb.toString();
	}

	/**
	 * Builds a full napply invocation with the launcher chosen by platform. For home "/oh" and
	 * patch "/stage/123" on Unix it gives "/oh/OPatch/opatch napply -oh /oh /stage/123 -silent".
	 * Spaces inside either path are not quoted.
	 */
	public static String getNApplyCmdForPatchLoc(String oracleHomePath, String patchAbsPath) {
		StringBuilder sb = new StringBuilder(oracleHomePath);
		sb.append(File.separator);
		sb.append("OPatch");
		sb.append(File.separator);
		if (OPatchOMSEnv.isWindows()) {
			sb.append("opatch.bat");
		} else {
			sb.append("opatch");
		}
		sb.append(" ");
		sb.append("napply");
		sb.append(" ");
		sb.append("-oh");
		sb.append(" ");
		sb.append(oracleHomePath);
		sb.append(" ");
		sb.append(patchAbsPath);
		sb.append(" ");
		sb.append("-silent");
		return sb.toString();
	}

	/**
	 * Builds only the argument string, with no executable or verb. For "/oh", "/f/ph.txt" and
	 * report=true the result is "-oh /oh -report -phbasefile /f/ph.txt -silent". With report=false
	 * the -report token and its leading space are omitted.
	 */
	public static String getOpatchNApplyCmd(String oracleHomePath, String phBaseFileLoc, boolean report) {
		StringBuffer sb = new StringBuffer("-oh");
		sb.append(" ");
		sb.append(oracleHomePath);
		if (report) {
			sb.append(" ");
			sb.append("-report");
		}
		sb.append(" ");
		sb.append("-phbasefile");
		sb.append(" ");
		sb.append(phBaseFileLoc);
		sb.append(" ");
		sb.append("-silent");
		return sb.toString();
	}

	/**
	 * Argument-only counterpart for rollback: "-oh /oh [-report] -id <patchIds> -silent". patchIds
	 * is inserted as given, so a comma-separated list stays one token.
	 */
	public static String getOpatchNRollbackStrForAPI(String oracleHomePath, String patchIds, boolean report) {
		StringBuffer sb = new StringBuffer("-oh");
		sb.append(" ");
		sb.append(oracleHomePath);
		if (report) {
			sb.append(" ");
			sb.append("-report");
		}
		sb.append(" ");
		sb.append("-id");
		sb.append(" ");
		sb.append(patchIds);
		sb.append(" ");
		sb.append("-silent");
		return sb.toString();
	}

	/**
	 * Full command line with a different argument order from getOpatchNRollbackStrForAPI: -id
	 * comes before -oh, and -report follows the home. For "/oh", "1,2" and report=true it gives
	 * "/oh/OPatch/opatch nrollback -id 1,2 -oh /oh -report -silent". The launcher name is "opatch"
	 * regardless of platform.
	 */
	public static String getOpatchNRollbackCmd(String oracleHomePath, String patchIds, boolean report) {
		StringBuffer sb = new StringBuffer(oracleHomePath);
		sb.append(File.separator);
		sb.append("OPatch");
		sb.append(File.separator);
		sb.append("opatch");
		sb.append(" ");
		sb.append("nrollback");
		sb.append(" ");
		sb.append("-id");
		sb.append(" ");
		sb.append(patchIds);
		sb.append(" ");
		sb.append("-oh");
		sb.append(" ");
		sb.append(oracleHomePath);
		if (report) {
			sb.append(" ");
			sb.append("-report");
		}
		sb.append(" ");
		sb.append("-silent");
		return sb.toString();
	}

	public static String getDeployLibraryFile(String patchLoc) {
		try {
			// Sub-patch ids come from OPatchOMSEnv as one comma-separated string. A null string
			// throws NullPointerException here, which the outer catch turns into a
			// RuntimeException.
			String[] subPatchIds = OPatchOMSEnv.getSubPatchIDs().split(",");
			String oracleHome = OPatchOMSEnv.getOracleHome();
			// Backup of the home's mapping file. When it exists, only the libraries new relative
			// to it are returned, through the delta file.
			File dlmFileBkp = new File(oracleHome + File.separator + "install" + File.separator
					+ "deploy_library_mapping.txt_bak");
			File dlmFile = null;
			// use the mapping file of the first sub-patch that ships one
			for (int i = 0; i < subPatchIds.length; i++) {
				dlmFile = new File(patchLoc + File.separator + subPatchIds[i] + File.separator
						+ "deploy_library_mapping.txt");
				if (dlmFile.exists()) {
					break;
				}
			}
			// String.split always returns at least one element, so after the loop dlmFile holds
			// either the first existing mapping file or the last candidate checked, even when none
			// exists.
			if (dlmFile == null) {
				return "";
			}
			StringBuffer deltaContent = new StringBuffer();
			// The delta path is taken only when both the chosen sub-patch mapping and the backup
			// exist; otherwise the method falls through to return the mapping itself or "".
			if (dlmFile.exists() && dlmFileBkp.exists()) {
				// The backup is read as plain text, not parsed as properties, so the membership
				// test below is a substring search over the whole file.
				String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
				Properties properties = new Properties();
				try (FileInputStream in = new FileInputStream(dlmFile)) {
					properties.load(in);
				}
				// Properties enumerates keys in hash order, so the delta lines are not in the
				// order they appear in the mapping file.
				Enumeration enuKeys = properties.keys();
				// keep only the libraries missing from the backed-up mapping
				while (enuKeys.hasMoreElements()) {
					String library_name = (String) enuKeys.nextElement();
					String jar_name = properties.getProperty(library_name);
					// The test uses substring matching: with a backup line "libAB=x.jar", a key
					// "libA" counts as already present and is left out of the delta.
					if (!bkpFileContent.contains(library_name)) {
						deltaContent.append(library_name + "=" + jar_name + "\n");
					}
				}
				String deltaFile = oracleHome + File.separator + "install" + File.separator
						+ "deploy_library_mapping.txt_delta";
				// The delta file under install is written even when it ends up empty, overwriting
				// any earlier delta.
				OMSUtil.writeIntoFile(deltaFile, deltaContent.toString());
				// An empty delta means every library is already in the backup, so the method
				// returns "" instead of the path of an empty file.
				if (deltaContent.length() == 0) {
					return "";
				}
				return deltaFile;
			}
			if (dlmFile.exists()) {
				return dlmFile.getPath();
			}
			return "";
		} catch (Exception e) {
			// Any failure, including a missing file or an I/O error, is rethrown as an unchecked
			// RuntimeException carrying only the original message; the original exception is not
			// attached as the cause.
			throw new RuntimeException(e.getMessage());
		}
	}

	public static String getUndeployLibraryFile(String oracleHome) {
		try {
			// Ids come from the user's own list, unlike getDeployLibraryFile, which splits
			// OPatchOMSEnv's sub-patch string. An empty array leaves dlmFile null, and the method
			// returns "".
			String[] patchIds = OPatchOMSEnv.getUserSuppliedPatchIDs();
			File dlmFile = null;
			// use the backed-up mapping file of the first patch that has one
			for (int i = 0; i < patchIds.length; i++) {
				// Each id is turned into the directory name OPatch uses, and the mapping is looked
				// up in that patch's backup directory under the home rather than in the staged
				// patch.
				String patchDir = OMSSessionHelper.getCookedPatchID(oracleHome, patchIds[i]);
				dlmFile = new File(OPatchOMSEnv.getOPatchPatchBackupDirectoryPath(oracleHome, patchDir) + File.separator
						+ "deploy_library_mapping.txt");
				if (dlmFile.exists()) {
					break;
				}
			}
			if (dlmFile == null) {
				return "";
			}
			File dlmFileBkp = new File(oracleHome + File.separator + "install" + File.separator
					+ "deploy_library_mapping.txt_bak");
			StringBuffer deltaContent = new StringBuffer();
			// Same delta logic as in getDeployLibraryFile: keys are compared by substring against
			// the raw text of the backup file.
			if (dlmFile.exists() && dlmFileBkp.exists()) {
				String bkpFileContent = OMSSessionHelper.readFile(dlmFileBkp.getPath());
				Properties properties = new Properties();
				try (FileInputStream in = new FileInputStream(dlmFile)) {
					properties.load(in);
				}
				Enumeration enuKeys = properties.keys();
				// keep only the libraries missing from the backed-up mapping
				while (enuKeys.hasMoreElements()) {
					String library_name = (String) enuKeys.nextElement();
					String jar_name = properties.getProperty(library_name);
					if (!bkpFileContent.contains(library_name)) {
						deltaContent.append(library_name + "=" + jar_name + "\n");
					}
				}
				String deltaFile = oracleHome + File.separator + "install" + File.separator
						+ "deploy_library_mapping.txt_delta";
				OMSUtil.writeIntoFile(deltaFile, deltaContent.toString());
				// Unlike getDeployLibraryFile, this returns the delta path even when no library
				// was added, so callers may receive a path to an empty file.
				return deltaFile;
			}
			if (dlmFile.exists()) {
				return dlmFile.getPath();
			}
			return "";
		} catch (Exception e) {
			// Failures are wrapped the same way as in getDeployLibraryFile, keeping only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Concatenates each entry onto the home with no separator, so entries must begin with one. For
	 * example, "/oh" with LCM_PKG_DEF gives
	 * "/oh/sysman/admin/emdrep/sql/emregistry/latest/emlcm_lock_util_pkgdef.sql". Output order
	 * follows sqlArray, and a null array throws NullPointerException.
	 */
	public static List<String> getSqlFiles(String oracleHomePath, String[] sqlArray) {
		List<String> sqlFiles = new ArrayList<>();
		for (String filepath : sqlArray) {
			StringBuilder filesb = new StringBuilder(oracleHomePath);
			filesb.append(filepath);
			sqlFiles.add(filesb.toString());
		}
		return sqlFiles;
	}

	/**
	 * Sixteen session names. The array reference is final, but its elements can still be
	 * reassigned by any code in the program.
	 */
	public static final String[] SUPPORTED_SESSIONS = { "apply", "rollback", "resume", "saveConfigurationSnapshot",
			"checkApplicable", "lspatches", "commit", "updateidenticalpatches", "updateedition",
			"deployPatchesOnCurrentOMS", "deployPatchesOnAddOMSes", "executeCommand", "deploy", "update", "status",
			"cleanup" };

	/**
	 * Option names without the leading dash. The dashed forms are separate constants further down
	 * (OPTION_*, MINUS_*, CMD_OPTION_REPORT), so a rename has to touch both.
	 */
	public static final String CMD_OPTION_OH = "oh";

	public static final String CMD_OPTION_APPLY = "apply";

	public static final String CMD_OPTION_ROLLBACK = "rollback";

	public static final String CMD_OPTION_DEPLOY = "deploy";

	public static final String CMD_OPTION_UPDATE = "update";

	public static final String CMD_OPTION_RESUME = "resume";

	public static final String CMD_OPTION_BIT_ONLY = "bitonly";

	public static final String CMD_OPTION_BIT_ONLY_ALLOW = "bitonlyallow";

	public static final String CMD_OPTION_AGENT = "agent";

	public static final String CMD_OPTION_PROPERTY_FILE = "property_file";

	public static final String CMD_OPTION_OPATCHAUTO_SCRIPT = "opatchautoscript";

	public static final String CMD_OPTION_STANDBY = "standby";

	public static final String CMD_OPTION_HELP = "help";

	public static final String CMD_OPTION_HELP_SHORT = "h";

	public static final String CMD_OPTION_JRE = "jre";

	public static final String CMD_OPTION_JDK = "jdk";

	public static final String CMD_OPTION_VERBOSE = "verbose";

	public static final String CMD_OPTION_SILENT = "silent";

	public static final String CMD_OPTION_UPD_SILENT = "update_silent";

	public static final String CMD_OPTION_INVPTRLOC = "invptrloc";

	public static final String CMD_OPTION_SKIP_START = "skipstartoms";

	public static final String CMD_OPTION_SKIP_DOWNTIME = "skipdowntime";

	public static final String CMD_OPTION_SKIP_AUTO_ADDOMS = "skipautopatch_addoms";

	public static final String CMD_OPTION_LOCAL = "local";

	public static final String CMD_OPTION_ID = "id";

	public static final String CMD_OPTION_PH = "ph";

	public static final String CMD_OPTION_ANALYZE = "analyze";

	/**
	 * Dashed help forms, matching CMD_OPTION_HELP and CMD_OPTION_HELP_SHORT with a "-" added.
	 */
	public static final String MINUS_HELP = "-help";

	public static final String MINUS_HELP_SHORT = "-h";

	public static final String CMD_OPTION_AUTO = "auto";

	public static final String CMD_OPTION_CONFIG_FILE = "configFile";

	public static final String CMD_OPTION_PHBASEFILE = "phbasefile";

	public static final String CMD_OPTION_PATCH_OH_MAP = "patch_oh_map";

	public static final String CMD_OPTION_SYSTEM_PATCH_RELN = "system_patch_reln";

	public static final String CMD_OPTION_SKIP_PATCHES = "skip_patch_ids";

	public static final String CMD_OPTION_SYSTEM_PATCH_ID = "system_patch_id";

	public static final String CMD_OPTION_CMD_TYPE = "cmdType";

	public static final String CMD_OPTION_ADDOMSSTATUS = "addomsstatus";

	public static final String CMD_OPTION_SKIP_DBVERSION = "skipdbversion";

	public static final String CMD_OPTION_SKIP_JDBCPATCH_PREREQ = "skipjdbcpatchprereq";

	public static final String CMD_OPTION_DBUSER = "dbUser";

	public static final String CMD_OPTION_SPB_PATCH = "spb_patch";

	public static final String CMD_OPTION_JDK_UPGRADE = "jdk_update";

	/**
	 * Internal operation names. They differ from the session names in SUPPORTED_SESSIONS even
	 * where the verb is shared, for example omsapply versus apply.
	 */
	public static final String OMS_APPLY = "omsapply";

	public static final String OMS_ROLLBACK = "omsrollback";

	public static final String OMS_APPLY_PREREQ = "omsapplyprereq";

	public static final String OMS_ROLLBACK_PREREQ = "omsrollbackprereq";

	public static final String OMS_DEPLOY = "omsdeploy";

	public static final String OMS_UPDATE = "omsupdate";

	public static final String LSPATCHES = "lspatches";

	public static final String COMMIT = "commit";

	public static final String OMS_RESUME = "omsresume";

	public static final String UPDATE_IDENTICAL_PATCHES = "updateidenticalpatches";

	public static final String CONFIG_SNAP_SHOT = "saveConfigurationSnapshot";

	public static final String DEPLOY_PATCHES_ON_CURRENT_OMS = "deployPatchesOnCurrentOMS";

	public static final String DEPLOY_PATCHES_ON_ADD_OMSES = "deployPatchesOnAddOMSes";

	public static final String OMS_LOCAL_MULTI_APPLY_DEPLOY = "omsLocalMultiApplyDeploy";

	public static final String APPLY_PREREQ = "applyprereq";

	public static final String UPDATE_EDITION = "updateedition";

	public static final String HELP = "help";

	public static final String VERSION = "version";

	public static final String APPLY = "apply";

	public static final String ROLLBACK = "rollback";

	public static final String RESTORE = "restore";

	public static final String DEPLOY = "deploy";

	public static final String UPDATE = "update";

	public static final String UTIL = "util";

	public static final String PREREQ = "prereq";

	public static final String ROLLBACK_PREREQ = "rollbackprereq";

	public static final String OPERATION = "Operation";

	public static final String CHECK_APPLICABLE = "checkApplicable";

	public static final String EXECUTE_COMMAND = "executeCommand";

	public static final String CLEANUP = "cleanup";

	/**
	 * The only operation name here that contains a space, so on a shell command line it has to be
	 * quoted to stay one word.
	 */
	public static final String ROLLBACK_DEPLOY = "rollback deploy";

	public static final String STATUS = "status";

	public static final String UNKNOWN_OPTION = "Unrecognized Command or Option";

	public static final String ORAINST_LOC = "oraInst.loc";

	/**
	 * Two absolute inventory pointer locations, held alongside the bare file name in ORAINST_LOC.
	 */
	public static final String ORAINST_LOC_LINUX = "/etc/oraInst.loc";

	public static final String ORAINST_LOC_DEFAULT = "/var/opt/oracle/oraInst.loc";

	/**
	 * Begins with File.separator so it can be appended straight onto a JDK home. On Unix, "/jdk" +
	 * JDK_BIN_JAR_CMD_UNIX gives "/jdk/bin/jar". The separator is fixed when the class loads.
	 */
	public static final String JDK_BIN_JAR_CMD_UNIX = File.separator + "bin" + File.separator + "jar";

	public static final String JDK_BIN_JAR_CMD_WINDOWS = File.separator + "bin" + File.separator + "jar.exe";

	public static final String AR_CMD = "ar";

	public static final String MAKE_CMD = "make";

	public static final String UNIX_AR_CMD = "unix_ar";

	public static final String LINUX_AR_CMD = "linux_ar";

	public static final String UNIX_MAKE_CMD = "unix_make";

	public static final String LINUX_MAKE_CMD = "linux_make";

	public static final String JAR_CMD_WINDOWS = "jar.exe";

	public static final String JAR_CMD_UNIX = "jar";

	public static final String MKPATCH_CMD = "mkpatch";

	public static final String SQLPLUS_CMD = "sqlplus";

	public static final String PTLPATCH_CMD = "ptlpatch";

	public static final String ORACLE_BINARY = "oracle";

	public static final String ORACLE_SID = "ORACLE_SID";

	public static final String FUSER_CMD = "fuser";

	public static final String CMD_EXTN = ".cmd";

	public static final String CSH_EXTN = ".csh";

	public static final String EXE_EXTENSION = ".exe";

	public static final String HOME_DIRECTORY_NAME = "%ORACLE_HOME%";

	public static final String JDK_DIRECTORY = "jdk";

	/**
	 * A relative path: on Unix this evaluates to "jdk/bin/jar". It depends on
	 * JDK_BIN_JAR_CMD_UNIX, which is declared, and so initialised, earlier in the class.
	 */
	public static final String JDK_JAR_CMD_UNIX = "jdk" + StringConstants.JDK_BIN_JAR_CMD_UNIX;

	public static final String JDK_JAR_CMD_WINDOWS = "jdk" + StringConstants.JDK_BIN_JAR_CMD_WINDOWS;

	public static final String SYSTEM_PROPERTY_JAVA_OH = "OMSPatcher.ORACLE_HOME";

	public static final String SYSTEM_PROPERTY_TEMP_DIR = "OMSPatcher.TEMP_DIR";

	public static final String JAVA_PATH = "OMSPATCHER.JAVA_PATH";

	public static final String LIST_ALL = "ls -l";

	/**
	 * Leading slashes make these absolute class-path resource names, as Class.getResourceAsStream
	 * treats them, rather than file-system paths.
	 */
	public static final String OMSPATCHER_VERSION_FILE = "/oracle/opatchauto/oms/version.txt";

	public static final String OPTIONS_XML_FILE = "/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml";

	public static final String OUI_OPATCHAUTO_OMS_COMPATIBILITY_XML = "/oracle/opatchauto/oms/opatchauto_oms_oui_applicable_version.xml";

	public static final String OUI_VERSION_BUNDLE_KEY = "OUIVersion";

	public static final String OUI_VERSION_INIT_KEY = "INSTALLER_VERSION";

	public static final String OMSPATCHER_VERSION_FILE_NAME = "version.txt";

	public static final String NOT_APPLICABLE = "n/a";

	public static final String CURRENT_DIRECTORY = ".";

	public static final String TRUE = "true";

	public static final String OSYS_BUILD_FILE = "generated_on";

	public static final String COPY_RIGHT_YEAR = "2017";

	public static final String AGENTPATCHER_COPY_RIGHT_YEAR = "2021";

	public static final String FILES_DIRECTORY = "files";

	public static final String OMSPATCHER_VERSION_TAG = "OMSPATCHER_VERSION";

	public static final String OMSPATCHER_VERSION_FILE_DELIM = ":";

	public static final String OMS_PATCHER_RELEASE_DATE_FILE = "version.txt";

	public static final String OUI_REQUIRED_VERSION = "13.1";

	public static final String MSG_ON_SCREEN = "msgOnScreen";

	public static final String COMMAND = "command";

	public static final String PATCH_LOC = "patchLoc";

	public static final String FEEDER_PWD = "feederPwd";

	public static final String LOG_UNIQUE_ID = "logUniqueID";

	public static final String OMS_ACTIVITY_ID = "omsActivityID";

	/**
	 * Names of system properties, all under the OMSPatcher. or OPatch. prefixes. Several are
	 * combined with "=true" further down to form the CMD_* switches.
	 */
	public static final String SYSTEM_PROPERTY_TREAT_AS_SINGLE_OMS = "OMSPatcher.TREAT_AS_SINGLE_OMS";

	public static final String SYSTEM_PROPERTY_HOST_DISABLE_CHECK = "OMSPatcher.OMS_DISABLE_HOST_CHECK";

	public static final String SYSTEM_PROPERTY_OPATCH_LOCALE = "OPatch.LOCALE";

	public static final String SYSTEM_PROPERTY_JAVA_MW_HOME = "OMSPatcher.MW_HOME";

	public static final String SYSTEM_PROPERTY_OMS_STANDBY = "OMSPatcher.OMS_STAND_BY";

	public static final String SYSTEM_PROPERTY_STAGE_MULTI_OMS_SCRIPTS = "OMSPatcher.OMS_SCRIPTS_DIR";

	public static final String SYSTEM_PROPERTY_OMS_USER = "OMSPatcher.OMS_USER";

	public static final String SYSTEM_PROPERTY_SESSION_FILE = "OMSPatcher.MULTI_OMS_SESSION_FILE";

	public static final String SYSTEM_PROPERTY_SINGLEOMS_RESUME_SCRIPT = "OMSPatcher.SINGLEOMS_RESUME_SCRIPT";

	public static final String SYSTEM_PROPERTY_MASTER_LOG_FILE = "OMSPatcher.OMS_MASTER_LOG_FILE";

	public static final String SYSTEM_PROPERTY_CURRENT_OMS_ONLY_REPO_DRIVER_MODE = "OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE";

	public static final String SYSTEM_PROPERTY_INVOKED_FROM_EM = "OMSPatcher.INVOKED_FROM_EM";

	public static final String SYSTEM_PROPERTY_BIT_ONLY_OPERATION = "OMSPatcher.OMS_BIT_ONLY";

	public static final String SYSTEM_PROPERTY_IGNORE_AUTOMATION = "OMSPatcher.IGNORE_AUTOMATION";

	public static final String SYSTEM_PROPERTY_OMS_LOCAL_HOST = "OMSPatcher.OMS_LOCAL_HOST";

	public static final String SYSTEM_PROPERTY_JAVA_PATH = "OMSPatcher.OMS_JAVA_PATH";

	public static final String SYSTEM_PROPERTY_OMS_ACTIVITY_ID = "OMSPatcher.OMS_ACTIVITY_ID";

	public static final String SYSTEM_PROPERTY_OPATCH_DEBUG = "OMSPatcher.DEBUG";

	public static final String OUI_LOCATION = "OPatch.OUI_LOCATION";

	public static final String OPATCH_USER_DIR = "OMSPatcher.RUNNING_DIR";

	public static final String OPATCH_PATH_PROPERTY = "OPatch.PATH";
	public static final String SYSTEM_PROPERTY_OPATCH_NO_FUSER = "OPatch.NO_FUSER";

	public static final String SYSTEM_PROPERTY_PLATFORM_ID = "OPatch.PLATFORM_ID";

	public static final String SYSTEM_PROPERTY_JAVA_COMMON_COMPONENTS_HOME = "OMSPatcher.COMMON_COMPONENTS_HOME";

	public static final String SYSTEM_PROPERTY_JAVA_FMW_COMPONENT_HOME = "OMSPatcher.FMW_COMPONENT_HOME";

	public static final String SYSTEM_PROPERTY_TOP_COMP = "OMSPatcher.TOP_COMP";

	public static final String SYSTEM_PROPERTY_JAVA_WEBLOGIC_CLASSPATH = "OMSPatcher.WEBLOGIC_CLASSPATH";

	public static final String SYSTEM_PROPERTY_JAVA_CLASSPATH = "OMSPatcher.OPATCH_CLASSPATH";

	public static final String weblogicHostDisableCheck = "weblogic.security.SSL.ignoreHostnameVerification";
	public static final String weblogicSSLEnforceConstraints = "weblogic.security.SSL.enforceConstraints";

	/**
	 * Evaluates to "WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true
	 * -Dweblogic.security.SSL.enforceConstraints=off", an environment assignment that carries two
	 * -D options.
	 */
	public static final String wlstProp = "WLST_PROPERTIES=-D" + weblogicHostDisableCheck + "=true -D"
			+ weblogicSSLEnforceConstraints + "=off";

	public static final String OMS_PRODUCT_FAMILY = "gc";

	/**
	 * Environment variable names, as distinct from the OPatch.* system property names above that
	 * carry the same settings.
	 */
	public static final String OPATCH_PATH = "PATH";

	public static final String OPATCH_PLATFORM_ID = "OPATCH_PLATFORM_ID";

	public static final String OPATCH_NO_FUSER = "OPATCH_NO_FUSER";

	public static final String ORACLE_HOME = "ORACLE_HOME";

	public static final String PATCH_LOCATION = "PATCH_LOCATION";

	public static final String OPTIONS_NAME = "name";

	public static final String OPTIONS_NAME1 = "name1";

	public static final String OPTIONS_NAME2 = "name2";

	public static final String XML_TAG_ESYSPATCH_IDS = "esyspatch_ids";

	public static final String XML_TAG_ESYSPATCH_ID = "esyspatch_id";

	public static final String XML_TAG_AUTO_DONE = "autoDone";

	/**
	 * The DOM node name standard for text nodes; XML_TAG_COMMENT is the matching name for comment
	 * nodes. Both let tree walks skip or pick those nodes by name.
	 */
	public static final String XML_TAG_TEXT = "#text";

	public static final String XML_TAG_ID = "id";

	public static final String XML_TAG_TRUE = "true";

	public static final String ENTITY_ELEMENT = "entity";

	public static final String XML_TAG_OMS_ROLLING_INSTALLABLE = "oms_rolling_installable";

	public static final String XML_TAG_FALSE = "false";

	public static final String XML_COMPOSITE_SEQUENCE = "sequence";

	public static final String XML_COMPOSITE_CONSTITUENT = "constituent";

	public static final String XML_COMPOSITE_ACTIVE = "active";

	public static final String XML_TAG_COMMENT = "#comment";

	public static final String COMPOSITE_FILENAME = "composite.xml";

	public static final String INVENTORY = "inventory";

	public static final String ONE_OFFS = "oneoffs";

	public static final String ETC = "etc";

	public static final String XML_DIR = "xml";

	public static final String CONFIG = "config";

	public static final String SESSION_DIR = "session";

	public static final String EXECUTION_TRACKER_FILE = "execution_tracker";

	/**
	 * Prefixes ending in an underscore, so a suffix is appended to form the full file name.
	 */
	public static final String OMS_SESSION_FILE = "oms_session_";

	public static final String OMS_SESSION_LOG_FILE = "oms_session_log_";

	public static final String SINGLEOMS_RESUME_SCRIPT_FILE = "run_resume_script.sh";

	public static final String OMS_SCRIPTS = "scripts_";

	/**
	 * Always "/", whatever the platform, unlike File.separator.
	 */
	public static final String UNIX_FILE_SEPARATOR = "/";

	public static final String INVENTORY_FILENAME = "inventory.xml";

	/**
	 * Artifact file names come in apply and rollback pairs, each with downtime, predowntime and
	 * plain variants.
	 */
	public static final String OMS_APPLY_DOWNTIME_DATA_FILENAME = "artifact_downtime_apply.xml";

	public static final String OMS_APPLY_PREDOWNTIME_DATA_FILENAME = "artifact_predowntime_apply.xml";

	public static final String OMS_ROLLBACK_DOWNTIME_DATA_FILENAME = "artifact_downtime_rollback.xml";

	public static final String OMS_ROLLBACK_PREDOWNTIME_DATA_FILENAME = "artifact_predowntime_rollback.xml";

	public static final String OMS_APPLY_DATA_FILENAME = "artifact_apply.xml";

	public static final String OMS_ROLLBACK_DATA_FILENAME = "artifact_rollback.xml";

	public static final String AUTOMATION_DIR = "automation";

	public static final String MESSAGES_PROPERTIES_FILENAME = "messages.properties";

	public static final String ACTIONS_FILENAME = "actions.xml";

	public static final String BUNDLE_XML = "bundle.xml";

	public static final String LIB_DIR = "lib";

	public static final String OUI_DIR = "oui";

	public static final String PATCH_FILE_DIR = "files";

	/**
	 * The _processed names mark the outputs derived from apply_files.sql and rollback_files.sql.
	 */
	public static final String OMS_APPLY_FILES_SQL = "apply_files.sql";

	public static final String OMS_ROLLBACK_FILES_SQL = "rollback_files.sql";

	public static final String OMS_APPLY_FILES_SQL_PROCESSED = "apply_files_processed.sql";

	public static final String OMS_ROLLBACK_FILES_SQL_PROCESSED = "rollback_files_processed.sql";

	public static final String APPLY_AUTOMATION_XML = "apply_automation.xml";

	public static final String ROLLBACK_AUTOMATION_XML = "rollback_automation.xml";

	public static final String AUTOMATION_XML = "automation.xml";

	/**
	 * Help text file names, one per command and sub-command.
	 */
	public static final String HELP_OPATCHAUTO_APPLY_FILE = "opatchauto_apply_help.txt";

	public static final String HELP_OPATCHAUTO_ROLLBACK_FILE = "opatchauto_rollback_help.txt";

	public static final String HELP_OPATCHAUTO_LSPATCHES_FILE = "opatchauto_lspatches_help.txt";

	public static final String HELP_OPATCHAUTO_PREREQ_FILE = "opatchauto_prereq_help.txt";

	public static final String HELP_OPATCHAUTO_OMS_FILE = "opatchauto_oms_help.txt";

	public static final String HELP_OMS_COMMIT_FILE = "oms_commit_help.txt";

	public static final String HELP_OMS_APPLY_FILE = "oms_apply_help.txt";

	public static final String HELP_OMS_ROLLBACK_FILE = "oms_rollback_help.txt";

	public static final String HELP_OMS_DEPLOY_FILE = "oms_deploy_help.txt";

	public static final String HELP_OMS_UPDATE_FILE = "oms_update_help.txt";

	public static final String HELP_OMS_STATUS_FILE = "oms_status_help.txt";

	public static final String HELP_OMS_RESUME_FILE = "oms_resume_help.txt";

	public static final String HELP_OMS_IDENTICAL_PATCHES_UPDATE_FILE = "oms_identical_patches_help.txt";

	public static final String HELP_OMS_CONFIG_SNAP_SHOT_FILE = "gc_saveconfigurationsnapshot_help.txt";

	public static final String HELP_OPATCHAUTO_AGENT_FILE = "opatchauto_agent_help.txt";

	public static final String HELP_AGENT_APPLY_FILE = "agent_apply_help.txt";

	public static final String HELP_OPATCHAUTO_AGENT_LSPATCHES_FILE = "opatchauto_agent_lspatches_help.txt";

	public static final String HELP_AGENT_ROLLBACK_FILE = "agent_rollback_help.txt";

	public static final String AGENT_PATCHER = "AgentPatcher";

	/**
	 * Protected, so they are visible within this package and to subclasses but not elsewhere. They
	 * hold the text recorded for an automatic or user answer to a yes/no question.
	 */
	protected static final String autoAns = " (auto-answered by -force, -silent)";

	protected static final String autoYes = "Y (auto-answered by -silent)";

	protected static final String autoNo = "N (auto-answered by -silent)";

	protected static final String userYes = "User Responded with: Y";

	protected static final String userNo = "User Responded with: N";

	public static final String YES_NO_OPTION = "[y|n]";

	/**
	 * Cache overwritten on every getEnvScriptString call; nothing else in this class reads it.
	 */
	private static String getEnvScript = "";

	/**
	 * Builds the command that dumps environment variables: "set" with no newline on Windows,
	 * "printenv\n" elsewhere. The result is stored in getEnvScript before being returned.
	 */
	public static String getEnvScriptString() {
		StringBuffer envScript = new StringBuffer();
		if (OPatchOMSEnv.isWindows()) {
			envScript.append("set");
		} else {
			envScript.append("printenv");
			envScript.append("\n");
		}
		getEnvScript = envScript.toString();
		return getEnvScript;
	}

	/**
	 * Script name matching the content from getEnvScriptString: a .bat on Windows, a .sh
	 * elsewhere.
	 */
	public static String getEnvScriptName() {
		if (OPatchOMSEnv.isWindows()) {
			return "getEnv.bat";
		} else {
			return "getEnv.sh";
		}
	}

	/**
	 * getResumePropertyFile's path with ".OLD" appended, with the storage directory written as a
	 * literal.
	 */
	public static String getPatchFailureOldPath(String oracleHomePath) {
		return oracleHomePath + File.separator + ".omspatcher_storage" + File.separator
				+ ".patch_failure.properties.OLD";
	}

	/**
	 * The new layout nests oplan/core/jlib under OPatch/jlib, while getOldPlanDestJlibPath gives
	 * the older OPatch/oplan/jlib location.
	 */
	public static String getNewOPlanSourceJlibPath(String oracleHomePath) {
		return oracleHomePath + File.separator + "OPatch" + File.separator + "jlib" + File.separator + "oplan"
				+ File.separator + "core" + File.separator + "jlib";
	}

	public static String getOldPlanDestJlibPath(String oracleHomePath) {
		return oracleHomePath + File.separator + "OPatch" + File.separator + "oplan" + File.separator + "jlib";
	}

	/**
	 * The only emctl helper with no home argument. The command contains the literal %ORACLE_HOME%
	 * token, with backslashes and BIN on Windows, rather than a resolved path.
	 */
	public static final String getStopOMSCommand() {
		if (OPatchOMSEnv.isWindows()) {
			return "%ORACLE_HOME%\\BIN\\emctl.bat stop oms";
		}
		return "%ORACLE_HOME%/bin/emctl stop oms";
	}

	/**
	 * Uses upper-case BIN and emctl.bat on Windows and lower-case bin elsewhere. For "/oh" on Unix
	 * the result is "/oh/bin/emctl start oms".
	 */
	public static final String getStartOMSCommand(String coreOH) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat start oms";
		} else {
			cmd = coreOH + File.separator + "bin" + File.separator + "emctl start oms";
		}
		return cmd;
	}

	/**
	 * "opatch lsinventory" is joined after the last separator, so the result is a launcher path
	 * followed by its argument.
	 */
	public static final String getOPatchLsInvCommand(String oracleHomePath) {
		return oracleHomePath + File.separator + "OPatch" + File.separator + "opatch lsinventory";
	}

	/**
	 * getStopOMSForceAllCommand differs only by the added -force flag.
	 */
	public static final String getStopOMSAllCommand(String coreOH) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat stop oms -all";
		} else {
			cmd = coreOH + File.separator + "bin" + File.separator + "emctl stop oms -all";
		}
		return cmd;
	}

	public static final String getStopOMSForceAllCommand(String coreOH) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat stop oms -force -all";
		} else {
			cmd = coreOH + File.separator + "bin" + File.separator + "emctl stop oms -force -all";
		}
		return cmd;
	}

	/**
	 * Starts the OMS with -admin_only, using the same BIN/bin choice as getStartOMSCommand.
	 */
	public static final String getStartAdminOnlyCommand(String coreOH) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = coreOH + File.separator + "BIN" + File.separator + "emctl.bat start oms -admin_only";
		} else {
			cmd = coreOH + File.separator + "bin" + File.separator + "emctl start oms -admin_only";
		}
		return cmd;
	}

	/**
	 * The edition name goes inside single quotes, while the patch id from OPatchOMSEnv is inserted
	 * unquoted as a number. For edition "E1" and id 123 this gives "select
	 * SYSMAN.EM_NZDTLCM_UTIL.update_lcm_info('E1','TRUE','LCM_RU_APPLY',123) from dual".
	 */
	public static final String getUpdateEditionName(String editionName) {
		return "select SYSMAN.EM_NZDTLCM_UTIL.update_lcm_info('" + editionName
				+ "','TRUE','LCM_RU_APPLY'," + OPatchOMSEnv.getESysPatchID() + ") from dual";
	}

	/**
	 * Same platform rule as the OMS helpers, but the path is rooted at the agent home passed in.
	 */
	public static final String getStopAgentCommand(String agentHome) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = agentHome + File.separator + "BIN" + File.separator + "emctl.bat stop agent";
		} else {
			cmd = agentHome + File.separator + "bin" + File.separator + "emctl stop agent";
		}
		return cmd;
	}

	public static final String getStartAgentCommand(String agentHome) {
		String cmd;
		if (OPatchOMSEnv.isWindows()) {
			cmd = agentHome + File.separator + "BIN" + File.separator + "emctl.bat start agent";
		} else {
			cmd = agentHome + File.separator + "bin" + File.separator + "emctl start agent";
		}
		return cmd;
	}

	/**
	 * A protected static that can still be reassigned; its unit is set by the code that reads it.
	 */
	protected static int SILENT_PAUSE = 3;

	public static final String RESUME = "resume";

	public static final String MERGED_PATCH_TEMP_DIRECTORY = ".automation_temp";

	/**
	 * Name of the storage directory under the home that most path builders in this class place
	 * their files in. Several methods and constants spell the same text as a literal instead of
	 * referencing it.
	 */
	public static final String PATCH_STORAGE_DIRECTORY = ".omspatcher_storage";

	public static final String PATCH_UPDATE_DIRECTORY = "downtime";

	public static final String OPATCH_PATCH_STORAGE_DIRECTORY = ".patch_storage";

	public static final String OMS_PATCH_STORAGE_DIRECTORY = ".opatchauto_patch_storage";

	public static final String PATCH_BACKUP = "original_patch";

	public static final String OMS_PATCH_STAGE_DIR = "oms_patch_stage_dir";

	public static final String OMS_ACTIVITY_DIR = "oms_activity_dir";

	public static final String OMS_ACTIVITY_FILE = "oms_activity_file";

	public static final String OMS_PHBASEFILE = "phbasefile.txt";

	public static final String OPATCHAUTO_OMS_DIRECTORY = "opatchauto_oms";

	public static final String OPATCHAUTO_OMS_SESSION_DIRECTORY = "oms_session";

	/**
	 * CENTRAL_LOG_DIR and CENTRAL_OPATCHAUTO_LOG_DIR hold the same value. getAddOmsPatchingLog
	 * uses the second one.
	 */
	public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator + "omspatcher";

	public static final String CENTRAL_OPATCHAUTO_LOG_DIR = "cfgtoollogs" + File.separator + "omspatcher";

	public static final String CENTRAL_AGENT_LOG_DIR = "cfgtoollogs" + File.separator + "agentpatcher";

	public static final String CENTRAL_OPATCHAUTO_AGENT_LOG_DIR = "cfgtoollogs" + File.separator + "agentpatcher";

	public static final String OPATCHAUTO_LOG_FILE_PREFIX = "omspatcher";

	public static final String OPATCHAUTO_AGENT_LOG_FILE_PREFIX = "agentpatcher";

	public static final String LOG_FILE_EXTENTION = ".log";

	/**
	 * A SimpleDateFormat-style pattern: the underscore is quoted as a literal, hyphens replace
	 * colons so the text fits in file names, and HH is paired with the a marker.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd'_'HH-mm-ssa";

	public static final String DEFAULT_LOG_NAME = "default_log";

	public static final String LOG_FILE_PREFIX = "opatch";

	public static final String DEOBFUSCATE = "Deobfuscate";

	public static final String OPATCH_HISTORY_FILENAME = "omspatcher_history.txt";

	/**
	 * Labels for the phases of a run, in the wording shown to the user.
	 */
	public static final String OPATCH_OMS_DEPLOYMENT_PREREQ_STATE = "Run sub-patch(es) deployment prerequisite checks";

	public static final String OPATCH_OMS_PATCH_PREREQ_STATE = "Run sub-patch(es) binary prerequisite checks";

	public static final String OPATCH_OMS_AUTO_ROLLBACKABLE_PREREQ_STATE = "auto-rollback validity";

	public static final String OPATCH_OMS_INTERVIEW_STATE = "Prereq validations";

	public static final String OPATCH_OMS_CHECK_ADMIN_SERVER_URL = "Check weblogic Admin Server URL";

	public static final String OPATCH_OMS_REPOSITORY_CONNECT = "Connect to OMS Repository";

	public static final String OPATCH_OMS_OUI_INVENTORY_READ = "Get Central Inventory Information";

	public static final String OPATCH_OMS_GENERATE_CONFIGURATION_GRAPH_STATE = "Generate configuration context of OMS instance domain";

	public static final String OPATCH_OMS_GENERATE_EXECUTION_STEP_STATE = "Generate execution steps to apply and deploy the patch(es)";

	public static final String OPATCH_OMS_PATCH_AND_DEPLOYMENT_STATE = "Patch and deploy artifacts";

	/**
	 * Starts with a space and a lower-case "failed", so it reads as the end of a sentence whose
	 * subject is placed in front.
	 */
	public static final String BINARY_PREREQ_FAILURE = " failed to validate some or all of patches binary prerequisite checks. "
			+ "Please refer log file(s) for more details.";

	public static final String STOPPED_ON_REQUEST = "Patcher stopped on user request.";

	public static final String INTERVIEW_FAILURE = "OMSPatcher failed to process the interview inputs. "
			+ "Please refer 'OMSPatcher' log file for details.";

	public static final String DEPLOYMENT_PREREQ_FAILURE = "OMSPatcher failed to validate configuration & deployment "
			+ "prerequisite checks. Please refer log file(s) for more details.";

	public static final String SYSTEM_PATCH_ERROR = "OMSPatcher supports only System patch format. Please check patch location input and re-verify that "
			+ "top level directory of System patch with sub-patches has been given as input.";

	public static final String ADMIN_SERVER_URL = "AdminServerURL";

	public static final String ADMIN_CONFIG_FILE = "AdminConfigFile";

	public static final String ADMIN_KEY_FILE = "AdminKeyFile";

	public static final String OPLAN_ORACLE_HOME = "OracleHome";

	public static final String OPLAN_VERSION = "OPlanVersion";

	public static final String OPLAN_BUNDLE_PATCH_LOCATION = "BundlePatchLocation";

	/**
	 * Same value as OPLAN_BUNDLE_PATCH_LOCATION, so a key written under one name is found under
	 * the other.
	 */
	public static final String BUNDLE_PATCH_LOCATION = "BundlePatchLocation";

	public static final String SYSTEM_PROPERTY_OUI_LOC = "oracle.installer.oui_loc";

	public static final String SYSTEM_PROPERTY_INV_PTR_LOC = "oracle.installer.invPtrLoc";

	public static final String SYSTEM_PROPERTY_STARTUP_LOC = "oracle.installer.startup_location";

	public static final String SYSTEM_PROPERTY_LIB_LOC = "oracle.installer.library_loc";

	public static final String OPATCH_RECOMMEND_ACTION_FILE = "opatch_recommend_action.txt";

	public static final String MULTI_OMS = "multi";

	public static final String AUTO_NODE = "auto";

	public static final String EXECUTION_STEP = "ExecutionStep";

	public static final String ACT_ON_HOST = "actOnHost";

	public static final String REPOS_CONNECTION_STRING = "connectionString";

	public static final String REPOS_USERNAME = "username";

	public static final String REPOS_REPOSKEY = "reposkey";

	/**
	 * Prefix of a thin-driver JDBC URL; the connection descriptor is appended after the "@".
	 */
	public static final String JDBC_CONN_STRING = "jdbc:oracle:thin:@";

	/**
	 * Returns exactly one row from dual whenever the session works.
	 */
	public static final String REPOS_TEST_SQL = "select sysdate from dual";

	/**
	 * Each row is a single string of the form host|status, with "|" as the separator. Only agents
	 * on hosts of OMS instances other than EMGC_OMS1 are included.
	 */
	public static final String GET_AGT_STATUS_ON_OMS = "select mt.HOST_NAME||'|'||current_status from em_current_availability eca, mgmt_targets mt, mgmt_targets mt1,mgmt_target_properties mtp  where mt.target_guid = eca.target_guid and mt.TARGET_TYPE = 'oracle_emd' and mt.HOST_NAME = mt1.host_name  and mt1.target_type = 'oracle_oms' and mt1.target_guid = mtp.target_guid and (mtp.property_name = 'omsName' and mtp.property_value != 'EMGC_OMS1')";

	/**
	 * UNION removes duplicate base paths shared between the OMS and agent location tables.
	 */
	public static final String GET_SWLIB_LOC = "(select BASE_PATH from em_swlib_oms_locations) union (select BASE_PATH from em_swlib_agt_locations)";

	public static final String OMS_UPDATE_TYPE = "updateType";

	public static final String MRS_SERVICE = "service";

	public static final String MRS_FILE_LIST = "file_list";

	public static final String OMS_HOME_TYPE = "homeType";

	public static final String MRS_REGISTER_FILE = "registerFile";

	public static final String MRS_REGISTER_FILE_LIST = "registerFileList";

	public static final String MRS_PLUGIN_ID = "pluginID";

	public static final String MRS_REGISTER_CMD = "register";

	public static final String MRS_DEREGISTER_CMD = "deregister";

	public static final String OMS_CORE_HOME = "coreOracleHomePath";

	public static final String RCU_REFERENCE = "rcuReference";

	public static final String RCU_PLUGIN_HOME = "pluginHome";

	public static final String LEAF_NODE = "leafNode";

	public static final String OMS_ANALYZE_MODE = "omsAnalyze";

	public static final String OMS_STATUS_CHECK_REQUIRED = "omsStatusChecked";

	public static final String OMS_KEY_COMPONENT_NAME = "oracle.sysman.top.oms";

	public static final String OMS_DEFAULT_AUTOMATION_XML = "/oracle/opatchauto/oms/default_oms_automation.xml";

	public static final String PS2_VERSION = "12.1.0.2.0";

	public static final String OMS_RCU_APPLY_CMD = "applypatch";

	public static final String OMS_RCU_ROLLBACK_CMD = "rollbackpatch";

	public static final String USER = "user";

	public static final String LOCAL = "local";

	public static final String PATCHING_PHASE = "patchingPhase";

	public static final String ACTION_TYPE = "ActionType";

	public static final String INTERVIEW_KEY = "key";

	public static final String INTERVIEW_PROMPT = "prompt";

	public static final String INTERVIEW_SECURED = "secured";

	public static final String INTERVIEW_REQUIRED = "required";

	public static final String OMS_LIFE_CYCLE_TYPE = "lifecycleType";

	public static final String EXEC_COMMAND = "exec_command";

	public static final String ACTION = "action";

	public static final String SUCCESSFUL = "Successful";
	
	/**
	 * Begins with the text of SUCCESSFUL, so a startsWith("Successful") test matches both values,
	 * while equals tells them apart.
	 */
	public static final String SUCCESSFUL_START_FAILED = "Successful(start oms failed)";

	public static final String FAILED = "Failed";

	public static final String PROCESSED_REMAIN = "processedRemain";

	public static final String RUNNING_STATE = "RUNNING";

	public static final String OMS_BIN_LINUX = "bin";

	public static final String OMS_BIN_WINDOWS = "BIN";

	public static final String README_TXT = "README.txt";

	public static final String OMS = " oms ";

	public static final String STOP_OMS = "stop";

	public static final String OMS_EMCTL_WINDOWS = "emctl.bat";

	/**
	 * Paths relative to a home, using the literal storage directory name.
	 */
	public static final String SESSION_VAR_FILE_PATH = ".omspatcher_storage" + File.separator
			+ "sessionvar.properties";

	public static final String VERSION_FILE_NAME = "version.txt";

	public static final String OPERATION_STATUS_FILE_PATH = ".omspatcher_storage" + File.separator
			+ "operationStatus.properties";

	public static final String INSTALL_FILE_PATH = "OMSPatcher" + File.separator + "adminConfig" + File.separator
			+ "install.properties";

	public static final String NA = "NA";

	public static final String CHECK_NO_OP_PATCHES = "CheckForNoOpPatches";

	public static final String CHECK_CONFLICT_PATCHES = "CheckConflictAgainstOH";

	/**
	 * Includes the dash, unlike the CMD_OPTION_* names above.
	 */
	public static final String CMD_OPTION_REPORT = "-report";

	public static final String SPB_SUPPORTED_RELEASE = "SPB_SUPPORTED_RELEASE";
	public static final String SPB_MIN_OPATCH_VERSION = "SPB_MIN_OPATCH_VERSION";
	public static final String SPB_MIN_OMSPATCHER_VERSION = "SPB_MIN_OMSPATCHER_VERSION";
	public static final String SPB_MIN_OMS_RU_VERSION = "SPB_MIN_OMS_RU_VERSION";

	public static final String HP_UX = "-hp-ux";

	/* Query constants */
	public static final String GET_ALL_WRITABLE_SWLIB_PLUGIN_STATEMENT = "select name, java_classname "
			+ "from em_swlib_storage_plugins where is_read_only = 0";


	/**
	 * Counts the job_queue_processes rows in gv$parameter whose value is exactly '0'. In a
	 * clustered database each instance contributes its own row.
	 */
	public static final String CHECK_JOB_QUEUE_PROCESS = "select count(*) from (select value from gv$parameter "
			+ "where name = 'job_queue_processes' and  value = '0')";

	/**
	 * TO_NUMBER is applied before max, so '100' beats '50' numerically. As plain text, '50' would
	 * sort higher.
	 */
	public static final String MAX_JOB_QUEUE_PROCESS = "select max(value) from (select TO_NUMBER(value) as value "
			+ "from gv$parameter where name = 'job_queue_processes')";
	
	/**
	 * Compares the value as text against '0', so any value whose first character sorts after '0'
	 * counts, for example '1' or '50'.
	 */
	public static final String JOB_QUEUE_PROCESS_GT_ZERO = "select count(*) from (select value from gv$parameter "
			+ "where name = 'job_queue_processes' and  value > '0')";

	public static final String CHECK_PDB_COUNT = "Select count(*) from DBA_PDBS";

	/**
	 * NVL turns an empty result into '50'. When no associated oracle_pdb target reports
	 * job_queue_processes, the query still returns a value. The _ELSE form differs only in looking
	 * for oracle_database targets.
	 */
	public static final String CHECK_PDB_JOB_QUEUE_PROCESS_IF = "select NVL(max(val), '50') from "
			+ "(select to_number(value) as val from (with targets as (select d.target_guid from mgmt_targets t , "
			+ "gc$assoc_instances a, mgmt_targets d where t.target_name = 'Management Services and Repository' "
			+ "and t.target_type = 'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = "
			+ "a.DEST_ME_GUID and d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, "
			+ "targets t where p.target_guid = t.target_guid and p.name = 'job_queue_processes'))";

	public static final String CHECK_PDB_JOB_QUEUE_PROCESS_ELSE = "select NVL(max(val), '50') from (select to_number(value) as val from "
			+ "(with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets "
			+ "d where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' "
			+ "and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = "
			+ "'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = "
			+ "t.target_guid and p.name = 'job_queue_processes'))";

	/**
	 * Returns every value rather than the maximum, with no default. No matching targets means no
	 * rows. The _ELSE variant again switches the target type to oracle_database.
	 */
	public static final String GET_PDB_JOB_QUEUE_PROCESS_IF = "select to_number(value) as val from "
			+ "(with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, "
			+ "mgmt_targets d where t.target_name = 'Management Services and Repository' and t.target_type = "
			+ "'oracle_emrep' and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and "
			+ "d.target_type = 'oracle_pdb') select p.value from mgmt$db_init_params p, targets t where "
			+ "p.target_guid = t.target_guid and p.name = 'job_queue_processes')";

	public static final String GET_PDB_JOB_QUEUE_PROCESS_ELSE = "select to_number(value) as val from "
			+ "(with targets as (select d.target_guid from mgmt_targets t , gc$assoc_instances a, mgmt_targets d "
			+ "where t.target_name = 'Management Services and Repository' and t.target_type = 'oracle_emrep' "
			+ "and t.target_guid = a.SOURCE_ME_GUID and d.target_guid = a.DEST_ME_GUID and d.target_type = "
			+ "'oracle_database') select p.value from mgmt$db_init_params p, targets t where p.target_guid = "
			+ "t.target_guid and p.name = 'job_queue_processes')";


	/**
	 * Storage plugin class names, each paired with the statement below it that lists the usable
	 * locations of that kind.
	 */
	public static final String OMS_SWLIB_PLUGIN_JAVA_CLASSNAME = "oracle.sysman.swlib.impl.storage.plugin.OMSStoragePluginImpl";

	public static final String GET_OMS_SWLIB_PLUGIN_STATEMENT = "select name from em_swlib_oms_locations where status = 0 and disabled = 0";

	public static final String AGENT_SWLIB_PLUGIN_JAVA_CLASSNAME = "oracle.sysman.swlib.impl.storage.plugin.AGENTStoragePluginImpl";

	public static final String GET_AGENT_SWLIB_PLUGIN_STATEMENT = "select name from em_swlib_agt_locations where status = 0 and is_external = 0";

	/**
	 * A prepared statement with three positional parameters, bound in this order: job type, major
	 * version, minor version (compared with minor_version2). It keeps only top-level executions
	 * (parent_execution_guid is null) with state_type 0 and a status outside the listed codes.
	 */
	public static final String GET_ACTIVE_PROCEDURES_STATEMENT = "select job.job_name jobName, job.job_owner jobOwner "
			+ "from mgmt_job job, em_paf_executions pex, mgmt_job_exec_summary js, mgmt_job_type_info jt, em_paf_states eps where "
			+ "jt.job_type = ? and jt.major_version = ? and jt.minor_version2 = ? and jt.job_type_id = js.job_type_id and "
			+ "job.job_id = js.job_id and pex.execution_guid = js.execution_id and pex.parent_execution_guid is null and "
			+ "pex.execution_guid = eps.execution_guid and eps.state_type = 0 and eps.status not in (5, 6, 7, 9)";

	/**
	 * Returns 1 when the SYSMAN package EM_LCM_ADMIN exists and 0 otherwise. The upper() calls on
	 * the literals make the names match the upper-case dictionary entries.
	 */
	public static final String GET_EM_LCM_USER_COUNT_STATEMENT = "SELECT count (1) from dba_objects WHERE object_name = "
			+ "upper('EM_LCM_ADMIN') AND object_type = upper('PACKAGE') AND owner = upper('SYSMAN')";

	/**
	 * Lists every grantee of OEM_DBA except SYS, so the result can hold any number of rows.
	 */
	public static final String GET_EM_LCM_USER_NAME_STATEMENT = "select grantee  from dba_role_privs where granted_role="
			+ "'OEM_DBA' and grantee not in ('SYS')";

	public static final String GET_EM_LCM_USER_VERSION = "select value from LCM_ADMIN_PROPERTIES where "
			+ "name='LCM_ADMIN_USER_VERSION'";

	/**
	 * JOB_NAME and JOB_OWNER equal the column aliases used in GET_ACTIVE_PROCEDURES_STATEMENT, so
	 * they can be used to read its result set.
	 */
	public static final String JOB_OWNER = "jobOwner";

	public static final String JOB_NAME = "jobName";

	public static final String JOB_TYPE = "jobType";

	public static final String JOB_MAJOR_VERSION = "majorVersion";

	public static final String JOB_MINOR_VERSION = "minorVersion";

	/**
	 * LOG_TAG_START appended to "OUI-" gives "OUI-67000", which is 9 characters long and matches
	 * LOG_TAG_LENGTH.
	 */
	public static final String LOG_TAG = "OUI-67";

	public static final int LOG_TAG_LENGTH = 9;
	
	public static final int LOG_TAG_START = 67000;

	public static final String header = "--------------------------------------------------------------------------------";

	public static final String headerincomp = "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++";

	public static final String headerline = "**********************************************************************************";

	public static final String headersmall_line = "*********"; // 9

	public static final String JAVA_LANG_STRING = "java.lang.String";

	/**
	 * Ends with "=", so the temporary directory path is appended directly to form the JVM_ARGS
	 * assignment.
	 */
	public static final String JVM_JAVA_TMP_DIR = "JVM_ARGS=-Djava.io.tmpdir=";

	public static final String PLATFORM_NAME = "os.platform.name";

	public static final String JDK_UPGRADE_LOC = "jdk.upgrade.loc";

	public static final String ERROR_STREAM = "error.stream";

	public static final String INPUT_STREAM = "input.stream";

	public static final String JAVA_VM_VENDOR = "java.vm.vendor";

	public static final String JAVA_VERSION = "java.version";

	public static final String ERROR = "error";

	public static final String EXCEPTION = "exception";

	public static final String CMD_OPTION_COMMON_END = "_end";

	public static final String CMD_OMSPATCHER = "OMSPatcher";

	public static final String CMD_OPATCH = "OPatch";

	public static final String CMD_OPATCHAUTO = "omspatcher";

	public static final String CMD_OPATCH_SCRIPT = "opatch";

	public static final String CMD_OPATCH_SCRIPT_WIN = "opatch.bat";

	public static final String CMD_OPATCH_NAPPLY = "napply";

	public static final String CMD_APPLY = "apply";

	public static final String CMD_COMMIT = "commit";

	public static final String CMD_SPACE = " ";

	/**
	 * Dashed forms of the option names, ready to be placed on a command line joined with
	 * CMD_SPACE.
	 */
	public static final String OPTION_SILENT = "-silent";

	public static final String OPTION_UPD_SILENT = "-update_silent";

	public static final String OPTION_SKIP_OMS_START = "-skipstartoms";

	public static final String OPTION_SKIP_DOWNTIME = "-skipdowntime";

	public static final String OPTION_SKIP_AUTO_ADDOMS = "-skipautopatch_addoms";

	public static final String OPTION_INVPTRLOC = "-invPtrLoc";

	public static final String OPTION_OH = "-oh";

	public static final String OPTION_BITONLY = "-bitonly";

	public static final String OPTION_BITONLYALLOW = "-bitonlyallow";

	public static final String OPTION_ID = "-id";

	public static final String PS_OBFUSCATION = "PS_OBFUSCATION";

	/**
	 * Each switch is a property name followed by "=true", for example
	 * "OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true". The -D prefix is not included.
	 */
	public static final String CMD_REP_DRIVER_SWITCH = SYSTEM_PROPERTY_CURRENT_OMS_ONLY_REPO_DRIVER_MODE + "=true";

	public static final String CMD_EM_INVOKE_SWITCH = SYSTEM_PROPERTY_INVOKED_FROM_EM + "=true";
	
	public static final String CMD_EM_IGNORE_AUTOMATION = SYSTEM_PROPERTY_IGNORE_AUTOMATION + "=true";
	

	public static final String CMD_EM_TREAT_SINGLE_OMS = SYSTEM_PROPERTY_TREAT_AS_SINGLE_OMS + "=true";

	public static final String OMS_PHBASEFILE_CMD_OPTION = "-phbasefile";

	public static final String OMS_ANALYZE_CMD_OPTION = "-analyze";

	/**
	 * The literal text "NULL", which is distinct from a Java null reference.
	 */
	public static final String NULL_SYSTEM_PATCH_ID = "NULL";

	public static final String OUI_IS_NEXT_GEN = "isNextGen";

	public static final String CMD_OPTION_CERTPATH = "custCertPath";
	
	public static final String SUPPORTED_DB_VERSION = "19.0.0.0.0";
	
	public static final String SUPPORTED_DB_SUB_VERSION = "19.11.0.0.0";
	
	public static final String SUPPORTED_DB_SUB_VERSION_1912 = "19.12.0.0.0";
	

	public static final String DB_VERSION_1918 = "19.18";


    /**
     * Prompt text that goes with DB_VERSION_1918; it ends with a question and no trailing newline.
     */
    public static final String ONEOFF_APPLIED_ON_1918 = "The repository DB version is 19.18. Ensure you have applied the one-off patch 35046819 to the repository DB before proceeding.\n"
            + "Do you want to Proceed (Y/N)?:";


	public static final String WIN_RCU_PATCH = "33053642";

	/**
	 * Not final: getJavaVersionCommand reads it at call time, so any reassignment changes every
	 * later command.
	 */
	public static String OMS_JAVA_EXEC_LOC = "oracle_common" + File.separator + JDK_DIRECTORY + File.separator
			+ "bin" + File.separator + "java";

	public static final String MLRBUG1 = "32720458";

	public static final String MLRBUG2 = "33607709";

	// JDBC patch requirement key -> description shown to the user
	static Map<String, String> bugsMap = new HashMap<>();

	static {
		// The MLRBUGS text is built from MLRBUG1 and MLRBUG2 in the same way as JDBC_MLR_Patch,
		// but the two are assembled separately, so a wording change has to be made in both. The
		// map is mutable and visible to the whole package.
		bugsMap.put("MLRBUGS", "MLR patch 35430934(or its superset),which includes bugs " + MLRBUG1 + " and " + MLRBUG2);
		bugsMap.put("34153238", "Patch 34153238");
		bugsMap.put("31657681", "Patch 31657681");
		
	}

	public static final String LOCK_STATUS = "lockStatus";

	public static final String LOCK_NUM = "lockNum";

	public static final String NZDT = "NZDT";

	public static final String NON_NZDT = "NON_NZDT";

	public static final int PATCH_CLIENT_ID = 1;

	/**
	 * Returns rows only when an object named EM_LCMLOCK_UTIL is visible; with select *, callers
	 * only test whether any row came back.
	 */
	public static final String PACKAGE_QUERY = "select * from all_objects where object_name='EM_LCMLOCK_UTIL'";

	/**
	 * The same four suffixes that getLCMLockSqlFiles appends. Each starts with "/", which is the
	 * form getSqlFiles needs.
	 */
	public static final String LCM_UPGRADE = "/sysman/admin/emdrep/sql/emregistry/13.5.0.v/13.5.0.1/em_lcm_util_schema_upgrade.sql";

	public static final String LCM_UPGRADE_EVS = "/sysman/admin/emdrep/sql/emregistry/13.5.0.v/13.5.0.1/em_lcm_util_schema_upgrade_evs.sql";

	public static final String LCM_PKG_BODY = "/sysman/admin/emdrep/sql/emregistry/latest/emlcm_lock_util_pkgbody.sql";

	public static final String LCM_PKG_DEF = "/sysman/admin/emdrep/sql/emregistry/latest/emlcm_lock_util_pkgdef.sql";

	/**
	 * Digits, underscore, dollar, space and hash may not start a name. CHARS_ALLOWED lists the
	 * full permitted set, which also includes space.
	 */
	public static final String FIRST_CHARS_NOT_ALLOWED = "0123456789_$ #";

	public static final String CHARS_ALLOWED = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ #$";

	public static final String PREDOWNTIME_FAILURE = "Pre-downtime failed";

	public static final String PREDOWNTIME_COMPLETE = "Pre-downtime completed";

	public static final String UPDATE_PENDING = "Update (Downtime) operation pending";

	public static final String UPDATE_FAILED = "Update (Downtime) operation failed";

	/**
	 * Three numbered lines meant to be shown together in order, UPDATE_MSG_1 to UPDATE_MSG_3.
	 */
	public static final String UPDATE_MSG_1 = "1. The update operation will bring down the OMS(s), at which point we will "
			+ "prompt you to backup the repository DB, which is mandatory.";

	public static final String UPDATE_MSG_2 = "2. It's important to take a backup while the OMS(s) are down, so keep the backup steps handy.";

	public static final String UPDATE_MSG_3 = "3. If the update operation fails, you can restore the database from a backup to bring the EM system up for monitoring.";
	
	/**
	 * Asked before the update starts; DB_PROMPT_INITIAL_NO is the message for a No answer, and its
	 * text states the system was left untouched.
	 */
	public static final String DB_PROMPT_INITIAL = "If repository DB backup cannot be taken during the 'update' operation, then reschedule your patching again. Do you want to continue (Y/N)?";
	
	public static final String DB_PROMPT_INITIAL_NO = "omspatcher has not altered the system. Keep the repository backup steps ready and then re-run the 'omspatcher update' command.";
	
	/**
	 * Multi-line prompt asked while the OMS instances are down. Its N branch leads to the two
	 * options in DB_BACKUP_OPTION1 and getDbBackupOption2Msg.
	 */
	public static final String DB_BACKUP_PROMPT = "The OMS(s) are down. Take a backup of the repository DB now\n" 
							+" Press 'Y' = Once you are done with repository DB backup.\n" 
							+" Press 'N' = For omspatcher to list the available options.\n"
							+" Do you want to continue (Y/N)?";
	
	/**
	 * The leading newline separates this option from the prompt printed before it.
	 */
	public static final String DB_BACKUP_OPTION1 = "\nOption1: If you have the steps to backup the repository DB then take the backup, "
											+ "come back and use the 'omspatcher resume' command to resume the update operation to complete the patching.";

	public static final String EDITION_PREFIX = "EM135RU5RPU";
	
	public static final String RU_SUP_VERSION = "13.5.0.3";
	
	/**
	 * The pass and fail texts go with the minimum-version check against RU_SUP_VERSION. The fail
	 * text spans two lines, with its recommendation on the second.
	 */
	public static final String RU_MIN_VERSION_PASS = "The minimum Release Update (RU) RU03 check PASSED for applying this patch in RPU mode.";
	
	public static final String RU_MIN_VERSION_FAIL = "The minimum Release Update (RU) check failed for applying this patch in RPU mode.\n"
													+ "Recommended action: If you wish to apply this patch in RPU mode, ensure your OMS is patched with at least RU03";


	public static final String ADD_OMS_STATUS_WINDOWS_MSG = "The '-addomstatus' parameter to the omspatcher command is not "
			+ "supported on Windows platform. Use the normal omspatcher lspatches command to check the status.";

	public static final String ADD_OMS_STATUS_PATCH_FAILED_MSG = "The '-addomsstatus' parameter is not a valid option because "
			+ "the patching on primary OMS is failed. Use the normal omspatcher status command to check the patching status.";
	
	public static final String ADD_OMS_STATUS_BCKWRD_COMP_MSG = "The 'addomsstatus' parameter option in omspatcher utility is valid only "
			+ "for multi-OMS setup when applying RU99 or later RUs. Use this parameter to check the status of an additional "
			+ "OMS in a multi-OMS environment after applying an RU.";
	
	public static final String ADD_OMS_STATUS_SKPATPTCH_MSG = "The '-addomsstatus' parameter is not a valid option because "
			+ "the patching on primary OMS is executed with skipautopatch_addoms flag. Use the normal omspatcher lspatches command to check the status.";

	/**
	 * Uses File.separator, so the command shown reads "OMSPatcher/omspatcher status -addomsstatus"
	 * on Unix, with a backslash on Windows.
	 */
	public static final String ADD_OMS_STATUS_MSG = "\nSuccessfully completed Primary OMS patching. The EM console will be "
			+ "accessible, however, to fully monitor and utilize all features you must wait until all other additional OMSs are patched.\n"
			+ "Run 'OMSPatcher" + File.separator + "omspatcher status -addomsstatus' from omshome for multioms patching status";

	/**
	 * Paths relative to the home, beginning with "/", which is the form getSqlFiles expects.
	 */
	public static final String EMLCM_ADMIN_TABLE = "/OMSPatcher/adminConfig/emlcm_admin_tables.sql";

	public static final String EMLCM_ADMIN_PKGDEF = "/OMSPatcher/adminConfig/emlcm_admin_pkgdef.sql";

	public static final String EMLCM_ADMIN_PKGBODY = "/OMSPatcher/adminConfig/emlcm_admin_pkgbody.sql";

	public static final String START_OP = "startOP";

	public static final String END_OP = "endOP";
	
	public static final String AIX64_PLATFORM = "aix64";
	
	/**
	 * The wording assumes the user name is prefixed, since the text starts with a lower-case
	 * "user".
	 */
	public static final String LCM_USER_PWD_PLOICY_MSG = "user password did not meet the requirements of the Oracle's password policy. "
											+ "Password must contain at least 8 characters, begin with a letter, include at least one numeric value "
											+ "and can contain one of the special characters $#_";
											
	public static final String SYS_USER_PWD_POLICY_MSG = "\n\nA valid password must be specified. Password should be alpha numeric only and can " 
											+ "contain the following special characters: $, # , _ .\n"
											+ "Password should not start with a number or a special character.\n";
	
	public static final String EM_PATCH_RUN_SQLS_XML = "emPatchRunSqls.xml";
	
	public static final String EXECUTE_POSTOP_SQL = "-excute_postop_sql";
	
	public static final String JDBCPatch_Common_errorMsg = "Apply the 12.2.1.4.0 version of the following JDBC Patch(es) on OMS Home before proceeding with patching.";

	public static final String JDBC_MLR_Patch = "MLR patch 35430934(or its superset),which includes bugs " + MLRBUG1 + " and " + MLRBUG2;
	
	/**
	 * A yes/no prompt; JDK_UPGRADE_PROMPT_NO is the No-answer text and names the -jdk_update
	 * option that CMD_OPTION_JDK_UPGRADE spells without the dash.
	 */
	public static final String JDK_UPGRADE_PROMPT = "The JDK is not as per recommended version. Do you want to continue (Y/N)?";

	public static final String JDK_UPGRADE_PROMPT_NO = "Omspatcher has not altered the system. Pass the -jdk_update <JDK_LOC> argument to update the JDK.";

	/**
	 * Four lines, each ending in a newline, listing the steps in the order they must be followed.
	 */
	public static final String OPATCH_UPGRADE_MSG = "Exiting from this apply session as we see the OMS Opatch version is not latest as needed to apply this patch. Perform the below actions.\n"
			+ "Get the Opatch zip from the patch location.\n"
			+ "Use the above Opatch zip and run appropriate opatch upgrade command to upgrade the Opatch in OMS.\n"
			+ "Run the same omspatcher apply -spb_patch command again to complete the patching process.\n";
	
	/**
	 * OPatchOMSEnv.getOriginalCommand is read once, during class initialisation. If the command is
	 * set later, this and the other messages built the same way keep the earlier value.
	 */
	public static final String WINDOWS_ADD_OMS_APPLY_MSG = "If the OMS system is a multi-oms setup, please stop the agent and run "
			+ "the command 'omspatcher " + OPatchOMSEnv.getOriginalCommand() + "' on add oms'es to do the patching.";

	/**
	 * Starts with a newline and quotes the original command captured at class initialisation.
	 */
	public static final String HOLISTIC_PATCHING_FAILED_MSG = "\nFailed to execute some of the oms operations. Please refer "
			+ "log file(s) for details.\nAfter resolving the issues, please run the command 'omspatcher "+ OPatchOMSEnv.getOriginalCommand() 
			+ "' to apply the patches.";

	/**
	 * Appends "-property_file <FILE_LOC>" directly after the captured original command inside the
	 * quoted command text.
	 */
	public static final String HOLISTIC_PATCHING_FAILED_PROPERTY_FILE_MSG = "\nFailed to execute some of the oms operations. Please refer "
			+ "log file(s) for details.\nAfter resolving the issues, please run the command 'omspatcher " + OPatchOMSEnv.getOriginalCommand() 
			+ "-property_file <FILE_LOC>' to apply the patches.";

	public static final String WINDOWS_OMS_START_FAILED_MSG = "Please start the oms and agent manually after resolving "
			+ "issues.";

	public static final String LINUX_OMS_START_FAILED_MSG = "Please start the oms manually after resolving "
			+ "issues.";

	/**
	 * The Windows form also asks to stop the agent; ADD_OMS_ROLLBACK_MSG asks only to stop the
	 * OMS.
	 */
	public static final String ADD_OMS_ROLLBACK_MSG_WINDOWS = "If the OMS system is a multi-oms setup, please stop the oms, agent and run "
			+ "the command 'omspatcher " + OPatchOMSEnv.getOriginalCommand() + "' on add oms'es to rollback the patches.";

	public static final String ADD_OMS_ROLLBACK_MSG = "If the OMS system is a multi-oms setup, please stop the oms and run "
			+ "the command 'omspatcher " + OPatchOMSEnv.getOriginalCommand() + "' on add oms'es to rollback the patches.";
    
    /**
     * Four-line yes/no prompt; OMS_BACKUP_PROMPT_NO is the No-answer text, which quotes the
     * original command captured when the class was initialised.
     */
    public static final String OMS_BACKUP_PROMPT = "Have you taken the back up of OMS\n"
			+"'Y' = You confirm that OMS has been backed up.\n"
			+"'N' = Patching will terminate and you can take the back up of oms.\n"
			+"Do you want to continue (Y/N)?";
    
    public static final String OMS_BACKUP_PROMPT_NO = "omspatcher has not altered the system. Take the oms backup and then re-run the 'omspatcher " 
    									+ OPatchOMSEnv.getOriginalCommand() + "' command.";
}
