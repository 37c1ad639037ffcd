/*
 * Sends the login request for a mobile number over the shared socket and reports the outcome to a
 * Handler as a Message whose data carries action "reqauth". reqAuthSocket is the entry point. It
 * checks the network and the connection, then reqAuthSendDate builds the request from the stored
 * UUID and the number, and reqAuthReadDate maps the reply code to what = 1, 0 or -1. The "UUID"
 * preferences are expected to hold "uuid" and "length", as written by ReqUUID. A reply of 45 hands
 * control to ReqLogout instead of sending a reqauth message.
 */
package com.selvinia.zuoyeshenqi.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvinia.zuoyeshenqi.util.BinHexOct;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.io.IOException;

/** 
 * 登录验证 
 * <p> 
 */  
public class ReqAuth {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
    /** 手机号 */  
    private String mobile; 
    
       /** 
     * 构造函数 
     * @param handler      消息处理器对象 
     * @param context      当前上下文 
     * @param mobile       手机号
     */  
    public ReqAuth(Handler handler,Context context,String mobile){  
        this.handler = handler;  
        this.context = context;  
        this.mobile = mobile;  
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void reqAuthSocket(){ 
        // reconnect is only called when the network check passes; if either step fails, isConnect
        // is false.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   SocketConnect.reconnect().isConnected() : false;
        if(isConnect){ //有网络并且连接服务器成功
        	reqAuthSendDate();
        }else{ //没有网络或没有连接服务器成功
        	// what = -1 means no answer was obtained, unlike 0, which covers server replies other
        	// than 21 and 45.
        	Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = -1;
        	handler.sendMessage(msg);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void reqAuthSendDate(){  
    	// The stored length string is placed verbatim before the UUID, so both must come from the
    	// same ReqUUID reply; either reads back as null if ReqUUID has not stored it.
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	String mobileContent = BinHexOct.toUtf8String(mobile);
    	// The length field is half the content string's length, counting two characters per byte;
    	// e.g. a 22-character content string gives 11, whose hex form and digit count go to
    	// hexTo2Byte.
    	String mobileContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(mobileContent.length()/2).length(), 
    			BinHexOct.dec2Hex(mobileContent.length()/2));
    	
    	// Field order is fixed prefix, UUID length, UUID, number length, number.
    	String data = "0801" + uuid_length + uuid + mobileContentLength + mobileContent;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			// The reply is read inside the same try, so an IOException while waiting for it is
			// also reported as -1.
			reqAuthReadDate();
		} catch (ParseException e) {
			// This branch only logs, so the handler receives no message.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action", "reqauth");
			msg.setData(bundle);
			msg.what = -1;
			handler.sendMessage(msg);
		}
    }

	private void reqAuthReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		// Only 21 is reported as success (what = 1).
		if (cmd.equals("21")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = 1;
        	handler.sendMessage(msg);
		} else if (cmd.equals("41")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else if (cmd.equals("42")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else if (cmd.equals("45")) { // 注销后重新获取UUID
			// ReqLogout clears stored user data, requests a new UUID and reports through the same
			// handler, so the caller gets its messages rather than a reqauth one.
			ReqLogout reqLogout = new ReqLogout(handler, context);
			reqLogout.reqLogoutSocket();
		} else if (cmd.equals("00")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		}
	}
}
