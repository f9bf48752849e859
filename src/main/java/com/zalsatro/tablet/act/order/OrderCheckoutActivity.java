/*
 * Lets a user review an existing order, set its delivery date or week, delivery fee, payment
 * method, order type, origin and two comments, then save and validate it, optionally after
 * capturing a signature. onCreate takes the order id from saved state or the launching intent,
 * makes sure the order has a reference number, and then updateUI fills the form from the database.
 * The Save menu item writes the form back through updateOrder, then either opens the signature
 * dialog or calls finalizeOrder at once; the dialog's own Save button calls finalizeOrder later.
 * The field deliveryDateFormat is shared by updateUI, the date picker dialog and updateOrder, and
 * mySigDialog is shared by onClick, finalizeOrder and clearBitmap.
 */
package com.zalsatro.tablet.act.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsatro.tablet.CECTabletApp;
import com.zalsatro.tablet.DGUtil;
import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.Cart;
import com.zalsatro.tablet.model.CartItem;
import com.zalsatro.tablet.model.Company;
import com.zalsatro.tablet.model.Login;
import com.zalsatro.tablet.model.Order;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.PermanentStorageService;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * One object handles both menu clicks and button clicks; onClick dispatches by view id, so buttons
 * on the page and buttons in the signature dialog all end up in the same switch.
 */
public class OrderCheckoutActivity extends Activity implements 
MenuItem.OnMenuItemClickListener, View.OnClickListener {
	
	private static String LOG_TAG = "OrderCheckoutActivity";
	/**
	 * The value -1 means no order; onCreate starts OrderActivity and finishes when no id could be
	 * found.
	 */
	long orderId = -1;
	/**
	 * Tells how the text in editDeliveryDate is to be read: 0 means a date formatted by
	 * DateFormat.getDateInstance(), 1 means "S" followed by a week number such as "S23".
	 * updateOrder parses the field by this value, and the picker dialog uses it to preset itself.
	 */
	private int deliveryDateFormat = 1; //0:date 1:week
	/**
	 * Non-null only while the signature dialog is open; finalizeOrder reads the signature view
	 * from it, and the btnCancel and btnSave branches of onClick set it back to null.
	 */
	AlertDialog mySigDialog = null;
	/**
	 * swapSignaturePanel turns scrolling off while the page's signature panel is visible and back
	 * on when it is hidden.
	 */
	LockableScrollView lockscrollview;

	@Override
	protected void onStart()
	{
	    super.onStart();
	    // The Flurry event is sent only when DGUtil reports that the app is not running on an
	    // emulator.
	    if( ! DGUtil.isEmulator() )
	    	FlurryAgent.logEvent("OrderCheckout");

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_checkout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Creates the static stroke paint before any OrderSignatureView is drawn, because its
		// onDraw and touch_up use mPaint.
		initSignaturePaintSurface();
		
		
		// Saved state wins over the intent extras, so a recreated activity keeps the order it was
		// showing.
		if (savedInstanceState != null && savedInstanceState.containsKey("_ORDER_ID")) 
			orderId = savedInstanceState.getLong("_ORDER_ID");
		else {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				if (b.containsKey("_ORDER_ID")) 
					orderId =  b.getLong("_ORDER_ID");
			}
		}
		if (orderId==-1) {
			Intent i = new Intent(this, OrderActivity.class);
        	startActivity(i);
        	finish();
		}
		
		// The page's Show signature and Clear buttons both go to onClick.
		View l = findViewById(R.id.btnShowSignature);
		l.setOnClickListener(this);
		l = findViewById(R.id.btnClear);
		l.setOnClickListener(this);
		
		lockscrollview = (LockableScrollView) findViewById(R.id.lockablescroll);
		
		// The reference number is assigned before updateUI, so fillOrderHeaderSummary shows the
		// generated value; when it cannot be assigned the activity is finished.
		if (! updateOrderRefNumber() )
			finish();
		updateUI();
	}
	
	/**
	 * Static and shared by every OrderSignatureView: onDraw strokes the live path with it and
	 * touch_up commits finished strokes with it.
	 */
	private static Paint        mPaint;
	
	
	/**
	 * Configures a white, 4-pixel, anti-aliased stroke with round joins and caps, so the curves
	 * drawn by touch_move look smooth.
	 */
	private void initSignaturePaintSurface()
	{
	    mPaint = new Paint();
	    mPaint.setAntiAlias(true);
	    mPaint.setDither(true);
	    mPaint.setColor(0xFFFFFFFF);
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setStrokeJoin(Paint.Join.ROUND);
	    mPaint.setStrokeCap(Paint.Cap.ROUND);
	    mPaint.setStrokeWidth(4);
	}

	/**
	 * The btnSave branch closes the dialog, sets RESULT_FIRST_USER and returns to OrderActivity
	 * only when finalizeOrder succeeds; on failure the dialog stays open so the user can try again
	 * or cancel.
	 */
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.btnShowSignature:
	    	swapSignaturePanel();
	    	break;
	    case R.id.btnClear:
	    	clearBitmap();
	    	break;
	    case R.id.btnCancel:
	    	mySigDialog.dismiss(); //Close signature dialog
	    	mySigDialog = null;
	    	break;
	    case R.id.btnSave:
			if ( finalizeOrder()) {
				
				mySigDialog.dismiss(); //Close signature dialog
		    	mySigDialog = null;
		    	setResult(RESULT_FIRST_USER);
				finish();
				startActivity(new Intent(this, OrderActivity.class));
				
			}
	    	break;
	    
	    default:
	        // Any other id is only logged and nothing else happens.
	        Log.w("a", "No listener");
	       break;
	    }
	}
	
	/**
	 * Showing the panel also scrolls to the bottom and locks scrolling; hiding it unlocks
	 * scrolling again.
	 */
	private void swapSignaturePanel() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llSignature);
		if (ll.getVisibility() == View.VISIBLE) {
			ll.setVisibility(View.GONE);
			lockscrollview.setIsScrollable(true);
		}
		else {
			ll.setVisibility(View.VISIBLE);
			jumpToBottom();
			lockscrollview.setIsScrollable(false);
		}
	}

	private void jumpToBottom() {
		 // The scroll is posted rather than run at once so it happens after the panel that just
		 // became visible has been laid out and the bottom includes it.
		 lockscrollview.post(new Runnable() { 
	            public void run() { 
	            	lockscrollview.fullScroll(ScrollView.FOCUS_DOWN); 
	            } 
	        }); 

    } 

	/**
	** Save the activity state
	*/

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the order id so that onCreate and onRestoreInstanceState get the same order after
		// the activity is recreated.
		outState.putLong("_ORDER_ID", orderId);		
	}
	/**
	 * Restore the activity state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("_ORDER_ID"))
				orderId = savedInstanceState.getLong("_ORDER_ID");
		}
	}
	
	/**
	 * Load items to be displayed
	 */
	private void updateUI() {
		// Reads the order and its customer company, then fills the header summary, the delivery
		// date field, the spinners and the comment fields; when the order is not found the form is
		// left as the layout defines it.
		TabletSocadisSqliteDAL dal =  TabletSocadisSqliteDAL.getInstance();
		Log.i(LOG_TAG, "updateUI");
		Order order = dal.getOrder(orderId);
		if (order!=null) {
			order.display();
			Company company = dal.getCompany(order.getCustomerCode());
			// On affiche des  statistiques globales
			fillOrderHeaderSummary(order);
			
			//Date d'expédition
			DateFormat df = DateFormat.getDateInstance();
			String deliveryDate;
			Calendar cal = new GregorianCalendar();
			
			// Chooses the shown delivery value by priority: a stored shipping date (format 0),
			// else a stored week string (format 1), else the current week, so an order with
			// neither in week 23 shows "S23".
			if (order.getShippingDate() != null) { 
				cal.setTime(order.getShippingDate());
				deliveryDate = df.format(cal.getTime());
				deliveryDateFormat = 0;
				
				
			}
			else if (order.getShippingWeek() != null)  {
				deliveryDate = order.getShippingWeek();
				deliveryDateFormat = 1;
				
			} 
			else {
				
				cal.setTime(new Date());
				GregorianCalendar cal2 = new GregorianCalendar();
				
				int weekNo = cal2.get(Calendar.WEEK_OF_YEAR);
				deliveryDateFormat = 1;
				deliveryDate = "S" + Integer.toString(weekNo);
			}
			
			// The field takes no keyboard focus on touch; tapping it opens the date or week picker
			// instead, which is the only way the field changes.
			final EditText edit =  (EditText) findViewById(R.id.editDeliveryDate);
			edit.setClickable(true);
			edit.setFocusableInTouchMode(false);
			edit.setText(deliveryDate);
			edit.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // Perform action on click
	            	if (v == edit)
	            		showDatePickerDialog();
	            }
	        });
			
			//Délai de livraison
			Spinner spinner = (Spinner)findViewById(R.id.spinnerFee);
			// Fee, payment method and order type are stored as spinner positions, so the stored
			// integer is used directly as the selection index.
			spinner.setSelection(order.getDeliveryFee());
			
			//Mode de paiement
			spinner = (Spinner)findViewById(R.id.SpinnerPayment);
			spinner.setSelection(order.getPayMethod());
			TextView tvc = (TextView)findViewById(R.id.TextViewPayment);
			
			String paymentTerms = company != null ? company.getPaymentTermsCode() : null;
			String paymentMethod = company != null ? company.getPaymentMethodCode() : null;

			// When the customer's stored payment method and terms match an entry, the pair is
			// shown as fixed text and the spinner is hidden but still set to the matching
			// position, because updateOrder reads the hidden spinner's position when saving.
			int index = getPaymentCodeFromTermsAndMethod(paymentMethod, paymentTerms);
			
			if (index<0) {
				tvc.setVisibility(View.GONE);
				spinner.setVisibility(View.VISIBLE);
			}
			else {				
				tvc.setText(paymentMethod + " / " + paymentTerms);
				tvc.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
				spinner.setSelection(index);
			}
			
			//Type de commande
			spinner = (Spinner)findViewById(R.id.SpinnerInvoiceQuote);
			int ordertype = order.getQuoteType();
			spinner.setSelection(ordertype);
			
			Spinner spOrderSituation = (Spinner)findViewById(R.id.SpinnerInvoiceOrigin);
			PermanentStorageService ps = new PermanentStorageService();
			// The origin spinner is preset from the stored integer preference "_OrderSituation",
			// not from the order itself.
			int orderSituation = ps.GetIntValue("_OrderSituation");
			spOrderSituation.setSelection(orderSituation);
			
			
			//RecuperationCommentaire
			EditText text= (EditText) findViewById(R.id.editComment1);
			text.setText(order.getComment1());
	
			text = (EditText)findViewById(R.id.editComment2);
			text.setText(order.getComment2());
			
		}
		
	}
	
	/**
	 * Returns the first index i where order_payment_mode_list[i] equals the method and the last
	 * code of order_payment_list[i] equals the terms, or -1; the mode array must be at least as
	 * long as the payment array, or the loop throws.
	 */
	private int getPaymentCodeFromTermsAndMethod(String payMethod, String payTerms) {
		// A missing or empty method or terms never matches, so in that case the spinner stays
		// visible.
		if (payMethod==null || payTerms==null || payMethod.isEmpty() || payTerms.isEmpty() ) {
			Log.i(LOG_TAG, "return i=-1 (no match)");
			return -1;
		}
		String[] paymentArray = getResources().getStringArray(R.array.order_payment_list);
		String[] paymentModeArray = getResources().getStringArray(R.array.order_payment_mode_list);
		Log.i(LOG_TAG, "comparaison payTerms:" + payTerms + " payMethod:" + payMethod);
		for(int i = 0; i < paymentArray.length; i++) {
			Log.i(LOG_TAG, "paymentArray[" + i + "] : terms=\'" 
					+ DGUtil.getLastCodeFromString(paymentArray[i]) + "\' method=\'" + paymentModeArray[i]+"\'" );
			if (payMethod.contentEquals(paymentModeArray[i]) && 
					payTerms.contentEquals(DGUtil.getLastCodeFromString(paymentArray[i])))
				{
					Log.i(LOG_TAG, "return i=" + i);
					return i;
				}
		}
		Log.i(LOG_TAG, "return i=-1 (no match)");
		return -1;
	}
	
	/**
	 * Builds a dialog where a radio group selects date mode or week mode, presets the pickers from
	 * the current field text, and on Save writes the choice back to the field together with
	 * deliveryDateFormat.
	 */
	private void showDatePickerDialog() {

		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialogview = inflater.inflate(R.layout.order_checkout_datepicker, null);
		final RadioGroup  rgDateWeek = (RadioGroup)dialogview.findViewById(R.id.radioGroupDateWeek);
		final DatePicker dpDate = (DatePicker)dialogview.findViewById(R.id.dpShippingDate);
		
		final CalendarView dpWeek = (CalendarView)dialogview.findViewById(R.id.dpShippingWeek);
		final TextView dpSelection = (TextView)dialogview.findViewById(R.id.tvDatePickerSelection);

		//Rendre visible par defaut la partie de l'interface relative a la date semaine
		rgDateWeek.check(R.id.radioWeek);

		dpDate.setVisibility(View.GONE);
		dpWeek.setVisibility(View.VISIBLE);

		GregorianCalendar cal2 = new GregorianCalendar();
		int weekNo = cal2.get( Calendar.WEEK_OF_YEAR );
		// When the field is empty, opening the dialog switches to week mode and puts the current
		// week in the field, before the field is read back below.
		EditText edit =  (EditText) findViewById(R.id.editDeliveryDate);
		// Filling the field here matters because the text is parsed further down, and an empty
		// string would fail the week number parse.
		if (edit.getText().length() == 0) {
			deliveryDateFormat = 1; //week
			edit.setText("S" + Integer.toString(weekNo));
		}


		// Each day tapped in the calendar only updates the selection label with its week, for
		// example "S7"; Save reads the calendar's date again itself.
		dpWeek.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Calendar calendar = new GregorianCalendar(year, month, dayOfMonth);			
				dpSelection.setText("S" + calendar.get(Calendar.WEEK_OF_YEAR) );
			}				
		});

		// Switching the radio only changes which picker is visible; deliveryDateFormat changes
		// only when Save is pressed.
		rgDateWeek.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the RadioButton selected   
				switch(checkedId) {
				case R.id.radioDate:
					dpDate.setVisibility(View.VISIBLE);
					dpWeek.setVisibility(View.GONE);
					break;
				case R.id.radioWeek:
					dpDate.setVisibility(View.GONE);
					dpWeek.setVisibility(View.VISIBLE);						
					break;

				}
			}
		});

		AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
		dialogbuilder.setTitle(getString(R.string.order_checkout_delivery_date));
		dialogbuilder.setView(dialogview);
		dialogbuilder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String selectedDate = null;

				// Date mode stores the DatePicker day as a localized date and sets format 0; week
				// mode takes the week of the calendar's selected date, so a day in week 7 gives
				// "S7", and sets format 1.
				switch(rgDateWeek.getCheckedRadioButtonId()) {
				case R.id.radioDate:
					DateFormat df = DateFormat.getDateInstance();
					GregorianCalendar cal1 = new GregorianCalendar(dpDate.getYear(), dpDate.getMonth(), dpDate.getDayOfMonth());
					selectedDate = df.format(cal1.getTime());
					deliveryDateFormat = 0;

					break;
				case R.id.radioWeek:
					
					Calendar calendar = new GregorianCalendar();
					calendar.setTimeInMillis(dpWeek.getDate());

					int weekNo = calendar.get( Calendar.WEEK_OF_YEAR );
					selectedDate = "S" + Integer.toString(weekNo);
					deliveryDateFormat = 1;
					break;
				}
				EditText edit =  (EditText) findViewById(R.id.editDeliveryDate);
				edit.setText(selectedDate);
				
			}
		});
		// Cancel leaves both the field text and deliveryDateFormat as they were.
		dialogbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog dialogDetails = dialogbuilder.create();
		edit =  (EditText) findViewById(R.id.editDeliveryDate);

		String displayedText = edit.getText().toString();

		// Date mode: the DatePicker is preset from the parsed field text; if parsing fails, the
		// stack trace is printed and the picker gets today's date.
		if (deliveryDateFormat==0) {
			Calendar cal = new GregorianCalendar();
			DateFormat df = DateFormat.getDateInstance();
			try {
				cal.setTime(df.parse(displayedText));
			} catch (ParseException e) {

				e.printStackTrace();
			}
			dpDate.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),  cal.get(Calendar.DATE));
		}
		else {
			((RadioButton)dialogview.findViewById(R.id.radioDate)).setChecked(false);
			((RadioButton)dialogview.findViewById(R.id.radioWeek)).setChecked(true);
			((DatePicker)dialogview.findViewById(R.id.dpShippingDate)).setVisibility(View.GONE);
			((CalendarView)dialogview.findViewById(R.id.dpShippingWeek)).setVisibility(View.VISIBLE);

			// Week mode: the number after "S" is the saved week, and the text must be "S" followed
			// by digits or parseInt throws. A week lower than the current one is taken to be in
			// next year, so in week 40 "S5" puts the calendar on January 1 of next year plus 4
			// weeks.
			Calendar cal = new GregorianCalendar();
			int currentWeekOfYear = cal.get( Calendar.WEEK_OF_YEAR );
			int savedWeekOfYear = Integer.parseInt(displayedText.substring(1));
			if (currentWeekOfYear>savedWeekOfYear)
				cal.add(Calendar.YEAR, 1);


			cal.set(Calendar.MONTH, Calendar.JANUARY);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.WEEK_OF_YEAR, savedWeekOfYear-1);

			dpWeek.setDate(cal.getTime().getTime());
		}


		dialogDetails.show();
	}
	
	
	
	/**
	 * Reads every form field, stores the origin label in preferences and writes the remaining
	 * values to the database; the result is the DAL update's result.
	 */
	private boolean updateOrder() {
		DateFormat df = DateFormat.getDateInstance();
		int typeOrder;
		//Commentaire 1
		EditText edit = (EditText)findViewById(R.id.editComment1);
		String comment1 = edit.getText().toString();
		
		//Commentaire 2
		EditText edit1 = (EditText)findViewById(R.id.editComment2);
		String comment2 = edit1.getText().toString();
		
		// Line breaks in both comments become spaces before saving, so "a\nb" is stored as "a b".
		comment1 = comment1.replace("\n", " ");
		String comment2Clean = comment2.replace("\n", " ");
		
		//Délai livraison	
		Spinner spinner = (Spinner)findViewById(R.id.spinnerFee);
		int deliveryFee = spinner.getSelectedItemPosition();
	
		//Mode de paiement		
		spinner = (Spinner)findViewById(R.id.SpinnerPayment);
		int payMethod = spinner.getSelectedItemPosition();
		
		//Type commande Facture/Devis/Bon de commande 
		spinner = (Spinner)findViewById(R.id.SpinnerInvoiceQuote);
		typeOrder = spinner.getSelectedItemPosition();
		
		Spinner originSpinner = (Spinner)findViewById(R.id.SpinnerInvoiceOrigin);
		
		String originStr = "inconnu";
		int origin = originSpinner.getSelectedItemPosition();
		
		// Maps the origin spinner position to a fixed code; a position outside 0 to 5, including
		// -1 when nothing is selected, keeps "inconnu".
		switch(origin) {
		case 0: originStr = "ROUTE"; break;
		case 1: originStr = "SALON"; break;
		case 2: originStr = "SHOWROOM"; break;
		case 3: originStr = "TEL"; break;
		case 4: originStr = "EMAIL"; break;
		case 5: originStr = "CM"; break;
		}
		
		
		PermanentStorageService ps = new PermanentStorageService();
		
		// The origin is kept only in preferences under this key and is not passed to
		// updateOrderCheckoutDetails.
		ps.SaveStringValue("_OrderSituationFromCheckout", originStr);
		
		//Date de livraison
		EditText editDate =   (EditText) findViewById(R.id.editDeliveryDate);
		Date shippingDate = null;
		String shippingWeek = null;
		
		// Exactly one of shippingDate and shippingWeek is filled according to deliveryDateFormat;
		// a date that fails to parse is only logged and leaves both null.
		if (deliveryDateFormat==0) {
			try {
				Date date = df.parse(editDate.getText().toString());
				Calendar cal = new GregorianCalendar();
				cal.setTime(date);
				shippingDate = cal.getTime();				
			} catch (ParseException ex) {
				Log.w("udpateOrder", ex.getMessage());
			}
		}
		else {
			shippingWeek = editDate.getText().toString();
		}
		
		
	
		TabletSocadisSqliteDAL dal =  TabletSocadisSqliteDAL.getInstance();
		return dal.updateOrderCheckoutDetails(orderId, shippingDate, deliveryFee, payMethod, 
				comment1, comment2Clean, typeOrder, shippingWeek);
		
	}
	/**
	 * Freehand drawing surface: finished strokes are kept in an offscreen bitmap as big as the
	 * view, and the stroke in progress is kept in mPath until the finger lifts.
	 */
	public static class OrderSignatureView extends View {
	    private static final float TOUCH_TOLERANCE = 4; 
	
	    public OrderSignatureView(Context c, AttributeSet attrs)
	    {
	        super(c, attrs);
	        
	    }
	    
	    public OrderSignatureView(Context c)
	    {
	        super(c);
	        
	    }
	 // overwrite this method
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	            super.onSizeChanged(w, h, oldw, oldh);
	            // The bitmap is created again on every size change, so strokes drawn before a
	            // resize are lost.
	            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	            mCanvas = new Canvas(mBitmap);
	    }
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	        // Draws a grey background, then the committed strokes, then the stroke in progress, so
	        // the live stroke shows on top.
	        canvas.drawColor(0xFFAAAAAA);
	        canvas.drawBitmap( mBitmap, 0, 0, mBitmapPaint);
	        canvas.drawPath(mPath, mPaint);
	    }
	
	    private Path        mPath = new Path();
	    private Paint       mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    private Bitmap mBitmap; 
	    private Canvas mCanvas; 
	    private float mX, mY;
	    
	    private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    /**
	     * Moves shorter than 4 pixels on both axes are ignored; otherwise a quadratic curve runs
	     * to the midpoint, using the previous point as control. A move from (0,0) to (10,2) adds
	     * quadTo(0,0,5,1).
	     */
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
	    }
	    /**
	     * Ends the stroke at the last accepted point before it is copied into the bitmap.
	     */
	    private void touch_up() {
	        mPath.lineTo(mX, mY);
	        // commit the path to our offscreen
	        mCanvas.drawPath(mPath, mPaint);
	        // kill this so we don't double draw
	        mPath.reset();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event)
	    {
	        float x = event.getX();
	        float y = event.getY();

	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up();
	                invalidate();
	                break;
	        }

	        // Returning true for every event, DOWN included, keeps the MOVE and UP events of the
	        // same gesture coming to this view.
	        return true;
	    }

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_checkout, menu);
		
		// Expects the order_checkout menu to have at least two items; only the first two get this
		// listener.
		MenuItem mi = menu.getItem(0);
		mi.setOnMenuItemClickListener(this);
		
		mi= menu.getItem(1);
		mi.setOnMenuItemClickListener(this);
		
		return true;
	}
	
	/**
	 * Save writes the form first and does nothing more if that fails. On success it opens the
	 * signature dialog when the "_DisplayOrderSignature" preference is above 0, which leaves
	 * finalizing to the dialog's Save button, and otherwise finalizes at once. Cancel sets the
	 * result to -1 and finishes without saving.
	 */
	public boolean onMenuItemClick(MenuItem item) {
		int result=0;
		PermanentStorageService ps ;
		if (item.getItemId() == R.id.menu_save) {
			if ( updateOrder() ) {
					result = 1;
			}
			else
				return true;
		}
		
		if (item.getItemId() == R.id.menu_cancel) {
			result = -1; 
			setResult(result);
			finish();
		}
			
		if (result==1) {
			
			
			ps= new PermanentStorageService();			
			boolean showSig = ps.GetIntValue("_DisplayOrderSignature", 0) > 0;
			if (showSig)
				//Saisir Signature
			    showSignatureDialog();
			else 
				if ( finalizeOrder()) {
					setResult(RESULT_FIRST_USER);
					finish();
					startActivity(new Intent(this, OrderActivity.class));
					
				}
		}
			
		
		return true;
	}
	
	/**
	 * Routes the dialog's Clear, Save and Cancel buttons to onClick and keeps the dialog in
	 * mySigDialog; the return value is always false.
	 */
	private boolean showSignatureDialog() {
		//Saisir Signature
    	LayoutInflater aLayoutInflater = getLayoutInflater();
		View dialoglayout = aLayoutInflater.inflate(R.layout.order_signature, null); //null = parent view to attach too
		AlertDialog.Builder mySigBuilder = new AlertDialog.Builder(this);
		mySigBuilder.setView(dialoglayout);
		
		Button btn = (Button)dialoglayout.findViewById(R.id.btnClear);
		btn.setOnClickListener(this);
		btn = (Button)dialoglayout.findViewById(R.id.btnSave);
		btn.setOnClickListener(this);
		btn = (Button)dialoglayout.findViewById(R.id.btnCancel);
		btn.setOnClickListener(this);
		
		mySigDialog = mySigBuilder.show();
		return false;
	}
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks whether to save first.
		closeActivity();
	}
	
	/**
	 * Yes saves the form and, only when that succeeds, opens OrderSignatureActivity for the same
	 * order id; the result is 1 on success and 0 on failure, and the activity finishes either way.
	 * No finishes without saving.
	 */
	private void closeActivity() {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getString(R.string.alertTitleConfirm))
		.setMessage(getString(R.string.save_confirmation))
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()	{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	
		    	int result=0;
		    	if ( updateOrder() )
		    		result = 1;
		    	
		    	if (result==1)
		    	{
			    	Intent intent = new Intent(OrderCheckoutActivity.this, OrderSignatureActivity.class);
			    	intent.putExtra("_ORDER_ID", orderId); 
			    	startActivity(intent);
		    	}		    	
		    	setResult(result);
		    	finish();
		    }
		})
		.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	finish();   
		    }
		})
		.show();
	}
	
	
	
	/**
	 * Counts the cart items and sums their total prices, then appends the count, reference number,
	 * total and customer details to the label texts that are already in the layout, so each label
	 * gains text every time this runs.
	 */
	private void fillOrderHeaderSummary(Order order) {
		double totalPrice = 0;
		int count=0;
		CartItem cItem; 
		TextView tv;
		TabletSocadisSqliteDAL dal =  TabletSocadisSqliteDAL.getInstance();
		long cartId = order.getCartId();
		String companyCode = order.getCustomerCode();
		Company company = dal.getCompany(companyCode);
		
		// On charge les articles et les informations de l'entête    
	    Cart cart = dal.getCart(cartId);
		if (cart != null) {
			Iterator<CartItem> items = cart.getItems();
			if (items != null) {
				while (items.hasNext()) {
					cItem = items.next();
					count++;
					totalPrice += cItem.getTotalPrice();
	
				}
			}
		}
	
		
		// On affiche des  statistiques globales
		tv = (TextView)findViewById(R.id.tvArticles);
		tv.setText(tv.getText().toString() + " " + Integer.toString(count));
	
		tv = (TextView)findViewById(R.id.tvRefNumber);
		tv.setText(tv.getText().toString() + " " + order.getRefNumber());
	
		tv = (TextView)findViewById(R.id.tvTotal);
		// Two decimals in the default locale followed by the euro sign, so a total of 12.5 shows
		// as "12.50€", or "12,50€" in a French locale.
		tv.setText(tv.getText().toString() + " " + String.format("%1$.2f", totalPrice) + "€");
	
		//On Affiche les informations du client
		if (company != null) {
			
			tv= (TextView)findViewById(R.id.tvCompany);
			String cecCompany = company.getName();
			tv.setText(tv.getText().toString() + " "  + cecCompany);
	
			
			tv = (TextView)findViewById(R.id.tvAddress);
			String adr;
			// The delivery address is used when its first line is non-empty; otherwise the invoice
			// address is used, followed by the zip code and city.
			if (company.getDeliveryAddress1()!=null && company.getDeliveryAddress1().length()>0)
				adr = company.getDeliveryAddress1() + ", " + company.getDeliveryAddress2() + ", " +company.getDeliveryAddress3();
			else 
				adr = company.getInvoiceAddress1() + ", " + company.getInvoiceAddress2() + ", " +company.getInvoiceAddress3() + 
					"  " + company.getZipCode() + " " + company.getCity();
	
			tv.setText(tv.getText().toString() + ": " + adr);
		}
	}
	
	/**
	 * Verify in database if the order has a reference number. If not, generate one and save into the database
	 * @return true if ref number updated with success, false if an error occured
	 */
	protected boolean updateOrderRefNumber() {
		Log.i(LOG_TAG, "updateOrderRefNumber");
		TabletSocadisSqliteDAL dal =  TabletSocadisSqliteDAL.getInstance();
		Order order = dal.getOrder(orderId);
		if (order == null) {
			Log.e(LOG_TAG, "Erreur commande #" + orderId + "non trouvée");
			DGUtil.toastBottom(this, "Erreur : commande non trouvée");
			return false;
		}
		order.display();
		// An existing reference of two or more characters is kept; an empty or one-character value
		// is generated again.
		if (order.getRefNumber()!=null && order.getRefNumber().length()>1) { 
			Log.i(LOG_TAG, "Pas besoin de generer une chiffre car cette commande a deja une reference");
			return true;
		}
		try {
			String refNumber="";
			Login login = CECTabletApp.getCurrentLogin();
			SimpleDateFormat myFormat;
			// The reference is the login id, a space, then the order date written as six
			// space-separated two-digit fields: year, month, day, hour, minute and second.
			myFormat = new SimpleDateFormat("yy MM dd HH mm ss", Locale.FRENCH);
			Date date = order.getDate();
			refNumber += login.getId() +  " ";
			refNumber += myFormat.format(date);
			if (dal.updateOrderRefNumber(orderId, refNumber)) {
				return true;
			}
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//FinalizeOrder
	//1-> Save signature as PNG (if signature dialog shown)
	//2-> Export to ERP tables
	//3-> Update order status to Validated
	protected boolean finalizeOrder() {
		Log.i(LOG_TAG, "finalizeOrder begin");
		OrderSignatureActivity.MyView view = null;
		byte[] bytes = null;
		
		if (mySigDialog != null) //=> Signature enabled
			view = (OrderSignatureActivity.MyView)mySigDialog.findViewById(R.id.signatureView);
		
		TabletSocadisSqliteDAL dal =  TabletSocadisSqliteDAL.getInstance();
		try {
			if( view != null) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
		    	// PNG is lossless, so the quality value 90 has no effect on the bytes that are
		    	// stored.
		    	view.mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bo);
		    	bytes = bo.toByteArray();
		    	
		    	if (! dal.updateOrderSignature(orderId, bytes)) {
		    		Log.e(LOG_TAG, "Error : update Order Signature FAILED");
					return false;
				}
				else Log.i(LOG_TAG, "Step1 : update Order Signature OK");
				
			}
			
	    	if (! dal.updateERPTablesFromOrder(orderId, getApplicationContext())) {
				Log.i(LOG_TAG, "Error : update ERP Tables FAILED");
	    		return false;
	    	}
	    	else Log.i(LOG_TAG, "Step2 : update ERP Tables OK");
	    			
	   		if (!dal.updateOrderStatus(orderId, OrderStatus.VALIDATED)) {
	   			Log.i(LOG_TAG, "Error : update Order Status FAILED");
	   			return false;
			}
			else
				Log.i(LOG_TAG, "Step3 : update Status to validated OK");

			
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	

	/**
	 * Replaces the pad's bitmap with a new blank one of the view's size, which drops all committed
	 * strokes; a view that has not been laid out yet has size 0 and is skipped, since createBitmap
	 * rejects zero sizes.
	 */
	private void clearBitmap() {
		// The page's own Clear button clears the pad of the page when no signature dialog is open.
		OrderSignatureActivity.MyView view = (OrderSignatureActivity.MyView)(mySigDialog != null
				? mySigDialog.findViewById(R.id.signatureView) : findViewById(R.id.signatureView));
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
			return;
	    view.mBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888); 
	    view.mCanvas = new Canvas(view.mBitmap); 
	    view.draw(view.mCanvas); 
	    view.invalidate();
	}
		
	/**
	 * Checking the box appends a newline plus the confirmation text to comment 1; unchecking it
	 * removes every occurrence of that newline-prefixed text.
	 */
	public void onCheckBoxClick(View v) {
		String orderConfirm = "\n" + getString(R.string.order_confirm_by_email);
		CheckBox checkBox = (CheckBox)v;
		EditText commentEdit = (EditText)findViewById(R.id.editComment1);
		String currentComment = commentEdit.getText().toString();

		if (checkBox.isChecked()) 
			currentComment+=orderConfirm;
		else
        	currentComment = currentComment.replace(orderConfirm, "");

        commentEdit.setText(currentComment);
	}
	
	/**
	 * Same as onCheckBoxClick, but it works on comment 2 with the proforma text.
	 */
	public void onCheckBoxProformaClick(View v) {
		String orderProforma = "\n" + getString(R.string.order_proforma);
		CheckBox checkBox = (CheckBox)v;
		EditText commentEdit = (EditText)findViewById(R.id.editComment2);
		String currentComment = commentEdit.getText().toString();

		if (checkBox.isChecked())
			currentComment+=orderProforma;
		else
        	currentComment = currentComment.replace(orderProforma, "");

        commentEdit.setText(currentComment);
	}
}
