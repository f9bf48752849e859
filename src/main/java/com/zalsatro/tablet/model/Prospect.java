/*
 * Holds one sales prospect's company, contact, address, bank and accounting details as plain
 * fields on top of ProspectBase, and builds one from a split CSV row. The constructor fixes the
 * starting status and bank code. fromCsvLineERPClient then maps fixed column positions into
 * setters and sets most unread fields to empty strings. Several contact accessors keep their
 * values in fields named for delivery data. getReferenceCode turns the stored reference label into
 * a code by matching positions across two string-array resources, so it needs an Android Context.
 */
package com.zalsatro.tablet.model;

import android.content.Context;
import android.util.Log;

import com.zalsatro.tablet.R;

/**
 * The name and code live in ProspectBase (given to its constructor and set through setName); this
 * class adds every other attribute as an independently settable field, and no setter validates or
 * converts its input.
 */
public class Prospect extends ProspectBase {
    private static final String LOG_TAG="Prospect";
    private String fax;
    private String siret;
    private String email;
    private String zipCode;
    private String commercialCode;
    private String family;
    private String searchName;
    private String customerApe;
    private String countryCode;
    private String telephone;
    private String telex;
    private String name2;
    private String city;

    private String invoiceAddress1;
    private String invoiceAddress2;
    private String invoiceAddress3;

    private String deliveryAddress1;
    private String deliveryAddress2;
    private String deliveryAddress3;
    private String PaymentTermsCode;
    private String InvoiceDiscCode;
    private String Blocked;
    private String PaymentMethodCode;
    private String Balance;
    private String BalanceDue;
    private String LegalForm;
    private String StockCapital;
    private String bankName;
    private String bankIBAN;
    private String bankSWIFT;
    /**
     * Starts as ORIGINAL from the constructor; the CSV factory sets it to ORIGINAL again, and only
     * setStatus changes it afterwards.
     */
    private CompanyStatus status;
    private String shipmentInfo;
    private String contact;
    private String creditLimit;
    private String langCode;
    private String accountNo;
    private String origin;
    private String reference;
    private String temperature;
    private String potential;
    private String compta;
    private String comment;
    /**
     * Numeric values kept apart from the string temperature and potential fields; the CSV factory
     * sets neither, so for parsed prospects they stay 0 until their setters are called.
     */
    private int prospectState;
    private int prospectPotential;

    /**
     * deliveryContact, deliveryTelephone, deliveryEmail, deliveryName and deliveryName2 below are
     * read and written through the salutation, cellular, job title, first name and last name
     * accessors, not through accessors of their own names.
     */
    private String deliveryZip;
    private String deliveryContact;
    private String deliveryCity;
    private String deliveryTelephone;
    private String deliveryFax;
    private String deliveryEmail;
    private String deliveryCountry;
    private String deliveryName;
    private String deliveryName2;

    private String TradeRegister;
    private String SalesOnTheWeb;

    private String HomePage;
    private String VATRegistrationNo;
    private String PrimaryContactNo;
    private String NoShiptoAddresses;
    private String DefaultBankAccountCode;
    private String BankCode;
    private String BankCountryRegionCode;



    private String Latitude;
    private String Longitude;
    private String State;
    private String DefaultShiptoAddress;
    private String AnalysisCode2;
    private String AnalysisCode3;
    private String CreationDate;

    /**
     * Every prospect starts as ORIGINAL with bank code "DEFAULT"; fromCsvLineERPClient later
     * replaces that bank code with an empty string. Both setters run during construction, so a
     * subclass overriding setStatus or setBankCode would see them called before its own fields are
     * initialised.
     */
    public Prospect(String code) {
        super(code);
        setStatus(CompanyStatus.ORIGINAL);
        setBankCode("DEFAULT");
    }

    /**
     * Writes four info-level log lines, each prefixed with the name, mixing inherited values
     * (name, code) with this class's fields; it returns nothing and changes no state.
     */
    @Override
    public void display() {
        Log.i(LOG_TAG,"Prospect:"+getName()+"/name2:"+getName2()+"/code:"+getCode()+"/comm:"+getCommercialCode()+"/Adr:"+getZipCode()+" " +getCity()+"/Origin:"+getOrigin()+"/ref:"+getReference());
        Log.i(LOG_TAG,"Prospect:"+getName()+"/first:"+getFirstName()+"/last:"+getLastName()+"/interet(temperature):"+getTemperature()+"/potential:"+getPotential());
        Log.i(LOG_TAG,"Prospect:"+getName()+"/comment:"+getComment()+"/lang:"+ getLangCode()+"/vente internet:"+getSalesOnTheWeb());
        Log.i(LOG_TAG,"Prospect:"+getName()+"/cell:"+getCellular()+"/salut:"+ getSalutation()+"/fonction:"+getJobTitle()+"/ref:"+getReference());
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getSiret() { return siret; }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCommercialCode() {
        return commercialCode;
    }

    public void setCommercialCode(String commercialCode) {
        this.commercialCode = commercialCode;
    }

    public String getFamily() { return family; }

    public void setFamily(String family) { this.family = family; }

    public String getCustomerApe() { return customerApe; }

    public void setCustomerApe(String customerApe) { this.customerApe = customerApe; }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTelex() {
        return telex;
    }

    public void setTelex(String telex) {
        this.telex = telex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getInvoiceAddress1() {
        return invoiceAddress1;
    }

    public void setInvoiceAddress1(String invoiceAddress1) {
        this.invoiceAddress1 = invoiceAddress1;
    }

    public String getInvoiceAddress2() {
        return invoiceAddress2;
    }

    public void setInvoiceAddress2(String invoiceAddress2) {
        this.invoiceAddress2 = invoiceAddress2;
    }

    public String getInvoiceAddress3() {
        return invoiceAddress3;
    }

    public void setInvoiceAddress3(String invoiceAddress3) {
        this.invoiceAddress3 = invoiceAddress3;
    }

    public String getDeliveryAddress1() {
        return deliveryAddress1;
    }

    public void setDeliveryAddress1(String deliveryAddress1) {
        this.deliveryAddress1 = deliveryAddress1;
    }

    public String getDeliveryAddress2() {
        return deliveryAddress2;
    }

    public void setDeliveryAddress2(String deliveryAddress2) {
        this.deliveryAddress2 = deliveryAddress2;
    }

    public String getDeliveryAddress3() {
        return deliveryAddress3;
    }

    public void setDeliveryAddress3(String deliveryAddress3) {
        this.deliveryAddress3 = deliveryAddress3;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getPaymentTermsCode() {
        return PaymentTermsCode;
    }

    public void setPaymentTermsCode(String paymentTermsCode) {
        PaymentTermsCode = paymentTermsCode;
    }

    public String getInvoiceDiscCode() {
        return InvoiceDiscCode;
    }

    public void setInvoiceDiscCode(String invoiceDiscCode) {
        InvoiceDiscCode = invoiceDiscCode;
    }

    public String getBlocked() {
        return Blocked;
    }

    public void setBlocked(String blocked) {
        Blocked = blocked;
    }

    public String getPaymentMethodCode() {
        return PaymentMethodCode;
    }

    public void setPaymentMethodCode(String paymentMethodCode) {
        PaymentMethodCode = paymentMethodCode;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getBalanceDue() {
        return BalanceDue;
    }

    public void setBalanceDue(String balanceDue) {
        BalanceDue = balanceDue;
    }

    public String getVATRegistrationNo() {
        return VATRegistrationNo;
    }

    public void setVATRegistrationNo(String vATRegistrationNo) {
        this.VATRegistrationNo = vATRegistrationNo;
    }

    public String getHomePage() {
        return HomePage;
    }

    public void setHomePage(String homePage) {
        this.HomePage = homePage;
    }

    public String getPrimaryContactNo() {
        return PrimaryContactNo;
    }

    public void setPrimaryContactNo(String primaryContactNo) {
        this.PrimaryContactNo = primaryContactNo;
    }

    public String getNoShiptoAddresses() {
        return NoShiptoAddresses;
    }

    public void setNoShiptoAddresses(String noShiptoAddresses) {
        this.NoShiptoAddresses = noShiptoAddresses;
    }

    public String getDefaultBankAccountCode() {
        return DefaultBankAccountCode;
    }

    public void setDefaultBankAccountCode(String defaultBankAccountCode) {
        DefaultBankAccountCode = defaultBankAccountCode;
    }

    public String getSalesOnTheWeb() {
        return SalesOnTheWeb;
    }

    public void setSalesOnTheWeb(String salesOnTheWeb) {
        SalesOnTheWeb = salesOnTheWeb;
    }

    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        this.CreationDate = creationDate;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }
    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        this.Longitude = longitude;
    }
    public String getState() {
        return State;
    }

    public void setState(String state) {
        this.State = state;
    }

    public String getDefaultShiptoAddress() {
        return DefaultShiptoAddress;
    }

    public void setDefaultShiptoAddress(String defaultShiptoAddress) {
        DefaultShiptoAddress = defaultShiptoAddress;
    }

    public String getAnalysisCode2() {
        return AnalysisCode2;
    }

    public void setAnalysisCode2(String analysisCode2) {
        AnalysisCode2 = analysisCode2;
    }

    public String getAnalysisCode3() {
        return AnalysisCode3;
    }

    public void setAnalysisCode3(String analysisCode3) {
        AnalysisCode3 = analysisCode3;
    }

    public String getTradeRegister() { return TradeRegister; }

    public void setTradeRegister(String tradeRegister) {
        TradeRegister = tradeRegister;
    }

    public String getLegalForm() {
        return LegalForm;
    }

    public void setLegalForm(String legalForm) {
        LegalForm = legalForm;
    }

    public String getStockCapital() {
        return StockCapital;
    }

    public void setStockCapital(String stockCapital) {
        StockCapital = stockCapital;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String code) {
        this.BankCode = code;
    }

    public String getBankCountryRegionCode() {
        return BankCountryRegionCode;
    }

    public void setBankCountryRegionCode(String countryRegionCode) {
        this.BankCountryRegionCode = countryRegionCode;
    }


    public String getBankSWIFT() {
        return bankSWIFT;
    }

    public void setBankSWIFT(String bankSWIFT) {
        this.bankSWIFT = bankSWIFT;
    }

    public String getBankIBAN() {
        return bankIBAN;
    }

    public void setBankIBAN(String bankIBAN) {
        this.bankIBAN = bankIBAN;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public CompanyStatus getStatus() {
        return status;
    }

    public void setStatus(CompanyStatus status) {
        this.status = status;
    }

    public String getShipmentInfo() { return shipmentInfo; }

    public void setShipmentInfo(String shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public String getDeliveryZip() {
        return deliveryZip;
    }

    public void setDeliveryZip(String deliveryZip) {
        this.deliveryZip = deliveryZip;
    }

    /**
     * The salutation is stored in the deliveryContact field.
     */
    public String getSalutation() {
        return deliveryContact;
    }
    public void setSalutation(String deliveryContact) {
        this.deliveryContact = deliveryContact;
    }

    public String getDeliveryCity() {
        return deliveryCity;
    }
    public void setDeliveryCity(String deliveryCity) {
        this.deliveryCity = deliveryCity;
    }

    /**
     * The cellular number is stored in the deliveryTelephone field.
     */
    public String getCellular() {
        return deliveryTelephone;
    }
    public void setCellular(String cellular) {
        this.deliveryTelephone = cellular;
    }

    public String getDeliveryFax() {
        return deliveryFax;
    }

    public void setDeliveryFax(String deliveryFax) {
        this.deliveryFax = deliveryFax;
    }

    /**
     * The job title is stored in the deliveryEmail field.
     */
    public String getJobTitle() {
        return deliveryEmail;
    }
    public void setJobTitle(String deliveryEmail) {
        this.deliveryEmail = deliveryEmail;
    }

    public String getDeliveryCountry() {
        return deliveryCountry;
    }
    public void setDeliveryCountry(String deliveryCountry) {
        this.deliveryCountry = deliveryCountry;
    }

    /**
     * The first name is stored in the deliveryName field.
     */
    public String getFirstName() {
        return deliveryName;
    }
    public void setFirstName(String deliveryName) {
        this.deliveryName = deliveryName;
    }

    /**
     * The last name is stored in the deliveryName2 field.
     */
    public String getLastName() {
        return deliveryName2;
    }
    public void setLastName(String deliveryName2) {
        this.deliveryName2 = deliveryName2;
    }

    public String getSearchName() { return searchName; }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getContact() { return contact; }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCreditLimit() { return creditLimit; }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public String getLangCode() { return langCode; }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getAccountNo() { return accountNo; }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getOrigin() { return origin; }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getCompta() { return compta; }

    public void setCompta(String compta) {
        this.compta = compta;
    }

    public String getComment() { return comment; }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getProspectState() {
        return prospectState;
    }

    public void setProspectState(int prospectState ) {
        this.prospectState = prospectState;
    }

    public int getProspectPotential() {
        return prospectPotential;
    }

    public void setProspectPotential(int prospectPotential ) {
        this.prospectPotential = prospectPotential;
    }

    public String getReference() { return reference;  }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getPotential() {
        return potential;
    }

    public void setPotential(String potential) {
        this.potential = potential;
    }

    /**
     * Builds a prospect from one split CSV row by fixed column positions: column 0 is the code,
     * and column 2 is the name. It returns null when column 2 is empty. The row needs at least 31
     * entries, because index 30 is read, and column 2 must be non-null, or the array access or the
     * length() call throws. Columns 1, 26 and 27 are never read.
     */
    public static Prospect fromCsvLineERPClient(String[] nextLine) {
        Prospect c=null;

        if (nextLine[2].length() > 0) {
            c = new Prospect(nextLine[0]);
            c.setName(nextLine[2]);
            c.setName2(nextLine[3]);
            c.setInvoiceAddress1(nextLine[4]);
            c.setInvoiceAddress2(nextLine[5]);
            c.setCity(nextLine[6]);
            c.setZipCode(nextLine[7]);
            c.setCountryCode(nextLine[8]);
            c.setCommercialCode(nextLine[9]);
            c.setTelephone(nextLine[10]);
            c.setFax(nextLine[11]);
            c.setCellular(nextLine[12]);
            c.setEmail(nextLine[13]);
            c.setHomePage(nextLine[14]);
            // Contact joins first and last name with one space: columns "A" and "B" give "A B",
            // and two empty columns give a single space.
            c.setContact(nextLine[15]+" " + nextLine[16]);
            c.setFirstName(nextLine[15]);
            c.setLastName(nextLine[16]);
            c.setJobTitle(nextLine[17]);
            c.setSalutation(nextLine[18]);
            c.setLatitude(nextLine[19]);
            c.setLongitude(nextLine[20]);
            c.setState(nextLine[21]);
            c.setOrigin(nextLine[22]);
            c.setReference(nextLine[23]);
            c.setTemperature(nextLine[24]);
            c.setPotential(nextLine[25]);
            // Column 28 holds the comment; columns 26 and 27 are skipped.
            c.setComment(nextLine[28]);
            c.setLangCode(nextLine[29]);
            c.setSalesOnTheWeb(nextLine[30]);
            // Attributes with no CSV column are set to empty strings rather than left null. Telex
            // and the delivery zip, city, fax and country are not in this list, so they stay null
            // on a parsed prospect.
            c.setCreditLimit("");
            c.setPaymentTermsCode("");
            c.setPrimaryContactNo("");
            c.setInvoiceDiscCode("");
            c.setNoShiptoAddresses("");
            c.setDefaultBankAccountCode("");
            c.setBlocked("");
            c.setPaymentMethodCode("");
            c.setBalance("");
            c.setBalanceDue("");
            c.setSiret("");
            c.setDefaultShiptoAddress("");
            c.setVATRegistrationNo("");
            c.setCreationDate("");
            c.setSearchName("");
            c.setFamily("");
            c.setAnalysisCode2("");
            c.setAnalysisCode3("");
            c.setTradeRegister("");
            c.setCustomerApe("");
            c.setLegalForm("");
            c.setStockCapital("");
            // Overwrites the "DEFAULT" bank code that the constructor assigned.
            c.setBankCode("");
            c.setBankName("");
            c.setBankCountryRegionCode("");
            c.setBankIBAN("");
            c.setBankSWIFT("");
            c.setShipmentInfo("");
            c.setAccountNo("");
            c.setCompta("");
            c.setInvoiceAddress3("");
            c.setDeliveryAddress1("");
            c.setDeliveryAddress2("");
            c.setDeliveryAddress3("");

            // Repeats the ORIGINAL status already set by the constructor, after all other setters
            // have run.
            c.setStatus(CompanyStatus.ORIGINAL);
            // For each of three specific codes, every raw column is logged with its index, then
            // the parsed prospect is logged through display().
            if ("CT15360".equals(c.getCode())) {
                for (int i=0; i<nextLine.length;i++) Log.i(LOG_TAG,i +": "+ nextLine[i]);
                c.display();
            }
            if ("CT00007".equals(c.getCode())) {
                for (int i=0; i<nextLine.length;i++) Log.i(LOG_TAG,i +": "+ nextLine[i]);
                c.display();
            }
            if ("CT15677".equals(c.getCode())) {
                for (int i=0; i<nextLine.length;i++) Log.i(LOG_TAG,i +": "+ nextLine[i]);
                c.display();
            }

        }
        // Null when the name column was empty, so callers must check the result before using it.
        return c;
    }

    /**
     * Maps the stored reference label to its code through two parallel string-array resources. It
     * reads both arrays on each call and changes no state.
     */
    public String getReferenceCode(Context ctx){
        int i=0;
        //look for this reference in array of references
        Log.i(LOG_TAG,"getReferenceCode: "+ this.getReference());
        // i counts labels until one equals the stored reference, and the loop breaks with i at
        // that position. A null reference matches no label, because equals is called on the label.
        for (String reference : ctx.getResources().getStringArray(R.array.customer_stat1)) {
            if(reference.equals(this.getReference())){
                Log.i(LOG_TAG,"getReferenceCode FOUND at index: "+i);
                break;
            }
            i++;
        }
        // The code array is read at the same index, so both resources must list labels and codes
        // in matching order. For example, a reference equal to the third label leaves i = 2 and
        // returns the third code. The reference is expected to be one of the labels; otherwise i
        // ends at the label count.
        String[] arrCode= (ctx.getResources().getStringArray(R.array.customer_stat1_code));

        String Code=arrCode[i];
        Log.i(LOG_TAG,"getReferenceCode: "+Code);
        return Code;
    }
}
