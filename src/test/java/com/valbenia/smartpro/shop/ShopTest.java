/*
 * Hosts WifiShopFragment in a plain FragmentActivity and feeds it from a local StubServer loaded
 * with banner groups, two categories and two products. A system property points ApiClient at the
 * server before the fragment is added, and stop() clears it after each test. Data comes in on
 * network threads, so the waits alternate main-looper idling with short sleeps until the expected
 * views exist. The tests then check product cards, tabs and started activities.
 */
package com.valbenia.smartpro.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.home.wifi.fragment.WifiShopFragment;
import com.valbenia.smartpro.retrofit.ApiClient;
import com.valbenia.smartpro.shop.activity.ShopWebActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The shop tab has no place in either WifiActivity, so these host WifiShopFragment themselves. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The application's shadow records started activities, which the browser tests read.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server = new StubServer();
    FragmentActivity host;

    @Before
    public void shopWithTwoCategories() throws Exception {
        // Port 0 lets the system pick a free port, and url() then gives the base that the loaded
        // JSON refers to.
        server.start(0);
        // Set before the fragment is added, so its first requests go to the local server.
        System.setProperty(ApiClient.API_URL_SETTING, server.url());
        // The second banner group holds two images, which the advertising list is expected to
        // show. Probe has one non-blank tag among three, while Pellets has a blank subtitle and an
        // empty externalUrl.
        server.load("{\"banners\":{\"App\":[{\"urlPathFull\":\"" + server.url() + "banner.png\"}],"
                + "\"\u9996\u9875\":[{\"urlPathFull\":\"" + server.url() + "ad1.png\"},{\"urlPathFull\":\"" + server.url() + "ad2.png\"}]},"
                + "\"categories\":[{\"category_id\":1,\"category_name\":\"thermo\",\"category_name_display\":\"Thermometers\"},"
                + "{\"category_id\":2,\"category_name\":\"smoke\",\"category_name_display\":\"Smokers\"}],"
                + "\"products\":[{\"categoryId\":1,\"productName\":\"Probe\",\"productSubtitle\":\"Reads in 2 s\","
                + "\"productTags\":[\"new\",\" \",\"\"],\"priceFinally\":\"19.99\",\"externalUrl\":\"https://shop.example/probe\"},"
                + "{\"categoryId\":2,\"productName\":\"Pellets\",\"productSubtitle\":\" \",\"productTags\":[],"
                + "\"priceFinally\":\"9.50\",\"externalUrl\":\"\"}]}");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WifiShopFragment()).commitNow();
        // Ready once both product cards are laid out, the tabs hold an all tab plus the two
        // categories, and both ads are bound.
        idleUntil(() -> products().getChildCount() == 2 && tabs().getTabCount() == 3
                && ((RecyclerView) host.findViewById(R.id.rv_advertising)).getAdapter().getItemCount() == 2);
    }

    @After
    public void stop() {
        // Clearing the property keeps the server's URL from carrying over into later tests in the
        // same JVM.
        System.clearProperty(ApiClient.API_URL_SETTING);
        server.stop();
    }

    /**
     * Runs at most 200 rounds, each advancing the main looper by 100 ms and sleeping 10 ms of real
     * time so network threads can deliver, about 2 s of sleeping in all.
     */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition still false after the last round fails here, not in a later view lookup.
        assertTrue(done.getAsBoolean());
        // and the frame that shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    RecyclerView products() {
        return host.findViewById(R.id.rv_shop);
    }

    TabLayout tabs() {
        return host.findViewById(R.id.tab_category);
    }

    /** The product card showing this name. */
    View card(String name) {
        // Only laid-out children are scanned, so a card outside the visible rows would not be
        // found.
        for (int i = 0; i < products().getChildCount(); i++) {
            View card = products().getChildAt(i);
            if (name.contentEquals(((TextView) card.findViewById(R.id.tv_commodity_name)).getText())) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    @Test
    public void theShopShowsBannerAdsCategoriesAndProducts() {
        // Tab 0 is the all-products tab with a localised label, and the category tabs follow in
        // the server's order.
        assertEquals(app.getString(R.string.device_bbq_grapg_probe_all), tabs().getTabAt(0).getText());
        assertEquals("Thermometers", tabs().getTabAt(1).getText());
        assertEquals(2, ((RecyclerView) host.findViewById(R.id.rv_advertising)).getAdapter().getItemCount());
        View probe = card("Probe");
        // The price is shown with a "$ " prefix before the server's string.
        assertEquals("$ 19.99", ((TextView) probe.findViewById(R.id.tv_commodity_price)).getText().toString());
        assertEquals("Reads in 2 s", ((TextView) probe.findViewById(R.id.tv_commodity_promotion)).getText().toString());
        // blank tags are dropped, a blank subtitle is hidden
        assertEquals(1, ((TagFlowLayout) probe.findViewById(R.id.id_flowlayout)).getChildCount());
        assertEquals(View.GONE, card("Pellets").findViewById(R.id.tv_commodity_promotion).getVisibility());
        // a category tab shows only its products
        tabs().getTabAt(2).select();
        // Selecting the tab for category 2 filters the list down to its one product, so Pellets is
        // the only card left.
        idleUntil(() -> products().getAdapter().getItemCount() == 1);
        card("Pellets");
    }

    @Test
    public void aProductOpensInTheInAppBrowser() {
        // Tapping the card's row starts ShopWebActivity with the product's externalUrl in the
        // "shop_url" extra.
        card("Probe").findViewById(R.id.ll_commodity).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ShopWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/probe", page.getStringExtra("shop_url"));
        // Robolectric records started activities without launching them, so the page is built by
        // hand from the recorded intent.
        ShopWebActivity web = Robolectric.buildActivity(ShopWebActivity.class, page).setup().get();
        assertEquals("https://shop.example/probe", shadowOf((WebView) web.findViewById(R.id.wv_shop)).getLastLoadedUrl());
        web.findViewById(R.id.iv_shop_web_exit).performClick();
        assertTrue(web.isFinishing());
        // a product without a page does not react
        card("Pellets").findViewById(R.id.ll_commodity).performClick();
        // Pellets has an empty externalUrl, so the tap starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMailLinkOnAPhoneWithoutAMailAppLeavesTheShopOpen() {
        card("Probe").findViewById(R.id.ll_commodity).performClick();
        ShopWebActivity web = Robolectric.buildActivity(ShopWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        WebView page = web.findViewById(R.id.wv_shop);
        // no app on this phone opens mail links
        shadowOf(app).checkActivities(true);
        // the user taps a mail link on the product page
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@shop.example"));
        assertTrue(!web.isFinishing());
    }
}
