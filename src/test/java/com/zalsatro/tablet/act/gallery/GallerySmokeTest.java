package com.zalsatro.tablet.act.gallery;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallerySmokeTest {
	@Test
	public void screensStart() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(CECTabletApp.getContext().getDatabasePath(TabletSocadisSqliteDAL.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO products (sku, name, price, stockState, state, offer, category, subcategory, image, imagecount) VALUES ('A1', 'Vase', 10, 'Dispo', 'ACTIF', '', 'Déco', 'Vases', 'A1.JPG', 1)");
		db.execSQL("INSERT INTO catalog (page, listProducts, imageFull, category) VALUES (1, 'A1', '', 'Déco')");
		db.close();
		Gallery4Activity g4 = Robolectric.setupActivity(Gallery4Activity.class);
		assertEquals("1 / 1", ((TextView) g4.findViewById(R.id.tvStatus)).getText().toString());
		GalleryFragmentActivity gf = Robolectric.setupActivity(GalleryFragmentActivity.class);
		assertEquals(1, CECTabletApp.getCurrentProductList().size());
	}
}
