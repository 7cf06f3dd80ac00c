/*
 * Requests the expand reward from to_expand_reward.do with the user, app, server and role ids on a
 * background thread. A reply code of 100000 sends message 1004, which disables the action button
 * and sets activity.state to 2.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

final class ToExpandRewardThread extends Thread {

    private PromoterActivity activity;

    ToExpandRewardThread(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        HttpClient httpClient = HttpClient.getInstance();
        HttpResponse response = httpClient.post("/v1/expand/to_expand_reward.do")
                .addParam("userId", activity.userId).addParam("appId", activity.appId)
                .addParam("isAndroid", 1)
                .addParam("serverId", activity.serverId).addParam("roleId", activity.roleId)
                .execute();
        // With no response or any other code, no message is sent, so the action button keeps its
        // current clickable state.
        if (response == null) {
            return;
        }
        Log.d(getName(), "response:" + response.getBody());
        try {
            JSONObject res = new JSONObject(response.getBody());
            int code = res.optInt("code");
            if (100000 == code) {
                Message message = new Message();
                message.what = 1004;
                activity.handler.sendMessage(message);
            }

        } catch (JSONException e) {
            // A body that is not JSON is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
