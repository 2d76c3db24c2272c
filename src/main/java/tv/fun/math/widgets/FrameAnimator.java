/*
 * Plays a frame-by-frame animation from an array of drawable resource IDs onto either a
 * SurfaceView or a TextureView. An init overload registers that view's surface callbacks, and
 * initOthers then starts a decode HandlerThread. start() posts a batch decode that times itself to
 * choose how many frames to keep decoded ahead; once the surface is ready, a separate draw thread
 * draws the cached frame at mCurrentPos every mDuration ms. Each drawn frame posts a preload
 * message, so the decode thread evicts the bitmap two frames behind and decodes the one
 * mPreLoadCount ahead into the evicted bitmap's memory. The cache, position and flags are shared
 * across the UI, decode and draw threads, and after stop() the instance cannot be started or
 * initialised again.
 */
package tv.fun.math.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

public class FrameAnimator {
	
    private static final String TAG = "FrameAnimator";

    // handler message
    private static final int MSG_DECODE_START = 0;
    private static final int MSG_DECODE_STOP = 1;
    /**
     * The preload and current-frame messages carry the frame index in arg1.
     */
    private static final int MSG_DECODE_PRELOAD = 2;
    private static final int MSG_DECODE_CURRENT = 3;
    private static final int MSG_ANIMATOR_START = 4;

    // surface view
    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Both the rectangle locked for drawing and the area that configureDrawMatrix fits each frame
     * into.
     */
    private Rect mSurfaceRect; // surface size
    /**
     * Set by the surface callbacks and cleared by stop(); the draw loop only draws while it is
     * true.
     */
    private boolean mSurfaceReady = false;
    private SurfaceHolder mSurfaceHolder;
    private Paint mDrawPaint;
    /**
     * Holds the bitmap most recently evicted from the cache, which is passed as inBitmap to the
     * next decode.
     */
    private Bitmap mInBitmap; // 用于内存复用
    private Matrix mDrawMatrix;

    /**
     * Once true it is never reset, and it blocks every decode message and every further draw.
     */
    private boolean mStopped = false;

	private boolean mHasInit = false;

    // texture view
    private boolean mUseSurfaceView = false;
	private TextureView mTextureView;
    private Surface mSurface;

    // draw surface
    private DrawAnimatorTask mDrawAnimatorTask; // 绘制动画
    /**
     * Cleared under the instance lock only when a SurfaceView surface is destroyed, so the
     * SurfaceView draw path stops locking canvases.
     */
    private boolean mDrawFlag = true;

    // frame resources
    private int mCurrentPos; // 当前绘制哪个图
    private int[] mResArray; // 资源图数组
    private int mCount; // 资源图总数
    private long mDuration; // 每帧图片持续时间
    private SparseArray<Bitmap> mBitmapCache; // BitmapFactory解析出来的Bitmap

    private HandlerThread mDecodeThread; // 解析线程
    private Handler mDecodeHandler; // 解析线程Handler
    private BitmapFactory.Options mBitmapOptions; // options

    // 预加载数
    private int mPreLoadCount;

    // 前一帧的宽和高，若无变化，则不改变Matrix
    private int mLastFrameWidth = -1;
    private int mLastFrameHeight = -1;

    private int mLastSurfaceWidth;
    private int mLastSurfaceHeight;

   public FrameAnimator(Context context) {
       mContext = context;
   }

   /**
	 * 初始化surice view
	 * 
	 * @param surfaceView
	 * @param resArray
	 */
	public void init(SurfaceView surfaceView, int[] resArray) {
		Log.d(TAG, "init use surfaceview");

	   // At least two resources are needed because the first decode batch reads indices 0 and 1
	   // unconditionally.
	   if (surfaceView == null || resArray == null || resArray.length <= 1) {
	       throw new IllegalArgumentException("FrameAnimator:init invalid arguments!");
	   }
	
	   // mHasInit is never cleared, so a second init on the same instance always throws, even
	   // after stop().
	   if (mHasInit) {
	       throw new IllegalStateException("FrameAnimator:has inited!");
	   }
	
	   mHasInit = true;
	   mUseSurfaceView = true;
	   mSurfaceView = surfaceView;
	   // With the surface above the window and a translucent format, the CLEAR done before each
	   // frame leaves see-through pixels over the content beneath.
	   mSurfaceView.setZOrderOnTop(true);
	   mSurfaceHolder = surfaceView.getHolder();
	   mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
	   mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
	
	       @Override
	       public void surfaceCreated(SurfaceHolder surfaceHolder) {
	           Log.d(TAG, "surfaceCreated");
				// Uses the view's current size; surfaceChanged replaces it with the surface's real
				// size.
				mSurfaceRect = new Rect(0, 0, mSurfaceView.getWidth(), mSurfaceView.getHeight());
	           mSurfaceReady = true;
	           // mDecodeThread is null after stop(), so nothing is posted to a quit looper.
	           if (mDecodeThread != null)
	               mDecodeHandler.sendEmptyMessage(MSG_ANIMATOR_START);
	       } // end surfaceCreated

	
	       @Override
	       public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	           mSurfaceRect.set(0, 0, width, height);
	       } // end surfaceChanged

	
	       @Override
	       public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	           Log.d(TAG, "surfaceDestroyed");
	           // Clearing mDrawFlag inside the lock waits for any draw that holds the canvas to
	           // finish before the surface is gone.
	           stop();
	           synchronized (FrameAnimator.this) {
	               mDrawFlag = false;
	               Log.i(TAG, "surfaceDestroyed, mDrawFlag = false");
	           }
	       } // end surfaceDestroyed
	   });
		initOthers(resArray);
	}

	public void init(TextureView textureView, int[] resArray) {
		Log.d(TAG, "init use textureview");
		
		if (textureView == null || resArray == null || resArray.length <= 1) {
		    throw new IllegalArgumentException("FrameAnimator:init invalid arguments!");
		}
		
		if (mHasInit) {
		    throw new IllegalStateException("FrameAnimator:has inited!");
		}
		
		mHasInit = true;
		mUseSurfaceView = false;
		mTextureView = textureView;
		mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
		
		   @Override
		   public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		       Log.d(TAG, "onSurfaceTextureAvailable");
		       // The draw thread locks this Surface directly, because TextureView has no
		       // SurfaceHolder.
		       mSurface = new Surface(texture);
		       mSurfaceRect = new Rect(0, 0, width, height);
		       mSurfaceReady = true;
		       if (mDecodeThread != null)
		           mDecodeHandler.sendEmptyMessage(MSG_ANIMATOR_START);
		   } // end onSurfaceTextureAvailable
		
		
		   @Override
		   public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		   } // end onSurfaceTextureUpdated
		
		
		   @Override
		   public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		       Log.d(TAG, "onSurfaceTextureDestroyed");
		       // Returning true lets the TextureView release the SurfaceTexture itself.
		       if (mSurface != null)
		           mSurface.release();
		       stop();
		       return true;
		   } // end onsurfaceTextureDestroyed
		
		
		   @Override
		   public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
		       mSurfaceRect.set(0, 0, width, height);
		   } // end onSurfaceTextureSizeChanged
		});
		initOthers(resArray);
	}
	
	   private void initOthers(int[] resArray) {
        mDrawMatrix = new Matrix();
        mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿-反走样

        mResArray = resArray;
        mCount = resArray.length;
        mCurrentPos = 0;
        // Keyed by frame index, it holds only a sliding window of decoded frames around
        // mCurrentPos.
        mBitmapCache = new SparseArray<Bitmap>(mCount);
        // 42 ms per frame is about 24 frames per second.
        mDuration = 42; // 设置每帧时长与帧率对应
        mBitmapOptions = new BitmapFactory.Options();
        // Decoded bitmaps must be mutable to be reused later as inBitmap.
        mBitmapOptions.inMutable = true; // 可赋值
        mBitmapOptions.inSampleSize = 1; 

        mDecodeThread = new HandlerThread("DecodeFrameAnimatorRes", 4);
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
		
		   
		   @Override
		   public void handleMessage(android.os.Message msg) {
		       try {
		           // The catch keeps a failed decode from killing the looper thread.
		           if (!mStopped) {
		               switch (msg.what) {
		                   case MSG_DECODE_START:
		                       Log.d(TAG, "DecodeThread handleMessage MSG_DECODE_START");
							if (mBitmapCache != null) {
								// 前3个资源图，串行加载
								long decodeStartTime = System.currentTimeMillis();
								mBitmapCache.put(0, decodeBitmap(mResArray[0]));
								mBitmapCache.put(1, decodeBitmap(mResArray[1]));
								// A two-frame animation has no third frame.
								if (mCount > 2)
									mBitmapCache.put(2, decodeBitmap(mResArray[2]));
								// Example: three decodes taking 300 ms average 100 ms; 100 / 42 =
								// 2, which is over 1, so 4 frames are preloaded. Any average under
								// 84 ms gives a quotient of at most 1 and falls back to 3.
								long decodeConsume = System.currentTimeMillis() - decodeStartTime;
								// 求出3次平均解析时间,计算预加载数
								decodeConsume /= 3;
								int firstFramePreloadCount = (int) (decodeConsume / mDuration);
								mPreLoadCount = firstFramePreloadCount > 1 ? firstFramePreloadCount * 2 : 3;
								Log.d(TAG, "DecodeThread handleMessage MSG_DECODE_START PreLoadCount:" + mPreLoadCount);
								// 后mPreLoadCount-3个资源图，串行加载
								for (int i = 3; i < mPreLoadCount && i < mCount; i++) {
									mBitmapCache.put(i, decodeBitmap(mResArray[i]));
								}
								// 解析并发送绘制消息
								if (!mStopped && mSurfaceReady)
			                           mDecodeHandler.sendEmptyMessage(MSG_ANIMATOR_START);
		                       }
		                       break;
		
		
		                   case MSG_DECODE_PRELOAD:
							if (mBitmapCache != null) {
								// Example with mCount 10, mPreLoadCount 4 and loadPosition 1:
								// frame 9 (1 - 2 + 10) is evicted and frame 5 is decoded; at
								// loadPosition 8 the frame decoded is (8 + 4) % 10 = 2.
								int loadPosition = msg.arg1;
								int removeTmpPos = loadPosition - 2;
								if (removeTmpPos < 0) {
									removeTmpPos += mCount;
								}
								// remove before prev bitmap,放入缓冲bitmap
								mInBitmap = mBitmapCache.get(removeTmpPos);
								mBitmapCache.remove(removeTmpPos);
								// 预加载当前帧之后第mPreLoadCount帧数据
								removeTmpPos = loadPosition + mPreLoadCount;
								if (removeTmpPos >= mCount) {
									removeTmpPos %= mCount;
								}			
								mBitmapCache.put(removeTmpPos, decodeBitmap(mResArray[removeTmpPos]));
		                       }
		                       break;
		
		
		                   case MSG_DECODE_CURRENT:
							if (mBitmapCache != null) {
								// Sent only when the draw thread finds its current frame missing;
								// it decodes that exact frame rather than one ahead.
								int currentPosition = msg.arg1;
								// remove before prev bitmap,放入缓冲bitmap
								int removeTmpPos = currentPosition - 2;
								if (removeTmpPos < 0) {
									removeTmpPos += mCount;
								}
								mInBitmap = mBitmapCache.get(removeTmpPos);
								mBitmapCache.remove(removeTmpPos);
								// 加载当前帧数据
								mBitmapCache.put(currentPosition, decodeBitmap(mResArray[currentPosition]));
		                       }
		                       break;
		
		
		                   case MSG_ANIMATOR_START:
		                       // mPreLoadCount is set by the first decode batch, so a surface created
		                       // before start() draws nothing; the batch's own message starts drawing.
		                       if (mPreLoadCount > 0)
		                           startAnimator();
		                       break;
		
		
		                   default:
		                       break;
		               }
		           }
		       } catch (Exception e) {
		           Log.e(TAG, "mDecodeHandler handleMessage exception:" + e);
		       }
		   } // end handleMessage
		}; // end Handler
	}

   /**
    * 设置每帧图片持续时间
    * @param duration 持续时间...毫秒
    */
   public void setDuration(long duration) {
       // mDuration also sets the preload count, so that count only changes if this is called
       // before start()'s decode batch runs.
       mDuration = duration;
   }


	/**
	 * 解析资源
	 * 
	 * @param resId 资源ID
	 * @return Bitmap
	 */
	private Bitmap decodeBitmap(int resId) {
		// inBitmap is the bitmap freed last, or null when the freed slot was empty, so a decode
		// never reuses a bitmap that is still cached.
		mBitmapOptions.inBitmap = mInBitmap;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, mBitmapOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed decode stops the whole animator, including the draw thread.
		if (bitmap == null) {
			Log.e(TAG, "decodeBitmap bitmap is null!");
			stop();
		}
		return bitmap;
	}

   /**
    * 绘制Bitmap
    */
   private void drawBitmap() {
       // The cache is null after stop(), which can happen while the draw thread is still finishing
       // a tick.
       if (mBitmapCache == null)
           return;

       if (mCurrentPos >= mCount)
           mCurrentPos %= mCount;

       Bitmap bitmap = mBitmapCache.get(mCurrentPos);
       if (bitmap == null) {
           Log.e(TAG, "drawBitmap current bitmap is null!");
           // The hasMessages check avoids queueing duplicate decodes; mCurrentPos is not advanced,
           // so the next tick retries the same frame.
           if (!mDecodeHandler.hasMessages(MSG_DECODE_CURRENT)) {
               Message msg = Message.obtain();
               msg.what = MSG_DECODE_CURRENT;
               msg.arg1 = mCurrentPos;
               mDecodeHandler.sendMessage(msg);
           }
       } else {
			if (!mStopped) {
				// One preload is posted per tick that finds a cached frame, whether or not the
				// draw below succeeds.
				Message msg = Message.obtain();
				msg.what = MSG_DECODE_PRELOAD;
				msg.arg1 = mCurrentPos;
				mDecodeHandler.sendMessage(msg);
				if (mUseSurfaceView) {
					if (drawBitmapUseSurfaceView(bitmap)) {
						mCurrentPos++;
					}
				} else {
					if (drawBitmapUseTextureView(bitmap)) {
						mCurrentPos++;
					}
				}
			} // end if(!mStopped)
       }
   }

   /**
    * SurfaceView 绘制图片
    * @param bitmap
    * @return
    */
	private boolean drawBitmapUseSurfaceView(Bitmap bitmap) {

		boolean isDrawed = false;

		// Shares the instance lock with surfaceDestroyed, so the canvas is never locked after the
		// destroy callback clears mDrawFlag.
		synchronized (this) {
			if (mDrawFlag) {
				Canvas canvas = mSurfaceHolder.lockCanvas(mSurfaceRect); // lock

				// Returning false leaves mCurrentPos unchanged, so the same frame is tried on the
				// next tick.
				if (canvas == null) {
					Log.e(TAG, "drawBitmapUseSurfaceView canvas is null!");
					return isDrawed;
				}

				if (mStopped) {
					// A canvas locked after stop() is still posted, unchanged, so the surface lock
					// is released.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				} else {
					try {
						// Clearing to transparent first keeps the previous frame from showing
						// through transparent pixels of the new one.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						configureDrawMatrix(bitmap);
						canvas.drawBitmap(bitmap, mDrawMatrix, mDrawPaint);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
					// Counts as drawn even if drawing threw, so the position still advances.
					isDrawed = true;
				}
			}
		}
		return isDrawed;
   }
	
	/**
	 * TextureView 绘制图片
	 * @param bitmap
	 * @return
	 */
	private boolean drawBitmapUseTextureView(Bitmap bitmap) {
		boolean isDrawed = false;
		if (mSurface == null) {
			Log.e(TAG, "drawBitmapUseTextureView surface is null!");
			return isDrawed;
		}
		// This path takes no lock; the isValid checks below guard against the destroy callback
		// having released the Surface.
		Canvas canvas = mSurface.lockCanvas(mSurfaceRect);

		if (canvas == null) {
			Log.e(TAG, "drawBitmapUseTextureView canvas is null!");
		} else if (mStopped) {
			if(mSurface != null && mSurface.isValid()) {
				mSurface.unlockCanvasAndPost(canvas);
			}
		} else {
			try {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				configureDrawMatrix(bitmap);
				canvas.drawBitmap(bitmap, mDrawMatrix, mDrawPaint);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(mSurface != null && mSurface.isValid()) {
					mSurface.unlockCanvasAndPost(canvas);
				} else {
					Log.e(TAG, "drawBitmapUseTextureView surface invalid, not unlock cancas!!!");
				}
			}
			isDrawed = true;
		}

		return isDrawed;
	}

   /**
    * 通过计算绘制矩阵
    * @param bitmap
    */
   private void configureDrawMatrix(Bitmap bitmap) {
       int frameWidth = bitmap.getWidth();
       int frameHeight = bitmap.getHeight();
       int surfaceWidth = mSurfaceRect.width();
       int surfaceHeight = mSurfaceRect.height();
       // The matrix is rebuilt only when the frame size or the surface size differs from the last
       // call.
       boolean isEquals = (frameWidth == mLastFrameWidth && frameHeight == mLastFrameHeight && surfaceWidth == mLastSurfaceWidth && surfaceHeight == mLastSurfaceHeight);
		if (!isEquals) {
			mLastFrameWidth = frameWidth;
			mLastFrameHeight = frameHeight;
			mLastSurfaceWidth = surfaceWidth;
			mLastSurfaceHeight = surfaceHeight;
			float scaleValue = 1f;
			// Example on a 1280x720 surface: a 400x300 frame stays at scale 1 and is translated by
			// 440, 210; an 800x1000 frame scales by min(1.6, 0.72) = 0.72 to 576x720 and is
			// translated by 352, 0.
			if (frameWidth <= surfaceWidth && frameHeight <= surfaceHeight) {
				// 绘制图片等于原图
				scaleValue = 1f;
			} else {
				// 否则按比例缩小
				scaleValue = Math.min((float) surfaceWidth / frameWidth, (float) surfaceHeight / frameHeight);
			}
			float translateXValue = Math.round((surfaceWidth - frameWidth * scaleValue) * 0.5f);
			float translateYValue = Math.round((surfaceHeight - frameHeight * scaleValue) * 0.5f);
			mDrawMatrix.setScale(scaleValue, scaleValue);
			mDrawMatrix.postTranslate(translateXValue, translateYValue);
		}
	}

   /**
    * start animator
    */
   private void startAnimator() {
       // At most one draw thread exists at a time; stop() nulls this field after stopping the
       // task.
       if (mDrawAnimatorTask == null) {
           mDrawAnimatorTask = new DrawAnimatorTask();
           new Thread(mDrawAnimatorTask).start();
       }
   }

   public void start() {
		// Does nothing after stop() because mDecodeThread is then null; the batch it posts later
		// posts MSG_ANIMATOR_START itself when the surface is ready.
		if (!isRunning()) {
			if (mDecodeThread != null) {
				mDecodeHandler.sendEmptyMessage(MSG_DECODE_START);
			}
		}
   }

   /**
    * stop动画绘制 同时释放资源参数等等
    */
   public void stop() {
       Log.d(TAG, "stop");
       // The flags are set first so the draw loop and the decode handler stop acting before the
       // queue is cleared and the looper quits.
       mStopped = true;
       mSurfaceReady = false;
       if (mDecodeHandler != null)
           mDecodeHandler.removeCallbacksAndMessages(null);

       if (mDecodeThread != null) {
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
               mDecodeThread.quit();
           else
               mDecodeThread.quitSafely();

           mDecodeThread = null;
       }

       if (mDrawAnimatorTask != null) {
           // The task ends its loop after its current iteration; the draw thread is not joined.
           mDrawAnimatorTask.stop();
           mDrawAnimatorTask = null;
       }

       if (mBitmapCache != null) {
           mBitmapCache.clear();
           mBitmapCache = null;
       }

       mInBitmap = null;
   }

   /**
    * 动画绘制是否被停止了
    * @return true-绘制中 false-停止
    */
   public boolean isRunning() {
       // False before the first draw thread exists and after stop().
       return mDrawAnimatorTask != null ? mDrawAnimatorTask.isDrawing() : false;
   }

   /**
    * Runnable-动画绘制任务
    *
    */
	public class DrawAnimatorTask implements Runnable {
   
	   /**
	    * volatile so the draw thread sees stop() called from the UI or decode thread.
	    */
	   private volatile boolean drawing = true;
	
	
	   @Override
	   public void run() {		
	       try {	
				while (drawing) {
	                if (mSurfaceReady) {
	                    long startTime = System.currentTimeMillis();
	                    drawBitmap();
	                    long drawConsume = System.currentTimeMillis() - startTime;
	                    try {
								// The sleep is the rest of the frame time: with mDuration 42 and a
								// 10 ms draw it sleeps 32 ms, and a 50 ms draw sleeps 0.
								Thread.sleep(mDuration - drawConsume > 0 ? mDuration - drawConsume : 0);
							} catch (InterruptedException e) {
								e.printStackTrace();
	                    }
	                }
	            }
	       } catch (Exception e) {
	           e.printStackTrace();
	           Log.e(TAG, "DrawAnimatorTask run exception:" + e);
	       }
	   } // end run
	
	
	   /**
	    * 动画绘制任务是否停止了
	    * @return true-绘制中 false-停止
	    */
	   public boolean isDrawing() {
	       return drawing;
	   }
	
	
	   /**
	    * 停止绘制任务
	    */
	   public void stop() {
	       drawing = false;
	   }
	} // end class DrawAnimatorTask
}
