package com.velneria.box.http;

import android.app.Activity;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * 类说明：基本信息获取线程，注意，一般情况下，以下函数不应该被该类以外的地方调用 
 * 			parse() getParameters() getRequestUrl() getRequestMethod()
 */
public abstract class BaseInvoker extends Thread{
	public static final int ON_REQUEST_SUCCESS=1000;//请求成功信号
	public static final int ON_REQUEST_FAILURE=1001;//请求失败信号

	/**
	 * Default codes. asynInvoke(int,int) replaces both before the thread starts, so subclasses
	 * should post with these fields, not the constants.
	 */
	protected int successWhat=ON_REQUEST_SUCCESS;//请求结果中，成功的状态码
	protected int failureWhat=ON_REQUEST_FAILURE;//请求结果中，失败的状态码


	protected Activity ctx;//上下文对象，也就是当前Activity，方便handler的获取
	private Handler handler;//消息处理对象
	private HttpInvoker httpInvoker;//http网络通讯对象

	public static enum HTTP_METHOD{
		METHOD_POST,METHOD_GET,METHOD_UPLOAD_IMAGE;
	}
	
	public BaseInvoker(Activity ctx,Handler handler,String token){
		this.ctx=ctx;
		this.handler=handler;
		this.httpInvoker=new HttpInvoker(token);
	}
	
	/**
	 * 要上传的图片  
	 * @return
	 */
	public File[] getUploadFiles(){
		return null;
	}
	
	/**解析请求数据
	 * @param result 请求到的结果，一般都是json数据
	 */
	protected abstract void parse(String result);
	
	/**
	 * 获取联网时需要的参数
	 * @return 请求参数列表
	 */
	public abstract List<NameValuePair> getParameters();//获取联网时需要的参数
	
	/**
	 * 获取网络请求连接
	 * @return 网络请求地址
	 */
	public abstract String getRequestUrl();
	
	/**
	 * 获取请求方式，比如GET请求还是POST请求
	 * @return
	 */
	public abstract HTTP_METHOD getRequestMethod();
	
	/**
	 * 关闭线程
	 */
	public void cancel(){
		// After handler is cleared, sendMessage and the failure paths in run post nothing.
		this.handler=null;
		httpInvoker.close();
	}
	
	/**
	 * 发送消息
	 * @param what 消息号
	 * @param obj 消息携带的信息
	 */
	public void sendMessage(int what,Object obj){
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(what,obj));
		}
	}
	
	@Override
	public void run() {
		try{
			// Starts empty so that a method matching no branch below reaches the failure message
			// instead of parse.
			String result="";
			if(getRequestMethod()==HTTP_METHOD.METHOD_GET){
				HttpResponse response=httpInvoker.doHttpGet(getRequestUrl());
				result=httpInvoker.parseResponse(response);
			}
			else if(getRequestMethod()==HTTP_METHOD.METHOD_POST){
				HttpResponse response=httpInvoker.doHttpPost(getRequestUrl(), getParameters());
				result=httpInvoker.parseResponse(response);
			}
			else if(getRequestMethod()==HTTP_METHOD.METHOD_UPLOAD_IMAGE){
				HttpResponse response=httpInvoker.doImageUpload(getRequestUrl(), getParameters(), getUploadFiles());
				result=httpInvoker.parseResponse(response);
			}
			
			// An empty body is sent as failureWhat with "response null", so parse only ever sees
			// non-empty text.
			if(result.equals("")){//连接失败，没有connect
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(failureWhat,"response null"));
				}
			}else{
				parse(result);//执行解析
			}				
		
			
		}catch (IOException e) {
			// Only IOException is turned into a failureWhat message.
			e.printStackTrace();
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(failureWhat,e.getMessage()));
			}
		}
	}
	
	public synchronized void asynInvoke(int success,int fail){
		this.successWhat=success;
		this.failureWhat=fail;
		// Thread.start may run only once, so a second asynInvoke on one instance throws
		// IllegalThreadStateException.
		super.start();
	}
	
	/**
	 * 异步调用线程开启，让线程继续运行
	 */
	public synchronized void asynInvoke(){
		super.start();
	}
	
	/**
	 * 同步调用，其实就是调用run()函数，
	 * 这个方法不会开启线程，只是执行了run()函数，start()会开启线程后执行run
	 */
	public synchronized void synchInvoke(){
		// The request runs on the calling thread and blocks it until parse or the failure message
		// finishes.
		this.run();
	}
}
