// Stand-in for the client of the OMS REST interface that asks the additional OMS hosts to run the
// generated add-OMS patching script. No other server exists here: the request is recorded in
// <OH>/cfgtoollogs/omspatcher/addomslogs/tm_client_rest_<id>.log (password left out) and printed,
// and under the same <id> in <OH>/.omspatcher_storage/add_oms_patching.json, which
// "omspatcher status -addomsstatus" reads: the host asked, step "execution", status "Submitted",
// the start time and end "NA" (nothing runs the script, so the request stays submitted).
package oracle.sysman.nzdt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
    Date start = new Date();
    String restId = new SimpleDateFormat("yyyyMMddHHmmss").format(start);
    StringBuffer request = new StringBuffer("POST patch add OMSes: user=");
    request.append(user).append(" hosts=").append(host).append(" script=").append(scriptPath).append(" patchLoc=").append(patchLoc);
    try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "tm_client_rest_" + restId + ".log"), true))) {
      pw.println(request);
    }
    System.out.println(request);

    File json = new File(oracleHome, ".omspatcher_storage" + File.separator + "add_oms_patching.json");
    Gson gson = new Gson();
    Map<String, Map<String, String>> requests = new LinkedHashMap<String, Map<String, String>>();
    if (json.exists()) {
      try (Reader reader = Files.newBufferedReader(json.toPath())) {
        requests = gson.fromJson(reader, new TypeToken<LinkedHashMap<String, Map<String, String>>>() {}.getType());
      }
    }
    Map<String, String> hosts = new LinkedHashMap<String, String>();
    hosts.put(host, "execution#Submitted#" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start) + "#NA");
    requests.put(restId, hosts);
    json.getParentFile().mkdirs();
    try (Writer writer = Files.newBufferedWriter(json.toPath())) {
      gson.toJson(requests, writer);
    }
  }
}
