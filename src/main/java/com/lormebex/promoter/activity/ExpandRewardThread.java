/*
 * Posts userId, appId, serverId and roleId to expand_reward.do in the background. When the reply
 * code is 100000, it sends message 1003 so the handler greys out and disables the reward button.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class ExpandRewardThread extends Thread {

    private PromoterActivity activity;

    ExpandRewardThread(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        HttpClient httpClient = HttpClient.getInstance();
        HttpResponse response = httpClient.post("/v1/expand/expand_reward.do")
                .addParam("userId", activity.userId).addParam("appId", activity.appId)
                .addParam("isAndroid", 1)
                .addParam("serverId", activity.serverId).addParam("roleId", activity.roleId)
                .execute();
        // A null response, or any other code, sends nothing, which leaves the reward button as it
        // was.
        if (response == null) {
            return;
        }
        Log.d(getName(), "response:" + response.getBody());
        try {
            JSONObject res = new JSONObject(response.getBody());
            int code = res.optInt("code");
            if (100000 == code) {
                Message message = new Message();
                message.what = 1003;
                activity.handler.sendMessage(message);
            }

        } catch (JSONException e) {
            // A body that is not JSON is only printed, and the UI receives no message.
            e.printStackTrace();
        }
    }
}
