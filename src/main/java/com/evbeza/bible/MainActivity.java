/*
 * Hosts the app's bundled web interface in a full-screen WebView and connects it to native
 * features: speech, external links and verse jumps sent from the widget. onCreate starts the
 * text-to-speech engine, which finishes asynchronously in onInit. It then configures the WebView,
 * exposes AndroidTTSInterface to page scripts as window.AndroidTTS, and loads index.html from
 * assets. onResume and onPageFinished both call handleWidgetJump, which turns the intent's book,
 * chapter and verse extras into a call to the page's onWidgetJumpToVerse. Speech calls from the
 * page are ignored until ttsReady is set. Utterance completion and errors come back to the page
 * through window.onAndroidTTSDone and window.onAndroidTTSError.
 */
package com.evbeza.bible;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Set;

public class MainActivity extends Activity implements TextToSpeech.OnInitListener {

    private WebView webView;
    private TextToSpeech tts;
    /**
     * Set only by a successful onInit. isAvailable reports it to the page, and speakWithVoice
     * drops any request made while it is false.
     */
    private boolean ttsReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView at the end of onCreate, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The constructor only starts binding to the engine. The result arrives later in onInit,
        // so speech is not usable on return.
        tts = new TextToSpeech(this, this);

        webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#0b0a08"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // The page and its assets are loaded fresh on each launch rather than served from the
        // WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);

        // Only the methods marked @JavascriptInterface on this object can be called from page
        // scripts.
        webView.addJavascriptInterface(new AndroidTTSInterface(), "AndroidTTS");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Open Discord links in the external app
                if (url != null && (url.contains("discord.gg") || url.contains("discord.com"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    } catch (Exception ignored) {}
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Now that the page is loaded, handle jumps from the widget, once: later resumes and
                // page loads keep the reader's place.
                handleWidgetJump();
                // Removing "book" alone is enough, because handleWidgetJump checks only for that
                // key; the chapter and verse extras stay on the intent but are no longer read.
                getIntent().removeExtra("book");
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        webView.loadUrl("file:///android_asset/www/index.html");
    }

    /**
     * Called from both onResume and onPageFinished. Before the page defines onWidgetJumpToVerse,
     * the JS guard turns the call into a no-op. Once the loaded page has had the jump,
     * onPageFinished removes the "book" extra, so it does not repeat.
     */
    private void handleWidgetJump() {
        if (getIntent() != null && getIntent().hasExtra("book")) {
            String book = getIntent().getStringExtra("book");
            // A missing chapter or verse falls back to 1, so a bare book opens at 1:1.
            int chapter = getIntent().getIntExtra("chapter", 1);
            int verse = getIntent().getIntExtra("verse", 1);
            
            if (book != null && webView != null) {
                // Quote the book as a JS string literal so extras can't inject script
                final String js = "if(window.onWidgetJumpToVerse) window.onWidgetJumpToVerse(" + JSONObject.quote(book) + ", " + chapter + ", " + verse + ");";
                // evaluateJavascript must run on the UI thread. Both callers already run there, so
                // runOnUiThread executes the script at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(js, null);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleWidgetJump();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // US English here matches the voice filter in speakWithVoice, which keeps only voices
            // whose language is "en".
            tts.setLanguage(Locale.US);
            ttsReady = true;
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override public void onStart(final String utteranceId) {}
                @Override
                public void onDone(final String utteranceId) {
                    // Progress callbacks arrive off the UI thread, so each is posted back to it
                    // before touching the WebView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id echoed back is the one the page passed to speak or
                            // speakWithVoice, which lets the page match the callback to its
                            // request.
                            webView.evaluateJavascript("if(window.onAndroidTTSDone) window.onAndroidTTSDone('" + utteranceId + "');", null);
                        }
                    });
                }
                @Override
                public void onError(final String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("if(window.onAndroidTTSError) window.onAndroidTTSError('" + utteranceId + "');", null);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's page history; the activity's default handling
        // runs only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // stop ends any speech in progress before shutdown releases the engine.
        if (tts != null) { tts.stop(); tts.shutdown(); }
        super.onDestroy();
    }

    public class AndroidTTSInterface {
        @JavascriptInterface public boolean isAvailable() { return ttsReady; }

        @JavascriptInterface
        public void openExternal(String url) {
            // A null URL is ignored, and if no app can open the URL, the exception is swallowed
            // and nothing happens.
            if (url == null) return;
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception ignored) {}
        }

        @JavascriptInterface
        public void speak(String text, float rate, String utteranceId) {
            // Uses pitch 1.0 and voice "default". "default" matches neither the exact-name search
            // nor the male or female rules, so the engine keeps whatever voice it last had.
            speakWithVoice(text, rate, 1.0f, "default", utteranceId);
        }

        @JavascriptInterface
        public void speakWithVoice(String text, float rate, float pitch, String voiceName, String utteranceId) {
            if (!ttsReady || tts == null) return;
            // Rate and pitch stay set on the engine and also apply to later utterances.
            tts.setSpeechRate(rate);
            tts.setPitch(pitch);
            
            // Dynamic Voice detection for true Male/Female tone mapping on Android
            try {
                // getVoices and setVoice exist only from API 21, so older devices skip voice
                // selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Set<Voice> voices = tts.getVoices();
                    if (voices != null) {
                        for (final Voice v : voices) {
                            // getLanguage yields only "en", so voices for any English-speaking
                            // country pass this filter, not just the US.
                            if (v.getLocale() != null && v.getLocale().getLanguage().equals(Locale.US.getLanguage())) {
                                String vName = v.getName().toLowerCase();
                                // If a specific exact voice name is selected, search for it
                                if (voiceName != null && !voiceName.equalsIgnoreCase("male") && !voiceName.equalsIgnoreCase("female") && !voiceName.equalsIgnoreCase("default")) {
                                    if (vName.equalsIgnoreCase(voiceName) || v.getName().equalsIgnoreCase(voiceName)) {
                                        tts.setVoice(v);
                                        break;
                                    }
                                } else {
                                    // Otherwise, apply dynamic gender detection logic
                                    if ("male".equalsIgnoreCase(voiceName)) {
                                        // "female" contains "male", so the exclusion list is
                                        // checked first. A name such as "en-us-x-iom-local" is
                                        // accepted: it contains "iom" and none of the excluded
                                        // texts.
                                        if (!vName.contains("female") && !vName.contains("sfg") && !vName.contains("zira") && !vName.contains("samantha") && !vName.contains("karen")
                                            && (vName.contains("iom") || vName.contains("iol") || vName.contains("iog") || vName.contains("tpd") || vName.contains("iob") || vName.contains("male") || vName.contains("david") || vName.contains("mark") || vName.contains("george") || vName.contains("guy") || vName.contains("google us english") || vName.contains("daniel"))) {
                                            tts.setVoice(v);
                                            break;
                                        }
                                    } else if ("female".equalsIgnoreCase(voiceName)) {
                                        // Any single listed substring is enough. When several
                                        // voices match, the Set's iteration order decides which
                                        // one is picked.
                                        if (vName.contains("female") || vName.contains("sfg") || vName.contains("zira") || vName.contains("samantha") || vName.contains("victoria")) {
                                            tts.setVoice(v);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch(Throwable ignored) {}
            
            // QUEUE_FLUSH drops whatever is playing or queued, so each request replaces the
            // previous one instead of waiting behind it.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }

        /**
         * Unlike the speak methods, stop does not check ttsReady; it needs only a non-null engine.
         */
        @JavascriptInterface public void stop() { if (tts != null) tts.stop(); }
    }
}
