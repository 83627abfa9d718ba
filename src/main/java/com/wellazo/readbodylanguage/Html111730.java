/*
 * Shows web content in a WebView. onCreate configures the view and attaches a chrome client for
 * database quota and geolocation prompts. It also attaches a view client that routes navigations,
 * then loads a bundled asset page named by the launching intent, restored state, or a default URL
 * from resources. Page start and finish callbacks set the loading flag and expand or collapse the
 * refresh menu item. handleUrl decides per scheme whether the WebView loads a URL or another app
 * receives it, tracking lastUrl. Geolocation prompts keep their callback and origin until
 * onRequestPermissionsResult answers them under request code 1.
 */
package com.wellazo.readbodylanguage;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Html111730 extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult grants geolocation only if every entry in the result is granted.
     */
    private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so one helper is shared by every instance of this screen; here it is used only by
     * isNavigationEnabled.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    private int pendingId = -1;

    // external links are disabled by default
    private boolean externalLinks = false;

    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu reads it so that
     * a menu created while a page is loading starts in the refreshing state.
     */
    private boolean loading = false;

    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState dereference it without a null check,
     * so they depend on onCreate having run first.
     */
    WebView webView;

    /**
     * Null until onCreateOptionsMenu runs, which is why startRefreshAnimation and onPageFinished
     * check it before use.
     */
    MenuItem refreshItem;

    int pageIndex = -1;

    // geolocation is disabled by default
    private boolean geolocationEnabled = false;
    // zoom is enabled by default
    private boolean zoomEnabled = true;

    /**
     * Geolocation callback kept while a location permission request is pending. It's
     * set to null once the result has been passed on.
     */
    private GeolocationPermissions.Callback geoCallback = null;

    /**
     * Origin kept while a location permission request is pending. It's
     * set to null once the result has been passed on.
     */
    private String geoOrigin = null;

    // calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        // The method is looked up by name at run time, so the same code works whether or not
        // WebView exposes it. Every reflection failure is swallowed, and a null webView makes the
        // call a no-op.
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
                return;
            } catch (NoSuchMethodException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            } catch (InvocationTargetException e) {
                return;
            }
        }
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html111730_activity_title);
    }

    @Override
    protected final boolean isNavigationEnabled() {
        return activityHelper.hasNavigationType(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void showContentAd() {
        super.showContentAd();
        // Loads into the same contentAdLayout container that onCreate fills, using the default
        // slot.
        AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Slot.DEFAULT);
    }

    /**
     * The refresh item's action view is expanded while a page loads; onPageFinished collapses it
     * again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup runs only while pageIndex still holds its initial -1.
        if (pageIndex == -1) {
            pageIndex = OptionsMenuHandler.findActivityIndex(Html111730.this);
        }

        setActivityTitle(R.string.Html111730_activity_title);

        // Must come before any CookieSyncManager.getInstance call in onPause, onResume or
        // onPageFinished, because getInstance fails if no instance has been created.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        // geolocationEnabled starts false and nothing shown changes it, so this setting and the
        // grant path in the prompt handler stay inactive unless the field is changed.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance exist only from Lollipop, so older
        // devices skip both calls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
        // The on-screen zoom buttons are always hidden, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to another app as a view of the URL with its MIME type. If no app
        // handles that pair, IntentUtils.openUrl is tried with the URL alone.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html111730.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentUtils.openUrl(Html111730.this.webView.getContext(), url);
                }
            }
        });

        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra(IntentUtils.NAVIGATION_PAGE);
        }

        if (pageName == null || pageName.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Html111730_webview_content));
            }
        } else {
            webView.loadUrl("file:///android_asset/Html111730" + pageName);
        }

        AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout), AdPlacement.Slot.DEFAULT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Captured here so the page callbacks can animate it, and started at once if a page is
        // already loading.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and leaves the screen only when history is
        // empty.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }

        this.webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the refresh item is handled here; every other id goes to the superclass.
        if (menuItem.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(menuItem);
        }

        if (webView != null) {
            webView.reload();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing while the screen is hidden; onResume
        // reverses both.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted;
        // Only results for request code 1 that arrive while a geolocation prompt is pending are
        // handled here; everything else goes to the superclass.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted, and it counts as a denial.
        if (grantResults.length <= 0) {
            granted = false;
        } else {
            // One denied permission is enough to deny: fine granted with coarse denied answers
            // false at once and clears the pending prompt.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    geoCallback.invoke(geoOrigin, granted, false);
                    geoCallback = null;
                    geoOrigin = null;
                    return;
                }
            }

            // passed the verification loop
            granted = true;
        }

        // The third argument is false, so the WebView does not retain the decision and asks again
        // next time. Clearing both fields means a later code-1 result falls through to the
        // superclass.
        geoCallback.invoke(geoOrigin, granted, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the WebView's history goes into the bundle; onCreate restores it when no page extra
        // is present.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Every quota request is granted at twice the estimated size, e.g. an estimate of 5 MB
            // yields a quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback geolocationPermissionsCallback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html111730.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html111730.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // we have permission so directly allow Geolocation API
                    geolocationPermissionsCallback.invoke(origin, true, false);
                    return;
                }

                // show a permission request
                geoCallback = geolocationPermissionsCallback;
                geoOrigin = origin;
                // When the system says a rationale should be shown, a dialog comes first. OK
                // starts the permission request, while Cancel or dismissing the dialog denies
                // geolocation without requesting.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html111730.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Html111730.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html111730.this, Html111730.locationPermissions, 1);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialogInterface) {
                            // dialog cancelled, so deny geolocation
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Html111730.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(onCancelListener)
                            .create().show();
                } else {
                    // No rationale is needed, so the system request is made directly; its answer
                    // arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Html111730.this, Html111730.locationPermissions, 1);
                }
            } else {
                // don't allow geolocation for this activity
                geolocationPermissionsCallback.invoke(origin, false, false);
            }
        }
    }

    private final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL that was handled or let through, updated on most routes. It lets an about:blank
         * navigation be replaced by a replay of that URL.
         */
        String lastUrl = "";

        private PageWebViewClient() {
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Html111730.this.loading = false;
            if (Html111730.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Html111730.this.refreshItem);
            }
            // Cookies are synced after every finished page, not only when the screen pauses.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            Html111730.this.loading = true;
            Html111730.this.startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Returns true when the navigation was consumed and the WebView must not load it, false to
         * let the WebView load it. Internal URIs are checked first, then tel. With external links
         * off, sms and smsto go to a messaging intent. Every other scheme, and sms or smsto when
         * external links are on, is routed by the chain below.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            // internal links are opened regardless of the external link setting
            if (UriHelper.isInternalUri(uri)) {
                if (!IntentUtils.openInternalUri(Html111730.this, uri)) {
                    Toast.makeText(Html111730.this.getApplicationContext(), getString(R.string.failed_to_open_url, UriHelper.getDisplayText(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI and opened with ACTION_DIAL, so the
                // dialer opens without placing the call.
                startIntentWithFallback(Intent.ACTION_DIAL, UriIntentUtils.applyFlags(UriHelper.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else {
                // True when external links are on, or the scheme is anything but sms or smsto.
                // With external links on, sms and smsto enter here, match none of the named
                // schemes and reach the external branch.
                if (externalLinks || !("sms".equals(scheme) || "smsto".equals(scheme))) {
                    if ("mailto".equals(scheme)) {
                        startIntentWithFallback(Intent.ACTION_VIEW, UriIntentUtils.applyFlags(uri, 5418), R.string.no_email_clients_configured);
                        return true;
                    } else if ("geo".equals(scheme)) {
                        startIntentWithFallback(Intent.ACTION_VIEW, UriIntentUtils.applyFlags(uri, 5418), R.string.no_app_found_to_open_map_location);
                        return true;
                    } else if ("market".equals(scheme)) {
                        startIntentWithFallback(Intent.ACTION_VIEW, UriIntentUtils.applyFlags(uri, 5432), R.string.no_app_found_to_open_market_link);
                        return true;
                    } else if ("vnd.youtube".equals(scheme)) {
                        startIntentWithFallback(Intent.ACTION_VIEW, UriIntentUtils.applyFlags(uri, 5383), R.string.no_app_found_to_open_url);
                        return true;
                    } else if (!externalLinks) {
                        // This asset URL is let through without updating lastUrl.
                        if ("file:///android_asset/webkit/".equals(urlString)) {
                            return false;
                        }
                        // about:blank is replaced by a replay of lastUrl. If lastUrl has one of
                        // the listed schemes, it is routed through handleUrl again; otherwise the
                        // WebView reloads it. Either way the blank page itself is consumed.
                        if ("about:blank".equalsIgnoreCase(urlString)) {
                            Uri lastUri = Uri.parse(this.lastUrl);
                            boolean handleLastUrl = false;
                            if (lastUri != null) {
                                String lastScheme = lastUri.getScheme();
                                if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                    handleLastUrl = true;
                                }
                            }
                            if (handleLastUrl) {
                                handleUrl(view, lastUri);
                                return true;
                            }
                            view.loadUrl(this.lastUrl);
                            return true;
                        }
                        // Any other URL loads in the WebView and becomes the replay target.
                        this.lastUrl = urlString;
                        return false;
                    } else {
                        // External links on: web URIs still load inside the WebView, while other
                        // URIs are converted with toExternalUri and opened by another app. If no
                        // app can open them, only a toast is shown.
                        String externalUrl = null;
                        Uri externalUri = null;
                        try {
                            if (UriHelper.isWebUri(uri)) {
                                this.lastUrl = urlString;
                                return false;
                            }
                            externalUri = UriIntentUtils.toExternalUri(uri);
                            externalUrl = externalUri.toString();
                            try {
                                IntentUtils.openUrl(view.getContext(), externalUrl);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Html111730.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            this.lastUrl = externalUrl;
                            return true;
                        } catch (Exception e) {
                            // handled by the error messages below
                        }
                        // Reached only when something above threw. The message is chosen by how
                        // far the attempt got: a web URI shows its formatted display text, a
                        // converted URI shows that, and otherwise the original URI is shown. The
                        // navigation is consumed in every case.
                        String failMessage;
                        if (UriHelper.isWebUri(uri)) {
                            failMessage = getString(R.string.failed_to_open_url, UriHelper.formatForDisplay(UriHelper.getDisplayText(uri)));
                            Toast.makeText(Html111730.this.getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
                            this.lastUrl = urlString;
                            return true;
                        }
                        if (externalUri != null) {
                            failMessage = getString(R.string.failed_to_open_url, UriHelper.getDisplayText(externalUri));
                            Toast.makeText(Html111730.this.getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
                            this.lastUrl = externalUrl;
                            return true;
                        }
                        failMessage = getString(R.string.failed_to_open_url, UriHelper.getDisplayText(uri));
                        Toast.makeText(Html111730.this.getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlString;
                        return true;
                    }
                } else {
                    openIntentUri(UriIntentUtils.applyFlags(uri, 5432), scheme);
                    return true;
                }
            }
        }

        /**
         * lastUrl is recorded before the launch attempt, so an about:blank navigation can replay
         * this URI. Any launch failure shows the given message, and a message id of 0 suppresses
         * the toast.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int errorMessageId) {
            this.lastUrl = uri.toString();
            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(Html111730.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Opens an sms or smsto URI through the message intent built for its scheme, recording it
         * as lastUrl first.
         */
        private boolean openIntentUri(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                startActivity(IntentUtils.createMessageIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html111730.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            this.lastUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later deliver the request object instead of a string, but its URL goes
            // through the same handleUrl routing.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
