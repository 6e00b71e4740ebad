package com.lorvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	private static final String VIDEO = "http://media.example/vod/10000003/10000035.mp4";

	private ActivityController<PlayerActivity> controller;
	private PlayerActivity player;
	private VideoView video;

	/** Starts the player with the extras the splash sends; the media player then reports a 2 minute video prepared. */
	private void startPlaying(String vedioPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.putExtra("lectureID", "10000035")
				.putExtra("courseID", "10000003")
				.putExtra("lectureTitle", "2강 액티비티와 인텐트")
				.putExtra("vedioPath", vedioPath);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		player = controller.get();
		video = player.findViewById(R.id.videoView);
		shadowOf(video).setDuration(120000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
	}

	private void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void showsTitlePlaysVideoAndLoadsPlaylist() {
		startPlaying(VIDEO);

		assertEquals("2강 액티비티와 인텐트", ((TextView) player.findViewById(R.id.title_home)).getText().toString());
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		assertEquals("http://media.example/cms/playlist.asp?courseID=10000003&lectureID=10000035",
				shadowOf((WebView) player.findViewById(R.id.detailView)).getLastLoadedUrl());
		assertTrue(video.isPlaying());
	}

	@Test
	public void missingVideoPathWarnsAndCloseEndsApp() {
		controller = Robolectric.buildActivity(PlayerActivity.class,
				new Intent().putExtra("lectureID", "10000035").putExtra("courseID", "10000003")).setup();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void playButtonPausesAndResumesFromSamePosition() {
		startPlaying(VIDEO);
		ImageButton button = player.findViewById(R.id.bPlay);
		video.seekTo(30000);

		button.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.play, shadowOf(button.getDrawable()).getCreatedFromResId());

		video.seekTo(0);
		button.performClick();
		assertTrue(video.isPlaying());
		assertEquals(30000, video.getCurrentPosition());
		assertEquals(R.drawable.pause, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void draggingSeekBarSeeksSameFraction() {
		startPlaying(VIDEO);
		SeekBar seekBar = player.findViewById(R.id.videoSeekBar);
		seekBar.setMax(100);

		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
		assertEquals(30000, video.getCurrentPosition());
	}

	@Test
	public void tickFollowsVideoAndHidesSpinnerPastStopPosition() {
		startPlaying(VIDEO);
		ImageButton button = player.findViewById(R.id.bPlay);
		View spinner = player.findViewById(R.id.videoPB);
		video.seekTo(1000);
		button.performClick();
		button.performClick();		// stop position 1000, spinner shown while buffering
		assertEquals(View.VISIBLE, spinner.getVisibility());

		video.seekTo(65000);
		tick();
		SeekBar seekBar = player.findViewById(R.id.videoSeekBar);
		assertEquals(120000, seekBar.getMax());
		assertEquals(65000, seekBar.getProgress());
		assertEquals("01:05/02:00", ((TextView) player.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void secondBackPressWithinTwoSecondsEndsApp() {
		startPlaying(VIDEO);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다..", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());

		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}

	@Test
	public void backPressAfterTwoSecondsOnlyWarnsAgain() {
		startPlaying(VIDEO);
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowToast.reset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("'뒤로' 버튼을 한번 더 누르면 종료됩니다..", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isFinishing());
	}

	@Test
	public void volumeKeysRaiseAndLowerMusicVolume() {
		startPlaying(VIDEO);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void turningToLandscapeHidesControlsAndAddsMediaController() {
		startPlaying(VIDEO);
		int[] hidden = { R.id.title_home, R.id.detailView, R.id.videoSeekBar, R.id.bPlay, R.id.textView1 };
		Configuration landscape = new Configuration(player.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;

		controller.configurationChange(landscape);
		assertTrue(controller.get() == player);
		for (int id : hidden) {
			assertEquals(View.GONE, player.findViewById(id).getVisibility());
		}
		assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));

		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		for (int id : hidden) {
			assertEquals(View.VISIBLE, player.findViewById(id).getVisibility());
		}
		assertNull(ReflectionHelpers.getField(video, "mMediaController"));
	}

	@Test
	public void pauseAndResumeKeepPositionAndPlaying() {
		startPlaying(VIDEO);
		video.seekTo(42000);

		controller.pause();
		assertFalse(video.isPlaying());
		video.seekTo(0);
		controller.resume();
		assertEquals(42000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}
}
