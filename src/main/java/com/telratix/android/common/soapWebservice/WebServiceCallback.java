package com.telratix.android.common.soapWebservice;

import org.ksoap2.serialization.SoapObject;

/**
 * WebService请求回调接口<br>
 */
public interface WebServiceCallback {
	/**
	 * 服务器连接开始前执行的方法<br>
	 */
	public void onStart();

	/**
	 * 服务器连接完成执行的方法<br>
	 * 
	 * @param responseObject
	 *            返回结果对象
	 */
	public void onComplete(SoapObject responseObject);

	/**
	 * 服务器连接失败执行的方法<br>
	 * 
	 * @param error
	 *            异常对象
	 */
	public void onError(Throwable error);

}
