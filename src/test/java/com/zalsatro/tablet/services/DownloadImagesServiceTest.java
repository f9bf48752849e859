/*
 * Checks that DownloadImagesService, given an intent whose data is the file of a product's first
 * picture, fetches all that product's pictures from the HTTP server started by AdminServers. It
 * then writes them and a thumbnail, sets the product's imagefetched flag and replies through the
 * Messenger passed as an extra. The product row is inserted straight into the app database, and
 * the served images are registered before startHttp. tearDown stops the servers after each test.
 */
package com.zalsatro.tablet.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.act.admin.AdminServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadImagesServiceTest {

	/**
	 * One per test instance; tearDown stops it so its server does not outlive the test.
	 */
	private final AdminServers servers = new AdminServers(null);

	@After
	public void tearDown() {
		servers.stop();
	}

	@Test
	public void itsIntentDownloadsTheProductImagesAndReplies() throws Exception {
		Context ctx = CECTabletApp.getContext();
		// Opens the database file the DAL uses, by its name, to insert and read product rows
		// directly.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// A product with two pictures: each is asked for on its own.
		db.execSQL("INSERT INTO products (sku, name, state, image, imagecount) VALUES ('SKU1', 'Vase', 'ACTIF', 'SKU1.JPG/SKU1B.JPG', 2)");
		// Both names listed in the image column, separated by "/", are served, so each request
		// finds its picture.
		servers.images.put("SKU1.JPG", AdminServers.jpeg());
		servers.images.put("SKU1B.JPG", AdminServers.jpeg());
		servers.startHttp();
		final List<Object> replies = new ArrayList<Object>();
		// The handler runs on the main looper, so replies are collected only when that looper is
		// idled after the service has run.
		Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.obj);
			}
		});
		// The intent's data names the first picture's file, and the first reply is expected to be
		// its absolute path.
		File image = new File(CECTabletApp.getFolderPath("IMG"), "SKU1.JPG");
		Intent intent = new Intent(ctx, DownloadImagesService.class).setData(Uri.fromFile(image))
				.putExtra("import", true).putExtra("MESSENGER", messenger);

		// The intent resolves only if the service is declared for the app.
		assertNotNull(ctx.getPackageManager().resolveService(intent, 0));
		// handleIntent runs the service's work on the test thread before the assertions.
		Robolectric.buildIntentService(DownloadImagesService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(image.length() > 0);
		assertTrue(new File(CECTabletApp.getFolderPath("IMG"), "SKU1B.JPG").length() > 0);
		// The thumbnail for the first picture is named with a _300 suffix and goes to the separate
		// IMGTHUMB folder.
		assertTrue(new File(CECTabletApp.getFolderPath("IMGTHUMB"), "SKU1_300.JPG").exists());
		// The only product row is marked fetched with the value 1.
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT imagefetched FROM products", null));
		assertEquals(image.getAbsolutePath(), replies.get(0));
		db.close();
	}
}
