/*
 * Streams one HLS video with ExoPlayer and reports how many seconds were watched. onCreate reads
 * the URL, folder id and video id from the intent extras and builds the player. It copies stored
 * session cookies into a Cookie header on every media request, then starts playback. A listener
 * runs a one-second timer while the player is actually playing, counting into seconds. onDestroy
 * stops the timer, releases the player and posts the count with the ids and device name as a JSON
 * form part.
 */
package nl.dorteza.team.student.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jaredrummler.android.device.DeviceName;

import java.net.HttpCookie;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.dorteza.team.student.R;
import nl.dorteza.team.student.app.AppController;
import nl.dorteza.team.student.handler.CustomCallback;
import nl.dorteza.team.student.handler.InnerCallback;
import nl.dorteza.team.student.model.UserContext;
import nl.dorteza.team.student.model.VideoLogDTO;
import nl.dorteza.team.student.singleton.OkHttpSingleton;
import nl.dorteza.team.student.util.CommonUtil;
import nl.dorteza.team.student.util.Constants;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoPlayerActivity extends Activity {
	public static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private SimpleExoPlayer player;

	private UserContext userContext;

	/**
	 * Incremented on the Timer thread and read on the main thread in onDestroy; volatile makes the
	 * latest count visible there.
	 */
	private volatile int seconds = 0;
	/**
	 * Replaced with a new Timer each time playback starts, and cancelled when it stops.
	 */
	private Timer timer;
	/**
	 * Both ids stay 0 when the activity is started without extras.
	 */
	private long videoFolderId = 0;
	private long videoId = 0;
	/**
	 * Toggled by the full-screen image: true zooms to fill the view, false fits the whole frame.
	 */
	private boolean fullscreen = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_layout);

		userContext = CommonUtil.loadContext();

		// Stays empty when there are no extras.
		String url = "";

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("url");
			videoFolderId = bundle.getLong("videoFolderId");
			videoId = bundle.getLong("videoId");
		}

		final PlayerView playerView = findViewById(R.id.video_player_layout_player_view);
		// With the bandwidth meter, adaptive selection lets the player switch between the HLS
		// variants as throughput changes.
		final AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
		final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

		player = new SimpleExoPlayer.Builder(this)
				.setBandwidthMeter(bandwidthMeter)
				.setLoadControl(new DefaultLoadControl())
				.setTrackSelector(new DefaultTrackSelector(this, factory))
				.build();

		playerView.setPlayer(player);

		// Forward the stored session cookies to the HLS requests
		final List<Cookie> cookies = new SharedPrefsCookiePersistor(AppController.getInstance()).loadAll();
		StringBuilder cookieString = new StringBuilder();
		for (Cookie cookie : cookies) {
			// A substring match on the domain: only cookies whose domain contains COOKIE_DOMAIN
			// are forwarded, and the rest are dropped.
			if (cookie.domain().contains(Constants.COOKIE_DOMAIN)) {
				final HttpCookie httpCookie = new HttpCookie(cookie.name(), cookie.value());
				httpCookie.setDomain(cookie.domain());
				httpCookie.setSecure(true);
				httpCookie.setPath("/");
				// Each match is rendered by HttpCookie.toString() and followed by ";", so two
				// cookies give "a;b;" with a trailing separator.
				cookieString.append(httpCookie.toString()).append(";");
			}
		}

		final DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "Studio-Student-Android"));
		// Set as a default request property, so every request from this factory sends the header,
		// for the playlist and for every segment.
		dataSourceFactory.getDefaultRequestProperties().set("Cookie", cookieString.toString());

		final DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, null, dataSourceFactory);
		final Uri uri = Uri.parse(url);
		final HlsMediaSource mediaSource = new HlsMediaSource.Factory(defaultDataSourceFactory).createMediaSource(uri);

		// Playback begins as soon as enough is buffered, because playWhenReady is set right after
		// prepare.
		player.prepare(mediaSource);
		player.setPlayWhenReady(true);

		final ImageView image = findViewById(R.id.video_player_full_screen_image_view);
		image.setAlpha(0.7f);
		image.setOnClickListener(v -> {
			fullscreen = !fullscreen;
			if (fullscreen) {
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
			} else {
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
			}
		});

		// Keeps the full-screen image in step with the player controls, showing it only while they
		// are visible.
		playerView.setControllerVisibilityListener(visibility -> {
			if (visibility == View.VISIBLE) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
		});

		// Count the seconds actually spent playing
		player.addListener(
				new Player.EventListener() {
					@Override
					public void onIsPlayingChanged(final boolean isPlaying) {
						// The timer ticks immediately (delay 0) and then every 1000 ms. A 2.5 s
						// stretch of playback therefore gives ticks at 0, 1000 and 2000 ms, adding
						// 3 seconds.
						if (isPlaying) {
							timer = new Timer();
							timer.scheduleAtFixedRate(
									new TimerTask() {
										@Override
										public void run() {
											incrementSeconds();
										}
									},
									0, 1000);

						} else {
							timer.cancel();
						}
					}
				});
	}

	private void incrementSeconds() {
		seconds++;
	}

	/**
	 * Clearing playWhenReady pauses but keeps the player prepared, so startPlayer resumes at the
	 * same position.
	 */
	private void pausePlayer() {
		player.setPlayWhenReady(false);
		player.getPlaybackState();
	}

	private void startPlayer() {
		player.setPlayWhenReady(true);
		player.getPlaybackState();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		pausePlayer();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate, so on first launch playWhenReady is set to true
		// a second time.
		startPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null if playback never started, since a timer is only created when playing begins.
		if (timer != null) {
			timer.cancel();
		}

		// The timer is cancelled first, so seconds no longer changes while the log is built.
		player.release();

		final VideoLogDTO videoLogDTO = new VideoLogDTO();
		videoLogDTO.setSchoolId(userContext.getSchoolId());
		videoLogDTO.setVideoId(videoId);
		videoLogDTO.setVideoFolderId(videoFolderId);
		videoLogDTO.setUserProfileId(userContext.getUserProfileId());
		videoLogDTO.setSeconds(seconds);

		try {
			// Any failure looking up the device name falls back to "Unknown", so the log is still
			// sent.
			videoLogDTO.setDevice(DeviceName.getDeviceName());
		} catch (final Exception e) {
			e.printStackTrace();
			videoLogDTO.setDevice("Unknown");
		}

		try {
			// The log is serialised to JSON and sent as one multipart form part named
			// "videoLogDTO", with the same file name and an application/json type.
			final RequestBody body = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("videoLogDTO", "videoLogDTO", RequestBody.create(MediaType.parse("application/json"),
							CommonUtil.getMapper().writeValueAsString(videoLogDTO)))
					.build();

			final Request request = new Request.Builder()
					.url(Constants.VIDEO_LOG_URL)
					.addHeader("Accept-Language", CommonUtil.getAcceptLanguage())
					.post(body)
					.build();

			final Call call = OkHttpSingleton.instance().client.newCall(request);
			// Both outcomes are ignored; the result of the log post has no effect on the screen.
			call.enqueue(new CustomCallback(null, this, new InnerCallback() {
									 @Override
									 public void onSuccess(final Response response) {
									 }

									 @Override
									 public void onError(final Response response) {
									 }
								 }));

		} catch (JsonProcessingException e) {
			// If serialisation fails, no log is posted.
			e.printStackTrace();
		}
	}
}
