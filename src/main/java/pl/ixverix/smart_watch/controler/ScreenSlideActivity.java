/*
 * Shows the style previews in a ViewPager whose pages are plain ImageViews made by an inline
 * PagerAdapter. The page index is the style number. onCreate opens the pager at the style read
 * from Settings. Every page change, by swipe or by the menu, writes the new index back through
 * Settings and rebuilds the options menu. The menu's Previous and Next/Finish items step the
 * pager, and Finish closes the screen on the last page.
 */
package pl.ixverix.smart_watch.controler;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The configuration screen: pages through previews of the watch's three view styles. The page
 * shown is the style, saved so the watch shows it at its next redraw.
 */
public class ScreenSlideActivity extends Activity {

	/** Previews of styles 0, 1 and 2 of SampleControlSmartWatch. */
	private static final int[] PAGES = { R.drawable.scr_sw_1, R.drawable.scr_sw_2,
			R.drawable.scr_sw_3 };

	private ViewPager mPager;
	private Settings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);

		// Settings is read once here, and the page listener below changes and saves this same
		// object.
		settings = new Settings(this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = (ImageView) getLayoutInflater().inflate(
						R.layout.fragment_screen_slide_page, container, false);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// This runs before the listener is attached, so opening at the saved page does not save it
		// again. ViewPager clamps an index outside 0 to 2.
		mPager.setCurrentItem(settings.type_view);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				settings.type_view = position;
				settings.save(ScreenSlideActivity.this);
				// This makes onCreateOptionsMenu run again, so the enabled state of Previous and
				// the title of Next follow the new page.
				invalidateOptionsMenu();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_screen_slide, menu);
		menu.findItem(R.id.action_previous).setEnabled(mPager.getCurrentItem() > 0);
		menu.findItem(R.id.action_next).setTitle(
				mPager.getCurrentItem() == PAGES.length - 1 ? R.string.action_finish
						: R.string.action_next);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_previous:
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
			return true;

		case R.id.action_next:
			// On the last page, index 2, Next is titled Finish and closes the screen instead of
			// moving.
			if (mPager.getCurrentItem() == PAGES.length - 1) {
				finish();
			} else {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
