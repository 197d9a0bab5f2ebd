/*
 * Reads a JSON document into a category tree, products numbered on from firstPrdNo and linked to
 * their small, middle and large category, search counts per keyword and each member's recently
 * viewed products, then builds JSON answers with the obj, arr and ok helpers. search keeps
 * products holding every keyword word, narrows by category and brand, sorts by the sort entry
 * named by sortCd (else the first) and pages by 30. Only searchCounts and recentViews change after
 * loading, always in synchronized methods; first-page keyword searches raise the counts that
 * popular and autoComplete read. A passed host turns the data's paths into absolute URLs.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The shop's data (catalog.json) and the answers the stand-in server computes from it and from
 * the request: search, autocomplete, popular keywords, home, preload, side menu and member data.
 */
final class Catalog {
    static final int PAGE_SIZE = 30;

    static final class Category {
        int no, level;
        String name, rank;
        Category parent;
        final List<Category> children = new ArrayList<>();
    }

    static final class Product {
        int no, off, satisfy, reviews;
        String name, brand, regDate;
        double price;
        boolean premium;
        Category s, m, l;

        double finalPrice() { return Math.round(price * (100 - off)) / 100.0; }
        String text() { return (name + " " + brand + " " + l.name + " " + m.name + " " + s.name).toLowerCase(Locale.ROOT); }
    }

    final JsonObject data;
    final double cnyPerUsd;
    final List<Category> categories = new ArrayList<>(); // level 1, then 2, then 3
    final Map<String, Category> categoryByNo = new HashMap<>();
    final List<Product> products = new ArrayList<>();
    final Map<Integer, Product> productByNo = new HashMap<>();
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final Map<String, List<Integer>> recentViews = new HashMap<>();

    Catalog(Reader reader) {
        data = JsonParser.parseReader(reader).getAsJsonObject();
        cnyPerUsd = data.get("cnyPerUsd").getAsDouble();
        List<JsonObject> level = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("categories")) level.add(e.getAsJsonObject());
        List<Category> parents = new ArrayList<>();
        for (int depth = 1; !level.isEmpty(); depth++) {
            List<JsonObject> next = new ArrayList<>();
            List<Category> nextParents = new ArrayList<>();
            for (int i = 0; i < level.size(); i++) {
                JsonObject o = level.get(i);
                Category c = new Category();
                c.no = o.get("no").getAsInt();
                c.name = o.get("name").getAsString();
                c.level = depth;
                c.rank = depth + String.format("%02d", i + 1);
                c.parent = depth == 1 ? null : parents.get(i);
                if (c.parent != null) c.parent.children.add(c);
                categories.add(c);
                categoryByNo.put(String.valueOf(c.no), c);
                if (o.has("sub")) for (JsonElement s : o.getAsJsonArray("sub")) { next.add(s.getAsJsonObject()); nextParents.add(c); }
            }
            level = next;
            parents = nextParents;
        }
        Set<String> premium = new TreeSet<>();
        for (JsonElement b : data.getAsJsonArray("brands"))
            if (b.getAsJsonObject().get("premium").getAsBoolean()) premium.add(b.getAsJsonObject().get("name").getAsString());
        int no = data.get("firstPrdNo").getAsInt();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonArray r = e.getAsJsonArray();
            Product p = new Product();
            p.no = no++;
            p.name = r.get(0).getAsString();
            p.brand = r.get(1).getAsString();
            p.s = categoryByNo.get(r.get(2).getAsString());
            p.m = p.s.parent;
            p.l = p.m.parent;
            p.price = r.get(3).getAsDouble();
            p.off = r.get(4).getAsInt();
            p.satisfy = r.get(5).getAsInt();
            p.reviews = r.get(6).getAsInt();
            p.regDate = r.get(7).getAsString();
            p.premium = premium.contains(p.brand);
            products.add(p);
            productByNo.put(p.no, p);
        }
        for (JsonElement e : data.getAsJsonArray("popularKeywords"))
            searchCounts.put(e.getAsJsonObject().get("keyword").getAsString().toLowerCase(Locale.ROOT), e.getAsJsonObject().get("count").getAsInt());
        for (JsonElement e : data.getAsJsonArray("members")) {
            List<Integer> recent = new ArrayList<>();
            for (JsonElement n : e.getAsJsonObject().getAsJsonArray("recent")) recent.add(n.getAsInt());
            recentViews.put(e.getAsJsonObject().get("memID").getAsString(), recent);
        }
    }

    // ---- small JSON and text helpers ----

    /** Builds an object from name/value pairs; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonObject ok(JsonObject response) {
        return obj("status", obj("code", 200, "message", ""), "response", response);
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** Path values of the data become absolute URLs on the host the request used. */
    static String abs(String host, String path) { return path.startsWith("/") ? "http://" + host + path : path; }

    String str(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : ""; }

    /** The discount as the app shows it ("8.5" = 85% of the price), 0 without discount. */
    static String zhe(Product p) {
        if (p.off <= 0) return "0";
        double z = (100 - p.off) / 10.0;
        return z == Math.floor(z) ? String.valueOf((int) z) : String.valueOf(z);
    }

    String cny(Product p) { return String.format(Locale.ROOT, "%.0f", p.finalPrice() * cnyPerUsd); }

    static String image(String host, Product p, String size) { return "http://" + host + "/img/p/" + size + "/" + p.no + ".png"; }

    static String productUrl(String host, Product p) { return "http://" + host + "/productdetail/" + p.no; }

    String categorySearchUrl(String host, Category c) {
        StringBuilder q = new StringBuilder();
        String[] keys = {"lCtgrNo", "mCtgrNo", "sCtgrNo"};
        List<Category> path = path(c);
        for (int i = 0; i < path.size(); i++) q.append(i == 0 ? "?" : "&").append(keys[i]).append('=').append(path.get(i).no);
        return "http://" + host + "/api/search/searchTotal.do" + q;
    }

    static List<Category> path(Category c) {
        List<Category> path = new ArrayList<>();
        for (; c != null; c = c.parent) path.add(0, c);
        return path;
    }

    // ---- search ----

    JsonObject search(Map<String, String> p, String host) {
        String kwdParam = p.get("kwd");
        String kwd = kwdParam == null ? "" : decode(kwdParam).trim();
        String brandParam = p.getOrDefault("brandNm", "");
        Set<String> brands = Arrays.stream(decode(brandParam).split("\\|\\|")).map(String::trim)
                .filter(b -> !b.isEmpty()).collect(Collectors.toSet());
        String l = p.getOrDefault("lCtgrNo", "").trim(), m = p.getOrDefault("mCtgrNo", "").trim(), s = p.getOrDefault("sCtgrNo", "").trim();
        String sortCd = p.getOrDefault("sortCd", "").trim().isEmpty() ? "NP" : p.get("sortCd").trim();
        int page = Math.max(1, parseInt(p.get("pageNum"), 1));
        if (!kwd.isEmpty() && page == 1) countSearch(kwd);

        String[] words = kwd.toLowerCase(Locale.ROOT).split("\\s+");
        List<Product> byKeyword = products.stream().filter(x -> Arrays.stream(words).allMatch(x.text()::contains)).collect(Collectors.toList());
        List<Product> byCategory = byKeyword.stream().filter(x -> in(x.l, l) && in(x.m, m) && in(x.s, s)).collect(Collectors.toList());
        List<Product> hits = byCategory.stream().filter(x -> brands.isEmpty() || brands.contains(x.brand)).collect(Collectors.toList());
        JsonObject sort = sortDef(sortCd);
        hits.sort(comparator(sort.get("by").getAsString(), sort.get("desc").getAsBoolean()));

        List<JsonObject> list = new ArrayList<>();
        for (Product x : hits.subList(Math.min(hits.size(), (page - 1) * PAGE_SIZE), Math.min(hits.size(), page * PAGE_SIZE)))
            list.add(obj("prdNo", x.no, "prdNm", x.name, "baseImgUrl", "/" + x.no + ".png", "prdDtUrl", productUrl(host, x),
                    "selPrc", money(x.price), "finalDscPrc", money(x.finalPrice()), "cnFinalDscPrc", cny(x), "dcRate", zhe(x),
                    "buySatisfy", x.satisfy, "prdEvlTotQty", x.reviews, "brandNm", x.brand,
                    "sellericon", x.premium ? "http://" + host + "/img/icon/40x40/premium-seller.png" : "", "isPremiumItem", x.premium ? "Y" : "N"));

        // category rows one level below what is chosen, counted over the keyword and brand matches
        List<Product> base = byKeyword.stream().filter(x -> brands.isEmpty() || brands.contains(x.brand)).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        String parentNo = !m.isEmpty() ? m : l;
        List<Category> below = parentNo.isEmpty() ? categories.stream().filter(c -> c.level == 1).collect(Collectors.toList())
                : categoryByNo.containsKey(parentNo) ? categoryByNo.get(parentNo).children : new ArrayList<>();
        for (Category c : below) {
            long n = base.stream().filter(x -> x.l == c || x.m == c || x.s == c).count();
            if (n == 0) continue;
            rows.add(obj("lCtgrNo", c.level == 1 ? "" + c.no : "", "lCtgrNm", c.level == 1 ? c.name : "",
                    "mCtgrNo", c.level == 2 ? "" + c.no : c.level == 3 ? "" + c.parent.no : "", "mCtgrNm", c.level == 2 ? c.name : "",
                    "sCtgrNo", c.level == 3 ? "" + c.no : "", "sCtgrNm", c.level == 3 ? c.name : "", "prdCount", n));
        }
        List<JsonObject> brandList = byCategory.stream().map(x -> x.brand).distinct().sorted()
                .map(b -> obj("brandName", b)).collect(Collectors.toList());
        List<JsonObject> sorts = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sorts"))
            sorts.add(obj("selSortCd", str(e.getAsJsonObject(), "selSortCd"), "selSortNm", str(e.getAsJsonObject(), "selSortNm")));

        JsonObject response = obj("totalCount", hits.size(), "pageNum", page, "thumbPattern", "/img/p/300x300",
                "basePattern", "/img/p/720x720", "categorySrchList", arr(rows), "selSortList", arr(sorts),
                "selSortListCount", sorts.size(), "brandList", arr(brandList), "productList", arr(list));
        Category chosen = categoryByNo.get(!s.isEmpty() ? s : !m.isEmpty() ? m : l);
        if (chosen != null) response.addProperty("displayCategoryPath", path(chosen).stream().map(c -> c.name).collect(Collectors.joining(">")));
        JsonObject request = obj("sortCd", sortCd, "brandNm", brandParam, "lCtgrNo", l, "mCtgrNo", m, "sCtgrNo", s, "pageNum", "" + page);
        if (kwdParam != null) request.addProperty("kwd", kwdParam);
        return obj("request", request, "response", response);
    }

    private static boolean in(Category c, String no) { return no.isEmpty() || String.valueOf(c.no).equals(no); }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private JsonObject sortDef(String code) {
        JsonArray sorts = data.getAsJsonArray("sorts");
        for (JsonElement e : sorts) if (code.equals(str(e.getAsJsonObject(), "selSortCd"))) return e.getAsJsonObject();
        return sorts.get(0).getAsJsonObject();
    }

    static Comparator<Product> comparator(String by, boolean desc) {
        Comparator<Product> c = by.equals("price") ? Comparator.comparingDouble(Product::finalPrice)
                : by.equals("date") ? Comparator.comparing((Product x) -> x.regDate)
                : by.equals("rating") ? Comparator.comparingInt((Product x) -> x.satisfy).thenComparingInt(x -> x.reviews)
                : Comparator.comparingInt((Product x) -> x.reviews);
        return (desc ? c.reversed() : c).thenComparingInt(x -> x.no);
    }

    // ---- keywords ----

    synchronized void countSearch(String keyword) { searchCounts.merge(keyword.toLowerCase(Locale.ROOT), 1, Integer::sum); }

    synchronized List<Map.Entry<String, Integer>> topKeywords() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(searchCounts.entrySet());
        list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        return new ArrayList<>(list.subList(0, Math.min(10, list.size())));
    }

    JsonObject popular() {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : topKeywords()) list.add(obj("rank", list.size() + 1, "keyword", e.getKey(), "count", e.getValue()));
        return ok(obj("topKeywordList", arr(list)));
    }

    JsonObject autoComplete(String typed) {
        String q = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
        Set<String> candidates = new LinkedHashSet<>();
        topKeywords().forEach(e -> candidates.add(e.getKey()));
        products.forEach(x -> candidates.add(x.brand));
        categories.forEach(c -> candidates.add(c.name));
        products.forEach(x -> candidates.add(x.name));
        List<JsonObject> r = new ArrayList<>();
        if (!q.isEmpty()) {
            Set<String> seen = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            List<String> hits = candidates.stream().filter(c -> c.toLowerCase(Locale.ROOT).contains(q) && seen.add(c)).collect(Collectors.toList());
            hits.sort(Comparator.comparing((String c) -> !c.toLowerCase(Locale.ROOT).startsWith(q)));
            hits.stream().limit(10).forEach(c -> r.add(obj("c", c)));
        }
        return ok(obj("r", arr(r)));
    }

    // ---- members ----

    JsonObject member(String session) {
        if (session == null || session.isEmpty()) return null;
        for (JsonElement e : data.getAsJsonArray("members"))
            if (session.equals(str(e.getAsJsonObject(), "session"))) return e.getAsJsonObject();
        return null;
    }

    JsonObject login(String email, String password) {
        for (JsonElement e : data.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "email").equalsIgnoreCase(email == null ? "" : email.trim()) && str(m, "password").equals(password)) return m;
        }
        return null;
    }

    JsonObject memberInfo(JsonObject m) {
        return m == null ? obj("isAuthYn", "N", "isAutoLoginYn", "N", "name", "", "memID", "", "isMinorYn", "N")
                : obj("isAuthYn", "Y", "isAutoLoginYn", str(m, "autoLogin"), "name", str(m, "name"), "memID", str(m, "memID"), "isMinorYn", str(m, "minor"));
    }

    synchronized void viewed(JsonObject m, int prdNo) {
        List<Integer> recent = recentViews.get(str(m, "memID"));
        recent.remove(Integer.valueOf(prdNo));
        recent.add(0, prdNo);
    }

    synchronized JsonObject myPage(JsonObject m, String host) {
        List<JsonObject> menu = new ArrayList<>(), recent = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("myPageMenu")) {
            JsonObject o = e.getAsJsonObject();
            menu.add(obj("dispObjNm", str(o, "dispObjNm"), "dispObjLnkUrl", abs(host, str(o, "link")), "ac", str(o, "ac")));
        }
        JsonObject links = data.getAsJsonObject("appMenuLink");
        JsonObject r = obj("memberInfo", memberInfo(m), "myPageMenuInfo", arr(menu),
                "linkinfo", obj("recentlyViewUrl", abs(host, str(links, "recentlyViewUrl")), "myPageUrl", abs(host, "/page/my-page")));
        if (m != null) {
            for (int no : recentViews.get(str(m, "memID"))) {
                Product x = productByNo.get(no);
                recent.add(obj("prdNo", "" + x.no, "prdImgUrl", image(host, x, "200x200"), "prdPrc", money(x.finalPrice()), "prdDtUrl", productUrl(host, x)));
            }
            r.add("gradeInfo", obj("buyGrdCd", str(m, "grade")));
            r.add("benefitInfo", obj("couponCnt", "" + m.get("coupons").getAsInt(), "creditCnt", "" + m.get("credits").getAsInt()));
        }
        r.add("prdlInfo", arr(recent));
        return ok(r);
    }

    // ---- preload, side menu, front ad ----

    List<JsonObject> categoryList(String host) {
        List<JsonObject> list = new ArrayList<>();
        for (Category c : categories)
            list.add(obj("ctgrNo", c.no, "hgCtgrNo", c.parent == null ? 0 : c.parent.no, "ctgrNm", c.name, "ctgrLv", "" + c.level,
                    "dispRnk", c.rank, "imgIconUrl", "http://" + host + "/img/icon/64x64/ctgr-" + c.no + ".png",
                    "dispObjLnkUrl", categorySearchUrl(host, c)));
        return list;
    }

    List<JsonObject> links(String key, String host) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key))
            list.add(obj("dispObjNm", str(e.getAsJsonObject(), "dispObjNm"), "dispObjLnkUrl", abs(host, str(e.getAsJsonObject(), "link"))));
        return list;
    }

    JsonObject sideMenu(String host) {
        return ok(obj("categoryList", arr(categoryList(host)), "popularServiceList", arr(links("popularServices", host))));
    }

    JsonObject preload(String host, JsonObject member) {
        JsonObject menu = new JsonObject();
        data.getAsJsonObject("appMenuLink").entrySet().forEach(e -> menu.addProperty(e.getKey(), abs(host, e.getValue().getAsString())));
        JsonObject splash = data.getAsJsonObject("splash");
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("searchAdKeywords")) {
            JsonObject o = e.getAsJsonObject();
            ads.add(obj("dispObjNm", str(o, "dispObjNm"), "dispObjLnkUrl",
                    "http://" + host + "/api/search/searchTotal.do?kwd=" + encodeTwice(str(o, "kwd"))));
        }
        JsonArray main = new JsonArray();
        main.add("http://" + host);
        main.add("http://" + host + "/");
        return ok(obj("imageInfo", obj("imageServerUrl", "http://" + host), "appMenuLink", menu,
                "updateInfo", data.get("updateInfo"), "gnbRecommendation", arr(links("webTabs", host)),
                "appSplash", arr(List.of(obj("lnkBnnrImgUrl", abs(host, str(splash, "image")), "dispObjBgnDy", str(splash, "begin"),
                        "dispObjEndDy", str(splash, "end"), "dispObjNm", str(splash, "name")))),
                "categoryList", arr(categoryList(host)), "popularServiceList", arr(links("popularServices", host)),
                "memberInfo", memberInfo(member), "DiscountInformation", data.get("discountInformation"),
                "gnbSearchAdTxt", arr(ads), "gnbSearchAdTxtCount", ads.size(), "ProcessURL", obj("MainURL", main)));
    }

    JsonObject inAppPop(String host) {
        JsonObject ad = data.getAsJsonObject("frontAd");
        return ok(obj("inAppPopList", arr(List.of(obj("startDate", str(ad, "startDate"), "endDate", str(ad, "endDate"),
                "linkUrl", abs(host, str(ad, "link")))))));
    }

    // ---- home ----

    private JsonObject banner(String host, String section, int i, JsonObject b) {
        return obj("title", str(b, "title"), "bnnrImage", "http://" + host + "/img/b/720x300/" + section + "-" + i + ".png",
                "extraText", str(b, "extraText"), "tagNm", str(b, "tagNm"), "bnnrLink", abs(host, str(b, "link")));
    }

    private JsonArray banners(String host, String section, JsonArray list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(banner(host, section, a.size(), e.getAsJsonObject()));
        return a;
    }

    private JsonObject homeProduct(String host, Product x) {
        return obj("URL1", productUrl(host, x), "IMG1", image(host, x, "359x359"), "PRC1", money(x.price), "PRC2", money(x.finalPrice()),
                "cnFinalPRC", cny(x), "DCRATE", zhe(x), "PRDNM", x.name);
    }

    private JsonArray homeProducts(String host, JsonArray numbers) {
        JsonArray a = new JsonArray();
        for (JsonElement e : numbers) a.add(homeProduct(host, productByNo.get(e.getAsInt())));
        return a;
    }

    JsonObject home(String host) {
        JsonObject h = data.getAsJsonObject("home");
        Product week = productByNo.get(h.getAsJsonObject("weekly").get("thisWeek").getAsInt());
        JsonArray thisWeekly = new JsonArray();
        thisWeekly.add(obj("bnnrImage", "http://" + host + "/img/b/720x428/weekly-" + week.no + ".png", "bnnrLink", productUrl(host, week)));
        thisWeekly.add(obj("PRC1", money(week.price), "PRC2", money(week.finalPrice()), "DCRATE", zhe(week), "cnFinalPRC", cny(week)));
        JsonArray best = new JsonArray();
        JsonArray titles = h.getAsJsonArray("titles").deepCopy();
        for (JsonElement e : h.getAsJsonArray("bestCategories")) {
            JsonObject b = e.getAsJsonObject();
            String prefix = str(b, "prefix");
            Category c = categoryByNo.get(str(b, "ctgrNo"));
            titles.get(8).getAsJsonArray().add(c.name);
            List<Product> top = products.stream().filter(x -> x.l == c).sorted(comparator("reviews", true)).limit(6).collect(Collectors.toList());
            JsonArray all = new JsonArray(), strip = new JsonArray();
            top.forEach(x -> all.add(homeProduct(host, x)));
            for (Category sub : c.children)
                strip.add(obj("title", sub.name, "bnnrImage", "http://" + host + "/img/c/200x200/ctgr-" + sub.no + ".png", "extraText", "",
                        "tagNm", "", "bnnrLink", categorySearchUrl(host, sub)));
            JsonArray promo = new JsonArray();
            promo.add(banner(host, prefix, 0, b));
            best.add(obj(prefix + "PromotionBanner", promo, prefix + "AllList", all, prefix + "Category", strip));
        }
        JsonArray styleColor = new JsonArray();
        styleColor.add(obj("TXT", str(h, "styleBgColor")));
        return ok(obj("billboardBannerList", banners(host, "billboard", h.getAsJsonArray("billboard")),
                "trustBannerList", banners(host, "trust", h.getAsJsonArray("trust")),
                "weekly", obj("thisWeekly", thisWeekly, "nextWeekly", banners(host, "next-weekly", h.getAsJsonObject("weekly").getAsJsonArray("nextWeek"))),
                "gbnRecommendList", homeProducts(host, h.getAsJsonArray("recommend")),
                "promotionBanner1", banners(host, "promotion1", h.getAsJsonArray("promotion1")),
                "promotionBanner2", banners(host, "promotion2", h.getAsJsonArray("promotion2")),
                "styleconnerList", banners(host, "style", h.getAsJsonArray("style")), "styleConerBGColor", styleColor,
                "brandPlanList", banners(host, "brand", h.getAsJsonArray("brandPlans")), "bestCategoryList", best,
                "department", obj("departmentAK", homeProducts(host, h.getAsJsonArray("departmentAK")),
                        "departmentGalleria", homeProducts(host, h.getAsJsonArray("departmentGalleria"))),
                "homeLinkUrl", obj("departmentUrl", abs(host, str(h, "departmentUrl")), "styleConnerUrl", abs(host, str(h, "styleConnerUrl")),
                        "isBillboardRandom", str(h, "isBillboardRandom")),
                "title", titles));
    }

    /** A search keyword as the app puts it in a URL: URL-encoded twice. */
    static String encodeTwice(String s) {
        try {
            return URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
