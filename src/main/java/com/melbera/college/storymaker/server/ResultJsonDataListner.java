/*
 * Result callback that AppRestClient.apiCall invokes on the UI thread with either parsed JSON or a
 * failure message.
 */
package com.melbera.college.storymaker.server;

import org.json.JSONObject;

public interface ResultJsonDataListner {
    public void returnSuccess(JSONObject jsonObject);

    public void returnFailed(String msg);
}
