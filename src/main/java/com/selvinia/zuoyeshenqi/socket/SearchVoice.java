/*
 * Searches the question bank with keywords taken from voice input and returns one page of results.
 * searchVoiceSocket checks the network and the connection. searchVoiceSendDate builds the same
 * layout as the text search under a different fixed prefix, and searchVoiceReadDate reads the
 * reply. On reply 21, the handler gets the body as "result" with what = 1. Other replies give 0,
 * and any I/O failure, including one while reading the body, gives -1.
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
 * 语音搜索题库 
 * <p> 
 */  
public class SearchVoice {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
    /** 页码 */
    private int page;
    /** 关键字 */
    private String keyword;
    
       /** 
     * 构造函数 
     * @param handler   消息处理器对象 
     * @param context   当前上下文 
     * @param page      页码
     * @param keyword   关键字
     */  
    public SearchVoice(Handler handler,Context context,int page,String keyword){  
        this.handler = handler;  
        this.context = context;  
        this.page = page;
        this.keyword = keyword;
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void searchVoiceSocket(){ 
        // reconnect is called once for the null check and again for the connection whose state is
        // tested.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   (SocketConnect.reconnect()== null? false:SocketConnect.reconnect().isConnected()) 
        	   : false;
        if(isConnect){ //有网络并且连接服务器成功
        	searchVoiceSendDate();
        }else{ //没有网络或没有连接服务器成功
        	handler.sendEmptyMessage(-1);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void searchVoiceSendDate(){  
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// The page is encoded as a number, and the keyword is prefixed with half its content
    	// string's length.
    	String pageContent = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(page).length(),
    			BinHexOct.dec2Hex(page));
    	String searchContent = BinHexOct.toUtf8String(keyword);
    	String searchContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(searchContent.length()/2).length(), 
    			BinHexOct.dec2Hex(searchContent.length()/2));
    	
    	// Only the fixed prefix differs from SearchText; the remaining fields and their order are
    	// the same.
    	String data = "0906" + uuid_length + uuid 
    			+ pageContent + searchContentLength + searchContent;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			searchVoiceReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// -1 covers send failures and every read failure in searchVoiceReadDate, since it
			// catches nothing itself.
			handler.sendEmptyMessage(-1);
		}
    }

	private void searchVoiceReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) { 
			// Unlike the text search, body read failures here are not caught locally, so the
			// caller's catch reports them as -1.
			int length = SocketConnect.readDoubleInt();
			String result = SocketConnect.readStringAndConvert(length);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			msg.setData(bundle);
			msg.what = 1;
			handler.sendMessage(msg);
		} else if (cmd.equals("41")) {
			// 41, 42, 45, 00 and any other code report what = 0.
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("42")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("45")) {
			handler.sendEmptyMessage(0);
		} else if (cmd.equals("00")) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(0);
		}
	}
}
