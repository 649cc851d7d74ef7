/*
 * Offers three ways to send mail: an ACTION_SEND intent shown in a chooser, SMTP through Apache
 * Commons Email, or SMTP through JavaMail directly. The first two report with an int, where 1
 * means the send step ran without error; the JavaMail method instead lets MessagingException reach
 * the caller.
 */
package com.telratix.android.common;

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

public class SendMail
{
	Context context;
	
	public SendMail(Context context)
	{
		this.context = context;
	}
	
	/*
	 * sendMailByIntent,通过隐式调用Intent,选择一个邮箱软件发送邮件。
	 * 需用到context
	 * */
	public int sendMailByIntent()
	{
		String[] recipients = new String[] {""};
		//通过intent选择一个邮箱软件发送邮件
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		// Returns 1 once the chooser is started, whether or not the user then sends anything.
		context.startActivity(Intent.createChooser(myIntent, "mail"));
		return 1;
	}
	
	/*
	 * sendMailByApache,通过Apache提供的邮件发送jar包（apache mail jar)，向邮件服务器发送邮件
	 * */
	public int sendMailByApache(String smtpHost, String username, String password, String to, String title, String content)
	{
		//发送邮件
		try
		{
			HtmlEmail email = new HtmlEmail();
			email.setHostName(smtpHost);
			email.setTLS(true);
			email.setSSL(true);
			email.setCharset("gbk");
			email.addTo(to);
			email.setFrom(username);
			// The login name is the part of username before the first '@', e.g. "user@host" gives
			// "user"; a username with no '@' is used whole.
			email.setAuthentication(username.split("@")[0], password);
			email.setSubject(title);
			email.setMsg(content);
			email.send();
		} catch (EmailException e)
		{
			// A send failure is logged, and the caller gets 0 (1 only when the mail went).
			Log.i("IcetestActivity", e.getMessage());
			return 0;
		}
		return 1;
	}
	
	/*
	 * sendMailByJavaMail,通过JavaMail提供的邮件发送jar包，向邮件服务器发送邮件
	 * */
	public static void sendMailByJavaMail(String smtpHost, String username, String password, String to, String title, String content)
			throws MessagingException
	{
		// 设置邮件会话参数  
		Properties props = new Properties();
		// 获取邮件会话对象
		Session session = Session.getDefaultInstance(props);
		// 创建邮件对象
		Message mailMessage = new MimeMessage(session);
		mailMessage.setFrom(new InternetAddress(username));
		mailMessage.setSubject(title);
		mailMessage.setText(content);
		Transport trans = null;
		try
		{
			// 发送邮件  
			trans = session.getTransport("smtp");
			// The host and credentials are passed to connect here, since the session properties
			// set none.
			trans.connect(smtpHost, username, password);
			trans.sendMessage(mailMessage, InternetAddress.parse(to));
		} catch (MessagingException e)
		{
			// The failure is rethrown after the finally block closes the transport; errors from
			// close are swallowed so they cannot replace the send error.
			throw e;
		} finally
		{
			if (trans != null)
			{
				try
				{
					trans.close();
				} catch (Exception ignored)
				{
				}
			}
		}
	}
}
