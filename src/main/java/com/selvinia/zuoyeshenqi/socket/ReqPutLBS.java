/*
 * Reports the device's longitude and latitude to the server without telling any caller the result.
 * reqPutLBSSocket sends only when the network and the connection are available, and otherwise
 * returns silently. reqPutLBSSendDate builds the request from the stored UUID and the two
 * coordinate strings, each with its own length prefix. reqPutLBSReadDate reads the reply code but
 * does nothing with it. Errors are only logged.
 */
package com.selvinia.zuoyeshenqi.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ParseException;

import com.selvinia.zuoyeshenqi.util.BinHexOct;
import com.selvinia.zuoyeshenqi.util.UtilHelper;

import java.io.IOException;

/** 
 * 发送坐标
 * <p> 
 */  
public class ReqPutLBS {  
     
    /** 上下文 */  
    private Context context;  
    /** 经度 */  
    private String longitude; 
    /** 纬度 */  
    private String latitude; 
    
       /** 
     * 构造函数 
     * @param context      当前上下文 
     * @param longitude    经度
     * @param latitude     纬度
     */  
    public ReqPutLBS(Context context,String longitude,String latitude){ 
        this.context = context;  
        this.longitude = longitude;  
        this.latitude = latitude;  
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送坐标
     */  
    public void reqPutLBSSocket(){ 
        // reconnect is called twice: the first result is only checked for null, and the second
        // supplies the connection that is tested.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   (SocketConnect.reconnect() == null? false:SocketConnect.reconnect().isConnected()) 
        	   : false;
        // There is no handler, so an offline device simply skips the upload.
        if(isConnect){ //有网络并且连接服务器成功
        	reqPutLBSSendDate();
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void reqPutLBSSendDate(){  
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// Coordinates are sent as text, each prefixed by half its content string's length; e.g. a
    	// 16-character content string is announced as 8.
    	String lonContent = BinHexOct.toUtf8String(longitude);
    	String lonContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(lonContent.length()/2).length(), 
    			BinHexOct.dec2Hex(lonContent.length()/2));
    	String latContent = BinHexOct.toUtf8String(latitude);
    	String latContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(latContent.length()/2).length(), 
    			BinHexOct.dec2Hex(latContent.length()/2));
    	
    	// The order is fixed prefix, UUID length, UUID, longitude, then latitude.
    	String data = "0805" + uuid_length + uuid 
    			+ lonContentLength + lonContent
    			+ latContentLength + latContent;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			reqPutLBSReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	// 只读取服务器的响应指令，不做处理
	private void reqPutLBSReadDate() throws IOException {
		// The reply code is still consumed so that it does not stay unread on the connection, but
		// every branch ignores it.
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) { 
		} else if (cmd.equals("41")) {
		} else if (cmd.equals("42")) {
		} else if (cmd.equals("00")) {
		} else {
		}
	}
}
