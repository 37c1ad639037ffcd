/*
 * Sends a mobile number together with the verification code the user entered, and records the
 * device as registered when the server accepts them. reqCheckAuthSocket checks the network and the
 * connection and reports -1 if either is missing. reqCheckAuthSendDate encodes the stored UUID,
 * the number and the code into one request and immediately reads the reply through
 * reqCheckAuthReadDate. Every handler message carries action "reqcheckauth", with what = 1 for
 * reply 21, 0 for other replies and -1 when nothing could be sent or read. A UUID from ReqUUID
 * must already be stored.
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
 * 验证码验证 
 * <p> 
 */  
public class ReqCheckAuth {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
    /** 手机号 */  
    private String mobile; 
    /** 验证码 */
    private String auth;
    
       /** 
     * 构造函数 
     * @param handler   消息处理器对象 
     * @param context   当前上下文 
     * @param mobile    手机号
     * @param auth      验证码
     */  
    public ReqCheckAuth(Handler handler,Context context,String mobile,String auth){  
        this.handler = handler;  
        this.context = context;  
        this.mobile = mobile;  
        this.auth = auth;
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void reqCheckAuthSocket(){ 
        // The connection is only attempted after the network check succeeds; otherwise isConnect
        // is false.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   SocketConnect.reconnect().isConnected() : false;
        if(isConnect){ //有网络并且连接服务器成功
        	reqCheckAuthSendDate();
        }else{ //没有网络或没有连接服务器成功
        	Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = -1;
        	handler.sendMessage(msg);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void reqCheckAuthSendDate(){  
    	// The length string is stored by ReqUUID exactly as the server sent it, so it can be
    	// prepended to the UUID unchanged.
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// Each text field gets its own length prefix of half its content string's length; e.g. a
    	// code giving an 8-character content string is announced as 4.
    	String mobileContent = BinHexOct.toUtf8String(mobile);
    	String mobileContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(mobileContent.length()/2).length(), 
    			BinHexOct.dec2Hex(mobileContent.length()/2));
    	String authContent = BinHexOct.toUtf8String(auth);
    	String authContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(authContent.length()/2).length(), 
    			BinHexOct.dec2Hex(authContent.length()/2));
    	
    	// The fields follow the login layout, with the code and its length appended after the
    	// number.
    	String data = "0802" + uuid_length + uuid 
    			+ mobileContentLength + mobileContent
    			+ authContentLength + authContent;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			// Reading inside the try means a failed read is reported as -1, the same as a failed
			// send.
			reqCheckAuthReadDate();
		} catch (ParseException e) {
			// Only logged; the handler gets no message on this path.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("action", "reqcheckauth");
			msg.setData(bundle);
			msg.what = -1;
			handler.sendMessage(msg);
		}
    }

	private void reqCheckAuthReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) { //通过验证
			SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    	   	// Each value is committed separately and before the success message, so a handler
    	   	// reading UserInfo on what = 1 sees isRegist true and the number stored.
    	   	sp.edit().putBoolean("isRegist", true).commit(); //标志位状态为已注册过
    	   	sp.edit().putString("mobile", mobile).commit(); // 写入手机号
			
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = 1;
        	handler.sendMessage(msg);
		} else if (cmd.equals("41")) {
			// Replies other than 21 leave UserInfo untouched and report what = 0.
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else if (cmd.equals("42")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else if (cmd.equals("00")) {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		} else {
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "reqcheckauth");
        	msg.setData(bundle);
        	msg.what = 0;
        	handler.sendMessage(msg);
		}
	}
}
