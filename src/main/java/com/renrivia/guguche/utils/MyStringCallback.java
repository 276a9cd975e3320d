/*
 * Turns the HTTP library's string replies into UI feedback or data for screen code. The library
 * calls onResponse or onError, and onResponse parses the JSON envelope before deciding. Only
 * replies that pass that check reach the CallBack given at construction or later through
 * setCallBack. The Context held here shows the toasts and the dialog and starts the next activity.
 */
package com.renrivia.guguche.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.renrivia.guguche.activity.LoginActivity;
import com.renrivia.guguche.activity.MainActivity;
import com.renrivia.guguche.bean.Estimate;
import com.renrivia.guguche.fragment.MyInfoFragment2;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import static android.content.ContentValues.TAG;

/**
 * Sorts server JSON replies by "code". 503 shows the re-login dialog, 504 toasts the "message",
 * and any other code hands the whole raw response to CallBack. A failed request toasts instead.
 */
public class MyStringCallback extends StringCallback {

    private Context context;
    /**
     * Replaceable through setCallBack; getBackString calls it without a null check, so it must be
     * set before an ordinary reply arrives.
     */
    private CallBack mCallBack;

    public MyStringCallback(Context context, CallBack callBack) {
        this.context = context;
        this.mCallBack = callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface CallBack {
        void backString(String data);
    }

    public void getBackString(String data){
        mCallBack.backString(data);
    }

    @Override
    public void onBefore(Request request, int id) {

    }

    @Override
    public void onAfter(int id) {

    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.i(TAG, "onError: " + e);
        Toast.makeText(context, "网络获取错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response, int id) {
        // A null body gets the same toast as a failed request.
        if (response == null) {
            Toast.makeText(context, "网络获取错误", Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both keys are required: a reply without "message" throws JSONException here and
                // is only printed, even if its code is ordinary.
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("message");
                if (code == 503) {
                    showErrDialog();
                } else if (code == 504) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // For example {"code":200,"message":"ok",...} is handed over unchanged,
                    // envelope included, so the callback parses it again.
                    getBackString(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void inProgress(float progress, long total, int id) {
        Log.i(TAG, "inProgress:" + progress);
    }

    /**
     * 多地登录对话框
     */
    public void showErrDialog() {
        // Not cancelable, so the user has to pick one of the two buttons to leave it.
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("您的账号在其他设备登录，请重新登录")
                .setCancelable(false)
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both buttons clear the login flag in preferences and in the static
                        // field, so the app treats the user as logged out.
                        SharedPrefsUtils.setBooleanPreference(context, "is_login", false);
                        MyInfoFragment2.is_login = false;
                        // Only the exit path deletes every stored Estimate row before returning to
                        // the main screen; re-login keeps them.
                        DataSupport.deleteAll(Estimate.class);
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPrefsUtils.setBooleanPreference(context, "is_login", false);
                        MyInfoFragment2.is_login = false;
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }).create().show();


    }
}
