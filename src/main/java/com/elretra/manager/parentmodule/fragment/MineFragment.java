/*
 * Shows the signed-in user's profile header and a menu of rows, branching throughout on whether
 * UserManager reports user type 2. initView registers with the default EventBus, binds the views
 * and attaches click listeners. initData then sets the title and row visibility and fills the
 * header from the stored PersonalModel through showPersonalInfo. onClick routes each row to an
 * activity. A bus event of type 10025 reloads only the avatar, from whatever model UserManager
 * holds at that moment. Registration lasts until onDestroy, so events can arrive at any time
 * before then.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.event.BusEvent;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.UserManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.activity.AccountSecurityActivity;
import com.elretra.manager.parentmodule.activity.ChangePassActivity;
import com.elretra.manager.parentmodule.activity.ChildInfoActivity;
import com.elretra.manager.parentmodule.activity.ParentInfoActivity;
import com.elretra.manager.parentmodule.activity.PersonInfoActivity;
import com.elretra.manager.parentmodule.activity.SystemSetActivity;
import com.elretra.manager.parentmodule.AppResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MineFragment";
    LinearLayout infoLayout;
    IconTextView backIcon;
    MarqueeTextView titleView;
    TextView usernameView;
    TextView classDesView;
    TextView kidView;
    SimpleDraweeView avatarView;

    LinearLayout zinvLayout;
    LinearLayout parentInfoLayout;
    LinearLayout studentLayout;
    LinearLayout feedbackLayout;
    LinearLayout kefuLayout;
    LinearLayout safeLayout;
    LinearLayout settingLayout;
    IconTextView iconView;

    @Override
    public int getLayoutId() {
        return AppResources.LayoutRes.fragment_mine;
    }

    @Override
    public void initView(View view) {
        // initView can run again when the view is recreated on the same fragment instance, and
        // EventBus throws if one subscriber is registered twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        infoLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_info);
        backIcon = (IconTextView) findView(view, AppResources.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(view, AppResources.IdRes.normal_topbar_title);
        usernameView = (TextView) findView(view, AppResources.IdRes.drawer_username);
        classDesView = (TextView) findView(view, AppResources.IdRes.user_class_des);
        kidView = (TextView) findView(view, AppResources.IdRes.drawer_kid);
        avatarView = (SimpleDraweeView) findView(view, AppResources.IdRes.drawer_icon);
        zinvLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_zinv);
        iconView = (IconTextView) findView(view, AppResources.IdRes.icon);
        parentInfoLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_parent_info);
        studentLayout = (LinearLayout) findView(view, AppResources.IdRes.lin);
        feedbackLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_feedback);
        kefuLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_kefu);
        safeLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_safe);
        settingLayout = (LinearLayout) findView(view, AppResources.IdRes.lin_setting);

        // Only the title part of the top bar is used on this page; the back button is removed from
        // layout entirely.
        backIcon.setVisibility(View.GONE);
        zinvLayout.setOnClickListener(this);
        parentInfoLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        safeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);

        // For user type 2 the info row gets no listener, so taps on it do nothing; onClick repeats
        // the same check for safety.
        if (UserManager.getInstance().getUserType() != 2) {
            infoLayout.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // Type 2 shows the student row and hides the icon; every other type does the reverse,
        // matching the split in showPersonalInfo.
        if (UserManager.getInstance().getUserType() == 2) {
            studentLayout.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        } else {
            studentLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
        }

        titleView.setText("我的");
        titleView.setTextColor(getResources().getColor(AppResources.ColorRes._4a4a4a));
        // TextView.setTextSize(float) takes scaled pixels, so this is 18sp.
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        // showPersonalInfo reads the model and its details without null checks, so UserManager
        // must already hold a model with details here.
        showPersonalInfo(UserManager.getInstance().getPersonalModel(getActivity()));
    }

    /**
     * For type 2 the class line turns INVISIBLE, which keeps its space, and the kid line shows the
     * school name at 12sp. The name line joins the name, "的" and ParentUtils.getIdentityName of
     * the identity, so name A with identity name B gives "A的B". Other types show the school on the
     * class line, "KID：" plus the kid at 14sp, and the bare name.
     */
    public void showPersonalInfo(PersonalModel personalModel) {
        if (UserManager.getInstance().getUserType() == 2) {
            classDesView.setVisibility(View.INVISIBLE);
            kidView.setText(personalModel.getSchool_name());
            kidView.setTextSize(12);
            usernameView.setText(personalModel.getDetails().getName() + "的" + ParentUtils.getIdentityName(personalModel.getDetails().getIdentity()));
        } else {
            classDesView.setVisibility(View.VISIBLE);
            classDesView.setText(personalModel.getSchool_name());
            kidView.setText("KID：" + personalModel.getKid());
            kidView.setTextSize(14);
            usernameView.setText(personalModel.getDetails().getName());
        }

        // The avatar is loaded the same way for every user type, with sex converted to a string
        // and a size argument of 35; refreshAvatar repeats this call, so changes should be kept in
        // step.
        Utils.loadAvatar(getActivity(), personalModel.getDetails().getName(), String.valueOf(personalModel.getDetails().getSex()), avatarView, personalModel.getDetails().getAvatar(), 35);
    }

    @Override
    public void onClick(View view) {
        // One listener serves every row, so the clicked row is found by comparing view ids in
        // turn.
        if (view.getId() == AppResources.IdRes.lin_info) {//基本信息
            if (UserManager.getInstance().getUserType() != 2) {
                openActivity(PersonInfoActivity.class);
            }
        } else if (view.getId() == AppResources.IdRes.lin_zinv) {//子女信息
            if (UserManager.getInstance().getUserType() == 2) {
                openActivity(ChildInfoActivity.class);
            } else {
                openActivity(PersonInfoActivity.class);
            }
        } else if (view.getId() == AppResources.IdRes.lin_parent_info) {//家长信息
            openActivity(ParentInfoActivity.class);
        } else if (view.getId() == AppResources.IdRes.lin_feedback) {//意见反馈
            ToastUtils.show(titleView,"此功能暂未开放");
        } else if (view.getId() == AppResources.IdRes.lin_kefu) {//帮助与反馈
            // The help row reuses ChangePassActivity, passing the relative path "app/contact"
            // under "url" and a title under "name"; these keys must match what that activity
            // reads.
            Intent intent = new Intent(getActivity(),ChangePassActivity.class);
            intent.putExtra("url", "app/contact");
            intent.putExtra("name", "帮助与反馈");
            openIntent(intent);
        } else if (view.getId() == AppResources.IdRes.lin_safe) {//账号安全
            openActivity(AccountSecurityActivity.class);
        } else if (view.getId() == AppResources.IdRes.lin_setting) {//系统设置
            openActivity(SystemSetActivity.class);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the avatar view can be touched even when the
     * event is posted from a background thread. Every type other than 10025 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(BusEvent anEvent) {
        if (anEvent.getType() == 10025) {
            refreshAvatar();
        }
    }

    private void refreshAvatar() {
        // The model is fetched from UserManager once per field, so it reflects the latest stored
        // data; the name and school texts are not refreshed, only the avatar.
        Utils.loadAvatar(getActivity(), UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getName(), String.valueOf(UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getSex()), avatarView, UserManager.getInstance().getPersonalModel(getActivity()).getDetails().getAvatar(), 35);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps unregister from throwing if initView never ran and nothing was
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
