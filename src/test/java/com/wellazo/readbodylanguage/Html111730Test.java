/*
 * Robolectric tests of the Html111730 screen, which shows asset pages in a WebView. Each test
 * builds the screen through open, which can pass a page path in the NAVIGATION_PAGE extra. The
 * tests then drive the WebView's recorded clients directly: follow asks the WebViewClient whether
 * it takes over a URL, and the results are read back as started intents, toasts and the shadow's
 * load and call counts. Robolectric's WebView does no real loading, so page events are fired by
 * hand.
 */
package com.wellazo.readbodylanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html111730Test {

    /**
     * Base URL of the screen's pages in the APK assets. A page path such as "/page2.html" is
     * appended to it.
     */
    private static final String PAGES = "file:///android_asset/Html111730";

    private ActivityController<Html111730> controller;
    private Html111730 screen;

    private ShadowWebView open(String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(IntentUtils.NAVIGATION_PAGE, page);
        // setup runs create, start, resume and visible, so the first page has been requested when
        // it returns. The controller is kept so a test can call recreate.
        controller = Robolectric.buildActivity(Html111730.class, intent).setup();
        screen = controller.get();
        return shadowOf(screen.webView);
    }

    private boolean follow(String url) {
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        // True means the screen handled the URL and the WebView must not load it; false lets the
        // WebView load it.
        return client.shouldOverrideUrlLoading(screen.webView, url);
    }

    @Test
    public void opensTitledOnItsPageWithAnAd() {
        // With no page extra, the screen is expected to load index.html.
        assertEquals(PAGES + "/index.html", open(null).getLastLoadedUrl());
        assertEquals("Body Language Guide", screen.getTitle().toString());
        LinearLayout ad = screen.findViewById(R.id.contentAdLayout);
        assertEquals(1, ad.getChildCount());
        // The ad layout is cleared before the placeholder is added, so a second call still leaves
        // one child.
        screen.showContentAd();
        assertEquals(1, ad.getChildCount());
    }

    @Test
    public void pageExtraLoadsThatAssetPage() {
        assertEquals(PAGES + "/page2.html", open("/page2.html").getLastLoadedUrl());
    }

    @Test
    public void recreatedWithoutAPageRestoresTheWebViewState() {
        // pushEntryToHistory makes page2 the current URL. After recreate, page2 rather than
        // index.html shows that the WebView state was saved and restored.
        open(null).pushEntryToHistory(PAGES + "/page2.html");
        controller.recreate();
        assertEquals(PAGES + "/page2.html", controller.get().webView.getUrl());
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileLoading() {
        ShadowWebView webView = open(null);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // The menu click must reach the WebView as exactly one reload.
        assertEquals(1, webView.getReloadInvocations());
        // onPageStarted must expand the refresh item's action view as progress, and onPageFinished
        // must collapse it.
        webView.getWebViewClient().onPageStarted(screen.webView, PAGES, null);
        assertTrue(screen.refreshItem.isActionViewExpanded());
        webView.getWebViewClient().onPageFinished(screen.webView, PAGES);
        assertFalse(screen.refreshItem.isActionViewExpanded());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        ShadowWebView webView = open(null);
        // setCanGoBack fakes history, so the first Back must step back in the WebView and keep the
        // screen open.
        webView.setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        webView.setCanGoBack(false);
        // Both down and up are dispatched because Activity's default Back handling runs
        // onBackPressed on key up, after tracking the key down.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upLeavesTheScreen() {
        open(null);
        // A RoboMenuItem with only the home id is enough to trigger Up.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void linksToOtherAppsReachTheirIntents() {
        open(null);
        // tel: links must be taken over and become ACTION_DIAL with the same number.
        assertTrue(follow("tel:555123"));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555123", dial.getDataString());
        // sms: links must become ACTION_SENDTO with the URI unchanged.
        assertTrue(follow("sms:555123"));
        Intent message = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("sms:555123", message.getDataString());
    }

    @Test
    public void mailtoWithNoAppShowsItsToast() {
        open(null);
        // With checkActivities(true), startActivity throws when nothing resolves the intent, as
        // happens for mailto here, so the screen's toast path is reached.
        shadowOf(screen.getApplication()).checkActivities(true);
        assertTrue(follow("mailto:someone@example.com"));
        assertEquals("No email clients are configured.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internalLinksOpenTheAppsScreenWithThePage() {
        open(null);
        // The host names the screen and the path becomes the NAVIGATION_PAGE extra, the form that
        // IntentUtils.openInternalUri builds.
        assertTrue(follow("andromo://Html111730/page2.html"));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Html111730.class.getName(), opened.getComponent().getClassName());
        assertEquals("/page2.html", opened.getStringExtra(IntentUtils.NAVIGATION_PAGE));
        // An unknown host is still taken over, so the WebView never tries the andromo scheme, and
        // the result is a toast naming the URL.
        assertTrue(follow("andromo://Missing/page.html"));
        assertEquals("Failed to open andromo://Missing/page.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinksStayAndAboutBlankBringsTheLastOneBack() {
        ShadowWebView webView = open(null);
        // false: the web link is left to the WebView.
        assertFalse(follow("https://example.com/signs.html"));
        // about:blank is taken over, and the last followed web URL is loaded in its place.
        assertTrue(follow("about:blank"));
        assertEquals("https://example.com/signs.html", webView.getLastLoadedUrl());
    }

    @Test
    public void downloadsOpenAViewerForTheirType() {
        // The arguments are URL, user agent, content disposition, MIME type and length; only the
        // URL and the MIME type are expected in the intent.
        open(null).getDownloadListener().onDownloadStart("https://example.com/guide.pdf", "", "", "application/pdf", 10);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("https://example.com/guide.pdf"), view.getData());
    }

    @Test
    public void geolocationIsDeniedAndDatabaseQuotaDoubles() {
        ShadowWebView webView = open(null);
        final Object[] answer = new Object[1];
        // The callback records the allow flag it is given; false means the site is refused.
        webView.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = allow;
            }
        });
        assertEquals(false, answer[0]);
        final long[] quota = new long[1];
        // The quota is 0, the estimated size 5000 and the total 0; the updater is expected to
        // receive twice the estimate, 10000.
        webView.getWebChromeClient().onExceededDatabaseQuota(PAGES, "db", 0, 5000, 0, new WebStorage.QuotaUpdater() {
            @Override
            public void updateQuota(long newQuota) {
                quota[0] = newQuota;
            }
        });
        assertEquals(10000, quota[0]);
    }
}
