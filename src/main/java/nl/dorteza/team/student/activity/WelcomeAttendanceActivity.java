/*
 * Shows a welcome screen with an animated GIF loaded from the images URL prefix and a greeting
 * that names the user's school.
 */
package nl.dorteza.team.student.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

public class WelcomeAttendanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_attendance_activity_layout);

        final ImageView imageView = findViewById(R.id.welcome_attendance_activity_image_view);
        final TextView textView = findViewById(R.id.welcome_attendance_activity_text_view);

        // ALL caches both the source and the decoded image on disk, so repeat visits need no new
        // download. The placeholder shows while loading and the error image on failure.
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.error_image_placeholder);

        // asGif makes Glide decode the file as an animation rather than a still frame.
        Glide.with(this).asGif().load(Constants.IMAGES_PREFIX_URL + "carlton.gif")
                .apply(options).into(imageView);

        final UserContext userContext = CommonUtil.loadContext();
        // The "\n\n" leaves a blank line. For example, a school titled Northside shows "Welcome to
        // Northside," then an empty line, then "Enjoy your class!".
        textView.setText(String.format("Welcome to %s, \n\nEnjoy your class!", userContext.getSchoolTitle()));
    }
}
