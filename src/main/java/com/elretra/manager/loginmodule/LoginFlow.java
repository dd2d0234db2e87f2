/*
 * Runs a login as a chain of named steps sent through a PublishProcessor: each network or dialog
 * callback emits the name of the next step, and a single subscriber maps that name to a method. A
 * fresh login goes cloud login, invite notices, relation list, an optional relation picker, school
 * identity login, a second identity login for user type 0, app login, personal info, push
 * registration, then finish. When the user is already logged in, the chain starts at the identity
 * login and reuses the stored relation and cloud token. Steps share the kid, the relations list
 * (also read by the picker's adapter) and the state in UserManager. Errors go through
 * processor.onError to the callback's showMessage, so setLoginCallback must run before login.
 */
package com.elretra.manager.loginmodule;

import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.push.PushManager;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.InviteNoticeListModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.SpUtils;
import com.elretra.manager.commonmodule.utils.UserManager;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {

    private BaseActivity activity;
    private String username;
    private String password;
    /**
     * Replaced by a new processor on each login, so a chain that ended in onError can be started
     * again. A processor that has signalled onError ignores later onNext calls.
     */
    private PublishProcessor<String> processor;
    /**
     * Set from the cloud login response and sent with the invite notice request that follows it.
     */
    private String kid;

    /**
     * Filled only when several relations are offered and no stored one is reused. The picker
     * fragment and RelationNameAdapter are given this same list.
     */
    ArrayList<RelationModel.ListEntity> relations = new ArrayList<>();

    private LoginCallback callback;

    private long timeout = 170;

    /**
     * When true and several relations come back, a stored relation that is still in the list is
     * used without showing the picker.
     */
    private boolean autoSelect;

    public void setLoginCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public LoginFlow(BaseActivity activity, String username, String password, boolean autoSelect) {
        this.username = username;
        this.password = password;
        this.activity = activity;
        this.autoSelect = autoSelect;
    }

    /**
     * Empty username or password only shows a message and sends no request. Otherwise the
     * logged-in flag picks the start step.
     */
    public void login() {
        if (callback == null) {
            new NullPointerException("you need call setLoginCallBack method firstly");
        }
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (UserManager.getInstance().isLoggedIn()) {
                startIdentityLogin();
            } else {
                startLogin();
            }
        } else {
            callback.showMessage("用户名或密码不能为空");
        }
    }

    /**
     * Starts the full chain at the cloud login step.
     */
    private void startLogin() {
        processor = PublishProcessor.create();
        processor.subscribe(createSubscriber());
        processor.onNext("login");
    }

    /**
     * Skips the cloud login and relation choice and goes straight to the identity login with the
     * relation already in UserManager.
     */
    private void startIdentityLogin() {
        processor = PublishProcessor.create();
        processor.subscribe(createSubscriber());
        processor.onNext("relation_identity");
    }

    // Runs the login steps one event at a time; each step emits the name of the next one.
    private Subscriber<String> createSubscriber() {
        return new Subscriber<String>() {
            Subscription subscription;

            // Asks for one item up front so the first emitted step is delivered. PublishProcessor
            // signals an error instead of delivering to a subscriber that has no demand.
            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                subscription.request(1);
            }

            @Override
            public void onNext(String s) {
                dispatch(s);
            }

            // Demand for one more item is raised before the step runs, so it is already in place
            // when the step's async callback emits the next name. Names not listed in the switch
            // are ignored and stop the chain.
            public void dispatch(String next) {
                subscription.request(1);
                switch (next) {
                    case "login":
                        loginCloud();
                        break;
                    case "notice":
                        loadInviteNotices();
                        break;
                    case "relation":
                        loadRelations();
                        break;
                    case "relation_login":
                        showRelationSwitcher();
                        break;
                    case "relation_identity":
                        loginSchoolIdentity();
                        break;
                    case "student_identity":
                        loginStudentIdentity();
                        break;
                    case "login_app":
                        loginApp();
                        break;
                    case "person_info":
                        loadPersonalInfo();
                        break;
                    case "jpush":
                        registerJpush();
                        break;
                    case "finish":
                        finishLogin();
                        break;
                }
            }

            // Reached through sendError, through the direct onError calls, or when an item arrives
            // with no demand. Afterwards the processor is finished and this flow needs a new login
            // call.
            @Override
            public void onError(Throwable t) {
                notifyError(t.getMessage());
            }

            // Left empty, and the processor is never completed by the shown code; the chain ends
            // at finishLogin or at an error.
            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Without a push registration id, registration is skipped: after a 500 ms delay the chain
     * moves on to finish anyway. With an id, the id, platform "1" and the push type are sent. Any
     * successful reply leads to finish, and a failed one ends the login with a fixed message.
     */
    private void registerJpush() {
        String id = PushManager.getInstance(activity).getRegistrationId();
        LogUtils.log("push id =:" + id);
        if (TextUtils.isEmpty(id)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processor.onNext("finish");
                }
            }, 500);
            return;
        }

        HttpRequestBuilder.pushRequest(activity, "school_public/reg_jpush")
                .addHeader("k12av", "2.0")
                .addParams("registration_id", id)
                .addParams("platform", "1")
                .addParams("type", Utils.stringOf(PushManager.getInstance(activity).getPushType()))
                .build()
                .execute(new HttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError("登录失败，请重试");
                    }

                    public void handleResponse(BaseModel<Object> model) {
                        processor.onNext("finish");
                    }
                });

    }

    /**
     * Shows the picker over the relations list with position 0 passed as the starting index.
     * Choosing a row saves that relation as a multi-user choice and continues to the identity
     * login. Cancelling only reports onLoginCancel; nothing is emitted, so the chain stays idle
     * until login is called again.
     */
    public void showRelationSwitcher() {
        LoginSwitchUsersFragment switchUsersFragment = LoginSwitchUsersFragment.newInstance(relations, 0);
        switchUsersFragment.setOnUserSelectListener(new LoginSwitchUsersFragment.OnUserSelectListener() {
            @Override
            public void onUserSelected(int position) {
                saveRelation(relations.get(position), true);
                processor.onNext("relation_identity");
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onLoginCancel();
                }
            }
        });
        activity.showFragment(switchUsersFragment);
    }


    /**
     * Fetches the user's profile with the school request setup, stores it in UserManager, then
     * moves on to push registration. A failure ends the chain with the server message.
     */
    public void loadPersonalInfo() {
        HttpRequestBuilder.schoolRequest(activity, "school_public/my_info")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new HttpCallback<BaseModel<PersonalModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PersonalModel> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<PersonalModel> model) {
                        savePersonalInfo(model.getData());
                        processor.onNext("jpush");
                    }
                });

    }

    private void savePersonalInfo(PersonalModel data) {
        UserManager.getInstance().setPersonalInfo(activity, data);
    }

    /**
     * Needs a relation already stored in UserManager, since its school code goes into the k12code
     * header, and the school token is sent along with it. Success leads to loading personal info.
     * A reply with no data is treated as an error, like a failure.
     */
    private void loginApp() {
        HttpRequestBuilder.schoolRequest(activity, "school_public/login_app")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequestBuilder.getSchoolToken(activity))
                .addHeader("k12code", UserManager.getInstance().getRelation(activity).getSchool_code())
                .build()
                .execute(new HttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> model) {
                        processor.onNext("person_info");
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        sendError(ret.getMsg());
                    }
                });


    }

    /**
     * Sends the typed username and password to the cloud login. A null response model is turned
     * into an error on the processor. Otherwise the kid is kept, the user is persisted by
     * saveUser, and the chain moves on to invite notices.
     */
    public void loginCloud() {
        HttpRequestBuilder.loginRequest(activity, "cloud/member/login")
                .addParams("username", username)
                .addParams("password", password)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "2.0")
                .build()
                .execute(new HttpCallback<BaseModel<User>>() {
                    @Override
                    public void onSuccess(BaseModel<User> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<User> model) {
                        if (model != null) {
                            kid = model.getData().getKid();
                            saveUser(model.getData());
                            processor.onNext("notice");
                        } else {
                            processor.onError(new Throwable("登录失败 response为空"));
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        sendError(ret.getMsg());
                    }
                });
    }

    /**
     * Invite notices do not block login: a failure, a reply with no data, or a null or empty list
     * all go straight on to the relation step. A non-empty list is shown in a dialog first.
     */
    public void loadInviteNotices() {
        HttpRequestBuilder.cloudRequest(activity, "cloud/invite_notice")
                .addParams("username", username)
                .addParams("password", password)
                .addParams("kid", kid)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new HttpCallback<BaseModel<InviteNoticeListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<InviteNoticeListModel> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        processor.onNext("relation");
                    }

                    public void handleResponse(BaseModel<InviteNoticeListModel> model) {
                        if (model == null || model.getData() == null || model.getData().getList() == null || model.getData().getList().size() == 0) {
                            processor.onNext("relation");
                            return;
                        }
                        showInviteNoticeDialog(model.getData().getList());

                    }


                    @Override
                    public void onNoData(ws_ret ret) {
                        onFail(ret);
                    }
                });
    }


    /**
     * The relation step is emitted from the dismiss listener, so the chain waits here until the
     * user closes the dialog.
     */
    private void showInviteNoticeDialog(List<InviteNoticeListModel.ListBean> list) {
        LoginInviteNoticeDialogFragment dialogFragment = LoginInviteNoticeDialogFragment.newInstance(list);
        dialogFragment.setDismissListener(new LoginInviteNoticeDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                processor.onNext("relation");
            }
        });
        activity.showFragment(dialogFragment);

    }

    /**
     * Saves the typed credentials to shared preferences and hands the user to both UserManager and
     * the application object. loadRelations later reads the kid back from UserManager.
     */
    private void saveUser(User user) {
        SpUtils.put(activity, "UserName", username);
        SpUtils.put(activity, "PassWord", password);
        UserManager.getInstance().setUser(activity, user);
        BaseApplication.getInstance().setUser(user);
    }

    /**
     * The kid comes from the user stored by saveUser, not from the kid field. The cloud token goes
     * in the header and an empty user_type is sent.
     */
    public void loadRelations() {

        HttpRequestBuilder.cloudRequest(activity, "cloud/index_relation_list")
                .addParams("kid", String.valueOf(UserManager.getInstance().getUser(activity).getKid()))
                .addParams("user_type", "")
                .addHeader("k12token", HttpRequestBuilder.getCloudToken(activity))
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new HttpCallback<BaseModel<RelationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RelationModel> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    // Branches on the number of relations. With 0 the login fails. With 1 that
                    // relation is saved as a single-user choice and the chain goes straight to the
                    // identity login. With more, the picker is used unless a stored relation can
                    // be reused.
                    public void handleResponse(BaseModel<RelationModel> model) {
                        switch (model.getData().getList().size()) {
                            case 0:
                                sendError("没有关系列表可用");
                                break;
                            case 1:
                                saveRelation(model.getData().getList().get(0), false);
                                UserManager.getInstance().setRelationList(activity, model.getData().getList());
                                processor.onNext("relation_identity");
                                break;
                            default:
                                // Cleared first so a repeated login does not append to the
                                // relations from an earlier run.
                                if (relations != null && relations.size() > 0)
                                    relations.clear();
                                RelationModel.ListEntity entity = UserManager.getInstance().getRelation(activity);
                                // Reuse the stored relation if it is still in the list.
                                if (entity != null && autoSelect) {
                                    for (int i = 0; i < model.getData().getList().size(); i++) {
                                        // A stored relation matches only when both the school code
                                        // and the user id are equal. For example, with three
                                        // relations and a stored one of school code "A" and user
                                        // id 5, a second entry with "A" and 5 skips the picker. A
                                        // match sets the user type from the stored relation and
                                        // reuses it as is; the new list is not saved on this path.
                                        if (model.getData().getList().get(i).getSchool_code().equals(entity.getSchool_code()) && model.getData().getList().get(i).getUser_id() == entity.getUser_id()) {
                                            UserManager.getInstance().setUserType(entity.getUser_type());
                                            processor.onNext("relation_identity");
                                            return;

                                        }
                                    }
                                }
                                assert (relations != null);
                                // Reached when autoSelect is off, nothing is stored, or no entry
                                // matches. The list is kept for the picker and also saved in
                                // UserManager.
                                relations.addAll(model.getData().getList());
                                UserManager.getInstance().setRelationList(activity, model.getData().getList());
                                processor.onNext("relation_login");
                                break;
                        }
                    }

                    // A reply with no data ends the login with an account-not-found message, not
                    // with the server's own message.
                    @Override
                    public void onNoData(ws_ret ret) {
                        sendError("账号不存在");
                    }
                });
    }

    /**
     * The type sent is the inverse of the stored user type: user type 0 sends type 1, and any
     * other user type sends 0. The user id, school code and child id come from the stored
     * relation, which must already be set by saveRelation or an earlier login.
     */
    private void loginSchoolIdentity() {
        int type = UserManager.getInstance().getUserType() == 0 ? 1 : 0;
        HttpRequestBuilder.loginRequest(activity, "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequestBuilder.getCloudToken(activity))
                .addHeader("k12code", "cloud")
                .addParams("type", type + "")
                .addParams("user_id", UserManager.getInstance().getRelation(activity).getUser_id() + "")
                .addParams("school_code", UserManager.getInstance().getRelation(activity).getSchool_code())
                .addParams("child_user_id", String.valueOf(UserManager.getInstance().getRelation(activity).getChild_list().getUser_id()))
                .build()
                .execute(new HttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    // The reply's data is turned into a string, parsed as JSON, and read for its
                    // school_token field. The token is stored as both the school token and the
                    // student token of the stored relation. User type 0 then needs the second
                    // identity call, and any other type goes on to the app login. A parse failure
                    // ends the login with an error message.
                    public void handleResponse(BaseModel<Object> model) {
                        try {
                            String schoolToken = new JSONObject(model.getData().toString()).getString("school_token");
                            RelationModel.ListEntity entity = UserManager.getInstance().getRelation(activity);
                            entity.setSchool_token(schoolToken);
                            entity.setStudentToken(schoolToken);
                            UserManager.getInstance().setRelation(activity, entity);
                            if (UserManager.getInstance().getUserType() == 0) {
                                processor.onNext("student_identity");
                            } else {
                                processor.onNext("login_app");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendError("解析SchoolToken失败,请重试");
                        }
                    }
                });
    }

    /**
     * Second identity call, made only for user type 0. It sends type 0 without a child id, and the
     * token it returns overwrites just the student token set by the previous step.
     */
    private void loginStudentIdentity() {
        HttpRequestBuilder.loginRequest(activity, "school/identity/login")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addHeader("k12token", HttpRequestBuilder.getCloudToken(activity))
                .addHeader("k12code", "cloud")
                .addParams("type", "0")
                .addParams("user_id", UserManager.getInstance().getRelation(activity).getUser_id() + "")
                .addParams("school_code", UserManager.getInstance().getRelation(activity).getSchool_code())
                .build()
                .execute(new HttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        sendError(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> model) {
                        try {
                            String schoolToken = new JSONObject(model.getData().toString()).getString("school_token");
                            RelationModel.ListEntity entity = UserManager.getInstance().getRelation(activity);
                            entity.setStudentToken(schoolToken);
                            UserManager.getInstance().setRelation(activity, entity);
                            processor.onNext("login_app");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendError("解析SchoolToken失败,请重试");
                        }

                    }
                });

    }

    /**
     * Saves the relation to preferences and to UserManager, together with whether it was picked
     * from several. The user type is copied from the relation, and the identity steps later branch
     * on it.
     */
    private void saveRelation(RelationModel.ListEntity relation, boolean
            isMultiUser) {
        SpUtils.put(activity, "Relation", relation);
        SpUtils.put(activity, "IsMultiUser", isMultiUser);
        UserManager.getInstance().setRelation(activity, relation);
        UserManager.getInstance().setUserType(relation.getUser_type());
    }

    /**
     * Last step. The splash host service is looked up through ARouter and, if present, set up with
     * the current user type, and only then is success reported.
     */
    private void finishLogin() {
        Utils.afterLogin(activity);
        RouterServiceProvider.InitFlavorsHost host = (RouterServiceProvider.InitFlavorsHost) ARouter.getInstance().build("/splash/IFlavorsHostService").navigation();
        if (host != null) {
            host.initWebViewHost(UserManager.getInstance().getUserType());
        }
        callback.onLoginSuccess();
    }

    /**
     * Errors are sent through the processor so every failure reaches notifyError from one place.
     * After this call, later emits on the same processor are ignored.
     */
    private void sendError(String msg) {
        processor.onError(new Throwable(msg));
    }

    private void notifyError(String msg) {
        // A failed login ends the session: the next one checks the password again.
        UserManager.getInstance().setLoggedIn(false);
        callback.showMessage(msg);
    }

    /**
     * Maps relation codes 1, 2 and 3 to fixed display labels. Any other code gives an empty
     * string.
     */
    public String getRelationName(int aliases) {
        String name = "";
        switch (aliases) {
            case 1:
                name = "爸爸";
                break;
            case 2:
                name = "妈妈";
                break;
            case 3:
                name = "亲属";
                break;
        }
        return name;
    }

    /**
     * showMessage receives validation and error texts. onLoginSuccess is called once finishLogin
     * has run, and onLoginCancel when the relation picker is dismissed without a choice.
     */
    public interface LoginCallback {
        void showMessage(String message);

        void onLoginSuccess();

        void onLoginCancel();
    }
}
