package com.calrevan.asyncwsapi;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds error response geneated when calling WS for some reason. This
 * class is responsible to parse WS response to extract to most useful
 * information. Inside this class we cannot implement languages translation
 * as the parent library asyncwsapi is not responsible to handle translations. 
 * So, this class provides a way to identify most common errors to
 * let the client app to use customized messages in the system language.
 */
public class WSApiError
{
    /**Attribute representing the application error code to be used to raise custom message to client based on asyncwsapi */
	int appErrorCode = 0;
    /**WS response code */
	int responseCode = 0;
    /**WS response text */
	String errorResponse = null;
    /**JSONObject used to help querying for JSON data */
	JSONObject errorJSONObject = null;
    /**True if the error response was a JSONArray, which is then wrapped into errorJSONObject under "errors" */
	boolean isJSONArray = false;
    
	
	/**Constructor
	 * 
	 * @param responseCode WS response code
	 * @param errorResponse WS response RAW
	 * @param appErrorCode Identifier for this error in the calling app context
	 */
	WSApiError(int responseCode, String errorResponse, int appErrorCode)
	{
	    this.responseCode = responseCode;
	    this.errorResponse = errorResponse;
	    this.appErrorCode = appErrorCode;
	    
	    try
	    {
	    	// Tries JSONObject
	        errorJSONObject = new JSONObject(errorResponse);
	    }
	    catch (JSONException e)
	    {
	    	try
	    	{
	    		// Tries JSONArray
		        JSONArray errorJSONArray = new JSONArray(errorResponse);
		        isJSONArray = true;
		        
		        // An array reply is wrapped as {"errors": [...]} so both shapes are reached
		        // through errorJSONObject.
		        errorJSONObject = new JSONObject();
		        errorJSONObject.put("errors", errorJSONArray);
	    	}
	    	catch (JSONException e1)
	    	{
		    }
	    }
	}
	
	/**
	 * @return WS response code
	 */
	public int getResponseCode()
	{
	    return responseCode;
	}
	
	/**
	 * Use this accessor to implement language translations for specific
	 * error codes. 
	 * @return error code identifying this error in the calling app context.
	 */
	public int getAppErrorCode()
	{
	    return appErrorCode;
	}
	
	/**
	 * Returns whether the error handler could retrieve
	 * a JSONObject or JSONArray from the WS response.
	 *  
	 * @return true if some error was retrieved and false otherwise.
	 */
	public boolean isErrorCauseAvailable()
	{
	    return (errorJSONObject != null);
	}
	
	/**
	 * @return true if error response was retrieved as JSONObject and false otherwise
	 */
	public boolean isErrorJSONObject()
	{
	    return (errorJSONObject != null && ! isJSONArray);
	}
	
	/**
	 * @return true if error response was retrieved as JSONArray and false otherwise
	 */
	public boolean isErrorJSONArray()
	{
	    return (errorJSONObject != null && isJSONArray);
	}
	
	/**
	 * @return JSONObject parsed from the error response.
	 */
	public JSONObject getErrorJSONObject()
	{
	    return errorJSONObject;
	}
	
	/**
	 * @return the "errors" JSONArray, or null if errorJSONObject is null
	 */
	public JSONArray getErrorJSONArray()
	{
	    // For an object reply this yields its own "errors" array if it has one, otherwise null.
	    return (errorJSONObject != null)? errorJSONObject.optJSONArray("errors") : null;
	}
	
	/**Generates a report of why some errors occurred (or some error response from service).
	 * For a single JSONObject response, will generate
	 * a listing separated by "\n" of field: value.
	 * For a JSONArray response, will generate a listing separated by "\n" of messages sent from
	 * server. Otherwise the raw response is returned.
	 * 
	 * @return description of responses (errors) from server
	 */
	@Override
	public String toString()
	{
        String errorCauseRep = null;
        
	    if(errorJSONObject != null)
	    {
	        StringBuffer buffer = new StringBuffer();
	        if(isJSONArray)
	        {
	            JSONArray errorJSONArray = errorJSONObject.optJSONArray("errors");
                // This reads the same array that the constructor wrapped, so it is never null in
                // this branch.
                for (int i = 0; i < errorJSONArray.length(); i++)
                {
                    Object obj = errorJSONArray.opt(i);
                    // Each non-null entry becomes one line, e.g. ["a","b"] gives "a\nb\n".
                    if(obj != null)
                        buffer.append(obj).append("\n");
                }
	        }
	        else
	        {
                for (Iterator iterator = errorJSONObject.keys(); iterator.hasNext();)
                {
                    String field = (String) iterator.next();
                    // A field whose value is an array or object is written as its JSON text, e.g.
                    // {"name":["blank"]} gives "name: [\"blank\"]\n".
                    buffer.append(field).append(": ").append(errorJSONObject.optString(field)).append("\n");
                }
	        }
	        errorCauseRep = buffer.toString();
	    }
	    else
	    {
	        // May be null when the response itself was null.
	        errorCauseRep = errorResponse;
	    }
        
        return errorCauseRep;
	}
}
