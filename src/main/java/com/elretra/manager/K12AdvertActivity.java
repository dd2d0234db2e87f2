/*
 * Full-screen advert page shown after login on app launch. It stores the display time, requests
 * the ad list, shows the pictures in a banner and runs a skip countdown. It leaves for the home
 * screen that matches the user type when the list is empty, the request fails, the timer ends or
 * errors, or skip is tapped. The navigated flag guards navigateToMain so that one trigger wins.
 * onPause sets the flag so the timer cannot navigate while another screen is in front, and
 * onResume then navigates at once. Tapping a banner opens another app, a WeChat share or a web
 * page, chosen by the ad's event code.
 */
package com.elretra.manager;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HomePageAdvertModel;
import com.elretra.manager.commonmodule.utils.ActionRouter;
import com.elretra.manager.commonmodule.utils.CountdownTimer;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerBase;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerNormal;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.qingzhou.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description:广告页
 */

@Route(path = "/splash/K12AdvertActivity")
public class K12AdvertActivity extends BaseActivity {

    /**
     * 广告
     */
    private RecyclerViewBannerNormal bannerGroup;
    /**
     * Ad list from the last successful response. Banner positions index into its list, which
     * onAdvertClicked reads.
     */
    private HomePageAdvertModel advertModel;
    private TextView skipAdView;
    private CountdownTimer countdownTimer;
    /**
     * Length of the skip countdown in seconds, given to CountdownTimer.
     */
    private int countdownSeconds = 3;
    /**
     * Set to true by navigateToMain and by onPause, and cleared by onResume.
     */
    private boolean navigated = false;  // 是否已离开本页(如点击广告)
    /**
     * Created in onResume only when a navigation is pending.
     */
    private Handler handler;

    // =================================================================================================================
    // Methods
    // =================================================================================================================

    @Override
    public int getLayoutId() {
        return R.layout.activity_k12_advert_layout;
    }


    @Override
    public void initWindow() {
        //去除状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initViews() {
        bannerGroup = (RecyclerViewBannerNormal) findView(R.id.image_group);
        skipAdView = (TextView) findView(R.id.tvSkipAd);
    }

    @Override
    public void initData() {
        // 保存当前展示广告的时间
        SpUtils.putLong(this, "LAST_ADVERT_TIME", System.currentTimeMillis());
        // The request and the countdown run side by side. Whichever path calls navigateToMain
        // first wins, because the navigated flag turns later calls into no-ops.
        loadAdvert();
        startCountdown();
    }


    /**
     * 开始倒计时
     */
    private void startCountdown() {
        countdownTimer = new CountdownTimer(countdownSeconds, true);
        countdownTimer.setCountdownListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(long leftTimeInSeconds) {
                // Shows the seconds left on the skip label, e.g. 跳过(2).
                skipAdView.setText("跳过(" + leftTimeInSeconds + ")");
            }

            @Override
            public void onFinish() {
                // While the page is paused, navigated is true and the finish is ignored. onResume
                // navigates on return instead.
                if (navigated) {
                    return;
                }
                navigateToMain();
            }

            @Override
            public void onError(String end) {
                // A timer error sends the user on rather than leaving them on the ad.
                navigateToMain();
            }

            @Override
            public void onStart(String message) {
            }
        });

        skipAdView.setOnClickListener(v -> {
            // Cancelling first stops a later onFinish. navigateToMain would ignore it anyway,
            // since navigated is then true.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            navigateToMain();
        });
    }


    /**
     * 加载广告
     */
    private void loadAdvert() {

        HttpRequestBuilder.request(this, "3in1/public/home_ad").
                addHeader("k12av", "1.1").
                addParams("type", "1").
                build().execute(new HttpCallback<BaseModel<HomePageAdvertModel>>() {
            public void handleAdvert(BaseModel<HomePageAdvertModel> t) {
                // A missing or empty list leaves nothing to show, so the page leaves at once.
                if (t.getData().getList() == null || t.getData().getList().size() == 0) {
                    navigateToMain();
                    return;
                }

                advertModel = t.getData();
                // Only picture URLs go to the banner. A click position maps back to the same index
                // in advertModel's list.
                List<String> mData = new ArrayList<>();
                for (int i = 0; i < t.getData().getList().size(); i++) {
                    mData.add(t.getData().getList().get(i).getPic_url());
                }
                bannerGroup.setBannerData(mData, new RecyclerViewBannerBase.BannerClickListener() {
                    @Override
                    public void onBannerClick(int position) {
                        onAdvertClicked(position);
                    }
                });
            }

            @Override
            public void onFail(ws_ret ret) {
                // A network failure skips straight to the home screen, so startup never waits on
                // the ad.
                navigateToMain();
            }

            @Override
            public void onSuccess(BaseModel<HomePageAdvertModel> model) {
                handleAdvert(model);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // No data is treated the same as failure.
                navigateToMain();
            }
        });
    }

    private void navigateToMain() {
        // Several triggers can fire (timer, skip, empty or failed request, resume). This guard
        // gives one navigation and one finish.
        if (navigated) {
            return;
        }
        navigated = true;

        // User type 1 opens the teacher home, 2 the parent home and 0 the student home. Any other
        // value opens nothing but still finishes the page.
        if (UserManager.getInstance().getUserType() == 1) {
            //教师
            ARouter.getInstance().build("/teacher/TeachIndexActivity").navigation();
        } else if (UserManager.getInstance().getUserType() == 2) {
            //家长
            ARouter.getInstance().build("/parent/ParentIndexActivity").navigation();
        } else if (UserManager.getInstance().getUserType() == 0) {//学生
            ARouter.getInstance().build("/parent/StudentIndexActivity").navigation();
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // navigated is true here only after onPause, e.g. when a tapped ad opened another app or
        // page. On return, go home right away.
        if (navigated) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 0);
        }
        // Cleared before the posted runnable runs on the main looper, so navigateToMain passes its
        // guard and proceeds.
        navigated = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the page as left, so the countdown's onFinish does not navigate while another
        // screen is in front.
        navigated = true;
    }

    private void onAdvertClicked(int position) {
        // Any parse or launch error from a tapped ad is only logged, so a malformed ad does not
        // crash the page.
        try {
            // Event 2 launches an installed app, 5 shares to WeChat, and 3 and 4 do nothing. Any
            // other value opens the ad's url in WebViewActivity.
            switch (advertModel.getList().get(position).getEvent()) {
                case 2:

                    Intent appIntent = getPackageManager().getLaunchIntentForPackage(advertModel.getList().get(position).getAndroid_package());
                    // Drops the first and last characters of package_parameter, e.g. the braces of
                    // {"a":"1","b":"2"}, then splits on commas. Values therefore cannot hold
                    // commas.
                    List<String> parameters = Arrays.asList(advertModel.getList().get(position).getPackage_parameter().substring(1, advertModel.getList().get(position).getPackage_parameter().length() - 1).split(","));
                    if (appIntent != null) {
                        for (int i = 0; i < parameters.size(); i++) {
                            String entry = parameters.get(i);
                            // For the entry "a":"1", indexOf(":") is 3, so the key is the
                            // substring from 1 to 2 (a) and the value runs from index 5 to before
                            // the closing quote (1). Keys and values must be quoted, with no space
                            // around the colon.
                            String key = entry.substring(1, entry.indexOf(":") - 1);
                            String value = entry.substring(entry.indexOf(":") + 2, entry.length() - 1);
                            appIntent.putExtra(key, value);
                        }

                        // NEW_TASK starts the other app in its own task.
                        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appIntent);
                    } else {
                        // A null launch intent means the package is not installed, so the user is
                        // asked to download the app named in the ad.
                        ToastUtils.show(bannerGroup, "请先下载应用:" + advertModel.getList().get(position).getName());
                    }


                    break;
                case 3:
                case 4:
                    break;
                case 5:
                    String code = advertModel.getList().get(position).getParameter();
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }
                    // Expects at least three key=value pairs joined by &. For a=x&b=y&c= this
                    // gives x, y and an empty third value, because "c=".split("=") yields one
                    // piece. Fewer pairs, or a first or second pair with no value, throw and land
                    // in the catch.
                    String[] codes = code.split("&");
                    String codeA = codes[0].split("=")[1];
                    String codeB = codes[1].split("=")[1];
                    String codeC = codes[2].split("=").length == 1 ? "" : codes[2].split("=")[1];
                    ActionRouter.shareToWeChat(this, codeA, codeB, codeC);
                    break;
                default:
                    String url = advertModel.getList().get(position).getUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url", url);
                    openIntent(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops further ticks and callbacks once the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
