/*
 * Runs the library's mail sender and SOAP task once against the local servers that LibraryTest
 * builds, and prints what each server received or answered. It asserts nothing itself; it only
 * waits for the SOAP answer before printing. Each server is stopped in a finally block, so a
 * failed send still frees its port.
 */
package com.velneria.box;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;
import com.telratix.android.common.SendMail;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.annotation.ConscryptMode;

import jakarta.mail.internet.MimeMessage;

/**
 * README's example of the library's calls: a mail sent to a local SMTP server, a SOAP call to a
 * local endpoint (the servers of LibraryTest); prints what each server answered.
 */
public class LibraryExample extends AppTest {

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void run() throws Exception {
		GreenMail smtp = LibraryTest.smtp();
		try {
			SendMail.sendMailByJavaMail("127.0.0.1", "box@localhost", "secret", "friend@localhost", "你好", "来自魔盒的邮件");
			for (MimeMessage mail : smtp.getReceivedMessages()) {
				System.out.println("SMTP server on 127.0.0.1:25 received from " + mail.getFrom()[0] + ": "
						+ mail.getSubject() + " / " + mail.getContent());
			}
		} finally {
			smtp.stop();
		}
		HttpServer service = LibraryTest.soapService();
		try {
			LibraryTest.Answers answers = new LibraryTest.Answers();
			LibraryTest.divide(service, 7, 2, answers).execute();
			// Two answers means onStart and then the reply, so index 1 holds the SoapObject.
			waitFor(() -> answers.got.size() == 2);
			SoapObject reply = (SoapObject) answers.got.get(1);
			System.out.println("SOAP Divide(7, 2) at 127.0.0.1:" + service.getAddress().getPort() + "/calc answered quotient "
					+ reply.getProperty("Quotient") + ", remainder " + reply.getProperty("Remainder"));
		} finally {
			// A delay of 0 closes the service at once rather than waiting for open exchanges.
			service.stop(0);
		}
	}
}
