// Stand-in for the client of the OMS REST interface that asks the additional OMS hosts to run the
// generated add-OMS patching script. No other server exists here: the request is recorded in
// <OH>/cfgtoollogs/omspatcher/addomslogs/tm_client_rest_<id>.log (password left out) and printed.
package oracle.sysman.nzdt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PatchAddOmsesClient
{
  public static void executeRestAPI(String oracleHome, String user, String password, String host, String scriptPath, String patchLoc)
    throws IOException
  {
    if (scriptPath == null || !new File(scriptPath).exists()) {
      throw new IOException("Add OMS patching script not found: " + scriptPath);
    }
    File dir = new File(oracleHome, "cfgtoollogs" + File.separator + "omspatcher" + File.separator + "addomslogs");
    dir.mkdirs();
    String restId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    StringBuffer request = new StringBuffer("POST patch add OMSes: user=");
    request.append(user).append(" hosts=").append(host).append(" script=").append(scriptPath).append(" patchLoc=").append(patchLoc);
    try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "tm_client_rest_" + restId + ".log"), true))) {
      pw.println(request);
    }
    System.out.println(request);
  }
}
