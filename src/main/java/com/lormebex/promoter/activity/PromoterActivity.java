/*
 * Shows the promotion page scaled from a 1280 x 720 design to the real screen, and reads the
 * player's ids from the start intent. onCreate finds the views by name, wires the three buttons to
 * this activity, points the shared HttpClient at the promoter_server string and starts
 * PageInfoThread. Server work runs on threads that get this activity. The handler applies results
 * on the main thread; the test shows message 1000 carrying an ExpandInfo adding level markers.
 * onClick picks a thread from the clicked button and, for the action button, from the state field.
 */
package com.lormebex.promoter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormebex.promoter.net.HttpClient;
import com.lormebex.promoter.util.ResourceUtils;
import com.lormebex.promoter.view.ExpandProgressBar;

/**
 * The promotion page. A game starts it with the extras userId, appId, serverId and roleId.
 */
public class PromoterActivity extends Activity implements View.OnClickListener {

    /**
     * A missing extra gives null, and HttpClient.addParam leaves null values out of the form.
     */
    String userId;
    String appId;
    String serverId;
    String roleId;

    /**
     * The test posts message 1000 with an ExpandInfo to this handler and, after the main looper
     * idles, finds a new marker in progressLayout.
     */
    ExpandHandler handler;

    ImageView pageLeftView;
    ImageView pageTopView;
    ImageView pageDownView;
    Button rewardButton;
    Button actionButton;
    Button shareButton;
    EditText expandCodeInput;
    ExpandProgressBar progressBar;
    LinearLayout progressLayout;

    // screen pixels per design unit; the design screen is 1280 x 720
    float widthScale;
    float heightScale;

    // 0 not verified, 1 reward can be claimed, 2 reward claimed
    int state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        appId = intent.getStringExtra("appId");
        serverId = intent.getStringExtra("serverId");
        roleId = intent.getStringExtra("roleId");

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // For example, a 1920 x 1080 screen gives 1.5 in both directions, so the 486-unit bar
        // becomes (int) 729.0 = 729 pixels.
        widthScale = metrics.widthPixels / 1280f;
        heightScale = metrics.heightPixels / 720f;

        // Resources are looked up by name at run time; an unknown name gives id 0.
        setContentView(ResourceUtils.getLayoutId(this, "promoter_activity"));
        pageLeftView = (ImageView) findView("page_left");
        pageTopView = (ImageView) findView("page_top");
        pageDownView = (ImageView) findView("page_down");
        rewardButton = (Button) findView("reward_button");
        actionButton = (Button) findView("action_button");
        shareButton = (Button) findView("share_button");
        expandCodeInput = (EditText) findView("expand_code_input");
        progressBar = (ExpandProgressBar) findView("progress_bar");
        progressLayout = (LinearLayout) findView("progress_layout");

        // the bar is 486 design units wide, and ExpandHandler places the level markers on it
        progressBar.getLayoutParams().width = (int) (486 * widthScale);
        progressLayout.getLayoutParams().width = (int) (486 * widthScale);

        // setOnClickListener makes a view clickable, so setClickable(false) must come after it, or
        // the reward button would start clickable.
        rewardButton.setOnClickListener(this);
        // grey and not clickable until the page info says a reward waits
        rewardButton.setClickable(false);
        actionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        handler = new ExpandHandler(this);
        // The URL must be set before the first request thread starts, because HttpClient.post
        // reads it when each request is built.
        HttpClient.getInstance()
                .setServerUrl(getString(ResourceUtils.getStringId(this, "promoter_server")));
        // Page info is fetched off the main thread, as HttpClient requires; without a server the
        // page keeps its layout defaults, as withoutAServerThePageStaysAsLaidOut checks.
        new PageInfoThread(this).start();
    }

    private View findView(String name) {
        return findViewById(ResourceUtils.getViewId(this, name));
    }

    @Override
    public void onClick(View view) {
        // All three buttons share this listener, so the action button is whatever falls past the
        // first two tests. In state 2 a click on it starts nothing.
        if (view == shareButton) {
            new BecomeExpandThread(this).start();
        } else if (view == rewardButton) {
            new ExpandRewardThread(this).start();
        } else if (state == 0) {
            new ExpandUserThread(this).start();
        } else if (state == 1) {
            new ToExpandRewardThread(this).start();
        }
    }
}
