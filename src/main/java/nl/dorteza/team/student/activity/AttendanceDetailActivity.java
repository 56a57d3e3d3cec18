/*
 * Shows one person's detail screen from three string extras in the starting intent. The name fills
 * the toolbar title and a text view, and the gender picks the name's text color. The image is a
 * file name appended to a shared URL prefix and loaded by Glide with the app's common options and
 * a circular crop.
 */
package nl.dorteza.team.student.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

public class AttendanceDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_detail_activity);
        String name = "";
        String gender = "";
        String image = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            gender = extras.getString("gender");
            image = extras.getString("image");
        }

        Toolbar toolbar = findViewById(R.id.attendance_detail_activity_toolbar);
        toolbar.setTitle(name);

        final TextView nameTextView = findViewById(R.id.attendance_detail_activity_name);
        ImageView imageView = findViewById(R.id.attendance_detail_activity_image_view);
        nameTextView.setText(name);

        // Any other gender value leaves the layout's default text color, including null when the
        // extra is absent. Putting the literal first keeps a null value from being dereferenced.
        if ("MALE".equals(gender)) nameTextView.setTextColor(getResources().getColor(R.color.primaryBlue));
        if ("FEMALE".equals(gender)) nameTextView.setTextColor(getResources().getColor(R.color.pink));

        RequestOptions requestOptions = CommonUtil.glideRequestOptions();
        Glide
                .with(this)
                .load(String.format("%s%s", Constants.IMAGES_PREFIX_URL, image))
                .apply(requestOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
