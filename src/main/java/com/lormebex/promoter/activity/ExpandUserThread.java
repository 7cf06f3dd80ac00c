/*
 * Submits the expand code typed into expandCodeInput to expand_user.do in the background, together
 * with the device id and the user and app ids. It stores the outcome in activity.state, 1 for code
 * 100000 and 0 otherwise. It then sends message 1001 so the handler shows "Claim" or an error
 * toast.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.net.HttpResponse;
import com.lormebex.promoter.util.DeviceIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExpandUserThread
 */
final class ExpandUserThread extends Thread {

    private PromoterActivity activity;

    ExpandUserThread(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        HttpClient httpClient = HttpClient.getInstance();
        String deviceId = DeviceIdUtils.getDeviceId(activity);
        // The input text is read on this worker thread, as it stands at the moment the thread
        // runs.
        String expandCode = activity.expandCodeInput.getText().toString();
        Log.d("PromoterActivity", "expandCode=" + expandCode);
        HttpResponse response = httpClient.post("/v1/expand/expand_user.do")
                .addParam("userId", activity.userId).addParam("appId", activity.appId)
                .addParam("isAndroid", 1)
                .addParam("deviceId", deviceId)
                .addParam("expandCode", expandCode)
                .execute();

        if (response == null) {
            return;
        }
        Log.d(getName(), "response:" + response.getBody());
        try {
            JSONObject res = new JSONObject(response.getBody());
            int code = res.optInt("code");
            Message message = new Message();
            message.what = 1001;
            // state is written before the message is sent because case 1001 reads it to choose its
            // display.
            if (100000 == code) {
                activity.state = 1;
            } else {
                activity.state = 0;
            }
            activity.handler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
