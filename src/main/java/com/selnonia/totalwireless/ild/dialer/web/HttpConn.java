/*
 * Issues blocking HTTP GET requests for number lookup, balance and call feedback, and reads each
 * response body into a String. Each request method builds its URL by joining caller strings with
 * URL-encoded values, then opens an HttpURLConnection, reads the body line by line and disconnects
 * in finally. Any exception inside the try is printed and turns the result into an empty string.
 * feedbackRequest is a thin wrapper over feedbackRequestAfterCall.
 */
package com.selnonia.totalwireless.ild.dialer.web;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpConn {
	
	public static String httpSearch(String searchURL, String myNumberKey, String myNumber, String destinationNumberKey, String destinationNumber) {    
	    String result = "";
	    URL url = null;
	    HttpURLConnection connection = null;
	    // Only the URL and the two numbers are checked; a null key is concatenated as the text
	    // "null".
	    if ((searchURL == null)||(myNumber == null)||(destinationNumber == null)){
	    	Log.w(HttpConn.class.getName(), "Invalid (NULL) value: url = " + searchURL + " myNumber = " + myNumber + " destinationNumber=" + destinationNumber);
	    	return result;
	    } else { 
		    try {
			      // Produces base?myKey=encodedMine&destKey=encodedDest; URLEncoder turns "+1 555"
			      // into "%2B1+555".
			      url = new URL(searchURL + "?" + myNumberKey + "=" + URLEncoder.encode(myNumber) + "&" + destinationNumberKey + "=" + URLEncoder.encode(destinationNumber));
			      connection = (HttpURLConnection) url.openConnection();
			      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			      StringBuffer buff = new StringBuffer(); 
			      String line;
			      // Lines are joined with no separator, so line breaks in the response are
			      // dropped.
			      while((line = reader.readLine()) != null) {
			    	  buff.append(line);
			      }
			      result = buff.toString();
			} catch (Exception e) {
			      e.printStackTrace();
			      result = "";
			} finally {
			      if (connection != null) {
			          connection.disconnect();
			      }
			}
	    }
		return result;
	  }
	
	public static boolean validateDestinationNumber(String destinationNumber) {
		return false;
	}
	
	public static String balanceRequest(String balanceUrl, String myNumber) {    
		
		// A null number returns a user-facing message string and no request is made.
		if(myNumber == null){
		    	return "Please set your phone number in settings";
		}
		
	    String result = "";
	    URL url = null;
	    HttpURLConnection connection = null;
	    
	    try {
	    	// The encoded number is appended directly, so balanceUrl must already end with the
	    	// query part that names it.
	    	url = new URL(balanceUrl + URLEncoder.encode(myNumber));
	      
	    	connection = (HttpURLConnection) url.openConnection();
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	    	StringBuffer buff = new StringBuffer(); 
	    	String line;
	    	boolean first = true;
	    	// Unlike the other requests, lines are rejoined with "\n" between them but none after
	    	// the last.
	    	while((line = reader.readLine()) != null) {
	    		if(!first)
	    			buff.append("\n");
	    		buff.append(line);
	    		first = false;
	    	}
	    	result = buff.toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	result = "";
	    } finally {
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    }
	    Log.d("Balance Request", "result: " + result);
	    return result;
	  }
	
	public static String feedbackRequest(String feedbackURL, String destinationKey, String destinationNumber, String rating, String ani) {
		// Passes its ani argument as myNumber, with no destination ani, an empty key for it and no
		// after-call flag.
		return feedbackRequestAfterCall(feedbackURL, destinationKey, "",  destinationNumber, rating, null, false, ani);
	}

	public static String feedbackRequestAfterCall(String feedbackURL, String destinationKey, String destinationAniKey, String destinationNumber, String rating, String ani, boolean after, String myNumber) {
		String result = "";
	    URL url = null;
	    HttpURLConnection connection = null;
	    
	    // Missing inputs return null, which differs from the empty string returned when the
	    // request fails.
	    if (destinationNumber == null || rating == null)
	    	return null;
	    
    	// destinationKey sits between the two values, so with "&r=" the URL is feedbackURL + dest
    	// + "&r=" + rating + "&ani=" + myNumber, each value encoded.
    	String request = feedbackURL + URLEncoder.encode(destinationNumber) + destinationKey + URLEncoder.encode(rating) + "&ani=" + URLEncoder.encode(myNumber);
        if (ani != null)
        	request += destinationAniKey + URLEncoder.encode(ani);
        
        if (after)
        	request += "&feedback_after_call=1";
        
	    try {
	        url = new URL(request);
	      
	    	connection = (HttpURLConnection) url.openConnection();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    StringBuffer buff = new StringBuffer(); 
		    String line;
		    while((line = reader.readLine()) != null) {
		    	buff.append(line);
		    }
		    result = buff.toString();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	result = "";
	    } finally {
	    	if (connection != null) {
	    		connection.disconnect();
	    	}
	    }
	    Log.d("Feedback Request", "result: " + result);
	    return result;
	}
}
