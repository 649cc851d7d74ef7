/*
 * Sends mail in one of three ways: an ACTION_SEND intent shown through a chooser using the stored
 * Context, Apache Commons Email over SSL, or JavaMail over SMTP. The intent and Commons Email
 * paths report their outcome as 1 or 0. The JavaMail path is static, needs no Context, and throws
 * MessagingException instead of returning a code.
 */
package com.telratix.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

public class MailUtils {
	
	Context context;
	
	public MailUtils(Context mContext) {
		this.context=mContext;
	}
	
	
	/**
	 * Returns 1 as soon as the chooser has been started, so the result says nothing about whether
	 * a mail was actually sent.
	 */
	public int sendMailByIntent(){
		   String[] reciver = {""};
		   //邮件接受者
		   Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		   myIntent.setType("plain/text");
		   myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
		   context.startActivity(Intent.createChooser(myIntent, "mail"));
		   return 1;	
	}
	
	
	public int sendMailByApache(String mailHost,String from,String psw,String to,String subject,String body){
		
		  try {
			   HtmlEmail email = new HtmlEmail(); 
			   email.setHostName(mailHost); 
			   //设置服务器
	
			   email.setTLS(true);
			   email.setSSL(true);
	
			   // Subject and body are encoded as GBK.
			   email.setCharset("gbk"); 
			   email.addTo(to); 
			   //设置接受
			     
			   email.setFrom(from); 
			   //设置发送方
			     
			     
			   email.setAuthentication(from.split("@")[0], psw); 
			   //设置用户名和密码
			   email.setSubject(subject); 
			   //设置标题
			     
			   email.setMsg(body); 
			   //设置内容
			   email.send(); 
			 
			  } catch (EmailException e) { 
			   Log.i("IcetestActivity",e.getMessage());
			   return 0;
		  } 
		  return 1;		
	}
	
	
	/**
	 * The default Session gets empty Properties, so the host and credentials come only from
	 * connect. The recipients are passed straight to sendMessage, and InternetAddress.parse splits
	 * a comma-separated list in to.
	 */
	public static void sendMailByJavaMail(String mailHost,String from,String psw,String to,String subject,String body) throws MessagingException{
		// 创建属性集合对象
		Session session = Session.getDefaultInstance(new Properties());

		Message mailMessage = new MimeMessage(session);
		mailMessage.setFrom(new InternetAddress(from));
		mailMessage.setSubject(subject);
		mailMessage.setText(body);		
		
		Transport trans = null;
		try {			
			trans = session.getTransport("smtp");
			trans.connect(mailHost, from, psw);
			
			trans.sendMessage(mailMessage, InternetAddress.parse(to));
		} catch (MessagingException e) {
			throw e;
		} finally {
			// Errors from close are swallowed so they never replace the send result or the
			// rethrown exception.
			if (trans != null) {
				try {
					trans.close();
				} catch (Exception e) {
				}
			}
		}
	
		
	}
	
	
}
