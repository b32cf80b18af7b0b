/*
 * Singleton cache of image bitmaps and text Paints taken from the application's assets. init
 * stores the Application and the scale factors. registerAssets then maps the base name of each
 * image file in the given asset folders to its path, and loadBitmap or loadBitmapsMatching decode
 * those paths, scale them and cache them by that name, while getBitmap only reads the cache.
 * loadFonts and getPaint build anti-aliased Paints from FontConfig entries, with the text size
 * scaled by scaleX. release recycles every cached bitmap, empties the maps and drops the instance.
 */
package com.bratevia.game.a.e.resource;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.bratevia.game.error.GameException;
import com.bratevia.game.display.item.FontConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 资源容器类，包括字体，静态位图等的加载和读取
 *
 */
public final class ResourceEngine
{
	// ResourceEngine实例
	private static ResourceEngine instance = null;
	
	// 主程序Application
	private static Application application = null;
	
	// 资源路径列表
	private HashMap assetPaths = null;
	
	// 字体配置列表
	private HashMap fontConfigs = null;
	
	// 画笔元素列表
	private HashMap paints = null;
	
	// 位图元素列表
	private HashMap bitmaps = null;
	
	// x,y轴缩放比例
	private float scaleX = 1;
	/**
	 * The scale factors multiply the decoded size of every bitmap; scaleX alone also scales font
	 * text sizes.
	 */
	private float scaleY = 1;
	
	
	/**
	 * 资源管理类构造函数
	 * 
	 */
	private ResourceEngine(float scaleX, float scaleY)
	{
		// 创建基本容器程序
		assetPaths = new HashMap();
		fontConfigs = new HashMap();
		paints = new HashMap();
		bitmaps = new HashMap();
		
		// 设置Scale值，必须在Bitmap加载之前设置完毕
		this.scaleX = scaleX;
		// The scale values are fixed when the instance is built, so a later init call cannot
		// change them.
		this.scaleY = scaleY;
	}
	
	/**
	 * 释放此ResourceEngine中的所有资源
	 * 
	 */
	public final void release()
	{
		// 释放位图资源
		recycleBitmaps();
		
		// 清空其他容器资源
		assetPaths.clear();
		// The maps are emptied rather than set to null, so a caller still holding this object sees
		// empty caches instead of a crash.
		fontConfigs.clear();
		paints.clear();
		bitmaps.clear();
		
		// 释放ResourceEngine实例
		instance = null;
		
		// 执行系统回收
		System.gc();
	}
	
	/**
	 * 获取ResourceEngine实例
	 * 
	 * @return ResourceEngine实例
	 * @throws GameException
	 */
	public final static ResourceEngine getInstance() throws GameException
	{
		// 如果ResourceEngine未初始化，不允许获取实例
		if (instance == null)
		{
			throw new GameException("ResourceEngine not initialized");
		}
		
		// 返回ResourceEngine实例
		return instance;
	}
	
	/**
	 * 初始化ResourceEngine，此后即可获取ResourceEngine实例
	 * 
	 * @param application
	 * 			主程序Application
	 * @param scaleX
	 * 			X轴缩放比率(相对于Bitmap的基准值直接相乘)
	 * @param scaleY
	 * 			Y轴缩放比率(相对于Bitmap的基准值直接相乘)
	 * @return 总是返回true
	 */
	public final static boolean init(Application application, float scaleX, float scaleY)
	{
		// 创建ResourceEngine实例
		if (instance == null)
		{
			// 创建ResourceEngine
			Log.d("ResourceEngine", "new ResourceEngine");
			// Only the first call builds an instance, and later calls ignore their scale
			// arguments. application is still replaced on every call, because it is static and
			// read by all the load methods.
			instance = new ResourceEngine(scaleX, scaleY);
		}
		
		// 记录主程序Application
		ResourceEngine.application = application;
		
		// This method cannot report failure.
		return true;
	}
	
	/**
	 * 注册资源文件夹
	 * 
	 * @param paths
	 * 			资源文件夹NAME列表
	 * @return 是否注册成功
	 * @throws GameException
	 */
	public final boolean registerAssets(ArrayList paths) throws GameException
	{
		// 判断传入资源文件来列表是否为空
		if (paths == null || paths.size() == 0)
		{
			// 资源文件列表为空
			return false;
		}
		
		// Any exception from listing a folder is wrapped as a GameException, and folders listed
		// before the failure stay registered.
		try
		{
			// 配置所有资源路径
			for (int i = 0; i < paths.size(); i++)
			{
				// 获取资源文件夹名称
				String path = (String)paths.get(i);
				
				// 获取文件夹中所有文件名
				String[] files = application.getAssets().list(path);
				
				// 获取所有位图资源信息
				for (int j = 0; j < files.length; j++)
				{
					// 获取文件路径
					String file = files[j];
					
					// 以点为分隔符，解析构成
					String[] fileDetails = file.split("\\.");
					
					// 判断资源是否为有效文件(至少为两部分)
					if (fileDetails.length > 1)
					{
						// 检查文件类型是否为图片类型
						boolean isPicture = false;
						// The key is the text before the first dot and the extension is the text
						// after the last one, compared without case. For example, hero.run.PNG in
						// folder actors is stored under hero with the path actors/hero.run.PNG. A
						// name without a dot is skipped, and the same base name in a later folder
						// replaces the earlier path.
						if (fileDetails[fileDetails.length - 1].equalsIgnoreCase("png") ||
							fileDetails[fileDetails.length - 1].equalsIgnoreCase("bmp") ||
							fileDetails[fileDetails.length - 1].equalsIgnoreCase("jpg") ||
							fileDetails[fileDetails.length - 1].equalsIgnoreCase("gif"))
						{
							isPicture = true;
						}
						
						// 判断是否确定为图片
						if (isPicture == true)
						{
							// 将资源ID及其路径配置到列表中
							assetPaths.put(fileDetails[0], path + File.separator + file);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// 抛出读取列表信息异常
			throw new GameException(e.getMessage());
		}
		
		// 配置成功
		return true;
	}
	
	/**
	 * 加载指定id的位图信息
	 * 
	 * @param id
	 * 			位图资源ID
	 * @throws GameException
	 */
	public final void loadBitmap(String id) throws GameException
	{
		// Ids already cached are not decoded again, and an id with no registered path is silently
		// ignored.
		try
		{
			// 检查位图信息是否已存在
			Bitmap temp = (Bitmap)bitmaps.get(id);
			if (temp == null)
			{
				// 获取该资源的路径
				String path = (String)assetPaths.get(id);
				
				// 判断路径是否存在
				if (path != null)
				{
					// 获取该资源的输入流
					InputStream in = application.getAssets().open(path);
					
					// 获取输入流对应的位图资源
					temp = BitmapFactory.decodeStream(in);
					in.close();
					
					// 判断是否需要缩放
					if (scaleX != 1 || scaleY != 1)
					{
						// 根据缩放比率构建缩放矩阵
						Matrix matrix = new Matrix();
						// For example, a 100x50 image with scaleX 1.5 and scaleY 2 is cached as
						// 150x100; the unscaled original is recycled once the scaled copy exists.
						matrix.postScale(scaleX, scaleY);
						
						// 创建缩放后的位图资源
						Bitmap scale = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
						
						// 释放原始资源
						temp.recycle();
						
						// 修改位图资源
						temp = scale;
					}
					
					// 将资源加入列表
					bitmaps.put(id, temp);
				}
			}
		}
		catch (IOException e)
		{
			// 抛出读取资源异常
			throw new GameException(e.getMessage());
		}
	}
	
	/**
	 * 加载路径包含指定值的所有bitmap信息
	 * 
	 * @param contain
	 * 			路径中需包含的字符串
	 * @throws GameException
	 */
	public final void loadBitmapsMatching(String contain) throws GameException
	{
		// Unlike loadBitmap, this does not check the cache, so every registered path containing
		// the text is decoded again and stored under its id. For example, contain "level1" matches
		// level1/bg.jpg.
		try
		{
			// 获取所有资源的字符串id
			Set idSet = assetPaths.keySet();
			
			// 获取所有资源的ID
			Iterator setIt = idSet.iterator();
			
			// 遍历所有资源的ID
			while (setIt.hasNext())
			{
				// 获取资源ID
				String id = (String)setIt.next();
				
				// 获取该资源的路径
				String path = (String)assetPaths.get(id);
				
				// 路径必须存在且包含指定字符串
				if (path != null && path.indexOf(contain) != -1)
				{
					// 获取该资源的输入流
					InputStream in = application.getAssets().open(path);
					
					// 获取输入流对应的位图资源
					Bitmap temp = BitmapFactory.decodeStream(in);
					// Only IOException is turned into a GameException; other failures from
					// decoding or scaling leave the method unchanged.
					in.close();
					
					// 判断是否需要缩放
					if (scaleX != 1 || scaleY != 1)
					{
						// 根据缩放比率构建缩放矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(scaleX, scaleY);
						
						// 创建缩放后的位图资源
						Bitmap scale = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
						
						// 释放原始资源
						temp.recycle();
						
						// 修改位图资源
						temp = scale;
					}
					
					// 将资源加入列表
					bitmaps.put(id, temp);
				}
			}
		}
		catch (IOException e)
		{
			// 抛出读取资源异常
			throw new GameException(e.getMessage());
		}
	}
	
	/**
	 * 加载所有字体信息
	 * 
	 * @param fontConfigList
	 * @return 是否加载成功
	 */
	public final boolean loadFonts(ArrayList fontConfigList)
	{
		// 如果字体配置信息列表为空
		if (fontConfigList == null || fontConfigList.size() == 0)
		{
			// 字体配置信息列表为空
			return false;
		}
		
		// 加载所有字体配置信息
		for (int i = 0; i < fontConfigList.size(); i++)
		{
			// 临时字体配置信息存储对象
			FontConfig config = (FontConfig)fontConfigList.get(i);
			
			// 将字体配置信息加入标志列表
			fontConfigs.put(config.fontId, config);
		}
		
		// 生成所有字体画笔
		Iterator fontIt = fontConfigs.values().iterator();
		// Configs with the same fontId replace earlier ones, and the loop covers every config held
		// so far, so Paints from earlier calls are rebuilt too. With textSize 20 and scaleX 1.5
		// the Paint text size is 30.
		while (fontIt.hasNext())
		{
			// 获取对应的字体画笔配置信息
			FontConfig config = (FontConfig)fontIt.next();
			
			// 创建字体画笔
			Paint paint = new Paint();
			
			// 如果自定义字体资源有效则使用，否则采用系统字体
			if (config.assetPath.trim().length() != 0)
			{
				// 字体资源id有效
				Typeface font = Typeface.createFromAsset(application.getAssets(), config.assetPath);
				
				// 设置字体画笔属性
				paint.setTextSize(config.textSize * scaleX);
				paint.setAntiAlias(true);
				paint.setTypeface(font);
			}
			else
			{
				// 自定义字体资源ID无效，采用系统字体
				Typeface font = Typeface.create(config.family, Typeface.BOLD_ITALIC);
				
				// 设置字体画笔属性
				paint.setTextSize(config.textSize * scaleX);
				paint.setAntiAlias(true);
				// When no asset path is set, the system typeface of the configured family is
				// always requested in bold italic.
				paint.setTypeface(font);
			}
			
			// 添加新的字体画笔
			paints.put(config.fontId, paint);
		}
		
		// 成功
		return true;
	}
	
	/**
	 * 获取指定id的字体画笔
	 * 
	 * @param id 待获取的字体画笔id
	 * @return 指定id的字体画笔
	 */
	public final Paint getPaint(String id)
	{
		// 如果id无效
		if (id == null || id.equals(""))
		{
			// id无效
			return null;
		}
		
		// 如果该画笔已创建，直接使用
		Paint result = null;
		// A Paint built earlier is reused. Otherwise one is built the same way loadFonts does and
		// cached. An id with neither a Paint nor a FontConfig gives null.
		if (paints.get(id) != null)
		{
			// 直接返回画笔
			result = (Paint)paints.get(id);
		}
		else
		{
			// 判断是否存在有效的字体Config
			if (fontConfigs.get(id) != null)
			{
				// 构建字体画笔
				Paint paint = new Paint();
				
				// 设置字体画笔属性
				paint.setAntiAlias(true);
				
				// 如果自定义字体资源有效则使用，否则采用系统字体
				if (((FontConfig)fontConfigs.get(id)).assetPath.trim().length() != 0)
				{
					// 字体资源id有效
					Typeface font = Typeface.createFromAsset(application.getAssets(), ((FontConfig)fontConfigs.get(id)).assetPath);
					
					// 设置字体画笔属性
					paint.setTextSize(((FontConfig)fontConfigs.get(id)).textSize * scaleX);
					paint.setAntiAlias(true);
					paint.setTypeface(font);
				}
				else
				{
					// 自定义字体资源ID无效，采用系统字体
					Typeface font = Typeface.create(((FontConfig)fontConfigs.get(id)).family, Typeface.BOLD_ITALIC);
					
					// 设置字体画笔属性
					paint.setTextSize(((FontConfig)fontConfigs.get(id)).textSize * scaleX);
					paint.setAntiAlias(true);
					paint.setTypeface(font);
				}
				
				// 添加新创建的字体画笔到Hash容器
				paints.put(id, paint);
				result = paint;
			}
		}
		
		// 返回获取的字体画笔
		return result;
	}
	
	/**
	 * 释放所有位图的资源
	 * 
	 */
	public final void recycleBitmaps()
	{
		// 释放位图资源
		Iterator it = bitmaps.values().iterator();
		// Recycled bitmaps can no longer be drawn, so the map is cleared and getBitmap returns
		// null for them afterwards.
		while (it.hasNext())
		{
			// 获取位图资源
			Bitmap temp = (Bitmap)it.next();
			if (temp != null)
			{
				// 释放位图资源
				temp.recycle();
			}
		}
		
		// 清空原本所有位图资源
		bitmaps.clear();
	}
	
	/**
	 * 获取指定id的位图信息
	 * 
	 * @param id
	 * @return 指定id的位图信息
	 */
	public final Bitmap getBitmap(String id)
	{
		// This never loads from assets: it returns null for an empty id and for an id that was not
		// loaded or was recycled.
		try
		{
			// id不可为空
			if (id == null || id.equals(""))
			{
				// id无效
				return null;
			}
			
			// 查看是否有指定的资源
			if (bitmaps.get(id) != null)
			{
				// 获取相应id的位图资源
				Bitmap temp = (Bitmap)bitmaps.get(id);
				
				// 返回获取的位图资源
				return temp;
			}
		}
		catch (Exception e)
		{
			// 记录获取失败信息
			Log.e("ResourceEngine.getBitmapResource", "get " + id + " fail: " + e.getMessage());
		}
		
		// 获取失败
		return null;
	}
	
	/**
	 * Caches a bitmap made at run time, such as a flipped copy, under the given id.
	 */
	public final void putBitmap(String id, Bitmap bitmap)
	{
		// An existing entry under the same id is replaced, and release recycles this bitmap
		// together with the loaded ones.
		bitmaps.put(id, bitmap);
	}
	
	public final static void pause()
	{
	}
	
	public final static void resume()
	{
	}
}
