/*
 * Prints, for one Oracle home, a table of installed patches grouped by component, system patch and
 * sub-patch, and offers static checks on a home's required bug fixes, on the presence of a patch
 * and on whether a clone home matches its original. process stores a new OPatchContext and
 * OPatchTarget in OPatchOMSEnv, reads the resume property file into the static operType and
 * patchId, and then prints the table. The table hides rows that match an interrupted operation and
 * ends with a failure banner. fetchBugListFromOH must fill the static fixedBugsOnOH before
 * bugFixAppliedOnOH reads it, and it does so by calling it first.
 */
package oracle.opatchauto.oms;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch;
import oracle.opatch.opatchsdk.homecollection.InstalledPatchesInventory;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * This is the class which implements the ListOracleHomePatch session. 
 * It shows the patches installed on the Oracle Home. 
 */
public class LsPatchesSession extends OMSPatchingSession {

    /**
     * Four left-aligned columns of 50, 20, 20 and 20 characters, then the description unpadded,
     * used for the header, the dash line and every data row so they line up.
     */
    private static final String HEADER_AND_DATA_FORMAT = "%-50s%-20s%-20s%-20s%s";
    private static final String FS = File.separator;
    /**
     * Static and shared by every call; only checkForIncompletePatching assigns it, and nothing
     * here resets it, so it keeps its value when a later home has no resume file.
     */
    private static String patchId = "";
    private static String operType = "";
    /**
     * Null until fetchBugListFromOH runs, which replaces it with a fresh list on each call.
     */
    private static List<String> fixedBugsOnOH ;
    
    protected LsPatchesSession(String name, boolean readOnly) {
        super(name, readOnly);
    }

    
    /**
     * Overriding process , for OMSPatcher - this is what will be invoked 
     * to fetch the InstalledPatches.  
     */
    @Override
    protected void process(String oracleHomePath) throws RuntimeException,
            Error {
        
        StringBuffer buff = new StringBuffer("LsPatchesSession::process() invoke");
        OLogger.debug(buff);
        
        // Any Throwable while building the context is logged with its stack and turned into a
        // RuntimeException, so no table is printed without a context in OPatchOMSEnv.
        try {
            
            // Creates the OPatchContext which stores all the required environment. All future 
            // operations will use this as this is Thread-Safe. 
            OPatchContext context = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());

            // Create the OPatchTarget based on the context. This object represents the 
            // target where operations will be performed on. 
            OPatchTarget target = new OPatchTarget(context);
            
            // Set this in the OPatchOMSEnv
            OPatchOMSEnv.setOPatchContext(context);
            OPatchOMSEnv.setOPatchTarget(target);

        } catch (Throwable t) { 
            OLogger.printStackTrace(t);
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to instantiate OPatchContext Object");
        }
        // Runs before printing so that operType and patchId are known when rows are filtered and
        // when the failure banner is decided.
        checkForIncompletePatching(oracleHomePath);
        printInstalledPatchForAllHomes(oracleHomePath, false);
    }


    /**
     * If the resume file exists, operType comes from oper_type and patchId from patch_loc; for
     * apply the location is turned into a patch ID, while for rollback patchId keeps the raw
     * location text.
     */
    private void checkForIncompletePatching(String oracleHomePath) {
        String resumeFileStr = StringConstants.getResumePropertyFile(oracleHomePath);
        if(new File(resumeFileStr).exists()){
            operType = OMSUtil.getProperty("oper_type", resumeFileStr);
            patchId = OMSUtil.getProperty("patch_loc", resumeFileStr);
            if(operType.equals("apply")){
                patchId = OMSUtil.getPatchIdFromLoc(patchId);
            }
        }
    }
    
    
    /**
     * Builds a component-to-type map from the inventory, then fetches the component map of system
     * patches and prints one row per sub-patch, followed by notes and a pointer to the detailed
     * listing.
     */
    private void printInstalledPatchForAllHomes(String oracleHomePath, boolean bugs) {
        OracleHomeInventory inv = null;
        // A feature set with a non-null type marks all its components Plugin, otherwise Core; a
        // name found in several feature sets keeps the type of the last one put.
        Map<String, String> componentAndType = new HashMap<String, String>();
        try {
            inv = InventoryFactory.getOracleHomeInventory(new File(oracleHomePath));
             Collection<FeatureSet> featureSet = inv.getFeatureSets();
             Iterator<FeatureSet> fsItr = featureSet.iterator();
             while(fsItr.hasNext()){
                 FeatureSet fSet = fsItr.next();
                 String type = fSet.getType();
                 List<Component> lsComps = fSet.getComponents();
                 for (Component comp : lsComps) {
                     if (type != null )
                     componentAndType.put(comp.getName(), "Plugin");
                     else
                         componentAndType.put(comp.getName(), "Core");
                 }
             }
        } catch (InventoryException e) {
            // An inventory failure leaves the map partly filled or empty, and a lookup that misses
            // yields null, which String.format prints as "null" in the type column.
            e.printStackTrace();
        }
        
        
        String[] oracleHomes = new String[]{oracleHomePath};
        // Keyed by component name; each value maps a system patch ID to the set of its
        // sub-patches.
        Map<String, Map<String, Set<OPatchPatch>>> eSysPatchIdsMap = ESysPatchMetadataCommit.getESysPatchIDsMap(oracleHomes);
        // With nothing found, only the OUI-67095 message with the product name is printed, and no
        // table.
        if (eSysPatchIdsMap.isEmpty() || oracleHomePath == null) {
            OLogger.printlnres("OUI-67095", new Object[] { OPatchOMSEnv.getProd() });
            return;
        }

        String headerFormat = String.format(HEADER_AND_DATA_FORMAT,
                "Component Name/Version", "Component Type", "System Patch", "(Sub)-Patches", "Patch Description");
        String style = String.format(HEADER_AND_DATA_FORMAT, "------------------------", "-------------",
                "-------------", "--------------", "------------------");
        OLogger.println(headerFormat);
        OLogger.println(style);

        Iterator<String> eSysPatchIdsIter = eSysPatchIdsMap.keySet().iterator();

        while (eSysPatchIdsIter.hasNext()) {
            String componentName = eSysPatchIdsIter.next();

            // Map of ESysPatchId - List of sub-patches
            Map<String, Set<OPatchPatch>> patchList = eSysPatchIdsMap.get(componentName);
            String componentType = null;
            
            // Keys of the form name/version use the text before the first slash for the type
            // lookup, e.g. "abc/1.0" looks up "abc"; a key with no slash keeps a null type.
            if (componentName.contains("/")) {
                String comName = componentName.substring(0, componentName.indexOf("/"));
                componentType = componentAndType.get(comName);
            }
            
            // Long component names are cut to the column width; the rest is printed on following lines
            int width = 40;
            // Splits a long name into 40-char pieces. Example: a 95-char name gives i = 2, so the
            // pieces after the first 40 chars are chars 40..80, then chars 80..95 (the rest).
            int i = ((componentName.length() - 1) / width);
            List<String> subStrList = new ArrayList<String>();
            // Names of 40 characters or fewer are not split; e.g. 80 characters give i = 1, so one
            // continuation piece of chars 40..80 follows the first 40.
            if (componentName.length() > width) {
                
                for(int start = 1; start <= i ; start++) {
                if (start == i) {
                    subStrList.add(componentName.substring(width * start) + System.lineSeparator());
                } else {
                    subStrList.add(componentName.substring(width * start, width * (start + 1)) + System.lineSeparator());
                }
            }
                // The first row shows only the first 40 characters; the rest comes from
                // subStrList.
                componentName = componentName.substring(0, width);
                                
            }
            Iterator<String> itr = patchList.keySet().iterator();
            while (itr.hasNext()) {
                String esysId = itr.next();
                Set<OPatchPatch> esysList = patchList.get(esysId);

                // Each sub-patch gets its own row under its system patch.
                for (OPatchPatch patch : esysList) {
                    // b is set per patch: it hides only a patch that matches the interrupted
                    // operation.
                    boolean b = false;
                    // A non-empty system patch ID is printed in its column; an empty one marks a
                    // one-off patch and prints N/A instead.
                    if (!patch.getESysPatchID().isEmpty()) {

                        // After an interrupted apply, patchId holds the patch ID derived from the
                        // location, and a row is hidden when its system patch ID equals it.
                        if (!operType.equals("") && operType.equals("apply"))  {
                            if (patch.getESysPatchID().equals(patchId))
                                b = true;
                        }    

                        if (!b) {
                        OLogger.println(String.format(HEADER_AND_DATA_FORMAT, componentName, componentType,
                                    patch.getESysPatchID(), patch.getPatchId(), patch.getPatchDescription()));
                        }
                    } else {
                        if (!operType.equals("") && operType.equals("rollback"))  {
                            // After an interrupted rollback, patchId is the raw patch_loc text, so
                            // a row is hidden when that text contains the sub-patch ID, e.g. a
                            // location ending in 12345 hides sub-patch 12345.
                            if (patchId.contains(patch.getPatchId()))
                                b = true;
                        }    

                        if (!b) {

                        OLogger.println(String.format(HEADER_AND_DATA_FORMAT, componentName, componentType, "N/A",
                                    patch.getPatchId(), patch.getPatchDescription()));
                        }
                    }
                    // The continuation pieces of a long name are printed once, right after the
                    // component's first row, because the name and the list are cleared just below.
                    if((! ("".equals(componentName)) )&& subStrList.size()!=0) {
                        for(String str : subStrList)
                        OLogger.print(str);
                    }
                    
                    // Blanking name and type leaves those columns empty on later rows, so each
                    // component is named only on its first row.
                    componentName = "";
                    componentType = "";
                    subStrList.clear();
                }
            }
	    // A blank line separates components.
	    OLogger.print("\n");
        }

        // A non-empty patchId means a resume file was read, so the banner reports the interrupted
        // operation type and its patch.
        if (! patchId.equals("")) {
            OLogger.print("\n**************************************************\n");
            OLogger.print("The patch " + operType +" has failed " + patchId);
            OLogger.print("\n Run 'omspatcher status' to know more the details");
            OLogger.print("\n**************************************************\n");
        }
	OLogger.print("\n");
	// Explains the N/A printed for one-off patches in the system patch column.
	OLogger.println("NOTE: N/A indicates that the subpatch mentioned in the Subpatches column was applied as a one-off patch and not as part of any system patch.");
	OLogger.print("\n");
        OLogger.println(OPatchOMSEnv.getPatcher() + " has saved inventory details for the above component at below location.");
        OLogger.println("\"" + oracleHomePath + "\"");
        OLogger.print("\n");
        
        // The command text comes from StringConstants; the user is told to add -details to it.
        String cmd = StringConstants.getOPatchLsInvCommand(oracleHomePath);
        OLogger.println("For more details on installed patch(es), Please do \"" + cmd + " -details\"");
        
    }
    

    
    /**
     * Collects the bug IDs fixed by all installed patches in the home, duplicates included; any
     * failure is logged and rethrown as a RuntimeException, leaving the new list partly filled.
     */
    public static void fetchBugListFromOH(String oracleHomePath){
        try{
            fixedBugsOnOH  = new ArrayList<String>();

            InstalledPatchesInventory ohInv = new InstalledPatchesInventory(oracleHomePath);
            InstalledPatch[] patches = ohInv.getInstalledPatches();
            
            for (InstalledPatch patch: patches) {
              for (InstalledPatch.FixedBug bug: patch.getFixedBugs()) {
                fixedBugsOnOH.add(bug.getBugId());
                
              }
            }
        }
        catch(Throwable t){
            OLogger.printStackTrace(t);
            throw new RuntimeException("OMSPatcher not able to get installed patch details from inventory.");
        }
    }
    
    /**
     * Check if all required bug patches are applied or not
     * Compare the required bug list with the fixed bugs of installed patches in Oracle Home
     * Warn about any of the listed bugs that are missing 
     */
    @SuppressWarnings("rawtypes")
    public static void bugFixAppliedOnOH(String oracleHomePath){
        
        // The progress line is written with console output turned off, and then it is turned back
        // on.
        OLogger.disableConsoleOutput();
        OLogger.println("Checking if required JDBC patch(es) are available in oracle home.");
        OLogger.enableConsoleOutput(true);
        
        fetchBugListFromOH(oracleHomePath);
        
        // Each bugsMap key is a required bug ID and its value is the text to show when it is
        // missing; keys starting with MLRBUGS count as present only when both listed bug IDs are
        // among the fixed bugs.
        Iterator itr = StringConstants.bugsMap.keySet().iterator();
        String bugId = "";
        int index = 1;
        StringBuilder errBuilder = new StringBuilder();
        while(itr.hasNext()){
            bugId = itr.next().toString();
            if(bugId.startsWith("MLRBUGS")){
                if(fixedBugsOnOH.contains("32720458") && fixedBugsOnOH.contains("33607709")){                            
                }else{
                    // Missing entries are numbered from 1 in iteration order; e.g. two missing
                    // give "1.<text>" and "2.<text>", each on its own line.
                    errBuilder.append(index++ + "."+ StringConstants.bugsMap.get(bugId) + "\n");
                }
            }else{
                if(!fixedBugsOnOH.contains(bugId))
                    errBuilder.append(index++ + "."+ StringConstants.bugsMap.get(bugId) + "\n");
            }
        }
        
        // A non-empty builder means at least one entry is missing, so the heading is put in front
        // and the whole text is logged as one warning.
        if(errBuilder.length() != 0){            
            errBuilder.insert(0, "Apply the 12.2.1.4.0 version of the following JDBC Patch(es) on OMS Home before proceeding with " +
            		"patching.\n");
            OLogger.warn(errBuilder.toString());
        }else{
            OLogger.disableConsoleOutput();
            OLogger.println("Required JDBC patch(es)are available in oracle home.");
            OLogger.enableConsoleOutput(true);
        }
    }
    
    /**
     * shall be used for checking whether RCU patch is applied the Oracle home
     */
    @SuppressWarnings("rawtypes")
    public static boolean isPatchApplied(String oracleHomePath, String patchNum){
        
        // Rebuilds and stores the context and target just as process does, then scans every
        // sub-patch of every system patch and returns true at the first patch ID equal to
        // patchNum, ignoring case.
        OPatchAutoLogger.println("Checking if RCU patch available");

        try {
            
            // Creates the OPatchContext which stores all the required environment. All future 
            // operations will use this as this is Thread-Safe. 
            OPatchContext context = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());

            // Create the OPatchTarget based on the context. This object represents the 
            // target where operations will be performed on. 
            OPatchTarget target = new OPatchTarget(context);
            
            // Set this in the OPatchOMSEnv
            OPatchOMSEnv.setOPatchContext(context);
            OPatchOMSEnv.setOPatchTarget(target);

        } catch (Throwable t) { 
            OLogger.printStackTrace(t);
            throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to instantiate OPatchContext Object");
        }
        
        
        Map<String, String> componentAndType = new HashMap<String, String>();
        
        String[] oracleHomes = new String[]{oracleHomePath};
        Map<String, Map<String, Set<OPatchPatch>>> eSysPatchIdsMap = ESysPatchMetadataCommit.getESysPatchIDsMap(oracleHomes);
        // An empty map prints the OUI-67095 message and reports the patch as absent.
        if (eSysPatchIdsMap.isEmpty() || oracleHomePath == null) {
            OLogger.printlnres("OUI-67095", new Object[] { OPatchOMSEnv.getProd() });
            return false;
        }

        
        Iterator<String> eSysPatchIdsIter = eSysPatchIdsMap.keySet().iterator();

        while (eSysPatchIdsIter.hasNext()) {
            String componentName = eSysPatchIdsIter.next();
            Map<String, Set<OPatchPatch>> patchList = eSysPatchIdsMap.get(componentName);
            
            Iterator<String> itr = patchList.keySet().iterator();
            while (itr.hasNext()) {
                String esysId = itr.next();
                Set<OPatchPatch> esysList = patchList.get(esysId);

                for (OPatchPatch patch : esysList) {
                    if(patch.getPatchId().toString().equalsIgnoreCase(patchNum)){
                        OLogger.println("Repository Create Utility (RCU) component patch " + patchNum + " exist in the current Oracle Home.");
                        return true;
                    }
                }
            }
        }
        OPatchAutoLogger.println( "Repository Create Utility (RCU) component " + patchNum + " does not exist in the current Oracle Home.");
        return false;
        }
        
    /**
     * Method checks patch level of actual orachelhome and clone oracle home while using -clone option
     * for omspatcher apply there is a need make sure both of them is at same level
     * Difference in any level, we re-create clone home
     * @param cloneHomeLoc
     * @param orgHomeLoc
     */
    public static boolean checkPatchLevel(String cloneHomeLoc, String orgHomeLoc) {
		// Checks two levels in order: the file names under inventory/patches first, then the
		// component name-and-type maps; the first mismatch logs a message and returns false.
		try {

			// Compares the names in inventory/patches of both homes, which getFilesList sorts, so
			// the order the file system lists them in does not matter. If both directories are
			// missing, both lists are null and count as equal.
			String[] orgHomeList = getFilesList(orgHomeLoc);
			String[] cloneHomeList = getFilesList(cloneHomeLoc);
			// A home with a patches directory and one without it compare as unequal, since only
			// one list is null.
			if (!Arrays.equals(orgHomeList, cloneHomeList)) {
				OLogger.println("CHECK PATCH LEVEL : The clone home is not at the same level as the actual home. Creating new clonehome");
				return false;
			}
			
			// getComponentAndType swallows inventory errors and returns what it has, so two homes
			// whose inventories both fail to load give equal empty maps.
			Map<String, String> cloneComponentAndType = getComponentAndType(cloneHomeLoc);
			Map<String, String> orgComponentAndType = getComponentAndType(orgHomeLoc);
			// The components are compared by name and type.
			if (orgComponentAndType.equals(cloneComponentAndType)) {				
			} else {
				OLogger.println(
						"CHECK COMPONENT LEVEL :  The clone home is not at the same level as the actual home. Creating new clonehome");
				return false;
			}
			return true;
		} catch (Throwable t) {
			// Any Throwable, including one raised while reading the inventories, is logged and
			// rethrown as a RuntimeException.
			OLogger.printStackTrace(t);
			throw new RuntimeException("OMSPatcher was not able to instantiate OPatchContext Object");
		}
    }
        
    public static String[] getFilesList(String oraclehome) {
        // Lists the inventory/patches directory of the given home
		File folder = new File(oraclehome + FS + "inventory" + FS + "patches");
        // Returns null when the directory does not exist or cannot be read, else the names sorted.
        String[] fileList = folder.list();
        if (fileList != null) {
            Arrays.sort(fileList);
        }
        return fileList;
    } 
      
    /**
     * Uses the same Plugin/Core rule as the table: a non-null feature set type gives Plugin,
     * otherwise Core.
     */
    public static Map<String, String> getComponentAndType(String oracleHome) {
    	OracleHomeInventory inv = null;
    	StringBuilder compStringBuilder = new StringBuilder();
    	Map<String, String> componentAndType = new HashMap<String, String>(); 
    	    	    	 
    	 try {
    		 inv = InventoryFactory.getOracleHomeInventory(new File(oracleHome));
    		 Collection<FeatureSet> featureSet = inv.getFeatureSets(); 
    		 Iterator<FeatureSet> fsItr = featureSet.iterator();
    		 while(fsItr.hasNext()){
    			 FeatureSet fSet = fsItr.next();
    			 String type = fSet.getType();
    			 List<Component> lsComps = fSet.getComponents();
    			 for (Component comp : lsComps) {
    				 if (type != null)
    				 componentAndType.put(comp.getName(), "Plugin");
    				 else
    				 componentAndType.put(comp.getName(), "Core");
	         }
    		 }
    	 } catch (InventoryException e) {
    		 // The failure goes only to standard output, and the map built so far is still
    		 // returned.
    		 System.out.println("The exception happened while running getComponentAndType " + e.getMessage());
    	 }
    	 return componentAndType; 
    } 

    /**
     * Tells the caller that this session has help text, which displayHelp prints.
     */
    @Override
    public boolean helpPresent() {
        return true;
    }
    @Override
    public void displayHelp() {
        // Picks the help resource by patcher name, "AgentPatcher" matched case-insensitively, and
        // loads it relative to this class's package.
        StringBuffer helpM = new StringBuffer("\n");
        String helpFile = "";
        if(OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher"))
            helpFile = "opatchauto_agent_lspatches_help.txt";
        else
            helpFile = "opatchauto_lspatches_help.txt";
        
        // If the resource is missing, getResourceAsStream returns null and building the
        // InputStreamReader throws a NullPointerException, which the catch turns into the
        // OUI-67108 message naming the file.
        try (InputStream is = this.getClass().getResourceAsStream(helpFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String thisLine;
            // Each line is appended with a newline, and the whole text is printed at once after
            // the file has been read.
            while ((thisLine = br.readLine()) != null) {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            OLogger.println(helpM.toString());
        } catch (Exception e) {
            String msg = OLogger.getString("OUI-67108", new Object[] {helpFile});
            OLogger.println(msg);
        }
    }
}
