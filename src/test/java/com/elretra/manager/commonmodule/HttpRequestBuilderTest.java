/*
 * Sends one request of each builder kind to the local server that TestServer starts, and checks
 * that each answer reaches its Probe parsed into the expected model. It then checks that a refused
 * login and an empty list reach the failure and no-data callbacks. The first test depends on
 * order: the user, and then the relation with its school token, are stored in UserManager before
 * the requests that follow run.
 */
package com.elretra.manager.commonmodule;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.jiang.com.library.ws_ret;

import com.elretra.manager.TestServer;
import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.api.HttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.commonmodule.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records what reached it: the model, or "fail:"/"nodata:" and the message. */
    abstract static class Probe<T> extends HttpCallback<T> {
        /**
         * Stays null until a callback fires, and call waits on exactly that, so an onSuccess with
         * a null model never ends the wait and fails with "timed out" after 10 s.
         */
        Object result;

        public void onSuccess(T t) {
            result = t;
        }

        public void onFail(ws_ret ret) {
            result = "fail:" + ret.getMsg();
        }

        public void onNoData(ws_ret ret) {
            result = "nodata:" + ret.getMsg();
        }
    }

    /**
     * Executes the request, runs the main looper until the probe holds something, and returns it
     * unchecked as whatever T the caller's target asks for; a "fail:" string returned where a
     * model is expected shows up as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T call(HttpRequestBuilder request, Probe<?> probe) {
        request.build().execute(probe);
        TestServer.waitFor(() -> probe.result != null);
        return (T) probe.result;
    }

    @Before
    public void setUp() {
        TestServer.start();
        AppConfig.userHost = "http://www.edu-platform.example/";
    }

    @Test
    public void eachKindReachesTheServerAndParsesIntoItsModel() {
        // Probe is abstract, so each call passes an anonymous subclass; its empty body keeps the
        // full type argument, here BaseModel<User>, in the class's generic superclass, where
        // reflection can still read it despite erasure.
        BaseModel<User> user = call(HttpRequestBuilder.loginRequest(context, "cloud/member/login")
                .addParams("username", "student").addParams("password", "123456"), new Probe<BaseModel<User>>() {
        });
        assertEquals("10003", user.getData().getKid());
        // Stored here, before the cloud request below, so that request runs with a logged-in user
        // in place.
        UserManager.getInstance().setUser(context, user.getData());

        BaseModel<RelationModel> relations = call(HttpRequestBuilder.cloudRequest(context, "cloud/index_relation_list")
                .addParams("kid", "10003"), new Probe<BaseModel<RelationModel>>() {
        });
        RelationModel.ListEntity relation = relations.getData().getList().get(0);
        assertEquals("S001", relation.getSchool_code());

        BaseModel<Map<String, String>> identity = call(HttpRequestBuilder.loginRequest(context, "school/identity/login")
                .addParams("type", "1").addParams("user_id", "301").addParams("school_code", "S001"),
                new Probe<BaseModel<Map<String, String>>>() {
                });
        // The identity login's token goes onto the relation, and the relation is stored, before
        // the school request is made.
        relation.setSchool_token(identity.getData().get("school_token"));
        UserManager.getInstance().setRelation(context, relation);

        BaseModel<PersonalModel> info = call(HttpRequestBuilder.schoolRequest(context, "school_public/my_info"),
                new Probe<BaseModel<PersonalModel>>() {
                });
        assertEquals("李明", info.getData().getDetails().getName());

        BaseModel<Map<String, String>> page = call(HttpRequestBuilder.urlRequest(context, "3in1/public/app_url?function_id=70"),
                new Probe<BaseModel<Map<String, String>>>() {
                });
        assertEquals(200, page.getCode());
    }

    @Test
    public void aWrongPasswordFailsWithTheServersMessageAndAnEmptyListHasNoData() {
        // A refused login reaches onFail with the server's message; an empty list reaches onNoData
        // instead.
        assertEquals("fail:用户名或密码错误", call(HttpRequestBuilder.loginRequest(context, "cloud/member/login")
                .addParams("username", "student").addParams("password", "wrong"), new Probe<Object>() {
        }));
        assertEquals("nodata:暂无数据", call(HttpRequestBuilder.cloudRequest(context, "cloud/invite_notice")
                .addParams("kid", "10003"), new Probe<Object>() {
        }));
    }
}
