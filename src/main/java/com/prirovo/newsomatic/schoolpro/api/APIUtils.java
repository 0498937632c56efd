/*
 * Builds unexecuted Apache HttpClient requests (POST, GET or PUT) for the content service from a
 * path suffix and a map of string parameters. Each method turns the map into name-value pairs and
 * appends the suffix to a fixed HTTPS base URL. It then rebuilds the URI with the pairs encoded as
 * a UTF-8 query string. POST and PUT also attach the same pairs as a URL-encoded form body.
 * Checked URI and encoding failures are rethrown as APIHandlingException, but a malformed suffix
 * makes URI.create throw an unchecked IllegalArgumentException instead.
 */
package com.prirovo.newsomatic.schoolpro.api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class APIUtils implements APIConstants {

	/**
	 * Parameters appear twice, in the query string and in the form body. For api "/edition" and
	 * params {id=5}, the URI is the base URL plus "/edition?id=5" and the body is "id=5". Pair
	 * order follows the map's iteration order, and a null map fails with a NullPointerException
	 * before any URI is built.
	 */
	public static HttpUriRequest getPOSTRequest(String api, Map<String, String> params)
			throws APIHandlingException {
		HttpUriRequest request;
		try {
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				formParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			URI uri = URI.create("https://api.dailypaper.example/dynamicv2/content" + api);
			// Only the scheme, host, port and path are reused, so any query already written into
			// api is dropped and replaced by the encoded parameters.
			uri = URIUtils.createURI(uri.getScheme(), uri.getHost(),
					uri.getPort(), uri.getPath(),
					URLEncodedUtils.format(formParams, "UTF-8"), null);
			request = new HttpPost(uri);
			HttpPost post=(HttpPost)request;
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					HTTP.UTF_8);
			post.setEntity(entity);
		} catch (URISyntaxException e) {
			throw new APIHandlingException(
					"Could,nt connect to server.nvalid URI syntax", e);
		} catch (UnsupportedEncodingException e) {
			throw new APIHandlingException(
					"Could,nt connect to server.Invalid url encoding", e);
		}
		return request;
	}

	/**
	 * Parameters travel only in the query string because a GET carries no body, so no encoding
	 * exception can arise here.
	 */
	public static HttpUriRequest getGETRequest(String api, Map<String, String> params)
			throws APIHandlingException {
		HttpUriRequest request = null;
		URI uri;
		try {
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				formParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			uri = URI.create("https://api.dailypaper.example/dynamicv2/content" + api);
			uri = URIUtils.createURI(uri.getScheme(), uri.getHost(),
					uri.getPort(), uri.getPath(),
					URLEncodedUtils.format(formParams, "UTF-8"), null);
			request = new HttpGet(uri);
		} catch (URISyntaxException e) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid URI syntax", e);
		}
		return request;
	}
	/**
	 * Builds the URI the same way as the POST builder and attaches the same form body.
	 */
	public static HttpUriRequest getPUTRequest(String api, Map<String, String> params)
			throws APIHandlingException {
		HttpUriRequest request = null;
		URI uri;
		try {
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			for (String key : params.keySet()) {
				formParams.add(new BasicNameValuePair(key, params.get(key)));
			}
			uri = URI.create("https://api.dailypaper.example/dynamicv2/content" + api);
			uri = URIUtils.createURI(uri.getScheme(), uri.getHost(),
					uri.getPort(), uri.getPath(),
					URLEncodedUtils.format(formParams, "UTF-8"), null);
			request = new HttpPut(uri);
			HttpPut put=(HttpPut)request;
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,
					HTTP.UTF_8);
			put.setEntity(entity);
		} catch (URISyntaxException e) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid URL", e);
		} catch (UnsupportedEncodingException e) {
			throw new APIHandlingException(
					"Could,nt connect to server. Invalid url encoding", e);
		}
		return request;
	}

}
