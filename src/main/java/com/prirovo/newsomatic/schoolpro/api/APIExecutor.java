/*
 * Sends HTTP requests through one AndroidHttpClient and hands successful response bodies, read
 * into a string, either to a JSONHandler or straight back to the caller. Every public call goes
 * through a getInputStream overload. That overload builds a GET, POST or PUT request via APIUtils,
 * or a plain GET from a URI, and executes it. On status 200 it returns the body stream; otherwise
 * it drains the body and throws APIHandlingException carrying the status code. The execute and
 * executeAndGet methods close the stream in finally blocks. The client lives as long as the
 * executor, and release() closes it, so release() must be the last call.
 */
package com.prirovo.newsomatic.schoolpro.api;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class APIExecutor implements APIConstants {
    private String TAG = APIExecutor.class.getSimpleName();
    /**
     * Created once in the constructor, shared by every request, and closed only by release().
     */
    private AndroidHttpClient httpClient = null;
    
    public enum RequestType {
        GET, POST, PUT;
    }
    
    /**
     * The string given to newInstance is the user agent sent with each request.
     */
    public APIExecutor(Context context) {
        httpClient = AndroidHttpClient.newInstance("Android");
    }

    /**
     * Shorthand for the three-argument overload with GET.
     */
    protected InputStream getInputStream(
    		final String requestURL, final Map<String, String> requestParams) 
    				throws APIHandlingException, IOException {
    	return getInputStream(requestURL, requestParams, RequestType.GET);
    }

    /**
     * Always sends a GET to the URI as given; no parameter map is involved.
     */
    protected InputStream getInputStream(final URI uri)
            throws APIHandlingException, IOException {

        if (uri == null) {
            throw new APIHandlingException("invalid url " + uri);
        }

        HttpUriRequest getRequest = new HttpGet(uri);

        Log.v(TAG, getRequest.getURI().toURL().toString());
        HttpResponse httpResponse = httpClient.execute(getRequest);
        StatusLine statusLine = httpResponse.getStatusLine();

        // Any code other than 200 counts as failure, including other 2xx codes, e.g. a 404 reply
        // throws with getStatusCode() returning 404.
        if (statusLine == null || statusLine.getStatusCode() != STATUS_OK) {
            // The body is consumed first, so the connection goes back to the client.
            if (httpResponse.getEntity() != null) {
                httpResponse.getEntity().consumeContent();
            }
            throw new APIHandlingException(
                    "API Error status code " + statusLine.getStatusCode())
                    .setStatusCode(statusLine.getStatusCode())
                    .setStatusMessage("Login Required.");
        } else {
            // The caller owns the returned stream, and the client's connection stays in use until
            // the stream is read to the end or closed.
            return httpResponse.getEntity().getContent();
        }

    }
    
    protected InputStream getInputStream(
			final String requestURL, final Map<String, String> requestParams, RequestType requestType) 
					throws APIHandlingException, IOException {
    	
    	// A null, empty or whitespace-only URL such as "  " is rejected before any request is
    	// built.
    	if (requestURL == null || requestURL.trim().length() == 0) {
    		throw new APIHandlingException("invalid url " + requestURL);
		}
    	
    	Map<String, String> reqParams = requestParams;
    	// A null map is replaced with an empty one, so GET and POST building always receives a
    	// map.
    	if (reqParams == null) {
    		reqParams = new HashMap<String, String>();
		}
    	
    	HttpUriRequest request = null;
    	switch (requestType) {
		case GET:
			request = APIUtils.getGETRequest(requestURL, reqParams);
			break;
		
		case POST:
			request = APIUtils.getPOSTRequest(requestURL, reqParams);
			break;
			
		case PUT:
			request = APIUtils.getPUTRequest(requestURL, requestParams);
			break;
		}
    	
		// Logs the full request URL, query included, at verbose level.
		Log.v(TAG, request.getURI().toURL().toString());
		
		HttpResponse httpResponse = httpClient.execute(request);
		
		StatusLine statusLine = httpResponse.getStatusLine();
		 
		if (statusLine == null || statusLine.getStatusCode() != STATUS_OK) {
			// The body is consumed first, so the connection goes back to the client.
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
			throw new APIHandlingException(
					"API Error status code " + statusLine.getStatusCode())
					.setStatusCode(statusLine.getStatusCode())
					.setStatusMessage("Login Required.");
		} else {
			return httpResponse.getEntity().getContent();
		}

    }

    /**
     * Returns true whenever no exception is thrown, because the parsed result is applied by the
     * handler rather than returned.
     */
    public Boolean execute( String requestURL, Map<String, String> requestParams, JSONHandler jsonHandler)
	throws APIHandlingException,IOException {

		InputStream is = null;
	
        try {
        	is = getInputStream(requestURL, requestParams);
        	jsonHandler.parseAndApply(convertStreamToString(is));
		} catch (APIHandlingException e) {
			throw e;
		} finally {
			// An IOException from close is replaced by a new one with no message, and it is thrown
			// in place of any exception already leaving the try block.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					throw new IOException();
				}
			}
		}
        
        return true;
    }

    /**
     * Same flow as the string-URL execute, but always a GET to the given URI.
     */
    public Boolean execute( URI uri, JSONHandler jsonHandler)
            throws APIHandlingException,IOException {

        InputStream is = null;

        try {
            is = getInputStream(uri);
            jsonHandler.parseAndApply(convertStreamToString(is));
        } catch (APIHandlingException e) {
            throw e;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    throw new IOException();
                }
            }
        }

        return true;
    }

    
    /**
     * Unlike execute, this returns the handler's parsed APIResponse and lets the caller choose
     * GET, POST or PUT.
     */
    public APIResponse executeAndGet(final String requestURL, final Map<String, String> requestParams,
    		final JSONHandler jsonHandler, final RequestType requestType)
    				throws APIHandlingException,IOException {
    	InputStream is = null;

        try {
        	is = getInputStream(requestURL, requestParams, requestType);
        	return jsonHandler.parseAndGetResponse(convertStreamToString(is));
		} catch (APIHandlingException e) {
			throw e;
		} finally {
			if (is != null) {
				// Here a close failure propagates unchanged rather than being rethrown as a new
				// IOException.
				is.close();
			}
		}
    }

    /**
     * GET-only form of executeAndGet for a ready-made URI.
     */
    public APIResponse executeAndGet(final URI uri, final JSONHandler jsonHandler)
            throws APIHandlingException,IOException {

        InputStream is = null;

        try {
            is = getInputStream(uri);
            return jsonHandler.parseAndGetResponse(convertStreamToString(is));
        } catch (APIHandlingException e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    
    /**
     * Returns the raw body string of a GET with no parsing.
     */
    public String execute(String requestURL, Map<String, String> requestParams)
	throws APIHandlingException,IOException {

    	InputStream is = null;
	
        try {
        	is = getInputStream(requestURL, requestParams);
        	return convertStreamToString(is);
		} catch (APIHandlingException e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
    }

    /**
     * After this the shared client is closed, so this executor should not send further requests.
     */
    public void release() {
        httpClient.close();
    }
    
    /**
     * Reads the whole stream line by line with the platform default charset and joins the lines
     * with no separator, e.g. a body "ab\ncd\n" becomes "abcd"; it does not close the stream,
     * which is left to the callers.
     */
    public static String convertStreamToString(InputStream is) 
    		throws APIHandlingException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		
		return sb.toString();
	}

}
