/*
 * Builds the slide-out category menu from JSON, shows it in a scroll view, and turns taps into
 * page loads, category list requests and analytics events. createView takes the category and
 * service arrays from the preloaded data or fetches them. renderMenu then hands them to
 * buildSideMenuView, which fills the static three-level MenuNode tree through loadCategories,
 * inflates a row for each node and lays the services out two per row. While building, each named
 * category text is registered in itemTexts, and each category item and subitem group in
 * categoryGroups, in tree order; the expand, highlight and scroll helpers walk these lists, so
 * they only work after a build. Taps go either to onClick, which toggles a subitem's depth-3 list,
 * or to the shared itemClickListener, which dispatches on the tag type to open a category list,
 * open a link or select a product page.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.base.RefreshListener;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.home.MenuNode;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home.PreloadTab;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.home.banner.HomeSectionAdapter;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.view.CTextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.dialog.ValueUtil;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.PopoverManager;
import skt.tmall.mobile.history.SchemeManager;
import skt.tmall.mobile.popup.PopupBrowserManager;
import skt.tmall.mobile.hybrid.components.impl.HBBrowser;

/**
 * A FrameLayout that is itself the click listener only for subitem rows, whose tag is their
 * depth-3 group; every other tappable view here shares itemClickListener.
 */
public class SideMenuView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = SideMenuView.class.getSimpleName();

    public static String KEY_LINK = "link";
    public static String KEY_TEXT = "text";
    public static String KEY_ICON_URL = "iconUrl";

    private ScrollView scrollView = null;
    private LinearLayout rootLayout = null;
    /**
     * Subitem row last opened by onClick; scrollToSelected reads it, so it must be set before that
     * is called.
     */
    private ViewGroup selectedGroup = null;
    /**
     * Root of the last built menu contents; computeScrollOffset stops adding offsets when it
     * reaches a child of this view.
     */
    private ViewGroup contentsView = null;
    /**
     * Category item roots, each followed by its subitem groups, in build order; the collapse and
     * scroll loops pick out subitem groups as the ones with no depth-2 container.
     */
    private List<ViewGroup> categoryGroups = new ArrayList<>();
    /**
     * Depth-3 entry texts only; each is also present in itemTexts.
     */
    private List<TextView> depth3Items = new ArrayList<>();
    /**
     * Every named category, subitem and depth-3 text in depth-first build order; highlightCategory
     * matches names against this order.
     */
    private List<TextView> itemTexts = new ArrayList<>();
    /**
     * Maps a ctgrNo string to its text view; a later node with the same ctgrNo replaces the
     * earlier entry.
     */
    private Map<String, TextView> textsByCategoryId = new HashMap<>();
    /**
     * Set only by setActivity; the JSONObject branch of itemClickListener calls it.
     */
    private RefreshListener host;
    private Activity activity = null;

    /**
     * createView and the link handler read these fields, so this runs before them; an activity
     * that isn't a RefreshListener leaves host unchanged.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity instanceof RefreshListener) {
            host = (RefreshListener) activity;
        }
    }

    public SideMenuView(Context context) {
        super(context);
    }

    /**
     * Rebuilds the whole menu. The registries are emptied so views from an earlier build don't
     * linger in the highlight and scroll lists, and removeAllViews keeps a second inflate from
     * stacking another layout in this frame. The root is returned at once; when the arrays have to
     * be fetched, the contents appear later, from the request callback.
     */
    public View createView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(TAG, "onCreateView");

        categoryGroups.clear();
        depth3Items.clear();
        itemTexts.clear();
        textsByCategoryId.clear();

        removeAllViews();
        inflater.inflate(R.layout.sidemenu_scrollveiw, this, true);
        // rootLayout is the inflated root inside this frame; the scroll view inside it receives
        // the built contents.
        rootLayout = (LinearLayout)findViewById(R.id.leftmenu_rootview);
        scrollView = (ScrollView)rootLayout.findViewById(R.id.sidemenu_scrollveiw);

        final View arrow = rootLayout.findViewById(R.id.ivArrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenMenuManager.getInstance().closeLeftMenu();
            }
        });
        // The request is made only when the preloaded data lacks both arrays; if either is
        // present, the menu is built from the preloaded data alone, and a missing category array
        // then leaves it without contents.
        if(PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList") == null
                && PreloadData.getInstance().getPreloadJson().optJSONArray("popularServiceList") == null) {
            String url = ServerConfig.buildUrl("URL_MENU", activity);
            DebugLog.debug(TAG, "url : " + url);

            RequestHelper.getString(url, new RequestHelper.StringCallback() {

                @Override
                public void onReceived(String url, boolean success,
                                       String result, String errorMessage) {

                    if(success) {
                        JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A body that isn't valid JSON leaves jsonObject null; the menu is still
                        // rendered from whatever the preloaded data holds.
                        if(jsonObject != null) {
                            JSONObject jo = jsonObject.optJSONObject("response");

                            // Each array is written back to the preloaded data only when present,
                            // so a response missing one keeps what the preloaded data already held
                            // for that key.
                            if(jo.optJSONArray("categoryList") != null)
                                PreloadData.getInstance().setPreloadArray("categoryList", jo.optJSONArray("categoryList"));
                            if(jo.optJSONArray("popularServiceList") != null)
                                PreloadData.getInstance().setPreloadArray("popularServiceList", jo.optJSONArray("popularServiceList"));
                        }

                        renderMenu(PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList"), PreloadData.getInstance().getPreloadJson().optJSONArray("popularServiceList"));
                    } else {
                        // A failed request ends with renderMenu only logging, since it rejects a
                        // null category array.
                        renderMenu(null, null);
                    }
                }
            });
        } else {
            renderMenu(PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList"), PreloadData.getInstance().getPreloadJson().optJSONArray("popularServiceList"));
        }

        return rootLayout;
    }

    /**
     * The category array is required here, although buildSideMenuView would accept services alone.
     * Old contents are removed before the new view is added, and contentsView is updated only when
     * a view was built, so a failed build leaves the scroll view empty while contentsView still
     * points at the previous contents.
     */
    protected void renderMenu(JSONArray joCategory, JSONArray joPopulars) {
        if (joCategory == null) {
            DebugLog.error(TAG, "Invalid menu JSON arguments. jsonObject is null.");
            return;
        }

        DebugLog.debug(TAG, "joCategory : " + joCategory);

        View view = buildSideMenuView(getContext(), joCategory, joPopulars);

        ScrollView sv = scrollView;
        if (sv != null) {
            sv.removeAllViews();

            if (view != null) {
                contentsView = (ViewGroup) view;
                sv.addView(view);
            }
        }
    }

    /**
     * The row's open state is read before the loop below collapses every subitem. Tapping an open
     * row therefore only closes it, while tapping a closed one closes the others and opens it.
     */
    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof View) {
            View subCategoryGroup = (View) view.getTag();
            boolean shouldClose = subCategoryGroup.getVisibility() == View.VISIBLE;

            // Collapses every subitem group, deselects its row and resets its title to the
            // unselected colour and bold style.
            for (ViewGroup group : categoryGroups) {
                if (group.findViewById(R.id.sidemenu_category_item_depth2_group) == null) {
                    group.findViewById(R.id.item).setSelected(false);
                    group.findViewById(R.id.sidemenu_category_subitem_depth3_group).setVisibility(View.GONE);
                    TextView tv = (TextView)group.findViewById(R.id.sidemenu_category_subitem_text);
                    tv.setTextColor(Color.parseColor("#ff737373"));
                    tv.setTypeface(null, Typeface.BOLD);
                }
            }

            if (!shouldClose) {
                selectedGroup = (ViewGroup) view;
                view.setSelected(true);

                TextView tv = (TextView)view.findViewById(R.id.sidemenu_category_subitem_text);
                tv.setTextColor(Color.parseColor("#ff424242"));
                tv.setTypeface(null, Typeface.BOLD);

                subCategoryGroup.setVisibility(View.VISIBLE);
                // Jumps to the top, then scrolls smoothly down to the opened row, whose offset
                // scrollToSelected builds from the measured heights above it.
                scrollView.scrollTo(0, 0);
                scrollToSelected();
            }
        }
    }

    /**
     * Adds up the measured heights of the groups listed before the one holding the selected row: a
     * subitem adds its row and divider, a category item its middleCategory header, so collapsed
     * depth-3 lists add nothing. Example: a header of 120 and subitems whose row and divider total
     * 81 give 120 + 81 + 81 = 282 for the first category's third subitem.
     */
    public void scrollToSelected() {
        int yPos = 0;

        for (ViewGroup group : categoryGroups) {
            if (selectedGroup.getParent().equals(group)) {
                break;
            }

            if (group.findViewById(R.id.sidemenu_category_item_depth2_group) == null) {
                yPos += group.findViewById(R.id.item).getMeasuredHeight();
                yPos += group.findViewById(R.id.line_divider).getMeasuredHeight();
            } else {
                yPos += group.findViewById(R.id.middleCategory).getMeasuredHeight();
            }
        }

        scrollView.smoothScrollTo(0, yPos);
    }

    /**
     * True when every flag is set; an empty array counts as all set.
     */
    private boolean allChecked(boolean[] arr) {
        for (boolean b : arr) {
            if (b == false)
                return false;
        }
        return true;
    }

    // Reads the category path encoded after '#' in the "layerURL" value.
    public String[] parseLayerUrl(String val) {
        // Any failure, including bad JSON or a code with no node, is caught, and the entries
        // gathered so far are returned, possibly none; a layerURL without '#' also gives an empty
        // array.
        List<String> foundCategories = new ArrayList<String>();
        try {
            JSONObject jo = new JSONObject(val);

            String layerUrl = URLDecoder.decode(jo.optString("layerURL"), "UTF-8");
            if (layerUrl.indexOf("#") >= 0) {
                if (layerUrl.indexOf("anchorMCtgrNo") >= 0) {
                    String categoryPath = layerUrl.substring(layerUrl.indexOf("=") + 1);
                    if (categoryPath.indexOf("_") >= 0) {
                        // With anchorMCtgrNo=123#_456, the text after the first '=' is 123#_456
                        // and splits into 123 and 456. The result is node 123's title field (its
                        // hgCtgrNo), then 123, then 456: a path from the top level down.
                        String[] codes = categoryPath.split("#_");
                        MenuNode c1 = findCategoryById(codes[0]);
                        foundCategories.add(c1.title);
                        foundCategories.add(c1.imageUrl);
                        MenuNode c2 = findCategoryById(codes[1]);
                        foundCategories.add(c2.imageUrl);
                    } else {
                        // Without '_', only the code before the first '#' is looked up; for
                        // example, 123# yields node 123's title field, then 123.
                        String[] codes = categoryPath.split("#");
                        MenuNode cCode = findCategoryById(codes[0]);
                        foundCategories.add(cCode.title);
                        foundCategories.add(cCode.imageUrl);
                    }
                } else {
                    // Without the anchor key, the single entry is the text between the first '#'
                    // and any next '#'.
                    foundCategories.add(layerUrl.split("#")[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return foundCategories.toArray(new String[foundCategories.size()]);
    }

    /**
     * Maps each ctgrNo to the name held in its node's price field; every code must resolve to a
     * node, since the field is read from the lookup result directly.
     */
    private String[] toCategoryNames(String[] codes) {
        List<String> names = new ArrayList<String>();

        for (String code : codes) {
            names.add(findCategoryById(code).price);
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Highlights and scrolls to the node named by the last code of the path, using all the path's
     * names as the sequence to match. The path must hold at least one code, since its last element
     * is read directly.
     */
    public void selectCategoryPath(String val) {
        String[] foundCategories = parseLayerUrl(val);
        String selectedCategory = findCategoryById(foundCategories[foundCategories.length - 1]).price;
        String[] foundCategoryNames = toCategoryNames(foundCategories);
        highlightCategory(foundCategoryNames, selectedCategory, true);
    }

    /**
     * Resets each registered text to the unselected colour, then walks them in build order,
     * ticking off the first three names as they appear; each text ticks at most one name. Once all
     * names are ticked, the first text equal to category, ignoring case, gets the highlight colour
     * and its index is kept, and matched is cleared so no later equal text is taken. A null name
     * list skips the ticking, so every text equal to category is coloured and the last one is
     * kept. Nothing is coloured or scrolled unless shouldScrollTo is true.
     */
    public void highlightCategory(String[] categoryNames, String category, boolean shouldScrollTo) {
        int selectedIndex = 0;
        boolean[] checked = null;
        if (categoryNames != null) {
            checked = new boolean[categoryNames.length];
        }
        boolean matched = categoryNames == null;

        for (int i = 0; i < itemTexts.size(); i++) {
            final TextView tv = itemTexts.get(i);
            tv.setTextColor(Color.parseColor("#ff737373"));

            String text = tv.getText().toString();

            if (categoryNames != null) {
                // Example: with names Women, Dresses, Maxi and category Maxi, those three texts
                // tick slots 0, 1 and 2 in turn; the tick on Maxi completes the set, so that same
                // text is highlighted.
                if (categoryNames.length > 0 && !checked[0] && text.equals(categoryNames[0])) {
                    checked[0] = true;
                    matched = allChecked(checked);
                } else if (categoryNames.length > 1 && !checked[1] && text.equals(categoryNames[1])) {
                    checked[1] = true;
                    matched = allChecked(checked);
                } else if (categoryNames.length > 2 && !checked[2] && text.equals(categoryNames[2])) {
                    checked[2] = true;
                    matched = allChecked(checked);
                }
            }
            if (matched && shouldScrollTo && category.equalsIgnoreCase(text)) {
                tv.setTextColor(Color.parseColor("#fff43142"));

                if (categoryNames != null) {
                    matched = false;
                }
                selectedIndex = i;
            }
        }

        // With no match, selectedIndex stays 0 and the first text is the scroll target; an empty
        // text list skips scrolling.
        if (shouldScrollTo && selectedIndex < itemTexts.size()) {
            final TextView title = itemTexts.get(selectedIndex);
            final View target;
            // The number of names picks the level: none or 1 is a middle category, 2 is a depth-2
            // subitem (its list is opened), and 3 or more is a depth-3 entry.
            if (checked == null || checked.length == 1) {
                target = findMiddleCategoryView(title);
            } else if(checked.length == 2){
                target = findDepth3SubitemView(title);
            }else{
                target = findDepth3Container(title);
            }
            // The offset is read in a posted task, so it runs after the current work on the UI
            // thread, by which time the visibility changes made by the finder above can have been
            // laid out.
            post(new Runnable() {
                @Override
                public void run() {
                    int yPos = computeScrollOffset(target);
                    SideMenuView.this.scrollView.scrollTo(0, yPos);
                }
            });
        }
    }

    /**
     * Collapses every subitem, then climbs from the text's parent to the nearest ancestor whose id
     * is middleCategory and returns it; if the climb first reaches a parent that isn't a
     * ViewGroup, the text itself is returned.
     */
    private View findMiddleCategoryView(TextView textView) {
        for (ViewGroup group : categoryGroups) {
            if (group.findViewById(R.id.sidemenu_category_item_depth2_group) == null) {
                group.findViewById(R.id.item).setSelected(false);
                group.findViewById(R.id.sidemenu_category_subitem_depth3_group).setVisibility(View.GONE);
            }
        }

        View target = null;

        if (textView.getParent() instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) textView.getParent();
            target = targetParent;

            while (targetParent.getId() != R.id.middleCategory) {
                if (targetParent.getParent() instanceof ViewGroup) {
                    targetParent = (ViewGroup) targetParent.getParent();
                    target = targetParent;
                } else {
                    target = textView;
                    break;
                }
            }
        }

        return target;
    }

    /**
     * Climbs to the enclosing subitem root, opens its depth-3 list and marks its row selected,
     * returning that row; other open subitems are left as they are. Returns null when no such
     * ancestor exists.
     */
    private View findDepth3SubitemView(TextView textView) {
        if (textView.getParent() instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) textView.getParent();
            View target;

            while (targetParent.getId() != R.id.sidemenu_category_subitem_root) {
                if (targetParent.getParent() instanceof ViewGroup) {
                    targetParent = (ViewGroup) targetParent.getParent();
                } else {
                    return null;
                }
            }

            targetParent.findViewById(R.id.sidemenu_category_subitem_depth3_group).setVisibility(View.VISIBLE);
            target = (ViewGroup)targetParent.findViewById(R.id.item);
            target.setSelected(true);

            return target;
        } else {
            return null;
        }
    }

    /**
     * Collapses every subitem, then, for a text inside a depth-3 entry, climbs to the enclosing
     * depth-3 group, shows it and selects the subitem that holds it, returning that subitem. A
     * text whose grandparent subtree has no depth-3 text root, or a climb that ends without
     * finding the group, gives null, which computeScrollOffset turns into 0.
     */
    private View findDepth3Container(TextView textView) {
        for (ViewGroup group : categoryGroups) {
            if (group.findViewById(R.id.sidemenu_category_item_depth2_group) == null) {
                group.findViewById(R.id.item).setSelected(false);
                group.findViewById(R.id.sidemenu_category_subitem_depth3_group).setVisibility(View.GONE);
            }
        }

        if (textView.getParent() instanceof ViewGroup) {
            ViewGroup targetParent = (ViewGroup) textView.getParent();
            View target;

            if (targetParent.getParent() instanceof ViewGroup) {
                targetParent = (ViewGroup) targetParent.getParent();
            }
            if(targetParent.findViewById(R.id.sidemenu_category_subitem_depth3_text_root) != null) {
                do {
                    if (targetParent.getParent() instanceof ViewGroup) {
                        targetParent = (ViewGroup) targetParent.getParent();
                    } else {
                        return null;
                    }
                } while (targetParent.getId() != R.id.sidemenu_category_subitem_depth3_group);

                targetParent.setVisibility(View.VISIBLE);
                target = (View) targetParent.getParent();

                // When the subitem has a LinearLayout row, that row is selected; otherwise the
                // subitem view itself is.
                if (target.findViewById(R.id.item) instanceof LinearLayout) {
                    target.findViewById(R.id.item).setSelected(true);
                    return target;
                } else {
                    target.setSelected(true);
                    return target;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // Sums the top offsets of the view and its parents up to the contents view.
    private int computeScrollOffset(View targetView) {
        // A null target, from a finder that found nothing, means scrolling to the top.
        if (targetView == null) {
            return 0;
        }

        View view = targetView;
        int yPos = 0;

        // The target must lie inside contentsView, because reaching one of its children is the
        // loop's only exit. For a row at top 40 inside a group at top 300 whose parent is
        // contentsView, the sum is 340.
        do {
            yPos += view.getTop();
            View parent = (View) view.getParent();
            if (parent == contentsView) {
                break;
            }
            view = parent;
        } while (true);

        return yPos;
    }

    /**
     * Returns null only for a missing context or when both arrays are null. Categories are added
     * before services, so they appear first, and a section is left out when its builder returns
     * null. The customer-service group is tagged with the preloaded customerUrl link, and the
     * messenger button calls the main activity's static instance, which must be set by the time it
     * is tapped.
     */
    public View buildSideMenuView(Context context, JSONArray joCategory, JSONArray joPopulars) {
        if (context == null || (joCategory == null && joPopulars == null)) {
            DebugLog.error(TAG, "Invalid arguments. context: " + context + " or Invalid menu JSON arguments. jsonObject is null");
            return null;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup sideMenu = (ViewGroup)inflater.inflate(R.layout.sidemenu_contents, null);
        ViewGroup sideMenuContentLayout = (ViewGroup) sideMenu.findViewById(R.id.sidemenu_contents_layout);

        if (joCategory != null) {
            View categoryVIew = buildCategorySection(context, joCategory, inflater);
            if (categoryVIew != null) {
                sideMenuContentLayout.addView(categoryVIew);
            }
        }
        if (joPopulars != null) {
            View tabView = buildServiceSection(context, joPopulars, inflater);
            if (tabView != null) {
                sideMenuContentLayout.addView(tabView);
            }
        }

        View customService = sideMenu.findViewById(R.id.sidemenu_group_custom_service);
        customService.setTag(new MenuTag(PreloadData.getInstance().getAppMenuLink("customerUrl"), "Customer service>More"));
        customService.findViewById(R.id.btn_qqmessenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.openQqMessenger(true);
            }
        });

        return sideMenu;
    }

    /**
     * Fills a header found under rootView: the title only when one is given, and the more button's
     * tag and listener only for a non-empty link, so with no link the button has no listener. The
     * category section passes the outer root layout here, not the new contents.
     */
    protected View bindHeader(String headerText, String moreUrl, ViewGroup rootView, String labelText) {
        if (headerText != null) {
            TextView tv = (TextView)rootView.findViewById(R.id.sidemenu_header_title);
            tv.setText(headerText);
        }

        Button btnMore = (Button)rootView.findViewById(R.id.sidemenu_header_more);

        if (moreUrl != null && moreUrl.length() > 0) {
            btnMore.setTag(new MenuTag(moreUrl, labelText));
            btnMore.setOnClickListener(itemClickListener);
        }

        return rootView;
    }

    /**
     * Static, so the tree is shared by every instance and kept across rebuilds; loadCategories
     * fills it.
     */
    public static List<MenuNode> categories;

    /**
     * Depth-first search over the three levels by ctgrNo, which each node holds in its imageUrl
     * field, returning the first match or null. loadCategories must have run first, since a null
     * list isn't handled.
     */
    public static MenuNode findCategoryById(String categoryId) {
        for (MenuNode cn1 : categories) {
            if (cn1.imageUrl.equals(categoryId))
                return cn1;
            for (MenuNode cn2 : cn1.getChildren()) {
                if (cn2.imageUrl.equals(categoryId))
                    return cn2;
                for (MenuNode cn3 : cn2.getSubItems()) {
                    if (cn3.imageUrl.equals(categoryId))
                        return cn3;
                }
            }
        }
        return null;
    }

    // Builds the three-level category tree from the flat list, by the first digit of "dispRnk".
    public static void loadCategories(JSONArray array) {
        // An existing list is cleared and refilled rather than replaced.
        if (categories == null)
            categories = new ArrayList<MenuNode>();
        categories.clear();

        final Gson gson = new Gson();

        List<Map> list = new ArrayList<Map>();
        // Gson turns the array into a list of untyped maps, one per category entry.
        list = gson.fromJson(array.toString(), list.getClass());

        // Single pass, so a level-2 or level-3 entry is attached only if its parent came earlier
        // in the array. The test is on the leading character only, so a dispRnk of 15 also makes a
        // top node; entries starting with another digit, or without dispRnk, are dropped. A
        // missing ctgrNo or hgCtgrNo takes the default 0 and becomes "0".
        for (Map m : list) {
            if (m.containsKey("dispRnk") && m.get("dispRnk").toString().startsWith("1")) {
                MenuNode cn = new MenuNode();
                // The fields hold values by position, not by their names: price is the name,
                // imageUrl the ctgrNo, code the level, title the parent ctgrNo, url the dispRnk,
                // discountRate the icon URL and label the link.
                cn.price = ValueUtil.getString(m, "ctgrNm");
                cn.imageUrl = ValueUtil.getInt(m, "ctgrNo", 0) + "";
                cn.code = ValueUtil.getString(m, "ctgrLv");
                cn.title = ValueUtil.getInt(m, "hgCtgrNo", 0) + "";
                cn.url = ValueUtil.getString(m, "dispRnk");
                cn.discountRate = ValueUtil.getString(m, "imgIconUrl");
                cn.label = ValueUtil.getString(m, "dispObjLnkUrl");
                categories.add(cn);
            } else {
                if (m.containsKey("dispRnk") && m.get("dispRnk").toString().startsWith("2")) {
                    // A copy is added under each top node whose ctgrNo equals this entry's
                    // hgCtgrNo, so duplicate top nodes each get their own child.
                    for (int idx = 0; idx < categories.size(); idx++) {
                        MenuNode cNode = categories.get(idx);
                        String hgCtgrNo = ValueUtil.getInt(m, "hgCtgrNo", 0) + "";
                        if (cNode.imageUrl.equals(hgCtgrNo)) {
                            MenuNode cn = new MenuNode();
                            cn.price = ValueUtil.getString(m, "ctgrNm");
                            cn.imageUrl = ValueUtil.getInt(m, "ctgrNo", 0) + "";
                            cn.code = ValueUtil.getString(m, "ctgrLv");
                            cn.title = ValueUtil.getInt(m, "hgCtgrNo", 0) + "";
                            cn.url = ValueUtil.getString(m, "dispRnk");
                            cn.discountRate = ValueUtil.getString(m, "imgIconUrl");
                            cn.label = ValueUtil.getString(m, "dispObjLnkUrl");
                            cNode.addChild(cn);
                        }
                    }
                } else {
                    if (m.containsKey("dispRnk") && m.get("dispRnk").toString().startsWith("3")) {
                        for (int idx = 0; idx < categories.size(); idx++) {
                            MenuNode cNode = categories.get(idx);
                            for (int idx1 = 0; idx1 < cNode.getChildren().size(); idx1++) {
                                MenuNode cNode_child = cNode.getChildren().get(idx1);
                                String hgCtgrNo = ValueUtil.getInt(m, "hgCtgrNo", 0) + "";
                                // A subitem needs a level-2 child whose ctgrNo equals its hgCtgrNo
                                // and whose parent number is the top node's ctgrNo; for example,
                                // top 10, child 20 with hgCtgrNo 10, and subitem 30 with hgCtgrNo
                                // 20.
                                if (cNode.imageUrl.equals(cNode_child.title) && cNode_child.imageUrl.equals(hgCtgrNo)) {
                                    MenuNode cn = new MenuNode();
                                    cn.price = ValueUtil.getString(m, "ctgrNm");
                                    cn.imageUrl = ValueUtil.getInt(m, "ctgrNo", 0) + "";
                                    cn.code = ValueUtil.getString(m, "ctgrLv");
                                    cn.title = ValueUtil.getInt(m, "hgCtgrNo", 0) + "";
                                    cn.url = ValueUtil.getString(m, "dispRnk");
                                    cn.discountRate = ValueUtil.getString(m, "imgIconUrl");
                                    cn.label = ValueUtil.getString(m, "dispObjLnkUrl");
                                    cNode_child.addSubItem(cn);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The tree is loaded only when it is empty, so once it is filled, later arrays passed here are
     * ignored and the existing nodes are rendered.
     */
    protected View buildCategorySection(Context context, JSONArray joCategory, LayoutInflater inflater) {
        bindHeader(context.getResources().getString(R.string.home_category), PreloadData.getInstance().getAppMenuLink("categoryUrl"), rootLayout, "Category>More");

        ViewGroup group = (ViewGroup)inflater.inflate(R.layout.sidemenu_group, null);
        group.findViewById(R.id.sidemenu_group_header).setVisibility(View.GONE);
        ViewGroup contents = (ViewGroup) group.findViewById(R.id.sidemenu_group_contents);

        if (categories == null || categories.size() <= 0)
            loadCategories(joCategory);

        if (categories.size() > 0) {
            // Each non-null top node becomes one item, with its children nested inside it.
            for (int i = 0; i < categories.size(); ++i) {
                final MenuNode cn = categories.get(i);

                if (cn != null) {
                    View view = buildCategoryItem(context, cn, inflater, i + 1);
                    contents.addView(view);
                }
            }
        }

        return group;
    }

    /**
     * Registers the top node's text and item root before building its children, so categoryGroups
     * and itemTexts list a category ahead of its subitems. The icon takes the node's discountRate
     * field as its URL, with a placeholder image, and the disclosure mark is hidden.
     */
    protected View buildCategoryItem(Context context, final MenuNode cn, LayoutInflater inflater, int idx) {
        ViewGroup itemRoot = (ViewGroup)inflater.inflate(R.layout.sidemenu_category_item, null);
        String text = cn.price;
        if (text != null) {
            CTextView titleText = (CTextView)itemRoot.findViewById(R.id.sidemenu_category_item_text);
            titleText.setText(text);
            titleText.applySavedSize();
            itemTexts.add(titleText);
            textsByCategoryId.put(cn.imageUrl, titleText);
        }
        String iconUrl = cn.discountRate;
        if (iconUrl != null) {
            NetworkImageView titleIcon = (NetworkImageView)itemRoot.findViewById(R.id.sidemenu_category_item_icon);
            titleIcon.setDefaultImageResId(R.drawable.noimage);
            titleIcon.setImageUrl(iconUrl, VolleyImageCache.getInstance().getImageLoader());
        }

        itemRoot.findViewById(R.id.sidemenu_category_item_disclosure).setVisibility(View.GONE);
        categoryGroups.add(itemRoot);

        List<MenuNode> subitems = cn.getChildren();
        if (subitems != null && subitems.size() > 0) {
            ViewGroup depth2Container = (ViewGroup)itemRoot.findViewById(R.id.sidemenu_category_item_depth2_group);
            for (int i = 0; i < subitems.size(); ++i) {
                ViewGroup subItemVIew = buildSubitem(context, subitems.get(i), inflater, null);

                depth2Container.addView(subItemVIew);
                // Each subitem group is tagged with its category's item root and listed right
                // after it in categoryGroups.
                subItemVIew.setTag(itemRoot);
                categoryGroups.add(subItemVIew);
            }
        }

        return itemRoot;
    }

    /**
     * Builds a subitem. Its list button goes to itemClickListener, while a tap on the row itself
     * goes to onClick, which reads the depth-3 group stored in the row's tag. The depth-3
     * container is emptied before the entries are added, and key is passed on to each entry.
     */
    protected ViewGroup buildSubitem(Context context, final MenuNode category, LayoutInflater inflater, String key) {
        ViewGroup item = (ViewGroup)inflater.inflate(R.layout.sidemenu_category_subitem, null);
        ViewGroup subItem = (ViewGroup) item.findViewById(R.id.item);

        final View btnShowItemList = item.findViewById(R.id.btnShowItemList);
        if (category.label != null && category.label.length() > 0) {
            // The "##" title prefix marks category entries. The click listener strips it and sends
            // the ctgrNo as the analytics value. Without a link, the node itself is the tag, and
            // openCategory has nothing to open.
            btnShowItemList.setTag(new MenuTag(category.label, "##" + category.imageUrl, category));
        } else
            btnShowItemList.setTag(category);
        btnShowItemList.setOnClickListener(itemClickListener);

        String text = category.price;

        if (text != null) {
            TextView titleText = (TextView)subItem.findViewById(R.id.sidemenu_category_subitem_text);
            titleText.setText(text);
            itemTexts.add(titleText);
            textsByCategoryId.put(category.imageUrl, titleText);
        }

        ViewGroup depth3Root = (ViewGroup)item.findViewById(R.id.sidemenu_category_subitem_depth3_group);
        subItem.setTag(depth3Root);
        subItem.setOnClickListener(this);

        ViewGroup depth3Container = (ViewGroup) depth3Root.findViewById(R.id.depth3_wrapper);
        depth3Container.removeAllViews();

        // getSubItems is read again on each pass and may be null, which gives no entries.
        for (int i = 0; category.getSubItems() != null && i < category.getSubItems().size(); ++i) {
            View view = buildDepth3Item(context, category.getSubItems().get(i), inflater, key);
            depth3Container.addView(view);
        }

        return item;
    }

    /**
     * Requests a category list for the node's link and shows it in the main pager. The link must
     * already carry a query string, since the extra parameters are joined with '&'. The main
     * activity's static instance must be set, and nothing is requested when its pager adapter is
     * null.
     */
    public static void openCategory(MenuNode cn, final boolean sendGoogleAnalytics) {
        // A category without a link has no list to request.
        if (TextUtils.isEmpty(cn.label)) {
            return;
        }
        final FragmentListAdapter adapter = MainActivity.instance.getPagerAdapter();

        BrowserManager.getInstance().showLoading(true);

        if (adapter != null) {
            String url = cn.label;
            url = url + "&clientCode=app";
            url = url + "&clientVersion=" + AppUtil.getInstance().getVersionName();
            url = url + "&requestMethod=facet";

            // A stored sort code is applied only when a category list is already the last page:
            // with the clear flag set, the code is dropped for this and later requests; otherwise
            // it is appended.
            if ((adapter.getLastItem() instanceof CategoryListFragment) && !TextUtils.isEmpty(ServerConfig.sortCode)) {
                if (ServerConfig.clearSortCode) {
                    ServerConfig.sortCode = null;
                } else {
                    url = url + "&sortCd=" + ServerConfig.sortCode;
                }
            }

            RequestHelper.getString(url, new RequestHelper.StringCallback() {
                @Override
                public void onReceived(String url, boolean success, String result, String message) {
                    DebugLog.debug(TAG, "toEvent(CategoryData).onReceived(" +
                            "url, " +
                            "success: " + success + ", " +
                            "response: " + result + " / " +
                            "error: " + message + ")");
                    try {

                        // On success, the sub-browser is removed and the menu closed before the
                        // result is shown. A category list that is already the last page is reused
                        // by updating its arguments and feeding it the result; otherwise a new one
                        // is added as the last page.
                        if (success) {

                            BrowserManager.getInstance().removeSubBrowser();
                            OpenMenuManager.getInstance().closeLeftMenu();
                            PreloadData.getInstance().sendGnbSearchAd(MainActivity.instance);

                            if (adapter.getLastItem() instanceof CategoryListFragment) {
                                BaseFragment fragment = adapter.getLastItem();
                                Bundle bundle = fragment.getArguments();
                                bundle.putString("ArgumentKey_URL", url);
                                bundle.putString("ArgumentKey_JsonResult", result);
                                fragment.onDataReceived(new JSONObject(result));
                                MainActivity.instance.scrollToLastPage();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("ArgumentKey_URL", url);
                                bundle.putString("ArgumentKey_JsonResult", result);
                                BaseFragment fragment = new CategoryListFragment();
                                fragment.setArguments(bundle);
                                adapter.addItem(fragment);
                                MainActivity.instance.scrollToLastPage();
                            }

                            // Analytics are sent only when the caller asks for them and the
                            // response holds displayCategoryPath, which is used as the category
                            // name.
                            JSONObject jObject = new JSONObject(result);
                            if (jObject != null && jObject.has("response")) {
                                JSONObject jRes = jObject.optJSONObject("response");
                                if (jRes.has("displayCategoryPath")) {
                                    String categoryName = jRes.optString("displayCategoryPath");
                                    if (sendGoogleAnalytics) {
                                        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.viewCategoryEvent, categoryName, null);
                                        Map<String,Object> attribute = new HashMap<>();
                                        attribute.put("category name", categoryName);
                                        AnswersLogger.logEvent(AnswersLogger.viewCategoryEvent, attribute);
                                    }
                                }
                            }
                        } else {
                            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
                                    MainActivity.instance,
                                    MainActivity.instance.getResources().getString(R.string.message_preload_fail_timeout));
                            alertDialogHelper.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogHelper.setCancelable(true);
                            alertDialogHelper.show(MainActivity.instance);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        BrowserManager.getInstance().showLoading(false);
                    }
                }
            });
        }
    }

    /**
     * Builds a clickable depth-3 entry whose tag and listener work as for the subitem list button,
     * and registers its text in itemTexts, depth3Items and the id map.
     */
    protected View buildDepth3Item(Context context, final MenuNode category, LayoutInflater inflater, String key) {
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.sidemenu_category_depth3_item, null);

        item.setFocusable(true);
        item.setClickable(true);
        if (category.label != null && category.label.length() > 0) {
            item.setTag(new MenuTag(category.label, "##" + category.imageUrl, category));
        } else
            item.setTag(category);
        item.setOnClickListener(itemClickListener);
        String text = category.price;

        if (text != null) {
            TextView titleText = (TextView) item.findViewById(R.id.sidemenu_category_subitem_depth3_text);
            titleText.setText(text);
            itemTexts.add(titleText);
            depth3Items.add(titleText);
            textsByCategoryId.put(category.imageUrl, titleText);
        }

        return item;
    }

    public class MenuTag {
        public String url = null;

        public String title = null;

        public MenuNode category = null;

        public MenuTag(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public MenuTag(String url, String title, MenuNode category) {
            this.url = url;
            this.title = title;
            this.category = category;
        }
    }

    /**
     * Dispatches on the tapped view's tag: a MenuNode opens its category, a MenuTag with a URL
     * opens a link or category and is logged, and a JSONObject selects a product page.
     */
    private View.OnClickListener itemClickListener =  new View.OnClickListener() {

        @Override
		public void onClick(View v) {
            if (v.getTag() instanceof MenuNode) {
                openCategory((MenuNode) v.getTag(), true);
            } else if (v.getTag() != null && v.getTag() instanceof MenuTag && ((MenuTag)v.getTag()).url != null) {
                final MenuTag tag = (MenuTag)v.getTag();
                String url = tag.url;
                String name = "";

                if (TextUtils.isEmpty(tag.title)) {
                    name = "";
                } else {
                    // Service titles carry a prefix added by bindServiceView, which is removed to
                    // get the logged name.
                    name = tag.title.replace("Store's serice>", "");
                }

                if (url != null && url.length() > 0) {
                    GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.clickedServiceMenuEvent, name, url);
                    Map<String,Object> attribute = new HashMap<>();
                    attribute.put("menu name", name);
                    attribute.put("url", url);
                    AnswersLogger.logEvent(AnswersLogger.clickedServiceMenuEvent, attribute);

                    if (url.startsWith("app://")) {
                        SchemeManager.getInstance().openHybridScheme(v, url, activity);
                    } else {
                        if (tag.category != null) {
                            openCategory(tag.category, true);
                        } else {
                            BrowserManager.getInstance().removeSubBrowser();
                            OpenMenuManager.getInstance().closeLeftMenu();
                            PreloadData.getInstance().sendGnbSearchAd(SideMenuView.this.getContext());

                            if(!HomeSectionAdapter.selectTabForLink(url)) {
                                BrowserManager.getInstance().loadUrlCurrent(url);
                            }
                        }
                    }
                }

                // The menu is closed after every MenuTag tap, whichever branch was taken.
                OpenMenuManager.getInstance().closeLeftMenu();

                // Titles without the "##" marker are logged as a plain left-menu click.
                if (tag.title != null) {
                    if (!tag.title.startsWith("##")) {
                        GoogleAnalyticsWrapper.getInstance().sendClick("Left menu", tag.title);

                    } else {
                        // Removes every '#', leaving the ctgrNo as the click value. The tag keeps
                        // its prefix for the next tap.
                        String ctgrNo = tag.title.replace("#", "");
                        String item = "Category>Large category";
                        GoogleAnalyticsWrapper.getInstance().sendClickWithValue(
                                "Left menu", item, ValueUtil.asString(ctgrNo, "0"));

                    }
                }

            }
            else if(v.getTag() instanceof JSONObject) {
                // Closes the sub-browser, menu, popover and top popup, consumes a back press in
                // the current browser and stops the host's refresh before selecting the page at
                // the tag's position, which is 0 when absent; setActivity must have set host.
                BrowserManager.getInstance().removeSubBrowser();
                OpenMenuManager.getInstance().closeLeftMenu();
                PopoverManager.getInstance().dismiss();
                PopupBrowserManager.getInstance().goBackOrCloseTop();

                HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
                if(browser != null) {
                    browser.consumeBackPressed();
                }
                host.setRefreshing(false);
                int position = ((JSONObject)v.getTag()).optInt("position");
                MainProductFragment.instance.selectPage(position, false);
            }
		}
	};

    /**
     * Turns each service entry into a tab with its dispObjNm title and dispObjLnkUrl link, then
     * lays the tabs out two per row. Returns null when there are no entries, and buildSideMenuView
     * then leaves the section out.
     */
    protected View buildServiceSection(Context context, JSONArray joService, LayoutInflater inflater) {
        ViewGroup group = (ViewGroup)inflater.inflate(R.layout.sidemenu_service_group, null);
        ViewGroup contents = (ViewGroup) group.findViewById(R.id.sidemenu_group_contents);

        List<PreloadTab> tabs = new ArrayList<PreloadTab>();

        final Gson gson = new Gson();

        List<Map> list = new ArrayList<Map>();
        list = gson.fromJson(joService.toString(), list.getClass());

        if (list != null) {
            for (Map m : list) {
                PreloadTab pt = new PreloadTab();
                pt.setTitle(ValueUtil.getString(m, "dispObjNm"));
                pt.setUrl(ValueUtil.getString(m, "dispObjLnkUrl"));
                tabs.add(pt);
            }
        }

        if (tabs != null) {
            int tabsSize = tabs.size();

            if (tabsSize <= 0) {
                group = null;
            } else {
                // Pairs tabs by twos, so five tabs make rows (0, 1), (2, 3) and (4, none); an odd
                // last row gets a null second tab.
                for (int i = 0; i < tabsSize; i += 2) {
                    PreloadTab tab1 = tabs.get(i);
                    PreloadTab tab2 = (i + 1 < tabsSize) ? tabs.get(i + 1) : null;
                    ViewGroup row = (ViewGroup) buildServiceRow(context, inflater, tab1, tab2, "", "");
                    contents.addView(row);
                }
            }
        }

        return group;
    }

    /**
     * A missing tab's slot is made INVISIBLE rather than GONE, so it keeps its space and a lone
     * tab keeps the width of the left column.
     */
    protected View buildServiceRow(Context context, LayoutInflater inflater, PreloadTab tab1, PreloadTab tab2, String cKey1, String cKey2) {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.sidemenu_service_row, null);

        View service1 = row.findViewById(R.id.sidemenu_service_1);
        if(tab1 != null)
            bindServiceView(context, service1, tab1, cKey1);
        else
            service1.setVisibility(View.INVISIBLE);

        View service2 = row.findViewById(R.id.sidemenu_service_2);
        if(tab2 != null)
            bindServiceView(context, service2, tab2, cKey2);
        else
            service2.setVisibility(View.INVISIBLE);

        return row;
    }

    /**
     * Only a tab with a non-empty link becomes tappable. Its title gets the service prefix, which
     * itemClickListener strips for the logged name; the full title, lacking "##", is sent as the
     * left-menu click label.
     */
    protected View bindServiceView(Context context, View view, PreloadTab tab, String cKey) {
        String link = tab.getUrl();
        if (link != null && link.length() > 0) {
            view.setTag(new MenuTag(link, "Store's serice>"+tab.getTitle()));
            view.setFocusable(true);
            view.setClickable(true);
            view.setOnClickListener(itemClickListener);
        }

        String text = tab.getTitle();
        if (text != null) {
            TextView titleText = (TextView)view.findViewById(R.id.sidemenu_service_text);
            titleText.setText(text);
        }

        return view;
    }
}
