/*
 * Keeps a gallery's place in a product sequence and moves it one item forward or back, updating
 * the current SKU on each successful move. next and previous first check the navigation flags,
 * then pick a strategy from the grouping mode: the app-wide product list, database SKU lists by
 * prefix or collection, a rerun of the saved filter search, or the product CSVs of printed catalog
 * pages, crossing into neighbouring non-empty pages of the same category. currentPosition and
 * totalItems bound each step, and the catalog path resets totalItems to each page's product count.
 * All fields go to and from a Parcel in one fixed order.
 */
package com.zalsatro.tablet.act.gallery;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryNavigationDriver implements Parcelable {
	
	/**
	 * Chooses which next/prev strategy next and previous dispatch to; set only by the
	 * constructors.
	 */
	private TabletSocadisSqliteDAL.GroupingMode groupingMode;
	
	private String sku;
	
	/**
	 * Zero-based index of sku within whatever list the grouping mode walks; each step moves it by
	 * exactly one.
	 */
	private int currentPosition;
	/**
	 * Upper bound for stepping: forward moves stop at totalItems - 1, so it must match the walked
	 * list's size.
	 */
	private int totalItems;
	/**
	 * Master switch: when false, next and previous return false without touching any state.
	 */
	private boolean canNavigate = true;
	private boolean canNavigateBackward = true;
	private boolean canNavigateForward = true;
	
	/**
	 * Page number of the catalog page being walked; read and rewritten only by the PRINT_CATALOG
	 * steps.
	 */
	private int currentCatalogPage;
	private int currentImageIndex;
	
	private String galleryCategory;
	private String gallerySubCategory;
	
	/**
	 * Search criteria rerun on every BY_FILTER step, so it must be set before navigating in that
	 * mode.
	 */
	private GalleryNavigationFilter filter;

	public GalleryNavigationDriver(TabletSocadisSqliteDAL.GroupingMode groupingMode) {
		super();
		this.groupingMode = groupingMode;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public boolean isCanNavigate() {
		return canNavigate;
	}

	public void setCanNavigate(boolean canNavigate) {
		this.canNavigate = canNavigate;
	}

	public int getCurrentCatalogPage() {
		return currentCatalogPage;
	}

	public void setCurrentCatalogPage(int currentCatalogPage) {
		this.currentCatalogPage = currentCatalogPage;
	}

	public int getCurrentImageIndex() {
		return currentImageIndex;
	}

	public void setCurrentImageIndex(int currentImageIndex) {
		this.currentImageIndex = currentImageIndex;
	}

	public String getGalleryCategory() {
		return galleryCategory;
	}

	public void setGalleryCategory(String galleryCategory) {
		this.galleryCategory = galleryCategory;
	}

	public String getGallerySubCategory() {
		return gallerySubCategory;
	}

	public void setGallerySubCategory(String gallerySubCategory) {
		this.gallerySubCategory = gallerySubCategory;
	}

	public TabletSocadisSqliteDAL.GroupingMode getGroupingMode() {
		return groupingMode;
	}
	
	public boolean isCanNavigateBackward() {
    	return canNavigateBackward;
    }
    
    public void setCanNavigateBackward(boolean canNavigateBackward) {
    	this.canNavigateBackward = canNavigateBackward;
    }

	public boolean isCanNavigateForward() {
		return canNavigateForward;
	}

	public void setCanNavigateForward(boolean canNavigateForward) {
		this.canNavigateForward = canNavigateForward;
	}

	/**
	 * Only the sign of direction matters, so -3 behaves like -1; zero returns false and changes
	 * nothing.
	 */
	public boolean navigation(int direction) {
    	
    	if (direction < 0)
    		return previous();
    	else if (direction > 0)
    		return next();
    	
    	return false;
    }
	
	public boolean next() {
		
		if (!canNavigate || !canNavigateForward)
			return false;
		
		// Both flags are reopened before each step, so moving forward re-enables going back; only
		// the catalog steps close one again.
		canNavigateBackward = true;
    	canNavigateForward = true;
    	
		switch (groupingMode) {
		
		case SHOWROOM:
		case WEB:
		case FAMILY:
		case CATALOG:
		case COLLECTION:
			return nextGallery();
			
		case BY_SKU:
			return nextBySku();
			
		case BY_COLLECTION:
			return nextByCollection();
			
		case PRINT_CATALOG:
			return nextCatalog();
			
		case BY_FILTER:
			return nextByFilter();
		
		default:
			return false;
		}
		
	}
	
	public boolean previous() {
		
		if (!canNavigate || !canNavigateBackward)
			return false;
		
		canNavigateBackward = true;
    	canNavigateForward = true;
		
    	switch (groupingMode) {
		
		case SHOWROOM:
		case WEB:
		case FAMILY:
		case CATALOG:
		case COLLECTION:
			return prevGallery();
		
		case BY_SKU:
			return prevBySku();
			
		case BY_COLLECTION:
			return prevByCollection();
			
		case PRINT_CATALOG:
			return prevCatalog();
			
		case BY_FILTER:
			return prevByFilter();
		
		default:
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The write order here must match readFromParcel exactly, since a Parcel is read back
		// positionally.
		dest.writeInt(this.groupingMode.value());
		
		dest.writeString(sku);
		
		dest.writeInt(currentPosition);
		dest.writeInt(totalItems);
		
		// Booleans travel as 1 or 0, and the reader treats any positive value as true.
		dest.writeInt(canNavigate ? 1 : 0);
		dest.writeInt(canNavigateBackward ? 1 : 0);
		dest.writeInt(canNavigateForward ? 1 : 0);
		
		dest.writeInt(currentCatalogPage);
		dest.writeInt(currentImageIndex);
		
		dest.writeString(galleryCategory);
		dest.writeString(gallerySubCategory);
		
		dest.writeParcelable(filter, flags);
	}
	
	public static final Creator<GalleryNavigationDriver> CREATOR = new Creator<GalleryNavigationDriver>() {

		@Override
		public GalleryNavigationDriver createFromParcel(Parcel source) {
			return new GalleryNavigationDriver(source);
		}

		@Override
		public GalleryNavigationDriver[] newArray(int size) {
			return new GalleryNavigationDriver[size];
		}
		
	};
	
	public GalleryNavigationDriver(Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
		
		try {
			// A failed lookup is logged and reading goes on, so the remaining fields still come
			// from their own slots.
			this.groupingMode = TabletSocadisSqliteDAL.GroupingMode.fromInt(in.readInt());
		}catch(Exception ex) {
			Log.e("readFromParcel", ex.getMessage());
		}
		
		sku = in.readString();
		
		currentPosition = in.readInt();
		totalItems = in.readInt();
		
		canNavigate = (in.readInt() > 0);
    	canNavigateBackward = (in.readInt() > 0);
    	canNavigateForward = (in.readInt() > 0);
		
		currentCatalogPage = in.readInt();
		currentImageIndex = in.readInt();
		
		galleryCategory = in.readString();
		gallerySubCategory = in.readString();
		
		// The filter's own class loader is passed so its CREATOR can be found; a null filter reads
		// back as null.
		filter = in.readParcelable(GalleryNavigationFilter.class.getClassLoader());
		
	}
	
	private boolean nextGallery() {
		// Walks the product list held by the app rather than querying the database; no list means
		// no move.
		if (CECTabletApp.getCurrentProductList() == null)
			return false;
		
		if (currentPosition < (totalItems - 1)) {
			// The position is advanced before the lookup, so if the index falls outside the list
			// or hits a null entry the method returns false with the position already moved.
			currentPosition++;
			
			List<ProductBase> prods = CECTabletApp.getCurrentProductList();
			if (currentPosition >= 0 && currentPosition < prods.size()) {
				ProductBase pb = prods.get(currentPosition);
				
				if (pb != null) {
					sku = pb.getSku();
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean prevGallery() {
		if (CECTabletApp.getCurrentProductList() == null)
			return false;
		
		if (currentPosition > 0) {
			currentPosition--;
			
			List<ProductBase> prods = CECTabletApp.getCurrentProductList();
			if (currentPosition >= 0 && currentPosition < prods.size()) {
				ProductBase pb = prods.get(currentPosition);
				
				if (pb != null) {
					sku = pb.getSku();
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean nextBySku() {
		
		if (currentPosition < (totalItems - 1)) {
			currentPosition++;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// The SKU list is fetched again on each step, keyed by the first two characters of the
			// current sku, which therefore needs at least two characters.
			List<String> prods = dal.getProductsSkuByFirstTwoLetters(sku.substring(0, 2));
			if (prods != null) {
				if (currentPosition >= 0 && currentPosition < prods.size()) {
					sku = prods.get(currentPosition);
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean nextByFilter() {
		if (currentPosition < (totalItems - 1)) {
			currentPosition++;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// The full filtered search runs on every step, and the result is indexed by the new
			// position to pick the next SKU.
			List<ProductBase> prods = dal.searchProductsBase(
					filter.getSku(),
					filter.getDescr(),
					filter.getColor(),
					filter.getCollection(),
					filter.getMinQty(),
					filter.isJustActive(),
					filter.getStockState(),
					filter.getProductState());
			
			if (prods != null) {
				if (currentPosition >= 0 && currentPosition < prods.size()) {
					sku = prods.get(currentPosition).getSku();
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean nextByCollection() {
		if (currentPosition < (totalItems - 1)) {
			currentPosition++;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// Looks up the current product to find its subcategory, then indexes the SKU list of
			// that collection; an unknown sku stops the move.
			ProductBase pb = dal.getProduct(sku);
			if (pb != null) {
				List<String> prods = dal.getProductsSkuByCollection(pb.getSubCategory());
				if (prods != null) {
					if (currentPosition >= 0 && currentPosition < prods.size()) {
						sku = prods.get(currentPosition);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean prevBySku() {
		
		if (currentPosition > 0) {
			currentPosition--;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// Same prefix lookup as nextBySku, but indexed at the decremented position.
			List<String> prods = dal.getProductsSkuByFirstTwoLetters(sku.substring(0, 2));
			if (prods != null) {
				if (currentPosition >= 0 && currentPosition < prods.size()) {
					sku = prods.get(currentPosition);
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean prevByFilter() {
		if (currentPosition > 0) {
			currentPosition--;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// Reruns the same search as nextByFilter and takes the entry at the decremented
			// position.
			List<ProductBase> prods = dal.searchProductsBase(
					filter.getSku(),
					filter.getDescr(),
					filter.getColor(),
					filter.getCollection(),
					filter.getMinQty(),
					filter.isJustActive(),
					filter.getStockState(),
					filter.getProductState());
			
			if (prods != null) {
				if (currentPosition >= 0 && currentPosition < prods.size()) {
					sku = prods.get(currentPosition).getSku();
					return true;
				}
			}
		}
		
		return false;
	}
	
	private boolean prevByCollection() {
		if (currentPosition > 0) {
			currentPosition--;
			
			TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
			
			// Resolves the collection from the current sku before moving, as in nextByCollection.
			ProductBase pb = dal.getProduct(sku);
			if (pb != null) {
				List<String> prods = dal.getProductsSkuByCollection(pb.getSubCategory());
				if (prods != null) {
					if (currentPosition >= 0 && currentPosition < prods.size()) {
						sku = prods.get(currentPosition);
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	private boolean nextCatalog() {
		
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		// Loads the current page and every page of its category, which the neighbour searches
		// below scan.
		PageCatalog catalog = dal.getCatalogPage(currentCatalogPage);
		
		List<PageCatalog> currentCatalogPages = dal.getCatalogPagesWithCategory(catalog.getCategory());
		
		if (currentPosition < (totalItems - 1)) {
			currentPosition++;
			
			// Forward is closed on the last item of the category's last non-empty page.
			if ((currentPosition == (totalItems - 1)) && (getNextCatalogPage(catalog, currentCatalogPages) == catalog)) {
				canNavigateForward = false;
			}
		}
		else {
			// get next catalog page and its corresponding products
			PageCatalog nextCatalog = getNextCatalogPage(catalog, currentCatalogPages);
			// No later non-empty page: already on the category's last product.
			if (nextCatalog == catalog) {
				canNavigateForward = false;
				return false;
			}
			// Example: on the last of three products, with a later non-empty page holding "X,Y",
			// the walk moves to that page and position 0, so sku becomes X and totalItems becomes
			// 2.
			catalog = nextCatalog;
			
			// force currentPosition as 0
			this.currentPosition = 0;
		}
		
		// totalItems is taken from the chosen page's product CSV.
		if (catalog != null) {
			currentCatalogPage = catalog.getPage();
			
			// The product list is the page's comma-separated CSV; the length check keeps the
			// position inside it.
			String[] products = catalog.getListOfProductsCSV().split(",");
			if (products.length > 0 && products.length > currentPosition) {
				
				sku = products[currentPosition];
				totalItems = products.length;
				return true;
			}
		}
		return false;
	}
	
	private boolean prevCatalog() {
		
		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		PageCatalog catalog = dal.getCatalogPage(currentCatalogPage);
		
		List<PageCatalog> currentCatalogPages = dal.getCatalogPagesWithCategory(catalog.getCategory());
		
		// Records a move into an earlier page, which must land on that page's last product instead
		// of index 0.
		boolean jumpedForPreviousCatalog = false;
		
		if (currentPosition > 0) {
			
			currentPosition--;
			
			// On reaching the first product, backward closes if no earlier non-empty page exists.
			if (currentPosition == 0) {
				PageCatalog prevCat = getPreviousCatalogPage(catalog, currentCatalogPages);
				
				if (prevCat != null) {
					// set false the canNavigateBackward
					if (prevCat.getPage() == catalog.getPage()) {
						canNavigateBackward = false;
					}
				}
			}
		}
		else {
			PageCatalog prevCatalog = getPreviousCatalogPage(catalog, currentCatalogPages);
			// No earlier non-empty page: already on the category's first product.
			if (prevCatalog == catalog) {
				canNavigateBackward = false;
				return false;
			}
			// Position is still 0 here, so the length check below passes for any non-empty page
			// before the jump moves it to the end.
			catalog = prevCatalog;
			
			jumpedForPreviousCatalog = true;
		}
		
		if (catalog != null) {
			currentCatalogPage = catalog.getPage();
			
			String[] products = catalog.getListOfProductsCSV().split(",");
			if (products.length > 0 && products.length > currentPosition) {
				
				if (jumpedForPreviousCatalog)
					currentPosition = products.length - 1;
				
				sku = products[currentPosition];
				totalItems = products.length;
				return true;
			}
		}
		return false;
	}
	
	private PageCatalog getPreviousCatalogPage(PageCatalog currentCatalogPage, List<PageCatalog> currentCatalogPages) {
		// Returning the current page itself means no earlier non-empty page; callers detect this
		// by identity comparison.
		PageCatalog res = currentCatalogPage;
		
		int catalogPageIndex = getCatalogPageIndex(currentCatalogPage, currentCatalogPages);
		if (catalogPageIndex >= 0)
			for (; catalogPageIndex > 0; catalogPageIndex--) {
				if (currentCatalogPages.get(catalogPageIndex - 1).getListOfProductsCSV() != null 
						&& currentCatalogPages.get(catalogPageIndex - 1).getListOfProductsCSV().length() > 0) {
					
					res = currentCatalogPages.get(catalogPageIndex - 1);
					break;
				}			
			}
		return res;
	}
				
	/**
	 * Mirror of getPreviousCatalogPage, walking up; it returns the current page when no later page
	 * has products.
	 */
	private PageCatalog getNextCatalogPage(PageCatalog currentCatalogPage, List<PageCatalog> currentCatalogPages) {
		PageCatalog res = currentCatalogPage;
				
		int catalogPageIndex = getCatalogPageIndex(currentCatalogPage, currentCatalogPages);
		if (catalogPageIndex >= 0)
			for (; catalogPageIndex < (currentCatalogPages.size() - 1); catalogPageIndex++) {
				if (currentCatalogPages.get(catalogPageIndex + 1).getListOfProductsCSV() != null 
						&& currentCatalogPages.get(catalogPageIndex + 1).getListOfProductsCSV().length() > 0) {
					
					res = currentCatalogPages.get(catalogPageIndex + 1);
					break;
				}			
			}
		return res;
	}
	
	// binary search
	public static int getCatalogPageIndex(final PageCatalog currentCatalogPage, final List<PageCatalog> currentCatalogPages) {
		
		Comparator<PageCatalog> comparator = new Comparator<PageCatalog>() {
			@Override
			public int compare(PageCatalog c1, PageCatalog c2) {
				return c1.getPage().compareTo(c2.getPage());
			}
		};
			
		// The list must be sorted by ascending page for the search to work; if the page is absent
		// the result is negative, and both neighbour searches then return the current page.
		int pageIndex = Collections.binarySearch(currentCatalogPages, currentCatalogPage, comparator);
		
		return pageIndex;
	}

	public void setFilter(GalleryNavigationFilter filter) {
		this.filter = filter;
	}

	public GalleryNavigationFilter getFilter() {
		return this.filter;
	}
	
}
