/*
 * Requests an expand code for the activity's userId and appId from become_expand.do on a
 * background thread. When the reply code is 100000 and expandCode is non-empty, it posts message
 * 1002 carrying that code to the activity's handler, which opens a share chooser.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class BecomeExpandThread extends Thread {

    private PromoterActivity activity;

    BecomeExpandThread(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        HttpClient httpClient = HttpClient.getInstance();
        HttpResponse response = httpClient.post("/v1/expand/become_expand.do")
                .addParam("userId", activity.userId).addParam("appId", activity.appId)
                .addParam("isAndroid", 1).execute();
        // With no response nothing is posted, so the user sees no share prompt.
        if (response == null) {
            return;
        }
        Log.d(getName(), "response:" + response.getBody());
        try {
            JSONObject res = new JSONObject(response.getBody());
            int code = res.optInt("code");
            if (100000 == code) {
                String expandCode = res.optString("expandCode");
                // optString returns an empty string when the key is absent, so this also covers a
                // reply without expandCode.
                if (expandCode == null || "".equals(expandCode)) {
                    return;
                }
                Message message = new Message();
                message.what = 1002;
                message.obj = expandCode;
                activity.handler.sendMessage(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
