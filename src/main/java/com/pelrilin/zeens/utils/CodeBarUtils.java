/*
 * Draws press and product barcodes as bitmaps. For a publication, generateBarCodeNumber builds a
 * 12-digit EAN-13 body from a fixed prefix, four digits from the title id and four digits of the
 * price, adds the check digit, and builds a five-digit add-on from the issue number and type. A
 * stored BarCode is required, and its own values take precedence. The numbers become a string of
 * 0/1 modules (ean13Binary), which CIEAN13BarcodeFilter renders. The human-readable digits and an
 * optional legend are then painted on with addTextToImage.
 */
package com.pelrilin.zeens.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.pelrilin.zeens.data.bean.BarCode;
import com.pelrilin.zeens.data.bean.Publication;
import com.pelrilin.zeens.utils.BarCodeUtility.CIBarcodeFilter;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeBarUtils {

	Context context;

	/**
	 * Display density captured at construction and passed to the barcode filter superclass as its
	 * scale.
	 */
	float scale = 1.0f;
	public CodeBarUtils(Context context){

		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Drops the last two digits of the title id and keeps the last four of what remains,
	 * left-padded with zeros: id 123456 gives "1234" and id 1234 gives "0012". A title id with
	 * fewer than two digits makes the substring end negative, and substring throws.
	 */
	private String codif(Publication publication) {
		String codPrefixe = "", codIF = "";

		int prefixeLength = 2;
		int lngPrefixe = 0;
		String strPrefixointeId = String.valueOf(publication.getTitle()
				.getId());
		lngPrefixe = strPrefixointeId.length() - prefixeLength;

		codPrefixe = String.valueOf(publication.getTitle().getId())
				.substring(0, lngPrefixe);

		String mFourChiffres = "0000" + codPrefixe;

		if (mFourChiffres.length() >= 4) {

			int longueurCodeFournisseur = mFourChiffres.length();
			codIF = mFourChiffres.substring(longueurCodeFournisseur - 4,
					longueurCodeFournisseur);
		} else {

			codIF = "";
		}
		return codIF;
	}

	/**
	 * Returns {ean13, ean5, full code, legend}, or four empty strings when the publication has no
	 * BarCode or its EAN-13 is shorter than five characters.
	 */
	public String[] generateBarCodeNumber(Publication publication) {
		double price     = publication.getPrice();
		String issueNO   = publication.getIssueNumber();
		if (issueNO == null){
			issueNO = "0000";
		}


		String.valueOf(publication.getTitle().getId());
		int issueTypeNumber = publication.getIssueTypeEnum().IssueTypeValue();

		String codif = codif(publication);

		long ean13MainNumber;

		String startNumber = "3780" + codif;

		//PRICE
		//handle price with 4 digits
		String priceString = "0000" + (int)Math.round(price * 100) % 10000;

		// Keeps the last four digits of the price in cents: 2.60 becomes 260, then "0000260", then
		// "0260"; 123.45 becomes 12345 % 10000 = 2345.
		String priceCode   =  priceString.substring(priceString.length() - 4, priceString.length());
		startNumber+= priceCode;


		int index = startNumber.indexOf('.');
		if (index != -1) {
			startNumber = startNumber.substring(0, index);
		}

		if(isNumeric( startNumber )==false)
			ean13MainNumber = 0l;
		else{

			ean13MainNumber = Long.parseLong(startNumber);
		}

		String ean13String = startNumber;

		int ean13StringLength = ean13String.length();
		int ean13IntArray[]   =  new int[ean13StringLength];

		for (int i = 0; i < ean13StringLength; i++) {

			ean13IntArray[i] = Integer
					.parseInt("" + ean13String.charAt(i));
		}


		int oddSum = 0, evenSum = 0;
		int j = ean13StringLength;
		// Weights alternate from the right, so with 12 digits the first has weight 1 and the
		// second weight 3. For "378000120260" the weight-1 sum is 18 and the weight-3 sum is 11;
		// 18 + 33 = 51 leaves 1, giving check digit 9 and ean13 "3780001202609".
		for (int i = 0; i < ean13StringLength; i++) {
			int digit = ean13IntArray[i];

			if ((j % 2) == 0) {
				evenSum += digit;
			} else {
				oddSum = oddSum + digit;
			}

			j--;
		}

		int checksum = ((evenSum + oddSum * 3) % 10);
		checksum = (10 - checksum) % 10;

		int checksumEAN13 = checksum;

		String ean13 = ((ean13MainNumber * 10l) + checksumEAN13)+"";

		//reformat the issue number
		String ean5 = "";

		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(issueNO);

		String issueNumber = "0";
		// Only an issue number made entirely of digits is used; anything else, such as one
		// containing letters, becomes "0".
		if (m.matches()) {
			issueNumber = m.group(0);
		}

		/*Limit the issue number to 4 character, otherwise get the last character*/
		if(issueNumber.length()>3)
		{
			// Applies to four or more digits and keeps the last four, so "12345" becomes "2345".
			issueNumber = issueNumber.substring(issueNumber.length() - 4, issueNumber.length());
		}

		String issueTypeName = publication.getIssueTypeEnum().IssueTypeName();

		if(isNumeric( issueNumber )==false)
		{
			ean5 = "";
		}
		else{

			Integer.parseInt(issueNumber);
			// The issue digits and the type value are joined and parsed as one number, then padded
			// and cut to five digits: issue "0042" with type 1 gives 421 and then "00421".
			int eanCode  =  Integer.parseInt(issueNumber +""+ issueTypeNumber);
			String eanCodeStr = "0000" + eanCode;
			ean5  = eanCodeStr.substring(eanCodeStr.length()-5, eanCodeStr.length());
		}

		String formattedPrice =  "F";

		String currencyCode =  "EUR";

		String currencySymbol;

		if(currencyCode == "FRF") {
			currencySymbol =  "F";
		} else {
			currencySymbol =  "\u20ac";
		}


		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.FRANCE);

		if (nf.format(price) != null)
			formattedPrice = " "+ nf.format(price);
		else
			formattedPrice = " "+ price + " "+currencySymbol;

		// For the legend, the issue number is shortened again to its last three digits, so "0042"
		// becomes "042".
		if(issueNumber.length() > 3 ){

			issueNumber =    issueNumber.substring(issueNumber.length()-3, issueNumber.length());
		}



		BarCode barCode = publication.getBarcode();

		if (barCode != null)
		{
			// Values stored on the BarCode win over the computed ones; each computed value is used
			// only when the stored field is null.
			String resultEan13 = (barCode.getEan13() != null) ? barCode.getEan13() : ean13;
			String resultEan5 = (barCode.getEan5() != null) ? barCode.getEan5() : ean5;
			String resultCodeBar = "";
			String legend = "";

			String legendSep = " - ";

			if ( resultEan13 != null && resultEan13.length() >= 5)
			{
				legend = barCode.getProviderChar() + " " + publication.getCodif() + legendSep + issueNumber + issueTypeName + legendSep + "F: " + formattedPrice;
				resultCodeBar = (resultEan13 != null) ? resultEan13 : "";
				resultCodeBar += (resultEan5 != null) ? ""+resultEan5 : "";
				return new String[]{""+ resultEan13, resultEan5, resultCodeBar, legend};
			}
			else
			{
				return new String[]{"","","",""};
			}
		}

		return new String[]{"","","",""};
	}


	private boolean isNumeric(String value) {
		return value.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}

	// MARK: Public main method
	public Bitmap stripPublicationSKUBarcode(String progCodeBar, int mWidth,int mHeight, Context ctx, Orientation orientation) {

		Bitmap result = null;

		float density = ctx.getResources().getDisplayMetrics().density;

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWidth, mHeight);

		// An 18-character code is split into a 13-digit EAN-13 and a 5-digit add-on, and a
		// 13-character code is drawn alone. Any other length, or a value of zero, returns null;
		// non-digit characters make parseLong throw.
		if (progCodeBar.length() == 18) {
			if (Long.parseLong(progCodeBar) != 0) {
				String ean13MainPart = progCodeBar.substring(0, 13);
				String ean5Part = progCodeBar.substring(13, 18);

				result = barcodeImage(
						Long.parseLong(ean13MainPart), ean5Part, params,
						orientation);
				result = addCodeToImage(result, progCodeBar);
			}
		} else if (progCodeBar.length() == 13) {

			long ean13 = Long.parseLong(progCodeBar);
			if (ean13 != 0) {
				result = barcodeImage(
						Long.parseLong(progCodeBar), null, params,
						orientation);
				result = addCodeToImage(result, progCodeBar);
			}
		}


		return result;
	}

	// MARK: Public main method
	public Bitmap stripPublicationPressBarcode(Publication publication, int mWidth, int mHeight) {

		publication.getTitle().getIdString();
		Double price = publication.getPrice();

		String codPrefixe = codif(publication);

		String [] info = generateBarCodeNumber(publication);

		String ean13     = info[0];
		String ean5      = info[1];
		String progCodeBar      = info[2];
		String legend      = info[3];


		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWidth, mHeight);

		long ean13MainNumber;

		// An empty or non-numeric EAN-13 becomes 0, and then no barcode is drawn.
		if(isNumeric( ean13 ))
			ean13MainNumber =Long.parseLong(ean13);
		else
			ean13MainNumber = 0l;


		Bitmap result;
		// Draws only when ean5 and price are present and the EAN-13 parsed to a non-zero number;
		// the code digits are painted first and the legend after, each on a fresh copy of the
		// bitmap.
		if(ean5 != null && price != null && ean13MainNumber != 0)
		{
			result = barcodeImage(ean13MainNumber, ean5, params,
					Orientation.Horizontal);
			result = addCodeToImage(result, progCodeBar);
			result = addLegendToImage(result, legend);
		}
		else{
			result = null;
		}
		return result;
	}

	// MARK: Generation methods
	private Bitmap barcodeImage(long ean13, String ean5, ViewGroup.LayoutParams params, Orientation orientation) {
		return ean13BarcodeImage(ean13, ean5, params,orientation);
	}

	private Bitmap ean13BarcodeImage(long ean13, String ean5, ViewGroup.LayoutParams params,Orientation orientation) {

		CIBarcodeFilter filter = new CIEAN13BarcodeFilter(ean13, ean5, params, orientation);
		return filter.outputImage();
	}

	public Bitmap filter(long ean13, String ean5, ViewGroup.LayoutParams params, Orientation orientation) {
		if (ean13 > 9999999999999l)
			return null;

		new CIEAN13BarcodeFilter(ean13, ean5, params, orientation);
		return null;
	}

	public enum Orientation {

		Horizontal, Vertical
	}


	/**
	 * Renders an EAN-13, with an optional add-on, through the CIBarcodeFilter base by setting its
	 * inherited sequence to the module string.
	 */
	public class CIEAN13BarcodeFilter extends CIBarcodeFilter
	{
		long	ean13;
		String ean5;

		public CIEAN13BarcodeFilter(long anEan13, String anEan5, ViewGroup.LayoutParams params, Orientation orientation){

			 super( params, CodeBarUtils.this.scale, orientation, CodeBarUtils.this.context);
			// An EAN-13 above 13 digits, or a numeric add-on above 99999, ends the constructor
			// before sequence and the fields are assigned.
			if  (anEan13 > 9999999999999l ||
				 (anEan5 != null && isNumeric(anEan5) && Long.parseLong(anEan5) > 99999L )){

				return;
			}
			ean13 = anEan13;
			ean5  = anEan5;
			sequence = ean13Binary(ean13, anEan5);
		}

	}

	/**
	 * One five-bit mask per leading digit; ean13Binary_ean13 reads it bit by bit to pick an LG row
	 * for each left-hand digit.
	 */
	static byte[] ean13 = { 0b00000, 0b01011, 0b01101, 0b01110, 0b10011,
			0b11001, 0b11100, 0b10101, 0b10110, 0b11010 };

	/**
	 * Two rows of seven-module patterns, indexed [row][digit]; the masks choose the row for
	 * left-hand EAN-13 digits and for add-on digits.
	 */
	static String[][] LG = { { "0001101", "0011001", "0010011", "0111101",
			"0100011", "0110001", "0101111", "0111011", "0110111", "0001011" },
			{ "0100111", "0110011", "0011011", "0100001", "0011101", "0111001",
					"0000101", "0010001", "0001001", "0010111" } };

	static String[] R = { "1110010", "1100110", "1101100", "1000010",
			"1011100", "1001110", "1010000", "1000100", "1001000", "1110100" };

	// MARK: EAN-13/ISBN-13
	public long checksumEAN13(int[] digits) {
		int oddSum = 0, evenSum = 0;
		int j = digits.length;

		for (int digit : digits) {
			if ((j % 2) == 0) {
				evenSum += digit;
			} else {
				oddSum += digit;
			}

			j--;
		}

		final int checksum = ((evenSum + oddSum * 3) % 10);

		return (10 - checksum) % 10;
	}

	/**
	 * Expects a number of at most 13 digits. It is left-padded with zeros to 13 digits, so a
	 * leading zero is kept.
	 */
	String ean13Binary_ean13(long mainNumberParam) {
		String mainNumber = String.format(Locale.US, "%013d", mainNumberParam);

		int mainNumberXp = mainNumber.length();
		int[] mainNumberInt =  new int[mainNumberXp];


		for (int i = 0; i < mainNumberXp; i++) {

			mainNumberInt[i] = Integer
					.parseInt("" + mainNumber.charAt(i));
		}

		String result = "";

		// Write the start guard.
		result += "101";
		int mask = ean13[mainNumberInt[0]];
		// Every mask is below 0x20, so the first left-hand digit always takes LG[0]; each left
		// shift then brings the next lower bit up to 0x20 for digits 2 to 6.
		for (int i = 1; i < 7; i++) {
			int digit = mainNumberInt[i];
			result += LG[(mask & 0x20) >> 5][digit];
			mask = mask << 1;
		}
		// Write the middle guard, then the right-hand digits.
		result += "01010";
		for (int i = 7; i < 13; i++) {
			int digit = mainNumberInt[i];
			result += R[digit];
		}

		// The result has 3 + 42 + 5 + 42 + 3 = 95 modules, one character per module.
		result += "101";


		return result;
	}

	// MARK: EAN-5/ISBN-5
	private long checksumEAN5(int[] digits) {
		int oddSum = 0, evenSum = 0;
		int j = 1;

		for (int digit : digits) {
			if ((j % 2) == 0) {
				evenSum += digit;
			} else {
				oddSum = oddSum + digit;
			}

			j++;
		}

		final int checksum = ((evenSum * 9 + oddSum * 3) % 10);

		return checksum;
	}

	private String ean5Binary(String ean5Value) {
		int [] mask = {0b11000, 0b10100, 0b10010, 0b10001, 0b01100, 0b00110, 0b00011, 0b01010, 0b01001, 0b00101 };

		// Pads to five characters by keeping the last five of the zero-prefixed string, so "421"
		// becomes "00421"; longer values lose their leading characters.
		String ean5Str ="00000" + ean5Value;

		ean5Value = ean5Str.substring(ean5Str.length() - 5, ean5Str.length());

		int xp = ean5Value.length();

		int[] intValues = new int[xp];

		for (int i = 0; i < ean5Value.length(); i++) {
			intValues[i] = Integer
					.parseInt("" + ean5Value.charAt(i));
		}

		long checksum = checksumEAN5(intValues);
		// The checksum picks a mask whose bits, from 0x10 down, choose the LG row for each of the
		// five digits; checksum 3 selects 0b10001.
		int aMask = mask[(int) checksum];

		String ean5Symbol = "";
		int j = 0;

		// Write the start guard
		ean5Symbol += "01011";

		for (int i = 0; i < xp; i++) {
			int digit = intValues[i];
			ean5Symbol += LG[(aMask & 0x10) >> 4][digit];
			aMask = aMask << 1;

			if (j < (xp - 1))
				ean5Symbol += "01";

			j++;
		}

		return ean5Symbol;
	}

	String ean13Binary(long mainNumberLong, String ean5ValueInt) {
		String ean13_Binary = ean13Binary_ean13(mainNumberLong);

		// Eight zero modules separate the add-on from the EAN-13. The add-on is 5 + 5 * 7 + 4 * 2
		// = 48 modules, so a full code is 95 + 8 + 48 = 151 modules.
		if (ean5ValueInt != null)
			ean13_Binary = ean13_Binary + "00000000"
					+ ean5Binary(ean5ValueInt);

		return ean13_Binary;
	}


	public static  Bitmap makeCIImage(final int [][] src, final int mWidth, final int mHeight, final Integer bgColor)
	{

		class RGBA
		{
			int red;
			int green;
			int blue;
		}


		float bgColorR,bgColorG,bgColorB,oneR,oneG,oneB,oneA;

		if(bgColor != null )
		{
			int color = bgColor;
			bgColorR = color;
			bgColorG = color;
			bgColorB = color;
			oneR = color;
			oneG = color;
			oneB = color;
			oneA = color;
		}


		// Create the bitmap from the pixel matrix.
		return bitmapFromMatix(src);

	}

	/**
	 * Transposes and flips: matrix row i becomes bitmap column x = i, and matrix column j becomes
	 * y = width - 1 - j, so the bitmap is as wide as the matrix has rows. An empty matrix throws
	 * on mBitmap[0].
	 */
	public static Bitmap bitmapFromMatix(int[][] mBitmap) {
		final int height = mBitmap.length;
		final int width = mBitmap[0].length;


		int[] pixels = new int[height * width];

		Bitmap bmp = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);

		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				bmp.setPixel(i, width - j - 1, mBitmap[i][j]);
			}
		}

		return bmp;
	}

	public Bitmap addLegendToImage(Bitmap theImage, String legend)
	{
		float scale = context.getResources().getDisplayMetrics().scaledDensity;

		// Places the legend near the top-left: x at one twentieth of the width, with baseline and
		// font size both at 13 scaled pixels.
		float xPos = theImage.getWidth() / 20f;
		float yPos = 13f * scale;

		return addTextToImage(theImage, legend, xPos, yPos, 13f * scale);
	}

	/**
	 * Leaves srcBitmap untouched: it allocates a bitmap of the same size and config, copies the
	 * source in, and paints bold black text with its baseline at yPos.
	 */
	public Bitmap addTextToImage(Bitmap srcBitmap, String theText, float xPos, float yPos, float fontSize)
	{
		Bitmap.Config bitmapConfig = srcBitmap.getConfig();

		Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),bitmapConfig);
		Canvas canvas = new Canvas(dstBitmap);

		canvas.drawBitmap(srcBitmap, 0, 0, null);

		Paint tpText = new Paint();

		tpText.setColor(Color.BLACK);
		tpText.setStyle(Paint.Style.FILL);

		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		tpText.setTextSize(fontSize);
		Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

		tpText.setTypeface(boldTypeface);

		canvas.drawText(theText, xPos, yPos, tpText);

		return dstBitmap;
	}

	/**
	 * The code needs at least 13 characters, and 18 when it is longer than 13. The baseline is the
	 * bitmap's bottom edge. With scale 1, the first character sits at x 0, the next six start at
	 * 18.49, the following six at 110.93, and the five add-on characters at 221.85.
	 */
	public Bitmap addCodeToImage(Bitmap theImage, String code)
	{
		float scale = context.getResources().getDisplayMetrics().scaledDensity;

		float digitWidth = 12.325001f * scale;
		float yPos 		=  theImage.getHeight();
		String theText  =  code.charAt(0) + "";
		float fontSize  = 14.5f  * scale; // slightly bigger font for the code
		Bitmap bmpResult = addTextToImage(theImage, theText, 0f, yPos, fontSize);
		float groupGap = digitWidth * 1.5f;
		float xPos 		= groupGap;

		for (int i=1; i<7; i++)
		{
			theText = code.charAt(i+0)+"";
			bmpResult = addTextToImage(bmpResult, theText, xPos, yPos, fontSize);
			xPos=xPos+ digitWidth;
		}

		xPos=xPos+groupGap;

		for (int i=7; i<13; i++)
		{
			theText = code.charAt(i+0)+"";
			bmpResult = addTextToImage(bmpResult, theText, xPos, yPos, fontSize);
			xPos=xPos+digitWidth;

		}

		if (code.length() > 13) {
			int start = 13;
			xPos = xPos + 3f * digitWidth;

			for (int i = 0; i < 5; i++) {
				theText = code.charAt(i+start)+"";
				bmpResult = addTextToImage(bmpResult, theText, xPos, yPos, fontSize);
				xPos = xPos + digitWidth;
			}
		}

		return bmpResult;
	}


	// Returns the bitmap unchanged.
	private Bitmap convertCIImageToUIImage(Bitmap inputBitmap, float theScale)
	{
		return inputBitmap;
	}

}
