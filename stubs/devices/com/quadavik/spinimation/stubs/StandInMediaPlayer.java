/*
 * Stand-in for the phone's sound player inside Robolectric: MediaPlayer.create(context, resid)
 * gives a player for a raw resource, such as the shutter sound R.raw.move, that plays for half a
 * second, where Robolectric's own player returns null for media no test has described.
 */
package com.quadavik.spinimation.stubs;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class StandInMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		// The same data source ShadowMediaPlayer.create opens for a resource.
		DataSource source = DataSource.toDataSource(
				"android.resource://" + context.getPackageName() + "/" + resid);
		if (getMediaInfo(source) == null) {
			// Any raw resource plays for 500 ms here, whatever its real length.
			addMediaInfo(source, new MediaInfo(500, 0));
		}
		return ShadowMediaPlayer.create(context, resid);
	}
}
