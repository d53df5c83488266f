/*
 * Runs the prerequisite checks that must pass before a bundle patch is applied to an OMS home.
 * performSpbPrereqs checks that the patch content files exist, compares the bundle's sub-patch ids
 * with the patches already applied, and can check the shared patch location. It then loads the
 * minimum versions from the bundle properties file, enforces the OMSPatcher and RU minimums, and
 * on aix64 checks the JDK vendor, platform and version against the JSON file. All results live in
 * static fields, so call order matters: loadSPBProperties before any minimum-version comparison,
 * getJavaProperties before formatJdkVersion, and unzipOpatch (reached through
 * validateOpatchVersion) before validateOpatchUpgrade, which needs opatchNumber.
 */
package oracle.opatchauto.oms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Holds only static methods and static state, so values parsed by one call stay visible to every
 * later call in the same process.
 */
public class OMSSPBPrerequisiteUtil {

    private static final String FS           = File.separator;
    private static int count                 = 0;
    private static String fileNameToSearch;
    private static List<String> result       = new ArrayList<>();
    private static Gson gson                 = new Gson();
    /**
     * Taken from SPB_SUPPORTED_RELEASE; used as the top-level key when validateJdkVersion searches
     * the JDK JSON file.
     */
    private static String fmwVersion;
    /**
     * Set by getJavaProperties only while still null, so the first matching output line wins.
     */
    private static String inputVendor;
    /**
     * Read from os.platform.name; it decides whether the aix64-only steps run and is the key used
     * in checkForPlatform.
     */
    public static String inputPlatform;
    /**
     * Raw java.version value; formatJdkVersion splits it into inputVersion and release.
     */
    private static String inputJavaVer;
    private static String inputVersion;
    /**
     * Starts at -1, meaning no release number has been parsed; formatJdkVersion sets it to 0 or
     * higher.
     */
    private static long release              = -1;
    private static String minOpatchVersion;
    /**
     * OPatch version found in the OMS home by validateOpatchVersion; validateOpatchUpgrade
     * compares it with maxOpatchVersion.
     */
    private static String inputOpatchVersion;
    /**
     * Set to true either when the home's OPatch is below the minimum or when it is below the
     * bundled OPatch; nothing in this class sets it back to false.
     */
    public static boolean upgradeOpatchFlag  = false;
    /**
     * Version of the OPatch shipped inside the patch, parsed from the output of the max-version
     * command.
     */
    private static String maxOpatchVersion;
    private static String minOmspatcherVersion;
    private static String inputOmspatcherVersion;
    /**
     * Name of the first entry in the unzipped OPatch directory, passed to the max-version command.
     */
    public static String opatchNumber;
    private static boolean userPropFile      = true;
    /**
     * Stays "NA" unless a JDK upgrade was requested on aix64, in which case jdk.upgrade.loc
     * replaces it.
     */
    public static String jdkUpgradeLoc       = "NA";
    /**
     * Text after the first '=' in install/version.txt, compared with minOmsRuVersion.
     */
    private static String omsRuVersion;
    private static String minOmsRuVersion;

    /**
     * Runs the checks in a fixed order, and each failure throws. Patch content files come first,
     * then applied patches, then the shared location, then the bundle properties and the version
     * minimums, and on aix64 the JDK. A run where every sub-patch is already applied ends the
     * process inside checkForAvailablePatches instead of returning.
     */
    public static void performSpbPrereqs(String oracleHomePath , OPatchPatch[] patches) throws Exception
    {
        try
        {
            OLogger.println("Performing prerequisites.....");
            // The OMSPatcher version comes from the patching session and must already be set
            // there, because it is compared with the bundle minimum below.
            inputOmspatcherVersion =  OMSSPBPatchingSession.omspatcherVersion;
            Properties p = OPatchOMSEnv.getOPatchProperties();
            inputPlatform = p.getProperty("os.platform.name");
            OPatchAutoLogger.println("Input platform is "+ inputPlatform);
            //patch content check
            patchContentCheck(oracleHomePath);
            // With no patches passed in, the applied-patch comparison is only logged as skipped,
            // so the run cannot end early as "already applied".
            if(patches == null || patches.length == 0)
                OPatchAutoLogger.println("The prereq to check for applied patches was not run");
            else
                checkForAvailablePatches(oracleHomePath, patches);

            //patch loc check
            if(OPatchOMSEnv.isMultiOMSEnv() && !OMSUtil.isWindows() && !OPatchOMSEnv.isSkipAutoPatchAddOMS() && !OPatchOMSEnv.isBitOnly())
                checkPatchLocForShared(oracleHomePath);

            // Only a JDK upgrade on aix64 reads jdk.upgrade.loc; on other platforms jdkUpgradeLoc
            // keeps "NA".
            if(OPatchOMSEnv.isJdkUpgrade() && inputPlatform.equalsIgnoreCase("aix64"))
            {
                jdkUpgradeLoc = p.getProperty("jdk.upgrade.loc");
                OPatchAutoLogger.println("JDK Upgrade location is "+ jdkUpgradeLoc);
            }

            // Must run before the comparisons below, because it fills minOmspatcherVersion and
            // minOmsRuVersion.
            loadSPBProperties(oracleHomePath);
            OLogger.println("\nLoaded SPB properties successfully\n");

            // Only a result below zero (env lower than the minimum) fails; an equal version
            // passes.
            if(OMSSessionHelper.compareVersions(inputOmspatcherVersion, minOmspatcherVersion) < 0)
            {
                OPatchAutoLogger.println("The Env Omspatcher version " + inputOmspatcherVersion + " is lower as compared to Min Omspatcher version " + minOmspatcherVersion);
                throw new RuntimeException("The Env Omspatcher version " + inputOmspatcherVersion + " is lower as compared to Min Omspatcher version " + minOmspatcherVersion);
            }
            else
                OPatchAutoLogger.println("The Env Omspatcher version " + inputOmspatcherVersion + " is as per the Min Omspatcher version " + minOmspatcherVersion);

            //RU version is read from install/version.txt, taking the text after '='
            String versionFile = oracleHomePath + File.separator + "install" + File.separator + "version.txt";
            // A missing version.txt is reported as a failed RU check with the same message as a
            // version that is too low.
            if(!(new File(versionFile).exists()))
            {
                OPatchAutoLogger.println("The minimum Release Update (RU) check failed for applying the given holistic patch.\nRecommended action: If you wish to apply this holistic patch, ensure your OMS is patched with at least "+ minOmsRuVersion);
                throw new RuntimeException("The minimum Release Update (RU) check failed for applying the given holistic patch.\nRecommended action: If you wish to apply this holistic patch, ensure your OMS is patched with at least "+ minOmsRuVersion);
            }
            omsRuVersion = OMSSessionHelper.readFile(versionFile);
            // For a line such as key=value this keeps value. If there is no '=', indexOf returns
            // -1, the start index becomes 0, and the whole text is kept.
            omsRuVersion = omsRuVersion.substring(omsRuVersion.indexOf("=") + 1);
            if(OMSSessionHelper.compareVersions(omsRuVersion , minOmsRuVersion) < 0)
            {
                OPatchAutoLogger.println("The minimum Release Update (RU) check failed for applying the given holistic patch.\nRecommended action: If you wish to apply this holistic patch, ensure your OMS is patched with at least "+ minOmsRuVersion);
                throw new RuntimeException("The minimum Release Update (RU) check failed for applying the given holistic patch.\nRecommended action: If you wish to apply this holistic patch, ensure your OMS is patched with at least "+ minOmsRuVersion);
            }
            else
                OPatchAutoLogger.println("The minimum Release Update (RU) check passed for applying the given holistic patch. Minimum OMS RU Version is " + minOmsRuVersion);

            // getJavaProperties must come before validateJdkVersion, because it fills inputVendor
            // and inputJavaVer, which formatJdkVersion and the JSON lookups read.
            if(inputPlatform.equalsIgnoreCase("aix64"))
            {
                getJavaProperties(oracleHomePath);
                OLogger.println("\nLoaded Java properties successfully\n");
                OPatchAutoLogger.println("Loaded Java properties successfully");
                validateJdkVersion();
                OLogger.println("JDK Version has been validated successfully\n");
                OPatchAutoLogger.println("JDK Version has been validated successfully");
            }
        }catch (Exception e) {
            // The exception is logged and then rethrown unchanged, so callers still see the
            // original type and message.
            OPatchAutoLogger.println("The exception is " + e);
            throw e;
        }
    }

    /**
     * Shows the additional OMS hosts that will be patched and checks whether the patch location
     * lies under a software library base path. It then asks the user to confirm. A location
     * outside the library only prints a warning; declining the prompt is what stops the run.
     */
    public static void checkPatchLocForShared(String oracleHomePath) throws Exception
    {
        String patchLocation = OPatchOMSEnv.getPatchloc();
        String swLibLoc;
        String str;

        OMSSessionHelper.getAgentsOnOmsStatus();

        //Always specify -ignore-swlib-path if the swlib path is not shared across all oms hosts
        OLogger.println("\n****************************************");
        // The heading is printed only when at least one of the active or inactive host lists is
        // non-empty.
        if((OPatchOMSEnv.getActiveHosts().length() > 0) || (OPatchOMSEnv.getInActiveHosts().length()) > 0)
            OLogger.println("The below additional oms will be patched along with the primary oms  : ");
        if(OPatchOMSEnv.getActiveHosts().length() > 0)
            OLogger.println(OPatchOMSEnv.getActiveHosts());
        if(OPatchOMSEnv.getInActiveHosts().length() > 0)
            OLogger.println(OPatchOMSEnv.getInActiveHosts());
        if(!(OPatchOMSEnv.isIgnoreSwLib())){
            // The query result is turned into one string and split on ':'. An empty result gives
            // no tokens, so isSharedLoc stays false and the warning is printed.
            swLibLoc = OMSSessionHelper.executeQuery("(select BASE_PATH from em_swlib_oms_locations) union (select BASE_PATH from em_swlib_agt_locations)").toString();
            StringTokenizer strToken = new StringTokenizer(swLibLoc, ":");
            str=null;
            boolean isSharedLoc = false;
            while(strToken.hasMoreTokens()){
                str = strToken.nextToken();
                // This is a substring test, not a prefix test. For example, base path /u01/swlib
                // matches patch location /u01/swlib/p1, and so would any location that contains
                // that text anywhere.
                if(patchLocation.indexOf(str)>-1) {
                    isSharedLoc = true;
                    break;
                }
            }
            if(!isSharedLoc)
                OLogger.println("The software library configured location: "+swLibLoc+" The patch location "+patchLocation+" is not staged in the software library. \n"+
                        "Ensure the patch location : '"+patchLocation+"' is available in the software library or shared mount point that is accessible from all the additional OMS instances.");
        }else
            OPatchOMSEnv.setSwLibLocError("Make sure the patchlocation : "+patchLocation+" is accesible from all the additional omses");

        // Prints the stored software library message when one is set, such as the one set just
        // above when the software library check is ignored.
        if(OPatchOMSEnv.getSwLibLocError().length() > 0)
            OLogger.println(OPatchOMSEnv.getSwLibLocError());

        OLogger.println("****************************************\n");
        // The prompt defaults to yes. A "no" answer throws ExitOPatchautoException with an empty
        // message, which ends the prerequisites.
        if(!OPatchOMSEnv.proceedWithOperationDefaultYes(new StringBuffer("")))
            throw new ExitOPatchautoException("");

    }

    /**
     * Compares the patches already in the home with the bundle's sub-patch list. Each applied id
     * is removed from the list, so whatever is left is what will still be applied. If the list
     * becomes empty, every sub-patch is already applied and the process exits with status 0. An
     * empty or missing list is treated as an error.
     */
    public static void checkForAvailablePatches(String oracleHomePath, OPatchPatch[] patches) throws Exception
    {
        OPatchAutoLogger.println("The Active Patches length is "+patches.length);

        //saving the patchids in a file
        OMSUtil.createAbsPathPatchListFile(oracleHomePath);

        // getSpbPatchIds returns an empty list rather than null on an empty file, so an empty file
        // ends in the exception below.
        List<String> spbPatchList = getSpbPatchIds(oracleHomePath);
        String absPathOfPostPatch = StringConstants.getAbsPostPatchPath();
        // When the post patch id is null, the run only logs it, and isPostPatchApplied is never
        // set here.
        String postPatchId = OMSUtil.getPatchId(absPathOfPostPatch);

        if(postPatchId == null){
            OPatchAutoLogger.println("The post patch does not exists");
        }

        if((spbPatchList != null) && (spbPatchList.size() != 0)){
            StringBuilder sb = new StringBuilder("");
            for(int j=0; j<patches.length; j++){
                String patchID = patches[j].getPatchId();
                // Matching is exact string equality on trimmed ids. A duplicate id in the list
                // loses only one copy per remove, so the list never empties and the early exit
                // cannot happen.
                if(spbPatchList.contains(patchID)){
                    //Remember whether the post patch is already applied
                    if(postPatchId != null && patchID.equals(postPatchId)){
                        OMSSPBPatchingSession.isPostPatchApplied = true;
                    }
                    sb.append(patchID + " ");
                    // Removing applied ids as they are found is what leaves spbPatchList holding
                    // only the unapplied ids printed later.
                    spbPatchList.remove(patchID);
                    // For example, with a list of 101 and 102 and both installed, the second
                    // removal empties the list and this branch runs.
                    if(spbPatchList.size() == 0){
                        OLogger.println("\nThe following sub-patches are already applied to the OMS system:\n");
                        OLogger.println(sb.toString() + "\n");
                        OPatchAutoLogger.println("The following sub-patches are already applied to the OMS system:");
                        OPatchAutoLogger.println(sb.toString());
                        OLogger.warn(OLogger.getString("OUI-68044", new Object[] { OPatchOMSEnv.getPatcher() , OPatchOMSEnv.getProd()}));
                        OPatchAutoLogger.println(OLogger.getString("OUI-68044", new Object[] { OPatchOMSEnv.getPatcher() , OPatchOMSEnv.getProd()}));
                        OPatchOMSEnv.setOpatchExitCode(0);
                        // System.exit ends the JVM here, so the OMSPatcher, RU and JDK checks in
                        // performSpbPrereqs never run for a fully applied bundle.
                        System.exit(0);
                    }
                }
            }

            // An empty builder means no installed patch matched any sub-patch, so nothing is
            // listed.
            if(sb.toString().equals("")){
                OPatchAutoLogger.println("None of the input patches are present in the OMS system");
            }
            else{
                OLogger.println("\nThe following sub-patches are already applied to the OMS system:\n");
                OLogger.println(sb.toString() + "\n");
                OPatchAutoLogger.println("The following sub-patches are already applied to the OMS system:");
                OPatchAutoLogger.println(sb.toString());

                StringBuilder unAppliedPatches = new StringBuilder("");
                // After the removals above, only the ids not found among the installed patches
                // remain here.
                spbPatchList.forEach(str ->
                        unAppliedPatches.append(str + " ")
                );
                OLogger.println("\nThe following sub-patches will be applied to the OMS system:\n");
                OLogger.println(unAppliedPatches.toString() + "\n");
                OPatchAutoLogger.println("The following sub-patches will be applied to the OMS system:");
                OPatchAutoLogger.println(unAppliedPatches.toString());
            }

        }
        else
        {
            // Reached when the list read from the rollback patch list file is empty.
            OPatchAutoLogger.println("There was an exception while getting the spb patch ids");
            throw new RuntimeException("There was an exception while getting the spb patch ids");
        }

    }

    /**
     * Reads the rollback patch list file one id per line. Each line, blank ones included, is
     * trimmed and added as one entry in file order. Any IOException, including a missing file, is
     * rethrown as a RuntimeException that names the file path.
     */
    public static List<String> getSpbPatchIds(String oracleHomePath) throws Exception
    {
        String patchListFileLoc = StringConstants.getRollbackPatchListFile();
        List<String> spbPatchList = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(patchListFileLoc));
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                spbPatchList.add(line);
                line = reader.readLine();
            }
            reader.close();
        }
        catch (IOException e) {
            throw new RuntimeException("Error in:" + patchListFileLoc + " " + e.getMessage());
        }

        return spbPatchList;
    }

    /**
     * Merges patchMap into the stack patch map properties file. Existing keys not in patchMap are
     * kept, and keys in patchMap overwrite existing values of the same name.
     */
    public static void updateStackPatchMasterList(Map<String,String> patchMap , String oracleHomePath) throws Exception
    {
        Properties newPatchMap = new Properties();

        File spbListFile = new File(StringConstants.getStackPatchMapFile(oracleHomePath));
        // When the file does not exist yet, merging starts from an empty map, and the
        // FileOutputStream below creates the file.
        if(spbListFile.exists()){
            FileInputStream fileIn = new FileInputStream(spbListFile);
            newPatchMap.load(fileIn);
            fileIn.close();
        }

        for(Map.Entry<String, String> e : patchMap.entrySet()){
            newPatchMap.setProperty(e.getKey(), e.getValue());
        }

        // The whole file is rewritten with the merged map.
        FileOutputStream fileOut = new FileOutputStream(spbListFile);
        newPatchMap.store(fileOut,null);
        fileOut.close();
    }

    /**
     * Checks the two files every later check depends on. The properties file is checked first, so
     * when both are missing only its error is reported.
     */
    public static void patchContentCheck(String oracleHomePath) throws Exception
    {
        File patchPropertyFile = new File(StringConstants.getSPBPropertiesFile());
        File jdkJsonFile = new File(StringConstants.getJdkJsonFile());

        if(!(patchPropertyFile.exists())){
            OPatchAutoLogger.println("SPB Patch content is not as per standards...cannot find spbat-bundle.properties....Exiting");
            throw new RuntimeException("\nSPB Patch content is not as per standards...cannot find spbat-bundle.properties....Exiting");
        }
        if(!(jdkJsonFile.exists())){
            OPatchAutoLogger.println("SPB Patch content is not as per standards...cannot find spb_jdk_info.json...Exiting");
            throw new RuntimeException("\nSPB Patch content is not as per standards...cannot find spb_jdk_info.json...Exiting");
        }
    }

    /**
     * All four keys must be present, or the method throws before any field is assigned, which
     * leaves those fields with their earlier values. A key given with an empty value still passes,
     * because Properties returns an empty string, not null.
     */
    public static void loadSPBProperties(String oracleHomePath) throws Exception
    {
        FileInputStream fis = new FileInputStream(new File(StringConstants.getSPBPropertiesFile()));
        Properties props = new Properties();
        props.load(fis);
        fis.close();

        if(props.getProperty("SPB_SUPPORTED_RELEASE") == null || props.getProperty("SPB_MIN_OPATCH_VERSION") == null
                || props.getProperty("SPB_MIN_OMSPATCHER_VERSION") == null || props.getProperty("SPB_MIN_OMS_RU_VERSION") == null)
        {
            OPatchAutoLogger.println("The property file spbat-bundle.properties is not as per standards and does not contain necessary information to proceed further...Exiting");
            throw new RuntimeException("\nThe property file spbat-bundle.properties is not as per standards and does not contain necessary information to proceed further...Exiting");
        }

        fmwVersion = props.getProperty("SPB_SUPPORTED_RELEASE");
        OPatchAutoLogger.println("Fmw version has been set " + fmwVersion);
        minOpatchVersion = props.getProperty("SPB_MIN_OPATCH_VERSION");
        OPatchAutoLogger.println("Min Opatch version has been set " + minOpatchVersion);
        minOmspatcherVersion = props.getProperty("SPB_MIN_OMSPATCHER_VERSION");
        OPatchAutoLogger.println("Min OMSPatcher version has been set " + minOmspatcherVersion);
        minOmsRuVersion = props.getProperty("SPB_MIN_OMS_RU_VERSION");
        OPatchAutoLogger.println("Min OMS version :: " + minOmsRuVersion);
    }

    /**
     * Runs the java version command and scans its error stream for the vendor and version lines.
     * For example, a line "java.vm.vendor = Example Corp" is split on '=' and becomes "Example
     * Corp". Both values must be found, or the method throws.
     */
    public static void getJavaProperties(String oracleHomePath) throws Exception
    {
        String javaPropsCmd = StringConstants.getJavaVersionCommand(oracleHomePath);
        Map<String,BufferedReader> outputMap = OMSUtil.getCommandOutput(javaPropsCmd);
        // Only the error stream is read; when the map has no error stream the method throws right
        // away.
        BufferedReader buf = outputMap.get("error.stream");
        if(buf != null)
        {
            String line = "";
            while((line = buf.readLine()) != null)
            {
                OPatchAutoLogger.println(line);
                if(inputVendor==null && line.contains("java.vm.vendor")){
                    String[] arr1 = line.trim().split("=");
                    inputVendor = arr1[1].trim();
                    OPatchAutoLogger.println("Input vendor is set " + inputVendor);
                }
                // This is a contains test, so a line such as java.version.date would also match.
                // Only the first matching line is used, because of the null check.
                if(inputJavaVer==null && line.contains("java.version")){
                    String[] arr1 = line.trim().split("=");
                    inputJavaVer = arr1[1].trim();
                    OPatchAutoLogger.println("Input java version is set " + inputJavaVer);
                }
            }

            if (inputVendor==null || inputJavaVer==null){
                OPatchAutoLogger.println("Could not get either vendor/version from java properties");
                throw new RuntimeException("\nCould not get either vendor/version from java properties");
            }
        }
        else
        {
            OPatchAutoLogger.println("There was an error while getting java version properties");
            throw new RuntimeException("\nThere was an error while getting java version properties");
        }
    }

    /**
     * Splits inputJavaVer into a main version and a numeric release. Examples: "1.8.0_311" gives
     * 1.8.0 and 311; "1.8.0" gives 1.8.0 and 0; "11.0.12" gives 11.0 and 12. A release that is not
     * a plain number makes Long.parseLong throw NumberFormatException.
     */
    public static void formatJdkVersion() throws Exception
    {
        OPatchAutoLogger.println("Formatting the jdk version");
        // The -hp-ux suffix is removed first, so a value like 1.8.0_311-hp-ux parses as release
        // 311.
        if(inputJavaVer.contains("-hp-ux"))
        {
            OPatchAutoLogger.println("The version has hp-ux....removing the characters..");
            inputJavaVer = inputJavaVer.replace("-hp-ux", "").trim();
            OPatchAutoLogger.println("Java version after removing characters " + inputJavaVer);
        }


        //1.8.0_311 -> version 1.8.0, release 311
        //1.8.0.5 -> version 1.8.0, release 5
        if(inputJavaVer.startsWith("1."))
        {
            if(inputJavaVer.contains("_"))
            {
                String[] arr1 = inputJavaVer.split("_");
                // The underscore form must split into exactly two parts, so text such as
                // 1.8.0_311_01 is rejected.
                if(arr1.length!=2){
                    OPatchAutoLogger.println("Java version for version '8 or lower' is not as per standards");
                    throw new RuntimeException("\nJava version is not as per standards");
                }
                inputVersion = arr1[0].trim();
                release = Long.parseLong(arr1[1].trim());
            }
            else
            {
                String[] arr1 = inputJavaVer.split("\\.");
                // The dotted 1.x form must have three or four parts. Three parts means release 0
                // and the whole string as the version.
                if(arr1.length != 3 && arr1.length != 4){
                    OPatchAutoLogger.println("Java version with dot seperated is not as per standards");
                    throw new RuntimeException("\nJava version is not as per standards");
                }
                if(arr1.length == 3){
                    release=0;
                    inputVersion = inputJavaVer;
                }
                else{
                    release = Long.parseLong(arr1[3].trim());
                    inputVersion = String.join(".", Arrays.copyOf(arr1, arr1.length-1));
                }

            }
        }
        else //three-part versions such as 9.0.1
        {
            String[] arr1 = inputJavaVer.split("\\.");
            if(arr1.length != 3){
                OPatchAutoLogger.println("Java version for version '9 or higher' is not as per standards");
                throw new RuntimeException("\nJava version is not as per standards");
            }
            release = Long.parseLong(arr1[2].trim());
            inputVersion = String.join(".", Arrays.copyOf(arr1, arr1.length-1));
        }
        OPatchAutoLogger.println("Input version is " + inputVersion);
        OPatchAutoLogger.println("Input release is " + release);
        if(inputVersion == null && release == -1){
            OPatchAutoLogger.println("Could not segregate main version and release from input java version");
            throw new RuntimeException("\nCould not segregate main version and release from input java version");
        }
    }

    /**
     * Parses the JDK info JSON and walks it by key. The top-level key is fmwVersion and holds an
     * array of vendor objects. Each vendor key holds an array of platform objects, each platform
     * key holds an array of version objects, and each version key holds an object with
     * min_version. Example shape: {"R":[{"V":[{"aix64":[{"1.8.0":{"min_version":311}}]}]}]}.
     */
    public static void validateJdkVersion() throws Exception
    {
        OPatchAutoLogger.println("Validating the jdk version");
        formatJdkVersion();
        String jsonFileLoc = StringConstants.getJdkJsonFile();
        Path path = Paths.get(jsonFileLoc);
        boolean vendorFound = false;

        // The file is read as UTF-8 and closed once the whole document has been parsed into obj.
        Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        reader.close();

        // A missing key gives null and the Fmw error. A key whose value is not an array makes the
        // cast throw ClassCastException.
        if((JsonArray) obj.get(fmwVersion) != null)
        {
            JsonArray vendors = (JsonArray) obj.get(fmwVersion);

            for(JsonElement element : vendors)
            {
                // Entries that are not objects are skipped. The loop stops at the first object
                // that has the vendor key, so later objects with that key are ignored.
                if(element.isJsonObject())
                {
                    JsonObject vendor = element.getAsJsonObject();
                    if((JsonArray) vendor.get(inputVendor) != null)
                    {
                        OPatchAutoLogger.println("Found the vendor " + inputVendor);
                        vendorFound = true;
                        JsonArray platforms = (JsonArray) vendor.get(inputVendor);
                        OPatchAutoLogger.println("Checking for platform.....");
                        checkForPlatform(platforms);
                        break;
                    }
                }
            }
            if(vendorFound == false)
            {
                OPatchAutoLogger.println("Java Vendor not found in the spb_jdk_info.json....Exiting");
                throw new RuntimeException("\nJava Vendor is not as per SPB standards....Exiting");
            }
        }
        else
        {
            OPatchAutoLogger.println("Fmw version not found in the spb_jdk_info.json....Exiting");
            throw new RuntimeException("\nFmw version is not as per SPB standards....Exiting");
        }
    }

    /**
     * Uses the same search as the vendor step, keyed by inputPlatform. Only the first object
     * carrying that key is checked, and no match throws.
     */
    public static void checkForPlatform(JsonArray platforms) throws Exception{
        boolean platformFound = false;
        for(JsonElement element : platforms)
        {
            if(element.isJsonObject())
            {
                JsonObject platform = element.getAsJsonObject();
                if((JsonArray) platform.get(inputPlatform) != null)
                {
                    OPatchAutoLogger.println("Platform found " + inputPlatform);
                    platformFound = true;
                    JsonArray versions = (JsonArray) platform.get(inputPlatform);
                    OPatchAutoLogger.println("Checking for version.....");
                    checkForJavaVersion(versions);
                    break;
                }
            }
        }
        if(platformFound == false)
        {
            OPatchAutoLogger.println("Platform " + inputPlatform + " not found in the spb_jdk_info.json....Exiting");
            throw new RuntimeException("\nPlatform " + inputPlatform + " is not as per SPB standards....Exiting");
        }
    }

    /**
     * Each matching key must map to a JSON object; any other value type makes the cast throw
     * ClassCastException.
     */
    public static void checkForJavaVersion(JsonArray versions) throws Exception{
        boolean versionFound = false;
        for(JsonElement element : versions)
        {
            if(element.isJsonObject())
            {
                JsonObject version = element.getAsJsonObject();
                // Each object in the platform array is looked up by the main version string from
                // formatJdkVersion, such as "1.8.0". The first object that carries that key is
                // checked; an error is reported only when no object carries it.
                JsonObject subVersion = (JsonObject) version.get(inputVersion);
                if(subVersion != null)
                {
                    OPatchAutoLogger.println("Version found " + inputVersion);
                    versionFound = true;
                    checkForRelease(subVersion);
                    break;
                }
            }
        }
        // When no object carries the version, the error is always printed; the exception below
        // also carries an empty message.
        if(versionFound == false)
        {
            OLogger.println("\nERROR :: Env Java Version "+ inputVersion +" is not as per SPB standards\n");
            OPatchAutoLogger.println("ERROR :: Env Java Version "+ inputVersion + " is not found in the spb_jdk_info.json");
            // In report mode the mismatch is only logged.
            if(!OPatchOMSEnv.isReport())
                throw new RuntimeException("");
        }
    }

    /**
     * Compares release with the min_version of the matched version entry. Example: 1.8.0_301 gives
     * release 301, and against min_version 311 it fails. A three-part 1.8.0 gives release 0, which
     * is below any positive minimum. A min_version that is not numeric makes getAsLong throw.
     */
    public static void checkForRelease(JsonObject subVersion) throws Exception
    {
        // A missing min_version is a content error and throws even in report mode, unlike a low
        // release.
        if(subVersion.get("min_version") == null)
        {
            OPatchAutoLogger.println("The json input file is missing min_version field for the jdk release "+inputVersion);
            throw new RuntimeException("\nSPB patch content for verifying the jdk version is not as per standards");
        }
        long minVer = subVersion.get("min_version").getAsLong();
        // An equal release passes, so 311 against 311 is accepted.
        if(release < minVer){
            OLogger.println("\nERROR :: Installed JDK version "+ release + " is lower than the JDK version " + minVer + " expected by the SPB patch. Pass the -jdk_update <JDK_LOC> argument to update the JDK.\n");
            OPatchAutoLogger.println("\nERROR :: Installed JDK version "+ release + " is lower than the JDK version " + minVer + " expected by the SPB patch. Pass the -jdk_update <JDK_LOC> argument to update the JDK.\n");
            if(!OPatchOMSEnv.isReport())
                throw new RuntimeException("UnSupported Java Version");
        }
    }

    /**
     * Unzips the bundled OPatch first, which sets opatchNumber, then runs the version command
     * against the OMS home. The version is taken from the first output line containing "Version";
     * for example, "OPatch Version: 1.2.3" gives 1.2.3. If it is below the minimum,
     * upgradeOpatchFlag is set. Otherwise, off Windows, it is also compared with the bundled
     * OPatch.
     */
    public static void validateOpatchVersion(String oracleHomePath) throws Exception
    {
        OPatchAutoLogger.println("Validating the Opatch version");

        unzipOpatch(oracleHomePath);

        String opatchVerCmd = OMSSessionHelper.constructOPatchVersionCommand(oracleHomePath, oracleHomePath);
        OPatchAutoLogger.println("Opatch version command : " + opatchVerCmd);

        Map<String,BufferedReader> outputMap = OMSUtil.getCommandOutput(opatchVerCmd);
        // This reads the command's standard output, unlike getJavaProperties, which reads the
        // error stream.
        BufferedReader buf = outputMap.get("input.stream");
        if(buf != null)
        {
            String line = "";
            while((line = buf.readLine()) != null)
            {
                OPatchAutoLogger.println(line);
                if(line.contains("Version")){
                    // Only the text after the first ':' is used. A line containing "Version" but
                    // no ':' makes arr1[1] throw ArrayIndexOutOfBoundsException.
                    String[] arr1 = line.trim().split(":");
                    inputOpatchVersion = arr1[1].trim();
                    OPatchAutoLogger.println("The env Opatch version is " + inputOpatchVersion);
                    break;
                }
            }

            if (inputOpatchVersion==null){
                OPatchAutoLogger.println("There was an error while getting the Opatch version from oms home. Make sure OPatch folder exists in oms home.");
                throw new RuntimeException("\nThere was an error while getting the Opatch version from oms home. Make sure OPatch folder exists in oms home.");
            }
            else
            {
                if(OMSSessionHelper.compareVersions(inputOpatchVersion,minOpatchVersion) < 0)
                {
                    OPatchAutoLogger.println("The Env Opatch version "+ inputOpatchVersion + " is not as per min version criteria " + minOpatchVersion + " :: Opatch will be upgraded as per Patch content");
                    OLogger.println("\nThe Env Opatch version "+ inputOpatchVersion + " is not as per min version criteria " + minOpatchVersion + " :: Opatch will be upgraded as per Patch content\n");
                    upgradeOpatchFlag = true;
                }
                else
                    OPatchAutoLogger.println("The Env Opatch version "+ inputOpatchVersion + " is as per the min version critria " + minOpatchVersion);

                // The comparison with the bundled OPatch runs only when no upgrade is flagged yet
                // and the platform is not Windows.
                if(!upgradeOpatchFlag && !OMSUtil.isWindows())
                    validateOpatchUpgrade(oracleHomePath);

                OPatchAutoLogger.println("upgradeOpatchFlag is "+ upgradeOpatchFlag);
            }
        }
        else
        {
            OPatchAutoLogger.println("There was an error while getting the Opatch version from oms home. Make sure OPatch folder exists in oms home.");
            throw new RuntimeException("\nThere was an error while getting the Opatch version from oms home. Make sure OPatch folder exists in oms home.");
        }
    }

    /**
     * Builds the command from opatchNumber, so unzipOpatch must have run first. It takes the
     * second whitespace-separated token of the first output line containing "OPatch"; for example,
     * "OPatch 1.2.4 ..." gives 1.2.4. If no such line appears, it only warns. If there is no
     * output stream, it throws.
     */
    public static void validateOpatchUpgrade(String oracleHomePath) throws Exception
    {
        String command = OMSSessionHelper.constructMaxOPatchVersionCommand(oracleHomePath, oracleHomePath, opatchNumber);
        Map<String,BufferedReader> outputMap = OMSUtil.getCommandOutput(command);
        BufferedReader buf = outputMap.get("input.stream");
        if(buf != null)
        {
            String line = "";
            while((line = buf.readLine()) != null)
            {
                OPatchAutoLogger.println(line);
                if(line.contains("OPatch")){
                    String[] arr1 = line.trim().split("\\s+");
                    maxOpatchVersion = arr1[1].trim();
                    OPatchAutoLogger.println("The version of the Opatch included in patch is " + maxOpatchVersion);
                    break;
                }
            }

            if (maxOpatchVersion != null){
                // An env version equal to or higher than the bundled one leaves upgradeOpatchFlag
                // unchanged.
                if(OMSSessionHelper.compareVersions(inputOpatchVersion, maxOpatchVersion) < 0)
                {
                    OPatchAutoLogger.println("The Env Opatch version "+ inputOpatchVersion + " is lower as compared to Patch included Opatch version " + maxOpatchVersion + " "
                            + ":: Opatch will be upgraded as per Patch content");
                    upgradeOpatchFlag = true;
                }
                else
                    OPatchAutoLogger.println("The Env Opatch version is latest as per the patch content");
            }
            else
                OPatchAutoLogger.println("WARNING :: Could not get version of Opatch included in Patch content");
        }
        else
        {
            OPatchAutoLogger.println("Could not get version of Opatch included in Patch content");
            throw new RuntimeException("\nCould not get version of Opatch included in Patch content");
        }
    }

    /**
     * Extracts the OPatch zip from the patch location into the unzip location, then records the
     * first directory entry name as opatchNumber. File.list gives no ordering guarantee, so the
     * choice is fixed only when there is a single entry.
     */
    public static void unzipOpatch(String oracleHomePath) throws Exception
    {
        String unzippedOpatchLoc = StringConstants.getUnzippedOpatchLoc(oracleHomePath);
        String opatchLoc = StringConstants.getOpatchLocFromPatchLoc();

        OPatchAutoLogger.println("opatch zip loc " + opatchLoc + " unzipped loc " + unzippedOpatchLoc);
        OMSZipUtilities.unzip(opatchLoc, unzippedOpatchLoc);

        File directoryPath = new File(unzippedOpatchLoc);
        // An empty directory makes contents[0] throw ArrayIndexOutOfBoundsException. A path that
        // is not a directory makes list return null, so the next line throws NullPointerException.
        String contents[] = directoryPath.list();
        opatchNumber = contents[0];
        OPatchAutoLogger.println("The opatchNumber retieved is "+opatchNumber);

    }
}
