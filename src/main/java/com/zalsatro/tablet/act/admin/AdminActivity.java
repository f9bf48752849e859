/*
 * Drives the administration screen: batch downloads of CSV and other files into the IMPORT folder,
 * their import into the SQLite store through a chain of background CSV tasks, and a global export
 * that writes CSV files, zips them and uploads the archive. It also downloads images and runs
 * maintenance actions such as clearing tables or deleting products listed in a text file. A batch
 * import starts all its downloads at once, and each finished transfer lands in
 * OnFtpTransferFinished. That method counts the transfers against FTP_FAST_IMPORT_COUNT or
 * FTP_GLOBAL_IMPORT_COUNT and starts the first CSV step on the last one. Each CSV step runs in an
 * ImportCsvTask that, when done or cancelled, calls OnFTPFileImported with the next ImportType, so
 * the step order lives in that method's switch. All these callbacks share transferMode,
 * ftpFilesTransferred, ftpFilesReceived, isGlobalImportCancelled, importCsvTask and
 * m_ProgressDialog, and only one CSV task exists at a time.
 */
package com.zalsatro.tablet.act.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.ChangeLogDialog;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.FileDialog;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.ImportOperationStatus;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.ProductBase;
import com.zalsatro.tablet.model.ProductImageEntry;
import com.zalsatro.tablet.services.CsvImporter;
import com.zalsatro.tablet.services.DownloadImageTask;
import com.zalsatro.tablet.services.OnProgressChange;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * AdminActivity
 * <p>
 * this activity contain all administration options (imports, exports and maintenance).
 */
public class AdminActivity extends Activity
        implements View.OnClickListener, OnProgressChange, OnImportProcessListener {
    private static final String LOG_TAG = "AdminActivity";
    /**
     * Values of transferMode; each batch operation sets one before starting its transfers, and
     * OnFtpTransferFinished branches on it. The field starts at -1, which the import branch
     * handles like GLOBAL_IMPORT because it only tests for GLOBAL_EXPORT and FAST_IMPORT.
     */
    private static final int FAST_IMPORT = 0;
    private static final int GLOBAL_IMPORT = 1;
    private static final int GLOBAL_EXPORT = 2;
    /**
     * Used for every date shown on this screen, in button labels and summaries: day first, then a
     * 24-hour time, with French locale rules.
     */
    final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy, HH:mm", Locale.FRENCH);
    /**
     * Produces 14 digits with no separators and is used in export file names; HH is the 24-hour
     * field, so the names sort by time.
     */
    final SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRENCH);
    // must match the number of files to download.
    private int FTP_FAST_IMPORT_COUNT = 4;
    /**
     * Fifteen, one per ImportFTPTask started in startGlobalImport. OnFtpTransferFinished compares
     * with ==, so a lower value starts the CSV chain before all downloads have reported and a
     * higher one never starts it. FTP_FAST_IMPORT_COUNT plays the same role for the four downloads
     * of startFastImport.
     */
    private int FTP_GLOBAL_IMPORT_COUNT = 15;
    /**
     * The single running CSV import, or null. Every Import method reads it as a toggle: null
     * starts a new task and non-null cancels the running one, whatever its type, so two CSV
     * imports never run together.
     */
    ImportCsvTask importCsvTask = null;
    /**
     * Image download task started by ImportImages or GenerateThumbnails; set while
     * isImportingImages is true and reset to null on cancel or when progressChanged receives a
     * negative value.
     */
    DownloadImageTask dit = null;
    /**
     * Static so that the static enabledAllButtons can reach them; onCreate assigns them, so they
     * refer to the views of the most recently created instance of this activity.
     */
    private static Button btnFastImport;
    private static Button btnGlobalImport;
    private static Button btnGlobalExport;
    private static Button btnImportImages;
    /**
     * Fills every label and summary on the screen from the files on disk and from the database;
     * onCreate posts it rather than calling these methods directly.
     */
    private Runnable updateUIRunnable = new Runnable() {
        @Override
        public void run() {
            updateImportProductsUI();
            updateImportCustomersUI();
            updateImportImagesUI();
            updateLocalFileDateTimeUI();
            updateTexViewsUI();
        }
    };
    /**
     * Counts finished downloads upward during an import, from 0 to the expected count, and counts
     * remaining uploads downward during a global export.
     */
    int ftpFilesTransferred = 0;
    int transferMode = -1;
    /**
     * Set by the Cancel button of the progress dialog and reset at the start of each batch import.
     * It is read between steps; apart from the CSV task that the button cancels itself, nothing
     * already running is stopped by it.
     */
    boolean isGlobalImportCancelled = false;
    /**
     * Logical AND of the success flags of all downloads in the current import. It starts true, so
     * one failure keeps it false for the rest of the run and makes OnFtpTransferFinished show a
     * warning before the CSV chain starts.
     */
    boolean ftpFilesReceived = false;
    /**
     * Upload queue of a global export: startGlobalExport fills it and sends the head, and each
     * export-mode call of OnFtpTransferFinished removes and sends the next entry until it is
     * empty.
     */
    List<String> queuedFiles = new ArrayList<String>();
    /**
     * Progress dialog of the running batch, or null when none is shown; the paths that end a batch
     * dismiss it and set the field back to null.
     */
    ProgressDialog m_ProgressDialog = null;
    /**
     * Toggle for image work: ImportImages and GenerateThumbnails start a download when it is false
     * and cancel the current one when it is true; progressChanged clears it when a negative
     * progress value arrives.
     */
    boolean isImportingImages = false;

    /**
     * Registers this activity as the click listener for the maintenance, export and import buttons
     * of the admin layout and keeps the four batch buttons in the static fields. The labels are
     * filled later by the posted runnable, so none of the file or database reads happen inside
     * onCreate itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Flips the advanced panel away from the visibility the layout gives it and sets the
        // toggle button's text to match; each later press of btnMore flips it again.
        swapAdvancedPanel();

        findViewById(R.id.button_admin_clearproducts).setOnClickListener(this);
        findViewById(R.id.button_admin_clearcustomers).setOnClickListener(this);
        findViewById(R.id.button_admin_clearprospects).setOnClickListener(this);
        findViewById(R.id.button_admin_clearpictures).setOnClickListener(this);

        findViewById(R.id.button_admin_ftp_exportcustomers).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_exportprospects).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_exportorders).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_exportvisits).setOnClickListener(this);

        findViewById(R.id.button_admin_ftp_importproducts).setOnClickListener(this);
        findViewById(R.id.button_admin_products_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importstocks).setOnClickListener(this);
        findViewById(R.id.button_admin_stocks_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importcustomers).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importprospect).setOnClickListener(this);
        findViewById(R.id.button_admin_customers_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importaddr).setOnClickListener(this);
        findViewById(R.id.button_admin_addr_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importcatalog).setOnClickListener(this);
        findViewById(R.id.button_admin_catalog_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importhistory).setOnClickListener(this);
        findViewById(R.id.button_admin_ftp_importaction).setOnClickListener(this);
        findViewById(R.id.button_admin_history_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_prospect_csv2db).setOnClickListener(this);
        findViewById(R.id.button_admin_action_csv2db).setOnClickListener(this);

        btnGlobalExport = (Button) findViewById(R.id.btnAdminExportGlobal);
        btnGlobalImport = (Button) findViewById(R.id.btnAdminImportGlobal);
        btnImportImages = (Button) findViewById(R.id.btnAdminImportPictures);
        btnFastImport = (Button) findViewById(R.id.btnAdminImportFast);

        findViewById(R.id.btnAdminImportGlobal).setOnClickListener(this);
        findViewById(R.id.btnAdminImportFast).setOnClickListener(this);
        findViewById(R.id.btnAdminImportPictures).setOnClickListener(this);
        findViewById(R.id.btnAdminExportGlobal).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);

        findViewById(R.id.button_admin_filterproduct).setOnClickListener(this);
        findViewById(R.id.button_admin_copysqlite).setOnClickListener(this);
        findViewById(R.id.button_admin_changelog).setOnClickListener(this);

        // A Handler created here is bound to the main thread's looper, so updateUIRunnable runs on
        // the main thread about 50 ms later, after onCreate has returned.
        Handler myHandler = new Handler();
        // Warning this is asynchronous and will not block
        myHandler.postDelayed(updateUIRunnable, 50);
    }

    /**
     * Public entry point that refreshes only the import and export button labels, not the
     * summaries or the progress views.
     */
    public void updateUi() {
        updateLocalFileDateTimeUI();
    }

    /**
     * Puts the last-modified time of each downloaded import file into its download button's label,
     * or shows the bare label when the file is absent. It then scans EXPORT for the newest file
     * starting with CLIENT and the newest starting with erp_ENTETEVENTE, and adds their times to
     * the customer and order export buttons. The export labels are left as they are when that
     * folder does not exist.
     */
    private void updateLocalFileDateTimeUI() {
        // update import label on button
        String path = new File(CECTabletApp.getFolderPath("IMPORT"), "ARTICLE.CSV").getAbsolutePath();
        Button btn = (Button) findViewById(R.id.button_admin_ftp_importproducts);
        File file = new File(path);
        if (file.exists()) {
            Date lastModifiedDate = new Date(file.lastModified());
            btn.setText(getResources().getString(R.string.admin_btn_import) + " (" + formatter.format(lastModifiedDate) + ")");
        } else {
            Log.i(LOG_TAG, file.getName() + " does not exist");
            btn.setText(getResources().getString(R.string.admin_btn_import));
        }

        path = new File(CECTabletApp.getFolderPath("IMPORT"), "PRIXSTOCK.CSV").getAbsolutePath();
        btn = (Button) findViewById(R.id.button_admin_ftp_importstocks);
        file = new File(path);
        if (file.exists()) {
            Date lastModifiedDate = new Date(file.lastModified());
            btn.setText(getResources().getString(R.string.admin_btn_import) + " (" + formatter.format(lastModifiedDate) + ")");
        } else {
            Log.i(LOG_TAG, file.getName() + " does not exist");
            btn.setText(getResources().getString(R.string.admin_btn_import));
        }

        // The customer file name comes from CECTabletApp, the same source that startGlobalImport
        // and getCsvPath use, so this label follows whichever file those download and import.
        path = new File(CECTabletApp.getFolderPath("IMPORT"), CECTabletApp.getErpClientFileName()).getAbsolutePath();
        btn = (Button) findViewById(R.id.button_admin_ftp_importcustomers);
        file = new File(path);
        if (file.exists()) {
            Date lastModifiedDate = new Date(file.lastModified());
            btn.setText(getResources().getString(R.string.admin_btn_import) + " (" + formatter.format(lastModifiedDate) + ")");
        } else {
            Log.i(LOG_TAG, file.getName() + " does not exist");
            btn.setText(getResources().getString(R.string.admin_btn_import));
        }

        path = new File(CECTabletApp.getFolderPath("IMPORT"), "ADRLIV.CSV").getAbsolutePath();
        btn = (Button) findViewById(R.id.button_admin_ftp_importaddr);
        file = new File(path);
        if (file.exists()) {
            Date lastModifiedDate = new Date(file.lastModified());
            btn.setText(getResources().getString(R.string.admin_btn_import) + " (" + formatter.format(lastModifiedDate) + ")");
        } else {
            Log.i(LOG_TAG, file.getName() + " does not exist");
            btn.setText(getResources().getString(R.string.admin_btn_import));
        }

        path = new File(CECTabletApp.getFolderPath("IMPORT"), "CATALOG.CSV").getAbsolutePath();
        Button btnCatalog = (Button) findViewById(R.id.button_admin_ftp_importcatalog);
        File catalogFile = new File(path);
        if (catalogFile.exists()) {
            Date lastModifiedDate = new Date(catalogFile.lastModified());
            btnCatalog.setText(getResources().getString(R.string.admin_btn_import) + " (" + formatter.format(lastModifiedDate) + ")");
        } else {
            Log.i(LOG_TAG, catalogFile.getName() + " does not exist");
            btnCatalog.setText(getResources().getString(R.string.admin_btn_import));
        }

        // update export labels
        path = CECTabletApp.getFolderPath(
                "EXPORT");
        File allfiles = new File(path);
        if (allfiles.exists()) {
            File files[] = allfiles.listFiles();
            // The epoch serves as a not-found value: a date is shown only if some matching file is
            // newer than it. The prefix tests are case-sensitive, and the copies written by
            // ExportCustomers start with digits, so they never count as CLIENT files.
            Date latestCustomerExport = new Date(0);
            Date latestOrderExport = new Date(0);
            for (File f : files) {
                String fileName = f.getName();
                Date currentDate = new Date(f.lastModified());
                if (fileName.startsWith("CLIENT")) {
                    if (currentDate.after(latestCustomerExport)) {
                        latestCustomerExport = currentDate;
                    }
                }
                if (fileName.startsWith("erp_ENTETEVENTE")) {
                    if (currentDate.after(latestOrderExport)) {
                        latestOrderExport = currentDate;
                    }
                }
            }
            Button btnExportCustomers = (Button) findViewById(R.id.button_admin_ftp_exportcustomers);
            if (latestCustomerExport.after(new Date(0))) {
                btnExportCustomers.setText(getResources().getString(R.string.admin_btn_ftp_exportcustomers) + " (" + formatter.format(latestCustomerExport) + ")");
            } else {
                btnExportCustomers.setText(getResources().getString(R.string.admin_btn_ftp_exportcustomers));
            }
            Button btnExportOrders = (Button) findViewById(R.id.button_admin_ftp_exportorders);
            if (latestOrderExport.after(new Date(0))) {
                btnExportOrders.setText(getResources().getString(R.string.admin_btn_ftp_exportorders) + " (" + formatter.format(latestOrderExport) + ")");
            } else {
                btnExportOrders.setText(getResources().getString(R.string.admin_btn_ftp_exportorders));
            }
        }
    }

    /**
     * Records an analytics event each time the screen starts, except when DGUtil reports an
     * emulator.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (DGUtil.isEmulator() == false) {
            FlurryAgent.logEvent("Admin");
        }
    }

    /**
     * The action-bar home arrow behaves like the back key; any other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only delegates to the superclass; Android calls it just for the configuration changes an
     * activity declares as handled, and for those the activity is kept along with its running
     * tasks and dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Routes every click by view id. The batch buttons start chained operations, and the csv2db
     * buttons run a single CSV import from a file already in IMPORT. The ftp_import buttons
     * download one file with an ImportFTPTask built without this activity, unlike the batch
     * imports, which pass it. Any id without a case falls into default and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdminExportGlobal:
                startGlobalExport();
                break;
            case R.id.btnAdminImportFast:
                startFastImport();
                break;
            case R.id.btnAdminImportGlobal:
                askForGlobalImport();
                break;
            case R.id.btnAdminImportPictures:
                ImportImages();
                break;
            case R.id.btnMore:
                swapAdvancedPanel();
                break;

            case R.id.button_admin_action_csv2db:
                ImportAction();
                break;
            case R.id.button_admin_addr_csv2db:
                ImportERPAddr();
                break;
            case R.id.button_admin_catalog_csv2db:
                ImportCatalog();
                break;
            case R.id.button_admin_changelog:
                ChangeLogDialog _ChangelogDialog = new ChangeLogDialog(this);
                _ChangelogDialog.show();
                break;
            case R.id.button_admin_clearcustomers:
                ClearCustomers();
                break;
            case R.id.button_admin_clearpictures:
                this.removePicturesFromCard();
                break;
            case R.id.button_admin_clearproducts:
                ClearImportedProducts();
                break;
            case R.id.button_admin_clearprospects:
                ClearProspects();
                break;
            case R.id.button_admin_copysqlite:
                DGUtil.copySQLite2SDcard(TabletSocadisSqliteDAL.DB_NAME);
                break;

            case R.id.button_admin_customers_csv2db:
                ImportERPClient();
                break;

            case R.id.button_admin_filterproduct:
                filterProducts();
                break;

            case R.id.button_admin_ftp_exportcustomers:
                this.ExportCustomers();
                break;
            case R.id.button_admin_ftp_exportorders:
                this.ExportERPTables();
                break;
            case R.id.button_admin_ftp_exportprospects:
                this.ExportProspects();
                break;
            case R.id.button_admin_ftp_exportvisits:
                this.ExportVisits();
                break;
            case R.id.button_admin_ftp_importaction:
                // fname is declared in this case, but by Java's switch scoping it stays in scope
                // for the cases below, which only assign it.
                String fname = "ACTIONS.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importaddr:
                fname = "ADRLIV.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importcatalog:
                fname = "CATALOG.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importcustomers:
                fname = CECTabletApp.getErpClientFileName();
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importhistory:
                fname = "HISTOCDE.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importproducts:
                fname = "ARTICLE.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;

            case R.id.button_admin_ftp_importprospect:
                fname = "PROSPECT.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_ftp_importstocks:
                fname = "PRIXSTOCK.CSV";
                new ImportFTPTask().execute(fname, "import");
                break;
            case R.id.button_admin_history_csv2db:
                ImportHistory();
                break;

            case R.id.button_admin_importcustomers:
                this.ImportCustomers();
                break;
            case R.id.button_admin_importproducts1:
                this.ImportProducts();
                break;
            case R.id.button_admin_importproducts2:
                this.ImportProductsERP();
                break;
            case R.id.button_admin_importproducts3:
                this.ImportProductsMagento();
                break;
            case R.id.button_admin_products_csv2db:
                ImportERPArticles();
                break;
            case R.id.button_admin_prospect_csv2db:
                ImportERPProspect();
                break;
            case R.id.button_admin_stocks_csv2db:
                ImportERPStock();
                break;

            case R.id.button_generate_thumbnails:
                this.GenerateThumbnails();
                break;
            case R.id.button_import_images:
                this.ImportImages();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation and, on yes, deletes every file in the IMG and IMGTHUMB folders. It
     * then refreshes the summaries so the picture count and date reflect the emptied folder. No
     * does nothing.
     */
    private void removePicturesFromCard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgAreYouSure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // remove all files in IMG AND IMGTHUMB folders
                DGUtil.removeAllFilesFromDirectory(new File(CECTabletApp.getFolderPath("IMG")));
                DGUtil.removeAllFilesFromDirectory(new File(CECTabletApp.getFolderPath("IMGTHUMB")));
                updateTexViewsUI();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Toggles the advanced panel between VISIBLE and GONE; any state other than VISIBLE, INVISIBLE
     * included, counts as hidden and becomes visible.
     */
    private void swapAdvancedPanel() {
        LinearLayout llAdvanced = (LinearLayout) findViewById(R.id.llAdminAdvanced);
        Button btnMore = (Button) findViewById(R.id.btnMore);
        if (llAdvanced.getVisibility() == View.VISIBLE) {
            llAdvanced.setVisibility(View.GONE);
            btnMore.setText(getString(R.string.admin_btn_more));
        } else {
            llAdvanced.setVisibility(View.VISIBLE);
            btnMore.setText(getString(R.string.admin_btn_less));
        }
    }

    /**
     * Shows the batch progress dialog with an indeterminate spinner. Back and outside touches are
     * blocked, so the Cancel button is the only way out. Cancel sets isGlobalImportCancelled,
     * re-enables the batch buttons and cancels the running CSV task; downloads already started
     * carry on, and the flag stops the chain at its next check. The dialog closes itself on the
     * button press, but m_ProgressDialog keeps pointing at it until a later step clears the field.
     */
    private void showImportProgressDialog(int strId) {
        m_ProgressDialog = new ProgressDialog(this);
        m_ProgressDialog.setIndeterminate(true);
        m_ProgressDialog.setCancelable(false);
        m_ProgressDialog.setCanceledOnTouchOutside(false);
        m_ProgressDialog.setIndeterminate(true);
        m_ProgressDialog.setMessage(getString(strId) + " ...");
        m_ProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isGlobalImportCancelled = true;
                enabledAllButtons(true);
                if (importCsvTask != null) {
                    importCsvTask.cancel(true);
                }
            }
        });
        m_ProgressDialog.show();
    }

    /**
     * Fast import: downloads four files, after which OnFtpTransferFinished starts the stock step,
     * followed through OnFTPFileImported by catalog, users and objectives. Counters and flags are
     * reset first so that counts left from an earlier run cannot reach FTP_FAST_IMPORT_COUNT
     * early; ftpFilesReceived starts true, so only a failure can clear it.
     */
    private void startFastImport() {
        enabledAllButtons(false);
        // step 1 - copy online file[s] to local internal storage
        transferMode = FAST_IMPORT;
        ftpFilesTransferred = 0;
        isGlobalImportCancelled = false;
        ftpFilesReceived = true;
        showImportProgressDialog(R.string.admin_imp_begin_fast_import);
        // Four downloads, matching FTP_FAST_IMPORT_COUNT; adding or removing one here requires
        // changing that field as well.
        new ImportFTPTask(this).execute("PRIXSTOCK.CSV", "import");
        new ImportFTPTask(this).execute("CATALOG.CSV", "import");
        new ImportFTPTask(this).execute("USERS.CSV", "import");
        new ImportFTPTask(this).execute("OBJECTIFS.CSV", "import");
        updateTexViewsUI();
    }

    /**
     * The batch buttons stay disabled while the confirmation is open; yes starts the global import
     * and no re-enables them.
     */
    private void askForGlobalImport() {
        enabledAllButtons(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgAreYouSure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGlobalImport();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enabledAllButtons(true);
            }
        });
        builder.show();
    }

    /**
     * Global import: resets the shared counters and flags, shows the progress dialog and starts
     * fifteen downloads into IMPORT. When all fifteen have reported, OnFtpTransferFinished calls
     * startGlobalImportOfFiles, whose chain imports eleven of them into the database;
     * TRADUCTION.CSV and the three PDF files are only downloaded.
     */
    private void startGlobalImport() {
        enabledAllButtons(false);
        transferMode = GLOBAL_IMPORT;
        ftpFilesTransferred = 0;
        isGlobalImportCancelled = false;
        ftpFilesReceived = true;

        String importPath = "import";

        showImportProgressDialog(R.string.admin_imp_begin_global_import);

        // Only the number of these calls is checked later, against FTP_GLOBAL_IMPORT_COUNT; the
        // import order is set by OnFTPFileImported, not by the order here.
        new ImportFTPTask(this).execute("ARTICLE.CSV", importPath);
        new ImportFTPTask(this).execute("PRIXSTOCK.CSV", importPath);
        new ImportFTPTask(this).execute(CECTabletApp.getErpClientFileName(), importPath);
        new ImportFTPTask(this).execute("ADRLIV.CSV", importPath);
        new ImportFTPTask(this).execute("CATALOG.CSV", importPath);
        new ImportFTPTask(this).execute("NOMARTICLE.CSV", importPath);
        new ImportFTPTask(this).execute("HISTOCDE.CSV", importPath);
        new ImportFTPTask(this).execute("USERS.CSV", importPath);
        new ImportFTPTask(this).execute(CECTabletApp.getErpProspectFileName(), importPath);
        new ImportFTPTask(this).execute("OBJECTIFS.CSV", importPath);
        new ImportFTPTask(this).execute("ACTIONS.CSV", importPath);
        new ImportFTPTask(this).execute("TRADUCTION.CSV", importPath);
        new ImportFTPTask(this).execute("INFO_DE.PDF", importPath);
        new ImportFTPTask(this).execute("INFO_EN.PDF", importPath);
        new ImportFTPTask(this).execute("INFO_FR.PDF", importPath);

        updateTexViewsUI();
    }

    /**
     * Global export: writes customer, visit, order and prospect CSV files into EXPORT, bundles
     * them into one zip archive and uploads it with ExportFTPTask. The four export calls run
     * directly on the main thread before any upload starts.
     */
    private void startGlobalExport() {
        enabledAllButtons(false);
        transferMode = GLOBAL_EXPORT;
        showImportProgressDialog(R.string.admin_exp_begin_global_export);

        List<String> exportedFiles = ExportCustomers();
        exportedFiles.addAll(ExportVisits());
        exportedFiles.addAll(ExportERPTables());
        exportedFiles.addAll(ExportProspects());

        // Starts as the number of exported files; after a successful zip it becomes 1, for the
        // single archive left in the queue.
        ftpFilesTransferred = exportedFiles.size();
        queuedFiles.clear();
        queuedFiles.addAll(exportedFiles);

        if (m_ProgressDialog != null) {
            m_ProgressDialog.setMessage(getString(R.string.admin_exp_begin_ftp_export));
        }

        if (queuedFiles.size() > 0) {

            // If zipping throws, the queue still holds the separate CSV files, and they are
            // uploaded one after another in place of the archive.
            try {
                String fileName = archiveFtpExportFiles(queuedFiles);
                queuedFiles.clear();
                queuedFiles.add(fileName);
                ftpFilesTransferred = 1;
            } catch (IOException ex) {
                Log.w("startGlobalExport", ex.getMessage());
            }

            String firstFile = queuedFiles.get(0);
            queuedFiles.remove(0);
            // The remote folder is com/<login id>/exp, for example com/7/exp for login 7, or plain
            // com when nobody is logged in; OnFtpTransferFinished builds the same path for the
            // rest of the queue.
            String pathFTP = "com";
            Login login = CECTabletApp.getCurrentLogin();
            if (login != null) {
                pathFTP = "com/" + login.getId() + "/exp";
            }
            new ExportFTPTask(this).execute(firstFile, pathFTP);
        } else {
            // nothing to export
            OnFtpTransferFinished("nofile", true);
        }
    }

    /**
     * Packs the named files from EXPORT into GLEXP_<login id><14-digit timestamp>.zip in the same
     * folder and returns that name; for login 7 that is GLEXP_7 followed by the digits and .zip.
     * Listed files that are missing on disk are skipped, and entries carry the bare file name.
     * Without a current login no archive is written and null is returned; an IOException is logged
     * and rethrown to the caller.
     */
    private String archiveFtpExportFiles(List<String> exportedFiles) throws IOException {
        String name = null;
        Login currentLogin = CECTabletApp.getCurrentLogin();
        if (currentLogin != null) {
            String stamp = "_" + currentLogin.getId() + timestamp.format(new Date());
            name = "GLEXP" + stamp + ".zip";
            File pathFile = new File(CECTabletApp.getFolderPath("EXPORT"));
            File zipFile = new File(pathFile, name);

            OutputStream os = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(os));

            try {
                for (int i = 0; i < exportedFiles.size(); i++) {

                    String filename = exportedFiles.get(i);
                    File sourceFile = new File(pathFile, filename);

                    if (sourceFile.exists()) {
                        byte[] bytes = DGUtil.readFile(filename);
                        ZipEntry entry = new ZipEntry(filename);
                        entry.setCompressedSize(8);
                        zos.putNextEntry(entry);

                        zos.write(bytes);
                        zos.closeEntry();
                    }
                }
            } catch (IOException e) {
                Log.e("archiveFile", e.getMessage());
                throw e;
            } finally {
                zos.close();
            }

        }
        return name;
    }

    /**
     * Callback for each finished transfer. In export mode it decrements the counter and sends the
     * next queued file; once the queue is empty it closes the dialog, reports the result and
     * checks the exported files. In import mode it increments the counter and folds the success
     * flag into ftpFilesReceived. Once the count equals the expected total for the mode, it warns
     * about any failure and starts the first CSV step.
     */
    @Override
    public void OnFtpTransferFinished(String fileName, boolean withSuccess) {
        String pathFTP;
        String firstFile;
        if (transferMode == GLOBAL_EXPORT) {
            ftpFilesTransferred--;

            if (queuedFiles.size() > 0) {
                firstFile = queuedFiles.get(0);
                queuedFiles.remove(0);
                pathFTP = "com";
                Login login = CECTabletApp.getCurrentLogin();
                if (login != null) {
                    pathFTP = "com/" + login.getId() + "/exp";
                }
                new ExportFTPTask(this).execute(firstFile, pathFTP);
            } else {

                if (m_ProgressDialog != null) {
                    m_ProgressDialog.dismiss();
                    m_ProgressDialog = null;
                }
                String message;
                // nofile is the marker startGlobalExport passes when there was nothing to export;
                // it skips the order update and the stored result.
                if ("nofile".equals(fileName)) {
                    message = getString(R.string.admin_exp_no_file);
                } else {
                    // Only the flag of the last upload decides the message, the order update and
                    // the stored result.
                    int resId = withSuccess ? R.string.admin_exp_success : R.string.admin_exp_fail;
                    message = getString(resId);

                    if (withSuccess) {
                        // Validated orders are marked as exported only after a successful upload;
                        // a failed upload leaves their status unchanged.
                        noteOrderAsExported();
                    }
                    setLastTransferResultPref(withSuccess);
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                enabledAllButtons(true);
                // Runs after the buttons are re-enabled and may show a dialog whose yes button
                // closes this activity.
                verifyExportedFiles();
            }
        } else {
            ftpFilesTransferred++;
            // A failed download still counts as finished, so the chain still starts once all
            // transfers have reported; the failure only shows up as the warning below.
            ftpFilesReceived = ftpFilesReceived && withSuccess;
            Log.e("AdminActivity", "ftpFilesTransferred:" + ftpFilesTransferred + " success?" + withSuccess);
            if (m_ProgressDialog != null) {
                m_ProgressDialog.setMessage(getString(R.string.admin_imp_ftpfiles) + " #" + Integer.toString(ftpFilesTransferred));
            }
            if (transferMode == FAST_IMPORT) {
                // In fast mode a cancel stops the chain here; in global mode the check happens in
                // startGlobalImportOfFiles. Example: with four files expected, the fourth call,
                // whichever file it reports, starts the stock import with CATALOG as the next
                // step.
                if (ftpFilesTransferred == FTP_FAST_IMPORT_COUNT && !isGlobalImportCancelled) {
                    if (!ftpFilesReceived) {
                        displayFtpFailureWarningMessage();
                    }
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_stocks) + " ...");
                    ImportERPStock(ImportType.CATALOG);
                }
            } else {
                if (ftpFilesTransferred == FTP_GLOBAL_IMPORT_COUNT) {
                    if (!ftpFilesReceived) {
                        displayFtpFailureWarningMessage();
                    }
                    startGlobalImportOfFiles();
                }
            }
        }
    }

    /**
     * Looks at the newest order-header CSV and the newest CLIENT CSV in EXPORT and counts the
     * matches of howManyNCinFile's pattern in each. If the order file has any, it shows both
     * counts in a dialog whose yes button finishes the activity.
     */
    private void verifyExportedFiles() {
        Log.i(LOG_TAG, "verifyExportedFiles");
        File pathFile = new File(CECTabletApp.getFolderPath("EXPORT"));
        File[] files = pathFile.listFiles();
        Pair pairs[] = new Pair[files.length];
        for (int i = 0; i < files.length; i++) {
            pairs[i] = new Pair(files[i]);
        }
        // Sorted by modification time in descending order. The loop below therefore meets the
        // newest files first, and with the parse flags it counts in the newest matching order file
        // and the newest matching customer file.
        Arrays.sort(pairs, Collections.reverseOrder());

        // files now holds the same entries ordered newest first, so the loop below meets the
        // latest exports before older ones.
        for (int i = 0; i < files.length; i++) {
            files[i] = pairs[i].f;
        }

        int nbNCinENTETE = 0;
        int nbNCinCLIENT = 0;
        boolean parseENTETE = false;
        boolean parseCLIENT = false;
        for (File f : files) {
            String name = f.getName();
            // The extension test ignores letter case, so .csv and .CSV both pass while the zip
            // archives are skipped; the prefix tests are case-sensitive.
            if (name.toUpperCase(Locale.FRENCH).endsWith("CSV")) {
                if (name.startsWith("erp_ENTETEVENTE")) {
                    if (!parseENTETE) {
                        nbNCinENTETE = howManyNCinFile(f);
                        Log.i(LOG_TAG, "howManyNCinFile ENTETE : " + nbNCinENTETE);
                        parseENTETE = true;
                    }
                }
                if (name.startsWith("CLIENT")) {
                    if (!parseCLIENT) {
                        nbNCinCLIENT = howManyNCinFile(f);
                        Log.i(LOG_TAG, "howManyNCinFile CLIENT : " + nbNCinCLIENT);
                        parseCLIENT = true;
                    }
                }
            }
        }
        // The dialog depends on the order count alone: order count 0 shows nothing even with 3
        // customer matches, while order count 2 shows both numbers.
        if (nbNCinENTETE > 0) {
            String msg = "";
            msg += "La liste clients comporte " + nbNCinCLIENT + " nouveaux clients\n";
            msg += "La liste commandes comporte " + nbNCinENTETE + " commandes avec de nouveaux clients\n";
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.admin_btn_export_global));
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();

        }
    }

    /**
     * Counts matches, in the text DGUtil.readFromFile returns, of a line feed followed by a quoted
     * NC and one or more digits. For example, text containing \n"NC12";x\n"NC3";y gives 2. An
     * occurrence at the very start of the text is not counted, because no line feed precedes it.
     * The whole content is also written to the log.
     */
    private int howManyNCinFile(File f) {
        String content = DGUtil.readFromFile(f);
        Log.i(LOG_TAG, "content:" + content);
        String NC = "\n\"NC\\d+\"";
        Pattern p = Pattern.compile(NC);
        Matcher m = p.matcher(content);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Only informs the user: the caller goes on right after show(), since the dialog does not
     * block, and its single button does nothing.
     */
    private void displayFtpFailureWarningMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgFtpDownloadFailed));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.show();
    }

    /**
     * Stores 1 for a successful export and 0 for a failed one under _LastFtpExportResult through
     * PermanentStorageService.
     */
    private void setLastTransferResultPref(boolean withSuccess) {
        PermanentStorageService persistentStorage = new PermanentStorageService();
        persistentStorage.SaveIntValue("_LastFtpExportResult", withSuccess ? 1 : 0);
    }

    /**
     * First step of the global chain: articles, with PRIXSTOCKS named as the next step. A cancel
     * made during the downloads stops the import here, leaving the dialog and buttons as the
     * cancel button set them.
     */
    void startGlobalImportOfFiles() {
        if (!isGlobalImportCancelled) {
            m_ProgressDialog.setMessage(getString(R.string.admin_imp_articles) + " ...");
            ImportERPArticles(ImportType.PRIXSTOCKS);
        }
    }

    /**
     * Chain step: each finished or cancelled CSV task that has this activity as listener calls it
     * with the next ImportType it was given. Null ends the chain and closes the dialog. The manual
     * csv2db buttons also arrive here with null, so they refresh the screen but show no result
     * dialog. Otherwise the mode decides which import runs next, and that import is handed the
     * type that follows it.
     */
    @Override
    public void OnFTPFileImported(ImportType nextImportType) {
        if (nextImportType == null) {
            if (m_ProgressDialog != null) {
                m_ProgressDialog.dismiss();
                m_ProgressDialog = null;
            }
            enabledAllButtons(true);
            updateTexViewsUI();
            return;
        }
        // Checked between steps, in both modes. Once the dialog's cancel button has been pressed,
        // the next step is not started and the dialog is closed here.
        if (isGlobalImportCancelled) {
            m_ProgressDialog.dismiss();
            m_ProgressDialog = null;
            updateTexViewsUI();
            enabledAllButtons(true);
            return;
        }
        // Fast chain: PRIXSTOCKS, started by OnFtpTransferFinished, then CATALOG, USERS and
        // OBJECTIVES. ImportObjectives() passes null, so the call after it ends the chain. These
        // branches expect m_ProgressDialog to be set, which only batch chains pass through with a
        // non-null type.
        if (transferMode == FAST_IMPORT) {
            switch (nextImportType) {
                case CATALOG:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_catalog) + " ...");
                    ImportCatalog(ImportType.USERS);
                    break;
                case USERS:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_users) + " ...");
                    ImportUsers(ImportType.OBJECTIVES);
                    break;
                case OBJECTIVES:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_objectives) + " ...");
                    ImportObjectives();
                    break;
                default:
                    m_ProgressDialog.dismiss();
                    m_ProgressDialog = null;
                    enabledAllButtons(true);
                    updateTexViewsUI();
                    break;
            }

        } else {
            // Global chain, in run order: ARTICLE, PRIXSTOCKS, CLIENT, ADDR, CATALOG, BUNDLES,
            // HISTORY, USERS, PROSPECT, OBJECTIVES, ACTION, then null from ImportAction() closes
            // the dialog. The cases are listed by type; the run order follows only from the type
            // each step passes on.
            switch (nextImportType) {
                case CATALOG:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_catalog) + " ...");
                    ImportCatalog(ImportType.BUNDLES);
                    break;
                case USERS:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_users) + " ...");
                    ImportUsers(ImportType.PROSPECT);
                    break;
                case OBJECTIVES:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_objectives) + " ...");
                    ImportObjectives(ImportType.ACTION);
                    break;
                case PRIXSTOCKS:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_stocks) + " ...");
                    ImportERPStock(ImportType.CLIENT);
                    break;
                case CLIENT:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_clients) + " ...");
                    ImportERPClient(ImportType.ADDR);
                    break;
                case ADDR:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_addresses) + " ...");
                    ImportERPAddr(ImportType.CATALOG);
                    break;
                case BUNDLES:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_bundles) + " ...");
                    ImportBundles(ImportType.HISTORY);
                    break;
                case HISTORY:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_history) + " ...");
                    ImportHistory(ImportType.USERS);
                    break;
                case PROSPECT:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_prospects) + " ...");
                    ImportERPProspect(ImportType.OBJECTIVES);
                    break;
                case ACTION:
                    m_ProgressDialog.setMessage(getString(R.string.admin_imp_action) + " ...");
                    ImportAction();
                    break;
                default:
                    m_ProgressDialog.dismiss();
                    m_ProgressDialog = null;
                    enabledAllButtons(true);
                    updateTexViewsUI();
                    break;
            }
        }
    }

    // Export customers

    private List<String> ExportCustomers() {
        // Exports customers through the DAL with the suffix _<login id><14-digit timestamp> and
        // returns the names of the files written; with no current login the list is empty. Each
        // non-empty result also gets a copy named <milliseconds>_newcustomers.csv in the same
        // folder. That copy is not in the returned list, so the global export does not upload it.
        // Copies made within the same millisecond get the same name, and the later one replaces
        // the earlier.
        List<String> exportedFiles = new ArrayList<String>();
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        Login login = CECTabletApp.getCurrentLogin();
        if (login != null) {
            String suffix = "";
            String stamp = "_" + login.getId() + timestamp.format(new Date());
            suffix = stamp;
            exportedFiles = dal.exportCustomers2LocalFiles(suffix, this.getApplicationContext());
        }
        for (String originalFile : exportedFiles) {
            File file = new File(CECTabletApp.getFolderPath("EXPORT"), originalFile);
            if( file.exists() && (file.length() > 0) ) {
                // keep a timestamped copy of each non-empty export
                final String fileName = String.format("%d_newcustomers.csv", new Date().getTime());
                try {
                    copy(file, new File(file.getParent(), fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exportedFiles;
    }

    /**
     * Same as ExportCustomers for prospects: DAL export with the login-and-timestamp suffix, plus
     * a <milliseconds>_newprospects.csv copy of each non-empty file, kept out of the returned
     * list.
     */
    private List<String> ExportProspects() {
        List<String> exportedFiles = new ArrayList<String>();
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        Login login = CECTabletApp.getCurrentLogin();
        if (login != null) {
            String suffix = "";
            String stamp = "_" + login.getId() + timestamp.format(new Date());
            suffix = stamp;
            exportedFiles = dal.exportProspects2LocalFiles(suffix, this.getApplicationContext());
        }
        for (String originalFile : exportedFiles) {
            File file = new File(CECTabletApp.getFolderPath("EXPORT"), originalFile);
            if( file.exists() && (file.length() > 0) ) {
                // keep a timestamped copy of each non-empty export
                final String fileName = String.format("%d_newprospects.csv", new Date().getTime());
                try {
                    copy(file, new File(file.getParent(), fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exportedFiles;
    }

    /**
     * Copies bytes through a 1 KB buffer. The loop ends when read returns -1 at end of file, since
     * a read into a non-empty buffer otherwise returns at least one byte. An existing destination
     * file is overwritten.
     */
    private void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Exports visits with the same suffix rule as ExportCustomers but makes no extra copies; the
     * list is empty without a login.
     */
    private List<String> ExportVisits() {
        List<String> exportedFiles = new ArrayList<String>();
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        Login login = CECTabletApp.getCurrentLogin();
        if (login != null) {
            String suffix = "";
            String stamp = "_" + login.getId() + timestamp.format(new Date());
            suffix = stamp;
            exportedFiles = dal.exportVisits2LocalFiles(suffix, this.getApplicationContext());
        }
        return exportedFiles;
    }

    /**
     * Writes the two order tables to EXPORT as erp_ENTETEVENTE_ and erp_LIGNEVENTE_ followed by
     * the login id, the 14-digit timestamp and .csv; for login 7 that is erp_ENTETEVENTE_7 plus
     * the digits. Both names share one timestamp, so the pair can be matched. A name is returned
     * only when exportERP2CSV reports success.
     */
    public List<String> ExportERPTables() {
        List<String> exportedFiles = new ArrayList<String>();
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        Login login = CECTabletApp.getCurrentLogin();
        if (login != null) {
            String pathSDCARD = "EXPORT";
            String timeStamp = login.getId() + timestamp.format(new Date()) + ".csv";
            String name = "erp_ENTETEVENTE_" + timeStamp;
            Log.i(LOG_TAG, "export erp table name: " + name);
            boolean result = dal.exportERP2CSV("erp_ENTETEVENTE", pathSDCARD, name);
            if (result) {
                exportedFiles.add(name);
            }
            name = "erp_LIGNEVENTE_" + timeStamp;
            result = dal.exportERP2CSV("erp_LIGNEVENTE", pathSDCARD, name);
            if (result) {
                exportedFiles.add(name);
            }
        }
        return exportedFiles;
    }

    /**
     * Moves the current login's orders that are neither deleted nor archived from VALIDATED to
     * EXPORTED, on the object and in the database, then calls clearAllTablesERPOrders. Orders of
     * other accounts and orders in any other status are left alone. A current login is required,
     * because its id is read for each order.
     */
    private void noteOrderAsExported() {
        Log.i(LOG_TAG, "noteOrderAsExported");
        Login login = CECTabletApp.getCurrentLogin();
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        List<Order> archivedOnlyFalse = dal.getOrdersExcludeDeletedAndArchived();
        for (Order order : archivedOnlyFalse) {
            if (order.getAccountId().longValue() == login.getId()) {
                if (order.getStatus() == OrderStatus.VALIDATED) {
                    order.setStatus(OrderStatus.EXPORTED);
                    dal.updateOrderStatus(order.getId(), OrderStatus.EXPORTED);
                }
            }
        }
        dal.clearAllTablesERPOrders();
    }

    /**
     * Toggle: when no image work runs, it builds the download list and starts a DownloadImageTask
     * into IMG; when one runs, it cancels it and re-enables the batch buttons. Product images come
     * first, each keyed by SKU, followed by the catalog pages' full-screen images, keyed by page.
     * A name that does not form a valid URL with the images_url prefix is logged and skipped.
     */
    private void ImportImages() {
        enabledAllButtons(false);
        if (!isImportingImages) {
            // must iterate through list of products and prepare list of productImageEntry
            boolean importAllImages = false;
            CheckBox allImages = (CheckBox) findViewById(R.id.checkBox_all_images);
            if (allImages != null) {
                // Without this checkbox in the layout the flag stays false, and only unfetched
                // catalog pages are queued.
                importAllImages = allImages.isChecked();
            }

            TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();

            // step 1 ) get list of products' pictures
            Log.i(LOG_TAG, "step 1 : adding images from PRODUCTS");

            // Every name in each product's image list is queued whatever the checkbox says; the
            // checkbox only affects catalog pages.
            List<ProductBase> products = dal.getProductsBase();
            ArrayList<ProductImageEntry> fileNames = new ArrayList<ProductImageEntry>();
            int i;
            for (i = 0; i < products.size(); i++) {
                ProductBase pb = products.get(i);
                List<String> imgList = Arrays.asList(pb.getImageList());

                Iterator<String> iter = imgList.iterator();
                while (iter.hasNext()) {
                    String fileName = iter.next();
                    // The URL is the images_url text followed directly by the file name, with no
                    // separator added.
                    String baseUrl = getString(R.string.images_url) + fileName;
                    URL uri = null;
                    try {
                        uri = new URL(baseUrl);
                    } catch (MalformedURLException mex) {
                        Log.e(LOG_TAG, mex.getMessage());
                    }
                    if (uri != null) {
                        fileNames.add(new ProductImageEntry(pb.getSku(), uri));
                    }
                }
            }
            Log.i(LOG_TAG, "step 1 : " + fileNames.size() + " images have been added for download");

            // step 2 ) get list of catalog's pictures (by default only those which have not been fetched yet. If checkbox_all_images is checked, import all)
            Log.i(LOG_TAG, "step 2 : adding images from CATALOG");

            List<PageCatalog> pages = dal.getCatalogPages();
            for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
                // Reduces to importAllImages or not yet fetched: with the checkbox ticked every
                // page is queued, otherwise only pages whose image has not been fetched. Pages
                // with a null or empty name are skipped either way.
                if (importAllImages || (!importAllImages && !pages.get(pageIndex).isImageFetched())) {

                    String fileName = pages.get(pageIndex).getImageFullScreen();
                    if (fileName != null && (!fileName.equals(""))) {
                        String baseUrl = getString(R.string.images_url) + fileName;
                        URL uri = null;
                        try {
                            uri = new URL(baseUrl);
                        } catch (MalformedURLException mex) {
                            Log.e(LOG_TAG, mex.getMessage());
                        }
                        if (uri != null) {
                            // catalog entries are keyed by their page
                            fileNames.add(new ProductImageEntry(pages.get(pageIndex).getPage(), uri));
                        }
                    }
                }
            }
            Log.i(LOG_TAG, "step 2 : " + fileNames.size() + " images have been added for download");

            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            // The bar's maximum is the number of queued images, for example 50 when 40 product
            // images and 10 page images are queued.
            progressBarProducts.setMax(fileNames.size());
            dit = new DownloadImageTask(this, "IMG");
            ProductImageEntry[] ia = new ProductImageEntry[fileNames.size()];
            ia = fileNames.toArray(ia);
            Log.i(LOG_TAG, "Starting images download " + ia.length);
            dit.execute(ia);
            isImportingImages = true;
            // All batch buttons were disabled at the start; only the image button is turned back
            // on, so that a second press can cancel the download.
            btnImportImages.setEnabled(true);
        } else {
            // Second press: cancels the running download, drops the task reference and re-enables
            // the batch buttons.
            dit.cancel(true);
            isImportingImages = false;
            dit = null;
            enabledAllButtons(true);
        }
        updateImportImagesUI();
    }

    /**
     * Static so it can be called without an instance; it sets the four batch buttons held in the
     * static fields and needs onCreate to have assigned them first.
     */
    public static void enabledAllButtons(boolean en) {
        btnGlobalExport.setEnabled(en);
        btnFastImport.setEnabled(en);
        btnGlobalImport.setEnabled(en);
        btnImportImages.setEnabled(en);
    }

    /**
     * Starts a CSV-type task with no listener, so its result goes to a dialog instead of a chain;
     * that type returns a freshly created status without reading the file.
     */
    private void ImportProducts() {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.CSV);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * Same toggle for the CUSTOMER type, which reads customers_v1.csv as a bare relative path;
     * having no listener, its result is shown by showOperationResult.
     */
    private void ImportCustomers() {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.CUSTOMER);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * Same toggle for the ERP type, which, like CSV, creates a status without reading anything and
     * shows it in the result dialog.
     */
    private void ImportProductsERP() {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.ERP);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * Pattern shared by every Import method below. With no CSV task, it sets progressBar1 to a 0
     * to 100 range, starts an ImportCsvTask for its type with this activity as listener and the
     * given next step, and shows the calculating text; otherwise it cancels the running task.
     * Because importCsvTask is shared, a press during any import cancels that import. The
     * cancelled task's onCancelled still passes its own next step on, so a chain goes on unless
     * the cancel flag is set.
     */
    private void ImportERPArticles(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.ARTICLE, this, nextImportType);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }


    /**
     * Entry for the csv2db button: a null next step, so the chain ends after this one import.
     */
    private void ImportERPArticles() {
        ImportERPArticles(null);
    }

    private void ImportERPStock() {
        ImportERPStock(null);
    }

    /**
     * Used by its csv2db button with no next step and, with CATALOG next, as the first step of the
     * fast chain; in the global chain CLIENT follows it.
     */
    private void ImportERPStock(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.PRIXSTOCKS, this, nextImportType);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportERPClient() {
        ImportERPClient(null);
    }

    /**
     * After reading the client file, doInBackground also calls removeCustomerDuplicates on the
     * task's thread; the global chain passes ADDR as the next step.
     */
    private void ImportERPClient(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.CLIENT, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportERPProspect() {
        ImportERPProspect(null);
    }

    /**
     * After reading the prospect file, doInBackground also calls removeProspectDuplicates; the
     * global chain passes OBJECTIVES as the next step.
     */
    private void ImportERPProspect(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.PROSPECT, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportERPAddr() {
        ImportERPAddr(null);
    }

    /**
     * In the global chain it runs between CLIENT and CATALOG, and reads ADRLIV.CSV from IMPORT.
     */
    private void ImportERPAddr(ImportType nextImportType) {
        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.ADDR, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportCatalog() {
        ImportCatalog(null);
    }

    /**
     * The next step differs by mode: USERS in the fast chain, BUNDLES in the global one.
     */
    private void ImportCatalog(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.CATALOG, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * Reads NOMARTICLE.CSV; only the global chain calls it, with HISTORY next, as no button leads
     * here.
     */
    private void ImportBundles(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.BUNDLES, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportHistory() {
        ImportHistory(null);
    }

    /**
     * Reads HISTOCDE.CSV; in the global chain USERS follows it.
     */
    private void ImportHistory(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.HISTORY, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportAction() {
        ImportAction(null);
    }

    /**
     * Last step of the global chain, reached through ImportAction(), whose null next step makes
     * OnFTPFileImported close the dialog.
     */
    private void ImportAction(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.ACTION, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    private void ImportObjectives() {
        ImportObjectives(null);
    }

    /**
     * Last step of the fast chain through ImportObjectives(); in the global chain it is called
     * with ACTION next.
     */
    private void ImportObjectives(ImportType nextImportType) {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.OBJECTIVES, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * No button leads here; only the chains call it, with OBJECTIVES next in fast mode and
     * PROSPECT next in global mode.
     */
    private void ImportUsers(ImportType nextImportType) {
        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.USERS, this, nextImportType);
            this.importCsvTask.execute();
            updateImportCustomersUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * Same toggle for the MAGENTO type, which creates a status without reading anything and shows
     * it in the result dialog.
     */
    private void ImportProductsMagento() {

        if (importCsvTask == null) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(100);

            this.importCsvTask = new ImportCsvTask(ImportType.MAGENTO);
            this.importCsvTask.execute();
            updateImportProductsUI();

            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(getString(R.string.admin_progress_calculating));
        } else {
            importCsvTask.cancel(true);
            importCsvTask = null;
            updateImportProductsUI();
        }
    }

    /**
     * On yes, clears the product table through the DAL; the null listener on no just lets the
     * dialog close. The summaries are not refreshed here.
     */
    private void ClearImportedProducts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgAreYouSure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                dal.clearProducts();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * On yes, clears the customer table through the DAL; the summaries are not refreshed.
     */
    private void ClearCustomers() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgAreYouSure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                dal.clearCustomers();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }

    /**
     * On yes, clears the prospect table through the DAL; the summaries are not refreshed.
     */
    private void ClearProspects() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.alertTitleConfirm));
        builder.setMessage(getString(R.string.alertMsgAreYouSure));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                dal.clearProspects();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);
        builder.show();
    }


    /**
     * Progress from the image download task. Non-negative values go straight to progressBar1 and
     * the text. Any negative value ends the image state, drops the task reference and resets the
     * views, and only -1 goes on to GenerateThumbnails; for example, -2 just stops, while -1 stops
     * and starts the thumbnail pass.
     */
    @Override
    public void progressChanged(int progress) {
        ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
        TextView tv = (TextView) findViewById(R.id.tv_percent);
        if (progress < 0) {
            progressBarProducts.setProgress(0);
            isImportingImages = false;
            dit = null;
            updateImportImagesUI();
            tv.setText("");
            if (progress == -1) {
                // ok, images are imported, let's generate the thumbnails
                GenerateThumbnails();
            }
        } else {
            tv.setText(Integer.toString(progress));
            progressBarProducts.setProgress(progress);
        }
    }

    /**
     * Fills the three import summaries. The global one shows ARTICLE.CSV's date with the product
     * count and the count of customers with a salesman. The fast one shows PRIXSTOCK.CSV's date
     * with the count of priced products, and the picture one the newest .jpg date and the .jpg
     * count in IMG. Each falls back to the no_data text when its file or images are missing, and
     * the export summary gets fixed text.
     */
    private void updateTexViewsUI() {
        Log.i(LOG_TAG, "updateTexViewsUI");
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        String path = CECTabletApp.getFolderPath("IMPORT");
        File file;

        TextView tv = (TextView) findViewById(R.id.tv_summary_import_global);
        String info = "";
        file = new File(path, "ARTICLE.CSV");
        if (file.exists()) {
            info += formatter.format(new Date(file.lastModified())) + "\n";
            info += "Articles : " + Integer.toString(dal.getProductsCount()) + "\n";
            info += "Clients : " + Integer.toString(dal.getCustomersCountWithSalesman()) + "\n";
        } else {
            info += getResources().getString(R.string.no_data) + "\n";
        }
        tv.setText(info);

        tv = (TextView) findViewById(R.id.tv_summary_import_fast);
        info = "";
        file = new File(path, "PRIXSTOCK.CSV");
        if (file.exists()) {
            info += formatter.format(new Date(file.lastModified())) + "\n";
            info += "Articles : " + Integer.toString(dal.getProductsWithPriceCount()) + "\n";
        } else {
            info += getResources().getString(R.string.no_data) + "\n";
        }
        tv.setText(info);

        tv = (TextView) findViewById(R.id.tv_summary_import_pictures);
        path = CECTabletApp.getFolderPath("IMG");
        info = "";
        Date d = getLatestImagesOnDisc();
        if (d != null) {
            info += formatter.format(d) + "\n";
            info += "Images : " + Integer.toString(getImagesOnDisc()) + "\n";
        } else {
            info += getResources().getString(R.string.no_data) + "\n";
        }
        tv.setText(info);

        tv = (TextView) findViewById(R.id.tv_summary_export_global);
        info = "";
        info += "(date)\n";
        info += "Clients : ?\n";
        info += "Commandes : ?\n";
        tv.setText(info);
    }

    /**
     * Resets progressBar1 only when no CSV task exists, so a running task keeps its progress;
     * progressBar2 is shown only while a task exists, and the percent text starts at 0 %.
     */
    private void updateImportProductsUI() {
        ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
        if (importCsvTask == null) {
            progressBarProducts.setProgress(0);
        }
        progressBarProducts = (ProgressBar) findViewById(R.id.progressBar2);
        progressBarProducts.setVisibility(importCsvTask == null ? View.GONE : View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tv_percent);
        tv.setText(importCsvTask == null ? "" : "0 %");
    }

    /**
     * Does exactly what updateImportProductsUI does; the Import methods use the two
     * interchangeably.
     */
    private void updateImportCustomersUI() {
        ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
        if (importCsvTask == null) {
            progressBarProducts.setProgress(0);
        }
        progressBarProducts = (ProgressBar) findViewById(R.id.progressBar2);
        progressBarProducts.setVisibility(importCsvTask == null ? View.GONE : View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.tv_percent);
        tv.setText(importCsvTask == null ? "" : "0 %");
    }

    /**
     * Shows progressBar2 and a 0 text while images are being fetched and hides them otherwise;
     * progressBar2 is shared with the CSV views, so whichever update ran last sets its visibility.
     */
    private void updateImportImagesUI() {
        ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar2);
        progressBarProducts.setVisibility(isImportingImages ? View.VISIBLE : View.GONE);
        TextView tv = (TextView) findViewById(R.id.tv_progress_literal);
        tv.setText(isImportingImages ? "0" : "");
    }

    /**
     * Runs one CSV import on a background thread and hands its status either to a listener,
     * together with the next chain step, or to a result dialog. It also serves as the importer's
     * progress listener, turning each report into a progress update on the main thread.
     */
    private class ImportCsvTask extends AsyncTask<Void, Integer, ImportOperationStatus>
            implements OnProgressChange {

        String csvPath;
        /**
         * Defaults to CUSTOMER, but both constructors replace it.
         */
        ImportType importType = ImportType.CUSTOMER;
        OnImportProcessListener importListener = null;
        /**
         * Next chain step handed back to the listener when the task ends; null ends the chain.
         */
        ImportType nextImportType = null;

        public ImportCsvTask(ImportType type) {
            constructor(type, null, null);
        }

        public ImportCsvTask(ImportType type, OnImportProcessListener importListener, ImportType nextImportType) {
            constructor(type, importListener, nextImportType);
        }

        /**
         * Shared body of both constructors. The path is resolved here, at construction, so the
         * IMPORT folder and the customer and prospect file names are read once per task.
         */
        public void constructor(ImportType type, OnImportProcessListener importListener, ImportType nextImportType) {
            this.importListener = importListener;
            this.csvPath = getCsvPath(type);
            this.importType = type;
            this.nextImportType = nextImportType;
        }

        /**
         * Maps the type to its input file. The downloaded types get absolute paths in IMPORT, with
         * the customer and prospect names taken from CECTabletApp, while CUSTOMER, CSV, ERP and
         * MAGENTO get bare file names. Every enum value has a case, so the initial value only
         * matters as a default.
         */
        private String getCsvPath(ImportType type) {
            String res = "customers_v1.csv";

            String root = CECTabletApp.getFolderPath("IMPORT");

            switch (type) {
                case CATALOG:
                    res = (new File(root, "CATALOG.CSV").getAbsolutePath());
                    break;
                case USERS:
                    res = (new File(root, "USERS.CSV").getAbsolutePath());
                    break;
                case OBJECTIVES:
                    res = (new File(root, "OBJECTIFS.CSV").getAbsolutePath());
                    break;
                case PRIXSTOCKS:
                    res = (new File(root, "PRIXSTOCK.CSV").getAbsolutePath());
                    break;
                case CLIENT:
                    res = (new File(root, CECTabletApp.getErpClientFileName()).getAbsolutePath());
                    break;
                case ADDR:
                    res = (new File(root, "ADRLIV.CSV").getAbsolutePath());
                    break;
                case BUNDLES:
                    res = (new File(root, "NOMARTICLE.CSV").getAbsolutePath());
                    break;
                case HISTORY:
                    res = (new File(root, "HISTOCDE.CSV").getAbsolutePath());
                    break;
                case PROSPECT:
                    res = (new File(root, CECTabletApp.getErpProspectFileName()).getAbsolutePath());
                    break;
                case ACTION:
                    res = (new File(root, "ACTIONS.CSV").getAbsolutePath());
                    break;

                case CUSTOMER:
                    res = "customers_v1.csv";
                    break;
                case CSV:
                    res = "products_all_utf8.csv";
                    break;
                case ERP:
                    res = "ERP_270912.csv";
                    break;
                case MAGENTO:
                    res = "magento_310812.csv";
                    break;
                case ARTICLE:
                    res = (new File(root, "ARTICLE.CSV").getAbsolutePath());
                    break;
            }
            return res;
        }


        /**
         * Runs off the main thread: builds a CsvImporter on the path with this task as its
         * progress listener and calls the importer method for the type. CLIENT and PROSPECT also
         * remove duplicates afterwards, still on this thread. CSV, ERP and MAGENTO return a new
         * status without reading anything.
         */
        @Override
        protected ImportOperationStatus doInBackground(Void... paths) {
            ImportOperationStatus status = new ImportOperationStatus();

            CsvImporter importer = new CsvImporter(csvPath, AdminActivity.this, this);
            switch (importType) {
                case CATALOG:
                    status = importer.ImportCatalog();
                    break;
                case USERS:
                    status = importer.ImportUsers();
                    break;
                case OBJECTIVES:
                    status = importer.ImportObjectives();
                    break;
                case PRIXSTOCKS:
                    status = importer.ImportERPPrixStock();
                    break;
                case CLIENT:
                    status = importer.ImportERPClients();
                    removeCustomerDuplicates();
                    break;
                case ADDR:
                    status = importer.ImportERPAddr();
                    break;
                case BUNDLES:
                    status = importer.ImportBundles();
                    break;
                case HISTORY:
                    status = importer.ImportHistory();
                    break;
                case PROSPECT:
                    status = importer.ImportProspects();
                    removeProspectDuplicates();
                    break;
                case ACTION:
                    status = importer.ImportActions();
                    break;

                case CUSTOMER:
                    status = importer.ImportCustomers();
                    break;
                case CSV:
                    status = new ImportOperationStatus();
                    break;
                case ERP:
                    status = new ImportOperationStatus();
                    break;
                case MAGENTO:
                    status = new ImportOperationStatus();
                    break;
                case ARTICLE:
                    status = importer.ImportERPArticle();
                    break;
            }

            return status;
        }

        /**
         * Runs on the main thread in place of onPostExecute once cancel has been called. It clears
         * the shared field before notifying, as onPostExecute does, so the next step's Import call
         * can start a new task. A chained step therefore still hands over its next type, and
         * OnFTPFileImported decides from the cancel flag whether to go on.
         */
        @Override
        protected void onCancelled(ImportOperationStatus result) {

            if (importCsvTask != null) {
                importCsvTask.cancel(true);
            }
            importCsvTask = null;
            updateImportProductsUI();

            super.onCancelled(result);
            if (importListener != null) {
                importListener.OnFTPFileImported(nextImportType);
            } else {
                showOperationResult(result);
            }
        }

        /**
         * Shows succeeded / total followed by the converted duration, for example 120 / 125 - and
         * then the time text; the numbers use the device's current locale. Only tasks without a
         * listener reach it.
         */
        private void showOperationResult(ImportOperationStatus result) {
            Locale currentLocale = AdminActivity.this.getApplicationContext().getResources().getConfiguration().locale;

            String res = String.format(currentLocale, "%d / %d - ", result.getSucceded(), result.getTotal()) +
                    DGUtil.getConvertedTime(result.getTime());

            AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
            builder.setMessage(res)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Main-thread side of publishProgress: puts the value on progressBar1, whose maximum the
         * Import methods set to 100, and shows it with a percent sign.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setProgress(progress[0]);
            TextView tv = (TextView) findViewById(R.id.tv_percent);
            tv.setText(Integer.toString(progress[0]) + " %");
        }

        /**
         * importCsvTask is cleared before the listener is called, because the listener starts the
         * next step through an Import method, which would take the cancel branch if the field
         * still pointed to this task.
         */
        @Override
        protected void onPostExecute(ImportOperationStatus result) {
            importCsvTask = null;
            updateImportCustomersUI();
            if (importListener != null) {
                importListener.OnFTPFileImported(nextImportType);
            } else {
                showOperationResult(result);
            }

        }

        /**
         * Called by the importer with raw progress. For example, 100 is published as 0 and 137 as
         * 37, while a negative value stays negative because Java's % keeps the sign of the
         * dividend.
         */
        @Override
        public void progressChanged(int progress) {
            // published progress is kept within 0 - 99
            publishProgress(Integer.valueOf(progress % 100));
        }
    }

    /**
     * Same toggle as ImportImages, but it queues only each product's main image, keyed by SKU, and
     * builds the task with false as its third argument. Catalog pages are not included, and the
     * batch buttons are not touched.
     */
    private void GenerateThumbnails() {
        if (!isImportingImages) {
            TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            List<ProductBase> products = dal.getProductsBase();
            ArrayList<ProductImageEntry> fileNames = new ArrayList<ProductImageEntry>();
            int i;
            for (i = 0; i < products.size(); i++) {
                String fileName = products.get(i).getImage();
                String baseUrl = getString(R.string.images_url) + fileName;
                URL uri = null;
                try {
                    uri = new URL(baseUrl);
                } catch (MalformedURLException mex) {
                    Log.e(LOG_TAG, mex.getMessage());
                }
                if (uri != null) {
                    fileNames.add(new ProductImageEntry(products.get(i).getSku(), uri));
                }
            }

            ProgressBar progressBarProducts = (ProgressBar) findViewById(R.id.progressBar1);
            progressBarProducts.setMax(fileNames.size());
            dit = new DownloadImageTask(this, "IMG", false);
            ProductImageEntry[] ia = new ProductImageEntry[fileNames.size()];
            ia = fileNames.toArray(ia);
            dit.execute(ia);
            isImportingImages = true;
        } else {
            dit.cancel(true);
            isImportingImages = false;
            dit = null;
        }
        updateImportImagesUI();
    }

    /**
     * Called from doInBackground after prospects are imported, so the DAL call runs on the task's
     * background thread.
     */
    private void removeProspectDuplicates() {
        Log.i(LOG_TAG, "removeProspectDuplicates");
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        dal.removeProspectDuplicates();
    }

    /**
     * Called from doInBackground after clients are imported, so it also runs on the task's
     * background thread.
     */
    private void removeCustomerDuplicates() {
        Log.i(LOG_TAG, "removeCustomerDuplicates");
        TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        dal.removeCustomerDuplicates();
    }

    /**
     * Accepts names ending in .jpg in any letter case, so .JPG passes and .jpeg does not; a
     * directory is judged by its name alone.
     */
    public static class JPGFileFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            String suffix = ".jpg";
            return pathname.getName().toLowerCase(Locale.FRENCH).endsWith(suffix);
        }
    }

    /**
     * Counts the .jpg files in IMG; 0 when the folder is missing or is not a directory.
     */
    private int getImagesOnDisc() {
        File rootDir = new File(CECTabletApp.getFolderPath("IMG"));

        if (rootDir.exists() && rootDir.isDirectory() == true) {

            JPGFileFilter filter = new JPGFileFilter();
            File[] files = rootDir.listFiles(filter);

            return files.length;
        } else
            return 0;

    }

    /**
     * Returns the modification time of the newest .jpg in IMG, found by sorting Pair entries
     * newest first and taking the first, or null when the folder is missing or holds no .jpg;
     * updateTexViewsUI shows no_data for null.
     */
    private Date getLatestImagesOnDisc() {
        File rootDir = new File(CECTabletApp.getFolderPath("IMG"));

        if (rootDir.exists() && rootDir.isDirectory() == true) {

            JPGFileFilter filter = new JPGFileFilter();
            File[] files = rootDir.listFiles(filter);

            if (files != null && files.length > 0) {
                Pair pairs[] = new Pair[files.length];
                for (int i = 0; i < files.length; i++) {
                    pairs[i] = new Pair(files[i]);
                }
                Arrays.sort(pairs, Collections.reverseOrder());
                return new Date(pairs[0].t);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Pairs a file with its modification time, read once at construction, so a sort compares fixed
     * values even if files change meanwhile. The natural order is oldest first;
     * Collections.reverseOrder puts the newest first.
     */
    class Pair implements Comparable {
        public long t;
        public File f;

        public Pair(File file) {
            f = file;
            t = file.lastModified();
        }

        public int compareTo(Object o) {
            long u = ((Pair) o).t;
            // Compares with < and == rather than subtracting, so the sign is right for any two
            // long values.
            return t < u ? -1 : t == u ? 0 : 1;
        }
    }

    /**
     * One value per import source: getCsvPath maps it to a file, doInBackground to an importer
     * method, and OnFTPFileImported uses it as the name of the next chain step.
     */
    public enum ImportType {
        CSV, ERP, MAGENTO, ARTICLE, PRIXSTOCKS, CATALOG,
        CLIENT, CUSTOMER, ADDR, BUNDLES, HISTORY, USERS, PROSPECT, OBJECTIVES, ACTION
    }

    /**
     * Lets the user pick a .txt file from the public Downloads folder, reads it with
     * importPlainFile and passes the lines to deleteListOfProduct. The toast shows how many
     * products the deletion removed: for example, 500 before and 480 after give 20.
     */
    private void filterProducts() {
        // Create a new instance of FileDialog
        File mPathDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FileDialog fileDialog = new FileDialog(this, mPathDownload, ".txt");

        // Assign listener for the select event.
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.i(LOG_TAG, "selected file " + file.toString());
                ArrayList<String> list = new ArrayList<String>();
                list = importPlainFile(file);
                TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                int countBefore = dal.getProductsCount();
                dal.deleteListOfProduct(list);
                int countAfter = dal.getProductsCount();
                int delta = countBefore - countAfter;
                String message = delta + " " + getString(R.string.admin_filtered);
                Toast.makeText(AdminActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
        // Show the Dialog
        fileDialog.showDialog();
    }

    /**
     * Returns each line longer than one character, so empty and single-character lines are
     * dropped; for the lines A12, an empty one and B, only A12 is kept. A reader that is not ready
     * at the start raises an IOException that is logged, and an empty list is returned. A read
     * error later is logged too, and the lines read so far are kept.
     */
    private ArrayList importPlainFile(File file) {
        ArrayList<String> aList = new ArrayList<String>();
        String line;
        int ct = 0;
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(file.getAbsoluteFile()));
            if (input.ready()) {
                while ((line = input.readLine()) != null) {
                    if (line.length() > 1) {
                        aList.add(line);
                        Log.i(LOG_TAG, "importPlainFile line=" + line);
                        ct++;
                    }
                }
                input.close();
            } else {
                throw new IOException();
            }
        } catch (IOException e) {
            Log.i(LOG_TAG, e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.i(LOG_TAG, e.toString());
                }
            }
        }
        Log.i(LOG_TAG, "importPlainFile: " + ct + " lines imported");
        return aList;
    }
}
