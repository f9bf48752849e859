/*
 * Checks the rules the CSV imports follow. Each test writes files into the IMPORT folder, presses
 * the matching button on the admin screen, and queries the database once the import task ends.
 * Files are built inline, often with AdminServers.row placing values at fixed column indexes in
 * rows of the expected width. Results are read through the test's own database handle, which
 * tearDown closes.
 */
package com.zalsatro.tablet.act.admin;

import static com.zalsatro.tablet.act.admin.AdminServers.row;
import static com.zalsatro.tablet.act.admin.AdminServers.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the imports rest on, run through the screen's "csv to database" buttons on files put
 * in IMPORT.
 */
@RunWith(RobolectricTestRunner.class)
public class CsvImportRulesTest {

	private AdminActivity admin;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		admin = Robolectric.setupActivity(AdminActivity.class);
	}

	@After
	public void tearDown() {
		db.close();
	}

	private void importFile(String name, String content, int button) throws Exception {
		AdminServers.write(AdminServers.importFile(name), content);
		admin.findViewById(button).performClick();
		// The click starts the import off the main thread. Waiting for importCsvTask to turn null
		// keeps the next import or assertion from running before this one has finished.
		waitFor(() -> admin.importCsvTask == null);
	}

	private long count(String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	private String text(String sql) {
		return DatabaseUtils.stringForQuery(db, sql, null);
	}

	@Test
	public void headerRowsAreNotImported() throws Exception {
		// Every file has a header row followed by one data row. group_concat over each table must
		// give only the data row's value, so a header imported as data would add a second value.
		importFile("CLIENT.CSV", "Code,Nom,Ville\n" + row(57, 0, "C0001", 1, "DUPONT"), R.id.button_admin_customers_csv2db);
		// Column 6 of the address row (MARSEILLE) ends up as deliveryCity on company C0001, the
		// customer named in column 0.
		importFile("ADRLIV.CSV", "Client,Code,Nom,Nom 2,Adresse,Adresse 2,Ville,Contact,Tel,Pays,Fax,CP,Email\n"
				+ row(13, 0, "C0001", 6, "MARSEILLE"), R.id.button_admin_addr_csv2db);
		importFile("HISTOCDE.CSV", "Client,Compte,Origine,Commentaire,Montant,Date,Commande,Livraison,Reste,Derniere,Annule\n"
				+ "C0001,7,TABLETTE,,150.00,05/03/24,CMD0001,12/03/24,,,\n", R.id.button_admin_history_csv2db);
		importFile("PROSPECT.CSV", "Code,Nom,Raison sociale\n" + row(31, 0, "P0001", 2, "MARTIN"), R.id.button_admin_prospect_csv2db);
		importFile("ACTIONS.CSV", "No,Commercial,Contact,Date,Statut,Description,Heure,Type,Objet,Client\n"
				+ "A1,7,M. Dupont,05/03/24,OUVERT,Relance,09:00,VISITE,Catalogue,C0001\n", R.id.button_admin_action_csv2db);

		assertEquals("C0001", text("SELECT group_concat(company_code) FROM company"));
		assertEquals("MARSEILLE", text("SELECT deliveryCity FROM company"));
		assertEquals("CMD0001", text("SELECT group_concat(orderNo) FROM history"));
		assertEquals("P0001", text("SELECT group_concat(company_code) FROM prospect"));
		assertEquals("A1", text("SELECT group_concat(actionNo) FROM action"));
	}

	@Test
	public void adjacentRowsOfOneSkuMergeIntoTheLast() throws Exception {
		// Four rows: two adjacent SKU1 rows that differ in column 18, then SKU2, then SKU3 with
		// ARRETE instead of ACTIF in column 29. SKU3 is absent from the expected result.
		importFile("ARTICLE.CSV", row(46, 0, "SKU1", 18, "Verre", 29, "ACTIF") + row(46, 0, "SKU1", 18, "Grès", 29, "ACTIF")
				+ row(46, 0, "SKU2", 18, "Bois", 29, "ACTIF") + row(46, 0, "SKU3", 18, "Fer", 29, "ARRETE"),
				R.id.button_admin_products_csv2db);
		// Column 1 is the price and column 10 the stock. The second SKU1 row wins, giving 13.0 and
		// 30 rather than 12.5 and 25.
		importFile("PRIXSTOCK.CSV", "SKU1,12.50,,,,,,,,Disponible,25,,\nSKU1,13.00,,,,,,,,Disponible,30,,\nSKU2,5.00,,,,,,,,Rupture,0,,\n",
				R.id.button_admin_stocks_csv2db);

		assertEquals("SKU1 Grès 13.0 30|SKU2 Bois 5.0 0", text("SELECT group_concat(sku || ' ' || material || ' ' || price || ' ' || stockQty, '|')"
				+ " FROM (SELECT * FROM products ORDER BY sku)"));
	}

	@Test
	public void priceTiersComeFromTheThreeQtyPricePairs() throws Exception {
		importFile("ARTICLE.CSV", row(46, 0, "SKU1", 29, "ACTIF") + row(46, 0, "SKU2", 29, "ACTIF"), R.id.button_admin_products_csv2db);
		// After SKU1's base price of 12.50, the columns hold price/quantity pairs: (11.00, 10),
		// (10.00, 50) and (9.00, X). The third pair has no numeric quantity and gives no tier.
		// SKU2 has no pairs at all.
		importFile("PRIXSTOCK.CSV", "SKU1,12.50,,11.00,10,10.00,50,9.00,X,Disponible,25,,\nSKU2,5.00,,,,,,,,Disponible,8,,\n",
				R.id.button_admin_stocks_csv2db);

		assertEquals("10:11.0|50:10.0", text("SELECT group_concat(qty || ':' || price, '|') FROM (SELECT * FROM pricetiers ORDER BY qty)"));
		Product product = TabletSocadisSqliteDAL.getInstance().getProduct("SKU1");
		// Below the first tier the base price applies, so 5 gives 12.5. A quantity of 10 reaches
		// the first tier at 11.0, and 60 is past 50, so the 10.0 tier applies.
		assertEquals(12.5, product.getPrice(5), 0.001);
		assertEquals(11.0, product.getPrice(10), 0.001);
		assertEquals(10.0, product.getPrice(60), 0.001);
	}

	@Test
	public void clientRowWithTheTabletCodeMovesVisitsAndOrdersToTheErpCode() throws Exception {
		db.execSQL("INSERT INTO company (company_code, company_name) VALUES ('NC12', 'NOUVEAU')");
		db.execSQL("INSERT INTO visits (date, company_code, comment) VALUES ('2024-03-05 10:00:00.000', 'NC12', 'Visite')");
		// Before the import, the company, its visit and its order all use the tablet-made code
		// NC12.
		db.execSQL("INSERT INTO [order] (date, status, company_code, account_id, cart_id) VALUES ('2024-03-05 10:00:00.000', 3, 'NC12', 7, 1)");

		// Column 52 of the client row carries NC12 beside the ERP code C0001 in column 0.
		// Afterwards only C0001 remains in company, and the visit and the order point to it.
		importFile("CLIENT.CSV", "Code,Nom\n" + row(57, 0, "C0001", 1, "NOUVEAU", 52, "NC12"), R.id.button_admin_customers_csv2db);

		assertEquals("C0001", text("SELECT group_concat(company_code) FROM company"));
		assertEquals("C0001", text("SELECT company_code FROM visits"));
		assertEquals("C0001", text("SELECT company_code FROM [order]"));
	}
}
