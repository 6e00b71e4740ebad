package com.lorvavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its users do, with Robolectric as the Android host and the stand-in CMS from stubs/:
 *   mvn -q test -Dtest=Launch                                                   (from the launcher)
 *   mvn -q test -Dtest=Launch -Dlink='lorvavan://lecture?lectureID=…&courseID=…' (from a link)
 * Prints the splash's dialog if one shows, else what the player screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		CmsStub cms = new CmsStub(0).asProxy();
		try {
			String link = System.getProperty("link", "");
			Intent intent = link.isEmpty()
					? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			System.out.println("splash: " + intent);
			Object outcome = SplashActivityTest.awaitOutcome(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
			System.out.println("CMS asked: " + cms.requests);
			if (outcome instanceof AlertDialog) {
				AlertDialog dialog = (AlertDialog) outcome;
				System.out.println("splash dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
				return;
			}

			PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, (Intent) outcome).setup().get();
			VideoView video = player.findViewById(R.id.videoView);
			shadowOf(video).setDuration(600000);						// the media player's part: a 10 minute video, prepared
			shadowOf(video).getOnPreparedListener().onPrepared(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

			System.out.println("player title: " + ((TextView) player.findViewById(R.id.title_home)).getText());
			System.out.println("player video: " + shadowOf(video).getVideoURIString());
			System.out.println("player web view: " + shadowOf((WebView) player.findViewById(R.id.detailView)).getLastLoadedUrl());
			System.out.println("player playing: " + video.isPlaying());
			System.out.println("player time: " + ((TextView) player.findViewById(R.id.textView1)).getText());
		} finally {
			cms.stop();
		}
	}
}
