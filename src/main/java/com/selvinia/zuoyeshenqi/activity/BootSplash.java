/*
 * Runs the startup chain as a series of background requests, each one answered on the main thread
 * by its own handler. If no uuid is saved yet, ReqUUID runs first and, on success, location lookup
 * follows; otherwise the chain starts at location lookup. The coordinates, or "0.0","0.0" when
 * lookup fails, feed GetRecent. Its reply leads to startActivityIntent, which starts two
 * background services, opens Homepage with the recent data, or null on failure, and closes the
 * splash.
 */
package com.selvinia.zuoyeshenqi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.service.CheckVersionService;
import com.selvinia.zuoyeshenqi.service.ReqPutLBSService;
import com.selvinia.zuoyeshenqi.socket.GetRecent;
import com.selvinia.zuoyeshenqi.socket.ReqUUID;
import com.selvinia.zuoyeshenqi.util.GetLocation;

/**
 * 开屏界面
 * 
 */
public class BootSplash extends Activity {

    private GetLocation getLocation;

    /**
     * These handlers are created with the activity on the main thread, so each step's next action
     * runs there even though the requests run on worker threads.
     */
    private Handler getUUIDhandler = new GetUUIDHandler();
    private Handler getRecenthandler = new GetRecentHandler();
    private Handler getLocationHandler = new GetLocationHandler();

    /**
     * 加载布局,加载配置
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootsplash);

        getLocation = new GetLocation(BootSplash.this);

        // 判断本地是否存在UUID
        SharedPreferences sp = getSharedPreferences("UUID", MODE_PRIVATE);
        // A saved uuid lets startup skip the UUID request and go straight to location lookup.
        String uuid = sp.getString("uuid", null);

        if (uuid == null) {
            getUUID();
        } else {
            getLocation();
        }

    }

    /**
     * 获取UUID
     * 
     */
    @SuppressLint("HandlerLeak")
    private void getUUID() {
        new Thread() {

            public void run() {

                ReqUUID reqUUID = new ReqUUID(getUUIDhandler,
                        BootSplash.this);
                reqUUID.reqUUIDSocket();
            }
        }.start();
    }

    /**
     * 获取最近使用
     * 
     * @param longitude
     * @param latitude
     */
    private void getRecent(final String longitude, final String latitude) {

        new Thread() {

            @SuppressLint("HandlerLeak")
            public void run() {
                // Looper.prepare gives this worker thread its own message queue; loop() is never
                // called here.
                Looper.prepare();

                GetRecent getrecent = new GetRecent(getRecenthandler,
                        BootSplash.this,longitude, latitude);
                getrecent.getRecentSocket(longitude, latitude);
            }

        }.start();

    }

    /**
     * 获取经纬度
     * 
     */
    private void getLocation() {
        new Thread() {
            public void run() {
                // GetLocation posts its outcome to getLocationHandler, where code 1 carries
                // longitude and latitude in the message data.
                getLocation.getLocation(getLocationHandler);
            }
        }.start();
    }

    /**
     * 启动页面跳转方法
     * 
     * @param recentJsonData
     */
    private void startActivityIntent(String recentJsonData) {

        // 启动后台检测版本更新服务
        startService(new Intent(BootSplash.this, CheckVersionService.class));
        // 启动后台上传LBS服务
        startService(new Intent(BootSplash.this, ReqPutLBSService.class));

        Intent intent = new Intent(BootSplash.this,
                Homepage.class);
        intent.putExtra("result", recentJsonData);
        startActivity(intent);
        // finish() removes the splash, so pressing back on Homepage does not return here.
        finish();
    }

    /**
     * 获取经纬度
     * 
     */
    @SuppressLint("HandlerLeak")
    class GetLocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            String longitude;
            String latitude;

            // Only codes 1 and 0 are handled here; a failed lookup still continues the chain,
            // using zero coordinates.
            switch (msg.what) {
            // 获取经度纬度成功,加载最近使用
            case 1:

                longitude = msg.getData().getString("longitude");
                latitude = msg.getData().getString("latitude");
                getRecent(longitude, latitude);

                break;

            // 获取经度纬度失败,赋值为(0.0,0.0),加载最近使用
            case 0:

                 getRecent("0.0", "0.0");

                 break;

            }
        }
    }

    /**
     * 获取最近使用试题
     * 
     */
    @SuppressLint("HandlerLeak")
    class GetRecentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // 网络连接失败
            case -1:
                // A network failure still opens Homepage, with a null result, so the user is never
                // stuck on the splash screen.
                startActivityIntent(null);
                Toast.makeText(BootSplash.this, "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                break;

            // 返回数据为空
            case 0:
                startActivityIntent(null);
                break;

            // 成功返回数据
            case 1:
                String recentJsonData = msg.getData().getString("result");
                startActivityIntent(recentJsonData);
                break;
            default:
                break;
            }
        }

    }

    /**
     * 获取UUID
     * 
     */
    @SuppressLint("HandlerLeak")
    class GetUUIDHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // 网络连接失败
            case -1:
                startActivityIntent(null);
                Toast.makeText(BootSplash.this, "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                break;

            // 获取UUID失败
            case 0:
                startActivityIntent(null);
                break;

            // 获取UUID成功,获取经纬度
            case 1:
                // Only a successful UUID request moves on to location lookup; failure codes skip
                // straight to Homepage without recent data.
                getLocation();
                break;
            default:
                break;
            }
        }

    }
}
