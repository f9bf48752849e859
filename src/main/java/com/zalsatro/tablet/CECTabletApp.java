package com.zalsatro.tablet;

import java.io.File;
import java.util.List;

import android.app.Application;
import android.content.Context;

import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.LocalImageProvider;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

/**
 * L'application : le contexte, le commercial connecté, la commande en cours, la liste de produits
 * parcourue et les dossiers de travail, partagés par tous les écrans.
 */
public class CECTabletApp extends Application {

	private static final String FLURRY_KEY = "CECTABLET";
	private static final String ERP_CLIENT_FILE_NAME = "CLIENT.CSV";
	private static final String ERP_PROSPECT_FILE_NAME = "PROSPECT.CSV";
	private static final String[] FOLDERS = { "IMPORT", "EXPORT", "IMG", "IMGTHUMB", "HTML" };

	private static Context context;
	private static Login currentLogin;
	private static Cart currentCart;
	private static List<ProductBase> currentProductList;
	private static LocalImageProvider imageProvider;
	private static boolean showAllProductsFlag;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		currentLogin = null;
		currentCart = null;
		currentProductList = null;
		// La base doit être copiée depuis les assets avant tout autre accès.
		TabletSocadisSqliteDAL.createDatabase();
		for (String folder : FOLDERS)
			getFolderPath(folder);
		imageProvider = new LocalImageProvider(context);
		showAllProductsFlag = new PermanentStorageService()
				.GetIntValue(PermanentStorageService.SHOW_ALL_PRODUCTS_KEY) > 0;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Dossier de travail sous le stockage externe de l'application, créé s'il manque ; "" donne la
	 * racine.
	 */
	public static String getFolderPath(String name) {
		File folder = new File(context.getExternalFilesDir(null), name);
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public static LocalImageProvider getImageProvider() {
		return imageProvider;
	}

	public static Login getCurrentLogin() {
		return currentLogin;
	}

	public static void setCurrentLogin(Login login) {
		currentLogin = login;
	}

	public static boolean isCurrentLoginGerman() {
		return currentLogin != null && "DE".equalsIgnoreCase(currentLogin.getCountryCode());
	}

	public static Cart getCurrentCart() {
		return currentCart;
	}

	public static void setCurrentCart(Cart cart) {
		currentCart = cart;
	}

	/**
	 * Enregistre la commande en cours comme brouillon, sans quitter l'écran.
	 */
	public static long validateCurrentCart() {
		long cartId = TabletSocadisSqliteDAL.getInstance().validateCart(currentCart, OrderStatus.DRAFT);
		if (cartId >= 0)
			currentCart.setId(cartId);
		return cartId;
	}

	/**
	 * Ajoute qty (négatif pour retirer) à la ligne et recalcule son prix selon sa propre règle
	 * (CartItem.updatePriceDetails : palier, ou prix de base selon la remise et l'offre).
	 */
	public static void addItemToCurrentCart(CartItem item, int qty) {
		item.setQty(item.getQty() + qty, item.getUnitPrice());
		item.updatePriceDetails(TabletSocadisSqliteDAL.getInstance().getProduct(item.getProductCode()));
	}

	public static List<ProductBase> getCurrentProductList() {
		return currentProductList;
	}

	public static void setCurrentProductList(List<ProductBase> list) {
		currentProductList = list;
	}

	public static boolean getShowAllProductsFlag() {
		return showAllProductsFlag;
	}

	public static void setShowAllProductsFlag(boolean flag) {
		showAllProductsFlag = flag;
	}

	public static String getFlurryKey() {
		return FLURRY_KEY;
	}

	public static String getErpClientFileName() {
		return ERP_CLIENT_FILE_NAME;
	}

	public static String getErpProspectFileName() {
		return ERP_PROSPECT_FILE_NAME;
	}
}
