package com.jalrilor.riddletowers;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the short sound effects of the intro, the menu and the game through a SoundPool. Each
 * sound is added under the caller's own index. Nothing plays while the play state is off or while
 * the sounds are still loading.
 */
public class RTSoundManager
{
	private SoundPool soundPool;
	private SparseIntArray soundPoolMap;
	private Context ctx;
	private boolean audioPlay = true;
	private boolean audioLoading = false;

	public void initSounds(Context context)
	{
		ctx = context;
		soundPoolMap = new SparseIntArray();
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
	}

	public void addSound(int index, int resId)
	{
		soundPoolMap.put(index, soundPool.load(ctx, resId, 1));
	}

	// Returns the stream id, or -1 when nothing was played
	public int playSound(int index)
	{
		// Read once, as release may run on another thread
		SoundPool pool = soundPool;
		if(audioPlay == false || audioLoading == true || pool == null)
		{
			return -1;
		}
		return pool.play(soundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
	}

	public void stopSound(int streamId)
	{
		SoundPool pool = soundPool;
		if(pool != null) pool.stop(streamId);
	}

	public void setAudioPlayState(boolean play)
	{
		audioPlay = play;
	}

	public void setAudioLoadingState(boolean loading)
	{
		audioLoading = loading;
	}

	public void release()
	{
		SoundPool pool = soundPool;
		soundPool = null;
		if(pool != null) pool.release();
	}
}
