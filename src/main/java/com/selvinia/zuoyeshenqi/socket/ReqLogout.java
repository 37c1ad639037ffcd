/*
 * Ends the current session and then obtains a fresh UUID. reqLogoutSocket checks the network and
 * the connection. reqLogoutSendDate sends the stored UUID, and reqLogoutReadDate handles the
 * reply. On reply 21, the UserInfo, Option and UUID preferences are wiped and ReqUUID is run on
 * the same handler. Failures and other replies are sent as empty messages with what -1 or 0 and no
 * action key.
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
 * 注销并重新获得UUID 
 * <p> 
 */  
public class ReqLogout {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
     
       /** 
     * 构造函数 
     * @param handler      消息处理器对象     
     * @param context      当前上下文   
     */  
    public ReqLogout(Handler handler,Context context){  
        this.handler = handler;  
        this.context = context;  
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void reqLogoutSocket(){ 
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   SocketConnect.reconnect().isConnected() : false;
        if(isConnect){ //有网络并且连接服务器成功
        	reqLogoutSendDate();
        }else{ //没有网络或没有连接服务器成功
        	// Unlike the login classes, the failure message has no bundle, so the handler can only
        	// tell it apart by what.
        	handler.sendEmptyMessage(-1);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void reqLogoutSendDate(){  
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// The request carries only the fixed prefix, the stored UUID length and the UUID.
    	String data = "0804" + uuid_length + uuid;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			// A failure while reading the reply is reported as -1 through the catch below.
			reqLogoutReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
    }

	private void reqLogoutReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			SharedPreferences sp_UserInfo = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			// All three stores are cleared before ReqUUID runs, so the UUID it writes is the only
			// one left afterwards.
			sp_UserInfo.edit().clear().commit(); // 清空所有值
			SharedPreferences sp_Option = context.getSharedPreferences("Option", Context.MODE_PRIVATE);
			sp_Option.edit().clear().commit(); // 清空所有值
			SharedPreferences sp_UUID = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
			sp_UUID.edit().clear().commit(); // 清空所有值
			
			// ReqUUID runs synchronously here, so its messages are queued on the handler before
			// the ReaLogout one.
			ReqUUID reqUUID = new ReqUUID(handler, context);
			reqUUID.reqUUIDSocket();
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "ReaLogout");
        	msg.setData(bundle);
        	msg.what = 1;
        	handler.sendMessage(msg);
		} else if (cmd.equals("41")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("42")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
