/*
 * Asks a rewards web service for install rewards and turns the XML reply into a list of
 * FlurryReward through RewardParser. The constructor builds one HTTP client with 5-second connect
 * and read timeouts, and one SAX reader that skips external entities. Every getRewards call reuses
 * both. getRewards checks connectivity, builds the HTTPS query, reads the whole body into one
 * string and parses it. closeConnection shuts down the client's connection manager, and nothing
 * here creates a new client afterwards.
 */
package com.telvinix.flurry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Fetches installs rewards over HTTPS and parses the XML reply with RewardParser.
 */
public class Connector {
    public final String ServerName = "api.flurry.com";
    public final String ServerPath = "/rewards/Installs";
    public final String Server = "https://" + ServerName + ServerPath;
    public final String param_apiAccessCode = "apiAccessCode";
    public final String param_apiKey = "apiKey";
    public final String param_UDID = "UDID";
    public final String param_phoneIdPrefix = "phoneIdPrefix";
    public final String param_phoneIdPrefix_value = "AND";
    private final static String TAG = "FlurryRewardAPI";
    private Context mContext;
    private DefaultHttpClient mHttpClient;
    private XMLReader mXMLReader;
    /**
     * Both timeouts are in milliseconds, so each wait is capped at 5 seconds.
     */
    public final int TIMEOUT_CONNECTION = 5000;
    public final int TIMEOUT_SOCKET = 5000;
    
    public Connector(Context context) {
        mContext = context;
        mHttpClient = new DefaultHttpClient();
        HttpParams httpParams = mHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
        // Turns off "Expect: 100-continue", so a request is sent without waiting for an interim
        // server reply.
        mHttpClient.getParams().setParameter("http.protocol.expect-continue", false);
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            mXMLReader = sp.getXMLReader();
            // Do not resolve external entities from the server response
            mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    public void closeConnection() {
        Log.d(TAG, "shutdown connection");
        if (mHttpClient != null && mHttpClient.getConnectionManager() != null) {
            mHttpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Returns true only when an active network exists and its state is CONNECTED. A missing
     * network or one still connecting gives false.
     */
    public boolean CheckNetworkStatus() {

        ConnectivityManager connMgr = (ConnectivityManager) 
              mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // If device has its Wi-Fi or cellular connection turned on and ready  
          return ((activeNetwork != null) && (activeNetwork.getState() == NetworkInfo.State.CONNECTED));
    }
    
    /**
     * Turns a false network check into a plain Exception with no message, so getRewards stops
     * before making any request.
     */
    private boolean isNetworkAvailable() throws Exception {
    	if (!CheckNetworkStatus()) {
    		throw new Exception();
    	}
    	return true;
    }
    
    /*
     * Execute GET request and returns response as String.
     * @param Uri - resource address for request
     */
    private String getResourcesFromResponse(Uri Url) throws Exception {
    	Log.d(TAG, "Request to server - " + Url);
		HttpGet get = new HttpGet(Url.toString());
        // Asks for XML because the body is handed straight to the SAX reader.
        get.setHeader("Accept", "application/xml");
        String Response;
        try {
			HttpResponse httpResponse = mHttpClient.execute(get);
	        Log.d(TAG, "Request to server - " + Url + " ended");
	        InputStream content = httpResponse.getEntity().getContent();
	        Response = convertStreamToString(content);
        } catch (Exception e) {
        	Log.e(TAG, "Exeption during request execution", e);
        	// Any failure while executing or reading is logged and rethrown wrapped in a new
        	// Exception. Callers therefore always see Exception, with the original as its cause.
        	throw new Exception(e);
        }
		return Response;
    }
    
    /**
     * Reads the stream as UTF-8 line by line and joins the lines without separators, so
     * "<a>\n<b/>\n</a>" becomes "<a><b/></a>". The stream is closed in finally even when reading
     * fails. A null stream gives an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException {
    	String response;
    	if (is != null) {
		    StringBuilder sb = new StringBuilder();
		    String line;
		    try {
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		        while ((line = reader.readLine()) != null) {
		            sb.append(line);
		        }
		    } finally {
		        is.close();
		    }
		    response = sb.toString();
    	} else {
    		Log.d(TAG, "Empty response");
    		response = "";
    	}
		return response;
    	
    }
    
    /*
     * Try to get list of rewards from xml server response
     * @throws Exception
     */
    public List<FlurryReward> getRewards(String apiAccessCode, String apiKey, String UUID) throws Exception {
    	// Called only for its exception, which ends the method when there is no connected network.
    	// The boolean it returns is ignored.
    	isNetworkAvailable();
    	// Uri.Builder percent-encodes each query value. phoneIdPrefix always gets the fixed value
    	// in param_phoneIdPrefix_value.
    	Uri request = new Uri.Builder().scheme("https").authority(ServerName).path(ServerPath)
				.appendQueryParameter(param_apiAccessCode, apiAccessCode)
				.appendQueryParameter(param_apiKey, apiKey)
				.appendQueryParameter(param_UDID, UUID)
				.appendQueryParameter(param_phoneIdPrefix, param_phoneIdPrefix_value)
				.build();
    	String Result = getResourcesFromResponse(request);
    	// Each call creates a new RewardParser and sets it as the shared reader's handler before
    	// parsing. The list is read from the parser once parsing returns.
    	RewardParser mRewardParser = new RewardParser();
    	mXMLReader.setContentHandler(mRewardParser);
    	mXMLReader.parse(new InputSource(new StringReader(Result)));
    	List<FlurryReward> RewardContainer = mRewardParser.getRewardContainer();
		return RewardContainer;
    }
}
