/*
 * Imports CSV exports into the tablet's SQLite store through the TabletSocadisSqliteDAL singleton,
 * with one public Import method per file layout. Most Import methods first count the file's lines
 * to get a progress total, open a DAL batch, parse rows with opencsv, check each row's column
 * count, map rows to model objects and write them. They then close the batch and fill the shared
 * ImportOperationStatus with the total, the succeeded count and the elapsed whole seconds.
 * Row-by-row importers poll the driving AsyncTask for cancellation, while the readAll-based ones
 * load the whole file first and are not cancellable. The constructor's file name is opened as an
 * app asset by some methods and as a filesystem path by the rest.
 */
package com.zalsatro.tablet.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.zalsatro.tablet.model.ActionEntry;
import com.zalsatro.tablet.model.BundleItem;
import com.zalsatro.tablet.model.BundleKit;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.HistoryEntry;
import com.zalsatro.tablet.model.ImportOperationStatus;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.PageCatalog;
import com.zalsatro.tablet.model.Product;
import com.zalsatro.tablet.model.Prospect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance wraps one file and one driving task; the single result object is returned by every
 * Import call and its total, time and succeeded fields are overwritten by each call.
 */
public class CsvImporter {

    static final String LOG_TAG = "CompaniesImporter";
    /**
     * Opened through AssetManager by GetCountLinesBufferMode, ImportCustomers and GetERPCount, and
     * through FileInputStream as a filesystem path by every other reader, so the method must match
     * where the file actually lives.
     */
    String assetName;
    /**
     * Polled with isCancelled() between rows by the streaming importers; on cancellation they
     * close their readers, end the DAL batch and return the partial result.
     */
    AsyncTask<Void, Integer, ImportOperationStatus>  driver;
    Context ctx;
    /**
     * The same object as driver, cast in the constructor; progress values are whole percentages
     * from 0 upward computed by integer division.
     */
    OnProgressChange prg;
    /**
     * Shared across all Import methods; each one sets total early and sets time and succeeded just
     * before returning, including on cancellation.
     */
    ImportOperationStatus result = new ImportOperationStatus();

    /**
     * The driver must implement OnProgressChange, otherwise the cast below throws
     * ClassCastException at construction; a null driver gives a null prg.
     */
    public  CsvImporter(String fileName, Context ctx, AsyncTask<Void, Integer, ImportOperationStatus> driver ) {
        Log.i(LOG_TAG,"******************************");
        Log.i(LOG_TAG, "COMPANIES IMPORTER CONSTRUCTOR running on " + fileName);
        Log.i(LOG_TAG,"******************************");
        this.assetName = fileName;
        this.driver = driver;
        this.prg = (OnProgressChange) driver;
        this.ctx = ctx;
    }

    /**
     * Counts data lines of the asset named by assetName, opened in ACCESS_BUFFER mode; this is
     * physical-line counting, so a quoted field spanning two lines adds two to the count.
     * IOException is logged and whatever was counted so far is returned.
     */
    public int GetCountLinesBufferMode(){
        int totalProducts=0;
        try {
            AssetManager am = ctx.getAssets();
            InputStream is = am.open(this.assetName, AssetManager.ACCESS_BUFFER);
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is),262144);
                // The first readLine discards the header; the loop's first readLine then
                // overwrites this value, so the header never reaches the test below.
                String nextLine = reader.readLine(); //skip the titles
                while ((nextLine = reader.readLine()) != null) {
                    // Blank lines and lines starting with ';' are excluded; for example a header
                    // plus 10 records, one blank line and one ';' line gives 10.
                    if (nextLine != null
                            && nextLine.length() > 0
                            && nextLine.charAt(0) != ';') {
                        totalProducts += 1;
                    }
                }
                reader.close();
                is.close();
                Log.i("countAllLines", "line count : " + Integer.toString(totalProducts));
            }
        } catch (IOException ex) {
            Log.e(LOG_TAG, "GetCountLinesStreamingMode "+ex.getMessage());
        }
        return totalProducts;
    }

    /**
     * Same counting rules as GetCountLinesBufferMode, but reads assetName as a file path with the
     * platform default charset; a missing file logs the IOException and yields 0, which makes the
     * file-based importers skip their whole import block.
     */
    public int GetCountLinesStreamingMode(){
        int totalProducts=0;
        try {
            InputStream is = new FileInputStream(this.assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is),262144);
            String nextLine = reader.readLine(); //skip the titles
            while ((nextLine = reader.readLine()) != null) {
                if (nextLine != null
                        && nextLine.length() > 0
                        && nextLine.charAt(0) != ';') {
                    totalProducts += 1;
                }
            }
            reader.close();
            is.close();
            Log.i("CompaniesImporter", "GetCountLinesStreamingMode GetCountLinesStreamingMode count : " + Integer.toString(totalProducts));
        } catch (IOException ex) {
            Log.e(LOG_TAG, "GetCountLinesStreamingMode "+ex.getMessage());
        }
        return totalProducts;
    }

    /**
     * Streams the asset as company rows: rows with exactly 21 columns and a non-empty first column
     * become Company objects upserted in the batch. The total comes from the buffer-mode line
     * count, which excludes the header just as the reader does.
     */
    public ImportOperationStatus ImportCustomers() {
        long startTs = Calendar.getInstance().getTimeInMillis() ;
        Company currentCompany;
        int importedProducts=0;
        int totalProducts=GetCountLinesBufferMode();
        this.result.setTotal(totalProducts);
        try {
            final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            try {
                dal.BeginBatchImport();
                AssetManager am = ctx.getAssets();
                InputStream is = am.open(this.assetName, AssetManager.ACCESS_BUFFER);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is),262144);
                // Separator comma, quote double-quote, escape char (char)0, skips one header line,
                // no strict quotes, ignores leading whitespace.
                CSVReader cvsReader = new CSVReader(reader, ',', '"', (char)0  ,1,false, true);
                String [] nextLine;
                while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                    // Malformed rows are logged with their first field and not counted, but the
                    // progress update below still runs for them.
                    if(nextLine.length!=21) {
                        Log.e("COMPANY.CSV",nextLine.length + "CSV Line Error (not 21 col) : "+ nextLine[0]);
                    }else{
                        // Cancellation is only checked on rows that passed the column test, so a
                        // run of malformed rows is read through before a cancel takes effect.
                        if (driver.isCancelled()) {
                            cvsReader.close();
                            reader.close();
                            is.close();
                            dal.EndBatchImport();
                            long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                            this.result.setTime((int) ( ts/1000));
                            this.result.setSucceded(importedProducts);
                            return this.result;
                        }
                        String code = nextLine[0];
                        // A 21-column row with an empty code is silently skipped; success is
                        // counted whether or not the DAL upsert succeeds, since UpdateCompany only
                        // logs failures.
                        if (code != null
                                && code.length() > 0) {
                            currentCompany = Company.fromCsvLine(nextLine);
                            this.UpdateCompany(dal, currentCompany);
                            importedProducts += 1;
                        }
                    }
                    if (prg != null) {
                        // Progress uses imported rows, not rows read: with 150 counted lines and
                        // 37 imported, 37*100/150 = 24.
                        prg.progressChanged(importedProducts * 100 / totalProducts);
                    }
                }
                cvsReader.close();
                reader.close();
                is.close();
                dal.EndBatchImport();
            } catch (InterruptedException e) {
                Log.e("importing",e.getMessage());
            }
        } catch (IOException ex) {
            Log.e("COMPANY.CSV", ex.getMessage());
        }
        // Elapsed milliseconds truncated to whole seconds, so 2999 ms is reported as 2.
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }

    /**
     * This and the other Update helpers call one DAL upsert, which reports failure by returning
     * false; failure is only logged with the record's key, so callers keep counting the row as
     * imported.
     */
    private void UpdateCompany(TabletSocadisSqliteDAL dal,
                               Company currentCompany) {
        if (!dal.upsertCompanyBatch(currentCompany)) {
            Log.e("updateCompany", "error : "+ currentCompany.getCode());
        }
    }

    private void UpdateProspect(TabletSocadisSqliteDAL dal,
                               Prospect currentProspect) {
        if (!dal.upsertProspectBatch(currentProspect)) {
            Log.e("updateProspect", "error : "+ currentProspect.getCode());
        }
    }


    private void UpdateCompanyERPAddr(TabletSocadisSqliteDAL dal,
                               Company currentCompany) {
        if (!dal.upsertCompanyBatchERPAddr(currentCompany)) {
            Log.e("updateCompany", "error : "+ currentCompany.getCode());
        }
    }

    private void UpdateCatalog(TabletSocadisSqliteDAL dal, PageCatalog pc) {
        this.UpdateCatalog(dal, pc, null);
    }

    /**
     * When a TranslationService is given, the page's category is replaced in place by t.get of it
     * before the upsert; the one-argument overload passes null and stores the category
     * untranslated.
     */
    private void UpdateCatalog(TabletSocadisSqliteDAL dal, PageCatalog pc,  TranslationService t) {
        if(t!=null){
            pc.setCategory(t.get(pc.getCategory()));
        }
        if (!dal.upsertCatalogBatchPage(pc)) {
            Log.e("updatePageCatalog", "error : page"+ pc.getPage());
        }
    }

    /**
     * Streams a UTF-8 file of ERP client rows with at least 56 columns into companies, then runs
     * UpdateNewCustomers. If the line count is 0 the whole read is skipped, but UpdateNewCustomers
     * still runs.
     */
    public ImportOperationStatus ImportERPClients() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        Company  currentCompany;

        // Guarding on a positive total also keeps the per-row progress division away from a zero
        // divisor.
        if(totalProducts>0) {
            try {

                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    // This three-argument form skips no lines, so the header row goes through the
                    // same column and code checks as data rows.
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;

                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        // opencsv returns a one-element array for a blank line, which is treated
                        // as an empty line and not as a short row.
                        if(nextLine.length==1){
                            Log.i("CLIENT.CSV","empty line");
                        }else{
                            // Extra trailing columns are accepted here; only rows shorter than 56
                            // columns are rejected.
                            if(nextLine.length<56) {
                                Log.e("CLIENT.CSV",nextLine.length + " CSV Line Error (less than 56 columns): "+ nextLine[0]);
                            }else{
                                if (driver.isCancelled()) {
                                    cvsReader.close();
                                    reader.close();
                                    is.close();
                                    dal.EndBatchImport();
                                    long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                    this.result.setTime( (int) (ts/1000));
                                    this.result.setSucceded(importedProducts);
                                    return this.result;
                                }
                                String code = nextLine[0];
                                if (code != null
                                        && code.length() > 0 ) {
                                    currentCompany = Company.fromCsvLineERPClient(nextLine);
                                    // fromCsvLineERPClient may return null, and such rows are
                                    // neither written nor counted.
                                    if(currentCompany!=null) {
                                        this.UpdateCompany(dal, currentCompany);
                                        importedProducts += 1;
                                    }
                                }
                            }
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        // Runs after the batch has been ended, even after a cancellation-free failure or an empty
        // file, since it sits outside the count guard.
        this.UpdateNewCustomers();
        return this.result ;
    }

    /**
     * For each code/value pair returned by getUpdatedCodeCompanies, passes both back to
     * updateUpdateCodeCompanies; it uses the DAL directly and does not open a batch.
     */
    private void UpdateNewCustomers(){
        final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
        Map<String,String> updatedCustomers = dal.getUpdatedCodeCompanies();
        for(String custCode : updatedCustomers.keySet()){
            dal.updateUpdateCodeCompanies(custCode, updatedCustomers.get(custCode));
        }
    }

    /**
     * Reads one record; on IOException it closes the reader and ends the DAL batch before
     * rethrowing, so the caller's outer catch only logs and the batch opened by BeginBatchImport
     * is not left open.
     */
    private String[] readNextOrEndBatch(CSVReader cvsReader, TabletSocadisSqliteDAL dal)
            throws IOException, InterruptedException {
        try {
            return cvsReader.readNext();
        } catch (IOException e) {
            try {
                cvsReader.close();
            } finally {
                dal.EndBatchImport();
            }
            throw e;
        }
    }

    /**
     * Same streaming shape as ImportERPClients, but accepts only rows of exactly 31 columns,
     * builds Prospect objects and upserts them; rows whose parser returns null are not counted.
     */
    public ImportOperationStatus ImportProspects() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProspects=0;
        int totalProspect=GetCountLinesStreamingMode();
        this.result.setTotal(totalProspect);
        Prospect  currentProspect = null;

        if(totalProspect>0) {
            try {
                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;
                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        if(nextLine.length==1){
                            Log.i("PROSPECT.CSV","empty line");
                        }else{
                            // Unlike the client import, rows longer than 31 columns are rejected
                            // too.
                            if(nextLine.length!=31) {
                                Log.e("PROSPECT.CSV",nextLine.length + " CSV Line Error (not 31 columns): "+ nextLine[0]);
                            }else{
                                if (driver.isCancelled()) {
                                    cvsReader.close();
                                    reader.close();
                                    is.close();
                                    dal.EndBatchImport();
                                    long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                    this.result.setTime( (int) (ts/1000));
                                    this.result.setSucceded(importedProspects);
                                    return this.result;
                                }
                                String code = nextLine[0];
                                if (code != null
                                        && code.length() > 0 ) {
                                    currentProspect = Prospect.fromCsvLineERPClient(nextLine);
                                    if(currentProspect!=null) {
                                        this.UpdateProspect(dal, currentProspect);
                                        importedProspects += 1;
                                    }
                                }
                            }
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProspects * 100 / totalProspect);
                        }
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProspects);
        return this.result ;
    }



    /**
     * Streams address rows of exactly 13 columns and applies each to a Company through the ERP
     * address upsert, leaving other company data to the DAL's address-specific update.
     */
    public ImportOperationStatus ImportERPAddr() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        Company  currentCompany;

        if(totalProducts>0) {
            try {

                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;

                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        if(nextLine.length==1){
                            Log.i("ADRLIV.CSV","empty line");
                        }else{
                            if(nextLine.length!=13) {
                                Log.e("ADRLIV.CSV",nextLine.length + " CSV Line Error (not 13 columns): "+ nextLine[0]);
                            }else{
                                if (driver.isCancelled()) {
                                    cvsReader.close();
                                    reader.close();
                                    is.close();
                                    dal.EndBatchImport();
                                    long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                    this.result.setTime( (int) (ts/1000));
                                    this.result.setSucceded(importedProducts);
                                    return this.result;
                                }
                                String code = nextLine[0];
                                if (code != null
                                        && code.length() > 0 ) {
                                    // Each non-empty code is counted as imported regardless of the
                                    // upsert result.
                                    currentCompany = Company.fromCsvLineERPAdrLiv(nextLine);
                                    this.UpdateCompanyERPAddr(dal, currentCompany);
                                    importedProducts += 1;
                                }
                            }
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }

    /**
     * Rebuilds the catalog from rows of SKU, image and category: it clears the catalog, then packs
     * in-stock SKUs into pages of up to six, emits image-only pages and forces page breaks on
     * separators and category changes. importedPage numbers pages from 1 in emission order, and
     * each flush stamps the page with lastCategory and the current number.
     */
    public ImportOperationStatus ImportCatalog() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int importedPage=1;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        PageCatalog pc = null;

        if(totalProducts>0) {
            try {

                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                // Categories are translated through the default locale's language; an empty
                // language leaves t null and categories untranslated.
                String currentLang = Locale.getDefault().getLanguage();
                TranslationService t = null;
                if (currentLang != null && currentLang.length() > 0) {
                    t = new TranslationService(  currentLang);
                }
                try {
                    // The catalog is cleared before the batch starts, so a failure later in the
                    // import leaves a partly rebuilt catalog.
                    dal.clearCatalog();
                    dal.BeginBatchImport();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;
                    pc = new PageCatalog();
                    // Page capacity; pages are flushed as soon as they hold six SKUs, so a page
                    // reaching the checks below has between 0 and 5.
                    int productPerPage=6;
                    String lastCategory="";
                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        // Counts every record read, including blank and malformed ones and the
                        // header this reader does not skip; this count is also what succeeded
                        // reports.
                        importedProducts += 1;
                        if(nextLine.length==1){
                            Log.i("CATALOG.CSV","empty line");
                        }else{
                            if(nextLine.length!=3) {
                                Log.e("CATALOG.CSV",nextLine.length + " CSV Line Error (not 3 columns): "+ nextLine[0]);
                            }else{
                                if (driver.isCancelled()) {
                                    cvsReader.close();
                                    reader.close();
                                    is.close();
                                    dal.EndBatchImport();
                                    long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                    this.result.setTime( (int) (ts/1000));
                                    this.result.setSucceded(importedProducts);
                                    return this.result;
                                }

                                String sku = nextLine[0];
                                String img = nextLine[1];
                                // A non-empty third column starts a category. A partly filled page
                                // is flushed first under the previous lastCategory before
                                // lastCategory changes. Example: after category A and eight
                                // in-stock SKUs, page 1 holds six and was flushed; the row for
                                // category B flushes page 2 with the remaining two as A.
                                if(nextLine[2]!=null && !nextLine[2].equals("")){
                                    //nouvelle catégorie validée
                                    if(pc!=null && pc.getProductCount()>0 && pc.getProductCount()<productPerPage) {
                                        //catégorie précédente pas totalement remplie :
                                        pc.setCategoryPageImage(lastCategory, importedPage, "");
                                        UpdateCatalog(dal, pc, t);
                                        importedPage++;
                                        pc = new PageCatalog();
                                    }
                                    lastCategory=nextLine[2];
                                }
                                if(img!=null && img.length()>0){
                                    // The case-insensitive _SEPARATOR_ marker closes the current
                                    // page early; an empty page is not written.
                                    if (img.toUpperCase(Locale.FRENCH).equals("_SEPARATOR_")){
                                        if (pc.getProductCount()>0){
                                            pc.setCategoryPageImage(lastCategory, importedPage, "");
                                            UpdateCatalog(dal, pc,t );
                                            importedPage+=1;
                                            pc = new PageCatalog();
                                        }else{
                                            // The continue also skips the progress update for this
                                            // row.
                                            continue;
                                        }

                                    }else{
                                        //image de page detectée
                                        if(pc!=null && pc.getProductCount()>0 && pc.getProductCount()<productPerPage) {
                                            pc.setCategoryPageImage(lastCategory, importedPage, "");
                                            UpdateCatalog(dal, pc, t);
                                            importedPage++;
                                            pc = new PageCatalog();
                                        }
                                        // An image row first flushes any partial page, then writes
                                        // the current page object as an image page named img plus
                                        // .JPG, marked as not yet fetched. The same object then
                                        // keeps collecting SKUs, and its next flush overwrites the
                                        // image with an empty one.
                                        pc.setCategoryPageImage(lastCategory, importedPage, img+".JPG");
                                        pc.setImageFetched(false);
                                        UpdateCatalog(dal, pc, t);
                                        importedPage++;
                                    }
                                }else{
                                    if(sku!=null && sku.length()>0){
                                        if (pc==null){
                                            pc = new PageCatalog();
                                        }
                                        // Only SKUs that isProductOnStock reports as in stock in
                                        // the batch database occupy a slot; others are dropped
                                        // without advancing the page.
                                        if(TabletSocadisSqliteDAL.isProductOnStock(dal.getBatchDatabase(),sku)) {
                                            pc.addSku2List(sku);
                                            // A full page is written immediately, so no page ever
                                            // holds more than productPerPage SKUs.
                                            if(pc.getProductCount()==productPerPage){
                                                pc.setCategoryPageImage(lastCategory, importedPage, "");
                                                UpdateCatalog(dal, pc, t);
                                                importedPage+=1;
                                                pc = new PageCatalog();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    }
                    // Writes the last partial page after the loop; an empty trailing page is not
                    // written.
                    if (pc != null) {
                        if (pc.getProductCount() > 0) {
                            pc.setCategoryPageImage(lastCategory, importedPage, "");
                            UpdateCatalog(dal, pc, t);
                            importedPage += 1;
                        }
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);

        return this.result ;
    }

    /**
     * Reads the whole file, groups 7-column rows by their first column into one bundle each, then
     * inserts every bundle in one batch. Succeeded counts bundles while the total counts lines, so
     * three bundles from twelve lines report 3 of 12.
     */
    public ImportOperationStatus ImportBundles() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        if(totalProducts>0) {
            //lecture fichier
            List<String[]> csvLines=null;
            Map<String, List<BundleItem>> bundleLines = new HashMap<>();
            try {
                InputStream is = new FileInputStream(assetName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                CSVReader cvsReader = new CSVReader(reader, ',', '"');
                // readAll with the three-argument reader keeps the header row; on IOException
                // csvLines stays null, and an empty batch is still opened and ended below.
                csvLines = cvsReader.readAll();
                cvsReader.close();
                reader.close();
                is.close();
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
            if(csvLines!=null){
               //regroupement en map pour bundles
                for(String [] bundleLine : csvLines){
                    // Columns are title, line number, type, SKU, description, unit and quantity;
                    // rows of any other width are ignored silently.
                    if(bundleLine.length==7){
                        String bundleTitle = bundleLine[0];
                        String bsku = bundleLine[3];
                        // Type and quantity are parsed outside any try, so a non-numeric value
                        // throws NumberFormatException out of this method.
                        int qty = Integer.parseInt(bundleLine[6]);
                        BundleItem bi = new BundleItem(bsku,qty);
                        bi.setLineNo(bundleLine[1]);
                        bi.setType(Integer.parseInt(bundleLine[2]));
                        bi.setDescription(bundleLine[4]);
                        bi.setUm(bundleLine[5]);
                        if(!bundleLines.containsKey(bundleTitle)){
                            bundleLines.put(bundleTitle,new ArrayList<BundleItem>());
                        }
                        bundleLines.get(bundleTitle).add(bi);
                    }
                }
            }
            final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            try {
                dal.BeginBatchImport();
                SQLiteDatabase db = dal.getBatchDatabase();
                // HashMap iteration order is unspecified, so bundles are inserted in no particular
                // order; no cancellation check applies here.
                for(String bundleTitle : bundleLines.keySet()) {
                    BundleKit b = new BundleKit(bundleTitle);
                    b.addItems(bundleLines.get(bundleTitle));
                    dal.insertBundle(db,b);
                    importedProducts += 1;
                }
                dal.EndBatchImport();
            } catch (InterruptedException e) {
                Log.e("importing",e.getMessage());
            }
        }

        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }

    /**
     * Replaces the login list: parses rows of at least six columns into Login objects, upserts
     * them, and deletes every access-level-1 login whose code is absent from the file.
     */
    public ImportOperationStatus ImportUsers() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        if(totalProducts>0) {
            //lecture fichier
            List<String[]> csvLines=null;
            List<Login> logins = new ArrayList<>();
            try {
                InputStream is = new FileInputStream(assetName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                // Skips one header line with a NUL escape character; on read failure the method
                // returns at once with 0 succeeded.
                CSVReader cvsReader = new CSVReader(reader, ',', '"', (char)0  ,1,false, true);
                csvLines = cvsReader.readAll();
                cvsReader.close();
                reader.close();
                is.close();
            } catch (IOException e) {
                Log.e("importing", e.getMessage());
                long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                this.result.setTime( (int) (ts/1000));
                this.result.setSucceded(importedProducts);
                return this.result;
            }
            List<Long> updatingIds = new ArrayList<>();
            if(csvLines!=null){
                for(String [] accountLine : csvLines){
                    // Columns are numeric code, last name, first name, password, email, phone,
                    // then optional clearance flag and country code; shorter rows are ignored.
                    if(accountLine.length>=6){

                        try {
                            long code = Long.parseLong(accountLine[0]);
                            String lastName = accountLine[1].trim();
                            String firstName = accountLine[2].trim();
                            String pass = accountLine[3];
                            String email = accountLine[4];
                            String tel = accountLine[5];
                            Login login = new Login(code);
                            login.setAccess(1);
                            login.setEmail(email);
                            // The login name is the trimmed last name lowercased with French
                            // locale rules, so ABC becomes abc; two rows sharing a last name
                            // therefore share a login name.
                            login.setLogin(lastName.toLowerCase(Locale.FRENCH));
                            login.setName(firstName + " " + lastName);
                            login.setPassword(pass);
                            login.setPhone(tel);
                            // Any integer above zero grants clearance; a bad value is swallowed
                            // and leaves the Login's default.
                            if (accountLine.length >= 7 ) {
                                try {
                                    login.setCanUseClearance( Integer.parseInt(accountLine[6])>0 ? true : false );
                                } catch (Exception e) {
                                }
                            }
                            if (accountLine.length >= 8) {
                                String countryCode = accountLine[7];
                                login.setCountryCode(countryCode);
                            }

                            logins.add(login);
                            updatingIds.add(code);
                        } catch (NumberFormatException nEx) {
                            Log.e("user_import_err", "Number exception");
                        }catch (Exception e){
                            Log.e("user_import_err", e.getMessage());
                        }

                    }
                }
            }
            final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            try {
                dal.BeginBatchImport();
                SQLiteDatabase db = dal.getBatchDatabase();
                // IDs are read before the upserts, so logins created by this import cannot appear
                // in the deletion list below.
                List<Long> allLoginsId = dal.getLoginIds(db,1);
                for(Login login : logins) {
                    dal.upsertLogin(db, login);
                    importedProducts += 1;
                }
                // Example: stored IDs 5, 7 and 9 with a file listing 5 and 9 deletes 7; a file
                // whose rows all fail to parse deletes every access-level-1 login.
                for(Long myId : allLoginsId){
                    if(!updatingIds.contains(myId)){
                        dal.deleteLogin(db, myId);
                    }
                }
                dal.EndBatchImport();
            } catch (InterruptedException e) {
                Log.e("importing",e.getMessage());
            }
        }

        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }


    /**
     * Replaces all history lines: reads the file, deletes existing history inside the batch, then
     * inserts each row of at least 11 columns. Only rows the DAL reports as inserted count as
     * succeeded.
     */
    public ImportOperationStatus ImportHistory() {
        long startTs = Calendar.getInstance().getTimeInMillis() ;
        int importedProducts = 0;
        int totalProducts= GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        if (totalProducts > 0) {
            //lecture fichier
            List<String[]> csvLines = null;
            try {
                InputStream is = new FileInputStream(assetName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 262144);
                // Backslash escape, no skipped lines and leading whitespace ignored; the first row
                // is treated like data and must pass the checks below.
                CSVReader cvsReader = new CSVReader(reader, ',', '"', '\\', 0, false, true);
                csvLines = cvsReader.readAll();
                cvsReader.close();
                reader.close();
                is.close();
            } catch (IOException e) {
                Log.e("importing", e.getMessage());
            }
            if (csvLines != null) {
                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    SQLiteDatabase db = dal.getBatchDatabase();
                    // Deletion and inserts share one batch, and the delete only runs once the file
                    // has been read.
                    dal.deleteHistoryLines(db);
                    for (String[] historyLine : csvLines) {
                        if(historyLine.length<11){
                            Log.e("HISTOCDE.CSV",historyLine.length + " CSV Line Error (less than 11 columns)");
                            continue;
                        }
                        try {
                            HistoryEntry he = new HistoryEntry();
                            he = HistoryEntry.fromCsvLineHistory(historyLine);
                            // fromCsvLineHistory may return null, which skips the row without
                            // counting it.
                            if (he != null) {
                                if(dal.insertHistory(db, he)){
                                    importedProducts++;
                                }
                            }
                            if (prg != null) {
                                prg.progressChanged(importedProducts * 100 / totalProducts);
                            }
                        } catch (Exception ex) {
                            Log.e("history_import_err", "CANNOT IMPORT THIS HISTORY LINE " + ex.getMessage());
                        }
                    }
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing", e.getMessage());
                }

            }
        }

        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime((int) (ts / 1000));
        this.result.setSucceded(importedProducts);
        return this.result;
    }

    /**
     * Replaces all action lines the same way ImportHistory replaces history, but without the
     * line-count pass: the total is the number of records readAll returns.
     */
    public ImportOperationStatus ImportActions() {
        long startTs = Calendar.getInstance().getTimeInMillis() ;
        int importedProducts = 0;
        int totalProducts  = 0;
        this.result.setTotal(totalProducts);
        //lecture fichier
        List<String[]> csvLines = null;
        try {
            InputStream is = new FileInputStream(assetName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 262144);
            CSVReader cvsReader = new CSVReader(reader, ',', '"', '\\', 0, false, true);
            csvLines = cvsReader.readAll();
            cvsReader.close();
            reader.close();
            is.close();
        } catch (IOException e) {
            Log.e("importing", e.getMessage());
        }
        if (csvLines != null) {
            // The total counts every record, including short ones that are skipped, and is set
            // before progress is reported.
            totalProducts = csvLines.size();
            this.result.setTotal(totalProducts);
            final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
            try {
                dal.BeginBatchImport();
                SQLiteDatabase db = dal.getBatchDatabase();
                // Existing actions are removed inside the batch before any row is inserted.
                dal.deleteActionLines(db);
                for (String[] actionLine : csvLines) {
                    if(actionLine.length<10){
                        Log.e("ACTIONS.CSV",actionLine.length + " CSV Line Error (less than 10 columns)");
                        continue;
                    }
                    try {
                        ActionEntry ae = new ActionEntry();
                        ae = ActionEntry.fromCsvLineAction(actionLine);
                        // Short-circuit evaluation means insertAction is not called for a null
                        // entry; both cases log the same error.
                        if (ae != null && dal.insertAction(db, ae)) {
                            importedProducts++;
                        }else{
                            Log.e("ACTIONS.CSV"," CSV Line Error (ae null or insert failed)");
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    } catch (Exception ex) {
                        Log.e("ACTIONS.CSV", "CANNOT IMPORT THIS ACTION LINE " + ex.getMessage());
                    }
                }
                dal.EndBatchImport();
            } catch (InterruptedException e) {
                Log.e("importing", e.getMessage());
            }

        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }

    /**
     * Replaces all objectives from rows of exactly four columns, skipping one header line; each
     * row is one target per account and month.
     */
    public ImportOperationStatus ImportObjectives() {
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetCountLinesStreamingMode();
        this.result.setTotal(totalProducts);
        if(totalProducts>0) {
            //lecture fichier
            List<String[]> csvLines=null;
            try {
                InputStream is = new FileInputStream(assetName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                CSVReader cvsReader = new CSVReader(reader, ',', '"', '\\' , 1, false, true);
                csvLines = cvsReader.readAll();
                cvsReader.close();
                reader.close();
                is.close();
            } catch (IOException e) {
                Log.e("importing", e.getMessage());
            }
            if(csvLines!=null){
                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    SQLiteDatabase db = dal.getBatchDatabase();
                    dal.deleteObjectives(db);
                    for(String [] historyLine : csvLines){
                        if(historyLine.length==4) {
                            try {
                                int accountNo = Integer.parseInt(historyLine[0]);
                                int year = Integer.parseInt(historyLine[2]);
                                // Column 1 is the month and column 2 the year; they are passed to
                                // insertObjective in year, month order.
                                int month = Integer.parseInt(historyLine[1]);
                                double target = 0;
                                // An empty target is stored as 0 rather than rejected; any parse
                                // error drops only that row.
                                if (historyLine[3] != null && historyLine[3].length() > 0) {
                                    target = Double.parseDouble( historyLine[3]);
                                }
                                if (dal.insertObjective(db, accountNo, year, month, target)) {
                                    importedProducts++;
                                }
                                if (prg != null) {
                                    prg.progressChanged(importedProducts * 100 / totalProducts);
                                }
                            } catch (Exception ex) {
                                Log.e("history_import_err", "CANNOT IMPORT THIS HISTORY LINE " + ex.getMessage());
                            }
                        }
                    }
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }

            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }


    /**
     * Counts records of the asset after one header line using full CSV parsing, so a quoted field
     * spanning lines counts once and blank lines count as records.
     */
    public int GetERPCount() {
        int totalProducts = 0;
        try {
            AssetManager am = ctx.getAssets();
            InputStream is = am.open(this.assetName, AssetManager.ACCESS_BUFFER);
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is),262144);
                CSVReader cvsReader = new CSVReader(reader, ',', '"', (char)0  ,1,false, true);
                List<String[]> lines = cvsReader.readAll();
                cvsReader.close();
                totalProducts = lines.size();
            }
            is.close();
        } catch (IOException ex) {
            Log.e("GetCount", ex.getMessage());
        }
        return totalProducts;
    }

    /**
     * Counts every CSV record of the UTF-8 file, header included, because this reader skips no
     * lines; this is the total used by the article and price/stock imports.
     */
    public int GetERPCSVCount(){
        int totalProducts=0;
        try {
            InputStream is = new FileInputStream(this.assetName);
            long stMs = new Date().getTime();
            Log.i("copyAssetFile", Long.toString(new Date().getTime() - stMs) + " ms");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),262144);
            CSVReader cvsReader = new CSVReader(reader, ',', '"' );
            List<String[]> lines = cvsReader.readAll();
            cvsReader.close();
            totalProducts = lines.size();
            is.close();
            Log.i("GetERPCSVCount", "count=" +totalProducts);
        } catch (IOException ex) {
            Log.e("GetERPCSVCount", ex.getMessage());
        }
        return totalProducts;
    }



    /**
     * Besides these four product helpers, the rest follow the Update helper pattern above; only
     * UpdateProductERP and UpdateProductERPPrixStock are called in this class.
     */
    private void UpdateProduct(TabletSocadisSqliteDAL dal,
                               Product currentProduct) {
        if (!dal.upsertProductBatch(currentProduct)) {
            Log.e("updateProduct", "error : "+ currentProduct.getSku());
        }
    }

    private void UpdateProductERP(TabletSocadisSqliteDAL dal,
                               Product currentProduct) {
        if (!dal.upsertProductBatchERP(currentProduct)) {
            Log.e("updateProduct", "error : "+ currentProduct.getSku());
        }
    }

    private void UpdateProductERPPrixStock(TabletSocadisSqliteDAL dal,
                                  Product currentProduct) {
        if (!dal.upsertProductBatchERPPrixStock(currentProduct)) {
            Log.e("updateProduct", "error : "+ currentProduct.getSku());
        }
    }

    private void UpdateProductWebCategory(TabletSocadisSqliteDAL dal,
                                           Product currentProduct) {
        if (!dal.updateProductWebCategories(currentProduct)) {
            Log.e("updateProduct", "error : "+ currentProduct.getSku());
        }
    }


    /**
     * Rebuilds products: deletes all products inside the batch, then streams rows of at least 43
     * columns. Consecutive rows with the same SKU collapse into one upsert.
     */
    public ImportOperationStatus ImportERPArticle(){
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetERPCSVCount();
        this.result.setTotal(totalProducts);
        Product  currentProduct = null;
        if(totalProducts>0) {
            try {
                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                String currentLang = Locale.getDefault().getLanguage();
                TranslationService t = null;
                if (currentLang != null && currentLang.length() > 0) {
                    t = new TranslationService(  currentLang);
                }

                try {
                    dal.BeginBatchImport();
                    // The delete shares the batch with the inserts, so ending the batch on
                    // cancellation keeps the products written up to that point.
                    dal.deleteAllProducts();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;
                    int l=0;
                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        l++;
                        // l counts every record read, so the logged line number includes the
                        // header row.
                        if(nextLine.length<43){
                            Log.e("ARTICLE.CSV","CSV Line " + l + " :Error (less than 43 cols) : "+ nextLine.length);
                        }else {
                            if (driver.isCancelled()) {
                                cvsReader.close();
                                reader.close();
                                is.close();
                                dal.EndBatchImport();
                                long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                this.result.setTime((int) (ts / 1000));
                                this.result.setSucceded(importedProducts);
                                return this.result;
                            }
                            String sku = nextLine[0];
                            if (sku != null
                                    && sku.length() > 0) {
                                importedProducts += 1;
                                // A product is written only when the SKU changes, and each row
                                // replaces currentProduct. For rows A, A, B, the first A is
                                // replaced unsaved, the second A is written when B arrives, and B
                                // is written after the loop; importedProducts counts 3 rows, not 2
                                // products.
                                if(currentProduct!=null && sku.compareTo(currentProduct.getSku())!=0){
                                    this.UpdateProductERP(dal, currentProduct);
                                }
                                currentProduct =  Product.fromCsvLineERPArticle(nextLine, t );
                            }

                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    }
                    // The last buffered product is written here, since the loop only writes on a
                    // SKU change.
                    if(currentProduct!=null){
                        Log.i("ARTICLE.CSV", "UPDATE PRODUCT (last line) sku:" + currentProduct.getSku());
                        this.UpdateProductERP(dal, currentProduct);
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }

    /**
     * Rebuilds price and stock data with the same buffer-until-SKU-changes logic as
     * ImportERPArticle, but requires exactly 13 columns and builds products with
     * fromCsvLineERPPrixStock.
     */
    public ImportOperationStatus ImportERPPrixStock(){
        long startTs  = Calendar.getInstance().getTimeInMillis();
        int importedProducts=0;
        int totalProducts=GetERPCSVCount();
        this.result.setTotal(totalProducts);
        Product  currentProduct = null;
        if(totalProducts>0) {
            try {
                final TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
                try {
                    dal.BeginBatchImport();
                    // Existing price/stock rows are deleted inside the batch before any row is
                    // read.
                    dal.deleteAllPrixStocks();
                    InputStream is = new FileInputStream(assetName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),262144);
                    CSVReader cvsReader = new CSVReader(reader, ',', '"');
                    String[] nextLine;
                    while ((nextLine = readNextOrEndBatch(cvsReader, dal)) != null) {
                        if (nextLine.length != 13) {
                            Log.e("PRIXSTOCK.CSV", nextLine.length + " CSV Line Error (does not contain 13 cols) : " + nextLine.length);
                        } else {
                            if (driver.isCancelled()) {
                                cvsReader.close();
                                reader.close();
                                is.close();
                                dal.EndBatchImport();
                                long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
                                this.result.setTime((int) (ts / 1000));
                                this.result.setSucceded(importedProducts);
                                return this.result;
                            }
                            String sku = nextLine[0];
                            if (sku != null
                                    && sku.length() > 0) {
                                importedProducts += 1;
                                if (currentProduct != null && sku.compareTo(currentProduct.getSku()) != 0) {
                                    this.UpdateProductERPPrixStock(dal, currentProduct);
                                } else {
                                    // Reached on the first data row, while currentProduct is still
                                    // null, and on every row repeating the previous SKU.
                                    Log.i("ProductsImporter", "PRODUCT NULL: PAS D'IMPORT");
                                }
                                currentProduct = Product.fromCsvLineERPPrixStock(nextLine);
                            }
                        }
                        if (prg != null) {
                            prg.progressChanged(importedProducts * 100 / totalProducts);
                        }
                    }
                    // Writes the last buffered product, which the in-loop logic only writes when a
                    // different SKU follows.
                    if (currentProduct != null) {
                        Log.i("ProductsImporter", "UPDATE PRODUCT PRIX STOCK (last line) sku:" + currentProduct.getSku());
                        this.UpdateProductERPPrixStock(dal, currentProduct);
                    }
                    cvsReader.close();
                    reader.close();
                    is.close();
                    dal.EndBatchImport();
                } catch (InterruptedException e) {
                    Log.e("importing",e.getMessage());
                }
            } catch (IOException ex) {
                Log.e("importing", ex.getMessage());
            }
        }
        long ts = (Calendar.getInstance().getTimeInMillis() - startTs);
        this.result.setTime( (int) (ts/1000));
        this.result.setSucceded(importedProducts);
        return this.result ;
    }


}
