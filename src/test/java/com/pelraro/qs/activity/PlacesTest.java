/*
 * Tests place search from the home screen's search action through to a place's page. A
 * StandIn.Screens rule opens each activity from the intent the previous screen recorded, which
 * keeps the chain home, then search, then results, then place page inside the test. The helpers
 * build on one another: a keyword search opens the search page, types the keyword and waits for
 * the results list, and the names of the shown rows are read with header and footer rows left out.
 * Filters are picked through the popup list they open. Location, posts and a Weibo install are set
 * up in the test itself before the screens act on them.
 */
package com.pelraro.qs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.GPSLocationManager;
import com.pelraro.qs.fragments.PoiDetailFragment;
import com.pelraro.sdk.social.SinaWeiboManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Place search, its results, and a place's page and its share, reached from the home screen's search action. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /** The seed's restaurants: two in Tianhe (listed first), one in Yuexiu. */
    private static final String RESTAURANTS = APIManager.kCategoryPrefix + "1";

    @Rule
    public final StandIn.Screens screens = new StandIn.Screens();

    @Before
    public void signIn() {
        StandIn.signIn();
    }

    /** Starts the app, and opens place search from the home screen. */
    private SearchPoiActivity openSearch() {
        // The intent from screens.launch() is opened as the home screen, so the search starts from
        // the app's normal start.
        HomeActivity home = screens.open(HomeActivity.class, screens.launch());
        // Clicking the menu item only records the search intent; the next line builds the search
        // screen from it.
        shadowOf(home).clickMenuItem(R.id.action_search);
        return screens.open(SearchPoiActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** Types the keyword on the search page and searches. */
    private SearchPoiActivity search(String keyword) {
        SearchPoiActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_poi_edit)).setText(keyword);
        search.findViewById(R.id.search_poi_search_btn).performClick();
        // Before a search runs the results list is not found, so its appearance marks that the
        // search has been handled.
        StandIn.waitUntil(() -> search.findViewById(R.id.search_poi_list_view) != null);
        return search;
    }

    private static ListView results(Activity search) {
        return (ListView) search.findViewById(R.id.search_poi_list_view);
    }

    /** The names of the rows shown, the list's header and footer left out. */
    private static List<String> names(Activity search) {
        return StandIn.texts(results(search), R.id.search_poi_list_item_name);
    }

    /** Opens filter 1 (sort) or 2 (district) and picks the entry at the given index. */
    private static void pick(Activity search, int filter, int index) {
        // Filter 1 selects the sort control; any other value selects the district control.
        search.findViewById(filter == 1 ? R.id.search_poi_list_layout_filter_1 : R.id.search_poi_list_layout_filter_2).performClick();
        // Each filter opens as a popup window, so its entries are found through the application's
        // latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView().findViewById(R.id.search_poi_filter_list_view);
        // The index counts entries in the popup's own list. Tapping an entry applies the filter
        // and starts a new search.
        entries.performItemClick(null, index, 0);
    }

    @Test
    public void hotSearchFindsAPlaceAndOpensItsPage() {
        SearchPoiActivity search = openSearch();
        GridView hot = (GridView) search.findViewById(R.id.search_poi_hot_grid_view);
        // The hot entries load from the server. Once all three are there, the view for cell 2 is
        // built through the adapter and clicked directly.
        StandIn.waitUntil(() -> hot.getAdapter().getCount() == 3);
        hot.getAdapter().getView(2, null, hot).performClick();
        // A tap on a hot entry starts a new SearchPoiActivity that shows its results, rather than
        // filling the current one.
        SearchPoiActivity results = screens.open(SearchPoiActivity.class, shadowOf(search).getNextStartedActivity());
        StandIn.waitUntil(() -> names(results).size() == 1);
        assertEquals("天河城", names(results).get(0));

        // Positions count header views first, so position getHeaderViewsCount() is the first data
        // row.
        results(results).performItemClick(null, results(results).getHeaderViewsCount(), 0);
        PostCommonActivity place = screens.open(PostCommonActivity.class, shadowOf(results).getNextStartedActivity());
        // The place's details are shown by a PoiDetailFragment in common_activity_content, which
        // appears asynchronously.
        StandIn.waitUntil(() -> place.getSupportFragmentManager().findFragmentById(R.id.common_activity_content) instanceof PoiDetailFragment);
        assertEquals("天河城", ((TextView) place.findViewById(R.id.business_detail_name)).getText().toString());
        assertEquals("020-00000003", ((TextView) place.findViewById(R.id.business_detail_phone)
                .findViewById(R.id.business_detail_item_text)).getText().toString());
    }

    @Test
    public void sortByNearest() {
        SearchPoiActivity search = search(RESTAURANTS);
        StandIn.waitUntil(() -> names(search).size() == 3);
        // With no location set, this place comes first in the default order.
        assertEquals("陶陶居酒家", names(search).get(0));

        // The location is written straight into GPSLocationManager and then announced to the
        // search screen through fluxInvoke, so the nearest sort has a point to measure from.
        GPSLocationManager.getInstance().latitude = 23.129;
        GPSLocationManager.getInstance().longitude = 113.27;
        GPSLocationManager.getInstance().fluxInvoke(search, true);
        // Entry 1 of the sort filter is the one this test's name calls nearest. The wait below
        // checks that the new first row is the place closest to the set point.
        pick(search, 1, 1);
        StandIn.waitUntil(() -> "越秀早茶楼".equals(names(search).get(0)));
        assertEquals(3, names(search).size());
    }

    @Test
    public void filterByDistrict() {
        SearchPoiActivity search = search(RESTAURANTS);
        StandIn.waitUntil(() -> names(search).size() == 3);
        // Entry 2 of the district filter keeps one place, and the filter's label changes to the
        // picked district.
        pick(search, 2, 2);
        StandIn.waitUntil(() -> names(search).size() == 1);
        assertEquals("越秀早茶楼", names(search).get(0));
        assertEquals("越秀区", ((TextView) search.findViewById(R.id.search_poi_list_layout_filter_text_2)).getText().toString());
    }

    @Test
    public void placePageShowsItsPostsPageByPage() {
        // Twelve posts are made at place gz-004 through the API, each awaited by StandIn.call. The
        // text is copied to a final local so that the lambda can capture it.
        for (int i = 1; i <= 12; i++) {
            final String text = "bookshop post " + i;
            StandIn.call(t -> APIManager.getInstance().createPost("gz-004", new ArrayList<>(), Collections.singletonList("旧书"), text, t));
        }
        SearchPoiActivity search = search("北京路书店");
        StandIn.waitUntil(() -> names(search).size() == 1);
        results(search).performItemClick(null, results(search).getHeaderViewsCount(), 0);
        PostCommonActivity place = screens.open(PostCommonActivity.class, shadowOf(search).getNextStartedActivity());
        ListView posts = (ListView) place.findViewById(R.id.business_detail_list_view);
        // The first page of the place's posts holds 10 rows.
        StandIn.waitUntil(() -> rows(posts) == 10);

        ((PoiDetailFragment) place.getSupportFragmentManager().findFragmentById(R.id.common_activity_content)).onLoadMore();
        StandIn.waitUntil(() -> rows(posts) == 12);
        assertEquals(View.GONE, place.findViewById(R.id.business_detail_no_record).getVisibility());

        // The tag its posts carry opens the search for that tag.
        place.findViewById(R.id.business_tag_text_1).performClick();
        // The started search carries the tag in its "keyword" extra.
        assertEquals("旧书", shadowOf(place).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void aPlaceIsSharedToWeibo() {
        SearchPoiActivity search = search("北京路书店");
        StandIn.waitUntil(() -> names(search).size() == 1);
        results(search).performItemClick(null, results(search).getHeaderViewsCount(), 0);
        PostCommonActivity place = screens.open(PostCommonActivity.class, shadowOf(search).getNextStartedActivity());
        // The Weibo package is registered with SinaWeiboManager before the share menu is used, so
        // the share can hand off to it.
        StandIn.install("com.sina.weibo", SinaWeiboManager.getInstance());
        shadowOf(place).clickMenuItem(R.id.menu_poi_share);
        // The share popup is a private field of the place fragment, so it is read through
        // reflection.
        PopupWindow share = ReflectionHelpers.getField(place.getSupportFragmentManager().findFragmentById(R.id.common_activity_content), "shareWindow");
        share.getContentView().findViewById(R.id.poi_detail_share_wb).performClick();
        // The hand-off is asynchronous. peekNextStartedActivity waits without taking the intent,
        // and getNextStartedActivity then takes it.
        StandIn.waitUntil(() -> shadowOf(place).peekNextStartedActivity() != null);
        Intent handed = shadowOf(place).getNextStartedActivity();
        assertEquals("com.sina.weibo", handed.getPackage());
        // The shared text starts with the place's name followed by a space.
        assertTrue(handed.getStringExtra("text").startsWith("北京路书店 "));
    }

    /**
     * Counts only data rows: the adapter's count minus the list's header and footer views.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchWithNoMatchShowsNoRecord() {
        SearchPoiActivity search = search("没有这个地方");
        // A search with no match shows the not-record view and hides the results list.
        StandIn.waitUntil(() -> search.findViewById(R.id.search_poi_list_not_record).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results(search).getVisibility());
    }
}
