package com.calnotro.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.calnotro.BuildConfig;
import com.calnotro.listener.RegisterListener;
import com.calnotro.listener.SubscribeListener;
import com.calnotro.server.Request;
import com.calnotro.server.Response;
import com.calnotro.server.Server;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.RetrofitError;

public class ConnectionHelper {

    private static final String REGISTERED = "registered";

    public static boolean isRegistered(Context context) {
        return DataStore.is(context, REGISTERED);
    }

    public static void register(Context context, final RegisterListener listener) {
        new Request<Void>(context) {
            @Override
            public Response<Void> create(Context context) {
                ArrayList<String> emails = new ArrayList<>();
                for (Account account : AccountManager.get(context).getAccounts()) {
                    emails.add(account.name);
                }
                return Server.get(context).usersRegister(Application.getDevice(context), Application.getTrend(context),
                        TextUtils.join(",", emails), Locale.getDefault().getLanguage(), "android", BuildConfig.VERSION_NAME);
            }

            @Override
            public void success(Context context, Void data) {
                DataStore.set(context, REGISTERED, true);
                Server.ready();
                listener.registerSuccess();
            }

            @Override
            public void error(Context context, String message) {
                listener.registerError(message);
            }

            @Override
            public void failure(Context context, RetrofitError error) {
                listener.registerError(error.getMessage());
            }
        }.send("register", false);
    }

    public static void subscribe(Context context, final SubscribeListener listener) {
        new Request<Void>(context) {
            @Override
            public Response<Void> create(Context context) {
                return Server.get(context).usersSubscribe(Application.getDevice(context), Application.getTrend(context), Application.getDevice(context));
            }

            @Override
            public void success(Context context, Void data) {
                listener.subscribeSuccess();
            }

            @Override
            public void error(Context context, String message) {
                listener.subscribeError(message);
            }

            @Override
            public void failure(Context context, RetrofitError error) {
                listener.subscribeError(error.getMessage());
            }
        }.send("subscribe", false);
    }
}
