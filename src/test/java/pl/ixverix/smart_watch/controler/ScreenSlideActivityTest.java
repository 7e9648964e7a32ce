/*
 * Checks, through Robolectric activities, that the pager's page is saved as the style and restored
 * on the next launch. It also checks that the menu steps the pager, that Previous is disabled on
 * the first page, and that Finish on the last page ends the activity.
 */
package pl.ixverix.smart_watch.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings.Secure;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenSlideActivityTest {

	@Before
	public void phone() {
		// Settings reads a saved value back only under the same ANDROID_ID, so one is set before
		// each test.
		Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID,
				"1111aaaa2222bbbb");
	}

	@Test
	public void pageShownIsTheSavedStyle() {
		ScreenSlideActivity screen = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
		// Moving the pager is enough: the page listener saves the style, which a fresh Settings
		// then reads.
		assertEquals(2, new Settings(screen).type_view);

		screen = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void menuMovesThePagerAndFinishesOnTheLastPage() {
		ScreenSlideActivity screen = Robolectric.buildActivity(ScreenSlideActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_previous).isEnabled());

		shadowOf(screen).clickMenuItem(R.id.action_next);
		shadowOf(screen).clickMenuItem(R.id.action_next);
		assertEquals(2, pager.getCurrentItem());
		// The looper is drained before fetching the menu again, so the rebuild requested by
		// invalidateOptionsMenu has run.
		shadowOf(Looper.getMainLooper()).idle();
		menu = shadowOf(screen).getOptionsMenu();
		assertEquals("Finish", menu.findItem(R.id.action_next).getTitle().toString());

		shadowOf(screen).clickMenuItem(R.id.action_previous);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, new Settings(screen).type_view);
		assertFalse(screen.isFinishing());

		// From page 1, the first Next moves to page 2, and the second, now titled Finish, ends the
		// activity.
		shadowOf(screen).clickMenuItem(R.id.action_next);
		shadowOf(screen).clickMenuItem(R.id.action_next);
		assertTrue(screen.isFinishing());
	}
}
