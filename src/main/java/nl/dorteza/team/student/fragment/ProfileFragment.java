/*
 * Shows the student's profile as a list: a QR code, an avatar, rows with server counters under an
 * Info header and account actions under an Other header. Each resume fetches the counters over
 * HTTP; the response replaces the userDTO field and posts a LOAD_DATA event on the event bus,
 * whose main-thread handler rebuilds the list through setAttributes. Picking a gallery image
 * uploads it and, on success, posts the same event to redraw the avatar. Events are received only
 * between onStart and onStop. onItemClick maps fixed adapter positions, headers included, to other
 * screens and to clearing or resetting the saved user context.
 */
package nl.dorteza.team.student.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.activity.AccountActivity;
import nl.dorteza.team.student.activity.LoginActivity;
import nl.dorteza.team.student.activity.MedalsActivity;
import nl.dorteza.team.student.activity.MessageActivity;
import nl.dorteza.team.student.activity.NotesActivity;
import nl.dorteza.team.student.activity.PaymentsActivity;
import nl.dorteza.team.student.activity.ProductsActivity;
import nl.dorteza.team.student.activity.SchoolsActivity;
import nl.dorteza.team.student.activity.UserProfileActivity;
import nl.dorteza.team.student.activity.WelcomeAttendanceActivity;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.MessageEvent;
import nl.dorteza.team.student.model.ProfileAvatarItem;
import nl.dorteza.team.student.model.ProfileIconTextItem;
import nl.dorteza.team.student.model.ProfileTextHeader;
import nl.dorteza.team.student.model.QrCodeItem;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.UserDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;
import nl.dorteza.team.student.util.StudentUtil;
import nl.dorteza.team.student.util.Translate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {

    /**
     * Also serves as the event source: onMessageEvent acts only on events whose source equals this
     * tag, so events posted for other screens are ignored here.
     */
    private static final String TAG = "ProfileFragment";

    private Toolbar toolbar;
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Reloaded from storage by setToolbarTitle, so values saved elsewhere, such as a new full
     * name, replace this copy; the click handlers write their changes back through
     * CommonUtil.saveContext.
     */
    private UserContext userContext;
    /**
     * Starts empty so the list can be drawn before the first download; downloadData replaces it
     * whole, while a photo upload changes only its image.
     */
    private UserDTO userDTO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        this.userContext = CommonUtil.loadContext();
        // The first list built below uses this empty object, so the counters show its defaults
        // until the counters download returns.
        this.userDTO = new UserDTO();

        this.toolbar = view.findViewById(R.id.profile_fragment_toolbar);
        toolbar.setTitle(String.format("%s - %s", Translate.key("student_app.profile.navigation_title"), this.userContext.getUserFullName()));

        // Starts with no items and this fragment as the click listener; setAttributes fills it.
        this.adapter = new FlexibleAdapter<>(new ArrayList<>(), this);

        this.setAttributes();

        RecyclerView recyclerView = view.findViewById(R.id.profile_fragment_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(this.adapter);
        // With headers displayed, the two ProfileTextHeader items take rows of their own at
        // positions 2 and 9, which the positions in onItemClick account for.
        this.adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);

        this.adapter.showAllHeaders();

        return view;
    }

    /**
     * Reloads the saved context first, so a name changed by another screen appears; called from
     * onResume and on an UPDATE_TOOLBAR event.
     */
    public void setToolbarTitle() {
        this.userContext = CommonUtil.loadContext();
        toolbar.setTitle(String.format("%s - %s", Translate.key("student_app.profile.navigation_title"), this.userContext.getUserFullName()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration bounds when events reach onMessageEvent: a LOAD_DATA posted while stopped
        // is not delivered, but the userDTO field is already set and the next resume downloads
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so counters refresh after returning from any of the activities
        // opened below. A name changed meanwhile (UPDATE_TOOLBAR missed while stopped) shows too.
        this.setToolbarTitle();
        this.downloadData();
    }

    /**
     * MAIN delivery runs this handler on the UI thread even when the event is posted from an HTTP
     * callback, so the adapter and views are changed on that thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Each action is tested on its own rather than as else-if; an action from this source that
        // matches none of them is only logged.
        if (event.source.equals(TAG)) {
            Log.i(TAG, String.format("EventBusMessage: %s:%s:%s", event.source, event.action, event.data));

            if (event.action.equals("LOAD_DATA")) {
                setAttributes();
            }

            if (event.action.equals("ShowWelcomeAttendance")) {
                Intent intent = new Intent(getActivity(), WelcomeAttendanceActivity.class);
                this.startActivity(intent);
            }

            if (event.action.equals("UPDATE_TOOLBAR")) {
                setToolbarTitle();
            }

            if (event.action.equals("HANDLE_ERROR")) {
                event.getErrorDialog().show();
            }
        }
    }

    /**
     * Fills the {schoolId} and {userProfileId} placeholders of the counters URL from the saved
     * context; for school 7 and profile 42 the tokens become 7 and 42. Then it sends a GET with
     * the app's Accept-Language.
     */
    public void downloadData() {
        String url = Constants.GET_USER_PROFILE_COUNTERS_URL;
        url = url.replace("{schoolId}", String.valueOf(this.userContext.getSchoolId()));
        url = url.replace("{userProfileId}", String.valueOf(this.userContext.getUserProfileId()));

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Accept-Language", CommonUtil.getAcceptLanguage());

        Request request = builder.build();
        OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(getActivity(), new InnerCallback() {
            @Override
            public void onSuccess(okhttp3.Response response) throws IOException {
                // The body is read as UTF-8 and parsed into a new UserDTO; the field is swapped
                // here, but the list is rebuilt only when the LOAD_DATA event reaches the main
                // thread.
                String jsonBody = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                userDTO = StudentUtil.parseJsonToObject(jsonBody);
                EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
            }

            @Override
            public void onError(okhttp3.Response response) {
                // On failure the previous userDTO and list stay in place.
                CommonUtil.errorHandler(TAG, getActivity(), response);
            }
        }));
    }


    /**
     * Rebuilds every row from the current userDTO and replaces the adapter's data set in one call.
     * The add order fixes the positions: QR 0, avatar 1, the Info header at 2 with its rows at 3
     * to 8, and the Other header at 9 with its rows at 10 to 13. Moving, adding or removing a row
     * here shifts the positions onItemClick relies on.
     */
    public void setAttributes() {
        QrCodeItem qrCodeItem = new QrCodeItem(this.userDTO.getQrCode(), null);
        ProfileAvatarItem avatarItem = new ProfileAvatarItem(this.userDTO.getImage());
        ProfileTextHeader textHeader = new ProfileTextHeader("Info");
        ProfileTextHeader otherHeader = new ProfileTextHeader("Other");

        ProfileIconTextItem accountItem = new ProfileIconTextItem(Translate.key("student_app.profile.account"), getResources().getDrawable(R.drawable.crown), textHeader);
        // Counted rows read as the translated label followed by the counter in brackets, for
        // example "Medals (3)" for a counter of 3.
        ProfileIconTextItem medalsItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.medals"), this.userDTO.getUserMedalsCounter()), getResources().getDrawable(R.drawable.medal), textHeader);
        ProfileIconTextItem messageItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.messages"), this.userDTO.getMessagesCounter()), getResources().getDrawable(R.drawable.mail), textHeader);
        ProfileIconTextItem notesItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.notes"), this.userDTO.getNotesCounter()), getResources().getDrawable(R.drawable.notes), textHeader);
        ProfileIconTextItem productsItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.products"), this.userDTO.getProductCounter()), getResources().getDrawable(R.drawable.ticket), textHeader);
        ProfileIconTextItem paymentsItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.payments"), this.userDTO.getInvoiceCounter()), getResources().getDrawable(R.drawable.receipt), textHeader);
        ProfileIconTextItem userProfileItem = new ProfileIconTextItem(String.format("%s (%s)", Translate.key("student_app.profile.user_profile"), this.userDTO.getUserProfilesCounter()), getResources().getDrawable(R.drawable.family_icon), otherHeader);
        ProfileIconTextItem changeSchoolItem = new ProfileIconTextItem(Translate.key("student_app.profile.change_school"), getResources().getDrawable(R.drawable.school), otherHeader);
        // The account, change school, version and logout rows carry no counter; the version row
        // shows the label, a space and the app version.
        ProfileIconTextItem versionItem = new ProfileIconTextItem(Translate.key("student_app.profile.version") + " " + CommonUtil.getAppVersion(), getResources().getDrawable(R.drawable.logo_without_title), otherHeader);
        ProfileIconTextItem logoutItem = new ProfileIconTextItem(Translate.key("student_app.profile.logout"), getResources().getDrawable(R.drawable.power_1), otherHeader);

        List<IFlexible> flexibleList = new ArrayList<>();
        flexibleList.add(qrCodeItem);
        flexibleList.add(avatarItem);
        flexibleList.add(accountItem);
        flexibleList.add(medalsItem);
        flexibleList.add(messageItem);
        flexibleList.add(notesItem);
        flexibleList.add(productsItem);
        flexibleList.add(paymentsItem);
        flexibleList.add(userProfileItem);
        flexibleList.add(changeSchoolItem);
        flexibleList.add(versionItem);
        flexibleList.add(logoutItem);

        this.adapter.updateDataSet(flexibleList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the gallery request with returned data is handled; a pick that returns no intent
        // does nothing.
        if (requestCode == Constants.PICK_FROM_GALLERY && intent != null) {
            AlertDialog.Builder builder = CommonUtil.buildDialog(Translate.key("general.please_wait"), "", "INFO", this.getActivity());
            final AlertDialog alertDialog = builder.create();

            // Decoding, compression and upload start in the show listener, so the wait dialog is
            // on screen before the work begins; this work runs on the thread that shows the
            // dialog.
            alertDialog.setOnShowListener(dialogInterface -> {
                try {
                    Uri imageUri = intent.getData();
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(imageUri);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // A file that is no image decodes to null and is refused like one that can't
                    // be read.
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + imageUri);
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Whatever its source format, the image is re-encoded as JPEG at quality 100,
                    // matching the image.jpg name given to its form part below.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    // The JSON part carries a new UserDTO with only the profile id set, naming the
                    // profile the image belongs to.
                    UserDTO uploadUserDTO = new UserDTO();
                    uploadUserDTO.setUserProfileId(this.userContext.getUserProfileId());

                    // Two form parts: userDTO as application/json, and the JPEG bytes as
                    // application/octet-stream under the file name image.jpg.
                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("userDTO", "userDTO", RequestBody.create(MediaType.parse("application/json"), CommonUtil.getMapper().writeValueAsBytes(uploadUserDTO)))
                            .addFormDataPart("image", "image.jpg", RequestBody.create(MediaType.parse("application/octet-stream"), byteArray))
                            .build();

                    Request.Builder builder1 = new Request.Builder()
                            .url(Constants.UPDATE_PROFILE_IMAGE_URL)
                            .addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
                            .post(requestBody);

                    Request request = builder1.build();
                    OkHttpSingleton.instance().client.newCall(request).enqueue(new CustomCallback(alertDialog, getActivity(), new InnerCallback() {
                        @Override
                        public void onSuccess(okhttp3.Response response) throws IOException {
                            String jsonBody = IOUtils.toString(response.body().byteStream(), StandardCharsets.UTF_8);
                            // This local shadows the field, hence ProfileFragment.this on the next
                            // line; only the returned image is copied, so the counters from the
                            // last download stay.
                            UserDTO userDTO = StudentUtil.parseJsonToObject(jsonBody);
                            ProfileFragment.this.userDTO.setImage(userDTO.getImage());
                            // Rebuilding through the event redraws the avatar row on the main
                            // thread.
                            EventBus.getDefault().post(new MessageEvent(TAG, "LOAD_DATA", ""));
                        }

                        @Override
                        public void onError(okhttp3.Response response) {
                            CommonUtil.errorHandler(TAG, getActivity(), response);
                        }
                    }));
                } catch (IOException e) {
                    // Nothing is uploaded: the wait dialog closes and the error is shown.
                    e.printStackTrace();
                    alertDialog.dismiss();
                    CommonUtil.errorHandler(getActivity());
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Maps adapter positions, header rows included, to actions; positions 0, 2, 9 and 12 (the QR
     * code, both headers and the version row) do nothing. Every path returns true, including a tap
     * swallowed by the double-click guard.
     */
    @Override
    public boolean onItemClick(View view, int position) {
        if (CommonUtil.preventDoubleClick()) {
            return true;
        }

        if (position == 1) {
            // With storage read access already granted, the gallery picker opens; otherwise the
            // permission is only requested, through the activity with request code 3, so the
            // answer goes to the activity and nothing here opens the picker after a grant.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, Constants.PICK_FROM_GALLERY);
            } else {
                ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }

        if (position == 3) {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        }

        if (position == 4) {
            startActivity(new Intent(getActivity(), MedalsActivity.class));
        }

        if (position == 5) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        }

        if (position == 6) {
            startActivity(new Intent(getActivity(), NotesActivity.class));
        }

        if (position == 7) {
            startActivity(new Intent(getActivity(), ProductsActivity.class));
        }

        if (position == 8) {
            startActivity(new Intent(getActivity(), PaymentsActivity.class));
        }

        // Switching profile clears the profile id, account id and name but keeps the school
        // fields, then opens the profile chooser; CLEAR_TOP with SINGLE_TOP reuses an instance of
        // that activity already in the task and drops the screens above it.
        if (position == 10) {
            this.userContext.setUserProfileId(0L);
            this.userContext.setUserAccountId(0L);
            this.userContext.setUserFullName("");
            CommonUtil.saveContext(userContext);
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // Changing school clears what position 10 clears plus the school id and title, the
        // channel, the health check flag and the sender id, so no value from the old school
        // remains when the school list opens.
        if (position == 11) {
            this.userContext.setUserProfileId(0L);
            this.userContext.setUserAccountId(0L);
            this.userContext.setUserFullName("");
            this.userContext.setSchoolId(0L);
            this.userContext.setSchoolTitle("");
            this.userContext.setPusherChannel("");
            this.userContext.setShowCovidHealthCheck("");
            this.userContext.setSenderId("");
            CommonUtil.saveContext(userContext);
            Intent intent = new Intent(getActivity(), SchoolsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        if (position == 13) {
            AlertDialog.Builder builder = CommonUtil.buildDialog(
                    Translate.key("student_app.profile.logout"),
                    Translate.key("general.are_you_sure_you_want_to_do_this"),
                    "INFO",
                    this.getActivity()
            );
            builder.setNegativeButton(Translate.key("general.no"), null);
            // Only Yes acts: it saves an empty UserContext, clears the HTTP client's cookies and
            // opens login; No just closes the dialog.
            builder.setPositiveButton(Translate.key("general.yes"), (dialog, which) -> {
                CommonUtil.saveContext(new UserContext());
                OkHttpSingleton.instance().clearCookieJar();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        return true;
    }

    /**
     * Replaces the data without rebuilding the list; the rows change on the next setAttributes
     * call.
     */
    public void setUserDTO(UserDTO userDTO) {
        this.userDTO = userDTO;
    }
}
