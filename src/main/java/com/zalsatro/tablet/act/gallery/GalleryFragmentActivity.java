package com.zalsatro.tablet.act.gallery;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The product grid: one tab per category, the sub-categories of the chosen tab on the left and
 * their products in a GalleryFragment on the right. The product detail opened from the grid
 * answers here.
 */
public class GalleryFragmentActivity extends FragmentActivity implements ActionBar.TabListener,
		AdapterView.OnItemClickListener {

	private Map<String, Map<String, List<ProductBase>>> groupedProducts;
	private String category;
	private final List<String> subCategories = new ArrayList<String>();
	private ArrayAdapter<String> subCategoryAdapter;
	private ListView subCategoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_items_twopane);

		subCategoryList = (ListView) findViewById(R.id.items_list);
		subCategoryAdapter = new ArrayAdapter<String>(this, R.layout.gallery_category_list_item, subCategories);
		subCategoryList.setAdapter(subCategoryAdapter);
		subCategoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		subCategoryList.setOnItemClickListener(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Adding the first tab selects it, which shows its first sub-category.
		for (String cat : getGroupedProducts().keySet())
			actionBar.addTab(actionBar.newTab().setText(cat).setTabListener(this));
	}

	/**
	 * Products by category, then sub-category, each list sorted as the image-sort setting says.
	 * Loaded on first use: a fragment restored after a rotation asks before onCreate returns.
	 */
	private Map<String, Map<String, List<ProductBase>>> getGroupedProducts() {
		if (groupedProducts == null)
			groupedProducts = TabletSocadisSqliteDAL.getInstance().getGroupedProducts(getString(R.string.no_category),
					TabletSocadisSqliteDAL.GroupingMode.CATALOG, getString(R.string.prod_gallery_all_catalogs));
		return groupedProducts;
	}

	public List<ProductBase> getProducts(String category, String subCategory) {
		Map<String, List<ProductBase>> subs = getGroupedProducts().get(category);
		List<ProductBase> products = subs != null ? subs.get(subCategory) : null;
		return products != null ? products : new ArrayList<ProductBase>();
	}

	private void showSubCategory(int position) {
		subCategoryList.setItemChecked(position, true);
		Bundle args = new Bundle();
		args.putString(GalleryFragment.ARG_CATEGORY, category);
		args.putString(GalleryFragment.ARG_SUB_CATEGORY, subCategories.get(position));
		GalleryFragment fragment = new GalleryFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.gallery_items_detail_container, fragment).commit();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		category = tab.getText().toString();
		subCategories.clear();
		subCategories.addAll(getGroupedProducts().get(category).keySet());
		subCategoryAdapter.notifyDataSetChanged();
		if (!subCategories.isEmpty())
			showSubCategory(0);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showSubCategory(position);
	}

	/** The grid opens the detail level through this activity: redraw it for the cart markers. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1977) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.gallery_items_detail_container);
			if (fragment instanceof GalleryFragment && ((GalleryFragment) fragment).adapter != null)
				((GalleryFragment) fragment).adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
