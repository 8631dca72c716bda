/*
 * Handles page events for one AlbumView. Each page start or finish refreshes the tab's title and
 * URL. Page starts also record history, resolve the page type again when the host changes and
 * choose the user agent. Form resubmission, HTTP sign-in and certificate errors become dialogs on
 * the Activity that AppState reports as current. Every subresource request passes through
 * shouldInterceptRequest, where AdBlocker answers blocked hosts with an empty body unless blocking
 * is off or the page is whitelisted. shouldOverrideUrlLoading hands mail, intent and Play Store
 * links to other apps and sets whitelisted for the URL being loaded.
 */
package app.browser.web.core.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.idmbrowser.R;

import web.browser.app.core.util.AppState;
import app.browser.web.core.util.PageTypeResolver;
import app.browser.web.core.download.PageInfoTask;
import app.browser.web.core.vw.AlbumView;
import app.browser.web.core.vw.VimeoPageHandler;

import java.io.ByteArrayInputStream;
import java.net.URISyntaxException;

public class BrowserWebViewClient extends WebViewClient {

    private AlbumView tab;
    private Context context;
    private AdBlocker adBlocker;
    /**
     * Host of the last page start, so the page type is resolved again only when navigation reaches
     * a different host.
     */
    private String lastHost;
    /**
     * Set by shouldOverrideUrlLoading from the navigated URL and read by both
     * shouldInterceptRequest overloads to skip blocking.
     */
    public boolean whitelisted;
    /**
     * Public and on at construction. Clearing it lets every request through.
     */
    public boolean adBlockEnabled;

    public BrowserWebViewClient(AlbumView owner) {
        tab = owner;
        context = owner.getContext();
        adBlocker = owner.getAdBlock();
        whitelisted = false;
        adBlockEnabled = true;
    }

    @Override
    public void onFormResubmission(WebView view, @NonNull final Message dontResend, final Message resend) {
        Context activityContext = AppState.getCurrentContext();
        // Without a current Activity no dialog appears and neither message is sent. The dialog
        // cannot be cancelled, so the WebView's answer comes only from the two buttons.
        if (activityContext != null && (activityContext instanceof Activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_resubmission);
            builder.setMessage(R.string.dialog_content_resubmission);
            builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    resend.sendToTarget();
                }
            });
            builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dontResend.sendToTarget();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // If automatic image loading was off, it is turned back on once the page finishes.
        if (!tab.getSettings().getLoadsImagesAutomatically()) {
            tab.getSettings().setLoadsImagesAutomatically(true);
        }
        // A missing or empty title is shown as the untitled string rather than left blank.
        if (view.getTitle() == null || view.getTitle().isEmpty()) {
            tab.updateTitleAndUrl(context.getString(R.string.album_untitled), url);
        } else {
            tab.updateTitleAndUrl(view.getTitle(), url);
        }

        // invalidate is used only for a tab marked for the UI thread. postInvalidate covers the
        // other case.
        if (tab.useUiThread) {
            tab.invalidate();
        } else {
            tab.postInvalidate();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (view.getTitle() == null || view.getTitle().isEmpty()) {
            tab.updateTitleAndUrl(context.getString(R.string.album_untitled), url);
        } else {
            tab.updateTitleAndUrl(view.getTitle(), url);
        }

        boolean isHostChanged = false;
        String host = null;
        try {
            host = AdBlocker.extractHost(url);

            // A host that fails to parse or is empty leaves lastHost and the page type unchanged.
            // A second page on the same host also keeps its earlier type.
            if (!TextUtils.isEmpty(host) && !host.equals(lastHost)) {
                lastHost = host;
                isHostChanged = true;
            }
        } catch (URISyntaxException e) {

        }

        tab.currentUrl = url;
        // History is recorded only for tabs flagged for the UI thread.
        if (tab.useUiThread) {
            tab.browserController.recordHistory(url);
        }

        // The page type is only resolved again when the host changes
        if (isHostChanged) {
            tab.pageType = PageTypeResolver.resolve(tab.currentUrl, host);
        }

        WebSettings settings = tab.getSettings();
        // Read before any change, so the check below compares the agent this WebView held when the
        // page started.
        String originalUA = settings.getUserAgentString();
        boolean mobileUAUsed = false;

        if (tab.pageType == PageTypeResolver.TYPE_VIMEO_VIDEO) {
            // A Vimeo video page fetches page info on the shared thread pool for the current URL.
            new PageInfoTask(new VimeoPageHandler(tab)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tab.currentUrl);
        } else {
            // For page type 257, unless the agent string equals the first constant, it is replaced
            // by the second. The new string stays until a page of another type starts.
            if (tab.pageType == 257) {
                String desktopUA = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
                // Trace: on a type-257 page, any agent except the first constant is replaced by
                // the second, and mobileUAUsed becomes true. If the agent equals the first
                // constant, the flag stays false and the default agent is set below.
                if (!desktopUA.equals(originalUA)) {
                    settings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 10_0_2 like Mac OS X) AppleWebKit/602.1.50 (KHTML, like Gecko) Version/10.0 Mobile/14A456 Safari/602.1");
                    mobileUAUsed = true;
                }
            }
        }

        // Other pages get the WebView's own agent back, whatever an earlier page set.
        if (!mobileUAUsed) {
            settings.setUserAgentString(WebSettings.getDefaultUserAgent(context));
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, @NonNull final HttpAuthHandler handler, String host, String realm) {
        Context activityContext = AppState.getCurrentContext();
        // With no current Activity the handler is neither given credentials nor cancelled.
        if (activityContext != null && (activityContext instanceof Activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_sign_in);

            LinearLayout dialogSignIn = (LinearLayout) LayoutInflater.from(activityContext).inflate(R.layout.dialog_sign_in, null, false);
            final EditText username = (EditText) dialogSignIn.findViewById(R.id.dialog_sign_in_username);
            final EditText password = (EditText) dialogSignIn.findViewById(R.id.dialog_sign_in_password);
            // The field keeps the default typeface while the transformation masks what is typed.
            password.setTypeface(Typeface.DEFAULT);
            password.setTransformationMethod(new PasswordTransformationMethod());

            builder.setView(dialogSignIn);
            builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Both entries are trimmed, so leading or trailing spaces never reach the
                    // handler.
                    String name = username.getText().toString().trim();
                    String passwd = password.getText().toString().trim();
                    handler.proceed(name, passwd);
                }
            });
            builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler, SslError error) {
        Context activityContext = AppState.getCurrentContext();
        // Proceeding and cancelling come only from the two buttons. With no current Activity the
        // handler gets neither.
        if (activityContext != null && (activityContext instanceof Activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
            builder.setCancelable(false);
            builder.setTitle(R.string.dialog_title_warning);
            builder.setMessage(R.string.dialog_content_ssl_error);
            builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            // Every certificate error is left to the user's decision
            dialog.show();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On API 21 and up the URL is taken from the request. Older versions fall through to the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();

            // Answer blocked ad hosts with an empty response
            if (adBlockEnabled && !whitelisted && AdBlocker.shouldBlock(url)) {
                // A zero-byte text/plain body is handed to the WebView in place of the real
                // resource.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }

            // Only requests that are not blocked are reported to the tab. Null lets the WebView
            // load it; super would hand it to the String overload, which checks it again.
            tab.notifyRequest(url);
            return null;
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This is the same rule the API 21 overload applies.
        if (adBlockEnabled && !whitelisted && AdBlocker.shouldBlock(url)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
        } else {
            // A URL that is not blocked is reported before the superclass decides the response.
            tab.notifyRequest(url);
            return super.shouldInterceptRequest(view, url);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Both navigation overloads apply the same rules, because this one delegates to the string
        // version.
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A mailto link becomes a mail intent. If no app handles it, the exception is ignored, and
        // returning true keeps the WebView from navigating to the link.
        if (url.startsWith("mailto:")) {
            Intent mailIntent = AppState.createMailIntent(MailTo.parse(url));
            try {
                context.startActivity(mailIntent);
            } catch (ActivityNotFoundException e) {

            }
            // The mail app, if any, takes over, and the view reloads its current page.
            view.reload();
            return true;
        }

        if (url.startsWith("intent://")) {
            Intent intent = null;
            try {
                // An intent URI that fails to parse leaves intent null and falls through to the
                // whitelist check and the WebView's own handling.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {

            }
            if (intent != null) {
                // The BROWSABLE category, with the component and selector cleared, makes the
                // system resolve the intent by its action and data rather than by any explicit
                // target written into the URL.
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                // True is returned whether or not an app handled the intent.
                return true;
            }
        } else if (url.startsWith("https://play.google.com")) {
            AppState.openInStore(context, url);
            return true;
        }
        // Updated on every navigation that gets this far, so blocking follows the whitelist state
        // of the latest URL.
        whitelisted = AdBlocker.matchesWhitelist(url);
        // The superclass returns false, letting the WebView load the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
