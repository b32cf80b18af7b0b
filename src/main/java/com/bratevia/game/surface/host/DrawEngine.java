/*
 * Renders every frame onto an Android Canvas through one shared instance that init builds from a
 * virtual resolution and the view size. The constructor picks a single uniform scale plus centring
 * margins. draw clears to black, hands each source's item list to every listener, then maps each
 * ObjectSnapshot from virtual y-up coordinates, minus the parallax-weighted pan of touchState,
 * into screen pixels and paints it as a pen line, text or bitmap. Letterbox bars and any running
 * fade overlay come last, and each fade advances once per draw call.
 */
package com.bratevia.game.surface.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.bratevia.game.engine.snapshot.ObjectSnapshot;
import com.bratevia.game.error.GameException;
import com.bratevia.game.engine.render.DrawListener;
import com.bratevia.game.render.source.DrawableSource;
import com.bratevia.game.a.e.resource.ResourceEngine;

import java.util.ArrayList;

/**
 * 2D绘图
 * 
 */
public final class DrawEngine {

	/**
	 * 绘图引擎单例
	 */
	private static DrawEngine instance = null;

	/**
	 * 获取DrawEngine的实例
	 * 
	 * @return
	 * @throws GameException
	 */
	public static DrawEngine getInstance() throws GameException {
		// Callers get an exception, never null, until init has succeeded, and again after release.
		if (instance == null) {
			throw new GameException("DrawEngine not initialized");
		}
		return instance;
	}

	/**
	 * DrawEngine初始化
	 * 
	 * @param virtualWidth
	 * @param virtualHeight
	 */
	public static boolean init(int virtualWidth, int virtualHeight,
			int viewWidth, int viewHeight) {
		boolean res = true;
		// Returns true only when this call built the engine; while one exists, the new sizes are
		// ignored and false is returned.
		if (instance == null) {
			Log.d("DrawEngine", "new DrawEngine");
			instance = new DrawEngine(virtualWidth, virtualHeight, viewWidth,
					viewHeight);
			// A view with no size leaves the scales at 0: no engine is kept, so a later call can
			// build it.
			if (instance.scaleX == 0) {
				instance = null;
				res = false;
			}
		} else {
			res = false;
		}
		return res;
	}

	/* ====== 游戏事件 ===== */

	public static void onPause() {
		// Both lifecycle hooks only log, so pausing and resuming change no engine state.
		Log.d("DrawEngine.Pause()", "Pause`");
	}

	public static void onResume() {
		Log.d("DrawEngine.Resume()", "Resumed");
	}

	/* ====== PUBLIC INSTANCE METHODS ===== */

	/**
	 * 渲染函数
	 */
	public final void draw(Canvas canvas) throws GameException {
		// A null canvas draws nothing, and the fade counters do not advance either.
		if (canvas != null) {
			canvas.drawARGB(255, 0, 0, 0);
			// Resetting lastPoint to (-1, -1) makes the first pen item of a frame start a new
			// stroke; within a frame, consecutive pen items across all sources join up, and
			// non-pen items between them do not break the line.
			lastPoint.x = -1;
			lastPoint.y = -1;
			// Sources are drawn in the order they were added, so later ones paint over earlier
			// ones.
			for (DrawableSource source : sources) {
				ArrayList items = source.getItems();
				if (items != null) {
					// Listeners get the same list object before any position is computed, so a
					// change they make to it is what gets drawn; the size is read only afterwards.
					for (DrawListener listener : listeners) {
						listener.process(items);
					}
					int limit = items.size();
					ObjectSnapshot image = null;
					for (int index = 0; index < limit; index++) {
						// Every item must be an ObjectSnapshot, or the cast throws
						// ClassCastException and the rest of the frame is lost.
						image = (ObjectSnapshot) items.get(index);
						// Example: x 100, worldOffsetX 0, pan 20 with parallaxX 0.5, scaleX 1.5
						// and offsetX 40 give (100 - 10) * 1.5 + 40 = 175. Parallax 0 pins an item
						// to the screen. The result is written back onto the snapshot.
						image.screenX = (image.x + image.worldOffsetX - touchState
								.getEndX() * image.parallaxX)
								* this.scaleX + this.offsetX;
						// screenY stays y-up here; the line and bitmap paths turn it into a canvas
						// row with SCREEN_HEIGHT - screenY.
						image.screenY = (image.y + image.worldOffsetY - touchState
								.getEndY() * image.parallaxY)
								* this.scaleY + this.offsetY;
						float scaleWidth = image.width * this.scaleX;
						float scaleHeight = image.height * this.scaleY;
						PointF pivot = image.pivot;
						boolean flipX = image.flipX;
						boolean flipY = image.flipY;
						// bitmapPaint is shared by all items, so its alpha is set again for each
						// one.
						bitmapPaint.setAlpha(image.alpha);

						// A pen item draws no image: it only joins the previous pen point to this
						// one and then becomes the previous point.
						if (image.penAction) {
							if (lastPoint.x != -1 && lastPoint.y != -1) {
								canvas.drawLine(lastPoint.x, SCREEN_HEIGHT
										- lastPoint.y, image.screenX,
										SCREEN_HEIGHT - image.screenY,
										strokePaint);
							}
							lastPoint.x = image.screenX;
							lastPoint.y = image.screenY;
							continue;
						}

						// Text needs a Paint stored under image. Its colour is changed in
						// place, so every user of that key shares it.
						if (image.text != null && image.image != null
								&& ResourceEngine.getInstance().getPaint(
										image.image) != null) {
							Paint paint = ResourceEngine.getInstance()
									.getPaint(image.image);
							paint.setColor(image.textColor);
							canvas.drawText(image.text, image.screenX,
									image.screenY, paint);
						} else if (image.image != null) {
							String imageKey = image.image;
							Bitmap bitmap = ResourceEngine.getInstance()
									.getBitmap(imageKey);

							if (bitmap == null || canvas == null)
								continue;

							// The matrix is shared, so it is cleared before scale, rotation and
							// translation are composed for this item.
							drawMatrix.reset();

							float defaultWidth = 0;
							float defaultHeight = 0;
							// A negative target size on either axis makes both axes fall back to
							// the bitmap's own pixel size.
							if (scaleWidth >= 0 && scaleHeight >= 0) {
								defaultWidth = scaleWidth;
								defaultHeight = scaleHeight;
							} else {

								defaultWidth = bitmap.getWidth();
								defaultHeight = bitmap.getHeight();
							}
							// Example: a 64x32 bitmap with width 40 and height 20 at scale 1.5
							// targets 60x30, giving factors 0.9375 on both axes.
							if (Math.abs(defaultWidth - bitmap.getWidth()) >= 0
									|| Math.abs(defaultHeight
											- bitmap.getHeight()) >= 0) {

								drawMatrix.postScale(defaultWidth
										/ bitmap.getWidth(), defaultHeight
										/ bitmap.getHeight());
							}
							// Rotation is read in radians and turned into degrees, about the
							// scaled pivot or, when pivot is null, the centre of the target box.
							// Because rotation comes before the translate, the pivot is in
							// box-local pixels, and the translate then puts the box centre at
							// (screenX, SCREEN_HEIGHT - screenY).
							drawMatrix.postRotate((float) Math
									.toDegrees(image.rotation),
									pivot == null ? defaultWidth / 2
											: (pivot.x * this.scaleX),
									pivot == null ? defaultHeight / 2
											: (pivot.y * scaleY));
							drawMatrix.postTranslate(image.screenX
									- defaultWidth / 2, SCREEN_HEIGHT
									- image.screenY - defaultHeight / 2);

							// flipY is tested first, so an item with both flags set is mirrored
							// only vertically.
							if (flipY) {
								// The mirrored copy is built once and cached in ResourceEngine
								// under the key plus a suffix; later frames reuse the first copy
								// made for that name.
								if (ResourceEngine
										.getInstance()
										.getBitmap(
												imageKey
														+ "_flipy") == null) {
									int[] pixels = new int[bitmap.getWidth()
											* bitmap.getHeight()];
									bitmap.getPixels(pixels, 0,
											bitmap.getWidth(), 0, 0,
											bitmap.getWidth(),
											bitmap.getHeight());
									int hh = bitmap.getHeight() / 2;
									int ww = bitmap.getWidth();
									// Swaps row i with row height - 1 - i, one column at a time;
									// e.g. height 5 gives hh 2, swapping rows 0 with 4 and 1 with
									// 3, and the middle row stays put.
									for (int i = 0; i < hh; i++) {
										for (int j = 0; j < ww; j++) {
											int temp = pixels[ww
													* (bitmap.getHeight() - i)
													- j - 1];
											pixels[ww
													* (bitmap.getHeight() - i)
													- j - 1] = pixels[ww
													* (i + 1) - j - 1];
											pixels[ww * (i + 1) - j - 1] = temp;
										}
									}
									// A mutable ARGB_8888 copy is required because
									// Bitmap.setPixels throws on an immutable bitmap.
									Bitmap newbitmap = bitmap.copy(
											Bitmap.Config.ARGB_8888, true);
									newbitmap.setPixels(pixels, 0,
											bitmap.getWidth(), 0, 0,
											bitmap.getWidth(),
											bitmap.getHeight());
									ResourceEngine
											.getInstance()
											.putBitmap(
													imageKey
															+ "_flipy",
													newbitmap);
								}
								canvas.drawBitmap(
										ResourceEngine.getInstance()
												.getBitmap(
														imageKey
																+ "_flipy"),
										drawMatrix, bitmapPaint);

							} else if (flipX) {
								if (ResourceEngine
										.getInstance()
										.getBitmap(
												imageKey
														+ "_flipx") == null) {
									int[] pixels = new int[bitmap.getWidth()
											* bitmap.getHeight()];
									bitmap.getPixels(pixels, 0,
											bitmap.getWidth(), 0, 0,
											bitmap.getWidth(),
											bitmap.getHeight());
									// ww is half the width rounded down, so width 5 swaps columns
									// 0 with 4 and 1 with 3 on every row, leaving the middle
									// column in place.
									int ww = bitmap.getWidth() / 2;
									int hh = bitmap.getHeight();
									int width = bitmap.getWidth();
									// 逐行交换左右两侧的像素
									for (int i = 0; i < ww; i++) {
										for (int j = 0; j < hh; j++) {
											int temp = pixels[width
													* (j + 1) - i - 1];
											pixels[width * (j + 1) - i - 1] = pixels[width
													* j + i];
											pixels[width * j + i] = temp;
										}
									}
									Bitmap newbitmap = bitmap.copy(
											Bitmap.Config.ARGB_8888, true);
									newbitmap.setPixels(pixels, 0,
											bitmap.getWidth(), 0, 0,
											bitmap.getWidth(),
											bitmap.getHeight());
									ResourceEngine
											.getInstance()
											.putBitmap(
													imageKey
															+ "_flipx",
													newbitmap);
								}
								canvas.drawBitmap(
										ResourceEngine.getInstance()
												.getBitmap(
														imageKey
																+ "_flipx"),
										drawMatrix, bitmapPaint);

							} else {
								canvas.drawBitmap(bitmap, drawMatrix,
										bitmapPaint);
							}
						}
					}
				}
			}

			// The bars hide anything items drew above or below the virtual area when the view is
			// taller than the game's aspect; no bars cover side margins.
			if (letterBox) {
				if (offsetY > 0) {
					canvas.drawRect(0, 0, SCREEN_WIDTH, offsetY, fillPaint);
					// The lower bar starts where the scaled virtual height ends: scale 1.35,
					// height 480 and offsetY 636 put it at y 1284.
					canvas.drawRect(0, scaleY * virtualHeight + offsetY,
							SCREEN_WIDTH, SCREEN_HEIGHT, fillPaint);
				}
			}

			// fadeInAlpha is -1 while idle. From 0 the white overlay paints 0, 18, up to 252,
			// clamps to 255 on frames 15 and 16, and after frame 16 the counter is 288, past the
			// 270 limit, so the fade ends.
			if (fadeInAlpha != -1) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(fadeInAlpha);
				fadeInAlpha += 18;
				if (fadeInAlpha > 255) {
					paint.setAlpha(255);
				}
				// With letterboxing, the overlay covers only the virtual area between the bars.
				if (letterBox) {
					canvas.drawRect(0.0f, offsetY, SCREEN_WIDTH, offsetY + scaleY * virtualHeight, paint);
				} else {
					canvas.drawRect(0.0f, 0.0f, SCREEN_WIDTH, SCREEN_HEIGHT, paint);
				}

				if (fadeInAlpha > fadeInLimit) {
					fadeInAlpha = -1;
				}
			}

			// Here the clamp is checked before adding 18, so the black overlay paints 0 to 252 and
			// then 255 only on frame 16, when the counter reaches 288 and resets to -1.
			if (fadeOutAlpha != -1) {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(fadeOutAlpha);
				if (fadeOutAlpha > 255) {
					paint.setAlpha(255);
				}
				fadeOutAlpha += 18;
				if (letterBox) {
					canvas.drawRect(0.0f, offsetY, SCREEN_WIDTH, offsetY + scaleY * virtualHeight, paint);
				} else {
					canvas.drawRect(0.0f, 0.0f, SCREEN_WIDTH, SCREEN_HEIGHT, paint);
				}

				if (fadeOutAlpha > fadeOutLimit) {
					fadeOutAlpha = -1;
					return;
				}
			}
		}
	}

	/**
	 * 添加源
	 * 
	 * @param source
	 */
	public final void addSource(DrawableSource source) {
		// A null source is ignored; a source added twice is drawn twice per frame.
		if (source != null) {
			this.sources.add(source);
		}
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 */
	public final void addListener(DrawListener listener) {
		// A null listener is ignored; one added twice processes every list twice.
		if (listener != null) {
			this.listeners.add(listener);
		}
	}

	/**
	 * 清空源
	 */
	public final void clearSources() {
		this.sources.clear();
	}

	/**
	 * 开始渐入画面
	 */
	public final void startFadeIn() {
		// Calling this while a fade-in is already running does not restart it.
		if (this.fadeInAlpha == -1) {
			this.fadeInAlpha = 0;
		}
	}

	/**
	 * 是否正在渐入
	 * 
	 * @return
	 */
	public final boolean isFadingIn() {
		// True from startFadeIn until draw pushes the counter past fadeInLimit.
		return this.fadeInAlpha != -1;
	}

	/**
	 * 开始渐出
	 */
	public final void startFadeOut() {
		if (this.fadeOutAlpha == -1) {
			this.fadeOutAlpha = 0;
		}
	}

	/**
	 * 是否正在渐出
	 * 
	 * @return
	 */
	public final boolean isFadingOut() {
		return this.fadeOutAlpha != -1;
	}

	/**
	 * 释放资源
	 */
	public final void release() {
		// Clearing the singleton lets a later init build a new engine; any reference still held
		// can only clear to black and run fades.
		this.sources.clear();
		this.listeners.clear();
		this.touchState.reset();
		instance = null;
	}

	/**
	 * 获取x偏移
	 * 
	 * @return
	 */
	public final float getOffsetX() {
		// Ignoring pan and parallax, the draw mapping inverts as (pixelX - offsetX) / scaleX, and
		// the same with Y.
		return offsetX;
	}

	/**
	 * 获取y偏移
	 */
	public final float getOffsetY() {
		return offsetY;
	}

	/**
	 * 获取scaleX
	 */
	public final float getScaleX() {
		return scaleX;
	}

	/**
	 * 获取scaleY
	 */
	public final float getScaleY() {
		return scaleY;
	}

	/* ====== PRIVATE INSTANCE METHODS ===== */

	/**
	 * DrawEngine 构造函数
	 * 
	 * @param virtualWidth
	 * @param virtualHeight
	 */
	private DrawEngine(int virtualWidth, int virtualHeight, int viewWidth,
			int viewHeight) {
		try {
			// Every field is assigned before the size check, so a failed build still leaves a
			// complete object that init then discards.
			letterBox = true;
			sources = new ArrayList<DrawableSource>();
			listeners = new ArrayList<DrawListener>();
			SCREEN_WIDTH = viewWidth;
			SCREEN_HEIGHT = viewHeight;
			this.virtualWidth = virtualWidth;
			this.virtualHeight = virtualHeight;
			bitmapPaint = new Paint();
			bitmapPaint.setAntiAlias(true);
			strokePaint = new Paint();
			strokePaint.setColor(Color.WHITE);
			strokePaint.setStrokeWidth(1.5f);
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.BLACK);
			drawMatrix = new Matrix();

			this.lastPoint = new PointF(-1, -1);
			this.fadeInAlpha = -1;
			this.fadeOutAlpha = -1;
			this.fadeInLimit = 270;
			this.fadeOutLimit = 270;
			// The drag bounds come from the virtual size, not the view size.
			this.touchState = new DragState(virtualWidth,
					virtualHeight);

			boolean isInit = false;
			// A zero or negative view dimension skips scaling entirely, leaving both scales at 0.
			if (SCREEN_WIDTH <= 0 || SCREEN_HEIGHT <= 0) {
				isInit = false;
			} else {
				isInit = true;
			}
			if (isInit) {
				// The ratios are compared as exact floats; view 1600x960 against virtual 800x480
				// matches, giving scale 2 and no margins.
				if (SCREEN_WIDTH / SCREEN_HEIGHT == (float) virtualWidth
						/ virtualHeight) {
					this.scaleX = SCREEN_WIDTH / this.virtualWidth;
					this.scaleY = this.scaleX;
					this.offsetX = 0.0f;
					this.offsetY = 0.0f;
				} else if (SCREEN_WIDTH / SCREEN_HEIGHT < (float) virtualWidth
						/ virtualHeight) {
					// A view narrower than the game's aspect fits the width and centres
					// vertically: view 1080x1920 with virtual 800x480 gives scale 1.35 and offsetY
					// (1920 - 648) / 2 = 636.
					this.scaleX = SCREEN_WIDTH / this.virtualWidth;
					this.offsetX = 0.0f;
					this.scaleY = this.scaleX;
					this.offsetY = (SCREEN_HEIGHT - scaleY * this.virtualHeight) / 2;
					Log.d("xyz", this.scaleY + " " + this.offsetY);
				} else {
					// A wider view fits the height and centres horizontally: view 1280x720 with
					// virtual 800x480 gives scale 1.5 and offsetX (1280 - 1200) / 2 = 40.
					this.scaleY = SCREEN_HEIGHT / this.virtualHeight;
					this.offsetY = 0.0f;
					this.scaleX = this.scaleY;
					this.offsetX = (SCREEN_WIDTH - scaleX * this.virtualWidth) / 2;
				}
			}
			// The catch below takes this exception along with any other, so construction returns
			// normally and init detects the failure through scaleX.
			if (!isInit) {
				throw new GameException(
						"DrawEngine initialized with error");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 渐入上限
	 */
	private int fadeInLimit = 270;

	/**
	 * 渐入开始alpha
	 */
	private int fadeInAlpha;

	/**
	 * 渐出开始alpha
	 */
	private int fadeOutAlpha;
	/**
	 * 渐出上限
	 */
	private int fadeOutLimit = 270;
	/**
	 * 抗锯齿画笔
	 */
	private Paint bitmapPaint = null;

	/**
	 * 描边画笔
	 */
	private Paint strokePaint = null;

	/**
	 * 填充画笔
	 */
	private Paint fillPaint = null;

	/**
	 * 最后一个点
	 */
	private PointF lastPoint = null;

	/**
	 * Kept as floats so the constructor's aspect-ratio division is not integer division.
	 */
	private float SCREEN_WIDTH = 0;
	private float SCREEN_HEIGHT = 0;
	/**
	 * Its end position is the pan that draw subtracts from every item.
	 */
	private DragState touchState = null;
	private int virtualHeight = 0;
	private int virtualWidth = 0;
	/**
	 * Every branch of the constructor gives both scales the same value, so images keep their
	 * proportions.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	/**
	 * After a successful build at most one margin is nonzero, since each branch zeroes at least
	 * one.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	private ArrayList<DrawableSource> sources = null;
	private ArrayList<DrawListener> listeners = null;
	private boolean letterBox = true;
	private Matrix drawMatrix = null;
}
