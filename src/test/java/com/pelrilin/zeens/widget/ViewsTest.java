/*
 * Robolectric tests with native graphics at xxhdpi for three of the app's views.
 * ResizableImageView inside PublicationCoverView is measured with exact frame sizes under several
 * ViewContentMode values. StickyHeaderDecoration is laid over a RecyclerView whose Sections
 * adapter records the y at which each header is drawn. CirclePageIndicator is bound to a four-page
 * ViewPager, and the colours of its dots are read from a bitmap. The helpers measure, lay out and
 * draw into off-screen bitmaps, so each result is checked in pixels.
 */
package com.pelrilin.zeens.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.StubbedApplication;
import com.pelrilin.zeens.utils.ViewContentMode;
import com.pelrilin.zeens.widget.ui.CirclePageIndicator;
import com.pelrilin.zeens.widget.ui.PublicationCoverView;
import com.pelrilin.zeens.widget.ui.ResizableImageView;
import com.pelrilin.zeens.widget.ui.StickyHeaderAdapter;
import com.pelrilin.zeens.widget.ui.StickyHeaderDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The rules that the app's own views carry: cover sizing, sticky section headers, page dots. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubbedApplication.class, qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own activity
     * to use as a context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void coversKeepTheirRatioInTheirFrame() {
        PublicationCoverView cover = new PublicationCoverView(activity);
        ResizableImageView image = (ResizableImageView) cover.findViewById(R.id.view_cover_image);
        // A 240x320 drawable gives a 3:4 portrait ratio with no bitmap to decode.
        image.setImageDrawable(sized(240, 320));

        // portrait cover in a frame: the frame's width, the height that keeps the ratio
        measure(image, ViewContentMode.ViewContentModeTop, 120, 200);
        // A width of 120 gives 120 * 320 / 240 = 160 in height. That is more than the 200 frame
        // would allow in width but fits its height, so there is no padding.
        assertEquals("120x160 0", size(image) + " " + image.getPaddingTop());
        // too tall for the frame: the overflow is moved out of view (twice over, at the top)
        measure(image, ViewContentMode.ViewContentModeTopClipReverse, 120, 100);
        // 160 in a frame of 100 overflows by 60. The top padding is -2 * 60 = -120.
        assertEquals("120x160 -120", size(image) + " " + image.getPaddingTop());
        measure(image, ViewContentMode.ViewContentModeBottomClipReverse, 120, 100);
        // The Bottom mode moves the same -120 to the bottom padding.
        assertEquals("120x160 -120", size(image) + " " + image.getPaddingBottom());
        // a landscape cover adjusted to its bundle takes the frame's height; the extra width goes left
        image.setImageDrawable(sized(320, 240));
        measure(image, ViewContentMode.ViewContentModeTopAdjustToBundle, 120, 100);
        // A height of 100 gives 100 * 320 / 240 = 133.3, measured as 134. The left padding is 120
        // - 134 = -14.
        assertEquals("134x100 -14", size(image) + " " + image.getPaddingLeft());
        // in the explorer the cover takes the frame's height and its own width
        image.setImageDrawable(sized(240, 320));
        cover.setIsInExplorer(true);
        measure(image, ViewContentMode.ViewContentModeTop, 300, 200);
        // A height of 200 gives 200 * 240 / 320 = 150 in width. The frame's width of 300 is not
        // used.
        assertEquals("150x200", size(image));
        // In explorer mode the computed width is also written to the layout params.
        assertEquals(150, image.getLayoutParams().width);
    }

    @Test
    public void stickyHeadersMarkSectionsAndStayPinned() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final List<String> drawn = new ArrayList<>();
        // There are three rows in section A, five in B and two in C. Equal values share one header
        // id.
        Sections adapter = new Sections(drawn, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2);
        list.setAdapter(adapter);
        list.addItemDecoration(new StickyHeaderDecoration(adapter, false));
        layout(list, 300, 300);

        // each section's first row is moved down by its header, the others are not
        assertEquals(20, list.getChildAt(0).getTop());
        assertEquals(70, list.getChildAt(1).getTop());
        assertEquals(190, list.getChildAt(3).getTop());
        draw(list);
        // B's header is drawn just above row 3, at 190 - 20 = 170. C's rows start beyond 300, so C
        // is not drawn.
        assertEquals("[A@0, B@170]", drawn.toString());

        // scrolled: the first visible row's header stays at the top...
        list.scrollBy(0, 100);
        drawn.clear();
        draw(list);
        // After 100 px of scrolling, row 3 is at 90 and B's header at 70, while A stays pinned at
        // 0.
        assertEquals("[A@0, B@70]", drawn.toString());
        // ...until the next header pushes it out
        list.scrollBy(0, 60);
        drawn.clear();
        draw(list);
        // After 160 px in all, B's header is at 10 and pushes A to 10 - 20 = -10. C's header sits
        // where row 7 ends, at 30 + 5 * 50 = 280.
        assertEquals("[A@-10, B@10, C@280]", drawn.toString());
    }

    @Test
    public void pageDotsFollowThePager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 4; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
            @Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        CirclePageIndicator dots = new CirclePageIndicator(activity);
        final List<Integer> selected = new ArrayList<>();
        // The listener is set on the indicator, not the pager. It still receives the pager's page
        // changes, as the check at 282 shows.
        dots.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) { selected.add(position); }
        });
        dots.setViewPager(pager);
        // radius 9 px at xxhdpi: four dots one radius apart
        dots.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(100, dots.getMeasuredWidth());
        assertEquals(19, dots.getMeasuredHeight());
        // The layout matches the measured size and the 100x19 bitmap that dotColor draws into.
        dots.layout(0, 0, 100, 19);

        // The current page's dot takes the fill colour; every other dot is gray_40.
        int fill = activity.getResources().getColor(R.color.ab_background_color_pelrilin);
        int page = activity.getResources().getColor(R.color.gray_40);
        assertEquals(fill, dotColor(dots, 0));
        assertEquals(page, dotColor(dots, 2));

        pager.setCurrentItem(2);
        // Moving the pager reports page 2 once and moves the fill to dot 2.
        assertEquals("[2]", selected.toString());
        assertEquals(page, dotColor(dots, 0));
        assertEquals(fill, dotColor(dots, 2));

        dots.setCurrentItem(3);
        // The binding works both ways: setting the indicator also moves the pager.
        assertEquals(3, pager.getCurrentItem());
        assertEquals(fill, dotColor(dots, 3));
    }

    /**
     * Only the intrinsic size matters to the cover sizing, so a ShapeDrawable stands for the
     * image.
     */
    private static ShapeDrawable sized(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    private static void measure(ResizableImageView image, ViewContentMode mode, int width, int height) {
        // The mode is set before measuring because it decides the size and padding that measure
        // computes.
        image.setViewContentMode(mode);
        image.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    private static String size(View view) {
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void draw(RecyclerView list) {
        // The list is laid out at 300x300 again before drawing, so the decoration draws over
        // current positions.
        layout(list, 300, 300);
        list.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    }

    /** The colour at the centre of dot i, as drawn. */
    private static int dotColor(CirclePageIndicator dots, int i) {
        Bitmap bitmap = Bitmap.createBitmap(100, 19, Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // Dot centres are 27 px apart starting at x 9, so dot 2 is sampled at (63, 9).
        return bitmap.getPixel(9 + i * 27, 9);
    }

    /** Rows of 50 px in sections A, B, C…; each header (20 px) notes where it is drawn. */
    private class Sections extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
        /**
         * This list is shared with the test, which clears it before each draw and compares it
         * after.
         */
        private final List<String> drawn;
        /**
         * Each entry is the section of one row. It is used as the header id, so consecutive equal
         * values share a header.
         */
        private final int[] sections;

        Sections(List<String> drawn, int... sections) {
            this.drawn = drawn;
            this.sections = sections;
        }

        @Override public int getItemCount() { return sections.length; }
        @Override public long getHeaderId(int position) { return sections[position]; }
        /**
         * Rows get a null list, so only headers record where they are drawn.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return holder(50, null); }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
        @Override public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) { return holder(20, drawn); }
        @Override public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf((char) ('A' + sections[position])));
        }

        private RecyclerView.ViewHolder holder(int height, final List<String> drawn) {
            TextView view = new TextView(activity) {
                @Override public void draw(Canvas canvas) {
                    if (drawn != null) {
                        float[] m = new float[9];
                        canvas.getMatrix().getValues(m);
                        // The canvas's y translation is where the decoration placed the header.
                        // The cast truncates it to whole pixels.
                        drawn.add(getText() + "@" + (int) m[Matrix.MTRANS_Y]);
                    }
                    super.draw(canvas);
                }
            };
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) { };
        }
    }
}
