/*
 * Singleton that loads a game's XML script configuration into id-keyed maps. init builds the one
 * instance: the constructor creates one parser per kind of config file and picks the GameConfig
 * with the requested id out of the game config file. loadResources then parses the path,
 * animation, level, menu and resource files that the GameConfig names. loadLevel depends on the
 * level list from loadResources, and parses one level's object file into objectMap. The getters
 * throw while their map is still null, and release empties the maps and drops the instance so init
 * can run again.
 */
package com.bratevia.game.a.e.config;

import android.util.Log;

import com.bratevia.game.engine.service.script.config.AnimationConfig;
import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.GameConfig;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.engine.service.script.config.MenuConfig;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.engine.service.script.config.ResourceConfig;
import com.bratevia.game.application.GameSurfaceActivity;
import com.bratevia.game.error.GameException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * 脚本资源解析引擎
 *
 * 脚本资源为XML格式
 *
 */
public final class ScriptsEngine
{
	// 配置文件解析器
	private GameConfigParser gameConfigParser = null;
	/**
	 * Reads the object file of a level in loadLevel; the other parsers are used only by the
	 * constructor and loadResources.
	 */
	private ScriptReader objectParser = null;
	private PathParser pathParser = null;
	private LevelParser levelParser = null;
	private AnimationParser animationParser = null;
	private MenuParser menuParser = null;
	private ResourceParser resourceParser = null;
	
	// 当前游戏配置
	private GameConfig gameConfig = null;
	
	// 当前场景的所有物体HashMap容器
	private HashMap objectMap = null;
	
	// 所有path定义容器
	private HashMap pathMap = null;
	
	// 所有动画定义容器
	private HashMap animationMap = null;
	
	// 所有关卡定义容器
	private HashMap levelList = null;
	
	// 所有菜单定义容器
	private HashMap menuMap = null;
	
	// 所有资源定义容器
	private HashMap resourceMap = null;
	
	// 所有配置文件中extra信息
	private HashMap extraMap = null;
	
	// ScirptsEngine实例
	private static ScriptsEngine instance = null;
	
	
	/**
	 * 场景解析构造函数 
	 * 
	 */
	private ScriptsEngine(GameSurfaceActivity activity, String gameConfigFile,
		String gameConfigId) throws GameException
	{
		// Any failure while building a parser ends construction, and only the message of the
		// original exception is carried into the GameException.
		try
		{
			// 创建配置文件解析实例
			gameConfigParser = new GameConfigParser(activity);
			
			// 创建物体脚本解析实例
			objectParser = new ScriptReader(activity);
			
			// 创建路径解析实例
			pathParser = new PathParser(activity);
			
			// 创建关卡解析实例
			levelParser = new LevelParser(activity);
			
			// 创建动画解析实例
			animationParser = new AnimationParser(activity);
			
			// 创建菜单解析实例
			menuParser = new MenuParser(activity);
			
			// 创建资源解析实例
			resourceParser = new ResourceParser(activity);
			
			// 创建extra信息存放容器
			extraMap = new HashMap();
		}
		catch (Exception e)
		{
			// 不能成功创建一些解析器，场景配置文件出错
			throw new GameException("Parse config file fail " + e.getMessage());
		}
		
		// 检查资源ID与路径合法性
		if (gameConfigFile == null || gameConfigFile.equals("") ||
			gameConfigId == null || gameConfigId.equals("") ||
			gameConfigParser == null)
		{
			// The arguments are checked only after all parsers exist, so an empty file name still
			// costs parser construction before failing.
			throw new GameException("Parse config file fail ");
		}
		
		// The GameException thrown below for a missing id is itself caught by this try and wrapped
		// again, so the caller sees a message such as "Parse config file fail can't find config
		// with id : main".
		try
		{
			// 获取场景配置
			HashMap configMap = gameConfigParser.parse(gameConfigFile);
			
			// 根据gameConfigId获取所需的场景配置
			if (configMap != null && configMap.get(gameConfigId) != null)
			{
				// 提取场景配置列表
				gameConfig = (GameConfig)configMap.get(gameConfigId);
			}
			else
			{
				// 未找到指定id的Config
				throw new GameException("can't find config with id : " + gameConfigId);
			}
		}
		catch (Exception e)
		{
			// 不能成功解析场景配置，场景配置文件出错
			throw new GameException("Parse config file fail " + e.getMessage());
		}
	}
	
	/**
	 * 获取ScriptsEngine实例
	 * 
	 * @return ScriptsEngine实例
	 * @throws GameException
	 */
	public final static ScriptsEngine getInstance() throws GameException
	{
		// 如果ScriptsEngine未初始化，不允许获取实例
		if (instance == null)
		{
			// Calling this before a successful init always fails, and so does calling it after
			// release.
			throw new GameException("ScriptsEngine not initialized");
		}
		
		// 返回ScriptsEngine实例
		return instance;
	}
	
	/**
	 * 初始化ScriptsEngine，此后即可获取ScriptsEngine实例
	 * 
	 * @param activity
	 * 			activity实例
	 * @param gameConfigFile
	 * 			游戏配置文件
	 * @param gameConfigId
	 * 			解析所需Config的ID
	 * @return 是否创建成功
	 * @throws GameException
	 */
	public final static boolean init(GameSurfaceActivity activity,
		String gameConfigFile, String gameConfigId) throws GameException
	{
		// 创建ScriptsEngine实例
		if (instance == null)
		{
			Log.d("ScriptsEngine", "new ScriptsEngine");
			// If the constructor throws, instance stays null, so init can be called again with
			// other arguments.
			instance = new ScriptsEngine(activity, gameConfigFile, gameConfigId);
			// Returns true only when a new instance was built; a second call returns false and its
			// arguments are ignored.
			return true;
		}
		else
		{
			// 此引擎只允许存在一个实例
			return false;
		}
	}
	
	/**
	 * 加载指定关卡的物体信息
	 * 
	 * @param levelId
	 * 			关卡ID
	 * @throws GameException
	 */
	public final void loadLevel(String levelId) throws GameException
	{
		// 如果objectMap未初始化
		if (objectMap == null)
		{
			// objectMap is created on first use and emptied before any check, so a failed call
			// leaves it empty instead of holding the previous level's objects.
			objectMap = new HashMap();
		}
		
		// 首先清空当前场景所有物体容器
		objectMap.clear();
		
		// 首先检查脚本解析器存在性
		if (objectParser == null)
		{
			throw new GameException("Scripts reader is null");
		}
		
		// 检查关卡ID
		if (levelId == null || levelId.equals(""))
		{
			throw new GameException("Level id is null");
		}
		
		// 检查关卡资源列表
		if (levelList == null || levelList.size() <= 0)
		{
			// levelList is filled only by loadResources, so calling loadLevel first fails here, as
			// it does when the level file held no entries.
			throw new GameException("Level defines is not loaded");
		}
		
		// 获取指定关卡，检查是否存在
		if (levelList.get(levelId) == null || ((LevelConfig)levelList.
			get(levelId)).objectFile.equals(""))
		{
			// 关卡未定义
			throw new GameException("Level id not defined");
		}
				
		// 解析单位脚本，获取当前场景物体列表
		try
		{
			// 获取当前场景物体列表
			HashMap map = objectParser.parse(((LevelConfig)levelList.get(levelId)).objectFile);
			// The parser's result is keyed again by each item's own id; an item that is not an
			// ObjectConfig makes the cast throw, and that is wrapped as a parse failure.
			Iterator it = map.values().iterator();
			
			// 将当前场景物体列表加入当前场景物体信息HashMap容器
			while (it.hasNext())
			{
				// 获取单个配置对象
				ConfigItem item = (ConfigItem)it.next();
				objectMap.put(item.id, (ObjectConfig)item);
			}
		}
		catch (Exception e)
		{
			// 读取场景脚本出错，脚本文件存在问题
			throw new GameException("Parse object file fail " + e.getMessage());
		}
	}
	
	/**
	 * 加载所有场景资源信息
	 * 
	 * @throws GameException
	 */
	public final void loadResources() throws GameException
	{
		// 首先检查脚本解析器的完整性
		if (levelParser == null || animationParser == null
			|| pathParser == null || menuParser == null
			|| resourceParser == null)
		{
			// loadResources needs the parsers made by the constructor and the GameConfig it
			// selected.
			throw new GameException("Scripts reader is null");
		}
		
		// 检查当前场景配置信息存在性
		if (gameConfig == null)
		{
			throw new GameException("GameConfig is null");
		}
		
		// 首先解析所有path列表
		pathMap = new HashMap();
		// Each section replaces its map with a fresh one before parsing, so a failure in a later
		// section leaves the earlier maps filled; a null or empty file name leaves that map empty,
		// not null.
		try
		{
			if (gameConfig.pathFile != null && !gameConfig.pathFile.equals(""))
			{
				HashMap map = pathParser.parse(gameConfig.pathFile);
				
				// 获取所有path定义集合
				Iterator pathIt = map.values().iterator();
				
				while (pathIt.hasNext())
				{
					// 获取当前path对象
					ConfigItem temp = (ConfigItem)pathIt.next();
					
					// 添加所有path信息
					pathMap.put(temp.id, (BodyParams)temp);
				}
			}
		}
		catch (Exception e)
		{
			// Each section throws with its own prefix, so the message tells which file failed.
			throw new GameException("Parse path file fail " + e.getMessage());
		}
		
		// 解析动画资源列表，并解析所有animation信息
		animationMap = new HashMap();
		try
		{
			if (gameConfig.animationFile != null && !gameConfig.animationFile.equals(""))
			{
				HashMap map = animationParser.parse(gameConfig.animationFile);
				
				// 获取所有animation定义集合
				Iterator animationIt = map.values().iterator();
				
				while (animationIt.hasNext())
				{
					// 获取当前animation对象
					ConfigItem temp = (ConfigItem)animationIt.next();
					
					// 添加所有animation信息
					animationMap.put(temp.id, (AnimationConfig)temp);				
				}
			}
		}
		catch (Exception e)
		{
			throw new GameException("Parse animation file fail " + e.getMessage());
		}
		
		// 解析关卡资源列表
		levelList = new HashMap();
		try
		{
			if (gameConfig.levelFile != null && !gameConfig.levelFile.equals(""))
			{
				HashMap map = levelParser.parse(gameConfig.levelFile);
				
				// 获取所有关卡集合
				Iterator levelIt = map.values().iterator();
				
				// Entries are accepted only while fewer than ten are held, and they come in
				// HashMap iteration order, not file order: a file with twelve levels keeps ten of
				// them, and which ten is not fixed by the file.
				while (levelIt.hasNext())
				{
					// 获取当前关卡对象
					ConfigItem temp = (ConfigItem)levelIt.next();
					
					// 如果当前关卡列表中关卡不足10个，添加新的关卡
					if (levelList.size() < 10)
					{
						// 添加新的关卡
						levelList.put(temp.id, (LevelConfig)temp);
					}
				}
			}
		}
		catch (Exception e)
		{
			throw new GameException("Parse level file fail " + e.getMessage());
		}
		
		// 解析菜单资源列表
		menuMap = new HashMap();
		try
		{
			if (gameConfig.menuFile != null && !gameConfig.menuFile.equals(""))
			{
				HashMap map = menuParser.parse(gameConfig.menuFile);
				
				// 获取所有菜单集合
				Iterator menuIt = map.values().iterator();
				
				while (menuIt.hasNext())
				{
					// 获取当前菜单对象
					ConfigItem temp = (ConfigItem)menuIt.next();
					
					// 菜单不限量存放
					menuMap.put(temp.id, (MenuConfig)temp);
				}
			}
		}
		catch (Exception e)
		{
			throw new GameException("Parse menu file fail " + e.getMessage());
		}
		
		// 解析资源列表
		resourceMap = new HashMap();
		try
		{
			if (gameConfig.resourceFile != null && !gameConfig.resourceFile.equals(""))
			{
				HashMap map = resourceParser.parse(gameConfig.resourceFile);
				
				// 获取所有资源集合
				Iterator resourceIt = map.values().iterator();
				
				while (resourceIt.hasNext())
				{
					// 获取当前资源对象
					ConfigItem temp = (ConfigItem)resourceIt.next();
					
					// 资源不限量存放
					resourceMap.put(temp.id, (ResourceConfig)temp);
				}
			}
		}
		catch (Exception e)
		{
			// menuMap is filled here, but none of the getters below return it.
			throw new GameException("Parse resource file fail " + e.getMessage());
		}
	}
	
	/**
	 * 获取当前游戏配置信息
	 * 
	 * @return 当前游戏配置信息
	 * @throws GameException
	 */
	public final GameConfig getGameConfig() throws GameException
	{
		// 检查成员变量合法性
		if (gameConfig == null)
		{
			// Only getGameConfig depends on the constructor alone; the map getters depend on the
			// load calls having run.
			throw new GameException("Config is null");
		}
		
		// 返回游戏配置
		return gameConfig;
	}
	
	/**
	 * 获取场景物体信息
	 * 
	 * @return 场景物体信息
	 * @throws GameException
	 */
	public final HashMap getObjectMap() throws GameException
	{
		// 检查当前场景物体列表
		if (objectMap == null)
		{
			// objectMap stays null until the first loadLevel call, and the map returned is the
			// engine's own, so changes by the caller show up here.
			throw new GameException("ObjectMap is null");
		}
		
		// 返回物体信息容器
		return objectMap;
	}
	
	/**
	 * 获取所有path信息
	 * 
	 * @return 所有path信息
	 * @throws GameException
	 */
	public final HashMap getPathMap() throws GameException
	{
		// 检查path列表
		if (pathMap == null)
		{
			// pathMap and the maps below stay null until loadResources has run at least up to
			// their section.
			throw new GameException("PathMap is null");
		}
		
		// 返回所有path信息
		return pathMap;
	}
	
	/**
	 * 获取所有animation信息
	 * 
	 * @return 所有animation信息
	 * @throws GameException
	 */
	public final HashMap getAnimationMap() throws GameException
	{
		// 检查animation列表
		if (animationMap == null)
		{
			throw new GameException("AnimationMap is null");
		}
		
		// 返回所有animation信息
		return animationMap;
	}
	
	/**
	 * 获取所有level信息
	 * 
	 * @return 所有level信息
	 * @throws GameException
	 */
	public final HashMap getLevelList() throws GameException
	{
		// 检查level列表
		if (levelList == null)
		{
			// At most ten entries are held, because of the limit in loadResources.
			throw new GameException("LevelList is null");
		}
		
		// 返回所有关卡信息
		return levelList;
	}
	
	/**
	 * 获取所有资源信息
	 * 
	 * @return 所有资源信息
	 * @throws GameException
	 */
	public final HashMap getResourceMap() throws GameException
	{
		// 检查resource列表
		if (resourceMap == null)
		{
			throw new GameException("ResourceMap is null");
		}
		
		// 返回所有资源信息
		return resourceMap;
	}
	
	/**
	 * Maps are emptied but not set to null, so getters on an old reference keep returning empty
	 * maps, while getGameConfig throws because gameConfig is set to null. Clearing instance lets a
	 * later init build a fresh engine.
	 */
	public final void release()
	{
		// 清除所有数据容器
		if (gameConfig != null)
		{
			gameConfig = null;
		}
		
		if (objectMap != null)
		{
			objectMap.clear();
		}
		
		if (pathMap != null)
		{
			pathMap.clear();
		}
		
		if (animationMap != null)
		{
			animationMap.clear();
		}
		
		if (levelList != null)
		{
			levelList.clear();
		}
		
		if (menuMap != null)
		{
			menuMap.clear();
		}
		
		if (resourceMap != null)
		{
			resourceMap.clear();
		}
		
		if (extraMap != null)
		{
			extraMap.clear();
		}
		
		// 释放实例
		instance = null;
	}
}
