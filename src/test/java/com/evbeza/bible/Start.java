/*
 * Runs the app's start path once without assertions and prints each stage. One widget is placed
 * and the text it renders is printed. Its tap intent is then used to launch the reader, and the
 * page's finished-loading callback is fired. This lets the widget's book, chapter and verse extras
 * reach the jump script, which is printed with the loaded URL.
 */
package com.evbeza.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The app's start under Robolectric: a widget is placed and tapped, and the reader opens. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(app))
            .createWidget(BibleVerseWidgetProvider.class, R.layout.widget_verse);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        System.out.println("Widget: " + ((TextView) widget.findViewById(R.id.widget_verse_ref)).getText()
            + " " + ((TextView) widget.findViewById(R.id.widget_verse_text)).getText());

        widget.findViewById(R.id.widget_root).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // The tap intent itself builds the activity, so the widget's extras are what the reader
        // receives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // The page-finished callback is fired by hand so the load-time jump path runs, and the
        // printed script is the one it produced.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        System.out.println("Loaded: " + page.getLastLoadedUrl());
        System.out.println("Script: " + page.getLastEvaluatedJavascript());
    }
}
