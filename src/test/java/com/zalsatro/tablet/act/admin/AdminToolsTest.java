/*
 * Drives the admin screen's tool buttons under Robolectric and checks what they do to the app's
 * SQLite database and picture folders. The test opens the database directly. Each test starts from
 * the two active products seeded in setUp, clicks a button, answers any confirmation through the
 * latest dialog shown, then queries the database or lists the folders. Only the HTTP image server
 * of AdminServers is used, and only by the test that starts it. tearDown stops whatever was
 * started and closes the database handle.
 */
package com.zalsatro.tablet.act.admin;

import static com.zalsatro.tablet.act.admin.AdminServers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdminToolsTest {

	private AdminServers servers;
	private AdminActivity admin;
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// The FTP root is left null because no test here starts the FTP server, and stop() only
		// touches servers that were started.
		servers = new AdminServers(null);
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Both products name an image, but only SKU1's is served in the import test, so SKU2
		// covers a download that fails.
		db.execSQL("INSERT INTO products (sku, name, price, state, image, imagecount) VALUES ('SKU1', 'Vase', 10, 'ACTIF', 'SKU1.JPG', 1)");
		db.execSQL("INSERT INTO products (sku, name, price, state, image, imagecount) VALUES ('SKU2', 'Coupe', 5, 'ACTIF', 'SKU2.JPG', 1)");
		admin = Robolectric.setupActivity(AdminActivity.class);
	}

	@After
	public void tearDown() {
		servers.stop();
		db.close();
	}

	/**
	 * Returns the first column of the first row, so it serves both count(*) queries and reads of a
	 * single flag value.
	 */
	private long count(String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	private void click(int id) {
		admin.findViewById(id).performClick();
	}

	private void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled after the click so that work posted by the dialog runs before
		// the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String[] list(String folder) {
		String[] names = new File(CECTabletApp.getFolderPath(folder)).list();
		// File.list gives no set order, so the names are sorted before being compared with the
		// expected arrays.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void imageImportDownloadsMakesThumbnailsAndMarksFetched() throws Exception {
		db.execSQL("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (1, '', 'PAGE1.JPG', 'DECO')");
		// PAGE1.JPG comes from the catalog row above and SKU1.JPG from a product. SKU2.JPG is not
		// in the map, so the server answers 404 for it.
		servers.images.put("SKU1.JPG", AdminServers.jpeg());
		servers.images.put("PAGE1.JPG", AdminServers.jpeg());
		servers.startHttp();

		click(R.id.btnAdminImportPictures);
		// The import runs off the main thread, and the activity's dit field turning null is taken
		// as the end of the job.
		waitFor(() -> admin.dit == null);

		assertArrayEquals(new String[] { "PAGE1.JPG", "SKU1.JPG" }, list("IMG"));
		// Each downloaded image gets two thumbnails, suffixed _200 and _300: SKU1.JPG gives
		// SKU1_200.JPG and SKU1_300.JPG.
		assertArrayEquals(new String[] { "PAGE1_200.JPG", "PAGE1_300.JPG", "SKU1_200.JPG", "SKU1_300.JPG" }, list("IMGTHUMB"));
		assertEquals(1, count("SELECT imagefetched FROM products WHERE sku = 'SKU1'"));
		// SKU2's download got a 404, so its flag stays 0 while SKU1 and the catalog page read 1.
		assertEquals(0, count("SELECT imagefetched FROM products WHERE sku = 'SKU2'"));
		assertEquals(1, count("SELECT imagefetched FROM catalog WHERE page = 1"));
	}

	@Test
	public void clearPicturesEmptiesBothFolders() throws Exception {
		AdminServers.write(new File(CECTabletApp.getFolderPath("IMG"), "SKU1.JPG"), "jpeg");
		AdminServers.write(new File(CECTabletApp.getFolderPath("IMGTHUMB"), "SKU1_200.JPG"), "jpeg");

		click(R.id.button_admin_clearpictures);
		answerYes();

		// Both folders must still exist but be empty, since list() on a missing folder would not
		// give a name array.
		assertEquals(0, list("IMG").length + list("IMGTHUMB").length);
	}

	@Test
	public void clearButtonsEmptyProductsCustomersAndProspects() {
		db.execSQL("INSERT INTO company (company_code, company_name) VALUES ('C0001', 'DUPONT')");
		db.execSQL("INSERT INTO prospect (company_code, company_name) VALUES ('P0001', 'MARTIN')");

		click(R.id.button_admin_clearproducts);
		answerYes();
		click(R.id.button_admin_clearcustomers);
		answerYes();
		click(R.id.button_admin_clearprospects);
		answerYes();

		// One sum covers all three tables, so a row left in any of them makes it non-zero.
		assertEquals(0, count("SELECT count(*) FROM products") + count("SELECT count(*) FROM company")
				+ count("SELECT count(*) FROM prospect"));
	}

	@Test
	public void copyOfTheDatabase() throws Exception {
		click(R.id.button_admin_copysqlite);

		// The copy lands in the app's root folder under the same file name and must hold the two
		// products seeded in setUp.
		File copy = new File(CECTabletApp.getFolderPath(""), TabletSocadisSqliteDAL.DB_NAME);
		SQLiteDatabase copied = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, DatabaseUtils.longForQuery(copied, "SELECT count(*) FROM products", null));
		copied.close();
	}

	@Test
	public void changelogShowsTheReleases() {
		click(R.id.button_admin_changelog);

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(admin.getString(R.string.title_changelog), dialog.getTitle().toString());
		// The shown message is passed as the failure note, so a mismatch prints what was actually
		// displayed.
		assertTrue(dialog.getMessage().toString(), dialog.getMessage().toString().startsWith("Version 1.0\n• Catalogue"));
	}

	@Test
	public void filterRemovesTheProductsOfAChosenList() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Of these lines only SKU1 matches a seeded product. X, the empty line and INCONNU match
		// nothing, so the toast counts 1.
		AdminServers.write(new File(downloads, "listes/skus.txt"), "SKU1\nX\n\nINCONNU\n");
		// notes.csv sits at the top of Downloads, yet the first dialog lists only '..' and listes,
		// so this file is not offered.
		AdminServers.write(new File(downloads, "notes.csv"), "SKU2\n");

		click(R.id.button_admin_filterproduct);
		ShadowAlertDialog folder = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[.., listes]", Arrays.toString(folder.getItems()));
		// Item 0 is '..', so item 1 opens listes here and picks skus.txt in the next dialog.
		folder.clickOnItem(1);
		ShadowAlertDialog files = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[.., skus.txt]", Arrays.toString(files.getItems()));
		files.clickOnItem(1);

		assertEquals(1, count("SELECT count(*) FROM products WHERE sku = 'SKU2'"));
		assertEquals(1, count("SELECT count(*) FROM products"));
		assertEquals("1 " + admin.getString(R.string.admin_filtered), ShadowToast.getTextOfLatestToast());
	}
}
