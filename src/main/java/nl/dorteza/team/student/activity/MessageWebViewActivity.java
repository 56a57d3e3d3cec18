/*
 * Renders an HTML message body from the "message" extra in a WebView, with the "title" extra in
 * the toolbar. The WebView stays transparent behind a spinner until its client reports that the
 * page finished loading, then it becomes fully opaque. Links tapped inside the message are handed
 * to other apps instead of loading in place.
 */
package nl.dorteza.team.student.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.SpinKitView;

import nl.dorteza.team.student.R;

public class MessageWebViewActivity extends AppCompatActivity {

    private static final String TAG = MessageWebViewActivity.class.getSimpleName();

    private WebView webView;
    private SpinKitView spinKitView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.message_web_view_activity);

      final String title = getIntent().getStringExtra("title");
      final String message = getIntent().getStringExtra("message");

      Toolbar toolbar = findViewById(R.id.message_web_view_toolbar_activity);
      toolbar.setTitle(title);

      webView = findViewById(R.id.message_web_view_web_view);
      spinKitView = findViewById(R.id.message_web_view_spin_kit_view);

      // The spinner and the zero alpha stay in place until onPageFinished reverses both.
      spinKitView.setVisibility(View.VISIBLE);
      webView.setAlpha(0f);

      webView.getSettings().setLoadsImagesAutomatically(true);

      webView.setWebViewClient(new WebViewClient() {

          // Links in the message open in an external app
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
              // Returning true keeps the WebView from navigating. The link goes out through
              // ACTION_VIEW to another app instead; a link that no app opens does nothing.
              Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
              try {
                  startActivity(intent);
              } catch (ActivityNotFoundException e) {
                  e.printStackTrace();
              }
              return true;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              spinKitView.setVisibility(View.INVISIBLE);
              webView.setAlpha(1f);
          }
      });

      // Loads the message string itself as HTML. A null base URL gives the content the default
      // about:blank origin, and the trailing null means there is no history URL.
      webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
  }
}
