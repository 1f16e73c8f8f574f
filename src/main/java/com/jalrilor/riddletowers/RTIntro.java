package com.jalrilor.riddletowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Intro view shown first by RTMain. The sky fades in over the grey background, a bing plays when
 * audio is on, and the sky fades out again. getRunningState then turns false, and RTMain builds
 * the menu.
 */
public class RTIntro extends View
{
	private Paint paint = new Paint();
	private boolean layoutProcessing = false;
	private boolean runIntro = true;
	private boolean audioState = true;
	private int introAlpha = 0;
	private Bitmap bmpBG;
	private RTSoundManager rtSoundManager;
	private Context ctx;

	public RTIntro(Context context, boolean audio)
	{
		super(context);
		ctx = context;
		audioState = audio;
	}

	// The view size is known only once laid out, so loading starts here, once
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(layoutProcessing == false)
		{
			layoutProcessing = true;
			loadIntro();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		canvas.drawColor(Color.parseColor("#C9C9C9"));

		if(bmpBG != null)
		{
			paint.setAlpha(introAlpha);
			canvas.drawBitmap(bmpBG, 0, 0, paint);
		}
	}

	private void loadIntro()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if(audioState)
				{
					rtSoundManager = new RTSoundManager();
					rtSoundManager.initSounds(ctx);
					rtSoundManager.addSound(1, R.raw.bing);
				}

				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
				bmpBG = Bitmap.createScaledBitmap(bmp, getWidth(), getHeight(), true);

				// Each fade takes 255 steps of 3 ms, about 0.77 s
				while(introAlpha < 255)
				{
					introAlpha += 1;
					Sleep(3);
				}

				if(rtSoundManager != null) rtSoundManager.playSound(1);
				Sleep(1000);

				while(introAlpha > 0)
				{
					introAlpha -= 1;
					Sleep(3);
				}

				if(rtSoundManager != null)
				{
					rtSoundManager.release();
					rtSoundManager = null;
				}

				// Set last, as RTMain drops this view once it reads false
				runIntro = false;
			}
		}).start();
	}

	private void Sleep(int timeToSleep)
	{
		try
		{
			Thread.sleep(timeToSleep);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	// Returns whether the intro is still showing
	public boolean getRunningState()
	{
		return runIntro;
	}
}
