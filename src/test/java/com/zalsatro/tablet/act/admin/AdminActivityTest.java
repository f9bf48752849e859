/*
 * Drives AdminActivity against an AdminServers FTP server started for each test on a temporary
 * folder. It checks the results through its own read-write connection to the app database. The CSV
 * constants are the served or local files for the import tests, with just enough rows for the
 * checks, and exportData seeds rows for the export tests. Each test waits through waitFor, mostly
 * on idle(), before it asserts. The tests cover the global and fast imports, each download and
 * local-import button, the global FTP export and its failure, and the local-only export buttons.
 */
package com.zalsatro.tablet.act.admin;

import static com.zalsatro.tablet.act.admin.AdminServers.row;
import static com.zalsatro.tablet.act.admin.AdminServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import au.com.bytecode.opencsv.CSVReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

	/**
	 * A fresh folder for each test, removed afterwards, holds the FTP root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AdminServers servers;
	private AdminActivity admin;
	private SQLiteDatabase db;

	/**
	 * Two products; SKU1's row carries one more field than SKU2's.
	 */
	static final String ARTICLE = row(46, 0, "SKU1", 1, "Vase bleu", 10, "DECO", 13, "SKU1.JPG", 29, "ACTIF")
			+ row(46, 0, "SKU2", 1, "Coupe", 10, "DECO", 29, "ACTIF");
	/**
	 * The global import expects SKU1's price of 12.5 and stock of 25 from this first row.
	 */
	static final String PRIXSTOCK = "SKU1,12.50,,11.00,10,10.00,50,,,Disponible,25,15/03/25,40\n"
			+ "SKU2,5.00,,,,,,,,Disponible,8,,0\n";
	static final String CLIENT = "code,nom\n" + row(57, 0, "C0001", 1, "DUPONT SARL", 6, "PARIS", 13, "7", 22, "75001");
	/**
	 * MARSEILLE is the city checked as C0001's deliveryCity after the import.
	 */
	static final String ADRLIV = "client,livraison\nC0001,LIV1,DUPONT DEPOT,,5 rue C,,MARSEILLE,M. X,0491000000,FR,,13001,d@b.fr\n";
	/**
	 * Two sku lines, matching the two catalog rows the tests expect.
	 */
	static final String CATALOG = ",,DECO\n,PAGE_DECO,\nSKU1,,\nSKU2,,\n";
	/**
	 * Two lines for kit KIT1, matching the two bundle rows expected for it.
	 */
	static final String NOMARTICLE = "KIT1,10000,2,SKU2,Soucoupe,PCE,1\nKIT1,20000,2,SKU1,Vase,PCE,2\n";
	static final String HISTOCDE = "client,compte,origine,commentaire,montant,date,commande,livraison,reste,derniere,annule\nC0001,7,TABLETTE,Commentaire,150.00,05/03/24,CMD0001,12/03/24,50.00,10/03/24,,10-LIVRE,\n";
	/**
	 * The imports are expected to turn Martin, Paul into login "martin" and name "Paul Martin".
	 */
	static final String USERS = "id,nom,prenom,password,email,tel\n7,Martin,Paul,secret,p.martin@x.fr,0600000000\n";
	static final String PROSPECT = "code,nom\n" + row(31, 0, "P0001", 2, "BOUTIQUE MARTIN", 6, "LYON", 9, "7");
	static final String OBJECTIFS = "account,month,year,target\n7,3,2024,15000.50\n";
	static final String ACTIONS = "A1,7,M. Dupont,05/03/24,OUVERT,Relance,09:00,VISITE,Catalogue,C0001\n";
	/**
	 * SKU1's category is expected to come out as Decoration, this file's en value for DECO.
	 */
	static final String TRADUCTION = "KEY,fr,en,de\nDECO,Décoration,Decoration,Dekoration\n";

	/**
	 * The FTP server is up before the activity is created, and the database connection opened here
	 * is the one tearDown closes.
	 */
	@Before
	public void setUp() throws Exception {
		servers = new AdminServers(tmp.newFolder("ftp"));
		servers.startFtp();
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		admin = Robolectric.setupActivity(AdminActivity.class);
	}

	@After
	public void tearDown() {
		servers.stop();
		db.close();
	}

	private long count(String sql, String... args) {
		return DatabaseUtils.longForQuery(db, sql, args);
	}

	private String text(String sql, String... args) {
		return DatabaseUtils.stringForQuery(db, sql, args);
	}

	private void click(int id) {
		admin.findViewById(id).performClick();
	}

	/**
	 * An enabled global import button is taken to mean that no job is running; every wait on
	 * idle() depends on this.
	 */
	private boolean idle() {
		return admin.findViewById(R.id.btnAdminImportGlobal).isEnabled();
	}

	@Test
	public void globalImportDownloadsAllFilesAndRunsTheChain() throws Exception {
		servers.serve("ARTICLE.CSV", ARTICLE);
		servers.serve("PRIXSTOCK.CSV", PRIXSTOCK);
		servers.serve("CLIENT.CSV", CLIENT);
		servers.serve("ADRLIV.CSV", ADRLIV);
		servers.serve("CATALOG.CSV", CATALOG);
		servers.serve("NOMARTICLE.CSV", NOMARTICLE);
		servers.serve("HISTOCDE.CSV", HISTOCDE);
		servers.serve("USERS.CSV", USERS);
		servers.serve("PROSPECT.CSV", PROSPECT);
		servers.serve("OBJECTIFS.CSV", OBJECTIFS);
		servers.serve("ACTIONS.CSV", ACTIONS);
		servers.serve("TRADUCTION.CSV", TRADUCTION);
		for (String pdf : new String[] { "INFO_DE.PDF", "INFO_EN.PDF", "INFO_FR.PDF" })
			servers.serve(pdf, "%PDF-1.4");

		click(R.id.btnAdminImportGlobal);
		// The global import asks for confirmation first; its positive button starts the run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(this::idle);

		// Downloaded files land where AdminServers.importFile points, PDFs included.
		assertTrue(AdminServers.importFile("INFO_FR.PDF").exists());
		// Category Decoration, not DECO, shows that TRADUCTION.CSV was applied to the products.
		assertEquals("Decoration", text("SELECT category FROM products WHERE sku = 'SKU1'"));
		assertEquals(12.5, Double.parseDouble(text("SELECT price FROM products WHERE sku = 'SKU1'")), 0.001);
		assertEquals(25, count("SELECT stockQty FROM products WHERE sku = 'SKU1'"));
		assertEquals("MARSEILLE", text("SELECT deliveryCity FROM company WHERE company_code = 'C0001'"));
		assertEquals(2, count("SELECT count(*) FROM catalog"));
		assertEquals(2, count("SELECT count(*) FROM bundle WHERE _id = 'KIT1'"));
		assertEquals(1, count("SELECT count(*) FROM history WHERE customerNo = 'C0001'"));
		assertEquals("martin", text("SELECT login FROM account WHERE _id = 7"));
		assertEquals(1, count("SELECT count(*) FROM prospect"));
		assertEquals(1, count("SELECT count(*) FROM objectives WHERE account_id = 7"));
		assertEquals("Relance", text("SELECT description FROM action WHERE customer = 'C0001'"));
	}

	private void exec(String sql, Object... args) {
		db.execSQL(sql, args);
	}

	private void products() {
		exec("INSERT INTO products (sku, name, price, stockQty, stockState, state, image, imagecount) VALUES ('SKU1', 'Vase', 10, 20, 'Disponible', 'ACTIF', 'SKU1.JPG', 1)");
		exec("INSERT INTO products (sku, name, price, stockQty, stockState, state, image, imagecount) VALUES ('SKU2', 'Coupe', 5, 8, 'Disponible', 'ACTIF', 'SKU2.JPG', 1)");
	}

	@Test
	public void fastImportKeepsThePreviousCopyOfAFileThatFailsToDownload() throws Exception {
		// Seeds SKU1 at price 10, so the 12.5 read later can only come from the local PRIXSTOCK
		// copy.
		products();
		// PRIXSTOCK.CSV exists only locally and is not served, so its download fails.
		AdminServers.write(AdminServers.importFile("PRIXSTOCK.CSV"), PRIXSTOCK);
		servers.serve("CATALOG.CSV", CATALOG);
		servers.serve("USERS.CSV", USERS);
		servers.serve("OBJECTIFS.CSV", OBJECTIFS);

		click(R.id.btnAdminImportFast);
		waitFor(this::idle);

		// The failure is reported by an alert, yet the run goes on: the local copy is kept and
		// imported, and the served catalog, user and objective files are imported too.
		assertEquals(admin.getString(R.string.alertMsgFtpDownloadFailed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(PRIXSTOCK, new String(Files.readAllBytes(AdminServers.importFile("PRIXSTOCK.CSV").toPath()), "UTF-8"));
		assertEquals(12.5, Double.parseDouble(text("SELECT price FROM products WHERE sku = 'SKU1'")), 0.001);
		assertEquals(2, count("SELECT count(*) FROM catalog"));
		assertEquals("Paul Martin", text("SELECT name FROM account WHERE _id = 7"));
		assertEquals(1, count("SELECT count(*) FROM objectives"));
	}

	@Test
	public void eachDownloadButtonFetchesItsFile() throws Exception {
		// Buttons and file names pair up by index.
		int[] buttons = { R.id.button_admin_ftp_importproducts, R.id.button_admin_ftp_importstocks,
				R.id.button_admin_ftp_importcustomers, R.id.button_admin_ftp_importprospect, R.id.button_admin_ftp_importaddr,
				R.id.button_admin_ftp_importcatalog, R.id.button_admin_ftp_importhistory, R.id.button_admin_ftp_importaction };
		String[] files = { "ARTICLE.CSV", "PRIXSTOCK.CSV", "CLIENT.CSV", "PROSPECT.CSV", "ADRLIV.CSV", "CATALOG.CSV",
				"HISTOCDE.CSV", "ACTIONS.CSV" };
		for (String file : files)
			servers.serve(file, file + " du serveur\n");

		for (int button : buttons)
			click(button);
		// Waits only for the file of the last button clicked before reading all eight.
		waitFor(() -> AdminServers.importFile("ACTIONS.CSV").exists());

		for (String file : files)
			assertEquals(file + " du serveur\n", new String(Files.readAllBytes(AdminServers.importFile(file).toPath()), "UTF-8"));
	}

	@Test
	public void eachCsv2dbButtonImportsItsLocalFile() throws Exception {
		// Files and buttons pair up by index. CLIENT.CSV comes before ADRLIV.CSV because the
		// delivery city is checked on company row C0001, which only CLIENT.CSV provides here.
		String[][] steps = { { "ARTICLE.CSV", ARTICLE }, { "PRIXSTOCK.CSV", PRIXSTOCK }, { "CLIENT.CSV", CLIENT },
				{ "ADRLIV.CSV", ADRLIV }, { "CATALOG.CSV", CATALOG }, { "HISTOCDE.CSV", HISTOCDE },
				{ "PROSPECT.CSV", PROSPECT }, { "ACTIONS.CSV", ACTIONS } };
		int[] buttons = { R.id.button_admin_products_csv2db, R.id.button_admin_stocks_csv2db, R.id.button_admin_customers_csv2db,
				R.id.button_admin_addr_csv2db, R.id.button_admin_catalog_csv2db, R.id.button_admin_history_csv2db,
				R.id.button_admin_prospect_csv2db, R.id.button_admin_action_csv2db };
		for (int i = 0; i < steps.length; i++) {
			// Each local file is written just before its button is clicked, and the loop waits for
			// importCsvTask to clear, so one import runs at a time in this order.
			AdminServers.write(AdminServers.importFile(steps[i][0]), steps[i][1]);
			click(buttons[i]);
			waitFor(() -> admin.importCsvTask == null);
		}

		// Both products get their prices from PRIXSTOCK, 12.50 and 5.00.
		assertEquals(2, count("SELECT count(*) FROM products WHERE price > 0"));
		assertEquals("MARSEILLE", text("SELECT deliveryCity FROM company WHERE company_code = 'C0001'"));
		assertEquals(2, count("SELECT count(*) FROM catalog"));
		assertEquals(1, count("SELECT count(*) FROM history"));
		assertEquals("BOUTIQUE MARTIN", text("SELECT company_name FROM prospect WHERE company_code = 'P0001'"));
		assertEquals(1, count("SELECT count(*) FROM action"));
	}

	private void exportData() {
		// The export runs for login 7, whose id names the upload folder com/7/exp and appears
		// after an underscore in the file names.
		CECTabletApp.setCurrentLogin(new Login(7));
		exec("INSERT INTO company (company_code, company_name, commercial_code, city, address_delivery_1, address_delivery_2, updated_at)"
				+ " VALUES ('NC1', 'NOUVEAU', '7', 'Paris', '5 rue C', '', datetime('now'))");
		exec("INSERT INTO prospect (company_code, company_name, commercial_code, city, updated_at) VALUES ('NP1', 'PISTE', '7', 'Lyon', datetime('now'))");
		exec("INSERT INTO visits (date, company_code, comment, updated_at) VALUES ('2024-03-05 10:00:00.000', 'NC1', 'Visite', datetime('now'))");
		// Order status 1 is what the failed-upload test reads back as OrderStatus.VALIDATED.
		exec("INSERT INTO [order] (date, status, company_code, account_id, cart_id) VALUES ('2024-03-05 10:00:00.000', 1, 'NC1', 7, 1)");
		exec("INSERT INTO erp_ENTETEVENTE (DocumentType, SelltoCustomerNo, No) VALUES (1, 'NC1', 'CMD1')");
		// The sale line points to its header through DocumentNo CMD1.
		exec("INSERT INTO erp_LIGNEVENTE (DocumentType, DocumentNo, LineNo, No, Quantity) VALUES (1, 'CMD1', 10000, 'SKU1', 2)");
	}

	private int lastExportResult() {
		// Reads the stored result of the last FTP export: 1 after success, 0 after failure, and -1
		// if none was stored.
		return new PermanentStorageService().GetIntValue(PermanentStorageService.LAST_FTP_EXPORT, -1);
	}

	@Test
	public void globalExportUploadsTheZipAndMarksOrdersExported() throws Exception {
		exportData();

		click(R.id.btnAdminExportGlobal);
		waitFor(this::idle);

		// Exactly one zip is uploaded, named GLEXP_7 plus a 14-digit stamp.
		File[] sent = new File(servers.ftpRoot, "com/7/exp").listFiles();
		assertEquals(1, sent.length);
		assertTrue(sent[0].getName(), sent[0].getName().matches("GLEXP_7\\d{14}\\.zip"));
		// Stamps take the 24-hour clock, so the names sort by time.
		assertEquals("20240305221500", admin.timestamp.format(new GregorianCalendar(2024, 2, 5, 22, 15, 0).getTime()));
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(sent[0])) {
			for (ZipEntry e : Collections.list(zip.entries())) {
				// Stripping "_7" and the stamp leaves the plain names compared below.
				entries.add(e.getName().replaceAll("_7\\d{14}", ""));
				// Each row has as many fields as the header.
				List<String[]> rows = new CSVReader(new InputStreamReader(zip.getInputStream(e), "UTF-8")).readAll();
				for (String[] row : rows)
					assertEquals(e.getName(), rows.get(0).length, row.length);
			}
		}
		Collections.sort(entries);
		assertEquals("[ACTION.CSV, ADRLIV.CSV, CLIENT.CSV, PROSPECT.CSV, erp_ENTETEVENTE.csv, erp_LIGNEVENTE.csv]", entries.toString());
		// count() here returns the status value of the single order row.
		assertEquals(OrderStatus.EXPORTED.status(), count("SELECT status FROM [order]"));
		assertEquals(0, count("SELECT count(*) FROM erp_ENTETEVENTE") + count("SELECT count(*) FROM erp_LIGNEVENTE"));
		assertEquals(1, lastExportResult());
		assertEquals(admin.getString(R.string.admin_exp_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedUploadKeepsOrdersValidated() throws Exception {
		exportData();
		// With the server stopped, the upload fails: the order keeps its validated status, the ERP
		// header stays, and the stored result is 0.
		servers.stop();

		click(R.id.btnAdminExportGlobal);
		waitFor(this::idle);

		assertEquals(OrderStatus.VALIDATED.status(), count("SELECT status FROM [order]"));
		assertEquals(1, count("SELECT count(*) FROM erp_ENTETEVENTE"));
		assertEquals(0, lastExportResult());
		assertEquals(admin.getString(R.string.admin_exp_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void singleExportButtonsWriteLocalFilesOnly() throws Exception {
		exportData();

		click(R.id.button_admin_ftp_exportcustomers);
		click(R.id.button_admin_ftp_exportprospects);
		click(R.id.button_admin_ftp_exportvisits);
		click(R.id.button_admin_ftp_exportorders);

		// The kinds of files written: a stamped copy is kept per file, so there may be several of a kind.
		Set<String> names = new TreeSet<String>();
		for (String name : new File(CECTabletApp.getFolderPath("EXPORT")).list())
			names.add(name.replaceAll("_7\\d{14}|\\d+_", ""));
		assertEquals("[ACTION.CSV, ADRLIV.CSV, CLIENT.CSV, PROSPECT.CSV, erp_ENTETEVENTE.csv, erp_LIGNEVENTE.csv, newcustomers.csv, newprospects.csv]",
				names.toString());
		assertTrue(DGUtil.readFromFile(new File(CECTabletApp.getFolderPath("EXPORT"), new File(CECTabletApp.getFolderPath("EXPORT")).list((d, n) -> n.startsWith("erp_ENTETEVENTE"))[0])).contains("CMD1"));
		// There is no com folder on the server, so list() returns null and nothing was uploaded.
		assertEquals(null, new File(servers.ftpRoot, "com").list());

		// Where the folder can't be written, no file is reported as written.
		File export = new File(CECTabletApp.getFolderPath("EXPORT"));
		for (File f : export.listFiles())
			f.delete();
		// The export folder is replaced by a plain file of the same name, so no export can be
		// written there.
		assertTrue(export.delete() && export.createNewFile());
		exec("UPDATE company SET status = 1");
		// Both calls return the files they wrote, which is none here.
		assertEquals("[]", admin.ExportERPTables().toString());
		assertEquals("[]", TabletSocadisSqliteDAL.getInstance().exportCustomers2LocalFiles("_7", admin).toString());
	}
}
