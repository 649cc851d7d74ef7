/*
 * Runs one SOAP 1.2 call on a background thread and reports its start, result or failure to a
 * WebServiceCallback on the main thread. Subclasses supply the method name and URL, and may add
 * parameters, complex-type properties, type mappings and a namespace. The worker thread builds the
 * request from these on each attempt. A main-looper Handler carries the ON_START, ON_COMPLETE and
 * ON_ERROR messages, so callback methods never run on a worker thread. A socket timeout is retried
 * once per task, and every other outcome ends the loop.
 */
package com.telratix.android.common.soapWebservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault12;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 异步请求WebService接口类<br>
 * 
 * 请求WebSerivce接口方法 <br>
 * 
 */
public abstract class WebServiceAsyncTask extends Thread {

	private WebServiceCallback mCallback;

	private Context mContext;

	/**
	 * WebService服务命名空间
	 */
	private final static String DEFAULT_NAMESPACE = "http://tempuri.org/";
	/**
	 * 实际WebService服务命名空间
	 */
	private String namespace = DEFAULT_NAMESPACE;
	/**
	 * Socket超时时间
	 */
	private static final int TIMEOUT = 40000;
	/**
	 * 开始请求执行事件
	 */
	private static final int ON_START = 1;
	/**
	 * 完成请求执行事件
	 */
	private static final int ON_COMPLETE = 3;
	/**
	 * 处理出错执行事件
	 */
	private static final int ON_ERROR = 5;
	/**
	 * 重连次数
	 */
	private int retryCount = 0;

	/**
	 * WebService请求
	 */
	private SoapSerializationEnvelope mEnvelope;
	/**
	 * WebService请求网络
	 */
	private HttpTransportSE mTransport;
	/**
	 * WebService请求消息回调处理Handler
	 */
	private Handler mHandler;

	/**
	 * 构造方法<br>
	 * 
	 * @param context
	 *            上下文环境
	 * @param callback
	 *            回调
	 */
	public WebServiceAsyncTask(Context context, WebServiceCallback callback) {
		mCallback = callback;
		mContext = context;
	}

	/**
	 * 获取请求WebService服务方法名<br>
	 * 
	 * @return WebService服务方法名
	 */
	protected abstract String getMethodName();

	/**
	 * 获取请求WebService服务URL<br>
	 * 
	 * @return WebService服务URL
	 */
	protected abstract String getWebServiceUrl();

	/**
	 * 获取请求WebService服务参数键值对<br>
	 * 
	 * @return 请求WebService服务参数键值对参数
	 */
	protected Map<String, Object> getParameters() {
		return null;
	}

	/**
	 * 获取JavaBean对象列表<br>
	 * 
	 * @return JavaBean对象列表
	 */
	protected List<PropertyInfo> getComplexTypeList() {
		return null;
	}

	/**
	 * 映射JavaBean对象方法<br>
	 * 
	 * @param envelope
	 *            请求报文
	 */
	protected void mappingComplexClass(SoapSerializationEnvelope envelope) {
	}

	/**
	 * 获取WebService服务命名空间<br>
	 * 
	 * @return WebService服务命名空间
	 */
	protected String getNameSpace() {
		// Null makes run fall back to DEFAULT_NAMESPACE.
		return null;
	}

	@Override
	public void run() {
		// The handler must exist before any message is sent, both ON_START here and the results
		// posted later from the worker thread.
		initHandler();

		mHandler.sendEmptyMessage(ON_START);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Loops only to retry: every path ends in break except the single timeout retry,
				// which continues with a freshly built request.
				while (true) {
					try {
						// Each task keeps its own namespace, so tasks running at once do not send
						// each other's.
						if (getNameSpace() != null) {
							namespace = getNameSpace();
						} else {
							namespace = DEFAULT_NAMESPACE;
						}
						// 创建调用对象
						SoapObject rpc = new SoapObject(namespace,
								getMethodName());

						// 设置请求参数
						Map<String, Object> parameters = getParameters();
						if (parameters != null) {
							Set<Map.Entry<String, Object>> entrySet = parameters
									.entrySet();
							for (Map.Entry<String, Object> entry : entrySet) {
								rpc.addProperty(entry.getKey(),
										entry.getValue());
							}
						}

						// 设置JavaBean
						List<PropertyInfo> complexTypeList = getComplexTypeList();
						if (complexTypeList != null) {
							for (PropertyInfo info : complexTypeList) {
								rpc.addProperty(info);
							}
						}

						// 保存请求报文
						mEnvelope = new SoapSerializationEnvelope(
								SoapEnvelope.VER12);
						mEnvelope.setOutputSoapObject(rpc);
						// dotNet makes ksoap2 format the body the way .NET services expect.
						mEnvelope.dotNet = true;

						// 映射JavaBean对象
						mappingComplexClass(mEnvelope);

						// 设置超时时间，连接WebService服务端
						mTransport = new HttpTransportSE(getWebServiceUrl(),
								TIMEOUT);
						// debug makes the transport keep the raw request and response text, which
						// is logged just below.
						mTransport.debug = true;
						// The SOAP action is the namespace followed by the method name, e.g.
						// namespace "ns/" and method "GetUser" give "ns/GetUser".
						mTransport.call(namespace + getMethodName(), mEnvelope);
						if (mTransport.debug) {
							Log.e("TAG", mTransport.requestDump);
							Log.e("TAG", mTransport.responseDump);
						}
						Object result = mEnvelope.getResponse();
						// 结果处理
						if (result instanceof SoapFault12) {
							// A SOAP fault is rethrown, so the catch block reports it through
							// ON_ERROR with its message.
							SoapFault12 soapFault12 = (SoapFault12) result;
							throw new Exception(soapFault12.getMessage());
						} else {
							// Any non-null response that is not a SoapObject fails this cast and
							// is also reported as an error through the catch block.
							SoapObject detail = (SoapObject) result;
							if (detail == null) {
								mHandler.sendMessage(mHandler.obtainMessage(
										ON_ERROR, new Exception(namespace
												+ getMethodName()
												+ " returns null")));
							} else {
								mHandler.sendMessage(mHandler.obtainMessage(
										ON_COMPLETE, detail));
							}
						}
						break;
					} catch (Exception e) {
						// 超时且重连次数未用完时重新请求
						if (e instanceof SocketTimeoutException && retryCount <= 0) {
							// retryCount starts at 0 and is never reset, so only the first timeout
							// retries: a timeout, a retry, then a second timeout gives ON_ERROR.
							Log.e("TAG", retryCount + " retryCount");
							retryCount++;
							continue;
						}
						mHandler.sendMessage(mHandler.obtainMessage(ON_ERROR,
								e));
						e.printStackTrace();

						StackTraceElement[] stack = e.getStackTrace();
						if (stack.length > 0) {
							StringBuilder errorMsg = new StringBuilder();
							errorMsg.append("request " + getWebServiceUrl()
									+ " error").append("\r\n");
							errorMsg.append(e.toString()).append("\r\n");
							for (StackTraceElement element : stack) {
								errorMsg.append(element.toString()).append(
										"\r\n");
							}
						}
						break;
					} finally {
						// Runs on every exit, including the retry continue, closing the connection
						// of the attempt just made; a failed close is ignored.
						if (mTransport != null) {
							try {
								mTransport.getServiceConnection().disconnect();
							} catch (IOException e) {

							}
						}
					}
				}
			}
		}).start();
	}

	private void initHandler() {
		// Bound to the main looper so the callbacks run on the UI thread, whichever thread calls
		// execute.
		mHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ON_START:
					mCallback.onStart();
					break;
				case ON_COMPLETE:
					mCallback.onComplete((SoapObject) msg.obj);
					break;
				case ON_ERROR:
					mCallback.onError((Throwable) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 执行WebService请求<br>
	 */
	public void execute() {
		// start runs run on a new thread; as with any Thread, calling execute a second time throws
		// IllegalThreadStateException.
		start();
	}

}
