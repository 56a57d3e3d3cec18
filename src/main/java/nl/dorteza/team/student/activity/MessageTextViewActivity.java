/*
 * Shows one message's title and body from the launching intent's "title" and "message" extras,
 * with the title used both in the toolbar and in a text view. While started it listens on EventBus
 * and shows an error dialog for HANDLE_ERROR events whose source exactly equals this class's
 * simple name.
 */
package nl.dorteza.team.student.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageTextViewActivity extends AppCompatActivity {

    private static final String TAG = MessageTextViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_text_view_activity);

        // getStringExtra returns null for an extra the intent does not carry.
        final String title = getIntent().getStringExtra("title");
        final String message = getIntent().getStringExtra("message");

        Toolbar toolbar = findViewById(R.id.message_text_view_toolbar_activity);
        toolbar.setTitle(title);

        TextView titleTextView = findViewById(R.id.message_text_view_title);
        TextView messageTextView = findViewById(R.id.message_text_view_message);

        titleTextView.setText(title);
        messageTextView.setText(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent message) {
        // Exact match on the source, unlike the contains check in MainActivity.
        if (message.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", message.source, message.action, message.data));
            if (message.action.equals("HANDLE_ERROR")) {
                message.getErrorDialog().show();
            }
        }
    }
}
