/*
 * Carries the raw reply text, set once by HtmlHandler, in a public field.
 */
package com.prirovo.newsomatic.schoolpro.api;

public class  HtmlResponse implements APIResponse{
public String html;

	public HtmlResponse(String html) {
	super();
	this.html = html;
}
	
}
