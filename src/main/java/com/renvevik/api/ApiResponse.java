/*
 * Pairs a parsed JSON body with the HTTP status code of one response, as returned by the request
 * methods that VimeoClient calls.
 */
package com.renvevik.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	  private JSONObject body;
	  private int statusCode;

	  public ApiResponse(JSONObject body, int statusCode) {
	    this.body = body;
	    this.statusCode = statusCode;
	  }

	  public JSONObject body() {
	    return body;
	  }

	  public int getStatusCode() {
	    return statusCode;
	  }

	  @Override
	  public String toString() {
	    try {
	      return new StringBuffer()
	          .append("HTTP Status Code: \n")
	          .append(this.getStatusCode())
	          .append("\nJson: \n")
	          .append(body().toString(2))
	          .toString();
	    } catch (JSONException ex) {
	      // If pretty-printing the body with a two-space indent throws JSONException, the trace is
	      // printed and an empty string is returned.
	      ex.printStackTrace();
	    }
	    return "";
	  }
}
