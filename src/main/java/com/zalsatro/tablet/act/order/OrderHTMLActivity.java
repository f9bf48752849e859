/*
 * Renders one stored order as a paginated HTML document, shows it in a WebView and hands it to an
 * external app for printing. onCreate gets the order id from saved state or intent extras, then
 * generateHTML reads the order, customer, salesman, cart, products and bundles through the SQLite
 * DAL singleton and builds the page in one StringBuilder. Labels and column headers follow the
 * customer's country code, with French as the fallback. The same HTML is saved under a per-order
 * filename, which onMenuItemClick later opens by that same name.
 */
package com.zalsatro.tablet.act.order;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.BundleItem;
import com.zalsatro.tablet.model.BundleKit;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

/**
 * Also registered as the click listener of the first options-menu item, which is how the print
 * command reaches onMenuItemClick.
 */
public class OrderHTMLActivity extends Activity implements
		MenuItem.OnMenuItemClickListener {

	private final String LOG_TAG = this.getClass().getSimpleName();

	// nombre de ligne par page dans la commande
	private static int nbLignes = 25;

	/**
	 * Attribute fragment spliced into every header cell to give it a grey background; it starts
	 * with a space so it can follow a tag name or attribute directly.
	 */
	private static String grey = " bgcolor=\"#CCCCCC\"";
	/**
	 * Column header row for French customers and the fallback for unknown countries. The table is
	 * left open so item rows can be appended, and its eight columns must match the eight cells
	 * written per item row and per bundle row.
	 */
	private static String headerCommandeFR = "<table width=\"1000\" border cellpadding=\"0\" cellspacing=\"0\" >\n"
			+ "  <tr>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Réf.</th>\n"
			+ "    <th width=\"450\" "
			+ grey
			+ ">Désignation</th>\n"
			+ "    <th width=\"100\" "
			+ grey
			+ ">Collection</th>\n"
			+ "    <th width=\"40\" "
			+ grey
			+ ">Qté</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Comment.</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Prix €HT</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Remise</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Total €HT</th>\n"
			+ "</tr>\n";

	/**
	 * German counterpart of the column header, with the same widths and column order as the French
	 * one.
	 */
	private static String headerCommandeDE = "<table width=\"1000\" border cellpadding=\"0\" cellspacing=\"0\" >\n"
			+ "  <tr>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Art.-Nr.</th>\n"
			+ "    <th width=\"450\" "
			+ grey
			+ ">Beschreibung</th>\n"
			+ "    <th width=\"100\" "
			+ grey
			+ ">Kollketion</th>\n"
			+ "    <th width=\"40\" "
			+ grey
			+ ">Menge</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Bemerkungen</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Preis €</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Rabatt</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Gesamt € vor Steuern</th>\n"
			+ "</tr>\n";

	/**
	 * English counterpart of the column header, with the same eight columns.
	 */
	private static String headerCommandeEN = "<table width=\"1000\" border cellpadding=\"0\" cellspacing=\"0\" >\n"
			+ "  <tr>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">SKU</th>\n"
			+ "    <th width=\"450\" "
			+ grey
			+ ">Designation</th>\n"
			+ "    <th width=\"100\" "
			+ grey
			+ ">Collection</th>\n"
			+ "    <th width=\"40\" "
			+ grey
			+ ">Qty</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Comment.</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Price excl.VAT€</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Discount</th>\n"
			+ "    <th width=\"80\" "
			+ grey
			+ ">Total excl.VAT€</th>\n"
			+ "</tr>\n";

	// raffraichissement de l'en tete sur chaque nouvelle page de la commande
	private static String headerNewPageTemplate = "</br></br></br></br>\n"
			+ "<table width=\"1000\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"
			+ "  <tr>\n"
			+ "    <td width=\"500\">&nbsp;</td>\n"
			+ "    <td width=\"500\"><p>&nbsp;</p>\n"
			+ "      </p><br /><br /><br /><br /><br /><br /><br /><br />\n"
			+ "    </td>\n" + "  </tr>\n"
			+ "  <tr>\n"
			+ "    <td><b>No : %s</b><br/>\n"
			+ "    &nbsp <br/></td>\n" + "  </tr>\n"
			+ "</table>\n";

	/**
	 * Only assigned after a valid order id is found, so it stays null when onCreate redirects
	 * away.
	 */
	WebView mWebView;
	/**
	 * Sentinel -1 means no order was supplied. It is the value onCreate checks before building
	 * anything.
	 */
	long orderId = -1;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_html);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		// Recherche si la commande a été sauvegardée.
		// Si on a une Activity recreee, passer par le bundle ; sinon passer
		// par Intent
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("_ORDER_ID")) {
			// Restore value of members from saved state
			orderId = savedInstanceState.getLong("_ORDER_ID");
		} else {
			// Reached on first creation, or when the saved state lacks the key. Extras may be null
			// when the activity is started without any.
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("_ORDER_ID"))
					orderId = extras.getLong("_ORDER_ID");
			}
		}

		// orderId stays -1 when no id was passed.
		if (orderId == -1) {
			// Appelé sans lui passer la commande souhaitée
			// Le fermer
			Intent intent = new Intent(this, OrderActivity.class);
			// The early return is needed: without it the WebView setup and generateHTML would run
			// with id -1 and look up an order that does not exist.
			startActivity(intent);
			finish();
			return;
		}

		// Instance web view
		mWebView = (WebView) findViewById(R.id.webview);
		// The HTML contains accented labels and the euro sign, so UTF-8 is set both here and in
		// loadDataWithBaseURL.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.requestFocusFromTouch();
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		String html = generateHTML();
		// The base URL gives relative references in the document a file location to resolve
		// against in the app's files directory; no history URL is passed.
		mWebView.loadDataWithBaseURL("file:///data/data/com.zalsatro.tablet/files/",
				html, "text/html", "utf-8", null);

		// Sauvegarde fichier sur la carte SD, pour une éventuelle impression
		String filename = "order" + orderId + ".html";
		// The filename pattern "order" + id + ".html" is the one onMenuItemClick rebuilds, so the
		// two must change together. For id 42 the file is order42.html.
		DGUtil.saveTextToSDCard(html, filename);

	}

	/**
	 * Builds the complete document in one pass: it counts rows to get the page total, writes the
	 * address and summary block, then item rows with page breaks, then the footer, eco-tax notes
	 * and comments. It can throw if the order, company or an array index is invalid, or if a
	 * product tax type does not parse as a number.
	 */
	private String generateHTML() {

		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

		Order order = dal.getOrder(orderId);
		long cartId = order.getCartId();
		String companyCode = order.getCustomerCode();

		Company company = dal.getCompany(companyCode);

		Log.i(LOG_TAG,
				"generate HTML : order type=" + order.getQuoteType());
		// Quote type 0 and 1 only change the log message; the generated HTML is the same for both.
		if (order.getQuoteType() == 0)
			Log.i(LOG_TAG, "generate HTML : Cette commande est un DEVIS");

		if (order.getQuoteType() == 1)
			Log.i(LOG_TAG, "generate HTML : Cette commande est une COMMANDE");

		Login salesmanAffectedToCustomer;

		// A company with an empty commercial code gets a placeholder salesman with id 9999 and
		// "NC" name and phone, so the salesman cell below always has values.
		if (company.getCommercialCode().equals("")) {
			salesmanAffectedToCustomer = new Login(9999L);
			salesmanAffectedToCustomer.setName("NC");
			salesmanAffectedToCustomer.setPhone("NC");

		} else
			salesmanAffectedToCustomer = dal.getLogin(company
					.getCommercialCode());

		// Both totals stay 0 when the cart is missing, and the item loop below then writes no
		// rows.
		int totalRows = 0;
		int totalPages = 0;

		Cart cart = dal.getCart(cartId);
		if (cart != null) {
			totalRows = cart.getCount();

			// compte toutes les lignes du panier y compris les elements de
			// bundle
			Iterator<CartItem> citems = cart.getItems();
			// A bundle kit prints one row for itself plus one row per bundle item, so each
			// bundle's item count is added here. That keeps totalPages in step with the rows the
			// item loop actually prints.
			while (citems.hasNext()) {
				CartItem cartItem = citems.next();
				Product product = dal.getProduct(cartItem.getProductCode());
				if (product != null) {
					if (product.isBundleKit()) {
						BundleKit bk = dal.getBundle(cartItem.getProductCode());
						if (bk != null) {
							totalRows += bk.getItems().size();
						}
					}
				}
			}

			// calcul le nombre de pages du panier (total lignes / nb lignes par
			// page)
			totalPages = Math.max(1, (totalRows + nbLignes - 1) / nbLignes);
		}

		// This is the total printed in the summary block; eco-tax amounts are not added to it.
		double totalPrice = cart != null ? cart.getTotal() : 0;

		DecimalFormat priceFormat = new DecimalFormat("#0.00");

		StringBuilder html = new StringBuilder();

		html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		html.append("<head>");
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		html.append("<title>" + getString(R.string.main_lbl_order) + "/"
				+ company.getName() + "</title>");
		html.append("</head>");
		html.append("<body>");

		SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy",
				Locale.FRENCH);
		String shippingDate = "?";
		try {
			// Any failure while formatting, such as a missing date, leaves "?" in the document
			// instead of stopping generation.
			shippingDate = order.getFormattedShippingDate(myFormat);
		} catch (Exception ex) {
		}

		String orderDate = "?";
		try {
			orderDate = myFormat.format(order.getDate());
		} catch (Exception ex) {
		}

		String[] paymentArray = getResources().getStringArray(
				R.array.order_payment_list);
		// The stored payment method and delivery fee are used directly as indexes into resource
		// arrays, so they must lie within those arrays or an ArrayIndexOutOfBoundsException is
		// thrown.
		String payment = paymentArray[order.getPayMethod()];

		String[] feeArray = getResources().getStringArray(
				R.array.order_delivery_fee);
		String fee = feeArray[order.getDeliveryFee()];

		// The discount type indexes the discount labels.
		String[] discountArray = getResources()
				.getStringArray(R.array.order_discount_list_text);

		// A null second name becomes an empty line rather than the text "null".
		String companyName2 = "";
		if (company.getName2() != null)
			companyName2 = company.getName2();

		String adrInv1 = company.getInvoiceAddress1();
		String adrInv2 = company.getInvoiceAddress2();

		String fullAddress = "";
		fullAddress += "      " + adrInv1 + "<br />";
		fullAddress += "      " + adrInv2 + "<br />";

		fullAddress += "      " + company.getZipCode() + " " + company.getCity()
				+ " " + company.getCountryCode() + " <br />";

		// Lang en fonction de la localisation client
		String lang = company.getCountryCode().toLowerCase();
		// These constants are used only for the column-header choice; the label block below
		// compares against literals.
		String langFr = "fr";
		String langDe = "de";
		String langEn = "en";

		Log.i("HTML", "Lang:" + lang);

		// French labels are the defaults, so any country code other than en or de, for example
		// "be", keeps them.
		String dateLivraison = "Date de livraison";
		String dateCommande = "Date de commande";
		String modeReglement = "Mode de règlement";
		String montantTotal = "Montant Total Net HT";
		String port = "Port";
		String number = "No";
		String Ref = "Ref. client";
		String commentaires = "Commentaires";

		if (lang.equals("fr")) {
			dateLivraison = "Date de livraison";
			dateCommande = "Date de commande";
			modeReglement = "Mode de règlement";
			montantTotal = "Montant Total Net HT";
			port = "Port";
			number = "No";
			Ref = "Ref. client";
			commentaires = "Commentaires";
		}
		if (lang.equals("en")) {
			dateLivraison = "Delivery date";
			dateCommande = "Order date";
			modeReglement = "Payment condition";
			montantTotal = "Total amount excluding VAT";
			port = "Shipping fee";
			number = "No";
			Ref = "Customer ID";
			commentaires = "Comments";
		}

		if (lang.equals("de")) {
			dateLivraison = "Liefertermin";
			dateCommande = "Bestelltermin";
			modeReglement = "Zahlungsbedingungen";
			montantTotal = "Auftragswert vor Steuern";
			port = "Versandkosten";
			number = "No";
			Ref = "Kunden - Nr";
			commentaires = "Bemerkungen";
		}

		html.append("<br/>\n");
		html.append("<table width=\"1000\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
		html.append("  <tr>\n");
		html.append("    <td width=\"500\">&nbsp;</td>\n");
		// Right-hand cell of the top block: the customer reference, names and address, with the
		// left cell kept empty as a spacer.
		html.append("    <td width=\"500\"><p><b>"+Ref+" : " + company.getCode() + "</b><br />\n");
		html.append("      " + company.getName() + "<br />\n");

		html.append("      " + companyName2 + "<br />\n");
		html.append("      " + fullAddress + "<br />\n");

		html.append("    </p></td>\n");
		html.append("  </tr\n>");
		html.append("  <tr>\n");
		html.append("    <td>&nbsp;</td>\n");
		html.append("    <td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
		html.append("      <tr>\n");
		html.append("        <td "
				+ grey
				+ "><b>"
				+ salesmanAffectedToCustomer.getId()
				+ " "
				+ salesmanAffectedToCustomer.getName()
				+ " "
				+ salesmanAffectedToCustomer.getPhone()
				+ "</b></td>\n");
		html.append("      </tr>\n");
		html.append("    </table></td>\n");
		html.append("  </tr>\n");
		html.append("  <tr>\n");
		html.append("    <td><b>"
				+ number
				+ " : "
				+ order.getRefNumber()
				+ "</b><br />"+dateCommande+" : "
				+ orderDate + "</td>\n");
		html.append("    <td>"+dateLivraison+" : " + shippingDate + "<br />\n");
		html.append("    "+port+" : " + fee + "</td>\n");
		html.append("  </tr>\n");
		html.append("  <tr>\n");
		html.append("    <td>"+modeReglement+" : " + payment + "</td>\n");
		// String.format uses the device's default locale, so the decimal separator may be a comma,
		// unlike the fixed format used by priceFormat.
		html.append("    <td>"+montantTotal+" : " + String.format("%1$.2f", totalPrice)
				+ "€</td>\n");
		html.append("  </tr>\n");
		html.append("</table>\n");
		html.append("<br />\n");

		// en-tete des colonnes selon la langue
		if (lang.equals(langDe)) {
			html.append(headerCommandeDE);
		} else if (lang.equals(langEn)) {
			html.append(headerCommandeEN);
		} else if (lang.equals(langFr)) {
			html.append(headerCommandeFR);
		} else {
			// par défaut fr
			html.append(headerCommandeFR);
		}

		// boucle sur le caddie pour la definition des lignes d'articles
		int i = 0;
		// These flags record whether any row carried each eco-tax, so each footnote is written at
		// most once, after the table.
		boolean ecoPartPresent = false;
		boolean deeePresent = false;
		int page = 1;

		if (cart != null) {
			Iterator<CartItem> items = cart.getItems();
			if (items != null) {
				while (items.hasNext()) {

					// gestion des ecotaxe(s) a signaler sous la liste
					String ecotaxe = "";

					CartItem citem = items.next();

					Product currentProduct = dal.getProduct(citem
							.getProductCode());

					// Runs before each row is written, using the count of rows already printed, so
					// a break happens just before row 26, row 51 and so on.
					page += checkForPageBreak(lang, html, i, page, totalPages,
							order.getRefNumber());

					// transaction nouvelle ligne
					String motif = "";
					String pourcent = "";
					// Type 0 means no discount. Any positive type shows the first part of its
					// label, cut by DGUtil.getStartingCodeFromString with a limit of 10.
					if (citem.getDiscountType() > 0) {
						// mot-clé de la remise (titre)
						motif = DGUtil.getStartingCodeFromString(
								discountArray[citem.getDiscountType()], 10);
						// ex : si une remise "netting", remplacer le prix par
						// le prix net et ne pas afficher de pourcentage
						if (citem.getDiscountType() == 7) {
							// replace with net price
							if (citem.getQty() > 0)
								citem.setUnitPrice(citem.getTotalPrice()
										/ citem.getQty());
							else
								citem.setUnitPrice(citem.getTotalPrice());
						} else {
							// affiche pourcentage de la remise
							pourcent = String.format("%.0f",
									citem.getDiscountValue())
									+ "%";
						}
					}

					String taxCode = null;
					String taxPrice = null;

					if (currentProduct != null) {
						taxCode = currentProduct.getTaxCode();
						taxPrice = currentProduct.getTaxType();
					}
					String sCurtaxeprice = "";

					// The product tax type holds a per-unit amount as text. Blank values are
					// skipped, but any other text that is not a number makes parseFloat throw and
					// stops generation.
					if (taxCode != null && taxPrice != null && taxPrice.equals(sCurtaxeprice) == false) {
						Float fCurtaxeprice = Float.parseFloat(taxPrice);

						// Amount per row is quantity times unit tax, for example 4 × 0.50 gives
						// "+2.00(*)". Only the ECO-PART M and DEEE codes produce text; other codes
						// leave the cell empty.
						Float fTotalCurtax = (float) (citem.getQty()
								* fCurtaxeprice);
						if (taxCode.equals("ECO-PART M")) {
							// ECO-PART
							Log.i(LOG_TAG,
									"Ecotaxe ECOPARTM prix=" + taxPrice);
							ecotaxe = "+"
									+ String.format("%.2f", fTotalCurtax)
									+ "(*)";
							ecoPartPresent = true;
						}
						if (taxCode.equals("DEEE")) {
							// DEEE
							Log.i(LOG_TAG, "Ecotaxe DEEE prix=" + taxPrice);
							ecotaxe = "+"
									+ String.format("%.2f", fTotalCurtax)
									+ "(**)";
							deeePresent = true;
						}
					}

					// recupere la category d'un produit depuis son code SKU
					String subcat = "";
					if (currentProduct != null)
						subcat = currentProduct.getSubCategory();

					String desc = "";
					if (citem.getDescription() != null)
						desc = citem.getDescription();

					// The EAN, when known, is appended in parentheses to the cart item's own
					// description.
					if (currentProduct != null
							&& currentProduct.getEAN() != null) {
						desc += " ("+currentProduct.getEAN()+")";
					}

					html.append("<tr>\n");
					html.append("\t  <td height=\"40px\"><div align=\"center\">" + citem.getProductCode() + "</div></td>\n");
					html.append("\t  <td>" + desc + "</td>\n");
					html.append("\t  <td>" + subcat + "</td>\n");
					html.append("   <td><div align=\"center\">"+ Integer.toString(citem.getQty()) + "</div></td>\n");
					html.append("   <td>" + motif + "</td>\n");
					html.append("   <td><div align=\"right\">"+ priceFormat.format(citem.getUnitPrice()) + "</div></td>\n");
					html.append("   <td><div align=\"center\">"+ pourcent + "</div></td>\n");
					// The eco-tax amount goes under the line total in the same cell and is not
					// added to it, as the footnotes state.
					html.append("   <td><div align=\"right\">"+ priceFormat.format(citem.getTotalPrice()) + "</div><div align=\"right\">"+ ecotaxe + "</div></td>\n");
					html.append("</tr>\n");

					// i counts printed rows across all pages, not cart items. Page-break detection
					// relies on this.
					i++; // compte une ligne imprimee, i servira a detecter un
							// saut de page

					// ajoute ligne pour les elements de bundle kit
					if (currentProduct != null) {
						if (currentProduct.isBundleKit()) {
							// Bundle rows use smaller text and fill only the SKU, description and
							// quantity columns. Each counts as a printed row and can trigger its
							// own page break.
							BundleKit bk = dal.getBundle(currentProduct.getSku());
							if (bk != null) {
								Iterator<BundleItem> bitems = bk.getItems()
										.iterator();
								while (bitems.hasNext()) {
									BundleItem bi = bitems.next();

									page += checkForPageBreak(lang, html, i, page, totalPages,
											order.getRefNumber());

									html.append("<tr style=\"font-size:smaller;\">\n");
									html.append("\t  <td height=\"40px\"><div align=\"center\">"+ bi.getSKU() + "</div></td>\n");
									html.append("\t  <td>"+ bi.getDescription() + "</td>\n");
									html.append("\t  <td></td>\n");
									html.append("   <td><div align=\"center\">"+ Integer.toString(bi.getQty()) + "</div></td>\n");
									html.append("   <td></td>\n");
									html.append("   <td></td>\n");
									html.append("   <td></td>\n");
									html.append("   <td></td>\n");
									html.append("</tr>\n");

									i++; // compte une ligne imprimee, i
											// servira a detecter un saut de page
								}
							}
						}
					}

				}// while
			}
		}

		// Footer for the last page. page holds the number of breaks plus one.
		html.append("<table width=\"1000\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
		html.append("<tr>\n");
		html.append("<td align=\"right\"><br>\n");
		html.append("Page " + page + " / " + totalPages + "</td>\n");
		html.append("</tr>\n");
		html.append("</table>\n");

		html.append("</table>\n");

		// Each footnote matches the marker written into the total cells: (*) for ECO-PART and (**)
		// for DEEE.
		if (ecoPartPresent == true) {
			html.append("</div>(*)  Ecotaxe : Certains articles de la commande sont soumis à l'écotaxe ECOPART - Ce montant n'est pas inclus dans le total</div><br />\n");
		}

		if (deeePresent == true) {
			html.append("</div>(**) Ecotaxe : Certains articles de la commande sont soumis à l'écotaxe DEEE - Ce montant n'est pas inclus dans le total</div><br />\n");
		}

		// order.getComment2() is concatenated as-is, so a null value would appear as the text
		// "null".
		html.append("<div>"+commentaires+" : " + order.getComment2() + "</div>\n");

		html.append("</body>\n");
		html.append("</html>\n");

		return html.toString();
	}

	/**
	 * Adds 1 to page when a break is written and 0 otherwise; the caller adds the result to its
	 * page count. When a break happens it closes the current item table, writes the footer for the
	 * finished page, repeats the order number header and reopens the column header in the same
	 * language.
	 */
	private int checkForPageBreak(String lang, StringBuilder html, int i,
			int page, int totalPages, String orderRefNumber) {

		String headerNewPage = String
				.format(headerNewPageTemplate, orderRefNumber);

		// si plus d'objets que de lignes disponibles
		if (i % nbLignes == 0 && i > 0) {

			html.append("</table>\n");
			html.append("<table width=\"1000\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
			html.append("<tr>\n");
			html.append("<td align=\"right\"><br>\n");
			// Prints the number of the page being closed, before the caller increments it. For
			// example, at i = 25 it writes "Page 1 / 2".
			html.append("Page " + page + " / " + totalPages + "</td>\n");
			html.append("</tr>\n");
			html.append("</table>\n");
			
			// insere un raffraichissement d'en tete reference et adresses
			html.append("</br>\n");
			html.append(headerNewPage);

			// et un nouveau header des colonnes de la commande
			if (lang.equals("de")) {
				html.append(headerCommandeDE);
			} else if (lang.equals("en")) {
				html.append(headerCommandeEN);
			} else if (lang.equals("fr")) {
				html.append(headerCommandeFR);
			} else {
				// par défaut fr
				html.append(headerCommandeFR);
			}

			// compte une nouvelle page
			return 1;

		} else {
			
			// demeure sur la meme page
			return 0;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.order_html, menu);

		// Only the first inflated item gets the listener, so the print command must stay first in
		// that menu resource.
		MenuItem item = menu.getItem(0);
		item.setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// The Up button behaves like Back and returns to the previous screen instead of
			// starting a parent activity.
			super.onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// impression
		if (item.getItemId() == R.id.menu_order_print) {

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The intent is limited to one external package. If that package is not installed,
				// startActivity throws and the catch below shows the print-driver error toast.
				intent.setPackage("com.dynamixsoftware.printershare");

				// Must stay in step with the filename written in onCreate so the viewer opens this
				// order's saved HTML.
				String filename = "order" + orderId + ".html";

				File root_dir = new File(CECTabletApp.getFolderPath("HTML"));
				File orderFile = new File(root_dir, filename);

				Log.i("data_uri", orderFile.toString());

				intent.setDataAndType(Uri.fromFile(orderFile), "text/html");

				startActivity(intent);

			} catch (Exception ex) {

				Log.e("printOrder", ex.getMessage());
				Toast.makeText(this,
						getString(R.string.err_print_driver) + "\r\n"
								+ ex.getLocalizedMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}

		// Returning true marks every click on this item as handled, whether or not printing
		// started.
		return true;
	}
}
