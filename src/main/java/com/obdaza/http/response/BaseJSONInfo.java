/*
 * Base for typed wrappers around a JSONObject: the constructor keeps the object and, when it is
 * non-null, calls the overridable initFromJsonObj so subclasses can copy keys into fields.
 */
package com.obdaza.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json自定义封装的基类
 *
 */
public class BaseJSONInfo {
	protected JSONObject mObj = null;
	
	public BaseJSONInfo(JSONObject obj) throws JSONException {
		this.mObj = obj;
		if (this.mObj != null) {
			initFromJsonObj();
		}
	}
	
	protected void initFromJsonObj() throws JSONException {
	}
	
	@Override
	public String toString() {
		return (this.mObj != null) ? this.mObj.toString() : "";
	}
	
	public final JSONObject getObj() {
		return this.mObj;
	}
}
