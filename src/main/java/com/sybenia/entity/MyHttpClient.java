/*
 * Pairs an Apache DefaultHttpClient with a result string in two public fields, with no behavior.
 */
package com.sybenia.entity;

import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpClient {
	
	public DefaultHttpClient httpClient;
	public String result;
}
