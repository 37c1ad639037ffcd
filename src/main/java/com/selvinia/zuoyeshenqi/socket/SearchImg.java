/*
 * Searches the question bank with a photo saved as "searchimg.jpg" in the app's private files and
 * returns one page of results. searchImgSocket checks the network and the connection.
 * searchImgSendDate reads the whole image, hex-encodes it and sends it with the stored UUID and
 * the page number. searchImgReadDate reads a length-prefixed JSON reply. On reply 21, the handler
 * gets what = 1 with the JSON text as "result" and its "keyword" field. Other replies give 0 and
 * failed I/O gives -1.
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

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 图片搜索题库 
 * <p> 
 */  
public class SearchImg {  
     
    /**消息处理器 */  
    private Handler handler;  
    /** 上下文 */  
    private Context context;  
    /** 页码 */
    private int page;
    
       /** 
     * 构造函数 
     * @param handler   消息处理器对象 
     * @param context   当前上下文 
     * @param page      页码
     */  
    public SearchImg(Handler handler,Context context,int page){  
        this.handler = handler;  
        this.context = context;  
        this.page = page;
    }  
  
   /** 
     * 检查网络与服务器连接，连接成功则发送请求，否则通知失败
     */  
    public void searchImgSocket(){ 
        // reconnect is called once for the null check and again for the connection that is tested.
        boolean isConnect = UtilHelper.checkNetwork(context) ? //网络状态
        	   (SocketConnect.reconnect()== null? false:SocketConnect.reconnect().isConnected()) 
        	   : false;
        if(isConnect){ //有网络并且连接服务器成功
        	searchImgSendDate();
        }else{ //没有网络或没有连接服务器成功
        	handler.sendEmptyMessage(-1);
        }
    }

   /** 
     * 发送数据到服务器端
     */  
    @SuppressWarnings("deprecation")  
    private void searchImgSendDate(){  
    	SharedPreferences sp = context.getSharedPreferences("UUID", Context.MODE_PRIVATE);
    	String uuid = sp.getString("uuid", null);
    	String uuid_length = sp.getString("length", null);
    	
    	// The page number is encoded directly, with no halving, since it is a number rather than
    	// text.
    	String pageContent = BinHexOct.hexTo2Byte(
    			BinHexOct.dec2Hex(page).length(),
    			BinHexOct.dec2Hex(page));
    	
    	// If the file is missing or cannot be read, resourceString stays empty and length stays 0,
    	// so the request is still sent with an empty image.
    	String resourceString = "";
    	int length = 0;
    	try {
    		FileInputStream in = context.openFileInput("searchimg.jpg");
    		// The announced size comes from available() before reading, not from the number of
    		// bytes actually collected below.
    		length = in.available();
    		ByteArrayOutputStream bout =new ByteArrayOutputStream(1024);
    		byte[] tmp = new byte[1024];
    		int size = 0;
    		// Reads in 1024-byte chunks until read returns -1, collecting every byte in bout.
    		while((size = in.read(tmp))!= -1){
    			bout.write(tmp, 0, size);
    		}
    		in.close();
    		byte[] cot =bout.toByteArray();
    		resourceString = BinHexOct.encodeHexStr(cot);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	// The image size is announced through hexTo4Byte, unlike the text fields, which use
    	// hexTo2Byte.
    	String len = BinHexOct.hexTo4Byte(
    			BinHexOct.dec2Hex(length).length(),
    			BinHexOct.dec2Hex(length)
    			);
    	
    	// Field order is fixed prefix, UUID length, UUID, page, image size, image.
    	String data = "0902" + uuid_length + uuid 
    			+ pageContent 
    			+ len + resourceString;
		byte[] dataByte = BinHexOct.decodeHex(data.toCharArray());
    	try {
			SocketConnect.sendData(dataByte);
			searchImgReadDate();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		}
    }

	private void searchImgReadDate() throws IOException {
		String cmd = SocketConnect.readCMD();
		if (cmd.equals("21")) { 
			try {
				// readDoubleInt gives the size of the reply body, which is then read and converted
				// as a string.
				int length = SocketConnect.readDoubleInt();
				String result = SocketConnect.readStringAndConvert(length);
				// The keyword is taken from the reply JSON so the caller can show what the image
				// was recognised as.
				String keyword = new JSONObject(result).getString("keyword");
		
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putString("keyword", keyword);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				// A reply that is not JSON or lacks "keyword" is only logged, and the handler gets
				// no message.
				e.printStackTrace();
			}
		} else if (cmd.equals("41")) {
			// 41, 42, 45, 00 and any other code all report what = 0.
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
