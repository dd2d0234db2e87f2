package com.elretra.manager.teachermodule.utils;

import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elretra.manager.commonmodule.api.AppConfig;
import com.elretra.manager.commonmodule.event.EventMessage;
import com.elretra.manager.commonmodule.utils.HttpRequestBuilder;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The logged-in teacher's IM socket (OkHttp web socket to im/socket). Each message that comes in
 * is stored and counted unread, the recent tab's mark follows (event 202), and the message's JSON
 * goes out as the broadcast ACTION with extra "message".
 */
public class ImSocket extends WebSocketListener {
    public static final String ACTION = "cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION";
    private static final ImSocket INSTANCE = new ImSocket();
    private volatile WebSocket socket;
    private Context context;
    private CountDownLatch opening;

    public static ImSocket getInstance() {
        return INSTANCE;
    }

    public synchronized void connect(Context context) {
        this.context = context.getApplicationContext();
        opening = new CountDownLatch(1);
        socket = OkHttpRequest.CLIENT.newWebSocket(new Request.Builder().url(AppConfig.resolve(AppConfig.baseUrl + "im/socket"))
                .header("k12code", HttpRequestBuilder.getK12Code(context))
                .header("k12token", HttpRequestBuilder.getK12Token(context)).build(), this);
    }

    /**
     * Sends a message of this teacher; false when the socket is not connected. A dropped socket
     * is connected again first (with the kept context), waiting up to 3 s for it to open or fail.
     */
    public boolean send(SocketMsgModel message) {
        if (socket == null) {
            connect(context);
            try {
                opening.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        WebSocket current = socket;
        return current != null && current.send(new Gson().toJson(message));
    }

    public void close() {
        if (socket != null) {
            socket.close(1000, null);
        }
        socket = null;
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ImChatUtils.saveReceived(context, new Gson().fromJson(text, SocketMsgModel.class));
            Bundle msg = new Bundle();
            msg.putBoolean("is_show", !ImChatUtils.isAllRead(context));
            EventBus.getDefault().post(new EventMessage(202, msg));
            context.sendBroadcast(new Intent(ACTION).putExtra("message", text));
        });
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        opening.countDown();
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (socket == webSocket) {
            socket = null;
        }
        opening.countDown();
    }
}
