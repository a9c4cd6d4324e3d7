/*
 * Drives MainActivity under Robolectric, with tag searches pointed at a MockWebServer through the
 * tagking.search.host property. The search helper queues a hashtag JSON answer, types the keyword,
 * fires the search action and pumps the main looper until a new group appears in
 * all_tags_container, newest at index 0. Tests then click ClickableSpans in a group's tv_tags and
 * check the selected text, the group's colour list in bgColorsGroups, toasts, visibilities and the
 * analytics log lines. tearDown clears the property so it does not leak into other tests.
 */
package obvenor.tagking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import obvenor.tagking.appearance.RoundedBackgroundSpan;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    MockWebServer server = new MockWebServer();
    MainActivity activity;
    LinearLayout groups;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Endpoint reads this property each time it builds a search link, so plain http on the
        // mock port replaces the default host.
        System.setProperty("tagking.search.host", "http://127.0.0.1:" + server.getPort());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        groups = activity.findViewById(R.id.all_tags_container);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("tagking.search.host");
    }

    /** Searches keyword with the keyboard's action, the server answering names; returns the group's tv_tags. */
    TextView search(String keyword, String... names) throws Exception {
        List<String> hashtags = new ArrayList<>();
        for (String name : names) hashtags.add("{\"hashtag\":{\"name\":\"" + name + "\"}}");
        // For the names travel and trip the body is
        // {"hashtags":[{"hashtag":{"name":"travel"}},{"hashtag":{"name":"trip"}}]}; each search
        // queues one answer, which the next request takes.
        server.enqueue(new MockResponse().setBody("{\"hashtags\":[" + String.join(",", hashtags) + "]}"));
        // Counting the children before the search lets the wait also work for a second search,
        // when groups already holds one.
        int before = groups.getChildCount();
        searchTyped(keyword);
        waitFor(() -> groups.getChildCount() > before);
        // Child 0 is the group just added, because new groups go on top.
        return groups.getChildAt(0).findViewById(R.id.tv_tags);
    }

    /** Runs the main looper until done holds, as answers come back from other threads; 4 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s; on timeout it returns quietly, and the caller's
        // asserts fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Runs the tasks queued on the main looper, where work from the answer's thread is
            // expected to land; Robolectric runs them only when idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void searchTyped(String keyword) {
        EditText box = activity.findViewById(R.id.edit_search);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static ClickableSpan tag(TextView tvTags, int index) {
        // Takes the index-th ClickableSpan over the whole text, which the tests treat as the
        // index-th tag in display order.
        return ((Spanned) tvTags.getText()).getSpans(0, tvTags.length(), ClickableSpan.class)[index];
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenHasToolbarWithSearchAndHidesHelperAndCopy() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_search));
        assertEquals(0, groups.getChildCount());
        assertEquals(View.GONE, visibility(R.id.ll_tags_helper));
        assertEquals(View.GONE, visibility(R.id.btn_copy));
    }

    @Test
    public void searchAddsNewestGroupOnTopAndLogsIt() throws Exception {
        TextView tvTags = search("travel", "travel", "travelgram");
        search("trip", "trip");

        // The first recorded request is the travel search; queryParameter decodes the encoded '#',
        // giving #travel.
        assertEquals("#travel", server.takeRequest().getRequestUrl().queryParameter("query"));
        assertEquals("trip", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_keyword)).getText().toString());
        assertEquals("travel", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_keyword)).getText().toString());
        // Each tag shows as '#name' plus two spaces, so travel and travelgram give '#travel
        // #travelgram  '; startsWith allows for anything after that.
        assertTrue(tvTags.getText().toString().startsWith("#travel  #travelgram  "));
        assertEquals("", text(R.id.edit_search));
        assertEquals(View.VISIBLE, visibility(R.id.ll_tags_helper));
        // Log index 0 is the first search's event, written by the FirebaseAnalytics class as the
        // event name followed by key=value pairs.
        assertEquals("search_tag keyword=travel", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void emptyKeywordFromToolbarShowsGuideAndSendsNothing() {
        // The search box is still empty, so the toolbar action shows the guide toast and no
        // request reaches the server.
        shadowOf(activity).clickMenuItem(R.id.action_search);

        assertEquals(activity.getString(R.string.message_guide_input_tag), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void errorPageOrUnreachableServerShowsFailureToast() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>Server Error</html>"));
        searchTyped("travel");
        // A 500 answer with an HTML body counts as a failure; the test waits on the toast count
        // because no group appears.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.message_fail_request), ShadowToast.getTextOfLatestToast());

        server.shutdown();
        searchTyped("travel");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.message_fail_request), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.spin_loading));
        assertEquals(0, groups.getChildCount());
    }

    @Test
    public void clickSelectsThenUnselectsTag() throws Exception {
        TextView tvTags = search("travel", "travel", "trip");
        // The colour list for the keyword travel holds one entry per tag and is the same list the
        // group's spans read when they draw.
        ArrayList<Integer> colours = activity.bgColorsGroups.get("travel");

        // Clicking tag 1 (#trip) selects it: its colour entry turns to the selected colour, while
        // tag 0 keeps the base colour.
        tag(tvTags, 1).onClick(tvTags);
        assertEquals(activity.selectedTagBackgroundColor, (int) colours.get(1));
        assertEquals(activity.baseTagBackgroundColor, (int) colours.get(0));
        assertEquals("#trip  ", text(R.id.tv_selected_tags));
        assertEquals(activity.getString(R.string.guide_selected_tags_count, 1), text(R.id.tv_selected_tags_count));
        assertEquals(View.VISIBLE, visibility(R.id.btn_copy));

        tag(tvTags, 1).onClick(tvTags);
        assertEquals(activity.baseTagBackgroundColor, (int) colours.get(1));
        assertEquals("", text(R.id.tv_selected_tags));
        assertEquals(View.GONE, visibility(R.id.btn_copy));
    }

    @Test
    public void sameKeywordTwiceKeepsEachGroupsOwnColours() throws Exception {
        TextView older = search("travel", "travel", "trip");
        ArrayList<Integer> olderColours = activity.bgColorsGroups.get("travel");
        // The second travel search replaces the map entry with a new one-tag list, while the older
        // group's spans keep their own list.
        search("travel", "tour");
        ArrayList<Integer> newerColours = activity.bgColorsGroups.get("travel");

        tag(older, 1).onClick(older);
        assertEquals(activity.selectedTagBackgroundColor, (int) olderColours.get(1));
        // The newer group's single tag (#tour) stays unselected, so the click in the older group
        // changed only olderColours.
        assertEquals(List.of(activity.baseTagBackgroundColor), newerColours);
        assertEquals("#trip  ", text(R.id.tv_selected_tags));
    }

    @Test
    public void spanDrawsTheColourOfItsOwnTag() throws Exception {
        TextView tvTags = search("travel", "travel", "trip", "tour");
        tag(tvTags, 1).onClick(tvTags);
        Spanned text = (Spanned) tvTags.getText();
        final List<Integer> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn.add(paint.getColor());
            }
        };
        // Span starts in '#travel  #trip  #tour  ': #travel is 7 chars plus 2 spaces, so #trip
        // starts at 9 and #tour at 9 + 5 + 2 = 16; draw counts 0, 1 and 2 '#' before these starts,
        // and those counts index the colour list.
        for (int start : new int[]{0, 9, 16}) {
            RoundedBackgroundSpan span = text.getSpans(start, start + 1, RoundedBackgroundSpan.class)[0];
            span.draw(canvas, text, text.getSpanStart(span), text.getSpanEnd(span), 0, 0, 10, 20, new Paint());
        }
        assertEquals(List.of(activity.baseTagBackgroundColor, activity.selectedTagBackgroundColor, activity.baseTagBackgroundColor), drawn);
    }

    @Test
    public void moreThanThirtySelectedTagsTurnsGuideIntoRedWarning() throws Exception {
        // 31 tags, one more than 30, so selecting all of them crosses the limit.
        String[] names = new String[31];
        for (int i = 0; i < names.length; i++) names[i] = "tag" + i;
        TextView tvTags = search("tag", names);
        TextView guide = activity.findViewById(R.id.tv_guide_over_select);

        for (int i = 0; i < 31; i++) tag(tvTags, i).onClick(tvTags);
        assertEquals(activity.getString(R.string.message_guide_over_select), guide.getText().toString());
        assertEquals(Color.RED, guide.getCurrentTextColor());

        // Unselecting one leaves 30 selected, which brings back the normal black guide.
        tag(tvTags, 0).onClick(tvTags);
        assertEquals(activity.getString(R.string.message_guide_tag_king), guide.getText().toString());
        assertEquals(Color.BLACK, guide.getCurrentTextColor());
    }

    @Test
    public void deletingGroupsDropsTheirKeywordsFromSelectedTags() throws Exception {
        // travel ends up at child 1 and trip at child 0, and #trip gets selected in both groups.
        TextView travel = search("travel", "travel", "trip");
        TextView trip = search("trip", "trip");
        tag(travel, 1).onClick(travel);
        tag(trip, 0).onClick(trip);

        // Deleting child 0, the trip group, removes its selection; the #trip still selected in the
        // travel group remains, so the copy button stays visible.
        groups.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, groups.getChildCount());
        assertEquals("#trip  ", text(R.id.tv_selected_tags));
        assertEquals(View.VISIBLE, visibility(R.id.btn_copy));

        // Deleting the last group clears the selection, resets the count to 0 and hides both the
        // copy button and the tags helper.
        groups.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals("", text(R.id.tv_selected_tags));
        assertEquals(activity.getString(R.string.guide_selected_tags_count, 0), text(R.id.tv_selected_tags_count));
        assertEquals(View.GONE, visibility(R.id.btn_copy));
        assertEquals(View.GONE, visibility(R.id.ll_tags_helper));
    }

    @Test
    public void copyPutsSelectedTagsOnClipboard() throws Exception {
        TextView tvTags = search("travel", "travel", "trip");
        tag(tvTags, 0).onClick(tvTags);

        activity.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the selected text as shown, including its trailing two spaces.
        assertEquals("#travel  ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.message_success_copy), ShadowToast.getTextOfLatestToast());
        // Log index 1 follows the search event at index 0, and tags_count is the number of
        // selected tags.
        assertEquals("copy_tag tags_count=1", ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg);
    }

    @Test
    public void showLiftsLineLimitAndHideSetsTwoLines() {
        TextView selected = activity.findViewById(R.id.tv_selected_tags);

        activity.findViewById(R.id.btn_show).performClick();
        // Integer.MAX_VALUE is how TextView lifts the line limit; each click makes the other
        // button visible.
        assertEquals(Integer.MAX_VALUE, selected.getMaxLines());
        assertEquals(View.VISIBLE, visibility(R.id.btn_hide));

        activity.findViewById(R.id.btn_hide).performClick();
        assertEquals(2, selected.getMaxLines());
        assertEquals(View.VISIBLE, visibility(R.id.btn_show));
    }
}
