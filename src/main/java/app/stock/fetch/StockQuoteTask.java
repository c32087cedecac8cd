/*
 * Fetches a JSON reply on a background thread and reports the result to an Android Handler as one
 * Message. run makes up to three download attempts; on success mode selects the parser: mode 1
 * reads a single quote into row 0 of the Bundle, any other mode collects search result ids. A
 * failed download is reported as 101 in every mode, while a parsed reply gives 102 or 103 in mode
 * 1 and 100 or 101 otherwise. The data Bundle always carries the ending flag.
 */
package app.stock.fetch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import common.AppConstants;

// Status codes sent to the handler:
// 100 = ids found, 101 = lookup failed, 102 = quote parsed, 103 = quote not parsed
public class StockQuoteTask extends Thread
{
	private Handler handler;
	private String  url;
    /**
     * 1 selects the quote parser; any other value selects the search result parser.
     */
    private int     mode;
    /**
     * Forced to true before a mode 1 parse; otherwise echoed unchanged.
     */
    private boolean ending;

    public StockQuoteTask(Handler h, String cid, int mode, boolean ending)
    {
        handler         = h;
        this.url        = cid;
        this.ending     = ending;
        this.mode       = mode;
    }

    private int parseQuoteResult(String result,Bundle dataBundle)
    {
        int i;
        int status = 103;

        // Every "//" is stripped from the text before it is parsed as a JSON array; only the first
        // element is read.
        String newResult = result.replace("//", "");
        String e  = null;
        String t  = null;
        String l  = null;
        String c  = null;
        String cp = null;
        try
        {
            JSONArray jsonArray   = new JSONArray(newResult);
            JSONObject jsonObject = (JSONObject) jsonArray.get(0);

            e  = jsonObject.getString("e"); // exchange
            t  = jsonObject.getString("t"); // stock number
            l  = jsonObject.getString("l"); // strike/last  price
            c  = jsonObject.getString("c"); // change
            cp = jsonObject.getString("cp");// change percent

            // All five fields are read before anything is stored, so a missing key leaves no row 0
            // strings in the Bundle. The exchange goes under FIELD_KEYS[1][0].
            int row = 0;
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[0][0],  t);
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[1][0],e);
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[2][0],  l);
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[3][0],  c);
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[4][0],cp);
            dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[5][0],"");

            i = 1;

            status = 102;
        }
        catch (Exception exp)
        {
            i = 0; 
        }
        // StockSize is 1 for a parsed quote and 0 otherwise.
        dataBundle.putInt("StockSize", i);

        return status;
    }

    /**
     * Stores each result's "id" under its index as a string key, "0", "1" and so on.
     */
    private int parseSearchResults(String result,Bundle dataBundle)
    {
        int cidCount = 0;
        int status   = 100;

        try
        {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray  jsonArray = (JSONArray)jsonObject.get("searchresults");
            if(jsonArray != null)
            {
                cidCount = jsonArray.length();
                // loop for each symbol
                for(int i = 0; i < cidCount; i ++){
                    String strId = null;
                    try
                    {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        strId = jsonObj.getString("id");
                        dataBundle.putString(String.valueOf(i),strId);
                    }
                    catch (Exception e)
                    {
                        // Stops at the first element without an id; with three results and the
                        // second lacking one, only "0" is stored while CidSize is still 3.
                        status = 101;
                        break;
                    }
                }
            }
        }
        catch (Exception exp)
        {
            status = 101;
        }
        dataBundle.putInt("CidSize", cidCount);

        return status;
    }

    @Override
    public void run()
    {
        Message message = new Message();
        Bundle  dataBundle = new Bundle();
        int     status = -1;
        String  result  = "";

        final int RETRY = 2;
        int retryCount = 0;
        while(retryCount <= RETRY){
            URL    url  = null;
            URLConnection connection = null;
            BufferedReader in = null;

            String line = "";

            // Reset per attempt; 100 here only means the body was read.
            status = 101;
            retryCount ++;
            try{
                url         = new URL(this.url);
                connection  = url.openConnection();
                // Timeouts grow per attempt: 4000, 5000, then 6000 ms over at most three passes.
                connection.setConnectTimeout(3000 + 1000*retryCount);
                connection.setReadTimeout   (3000 + 1000*retryCount);

                in          = new BufferedReader(new InputStreamReader(connection.getInputStream()));;
                StringBuilder readBuffer = new StringBuilder();
                while((line = in.readLine()) != null){
                    readBuffer.append(line);
                }
                in.close();

                result  = readBuffer.toString();

                status = 100;
            }
            catch(Exception e){
                try{ if(in != null) in.close(); }catch(Exception ignored){ }
            }

            if(status == 100){
                break;
            }
        }

        // Skipped after three failed attempts, leaving what at 101 and ending unchanged even in
        // mode 1.
        if(status == 100){
            if(mode == 1){
                ending = true;
                status = parseQuoteResult(result,dataBundle);
            }
            else {
                status = parseSearchResults(result,dataBundle);
            }
        }

        message.what  = status;
        dataBundle.putBoolean("ending", ending);
        message.setData(dataBundle);
        handler.sendMessage(message);
    }
}
