/*
 * Turns the patcher's command line into a patching session and fills the shared static state in
 * OPatchOMSEnv as it goes. parse logs the raw arguments and registers every option on an
 * OPatchCmdLineParser. It checks the first argument against the supported session names, then
 * parses, then copies each option that has a value into OPatchOMSEnv, checking paths and patch ID
 * patterns on the way. It then separates name=value pairs from the remaining arguments through
 * processOPatchProperties, runs session-specific checks and maps the session name to an
 * OMSPatchingSession constant. Problems are recorded as syntax or argument errors on OPatchOMSEnv
 * and signalled by returning null, so callers read the reason from that state.
 */
package oracle.opatchauto.oms.cmdlineparser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OPatchOMSACL;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.OPatchOMSProperty;
import oracle.opatchauto.oms.OUIReplacer;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Holds only static methods; nothing parsed is kept in this class, every result is written through
 * OPatchOMSEnv setters.
 */
public class CmdLineParser
{
        public static String  getOracleHomePath(String[] args)
        {
                String oracleHomePath = "";

                return  oracleHomePath;
    }

    /**
     * Returns null after recording an error, when no non-option arguments remain (no error
     * recorded then) and for any session name not mapped at the end, including help. Throws
     * RuntimeException only when changing the logger level through OPatchOMSACL raises
     * IllegalAccessException.
     */
    public static OMSPatchingSession parse(String[] args) throws RuntimeException {
    
          // Log the arguments passed in.
           StringBuffer dbuff = new StringBuffer("OMSPatchingSession::parse() on ");
           // Each argument is quoted and followed by a comma, and a null entry prints as (null);
           // for example {"apply", null} logs "apply",(null), and then a newline.
           if (args != null){
              for (int i=0; i<args.length; i++){
                  if (args[i] != null) {
                     dbuff.append("\"").append(args[i]).append("\",");
                  } else {
                     dbuff.append("(null)").append(",");
            }
           }

           dbuff.append("\n");
        }

            OLogger.debug(dbuff);

       boolean fromOpatchAutoScript = false;
       // Clears the syntax error first, so any error flag seen after this call was set by this
       // call.
       OPatchOMSEnv.setSyntaxError(false,"");
       OPatchCmdLineParser parser = new OPatchCmdLineParser();

       // Each option that is kept in a local is read back below with getOptionValue, where a
       // non-null value counts as the option being present.
       OPatchCmdLineParser.Option cmdType             = parser.addStringOption("cmdType");    
       OPatchCmdLineParser.Option help                = parser.addBooleanOption("help");
       OPatchCmdLineParser.Option helpShort           = parser.addBooleanOption("h");
       OPatchCmdLineParser.Option oracleHome  =parser.addStringOption("oh");
       OPatchCmdLineParser.Option jreLoc = parser.addStringOption("jre");
       OPatchCmdLineParser.Option jdkLoc = parser.addStringOption("jdk");
       OPatchCmdLineParser.Option dbUser = parser.addStringOption("dbUser");
       OPatchCmdLineParser.Option verbose = parser.addBooleanOption("verbose");
       OPatchCmdLineParser.Option silent = parser.addBooleanOption("silent");
       OPatchCmdLineParser.Option update_silent = parser.addBooleanOption("update_silent");
       OPatchCmdLineParser.Option skipstartoms = parser.addBooleanOption("skipstartoms");
       OPatchCmdLineParser.Option skipdowntime = parser.addBooleanOption("skipdowntime");
       OPatchCmdLineParser.Option skipautopatch_addoms = parser.addBooleanOption("skipautopatch_addoms");
       OPatchCmdLineParser.Option skipdbversion = parser.addBooleanOption("skipdbversion");
       OPatchCmdLineParser.Option skipjdbcpatchprereq = parser.addBooleanOption("skipjdbcpatchprereq");
       OPatchCmdLineParser.Option invPtrLoc         = parser.addStringOption("invptrloc");
       OPatchCmdLineParser.Option patchid = parser.addStringOption("id");
       OPatchCmdLineParser.Option patchloc = parser.addStringOption("ph");
       OPatchCmdLineParser.Option cfgFile = parser.addStringOption("configFile");
       OPatchCmdLineParser.Option analyze = parser.addBooleanOption("analyze");
       OPatchCmdLineParser.Option auto = parser.addBooleanOption("auto");
       OPatchCmdLineParser.Option propertyFile = parser.addStringOption("property_file");
       OPatchCmdLineParser.Option opatchAutoScript = parser.addBooleanOption("opatchautoscript");
       OPatchCmdLineParser.Option standby = parser.addBooleanOption("standby");
       OPatchCmdLineParser.Option skipPatchIDs = parser.addStringOption("skip_patch_ids");
       OPatchCmdLineParser.Option systemPatchID = parser.addStringOption("system_patch_id");
       OPatchCmdLineParser.Option bit_only  = parser.addBooleanOption("bitonly");
       OPatchCmdLineParser.Option bit_only_allow  = parser.addBooleanOption("bitonlyallow");
       OPatchCmdLineParser.Option agent = parser.addBooleanOption("agent");
       OPatchCmdLineParser.Option phBaseFile = parser.addStringOption("phbasefile");
       OPatchCmdLineParser.Option custCertPath  = parser.addStringOption("custCertPath");
       OPatchCmdLineParser.Option patchOHMap = parser.addBooleanOption("patch_oh_map");
       OPatchCmdLineParser.Option systemPatchReln = parser.addBooleanOption("system_patch_reln");
       // Registered so the parser accepts these two options; this method never reads their values.
       parser.addBooleanOption("addomsstatus");
       parser.addStringOption("sysman_pwd");
       OPatchCmdLineParser.Option spbPatch = parser.addBooleanOption("spb_patch");   
       OPatchCmdLineParser.Option jdkUpgrade = parser.addBooleanOption("jdk_update");
       // Key of the -D system property whose value is first read into oh.
       String ohJavaPropertyOption = "OMSPatcher.ORACLE_HOME";

       // get all options passed in -D style
       Properties sysProps = System.getProperties();
       String oh = sysProps.getProperty(ohJavaPropertyOption);   

       // assuming OMSPatcher to provide at least one argument
       String arg = args[0]; 

            // arg is the raw first argument, taken before option parsing, and must be -help, -h or
            // a session name.
            dbuff = new StringBuffer("Argument is \"");
           dbuff.append(arg).append("\"");
        OLogger.debug(dbuff);

       // Both help spellings set the session type to "help" and skip the supported-session check.
       if (arg.equals("-help") || arg.equals("-h") )
       {
           OPatchOMSEnv.setSessionType("help");
       }
       else
       {
           // The session type is stored before it is checked; the loop only ever sets the flag to
           // true, so one case-insensitive match anywhere in SUPPORTED_SESSIONS is enough.
           OPatchOMSEnv.setSessionType(arg);
           
           boolean isSessionMatch = false;
           
           for(int i=0; i<StringConstants.SUPPORTED_SESSIONS.length; i++){
                              
               if(arg.equalsIgnoreCase(StringConstants.SUPPORTED_SESSIONS[i])){
                                   isSessionMatch = true;                                  
                 }
           }
           
           if(!isSessionMatch){
               
               // The message tells the user to run help with the patcher name in lower case, then
               // parse returns null with the syntax error set.
               StringBuffer eMsg = new StringBuffer("Wrong session type. " +
                                        "Please check \'" + OPatchOMSEnv.getPatcher().toLowerCase() + 
                                        " -help\' for supported commands.");
                           
                           OPatchOMSEnv.setSyntaxError(true,eMsg.toString());
            return null;
           }
       }


       try {
           // Runs after the session check, so a bad session name is reported ahead of any bad
           // option; an OptionException becomes a syntax error carrying its message.
           parser.parse(args);
           }
       catch(OPatchCmdLineParser.OptionException e) {
           StringBuffer errMsg = new StringBuffer ("Unrecognized Command or Option");
           errMsg.append(": failed to parse arguments \"");
           errMsg.append(e.getMessage());
           errMsg.append( "\"" );

                   OPatchOMSEnv.setSyntaxError(true,errMsg.toString());
           return null;

       }
   
       // When this property equals "true" in any letter case, the -verbose and -auto blocks below
       // leave the logger levels alone.
       String debugStr = sysProps.getProperty("OMSPatcher.DEBUG");

       // The command type value is stored as given, with no check.
       if (parser.getOptionValue(cmdType) != null)
       {
           String type = (String) parser.getOptionValue(cmdType);
           OPatchOMSEnv.setExecCommandType(type);

       }

       // Only the presence of this flag matters; it is recorded both in a local and in
       // OPatchOMSEnv.
       if ( parser.getOptionValue( opatchAutoScript )  != null ) 
       {
      fromOpatchAutoScript = true;
      OPatchOMSEnv.setFromOPatchAutoScript(true);
       }
       
       if ( parser.getOptionValue( standby ) != null ) {
       
       OPatchOMSEnv.setStandBy(true);
       
       }

       if ( parser.getOptionValue( patchOHMap ) != null ) {
      
          OPatchOMSEnv.setPatchOHMap(true);
          
       }
       
       if(parser.getOptionValue(systemPatchReln) != null) {
           OPatchOMSEnv.setSystemPatchReln(true);
       }

       // set the help flag
       if ( parser.getOptionValue( help )  != null ) 
       {
           OPatchOMSEnv.setHelp(true);
       }
       
       if(parser.getOptionValue(helpShort)!=null)
       {
           OPatchOMSEnv.setHelp(true);
       }

       //set verbose if not already set by OMSPatcher.DEBUG 
       if ( ((debugStr == null) || (debugStr.compareToIgnoreCase("true") != 0  ))) 
       {
             if(parser.getOptionValue(verbose) != null )  
             {
                   OPatchOMSEnv.setVerbose(true);
                   try {
                         // Console and file levels are both set to FINE by calling OLogger methods
                         // through OPatchOMSACL, passing a new CmdLineParser instance; an
                         // IllegalAccessException is rethrown with its message only.
                         OPatchOMSACL.invokeOLogger(new CmdLineParser(), "setLogLevel", new Object[] {OLogger.FINE});
                         OPatchOMSACL.invokeOLogger(new CmdLineParser(), "setLogFileLevel", new Object[] {OLogger.FINE});
                   } catch ( IllegalAccessException e ) {
                         throw new RuntimeException( e.getMessage() );
                   }
                   
                          
             }
       }

       // Check if we are in auto mode.  If so, set log level to CONFIG if not already set by OMSPatcher.DEBUG or set verbose.
       if((parser.getOptionValue(auto) != null)) {
             // Must come after the verbose block because it reads isVerbose: CONFIG is set only
             // when neither DEBUG nor -verbose applies, so FINE from -verbose stays, but auto mode
             // is turned on in every case.
             if (  (( debugStr == null ) || ( debugStr.compareToIgnoreCase("true") != 0 )) && (!OPatchOMSEnv.isVerbose()) ) 
             {
               try {
                 OPatchOMSACL.invokeOLogger(new CmdLineParser(), "setLogLevel", new Object[] {OLogger.CONFIG});
                 OPatchOMSACL.invokeOLogger(new CmdLineParser(), "setLogFileLevel", new Object[] {OLogger.CONFIG});
               } catch ( IllegalAccessException e ) {
                 throw new RuntimeException( e.getMessage() );
               }
             }
             OPatchOMSEnv.setAutoMode();
       }


       // The certificate path value is not stored here; its presence alone sets these WebLogic SSL
       // system properties for the whole JVM.
       if(parser.getOptionValue(custCertPath) != null)
       {
        System.setProperty("weblogic.security.SSL.enableJSSE", "true");              
        System.setProperty("weblogic.SSL.JSSEEnabled", "true");
        System.setProperty("weblogic.security.SSL.ignoreHostnameVerification", "false");                
       }
       
       // check for phBaseFile option
       if ( parser.getOptionValue( phBaseFile ) != null ) {
               // An empty value is an argument error and ends parsing with null.
               String filePath = (String) parser.getOptionValue( phBaseFile );
               if ( filePath == null || filePath.equals("") ) {
                       OPatchOMSEnv.setArgumentError(true,
                                       "The input value for \'phBaseFile" +
                                       "\' option is <null> or empty. Please validate input and try again.");

                       return null;
               }
               // create the File object
               File f = new File(filePath);
               File fCanonical = null;
               if ( f == null ) {
                       OPatchOMSEnv.setArgumentError(true,
                                       "The \'phbaseFile\' option value translated to file object " +
                                       "as <null>. Please validate input and try again.");

                       return null;
               }

               try {
                       // The canonical form resolves relative parts; a directory records an
                       // argument error, and anything else sets the reference flag and stores the
                       // canonical path.
                       fCanonical = f.getCanonicalFile();
                       if ( fCanonical != null && fCanonical.isDirectory() ) {
                               OPatchOMSEnv.setArgumentError(true,
                                               "The \'phBaseFile\' option value is" +
                                               " <null> or is a directory. Please validate input and try again.");
                       }
                       else
                       {
                               // The flag set here is what the apply/deploy branch checks to
                               // refuse a positional patch location given with phBaseFile.
                               OPatchOMSEnv.setPhBaseFileReference( true );
                               OPatchOMSEnv.setPhBaseFile(fCanonical.getCanonicalPath());
                       }

               } catch (IOException e) {
                       // When canonicalization fails the stack trace is printed and an argument
                       // error is recorded.
                       e.printStackTrace();
                       OPatchOMSEnv.setArgumentError(true,
                                       "Not able to interpret canonical file object for" +
                                       " \'phBaseFile\' option file path. Please validate input and try again."); 
               }
       }

       // -silent and -update_silent set the same silent flag.
       if ( parser.getOptionValue( silent ) != null ) 
           {
                   OPatchOMSEnv.setSilent( true );
           }
       // if the update_silent option is given, treat it the same as the silent option
       if ( parser.getOptionValue( update_silent ) != null ) 
           {        
                   OPatchOMSEnv.setSilent( true );
           }

       // -analyze is recorded as the report flag.
       if ( parser.getOptionValue( analyze ) != null  ) 
           {
           OPatchOMSEnv.setReport( true );
           }

       // Each skip option below is a plain flag copied into OPatchOMSEnv when present.
       if ( parser.getOptionValue( skipstartoms ) != null ) 
       {
         OPatchOMSEnv.setSkipStartOms( true );
       }

       if ( parser.getOptionValue( skipdowntime ) != null ) 
       {
         OPatchOMSEnv.setSkipDowntime( true );
       }

       if ( parser.getOptionValue( skipdbversion ) != null ) 
       {
         OPatchOMSEnv.setSkipDbVersion( true );
       }

       if ( parser.getOptionValue( skipjdbcpatchprereq ) != null ) 
       {
         OPatchOMSEnv.setSkipJDBCPatchPrereq( true );
       }  
                
       if ( parser.getOptionValue( skipautopatch_addoms ) != null ) 
       {
           OPatchOMSEnv.setSkipAutoPatchAddOMS( true );
       }

           // Treat any -oh value on the command line as the Oracle Home
       if ( parser.getOptionValue( oracleHome ) != null ) {
               // The command-line home and the environment home are stored through separate
               // setters.
               OPatchOMSEnv.setCmdOracleHome((String) parser.getOptionValue( oracleHome ));
       } else {
               // Determine the Oracle Home from the environment
                 oh = OUIReplacer.getEnv("ORACLE_HOME");
                   // ORACLE_HOME is read only when -oh is absent, and stored only when it is
                   // non-null.
                   if ( oh != null )  {
                            OPatchOMSEnv.setEnvOracleHome(oh);
                   }
       }
            
       // The database user is stored as given.
       if ( parser.getOptionValue( dbUser ) != null ) 
       {
             OPatchOMSEnv.setDbUser((String) parser.getOptionValue( dbUser ));
       } 
    
       if ( parser.getOptionValue( spbPatch ) != null ) 
       {
             OPatchOMSEnv.setSpbPatch(true);
       }
    
       if ( parser.getOptionValue( cfgFile ) != null ) 
       {
           OPatchOMSEnv.setConfigFile((String) parser.getOptionValue( cfgFile ));
       }

       if ( parser.getOptionValue( propertyFile ) != null ) 
       {
          try {
            // The property file path is stored first. Then the user properties and the bundled
            // properties (taken from an instance) are loaded and merged by mergeProperties(user,
            // bundled), and the result replaces OPatchOMSEnv's properties.
            OPatchOMSEnv.setPropertyFile((String)parser.getOptionValue(propertyFile));
          
            OPatchOMSProperty dummy = new OPatchOMSProperty();
          
            Properties userProp = OPatchOMSProperty.getUserProperty();
          
            Properties bundledProp = dummy.getBundledProperty();
          
            Properties mergedProp = 
               OPatchOMSProperty.mergeProperties(userProp, bundledProp);
          
            OPatchOMSEnv.setOPatchProperties(mergedProp);
           } catch (Exception e) {
                 // Any exception in loading or merging becomes an argument error with that
                 // exception's message, and null is returned.
                 OPatchOMSEnv.setArgumentError(true, e.getMessage() );
                 return null;
         
            }
       } 
       // The JRE location is stored without any check.
       if ( parser.getOptionValue( jreLoc ) != null )  
       {
          OPatchOMSEnv.setJreLoc( (String) parser.getOptionValue( jreLoc ));
       }
       // Only the presence of -jdk_update matters; it sets the JDK upgrade flag.
       if ( parser.getOptionValue( jdkUpgrade ) != null )  
       {   parser.getOptionValue( jdkUpgrade );
           OPatchOMSEnv.setJdkUpgrade(true);
       }

       if ( parser.getOptionValue( jdkLoc ) != null )  
       {
          String loc = (String) parser.getOptionValue( jdkLoc );
          
          // A -jdk location is accepted only if isJarCommandAvailable(loc) holds; otherwise
          // message OUI-67118, built with loc, is recorded as an argument error.
          if( !OPatchOMSEnv.isJarCommandAvailable(loc) ) {
                  String msg = OLogger.getString("OUI-67118", new Object[] { loc });
                  OPatchOMSEnv.setArgumentError(true, msg);

              return null;
          }
          
          OPatchOMSEnv.setJdkLoc( loc );
       } else {
          // Without -jdk, the default is the Oracle Home plus separator plus "jdk", for example
          // /u01/oms becomes /u01/oms/jdk; this depends on the home stored by the -oh step above.
          StringBuffer defaultJdkLoc = new StringBuffer( OPatchOMSEnv.getOracleHome());
          defaultJdkLoc.append( File.separator);
          defaultJdkLoc.append("jdk");
          OPatchOMSEnv.setJdkLoc( defaultJdkLoc.toString() );
       }
       
       if ( parser.getOptionValue( invPtrLoc)  != null)  
       {
           // The pointer location is stored and marked as given; only the lspatches session checks
           // it further below.
           OPatchOMSEnv.setInvPtrLoc((String) parser.getOptionValue(invPtrLoc));
           OPatchOMSEnv.setInvPtrLocSpecified();
       }
       
       if( parser.getOptionValue( systemPatchID) != null){
           
           // The system patch ID is stored as given, without the pattern check used for -id and
           // -skip_patch_ids.
           OPatchOMSEnv.setESysPatchID((String)parser.getOptionValue(systemPatchID));
       }
       
       //set the system patches to be skipped (if any)
       if( parser.getOptionValue( skipPatchIDs) != null){
           
                   // Accepts digits, optionally followed by a slash and letter words joined by
                   // underscores: "12345" and "12345/abc_def" match, while "12a" and "12345/" do
                   // not.
                   Pattern p = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");

                   String s = (String) parser.getOptionValue(skipPatchIDs);
                   // Spaces and commas both separate IDs and runs of them collapse, so "111, 222"
                   // gives two tokens; a value of only separators gives zero and stores nothing.
                   StringTokenizer tk = new StringTokenizer(s, " ,");
                   int manyPatchesGiven = tk.countTokens();


           if(manyPatchesGiven >= 1){

               if(manyPatchesGiven == 1){

                   // With exactly one token the whole raw string is matched and stored; values
                   // starting with "-" skip the pattern check.
                   Matcher m = p.matcher(s);

                       //patch ID pattern check
                       if(!s.startsWith("-") && !m.matches()){
                           OPatchOMSEnv.setArgumentError(true,"The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
                           return null;
                       }

                   String[] pIDs = new String[1];
                   pIDs[0] = s;
                   OPatchOMSEnv.setSkipPatchIDs(pIDs);
               }
               else{

                   tk.countTokens();
                   ArrayList patchIds = new ArrayList();


                   int i=0;
                   while(tk.hasMoreTokens()) {
                       String pID = tk.nextToken();

                       Matcher m = p.matcher(pID);

                       //patch ID pattern check
                       if(!pID.startsWith("-") && !m.matches()){
                           OPatchOMSEnv.setArgumentError(true,"The pattern of the specified Patch(es) are not allowed. Please enter valid patch(es).");
                           return null;
                       }

                       //Every ID added to the list should be a unique one
                       if(!patchIds.contains(pID)){
                           patchIds.add(pID);
                       }

                       i++;
                   }

                   String[] pIDs = new String[patchIds.size()];
                   patchIds.toArray(pIDs);
                   OPatchOMSEnv.setSkipPatchIDs(pIDs);
               }
           }
       }

       // set the patch Id (if specified)
       if( parser.getOptionValue( patchid ) != null ) 
       {         
         // Uses the same pattern and tokenizing as -skip_patch_ids; the differences are the
         // rollback patch ID set in the one-token and zero-token cases.
         Pattern p = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");  
         
         String s = (String) parser.getOptionValue(patchid);
         StringTokenizer tk = new StringTokenizer(s, " ,");
         int manyPatchesGiven = tk.countTokens();


           if(manyPatchesGiven >= 1){

               if(manyPatchesGiven == 1){

                   Matcher m = p.matcher(s);

                       //patch ID pattern check
                       if(!s.startsWith("-") && !m.matches()){
                           OPatchOMSEnv.setArgumentError(true,"The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
                           return null;
                       }

                   // Only a single ID also becomes the rollback patch ID; with several IDs that
                   // value is not set here.
                   OPatchOMSEnv.setRollbackPatchid(s);
                   String[] pIDs = new String[1];
                   pIDs[0] = s;
                   OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
               }
               else{

                   tk.countTokens();
                   ArrayList patchIds = new ArrayList();


                   int i=0;
                   while(tk.hasMoreTokens()) {
                       String pID = tk.nextToken();

                       Matcher m = p.matcher(pID);

                       //patch ID pattern check
                       if(!pID.startsWith("-") && !m.matches()){
                           OPatchOMSEnv.setArgumentError(true,"The pattern of the specified Patch(es) are not allowed. Please enter valid patch(es).");
                           return null;
                       }

                       //Every ID added to the list should be a unique one
                       if(!patchIds.contains(pID)){
                           patchIds.add(pID);
                       }

                       i++;
                   }

                   String[] pIDs = new String[patchIds.size()];
                   patchIds.toArray(pIDs);
                   OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
               }
           }
           else{
                 // With zero tokens (for example " ,") the raw string is still stored as the
                 // rollback patch ID, with no user-supplied IDs.
                 OPatchOMSEnv.setRollbackPatchid(s);
           }


       }
                   
       if( parser.getOptionValue( patchloc ) != null ) 
       { 
           try{ 
                   // first try to set the patch location as a real absolute path. 
                   File tmpF = new File( (String) parser.getOptionValue( patchloc ));
               // An existing path is stored in canonical form and a missing one is an argument
               // error; if canonicalization throws, the absolute, non-canonical path is stored
               // instead.
               if ( tmpF.exists()) {
                   OPatchOMSEnv.setPatchloc(tmpF.getCanonicalPath());
                   } else {
                       OPatchOMSEnv.setArgumentError(true, "Patch Location not valid" );
                       return null;
                       }                  
           } catch (IOException e) {   
                   // if we can't set the patch location as a real absolute path 
                   // fall back to the absolute path without canonicalization. 
                   File tmpF = new File( (String) parser.getOptionValue( patchloc ));
                   OPatchOMSEnv.setPatchloc(tmpF.getAbsolutePath());
           }         
       }         
       // Either bit-only spelling sets bit-only mode and also turns NZDT mode off.
       if ((parser.getOptionValue(bit_only) != null) || (parser.getOptionValue(bit_only_allow) != null))
       {
           OPatchOMSEnv.setBitOnly(true) ;
           OPatchOMSEnv.setNZDTMode(false) ;
       }
       if((parser.getOptionValue(agent) != null)){
           OPatchOMSEnv.setAgent(true) ;
       }
       
       // A non-empty MW_HOME wins; otherwise the OMSPatcher.MW_HOME system property is stored even
       // when it is null.
       String mwHome = OUIReplacer.getEnv("MW_HOME");
       
       if (mwHome != null && !mwHome.equals(""))
       {
             OPatchOMSEnv.setMiddlewareHome(mwHome);
       }
       else
       {
             mwHome = sysProps.getProperty("OMSPatcher.MW_HOME");
         OPatchOMSEnv.setMiddlewareHome(mwHome);
       }
  
       // otherArgs can contain an action i.e. apply, update, rollback etc
       String[] otherArgs = parser.getRemainingArgs();
 
       // With no remaining arguments parse returns null without recording any error.
       if (otherArgs.length == 0)
       {                
                      
               return null;
       }
       
       // name=value pairs are moved into the OPatch properties, and the first argument left
       // becomes the session type, replacing the one taken from args[0].
       otherArgs = processOPatchProperties(otherArgs);
       arg = otherArgs[0];
       OPatchOMSEnv.setSessionType(arg);
       // The option-combination rules live in OPatchCmdLineParser; a false result becomes a syntax
       // error.
       boolean validOpts = parser.validateTheOptions();
   
       if ( validOpts == false  ) 
       {
                           StringBuffer eMsg = new StringBuffer("Invalid combination of options specified.\n" );
                           OPatchOMSEnv.setSyntaxError(true, eMsg.toString());
               return null;
       }

       // For the lspatches session, validate the given invPtrLoc value
       String sType = OPatchOMSEnv.getSessionType();
       // The branches below run only outside help; each one checks positional arguments or option
       // values for its own session.
       boolean isHelp = OPatchOMSEnv.isHelp(); 
       if ( ( sType.equalsIgnoreCase("lspatches") ) && !isHelp) {
               if ( null != parser.getOptionValue(invPtrLoc) ) {
                       String invPtrLocPath = (String) parser.getOptionValue(invPtrLoc);
                       // getCentralInvLoc returning "n/a" is the only case treated as an invalid
                       // pointer location.
                       String centralInvLoc = OPatchOMSEnv.getCentralInvLoc(invPtrLocPath);
                       boolean badInvPtrFlag = false;
                       if ( centralInvLoc.equals("n/a") ){
                               badInvPtrFlag = true;
                       }

                       if ( badInvPtrFlag )
                       {
                               OPatchOMSEnv.setArgumentError(true, "Oracle Home's central inventory pointer Location \"" + invPtrLocPath + "\" is not valid.");
                               return null;
                       }
               }
       }

              else if ( ( sType.equalsIgnoreCase("apply") ||  sType.equalsIgnoreCase("deploy")) && !isHelp ) {

            // With only the session word left, the current directory becomes the patch location
            // (canonical, or absolute if that fails); this replaces any location stored from -ph
            // above.
            oh = OPatchOMSEnv.getOracleHome();            
       String patchloc_temp = "";
            if ( otherArgs.length == 1 ) {                    
                    try {
                            File tmpF = new File(".");
                            patchloc_temp = tmpF.getCanonicalPath();
                    } catch (IOException e) {
                            File tmpF = new File(".");
                            patchloc_temp = tmpF.getAbsolutePath(); 
                    }
               OPatchOMSEnv.setPatchloc(patchloc_temp);
           } 
            else if ( otherArgs.length == 2 ) {
               // A second argument is a patch path: it must exist, must not be combined with
               // phBaseFile, and is stored canonical or, if that throws, as typed.
               File tmpF = new File( otherArgs[1] );
               if ( !tmpF.exists() ) {
                   OPatchOMSEnv.setArgumentError(true, OPatchOMSEnv.getPatcher() + " finds that patch location is not valid.");
                   return null;    
               }
                       // patch location and phBaseFile are mutually exclusive
                       if ( OPatchOMSEnv.isPhBaseFileReference() == true ) {
                       OPatchOMSEnv.setArgumentError(true,
                      "OMSPatcher finds that \'phBaseFile\' option is given along with patch location." + 
                      " \'phBaseFile\' option and patch location as input are mutually exclusive." + 
                                     " Please provide only one input.");
                       return null;
                       }
               try {
                                tmpF.getCanonicalPath();
                                OPatchOMSEnv.setPatchloc(tmpF.getCanonicalPath());
                   
               } catch (IOException e) {                                
                   OPatchOMSEnv.setPatchloc( otherArgs[1] );
               }               
                    }
            else {
               // Three or more remaining arguments are not accepted for apply or deploy.
               OPatchOMSEnv.setSyntaxError(true, 
                            "Unrecognized Option for " + sType);
                        return null;
            }
        }

        else if ( (OPatchOMSEnv.getSessionType().equalsIgnoreCase("rollback"))  && !isHelp ) {
            
             // For rollback, one extra argument is allowed only if it is "deploy", which marks a
             // restore session.
             if(otherArgs.length>1){
                 if(!otherArgs[1].equals("deploy")){
                  OPatchOMSEnv.setSyntaxError(true, "Unrecognized Option for Rollback");
                          return null;
             }
                 OPatchOMSEnv.setRestoreSession(true);
             }
           else{
                // Without extra arguments the -id value is required, and it is also stored as the
                // patch location before the null check.
                String s = (String) parser.getOptionValue( patchid );
                OPatchOMSEnv.setPatchloc(s);
                if(s == null){
                   OPatchOMSEnv.setSyntaxError(true,"Please provide valid Patch ID for rollback using 'id' option.");
                   return null;
                }
                StringTokenizer tk = new StringTokenizer(s, " ,");
                int manyPatchesGiven = tk.countTokens();
                // For a single ID the rollback patch ID set during -id handling must be non-empty;
                // any exception thrown here is reported as the patch not being in the Oracle Home.
                if(manyPatchesGiven == 1){
                   try{ 
                          oh = OPatchOMSEnv.getOracleHome();   
                          String rbPatchID = OPatchOMSEnv.getRollbackPatchid();
                      if(rbPatchID == null || rbPatchID.equals("")){
                          OPatchOMSEnv.setSyntaxError(true,"Please provide valid Patch ID for rollback using 'id' option.");   
                          return null;                              
                      }
                    }catch(Exception e){
                                    OPatchOMSEnv.setArgumentError(true,
                                  "Patch not present in the Oracle Home, Rollback cannot proceed");
                        return null;
                    }  
            
                }
        }
       }

       // Session names are compared ignoring case, so "APPLY" and "Apply" both give OMS_APPLY.
       if(sType.equalsIgnoreCase("apply"))
       {
           return OMSPatchingSession.OMS_APPLY;
       }
       else if(sType.equalsIgnoreCase("deploy"))
       {
           return OMSPatchingSession.OMS_DEPLOY;
       }
        else if(sType.equalsIgnoreCase("update"))
       {
           return OMSPatchingSession.OMS_UPDATE;
       }
       else if(sType.equalsIgnoreCase("rollback"))
       {
           return OMSPatchingSession.OMS_ROLLBACK;
       }
       else if(sType.equalsIgnoreCase("resume"))
       {
           return OMSPatchingSession.OMS_RESUME;
       }
       else if(sType.equalsIgnoreCase("checkApplicable"))
       {
           // checkApplicable becomes an apply prereq when a patch location is set and a rollback
           // prereq when only -id is given. With neither, the type is set to omsapplyprereq but
           // null is returned.
           String patchLoc = OPatchOMSEnv.getPatchloc();
           String s = (String) parser.getOptionValue( patchid );            
           if ( patchLoc != null && !patchLoc.equals(""))
           {
               OPatchOMSEnv.setSessionType("omsapplyprereq");
               return OMSPatchingSession.OMS_APPLY_PREREQ;
           }else if(s != null ){
               OPatchOMSEnv.setSessionType("omsrollbackprereq");                
               return OMSPatchingSession.OMS_ROLLBACK_PREREQ;                
           }else{
               OPatchOMSEnv.setSessionType("omsapplyprereq");
               return null;
           }
       }
        else if(sType.equalsIgnoreCase("lspatches"))
       {
           return OMSPatchingSession.LSPATCHES;
       }
       else if(sType.equalsIgnoreCase("commit"))
       {
           return OMSPatchingSession.COMMIT;
       } else if(sType.equalsIgnoreCase("saveConfigurationSnapshot"))
      {
          return OMSPatchingSession.SAVECONFIGURATIONSNAPSHOT;
      }
      else if(sType.equalsIgnoreCase("executeCommand"))
      {
          return OMSPatchingSession.OMS_COMMAND_EXEC;    
      }
       
       // Any session name not listed above, help included, gives null.
       return null;
    }

   /**
    * Separates <property_name>=<property_value> like parameters
    * from other command line options and adds them as OPatchProperties. Any
    * arguments for the cmd line session object not handled in this method are
    * returned as a string array.
    *
    * @param otherArgs user input to session parsing
    * @return processed nonproperty type command line arguments.
    */
   private static String[] 
      processOPatchProperties(String[] otherArgs){
       
      // Example: "a=b=c" splits into a, b and c, and the third token is rejoined to give name "a"
      // and value "b=c". StringTokenizer drops empty tokens, so "a==b" gives ("a","b"), while "a="
      // and "=x" each yield one token and stay non-property arguments.
      OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() begins"));
      
      // Stays empty when nothing is left, so callers get a zero-length array, never null.
      String[] nonPropArgs = new String[0];
      
      if(otherArgs == null || otherArgs.length == 0){
         
         OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
         
         return nonPropArgs;
      }

      ArrayList nonPropList = new ArrayList();
      
      // Pairs are added to the properties OPatchOMSEnv holds at this point, which after
      // -property_file are the merged ones; a later pair with the same name overwrites an earlier
      // one.
      Properties cmdProp = OPatchOMSEnv.getOPatchProperties();

      for(int i=0; i<otherArgs.length; i++){
         
         String s = otherArgs[i];
         
         StringTokenizer tk = new StringTokenizer(s, "=");

         int size = tk.countTokens();

         String[] propertyPair = new String[2];
         propertyPair[1] = "";
         propertyPair[0] = "";
         
         // Indexes 0 and 1 take the first two tokens, and every later token is appended to the
         // value with "=" put back before it.
         for (int j=0; tk.hasMoreTokens(); j++) {
            
            if(j <= 1){
               propertyPair[j] = tk.nextToken();
            }else{
               StringBuffer tempBuff = new StringBuffer(propertyPair[1]);
               tempBuff.append("=");
               tempBuff.append(tk.nextToken());
               
               propertyPair[1] = tempBuff.toString();
            }
         }
         
         //Provide the property and its value to the OPatchProperties
         if(size >= 2){

            StringBuffer buff = new StringBuffer("CmdLineParser detects (<Property>, <Value>) pair: (" +
                                                                                  "\"");

            buff.append(propertyPair[0]);
            buff.append("\", \"");
            buff.append(propertyPair[1]);
            buff.append("\")");
            
            OLogger.verbose(null, buff);

            cmdProp.setProperty(propertyPair[0], propertyPair[1]);
         }
         else{

            // otherwise keep the argument as a non-property argument
            nonPropList.add(otherArgs[i]);
         }
      }
      
      // Stored back even when no pairs were found.
      OPatchOMSEnv.setOPatchProperties(cmdProp);
      
      if(nonPropList.size() > 0){
         
         nonPropArgs = new String[nonPropList.size()];
         nonPropList.toArray(nonPropArgs);
      }
      
      OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
   
      return nonPropArgs;
   }
   
       /**
        * Runs parse for a command-line launch and discards the returned session; the results exist
        * only in OPatchOMSEnv's state.
        */
       public static void main(String[] args)
   {
      new CmdLineParser();
      parse(args);
   }   

}
