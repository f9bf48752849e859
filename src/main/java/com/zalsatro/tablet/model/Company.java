/*
 * Holds one customer or delivery-address record as plain string fields and builds it from a CSV
 * row already split into columns. Three static factories map column positions onto setters:
 * fromCsvLine for a short 21-column layout, fromCsvLineERPClient for the ERP customer export,
 * which returns null for codes starting with C999, and fromCsvLineERPAdrLiv for delivery-address
 * rows that fill only delivery fields. Each factory goes through the constructor, so a record
 * starts with status ORIGINAL and bank code DEFAULT before its columns are applied. Values are
 * stored exactly as read, with no trimming or parsing, and display writes a subset to the Android
 * log.
 */
package com.zalsatro.tablet.model;

import android.util.Log;

/**
 * Company (Client or ADRLiv)
 *
 */
public class Company extends CompanyBase {
	/**
	 * Tag under which display writes each of its log lines.
	 */
	private static final String LOG_TAG = "Company";
	/**
	 * Fields in this group have no access modifier, so they are package-private and other classes
	 * in this package can read or write them directly, bypassing the setters.
	 */
	String email; // Email ERP
	String name2; // Prénom et NOM de contact... Autre Nom

	String invoiceAddress1; // Nom/Adresse1
	String invoiceAddress2; // Nom2/Adresse2
	String city; // City
	String countryCode; // Pays
	String fax; // FAX
	String zipCode; // Code Postal
	String telex; // Tel 2
	String telephone; // Tel 1
	String family; // Catégorie Client
	String commercialCode; // Code Commercial/générique
	String customerApe; // (Code APE?)

	String siret; // SIRET | TVA
	String invoiceAddress3; // Adresse3
	String deliveryAddress1; // DELIV Adresse ADRLIV
	String deliveryAddress2; // DELIV Adresse2 ADRLIV
	String deliveryAddress3;

	private String deliveryName; // DELIV Nom ADRLIV
	private String deliveryName2; // DELIV Nom2 ADRLIV
	private String deliveryZip; // DELIV cp ADRLIV
	private String deliveryCity; // DELIV Ville ADRLIV
	private String deliveryCountry; // DELIV Pays ADRLIV
	private String deliveryTelephone; // DELIV Tel1 ADRLIV
	private String deliveryFax; // DELIV Fax ADRLIV
	private String deliveryContact; // DELIV Personne ADRLIV
	private String deliveryEmail; // DELIV Email ADRLIV
	private String shipmentInfo; // DELIV Information supplémentaire d'expédition ADRLIV


	/**
	 * ERP customer attributes that fromCsvLineERPClient fills from columns 12 to 48. Amounts,
	 * flags, coordinates and dates such as Balance, Blocked, Latitude or CreationDate are kept as
	 * the raw CSV text, so any caller doing arithmetic or comparisons must parse them first.
	 */
	private String PaymentTermsCode;
	private String InvoiceDiscCode;
	private String Blocked;
	private String PaymentMethodCode;
	private String Balance;
	private String BalanceDue;
	private String VATRegistrationNo;
	private String HomePage;
	private String PrimaryContactNo;
	private String NoShiptoAddresses;
	private String DefaultBankAccountCode;
	private String SalesOnTheWeb;
	private String CreationDate;
	private String Latitude;
	private String Longitude;
	private String State;
	private String DefaultShiptoAddress; // code du magasin
	private String AnalysisCode2;
	private String AnalysisCode3;
	private String TradeRegister;
	private String LegalForm;
	private String StockCapital;
	private String BankCode;
	private String BankCountryRegionCode ;
	private String bankIBAN;
	private  String bankSWIFT;
	private  String bankName;

	/**
	 * Further ERP values that fromCsvLineERPClient sets from columns 2, 7, 10, 11 and 52 to 60.
	 * The four order and action counts stay null unless the row has more than 60 columns.
	 */
	private  String searchName;
	private String contact;
	private String creditLimit;
	private String langCode;
	private String accountNo;
	private String origin;
	private String compta;
	private String comment;
	private String leadNumber; // numéro de piste
	private String orderCount1;
	private String orderCount2;
	private String actionCount1;
	private String actionCount2;
	// export,import status
	private CompanyStatus status;

	/**
	 * Every factory below calls this constructor, so each record starts with status ORIGINAL and
	 * bank code DEFAULT. fromCsvLineERPClient later overwrites the bank code from column 42, while
	 * the other two factories keep DEFAULT.
	 */
	public Company(String code)
	{
		// The code is handed to CompanyBase, which, directly or through its own supertypes,
		// supplies the getCode, getName and setName used in this class.
		super(code);
		setStatus(CompanyStatus.ORIGINAL);
        setBankCode("DEFAULT");
	}


	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getSiret() {
		return siret;
	}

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

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public String getCustomerApe() {
		return customerApe;
	}

	public void setCustomerApe(String customerApe) {
		this.customerApe = customerApe;
	}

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

	@Override
	public void display() {
		// Getters are concatenated straight into the message, so unset fields appear as the text
		// null instead of causing an error.
		Log.i(LOG_TAG, "Company:" + getName() +"/name2:"+ getName2()+ "/code:"+getCode()+ "/comm:" + getCommercialCode());
		CompanyStatus cs = getStatus();
		// setStatus accepts null, which CompanyStatus.fromInt returns for any value other than 1
		// or 2. This check keeps status() from being called on null.
		if (cs != null)
		{
			Log.i(LOG_TAG, "status:" + getStatus().status());
		}
		// Only this subset is logged; invoice addresses, bank details and most ERP fields are not
		// written.
		Log.i(LOG_TAG, "Delivery1:" + getDeliveryCity() + "/" + getDeliveryZip() + "/" + getDeliveryCountry());
		Log.i(LOG_TAG, "Delivery2:" + getDeliveryName() + "/" + getDeliveryName2() + "/" + getDeliveryContact());
		Log.i(LOG_TAG, "Delivery3:" + getDeliveryTelephone() + "/" + getDeliveryFax() + "/" + getDeliveryEmail());
		Log.i(LOG_TAG, "Origin:" + getOrigin());
		Log.i(LOG_TAG, "PaymentMethodCode:" + getPaymentMethodCode());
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
		VATRegistrationNo = vATRegistrationNo;
	}

	public String getHomePage() {
		return HomePage;
	}

	public void setHomePage(String homePage) {
		HomePage = homePage;
	}

	public String getPrimaryContactNo() {
		return PrimaryContactNo;
	}

	public void setPrimaryContactNo(String primaryContactNo) {
		PrimaryContactNo = primaryContactNo;
	}

	public String getNoShiptoAddresses() {
		return NoShiptoAddresses;
	}

	public void setNoShiptoAddresses(String noShiptoAddresses) {
		NoShiptoAddresses = noShiptoAddresses;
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
		CreationDate = creationDate;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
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

	public String getTradeRegister() {
		return TradeRegister;
	}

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

	/**
	 * The constructor calls this with DEFAULT, so the field is non-null right after construction
	 * unless a later call passes null.
	 */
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

	/**
	 * Builds a company from the short layout: column 0 is the code, and columns 1 to 20 fill the
	 * name, contact numbers, codes and the invoice and delivery address lines. The row must have
	 * at least 21 entries, otherwise an ArrayIndexOutOfBoundsException escapes. Status stays
	 * ORIGINAL and bank code stays DEFAULT, both from the constructor.
	 */
	public static Company fromCsvLine(String[] nextLine) {
		Company c = new Company(nextLine[0]);

		c.setName(nextLine[1]);// nom
		c.setFax(nextLine[2]);
		c.setSiret(nextLine[3]);
		c.setEmail(nextLine[4]);
		c.setZipCode(nextLine[5]); // cp
		// no 6 inutilisé
		c.setCommercialCode(nextLine[7]); // commercial
		c.setFamily(nextLine[8]);
		// no 9 inutilisé
		c.setCustomerApe(nextLine[10]); // 	PDG (code ape) no 10
        c.setCountryCode(nextLine[11]); // 11
		c.setTelephone(nextLine[12]); // tel1 12
		c.setTelex(nextLine[13]); // Tel2 13
		c.setCity(nextLine[14]); // ville 14
		c.setInvoiceAddress1(nextLine[15]); // Adresse 15
		c.setInvoiceAddress2(nextLine[16]); // Adresse2 16
		c.setInvoiceAddress3(nextLine[17]); // Adresse3 17
		c.setDeliveryAddress1(nextLine[18]); // Adresse 18
		c.setDeliveryAddress2(nextLine[19]); // Adresse2 19
		c.setDeliveryAddress3(nextLine[20]); // Adresse3 20

		// This layout has no second-name column, so name2 is set to an empty string to keep it
		// non-null.
		c.setName2("");
		return c;
	}


	/**
	 * Maps one row of the ERP customer export onto a new company, or returns null when the row is
	 * skipped, so callers must check for null before storing the result. The row must have at
	 * least 57 columns. Delivery name, city, contact and similar delivery fields stay null.
	 */
	public static Company fromCsvLineERPClient(String[] nextLine) {
		// skip client de type C999
		String codeClient = nextLine[0].substring(0, 4);
		if (codeClient.equals("C999")) {
			// The skip is logged under the tag SKIP, not LOG_TAG.
			Log.i("SKIP", codeClient + ": Client non importé");
			return null;
		}

		// import client
		Company c = new Company(nextLine[0]);

		c.setName(nextLine[1]); // NOM
		// Among the three factories, only this layout carries search name, contact, credit limit
		// and language code.
		c.setSearchName(nextLine[2]); // NOM DE RECHERCHE
		c.setName2(nextLine[3]); // NOM 2

		c.setInvoiceAddress1(nextLine[4]); // Adresse1
		c.setInvoiceAddress2(nextLine[5]); // Adresse2
		c.setCity(nextLine[6]); // ville

		c.setContact(nextLine[7]); // CONTACT
		c.setTelephone(nextLine[8]); // tel1
		c.setTelex(nextLine[9]); // tel2
		c.setCreditLimit(nextLine[10]); // LIMITE DE CRÉDIT
		c.setLangCode(nextLine[11]); // = CODE LANGUE
		c.setPaymentTermsCode(nextLine[12]); // = CODE CONDITION PMT
		c.setCommercialCode(nextLine[13]); // Ex:AP1
		c.setInvoiceDiscCode(nextLine[14]); // = CODE REMISE
		c.setCountryCode(nextLine[15]);
		c.setBlocked(nextLine[16]); // Ex:0
		c.setPaymentMethodCode(nextLine[17]);
		c.setBalance(nextLine[18]);
		c.setBalanceDue(nextLine[19]);

		c.setFax(nextLine[20]); // Fax
		c.setVATRegistrationNo(nextLine[21]); // = TVA
		c.setZipCode(nextLine[22]); // = ZIP
		c.setEmail(nextLine[23]); // email
		c.setHomePage(nextLine[24]); // site web
		c.setPrimaryContactNo(nextLine[25]); // = NO CONTACT PRINCIPAL
		c.setNoShiptoAddresses(nextLine[26]); // = NO ADRESSE LIV
		c.setDefaultBankAccountCode(nextLine[27]); // = CODE BANQUE PAR DEFAUT
		c.setSalesOnTheWeb(nextLine[28]); // = VENTE DU WEB
		c.setCreationDate(nextLine[29]); // = DATE CRÉATION
		c.setLatitude(nextLine[30]); // = LATITUDE
		c.setLongitude(nextLine[31]); // = LONGUITUDE
		c.setState(nextLine[32]); // = PROIN STATE
		// Here SIRET has its own column 33, separate from VATRegistrationNo at column 21, whereas
		// fromCsvLine takes siret from column 3.
		c.setSiret(nextLine[33]); // SIRET
		c.setDefaultShiptoAddress(nextLine[34]); // = CODE MAGASIN
		c.setFamily(nextLine[35]);
		c.setAnalysisCode2(nextLine[36]); //  AnalysisCode2
		c.setAnalysisCode3(nextLine[37]); //  AnalysisCode3
		c.setTradeRegister(nextLine[38]); //  TradeRegister
		c.setCustomerApe(nextLine[39]); //  CustomerApe
		c.setLegalForm(nextLine[40]); //  LegalForm
		c.setStockCapital(nextLine[41]); //  StockCapital
		// Replaces the DEFAULT bank code set by the constructor, even when the column is empty.
		c.setBankCode(nextLine[42]);// 42
		c.setBankName(nextLine[43]);// 43
		// Columns 44 and 45 are not read; the bank country is taken from column 46.
		c.setBankCountryRegionCode(nextLine[46]); // 46
		c.setBankIBAN(nextLine[47]); //  bankIBAN 47
		c.setBankSWIFT(nextLine[48]); //  bankSWIFT 48

		// Columns 49 and 50 are not read; reading resumes at column 51.
		c.setShipmentInfo(nextLine[51]); // shipmentInfo 51
		c.setAccountNo(nextLine[52]); // AccountNo 52
		c.setOrigin(nextLine[53]); // origin 53
		c.setCompta(nextLine[54]); // compta 54
		c.setComment(nextLine[55]); // Comment 55
		c.setLeadNumber(nextLine[56]); // 56;


		// The check guarantees that indexes 57 to 60 exist. A 61-column row fills all four counts,
		// while a row of 57 to 60 columns leaves all four null, even if some of those columns are
		// present.
		if (nextLine.length > 60) {
			c.setOrderCount1(nextLine[57]); // 57;
			c.setOrderCount2(nextLine[58]); // 58;
			c.setActionCount1(nextLine[59]); // 59;
			c.setActionCount2(nextLine[60]); // 60;
		}

		// This export has no third invoice line and no delivery address, so these fields are set
		// to empty strings rather than left null.
		c.setInvoiceAddress3(""); // Adresse3
		c.setDeliveryAddress1(""); // Adresse
		c.setDeliveryAddress2(""); // Adresse2
		c.setDeliveryAddress3(""); // Adresse3

		c.setStatus(CompanyStatus.ORIGINAL);
		return c;
	}

	/**
	 * Maps one delivery-address row, at least 13 columns wide, onto a new company keyed by column
	 * 0. Column 1 is not read, and there is no C999 filter here. Only the code and delivery fields
	 * are filled: the inherited name and the invoice fields are never set, while status ORIGINAL
	 * and bank code DEFAULT come from the constructor.
	 */
	public static Company fromCsvLineERPAdrLiv(String[] nextLine) {
		// import ADRLIV
		Company c = new Company(nextLine[0]);

		// The delivery name goes to deliveryName, not to the inherited name, which this factory
		// leaves untouched.
		c.setDeliveryName(nextLine[2]); // NOM
		c.setDeliveryName2(nextLine[3]); // NOM 2
		c.setDeliveryAddress1(nextLine[4]); // Adresse1	
		c.setDeliveryAddress2(nextLine[5]); // Adresse2		
		c.setDeliveryCity(nextLine[6]); // ville	
		c.setDeliveryContact(nextLine[7]); // Contact
		c.setDeliveryTelephone(nextLine[8]); // tel	
		c.setDeliveryCountry(nextLine[9]); // Pays	
		c.setDeliveryFax(nextLine[10]); // fax
		c.setDeliveryZip(nextLine[11]);//cp	
		c.setDeliveryEmail(nextLine[12]);// email											

		// This layout has no third delivery line, so it is set to an empty string instead of null.
		c.setDeliveryAddress3(""); // Adresse3
		return c;
	}

	/**
	 * @return the status
	 */
	public CompanyStatus getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(CompanyStatus status) {
		this.status = status;
	}

	/**
	 * @return the shipmentInfo
	 */
	public String getShipmentInfo() {
		return shipmentInfo;
	}

	/**
	 * @param shipmentInfo
	 *            the shipmentInfo to set
	 */
	public void setShipmentInfo(String shipmentInfo) {
		this.shipmentInfo = shipmentInfo;
	}

	public String getDeliveryZip() {
		return deliveryZip;
	}

	public void setDeliveryZip(String deliveryZip) {
		this.deliveryZip = deliveryZip;
	}

	public String getDeliveryContact() {
		return deliveryContact;
	}

	public void setDeliveryContact(String deliveryContact) {
		this.deliveryContact = deliveryContact;
	}

	public String getDeliveryCity() {
		return deliveryCity;
	}

	public void setDeliveryCity(String deliveryCity) {
		this.deliveryCity = deliveryCity;
	}

	public String getDeliveryTelephone() {
		return deliveryTelephone;
	}

	public void setDeliveryTelephone(String deliveryTelephone) {
		this.deliveryTelephone = deliveryTelephone;
	}

	public String getDeliveryFax() {
		return deliveryFax;
	}

	public void setDeliveryFax(String deliveryFax) {
		this.deliveryFax = deliveryFax;
	}

	public String getDeliveryEmail() {
		return deliveryEmail;
	}

	public void setDeliveryEmail(String deliveryEmail) {
		this.deliveryEmail = deliveryEmail;
	}

	public String getDeliveryCountry() {
		return deliveryCountry;
	}

	public void setDeliveryCountry(String deliveryCountry) {
		this.deliveryCountry = deliveryCountry;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryName2() {
		return deliveryName2;
	}

	public void setDeliveryName2(String deliveryName2) {
		this.deliveryName2 = deliveryName2;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(String creditLimit) {
		this.creditLimit = creditLimit;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}


	public String getCompta() {
		return compta;
	}

	public void setCompta(String compta) {
		this.compta = compta;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getLeadNumber() {
		return leadNumber;
	}

	public void setLeadNumber(String leadNumber) {
		this.leadNumber = leadNumber;
	}

	public String getOrderCount1() {
		return orderCount1;
	}

	public void setOrderCount1(String orderCount1) {
		this.orderCount1 = orderCount1;
	}

	public String getOrderCount2() {
		return orderCount2;
	}

	public void setOrderCount2(String orderCount2) {
		this.orderCount2 = orderCount2;
	}

	public String getActionCount1() {
		return actionCount1;
	}

	public void setActionCount1(String actionCount1) {
		this.actionCount1 = actionCount1;
	}

	public String getActionCount2() {
		return actionCount2;
	}

	public void setActionCount2(String actionCount2) {
		this.actionCount2 = actionCount2;
	}
}
