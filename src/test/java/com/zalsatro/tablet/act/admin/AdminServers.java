package com.zalsatro.tablet.act.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The servers of the admin jobs, on loopback at the addresses of the settings: an embedded FTP
 * server whose root holds import/ and takes the uploads, and an HTTP server for the images. Plus
 * the small helpers the admin tests share.
 */
public class AdminServers {

	final File ftpRoot;
	public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
	private FtpServer ftp;
	private HttpServer http;

	public AdminServers(File ftpRoot) {
		this.ftpRoot = ftpRoot;
	}

	void startFtp() throws Exception {
		Context ctx = CECTabletApp.getContext();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(ctx.getString(R.string.ftp_port)));
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		BaseUser user = new BaseUser();
		user.setName(ctx.getString(R.string.ftp_user));
		user.setPassword(ctx.getString(R.string.ftp_password));
		user.setHomeDirectory(ftpRoot.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(users.createUserManager());
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	/** Serves images by name under the path of the images_url setting; unknown names give 404. */
	public void startHttp() throws IOException {
		URL base = new URL(CECTabletApp.getContext().getString(R.string.images_url));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
		http.createContext(base.getPath(), exchange -> {
			byte[] body = images.get(exchange.getRequestURI().getPath().substring(base.getPath().length()));
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream os = exchange.getResponseBody()) {
					os.write(body);
				}
			}
			exchange.close();
		});
		http.start();
	}

	public void stop() {
		if (ftp != null)
			ftp.stop();
		if (http != null)
			http.stop(0);
	}

	/** Puts a file in the server's import/ folder. */
	void serve(String name, String content) throws IOException {
		write(new File(ftpRoot, "import/" + name), content);
	}

	static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	static File importFile(String name) {
		return new File(CECTabletApp.getFolderPath("IMPORT"), name);
	}

	/**
	 * A CSV row of n empty cells with some set: row(5, 0, "A", 3, "B") gives "A,,,B,".
	 */
	static String row(int n, Object... cells) {
		String[] r = new String[n];
		java.util.Arrays.fill(r, "");
		for (int i = 0; i < cells.length; i += 2)
			r[(Integer) cells[i]] = (String) cells[i + 1];
		return String.join(",", r) + "\n";
	}

	/** A small real JPEG picture. */
	public static byte[] jpeg() throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** Runs the main looper until the condition holds, the tasks working on their own threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
