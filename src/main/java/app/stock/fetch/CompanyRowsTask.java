/*
 * Downloads a JSON document on a background thread and hands the outcome to an Android Handler.
 * run tries the download up to three times with growing timeouts, then, only if a body was read,
 * calls parseCompanyRows to copy selected columns of each row under company.related.rows into a
 * Bundle. The Message's what is the status code, and its data Bundle carries the row fields, the
 * row count and the caller's ending flag.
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

// Status codes sent to the handler: 102 = rows parsed, 103 = download or parse failed
public class CompanyRowsTask extends Thread
{
	/**
	 * Receives one Message at the end of run, sent from this worker thread.
	 */
	private Handler handler;
	/**
	 * Full address to fetch; the constructor stores its cid argument here.
	 */
	private String  url;
    /**
     * Not read by the parser; echoed back to the handler under the "ending" key.
     */
    private boolean ending;

    public CompanyRowsTask(Handler h,String cid,boolean ending)
    {
        handler         = h;
        this.url        = cid;
        this.ending     = ending;
    }

    private int parseCompanyRows(String result,Bundle dataBundle)
    {
        int i           = 0;
        int status      = 103;
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject node = (JSONObject) jsonObject.get("company");
            if(node == null){
                status = 102;
                return status;
            }

            node = (JSONObject) node.get("related");
            if(node == null){
                status = 102;
                return status;
            }
            JSONArray rows = (JSONArray) node.get("rows");
            if(rows != null)
            {
                int count = rows.length();
                // StockSize is the array length, so a reply with four rows gives keys 0_ to 3_ and
                // StockSize 4.
                i = count;
                for(int row = 0; row < count; row++){
                    JSONObject jsonObj      = (JSONObject) rows.get(row);
                    JSONArray values    = (JSONArray)  jsonObj.get("values");

                    // Only positions 2, 3, 4, 6 and 7 of each values array are used; a shorter
                    // array throws and the whole result becomes 103.
                    String price = values.getString(2);
                    String ticker= values.getString(3);//stockNumber
                    String strike= values.getString(4);

                    String chg     = values.getString(6);
                    String chgPct  = values.getString(7);

                    // Keys are the row index, an underscore and the first entry of a FIELD_KEYS
                    // row, e.g. row 0's ticker goes under "0_" plus FIELD_KEYS[0][0].
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[0][0],  ticker);
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[1][0],price);
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[2][0],  strike);
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[3][0],  chg);
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[4][0],    chgPct);
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[5][0],"");
                    dataBundle.putString(row + "_" + AppConstants.FIELD_KEYS[5][0],  "");
                }
            }
            status = 102;
        }
        catch (Exception exp)
        {
            status = 103;
        }
        // Written on every path through this method, including failure.
        dataBundle.putInt("StockSize", i);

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
        // retryCount is 0, 1, then 2 on entry, so there are at most three attempts.
        while(retryCount <= RETRY){
            URL    url  = null;
            URLConnection connection = null;
            BufferedReader in = null;

            String line = "";

            // Reset per attempt so a failed read leaves 103 and the loop retries.
            status = 103;
            retryCount ++;
            try{
                url         = new URL(this.url);
                connection  = url.openConnection();
                // Timeouts grow with each attempt: 4000, 5000, then 6000 ms.
                connection.setConnectTimeout(3000 + 1000*retryCount);
                connection.setReadTimeout   (3000 + 1000*retryCount);

                in          = new BufferedReader(new InputStreamReader(connection.getInputStream()));;
                StringBuilder readBuffer = new StringBuilder();
                while((line = in.readLine()) != null){
                    readBuffer.append(line);
                }
                in.close();

                result  = readBuffer.toString();

                status = 102;
            }
            catch(Exception e){
                try{ if(in != null) in.close(); }catch(Exception ignored){ }
            }

            if(status == 102){
                break;
            }
        }

        // Parsing runs only on a downloaded body; after three failures the handler gets 103 with a
        // Bundle holding only the ending flag.
        if(status == 102){
            status = parseCompanyRows(result,dataBundle);
        }

        message.what  = status;
        message.setData(dataBundle);
        dataBundle.putBoolean("ending", ending);
        handler.sendMessage(message);
    }
}
