package live2d.util;

import com.elrotix.android.utils.RMS;

/**
 * Whether models may play their motion sounds. The flag is kept in RMS, so the wallpaper service
 * reads what the viewer set; reload reads it again.
 */
public class SoundUtil {

	private static final String PLAY_SOUND = "live2d.util.SoundUtil.playSound";

	private static Boolean playSound;

	public static void setPlaySound(boolean playSound) {
		SoundUtil.playSound = playSound;
		RMS.save(PLAY_SOUND, playSound);
	}

	/** Off until it is first switched on. */
	public static boolean isPlaySound() {
		if (playSound == null) {
			reload();
		}
		return playSound;
	}

	public static void reload() {
		playSound = RMS.getBoolean(PLAY_SOUND);
	}
}
