/*
 * Turns the '0'/'1' text in sequence into a barcode bitmap. outputImage maps each character to one
 * black or white pixel. scale then builds a white grid sized from the layout params and the scale
 * factor. drawHBarcode fills its rows with margins, guard marks and the widened sequence, and the
 * grid is rotated before CodeBarUtils.makeCIImage turns it into a Bitmap. The rotation is left or
 * right depending on orientation. The fields set in the constructor and the public sequence
 * together fix the final size, so sequence must be set before outputImage is called.
 */
package com.pelrilin.zeens.utils.BarCodeUtility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.pelrilin.zeens.utils.CodeBarUtils;

import java.util.Arrays;

public class CIBarcodeFilter {
    /**
     * Default size in pixels, kept when the constructor gets null layout params. In Horizontal
     * mode the width sets the bar width and the height sets the barcode height; any other
     * orientation swaps these roles.
     */
    private int sizeWidth = 384;
    private int sizeHeight = 128;
    private Context context;
    private CodeBarUtils.Orientation orientation = CodeBarUtils.Orientation.Horizontal;
    private float scale = 1.0f;

    /**
     * Each '1' becomes a black module and any other character a white one. Its length also divides
     * the size in scale, so an empty string makes that division throw ArithmeticException.
     */
    public String sequence = "";

    public CIBarcodeFilter(ViewGroup.LayoutParams layoutParams, float scale, CodeBarUtils.Orientation orientation, Context context) {
        this.orientation = orientation;
        this.scale = scale;
        this.context = context;
        if (layoutParams != null) {
            sizeWidth = layoutParams.width;
            sizeHeight = layoutParams.height;
        }
    }

    /**
     * Opaque ARGB pixel values used for every module and margin.
     */
    public enum Colors {
        Black(0xFF000000),
        White(0xFFFFFFFF);

        private int value;

        Colors(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Writes n consecutive rows starting at row offset. Each row widens every one of the first
     * nbSeq entries of srcLine to h identical pixels, e.g. {Black, White} with h 3 gives B B B W W
     * W. The grid is edited in place and returned, so rows offset to offset+n-1 and columns up to
     * nbSeq*h-1 must exist.
     */
    private int[][] copyHLine(int[] srcLine, int h, int n, int offset, int nbSeq, int[][] pixels2D) {
        for(int i0=0 ; i0 < n ; i0++){
            int i = 0;
            for(int j0=0 ; j0 < nbSeq ; j0++){
                int color = srcLine[j0];

                for (int i2 = 0; i2 < h; i2++) {
                    pixels2D[i0 + offset][i + i2] = color;
                }

                i+=h;
            }
        }
        return pixels2D;
    }

    // Fills the rows top to bottom: margin, guard bars, the sequence itself, bottom margin.
    // h is the width of one bar, rows the total number of rows.
    private int[][] drawHBarcode(int[] seq, int[][] pixels2D, int h, int rows) {
        // Worked layout for rows 128 and h 2: rows 0-20 are white, 21-28 hold the guard pattern
        // and 29-30 show the left bar only. lcorner = 128-31-50 = 47 rows of seq fill 31-77, 23
        // white rows fill 78-100, and rows 101-127 keep the white fill from scale. The sequence
        // needs at least 5 modules for the len-5 index, and rows must be at least 71+5h or lcorner
        // goes negative.
        int len = seq.length;

        float density = context.getResources().getDisplayMetrics().density;
        int dpiW = (int)((h * len) / density) / 20;

        int offset = 0;

        int[] lineA = new int[len];
        Arrays.fill(lineA, Colors.White.getValue());
        pixels2D =  copyHLine(lineA, h, 21, offset, len, pixels2D);

        // Guard row in module units: column 1 on the left and columns len-5, len-3 and len-1 on
        // the right turn black. This row is repeated for 4*h rows.
        lineA[1] = Colors.Black.getValue();
        lineA[len-5] = Colors.Black.getValue();
        lineA[len-3] = Colors.Black.getValue();
        lineA[len-1] = Colors.Black.getValue();

        offset += 21;
        pixels2D = copyHLine(lineA, h, 4 * h, offset, len, pixels2D);

        offset += 4 * h;
        // The right-hand marks are cleared again so the next h rows show only the left bar at
        // column 1.
        lineA[len-5] = Colors.White.getValue();
        lineA[len-3] = Colors.White.getValue();
        lineA[len-1] = Colors.White.getValue();
        pixels2D = copyHLine(lineA, h, 1 * h, offset, len, pixels2D);

        offset += h;
        int lcorner = rows - offset - 50;
        pixels2D = copyHLine(seq, h, lcorner, offset, len, pixels2D);

        offset += lcorner;
        int[] lineB = new int[len];
        Arrays.fill(lineB, Colors.White.getValue());
        lineB[0] = Colors.Black.getValue();
        lineB[2] = Colors.Black.getValue();
        int[] lineC = new int[len];
        Arrays.fill(lineC, Colors.White.getValue());
        pixels2D = copyHLine(lineC, h, 23, offset, len, pixels2D);

        return pixels2D;
    }

    /**
     * Bundles the grid with its pre-rotation size. After rotation pixels2d holds w rows of h
     * pixels each, while w and h are still the unrotated width and height.
     */
    private class ScaleResult
    {
        public int w;
        public int h;
        public int[][] pixels2d;
    }

    /**
     * Any orientation other than Horizontal falls to default, which takes bar width from
     * sizeHeight and height from sizeWidth and rotates left. Example for Horizontal: sizeWidth
     * 384, a 95-module sequence and scale 1 give barWidth 384/95 = 4, w 380 and h 128. The integer
     * division runs before the multiply, so a scale below 1 can truncate barWidth to 0.
     */
    public ScaleResult scale(int[] seq1DFull) {

        ScaleResult result = this.new ScaleResult();

        switch (orientation) {
            default: {
                int len = seq1DFull.length;
                int barWidth = (int)(Math.max(1, sizeHeight / sequence.length()) * scale);
                int w = len * barWidth;
                int h = (int)(sizeWidth * scale);

                // Every row starts white, so the rows drawHBarcode leaves untouched stay blank.
                int[][] pixels2D = new int[h][w];
                for (int i = 0; i < h; i++) {
                    int[] line = new int[w];
                    Arrays.fill(line, Colors.White.getValue());
                    pixels2D[i] = line;
                }

                pixels2D = drawHBarcode(seq1DFull, pixels2D, barWidth, h);

                pixels2D = rotateLeft(pixels2D, w, h);

                result.w = w;
                result.h = h;
                result.pixels2d = pixels2D;

                return result;
            }

            case Horizontal: {
                int len = seq1DFull.length;
                int barWidth = (int)(Math.max(1, sizeWidth / sequence.length()) * scale);
                int w = len * barWidth;
                int h = (int)(sizeHeight * scale);

                int[][] pixels2D = new int[h][w];
                for (int i = 0; i < h; i++) {
                    int[] line = new int[w];
                    Arrays.fill(line, Colors.White.getValue());
                    pixels2D[i] = line;
                }

                pixels2D = drawHBarcode(seq1DFull, pixels2D, barWidth, h);
                pixels2D = rotateRight(pixels2D, w, h);

                result.w = w;
                result.h = h;
                result.pixels2d = pixels2D;

                return result;
            }
        }
    }

    /**
     * Rotates counterclockwise into a new grid of w rows by h columns, so source column w-1
     * becomes output row 0. The magenta fill is fully overwritten because every output cell is
     * assigned; w and h must match the source's width and height.
     */
    public static int[][] rotateLeft(int[][] srcPixels2D, int w, int h){
        int nW = h;
        int nH = w;

        int[][] pixels2D = new int[nH][nW];
        for (int i = 0; i < nH; i++) {
            int[] line = new int[nW];
            Arrays.fill(line, 0xFFFF00FF);
            pixels2D[i] = line;
        }

        for(int i = 0 ; i < h ; i++){
            for(int j = 0 ; j < w ; j++){
                pixels2D[j][i] = srcPixels2D[i][w - j - 1];
            }
        }

        return pixels2D;
    }

    /**
     * Rotates clockwise: source row i becomes output column h-i-1, so the top source row ends up
     * in the rightmost column. The sizes follow the same rule as rotateLeft.
     */
    public static int[][] rotateRight(int[][] srcPixels2D, int w, int h){
        int nW = h;
        int nH = w;

        int[][] pixels2D = new int[nH][nW];
        for (int i = 0; i < nH; i++) {
            int[] line = new int[nW];
            Arrays.fill(line, 0xFFFF00FF);
            pixels2D[i] = line;
        }

        for(int i = 0 ; i < h ; i++){
            for(int j = 0 ; j < w ; j++){
                pixels2D[j][h - i - 1] = srcPixels2D[i][j];
            }
        }

        return pixels2D;
    }

    /**
     * Builds one pixel per character of sequence and widens and rotates them through scale. It
     * then hands the grid and the unrotated w and h to CodeBarUtils.makeCIImage.
     */
    public Bitmap outputImage() {

        int len = sequence.length();
        int[] seq1D = new int[len];

        Arrays.fill(seq1D, 0);

        for(int i = 0 ; i < len ; i++){
            Colors color = (sequence.charAt(i) == '1') ? Colors.Black : Colors.White;
            seq1D[i] = color.getValue();
        }

        ScaleResult scaleResult = scale(seq1D);

        Bitmap scaledImage = CodeBarUtils.makeCIImage(scaleResult.pixels2d, scaleResult.w, scaleResult.h, null);

        return scaledImage;
    }

}
