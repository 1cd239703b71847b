/*
 * Tests the news list, the item screen and refresh against news served from the stub data folder.
 * Items load in pages: opening the list brings the first three, and reaching the end asks for more
 * at the next offset. A footer stays until nothing more can come. Items are also written to
 * NewsTable, and an item served as deleted is dropped from both the list and the table. SERVED
 * holds the expected rows, newest first, as title and date.
 */
package nl.telrerel.vuurwerk.fragments.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.Screens;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.storage.tables.NewsTable;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static final List<String> SERVED = Arrays.asList("Fireworks start at 23:00|28-06-2027 20:00",
			"Shuttle buses from the station|20-06-2027 18:30", "The Sparks headline the Main stage|01-06-2027 09:00",
			"Camping opens Friday|15-05-2027 12:00", "Line-up complete|01-04-2027 10:00");

	private static NewsNewsList openNews(TelreRelActivity activity) {
		Screens.click(activity, R.id.homeNews);
		assertTrue(Screens.shown(activity) instanceof News);
		// support-v4 wraps a fragment's view in a frame.
		return (NewsNewsList) ((ViewGroup) Screens.shown(activity).getView()).getChildAt(0);
	}

	/** Each item's title and date, without the list's header and footer. */
	private static List<String> items(ListView list) {
		List<String> rows = Screens.rows(list);
		// Header and footer rows are counted among the rows, so they are cut from both ends. The
		// sublist is copied so the result does not depend on the rows it came from.
		return new ArrayList<String>(rows.subList(list.getHeaderViewsCount(), rows.size() - list.getFooterViewsCount()));
	}

	/** Stored rows: all of them, or those of one news id. */
	private static int stored(TelreRelActivity activity, String newsId) {
		// A null newsId counts every row; otherwise the id is bound as a selection argument.
		Cursor c = activity.getContentResolver().query(NewsTable.TABLE_URI, null, newsId == null ? null : "news_id=?",
				newsId == null ? null : new String[] { newsId }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void listsTheNewestThenOlderOnesAndATapShowsTheItem() {
		TelreRelActivity activity = Screens.startLater();
		NewsNewsList list = openNews(activity);
		// The first 3 come on opening; the end of the list is then in view, so the older ones are
		// asked for (offset 3), and once more (offset 5), which brings only the deleted one.
		assertTrue(Screens.waitUntil(() -> items(list).size() == 5 && list.getFooterViewsCount() == 0));
		assertEquals(SERVED, items(list));
		assertEquals(5, stored(activity, null));
		assertEquals(0, stored(activity, "1"));

		// Header rows come first, so adding 1 to their count picks the second item, the shuttle
		// one.
		Screens.clickRow(list, list.getHeaderViewsCount() + 1);
		assertTrue(Screens.shown(activity) instanceof News_Content);
		TextView content = (TextView) activity.findViewById(R.id.newsContent);
		assertEquals(Arrays.asList("Shuttle buses from the station", "Times and stops: http://festival.example/shuttle"),
				Screens.texts(Screens.shown(activity).getView()));
		// The link in the content is made clickable, so the text view holds a URL span for it.
		assertEquals("http://festival.example/shuttle", content.getUrls()[0].getURL());
		ImageView image = (ImageView) activity.findViewById(R.id.newsImage);
		// The image arrives asynchronously, so it is polled for.
		assertTrue(Screens.waitUntil(() -> image.getDrawable() != null));
		// The served image, not the logo that stands in when there is none.
		assertNotEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Share hands the item to the device's share apps.
		assertTrue(((News_Content) Screens.shown(activity)).onOptionsItemSelected(new ActionMenuItem(activity, 0, R.id.share, 0, 0, "")));
		// The share goes through a chooser, and the item's own intent is the chooser's
		// EXTRA_INTENT.
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Shuttle buses from the station", shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Times and stops: http://festival.example/shuttle", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aRefreshBringsNewItemsAndDropsDeletedOnes() throws Exception {
		TelreRelActivity activity = Screens.startLater();
		NewsNewsList list = openNews(activity);
		assertTrue(Screens.waitUntil(() -> items(list).size() == 5 && list.getFooterViewsCount() == 0));

		// Writing a file into the served news folder adds item 7 for the next refresh to fetch.
		File added = new File("src/test/stubdata/news/telrerel_vuurwerk/7.json");
		// The JSON is left without its closing brace, so the two writes can end it differently:
		// plain first, then with idl set.
		String item = "{\"eid\":\"1\",\"nid\":\"7\",\"d\":\"30-06-2027 08:00\",\"tt\":\"Gates open at 16:00\",\"cn\":\"-\",\"img\":\"x.png\",\"ths\":\"x.png\"";
		try {
			Files.write(added.toPath(), (item + "}").getBytes(StandardCharsets.UTF_8));
			list.onRefresh();
			// The new item is dated after all the others, so it comes first, followed by the five
			// from before.
			assertTrue(Screens.waitUntil(() -> items(list).size() == 6));
			assertEquals("Gates open at 16:00|30-06-2027 08:00", items(list).get(0));
			assertEquals(SERVED, items(list).subList(1, 6));

			// Setting idl to true marks the item deleted, and the refresh must drop it from the
			// list and from NewsTable.
			Files.write(added.toPath(), (item + ",\"idl\":true}").getBytes(StandardCharsets.UTF_8));
			list.onRefresh();
			assertTrue(Screens.waitUntil(() -> items(list).size() == 5));
			assertEquals(SERVED, items(list));
			assertEquals(0, stored(activity, "7"));
		} finally {
			// The file is removed even when an assert fails, so it cannot leak into other tests
			// that read the same folder.
			added.delete();
		}
	}

	@Test
	public void withFewerThanAPageLoadMoreEnds() {
		TelreRelActivity activity = Screens.startLater();
		// Winter Fireworks has one news item.
		TelreRelActivity.event.eventID = "2";
		NewsNewsList list = openNews(activity);
		assertTrue(Screens.waitUntil(() -> items(list).size() == 1));
		// Its end is in view: load more is asked, has nothing to ask for, and lets the footer go.
		Screens.rows(list);
		Screens.idle();
		// No footer means load more has ended instead of still waiting for a page.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(Arrays.asList("Winter Fireworks announced|01-10-2027 12:00"), items(list));
	}
}
