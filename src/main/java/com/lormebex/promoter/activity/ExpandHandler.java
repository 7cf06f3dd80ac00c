/*
 * Applies the results of the activity's background request threads to its views on the handler's
 * thread, choosing what to do by message code. Code 1000 carries the parsed page info: it loads
 * the three page images, styles the reward and action buttons, sets activity.state, fills the
 * progress bar and adds level markers to progressLayout. Codes 1001, 1003 and 1004 follow the
 * verify, reward and expand-reward requests, and 1002 shares an expand code. The state field is
 * shared with ExpandUserThread, which writes it before sending 1001.
 */
package com.lormebex.promoter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.model.ExpandInfo;
import com.lormebex.promoter.model.RewardLevel;
import com.lormebex.promoter.util.ImageLoader;
import com.lormebex.promoter.util.ResourceUtils;

import java.util.List;

final class ExpandHandler extends Handler {

    private PromoterActivity activity;

    ExpandHandler(PromoterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        // page info loaded
        case 1000:
            // The cast requires msg.obj to be an ExpandInfo as built by PageInfoThread; a null
            // object leaves every view untouched.
            ExpandInfo info = (ExpandInfo) msg.obj;
            if (info == null) {
                return;
            }

            // pageLeft
            if (info.pageLeft != null && !"".equals(info.pageLeft)) {
                activity.pageLeftView.setTag(info.pageLeft);
                ImageLoader.display(info.pageLeft, activity.pageLeftView);
            }
            // pageTop
            if (info.pageTop != null && !"".equals(info.pageTop)) {
                activity.pageTopView.setTag(info.pageTop);
                ImageLoader.display(info.pageTop, activity.pageTopView);
            }
            // pageDown
            if (info.pageDown != null && !"".equals(info.pageDown)) {
                activity.pageDownView.setTag(info.pageDown);
                ImageLoader.display(info.pageDown, activity.pageDownView);
            }

            // isHadReward 0 gives the smaller grey, unclickable reward button at 145x47 design
            // units, 97 from the top. Any other value gives the clickable 207x86 one, 59 from the
            // top. Both are scaled by widthScale and heightScale.
            if (info.isHadReward == 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.rewardButton
                        .getLayoutParams();
                lp.width = (int) (145 * activity.widthScale);
                lp.height = (int) (47 * activity.heightScale);
                lp.leftMargin = (int) (25 * activity.widthScale);
                lp.topMargin = (int) (97 * activity.heightScale);
                activity.rewardButton.setLayoutParams(lp);
                activity.rewardButton
                        .setBackgroundResource(ResourceUtils.getDrawableId(activity, "reward_grey"));
                activity.rewardButton.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "no_reward_color")));
                activity.rewardButton.setClickable(false);
             } else {
                 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.rewardButton
                         .getLayoutParams();
                 lp.width = (int) (207 * activity.widthScale);
                 lp.height = (int) (86 * activity.heightScale);
                 lp.leftMargin = (int) (25 * activity.widthScale);
                 lp.topMargin = (int) (59 * activity.heightScale);
                 activity.rewardButton
                        .setBackgroundResource(ResourceUtils.getDrawableId(activity, "reward"));
                 activity.rewardButton.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "have_reward_color")));
                 activity.rewardButton.setLayoutParams(lp);
                 activity.rewardButton.setClickable(true);
             }

            // state 2 means the expand reward was already taken, 1 means it can be claimed, and 0
            // means no expand code has been verified yet; case 1001 reads this value to pick its
            // display.
            if (info.isToExpand == 1) {
                if (info.isToExpandReward == 1) {
                    activity.actionButton.setClickable(false);
                    activity.actionButton
                            .setBackgroundResource(ResourceUtils.getDrawableId(activity, "confirm_grey"));
                    activity.actionButton.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "already_verification")));
                    // already rewarded
                    activity.state = 2;
                } else {
                    activity.actionButton.setClickable(true);
                    activity.actionButton.setText("Claim");
                    activity.actionButton
                            .setBackgroundResource(ResourceUtils.getDrawableId(activity, "confirm"));
                    // reward can be claimed
                    activity.state = 1;
                }

            } else {
                activity.actionButton.setClickable(true);
                activity.actionButton.setText("Verify");
                activity.actionButton.setBackgroundResource(ResourceUtils.getDrawableId(activity,
                        "confirm"));
                // not verified yet
                activity.state = 0;
            }
            // Float division does not throw on a zero divisor, so computing before the zero check
            // is harmless; the result is ignored in that case. Example: expandCount 3 and
            // maxExpandCount 12 give 0.25.
            float progress = ((float) info.expandCount) / info.maxExpandCount;
            if (info.maxExpandCount == 0) {
                activity.progressBar.setProgress(0f);
            } else if (progress >= 0) {
                activity.progressBar.setProgress(progress);  
            }
            activity.progressBar.invalidate();

            // 阶梯奖励
            List<RewardLevel> list = info.rewardLevels;
            // Markers need a non-empty level list and a nonzero maximum, since each position
            // divides by maxExpandCount.
            if (list == null || list.size() <= 0) {
                return;
            }
            if (info.maxExpandCount == 0) {
                return;
            }

            // Null entries are skipped. Entries with count <= 0 still get a margin but no marker.
            // rel is the level of the last marker added.
            RewardLevel rel = null;
            for (int i = 0; i < list.size(); i++) {
                RewardLevel re = list.get(i);
                if (re == null) {
                    continue;
                }
                // position of the level marker along a 486 wide progress bar
                float position = ((re.count * 486) / (float) info.maxExpandCount) * activity.widthScale;
                Log.d("PromoterActivity", "margPrarent=" + position);
                re.margin = (int) position;
                if (re.count > 0) {
                    // The first marker is placed at its own margin, measured from the start of
                    // progressLayout.
                    if (rel == null) {

                        ImageView imageView = new ImageView(activity);
                        LayoutParams imageViewPara = new LayoutParams((int) (49 * activity.widthScale), (int) (55 * activity.heightScale));
                        imageViewPara.leftMargin = re.margin;
                        Log.d("PromoterActivity",
                                "imageViewPara.leftMargin=" + imageViewPara.leftMargin);
                        imageView.setLayoutParams(imageViewPara);
                        imageView.setImageResource(ResourceUtils.getDrawableId(activity,
                                "progress_instructions"));
                        activity.progressLayout.addView(imageView);
                    } else {
                        ImageView imageView = new ImageView(activity);
                        LayoutParams imageViewPara = new LayoutParams((int) (49 * activity.widthScale), (int) (55 * activity.heightScale));
                        Log.d("PromoterActivity", "preRewardlevel.margParents=" + rel.margin);
                        // Each later marker's left margin is taken relative to the previous
                        // marker: its margin, minus the previous margin, minus 51 design units
                        // scaled by widthScale. Continuing the example, count 20 gives margin 291,
                        // and 291 - 145 - 76.5 = 69.5, truncated to 69.
                        imageViewPara.leftMargin = (int) (re.margin - rel.margin - (47 + 4)
                                * activity.widthScale);
                        Log.d("PromoterActivity",
                                "imageViewPara.leftMargin=" + imageViewPara.leftMargin);
                        imageView.setLayoutParams(imageViewPara);
                        imageView.setImageResource(ResourceUtils.getDrawableId(activity,
                                "progress_instructions"));
                        activity.progressLayout.addView(imageView);
                    }
                    // rel advances only for entries that produced a marker, so skipped null or
                    // non-positive levels do not shift later offsets.
                    rel = re;
                }
            }

            break;
        // verification result
        case 1001:
            // ExpandUserThread sets state to 1 on code 100000 and to 0 otherwise before sending
            // 1001, so state 0 here means the server rejected the code.
            if (activity.state == 1) {
                activity.actionButton.setText("Claim");
            } else {
                Toast.makeText(activity, "Invalid request", Toast.LENGTH_LONG).show();
            }
            break;
        // share the expand code
        case 1002:
            String expandCode = (String) msg.obj;
            showExpandCodeView(activity, expandCode);
            break;
        // reward claimed
        case 1003:
            // Uses the same grey, unclickable 145x47 layout as the isHadReward 0 branch of case
            // 1000, applied after expand_reward.do succeeds.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.rewardButton
                    .getLayoutParams();
            lp.width = (int) (145 * activity.widthScale);
            lp.height = (int) (47 * activity.heightScale);
            lp.leftMargin = (int) (25 * activity.widthScale);
            lp.topMargin = (int) (97 * activity.heightScale);
            activity.rewardButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "reward_grey"));
            activity.rewardButton.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "no_reward_color")));
            activity.rewardButton.setLayoutParams(lp);
            activity.rewardButton.setClickable(false);
            break;
        // expand reward claimed
        case 1004:
            // Matches the already-rewarded branch of case 1000: the action button is disabled and
            // greyed, and state becomes 2.
            activity.actionButton.setClickable(false);
            activity.actionButton.setBackgroundResource(ResourceUtils.getDrawableId(activity, "confirm_grey"));
            activity.actionButton.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "already_verification")));
            activity.state = 2;
            break;

        // Any other code, including 1005 and 1006 sent by PageInfoThread, is ignored here.
        default:
            break;
        }
    }

    /**
     * Sends the code as plain text through an ACTION_SEND chooser, so the user picks the app that
     * shares it.
     */
    private void showExpandCodeView(Context context, String expandCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, expandCode);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
