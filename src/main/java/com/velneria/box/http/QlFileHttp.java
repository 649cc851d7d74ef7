/*
 * Uploads form pairs plus files to a URL on a new background thread and reports the result through
 * two callback interfaces. The constructor used decides whether the files are an array or a
 * name-to-file map, and start() calls the matching HttpInvoker.doImageUpload overload. A 200
 * response body goes to the success callback as UTF-8 text; any other status, or an IOException,
 * goes to the failure callback.
 */
package com.velneria.box.http;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 类说明： 文件上传请求
 * 
 */
public class QlFileHttp {
	private HttpInvoker httpInvoker;
	private ArrayList<NameValuePair> nvs;
	private File[] files;
	private String url;
	private RequstSuccess requstSuccess;
	private RequstFailure requstFailure;
	private Map<String,File> mapFiles;
	/**
	 * 0 selects the File array upload and 1 the name-to-file map upload; each constructor sets
	 * only the matching files field.
	 */
	private int type;

	public QlFileHttp(String url,ArrayList<NameValuePair> nvs,File[] files,RequstSuccess requstSuccess,RequstFailure requstFailure){

		this.url=url;
		this.nvs=nvs;
		this.files=files;
		this.requstSuccess=requstSuccess;
		this.requstFailure=requstFailure;

		httpInvoker=new HttpInvoker("");
		type=0;
	}

	public QlFileHttp(String url,ArrayList<NameValuePair> nvs,Map<String,File> mapFiles,RequstSuccess requstSuccess,RequstFailure requstFailure){

		this.url=url;
		this.nvs=nvs;
		this.mapFiles=mapFiles;
		this.requstSuccess=requstSuccess;
		this.requstFailure=requstFailure;

		httpInvoker=new HttpInvoker("");
		type=1;
	}

	/**
	 * Each call starts a new Thread, so both callbacks run on that worker thread, not the caller's
	 * thread; updating Android views from them needs a handoff to the main thread.
	 */
	public void start(){

		new Thread(){
			public void run() {
				HttpResponse resp=null;
				// state stays 0 when the upload throws before a status is read, so the failure
				// callback then gets 0 with the exception text.
				int state=0;
				try {
					switch (type) {
					case 0:
						resp = httpInvoker.doImageUpload(url, nvs, files);
						break;
					case 1:
						resp = httpInvoker.doImageUpload(url, nvs, mapFiles);
						break;
					}
					state=resp.getStatusLine().getStatusCode();
					if (state == HttpStatus.SC_OK) {
						String s=EntityUtils.toString(resp.getEntity(), "UTF-8");
						if(requstSuccess!=null)
							requstSuccess.success(s);
					}
					else {
						if(requstFailure!=null)
							requstFailure.failure("",state);
					}
				} catch (IOException e) {
					if(requstFailure!=null)
						requstFailure.failure(e.toString(),state);

				}

			}}.start();
	}

	public interface RequstSuccess{
		void success(String result);
	}

	public interface RequstFailure{
		void failure(String error,int state);
	}

}
