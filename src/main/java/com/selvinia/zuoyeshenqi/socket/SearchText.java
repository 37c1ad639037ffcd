/*
 * Searches the question bank for typed keywords and returns one page of results. searchTextSocket
 * checks the network and the connection and reports -1 if either is missing. searchTextSendDate
 * sends the stored UUID, the page and the length-prefixed keyword, then reads the reply through
 * searchTextReadDate. On reply 21, the body text is sent as "result" with what = 1, and other
 * replies give 0. The messages have no action key, so the handler tells outcomes apart by what
 * alone.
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
 * 文字搜索题库 
 * <p> 
 */  
public class SearchText {  
     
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
    public SearchText(Handler handler,Context context,int page,String keyword){  
        this.handler = handler;  
        this.context = context;  
        this.page = page;
        this.keyword = keyword;
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void searchTextSocket(){ 
        // The first reconnect result is only checked for null; a second call provides the
        // connection that is tested.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   (SocketConnect.reconnect()== null? false:SocketConnect.reconnect().isConnected()) 
        	   : false;
        if(isConnect){ //有网络并且连接服务器成功
        	searchTextSendDate();
        }else{ //没有网络或没有连接服务器成功
        	handler.sendEmptyMessage(-1);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void searchTextSendDate(){  
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// The page is encoded as a number, without the halving applied to text fields.
    	String pageContent = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(page).length(),
    			BinHexOct.dec2Hex(page));
    	// The keyword's length prefix is half its content string's length; e.g. a 12-character
    	// content string is sent as 6.
    	String searchContent = BinHexOct.toUtf8String(keyword);
    	String searchContentLength = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(searchContent.length()/2).length(), 
    			BinHexOct.dec2Hex(searchContent.length()/2));
    	
    	// Field order is fixed prefix, UUID length, UUID, page, keyword length, keyword.
    	String data = "0901" + uuid_length + uuid 
    			+ pageContent + searchContentLength + searchContent;
    	byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			searchTextReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Covers failures while sending and while reading the reply code or body length.
			handler.sendEmptyMessage(-1);
		}
    }

	private void searchTextReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) { 
			// The four-byte body length is read outside the try, so an IOException here propagates
			// to the caller's catch, which reports -1.
			int length = SocketConnect.readDoubleInt();
			// Any exception while reading or converting the body is caught here and reported as 0,
			// not -1.
			try{
				String result = SocketConnect.readStringAndConvert(length);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}catch(Exception e){
				handler.sendEmptyMessage(0);
			}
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
