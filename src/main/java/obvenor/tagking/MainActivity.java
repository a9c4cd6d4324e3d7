/*
 * Searches a web service for hashtags related to a typed keyword and lets the user pick some of
 * them to copy. searchTag fetches and parses the answer on a worker thread and posts a Tags object
 * to handler. On the main thread, handler calls setTags, which puts a new group of clickable tag
 * chips at the top. Clicking a chip (TagClickableSpan) flips its colour in that group's colour
 * list and records it in selectedHashTags, and deleting a group takes its keyword out of that map.
 * After each change the selected-tags text, the count, the copy button and a warning shown above
 * 30 tags are rebuilt from the map.
 */
package obvenor.tagking;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import obvenor.tagking.Network.APIModule;
import obvenor.tagking.appearance.RoundedBackgroundSpan;
import obvenor.tagking.model.Tags;
import obvenor.tagking.util.Endpoint;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    NestedScrollView nsvContentContainer;
    LinearLayout allTagsContainer;
    LinearLayout btnShow;
    LinearLayout btnHide;
    LinearLayout tagsHelperContainter;
    Button btnCopy;
    EditText editSearchBox;
    SpinKitView spinLoading;
    TextView tvSeletedTags;
    TextView tvSeletedTagsCount;
    TextView tvGuideOverSelete;

    /**
     * Maps each selected "#name" to the keywords of the groups where it is selected. A tag picked
     * in two groups stays one key with two keywords, so the map's size is the count shown and its
     * keys are the text copied.
     */
    ConcurrentHashMap<String, ArrayList<String>> selectedHashTags;
    /**
     * Colour list of each group, keyed by that group's search keyword.
     */
    ConcurrentHashMap<String, ArrayList<Integer>> bgColorsGroups;

    int baseTagBackgroundColor;
    int selectedTagBackgroundColor;
    int tagTextColor;
    APIModule apiModule;
    Context context;

    /**
     * Created during activity construction, so messages run on the main thread, where views may be
     * touched. A message with no "resTags" (the empty one sent when the search fails) shows the failure
     * toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            spinLoading.setVisibility(View.GONE);
            Tags resTags = (Tags) msg.getData().get("resTags");
            if (resTags != null) {
                setTags(resTags);
                editSearchBox.setText("");
                nsvContentContainer.scrollTo(0, 0);
                Bundle params = new Bundle();
                params.putString("keyword", resTags.tag);
                mFirebaseAnalytics.logEvent("search_tag", params);
            } else {
                Toast.makeText(context, R.string.message_fail_request, Toast.LENGTH_SHORT).show();
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editSearchBox.getWindowToken(), 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept for the toasts, the inflater, the spans and the dialog, including those made from
        // handler and the click spans.
        context = this;
        apiModule = new APIModule();

        nsvContentContainer = findViewById(R.id.nsv_content_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        editSearchBox = findViewById(R.id.edit_search);
        tvSeletedTagsCount = findViewById(R.id.tv_selected_tags_count);
        tvSeletedTags = findViewById(R.id.tv_selected_tags);
        tvGuideOverSelete = findViewById(R.id.tv_guide_over_select);
        allTagsContainer = findViewById(R.id.all_tags_container);
        tagsHelperContainter = findViewById(R.id.ll_tags_helper);
        btnShow = findViewById(R.id.btn_show);
        btnHide = findViewById(R.id.btn_hide);
        btnCopy = findViewById(R.id.btn_copy);
        spinLoading = findViewById(R.id.spin_loading);

        selectedHashTags = new ConcurrentHashMap<>();
        bgColorsGroups = new ConcurrentHashMap<>();
        setSupportActionBar(toolbar);

        // Read once and reused, because isSelected tells selected chips apart by comparing stored
        // values against baseTagBackgroundColor.
        baseTagBackgroundColor = getResources().getColor(R.color.lightGray);
        selectedTagBackgroundColor = getResources().getColor(R.color.ligntRed);
        tagTextColor = getResources().getColor(R.color.darkGray);

        // A search starts from the keyboard's search action or from the toolbar search item, and
        // both go through searchTag.
        editSearchBox.setOnEditorActionListener(editorActionListener);
        btnShow.setOnClickListener(selectedTagsViewListener);
        btnHide.setOnClickListener(selectedTagsViewListener);
        btnCopy.setOnClickListener(this);

        /** AdMob **/
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void searchTag(String keyword) {
        // An empty keyword only shows a guide toast, with no spinner and no request. The text
        // isn't trimmed, so a keyword of spaces is still sent.
        if (keyword.length() == 0)
            Toast.makeText(context, getString(R.string.message_guide_input_tag), Toast.LENGTH_SHORT).show();
        else {
            // The spinner shown here is hidden by handler whether the search succeeds or fails.
            spinLoading.setVisibility(View.VISIBLE);
            // The request runs on a new thread because Android forbids network calls on the main
            // thread, and the result reaches the views only through handler.
            new Thread() {
                public void run() {
                    try {
                        // "%23" is the percent-encoded '#', so the hashtag form of the keyword is
                        // searched, e.g. "cat" is sent as "%23cat".
                        Request request = new Request.Builder()
                                .url(Endpoint.getGeneralSearchJsonLink("%23" + keyword))
                                .build();
                        OkHttpClient httpClient = new OkHttpClient();
                        Response response = httpClient.newCall(request).execute();

                        // The body is read fully into a string before it is closed.
                        String jsonString = response.body().string();
                        response.body().close();
                        Gson gson = new Gson();
                        // Parsed as a raw Map: the JSON must be an object whose "hashtags" is a
                        // list of objects, each holding a "hashtag" object with a "name" string.
                        // For example {"hashtags":[{"hashtag":{"name":"cats"}}]} yields ["cats"].
                        // Any other shape throws a ClassCastException or NullPointerException,
                        // which is caught below.
                        Map mediasMap = gson.fromJson(jsonString, Map.class);
                        List hashtags = (List) mediasMap.get("hashtags");

                        ArrayList<String> tags = new ArrayList<>();
                        for (Object o : hashtags) {
                            Map hashTag = (Map) o;
                            Map tagObj = (Map) hashTag.get("hashtag");
                            String tag = (String) tagObj.get("name");
                            tags.add(tag);
                        }
                        // Names stay in the order the service sent them and carry no '#'. The
                        // keyword is stored as typed.
                        Tags resTags = new Tags();
                        resTags.relationHashTags = tags;
                        resTags.tag = keyword;
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // "resTags" is the key handler reads, and Tags must be Parcelable to go
                        // into the Bundle.
                        bundle.putParcelable("resTags", resTags);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (IOException | RuntimeException e) {
                        // RuntimeException covers an answer that isn't the expected JSON.
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            }.start();
        }
    }

    private void setTags(Tags tags) {
        spinLoading.setVisibility(View.GONE);
        // Inflated without a parent and added at index 0, so the newest group appears on top.
        View tagsContainer = LayoutInflater.from(context).inflate(R.layout.view_tags, null, false);
        TextView tvKeyword = tagsContainer.findViewById(R.id.tv_keyword);
        TextView tvTags = tagsContainer.findViewById(R.id.tv_tags);
        Button btnDelete = tagsContainer.findViewById(R.id.btn_delete);
        // The view tag holds the group's keyword, and TagClickableSpan.onClick and deleteTagGroup
        // read it back to know which group they act on.
        tvTags.setTag(tags.tag);
        tvTags.setMovementMethod(LinkMovementMethod.getInstance()); // makes links clickable
        btnDelete.setOnClickListener(this);
        allTagsContainer.addView(tagsContainer, 0);
        tvKeyword.setText(tags.tag);

        ArrayList<Integer> bgColors = new ArrayList<>();
        // 태그들 붙이기
        for (int i = 0; i < tags.relationHashTags.size(); i++) {
            // The text length before appending is the offset of this chip's '#'. For names
            // ["a","bb"], "#a" starts at 0 and "#bb" starts at 4 after the two-space gap, ending
            // as "#a  #bb  \n ".
            int start = tvTags.length();
            String tag = "#" + tags.relationHashTags.get(i);
            SpannableStringBuilder sp = new SpannableStringBuilder(tag);
            // One colour per chip, at the same index i, starting as unselected. This list is
            // shared by every span in the group and by its click spans.
            bgColors.add(baseTagBackgroundColor);
            sp.setSpan(new RoundedBackgroundSpan(context, bgColors, tagTextColor), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new TagClickableSpan(i, tags.tag, tag, start, bgColors), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTags.append(sp);
            tvTags.append("  ");
        }
        tvTags.append("\n ");

        bgColorsGroups.put(tags.tag, bgColors);

        // A new group starts with nothing selected, so this warning reflects the selections
        // already made in other groups.
        if (selectedHashTags.size() > 30) {
            tvGuideOverSelete.setTextColor(Color.RED);
            tvGuideOverSelete.setText(R.string.message_guide_over_select);
        } else {
            tvGuideOverSelete.setTextColor(Color.BLACK);
            tvGuideOverSelete.setText(R.string.message_guide_tag_king);
        }

        tagsHelperContainter.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the selected tags, each followed by two spaces, in the map's iteration order rather
     * than the order they were picked. An empty map gives "".
     */
    private String getSelectedHashTagsString() {
        String selectedHashTagsString = "";
        Set<String> hashtagKeywords = selectedHashTags.keySet();
        for (String h : hashtagKeywords) {
            selectedHashTagsString += h + "  ";
        }
        return selectedHashTagsString;
    }

    /**
     * The argument is the delete button's parent. It is cast to RelativeLayout and must contain
     * the group's tv_tags.
     */
    private void deleteTagGroup(ViewParent tagsContainerView) {
        RelativeLayout tagsContainer = (RelativeLayout) tagsContainerView;
        TextView tvTags = tagsContainer.findViewById(R.id.tv_tags);
        String deleteKeyword = (String) tvTags.getTag();

        // Removing and re-putting keys while iterating is allowed because ConcurrentHashMap's
        // key-set iterator doesn't throw ConcurrentModificationException.
        Set<String> hashtagKeywords = selectedHashTags.keySet();
        for (String g : hashtagKeywords) {
            ArrayList<String> keywords = selectedHashTags.get(g);
            boolean shouldDeleteKeyword = false;
            for (int i = 0; i < keywords.size(); i++) {
                if (deleteKeyword.equals(keywords.get(i)))
                    shouldDeleteKeyword = true;
            }
            if (shouldDeleteKeyword) {
                // A tag selected only in this group is dropped. Otherwise one occurrence of this
                // keyword is removed, e.g. "#x" → [cat, dog] becomes [dog] when the "cat" group is
                // deleted.
                if (keywords.size() == 1)
                    selectedHashTags.remove(g);
                else {
                    keywords.remove(deleteKeyword);
                    selectedHashTags.remove(g);
                    selectedHashTags.put(g, keywords);
                }
            }
        }
        // Once the last group is gone, the helper area with the selected tags and copy button is
        // hidden.
        allTagsContainer.removeView(tagsContainer);
        if (allTagsContainer.getChildCount() == 0)
            tagsHelperContainter.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The search item searches with the current text of the search box, the same as the
        // keyboard action.
        if (item.getItemId() == R.id.action_search) {
            String keyword = String.valueOf(editSearchBox.getText());
            searchTag(keyword);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // The delete button sits directly inside its group container, so its parent is the
                // group to remove.
                deleteTagGroup(view.getParent());
                if (selectedHashTags.size() == 0) {
                    tvSeletedTags.setText("");
                    btnCopy.setVisibility(View.GONE);
                } else {
                    tvSeletedTags.setText(getSelectedHashTagsString());
                    btnCopy.setVisibility(View.VISIBLE);
                }
                // The count is the number of distinct selected tags, not the number of keyword
                // entries.
                tvSeletedTagsCount.setText(getString(R.string.guide_selected_tags_count, selectedHashTags.size()));
                if (selectedHashTags.size() > 30) {
                    tvGuideOverSelete.setTextColor(Color.RED);
                    tvGuideOverSelete.setText(R.string.message_guide_over_select);
                } else {
                    tvGuideOverSelete.setTextColor(Color.BLACK);
                    tvGuideOverSelete.setText(R.string.message_guide_tag_king);
                }
                break;
            case R.id.btn_copy:
                String guide = getString(R.string.message_success_copy);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The success message doubles as the clip label, and the copied text is the same
                // string the selected-tags view shows.
                ClipData clip = ClipData.newPlainText(guide, getSelectedHashTagsString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, guide, Toast.LENGTH_SHORT).show();

                Bundle params = new Bundle();
                // Logs how many distinct tags were copied.
                params.putInt("tags_count", selectedHashTags.size());
                mFirebaseAnalytics.logEvent("copy_tag", params);
                break;
        }
    }

    View.OnClickListener selectedTagsViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // Show expands the selected-tags text to all lines, and hide collapses it back to
                // two.
                case R.id.btn_show:
                    btnShow.setVisibility(View.GONE);
                    btnHide.setVisibility(View.VISIBLE);
                    tvSeletedTags.setMaxLines(Integer.MAX_VALUE);
                    break;

                case R.id.btn_hide:
                    btnHide.setVisibility(View.GONE);
                    btnShow.setVisibility(View.VISIBLE);
                    tvSeletedTags.setMaxLines(2);
                    break;
            }
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = String.valueOf(editSearchBox.getText());
                searchTag(keyword);
            }
            // Returning false reports the action as not consumed.
            return false;
        }
    };

    /**
     * Click target for one tag. index is its position in the group and in the colour list, tag is
     * the "#name" text, start is its offset in the group's text, and bgColors is the group's own
     * colour list (another group may have the same keyword).
     */
    class TagClickableSpan extends ClickableSpan {
        int index;
        String keyword;
        String tag;
        int start;
        ArrayList<Integer> bgColors;

        TagClickableSpan(int index, String keyword, String tag, int start, ArrayList<Integer> bgColors) {
            this.index = index;
            this.keyword = keyword;
            this.tag = tag;
            this.start = start;
            this.bgColors = bgColors;
        }

        @Override
        public void onClick(View view) {
            TextView tvTags = (TextView) view;
            SpannableStringBuilder sp = (SpannableStringBuilder) tvTags.getText();
            // This is the group keyword that setTags stored as the view's tag.
            String keyword = (String) tvTags.getTag();

            // Keys include the leading '#', as in the chip text.
            ArrayList<String> keywords = selectedHashTags.get(tag);
            if (keywords == null) keywords = new ArrayList<>();

            // The chip counts as selected when its stored colour differs from the base colour.
            if (!isSelected(index)) {
                // Inserting at index and removing index + 1 below replaces the colour in place,
                // e.g. [g,g,g] with index 1 becomes [g,R,g,g] and then [g,R,g].
                bgColors.add(index, selectedTagBackgroundColor);
                keywords.add(keyword);
                selectedHashTags.put(tag, keywords);

                tvSeletedTagsCount.setText(getString(R.string.guide_selected_tags_count, selectedHashTags.size()));
                tvSeletedTags.setText(getSelectedHashTagsString());
                // The copy button appears when the first tag is selected.
                if (selectedHashTags.size() == 1) btnCopy.setVisibility(View.VISIBLE);
                else {
                    if (selectedHashTags.size() > 30) {
                        tvGuideOverSelete.setTextColor(Color.RED);
                        tvGuideOverSelete.setText(R.string.message_guide_over_select);
                    } else {
                        tvGuideOverSelete.setTextColor(Color.BLACK);
                        tvGuideOverSelete.setText(R.string.message_guide_tag_king);
                    }
                }
            } else {
                bgColors.add(index, baseTagBackgroundColor);

                // 같은 해시태그를 가진 키워드가 한개 이상일때만 원래것을 제거하고 키워드만 삭제한다.
                if (keywords.size() == 1)
                    selectedHashTags.remove(tag);
                else {
                    // remove(Object) drops a single occurrence of this keyword. The entry is taken
                    // out and put back with the shortened list.
                    keywords.remove(keyword);
                    selectedHashTags.remove(tag);
                    selectedHashTags.put(tag, keywords);
                }

                // With nothing selected, the copy button hides and the selected-tags text empties.
                if (selectedHashTags.size() == 0) {
                    btnCopy.setVisibility(View.GONE);
                    tvSeletedTags.setText("");
                }

                tvSeletedTagsCount.setText(getString(R.string.guide_selected_tags_count, selectedHashTags.size()));
                tvSeletedTags.setText(getSelectedHashTagsString());
                if (selectedHashTags.size() > 30) {
                    tvGuideOverSelete.setTextColor(Color.RED);
                    tvGuideOverSelete.setText(R.string.message_guide_over_select);
                } else {
                    tvGuideOverSelete.setTextColor(Color.BLACK);
                    tvGuideOverSelete.setText(R.string.message_guide_tag_king);
                }
            }
            // Removes the old colour that the insert above pushed one place right.
            bgColors.remove(index + 1);

            // A new background span built from the updated list is set over exactly this chip's
            // range, start to start + tag.length().
            RoundedBackgroundSpan bgColorSpan = new RoundedBackgroundSpan(context, bgColors, tagTextColor);

            sp.setSpan(bgColorSpan, start, (start + tag.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Setting the text again makes the view show the new colour.
            tvTags.setText(sp);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Since super isn't called, ClickableSpan's default link colour and underline aren't
            // applied.
            ds.setUnderlineText(false);
        }

        public boolean isSelected(int index) {
            // The stored Integer is unboxed and compared by value with the int base colour.
            return bgColors.get(index) != baseTagBackgroundColor;
        }
    }

    private void reportServerError() {
        // On confirm, opens a chooser to send an email with the recipient and subject filled in.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.guide_report_server_error);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "[태그킹] 서버 오류 신고");
                startActivity(Intent.createChooser(intent, "이메일 전송"));
            }
        });
        builder.show();
    }
}
