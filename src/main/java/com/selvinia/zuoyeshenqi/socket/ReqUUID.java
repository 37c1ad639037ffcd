/*
 * Registers the device with the server and stores the UUID it returns. reqUUIDSocket checks the
 * network and the connection, reqUUIDSendDate sends the device ID, and reqUUIDReadDate parses the
 * reply. On reply 21, the raw length string and the UUID are written to the "UUID" preferences,
 * which every other request reads. The handler receives what = 1 with action "ReqUUID", or an
 * empty message with 0 or -1.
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
 * 注册登陆获得UUID 
 * <p> 
 */  
public class ReqUUID {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
     
       /** 
     * 构造函数 
     * @param handler      消息处理器对象     
     * @param context      当前上下文   
     */  
    public ReqUUID(Handler handler,Context context){  
        this.handler = handler;  
        this.context = context;  
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void reqUUIDSocket(){ 
        // The first reconnect result is only checked for null; a second call supplies the
        // connection whose state is tested.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   (SocketConnect.reconnect()== null? false:SocketConnect.reconnect().isConnected()) 
        	   : false;
        if(isConnect){ //有网络并且连接服务器成功
        	reqUUIDSendDate();
        }else{ //没有网络或没有连接服务器成功
        	handler.sendEmptyMessage(-1);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void reqUUIDSendDate(){  
    	// The device ID goes through bin2Hex and is then announced as half its hex string's
    	// length.
    	String deviceID = BinHexOct.bin2Hex(UtilHelper.getDeviceID(context));
    	String deviceIDLenght = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(deviceID.length()/2).length(),
    			BinHexOct.dec2Hex(deviceID.length()/2)
    			);
    	// The request layout is a fixed prefix followed by the length-prefixed device ID.
    	String data = "080302" + deviceIDLenght + deviceID;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			reqUUIDReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// -1 covers both send and read failures because the reply is read inside this try.
			handler.sendEmptyMessage(-1);
		}
    }

	private void reqUUIDReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) {
			// The length arrives as a string, is converted with hex2Dec to drive readString, and
			// is kept unconverted for storage.
			String length_Content = SocketConnect.readStringByShort(); // 读取UUID长度
			int length = BinHexOct.hex2Dec(length_Content); // 转换成十进制
			String uuid = SocketConnect.readString(length); // 读取UUID
			SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
			// The length is stored in the form it was received, because other requests prepend it
			// to the UUID verbatim.
			sp.edit().putString("length", length_Content).commit(); // 写入UUID长度
			sp.edit().putString("uuid", uuid).commit(); // 写入UUID
			
			Message msg = new Message();
        	Bundle bundle = new Bundle();
        	bundle.putString("action", "ReqUUID");
        	msg.setData(bundle);
        	msg.what = 1;
        	handler.sendMessage(msg);
		} else if (cmd.equals("43")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
