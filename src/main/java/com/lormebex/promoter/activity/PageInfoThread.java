/*
 * Loads the promoter page data for the activity's user and app from page_info.do in the background
 * and hands it to the activity's handler. A failed request, a code other than 100000, or a JSON
 * error each sends 1006. A received body sends 1005 first, and a successful code sends 1005 again,
 * followed by 1000 carrying an ExpandInfo. That ExpandInfo holds the counters, flags, page image
 * URLs, reward levels with their counts, and one RewardItem per getReward entry.
 */
package com.lormebex.promoter.activity;

import android.os.Message;
import android.util.Log;

import com.lormebex.promoter.model.ExpandInfo;
import com.lormebex.promoter.model.RewardItem;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.net.HttpResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * get page info thread
 */
final class PageInfoThread extends Thread {

    private PromoterActivity activity;

    PageInfoThread(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        super.run();
        HttpClient httpClient = HttpClient.getInstance();
        HttpResponse response = httpClient.post("/v1/expand/page_info.do")
                .addParam("userId", activity.userId).addParam("appId", activity.appId)
                .addParam("isAndroid", 1).execute();
        // A missing body is treated like a failed request, so the parse below never sees null.
        if (response == null || response.getBody() == null) {
            // request failed
            Message message = new Message();
            message.what = 1006;
            activity.handler.sendMessage(message);
            return;
        }
        Log.d(getName(), "response:" + response.getBody());
        // response received
        Message hideMessage = new Message();
        // This is sent before parsing, so it goes out even when the body is not valid JSON or
        // carries an error code.
        hideMessage.what = 1005;
        activity.handler.sendMessage(hideMessage);
        try {
            JSONObject res = new JSONObject(response.getBody());
            int code = res.optInt("code");
            if (100000 == code) {
                Message message = new Message();
                message.what = 1005;
                activity.handler.sendMessage(message);

                ExpandInfo info = new ExpandInfo();
                info.expandCount = res.optInt("expandCount");
                info.isHadReward = res.optInt("isHadReward");
                info.isToExpand = res.optInt("isToExpand");
                info.isToExpandReward = res.optInt("isToExpandReward");
                // optInt yields 0 for a missing key, so an absent maxExpandCount leaves the
                // handler showing no progress and no markers.
                info.maxExpandCount = res.optInt("maxExpandCount");
                info.pageDown = res.optString("pageDown");
                info.pageLeft = res.optString("pageLeft");
                info.pageTop = res.optString("pageTop");
                /* 阶梯奖励 */
                Object rewardLevel = res.opt("rewardLevel");
                if (rewardLevel != null && !"".equals(rewardLevel)) {
                    info.rewardLevels = new ArrayList<RewardLevel>();
                    JSONArray array = new JSONArray(rewardLevel.toString());
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws for an element that is not an object, which aborts
                        // the whole parse and ends in 1006.
                        JSONObject json = array.getJSONObject(i);
                        RewardLevel re = new RewardLevel();
                        re.count = json.optInt("count");
                        info.rewardLevels.add(re);
                    }
                }
                /* 见好就收 */
                Object getReward = res.opt("getReward");
                if (getReward != null && !"".equals(getReward)) {
                    info.rewards = new ArrayList<RewardItem>();
                    JSONArray array = new JSONArray(getReward.toString());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        RewardItem re = new RewardItem();
                        info.rewards.add(re);
                    }
                }

                message = new Message();
                message.what = 1000;
                message.obj = info;
                activity.handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1006;
                activity.handler.sendMessage(message);
            }

        } catch (JSONException e) {
            // Any JSON failure ends with 1006, including one that happens after 1005 was already
            // sent.
            e.printStackTrace();
            Message message = new Message();
            message.what = 1006;
            activity.handler.sendMessage(message);
        }
    }
}
