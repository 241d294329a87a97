/*
 * Drives MainActivity under Robolectric to check the WebView reader setup, the widget jump script,
 * the "AndroidTTS" JavaScript bridge to TextToSpeech, link handling and back navigation. Each test
 * launches the activity through launch or created, which also store the controller and the WebView
 * for the page, bridge and engine helpers. Voices are registered on the shadow engine before every
 * test. Engine callbacks such as init, done and error are fired by hand, so each test controls
 * when speech becomes available.
 */
package com.evbeza.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Four voices share the shadow engine, so voice selection has to tell them apart by locale and
     * by name.
     */
    private static final Voice MALE = voice("en-us-x-iom-local", Locale.US);
    private static final Voice FEMALE = voice("en-gb-x-sfg-local", Locale.UK);
    private static final Voice FRENCH_MALE = voice("fr-fr-x-iom-local", Locale.FRANCE);
    private static final Voice NAMED = voice("en-au-Custom", new Locale("en", "AU"));

    private ActivityController<MainActivity> controller;
    private WebView webView;

    private static Voice voice(String name, Locale locale) {
        return new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    }

    @Before
    public void addVoices() {
        // FRENCH_MALE is registered first, so a "male" request that still gets MALE shows that
        // non-English voices are skipped.
        for (Voice v : new Voice[] {FRENCH_MALE, MALE, FEMALE, NAMED}) ShadowTextToSpeech.addVoice(v);
    }

    private MainActivity launch(Intent intent) {
        return created(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    private MainActivity created(ActivityController<MainActivity> activity) {
        controller = activity;
        // The reader's WebView is taken as the first child of the content view, the shape the
        // activity builds.
        webView = (WebView) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
        return activity.get();
    }

    private ShadowWebView page() { return shadowOf(webView); }

    private MainActivity.AndroidTTSInterface bridge() {
        return (MainActivity.AndroidTTSInterface) page().getJavascriptInterface("AndroidTTS");
    }

    private ShadowTextToSpeech engine() {
        // The most recently created TextToSpeech is the one the activity under test built during
        // launch.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private Intent jump(String book) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("book", book);
    }

    @Test
    public void launchShowsTheReaderFullScreenWithTheBridge() {
        MainActivity activity = launch(null);
        assertEquals("file:///android_asset/www/index.html", page().getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccess());
        assertNotNull(bridge());
        assertEquals(0xff0b0a08, page().getBackgroundColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void jumpRunsOnResumeAndOnPageLoadWithTheBookQuotedButNotOnLaterResumes() {
        // Only create runs here, so the jump cannot appear until start and resume follow.
        created(Robolectric.buildActivity(MainActivity.class, jump("a\"b").putExtra("chapter", 3).putExtra("verse", 16)).create());
        // The quote inside the book name must reach JavaScript escaped as \" within a
        // double-quoted string literal.
        String js = "if(window.onWidgetJumpToVerse) window.onWidgetJumpToVerse(\"a\\\"b\", 3, 16);";
        controller.start().resume();
        assertEquals(js, page().getLastEvaluatedJavascript());
        // Evaluating a different script first proves that onPageFinished sends the jump again
        // rather than leaving the earlier evaluation in place.
        webView.evaluateJavascript("other", null);
        page().getWebViewClient().onPageFinished(webView, page().getLastLoadedUrl());
        assertEquals(js, page().getLastEvaluatedJavascript());
        webView.evaluateJavascript("user moved on", null);
        // After a full pause-to-resume cycle the last script is still the user's, so the jump runs
        // once per launch and not on every resume.
        controller.pause().stop().restart().start().resume();
        assertEquals("user moved on", page().getLastEvaluatedJavascript());
    }

    @Test
    public void jumpWithoutBookSendsNothingAndMissingNumbersAreOne() {
        // Without a book extra, even a chapter and a finished page evaluate nothing.
        launch(new Intent().putExtra("chapter", 3));
        page().getWebViewClient().onPageFinished(webView, page().getLastLoadedUrl());
        assertNull(page().getLastEvaluatedJavascript());

        // This second launch replaces the stored controller and WebView; a missing chapter and
        // verse both default to 1.
        launch(jump("john"));
        assertEquals("if(window.onWidgetJumpToVerse) window.onWidgetJumpToVerse(\"john\", 1, 1);",
            page().getLastEvaluatedJavascript());
    }

    @Test
    public void readAloudPicksTheEnglishVoiceAndReportsTheEndToThePage() {
        launch(null);
        // Speech becomes available only after init reports SUCCESS, which the test triggers
        // directly.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(bridge().isAvailable());

        bridge().speakWithVoice("In the beginning", 1.2f, 1.0f, "male", "v1");
        assertEquals(MALE, engine().getCurrentVoice());
        assertEquals("In the beginning", engine().getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
        // Idling the main looper lets the shadow engine's completion run, and the bridge then
        // reports the utterance id back to the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("if(window.onAndroidTTSDone) window.onAndroidTTSDone('v1');", page().getLastEvaluatedJavascript());

        bridge().speakWithVoice("was the Word", 1.0f, 1.0f, "female", "v2");
        assertEquals(FEMALE, engine().getCurrentVoice());
        // "EN-AU-custom" matches the voice named "en-au-Custom", so name matching ignores case.
        bridge().speakWithVoice("and the Word", 1.0f, 1.0f, "EN-AU-custom", "v3");
        assertEquals(NAMED, engine().getCurrentVoice());
        // The plain speak call keeps the voice chosen by the previous speakWithVoice.
        bridge().speak("was God", 1.0f, "v4");
        assertEquals(NAMED, engine().getCurrentVoice());
        assertEquals("was God", engine().getLastSpokenText());

        // An engine error is forwarded to the page with the same utterance id, through
        // onAndroidTTSError.
        engine().getUtteranceProgressListener().onError("v4");
        assertEquals("if(window.onAndroidTTSError) window.onAndroidTTSError('v4');", page().getLastEvaluatedJavascript());
    }

    @Test
    public void speechBeforeASuccessfulInitIsDropped() {
        launch(null);
        // Both calls are dropped: the first comes before init, the second after a failed init, so
        // nothing is ever spoken.
        bridge().speak("too early", 1.0f, "e1");
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);
        bridge().speak("failed engine", 1.0f, "e2");
        assertFalse(bridge().isAvailable());
        assertNull(engine().getLastSpokenText());
    }

    @Test
    public void stopHaltsSpeechAndClosingShutsTheEngineDown() {
        launch(null);
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        bridge().speak("In the beginning", 1.0f, "s1");
        bridge().stop();
        assertTrue(engine().isStopped());
        // Destroying the activity shuts the engine down, not just stopping it.
        controller.pause().stop().destroy();
        assertTrue(engine().isShutdown());
    }

    @Test
    public void discordAndExternalLinksOpenElsewhereOtherLinksStay() {
        launch(null);
        // openExternal hands the URL to another app as an ACTION_VIEW intent.
        bridge().openExternal("https://example.org/psalms");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/psalms"), opened.getData());

        // A Discord invite link is intercepted by returning true and opened outside the app.
        assertTrue(page().getWebViewClient().shouldOverrideUrlLoading(webView, "https://discord.gg/abc"));
        assertEquals(Uri.parse("https://discord.gg/abc"),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Other links return false, so they load inside the WebView and no activity starts.
        assertFalse(page().getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backGoesBackInThePageThenLeaves() {
        MainActivity activity = launch(null);
        // Back goes back in the page while the page has history and finishes the activity only
        // when none is left.
        page().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page().setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
