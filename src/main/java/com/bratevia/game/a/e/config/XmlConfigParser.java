/*
 * Base of the config parsers: parse opens an asset through the activity, parses it with the
 * DocumentBuilder made at construction, and passes each element child of the root to the
 * subclass's parseElement. Results go into a map keyed by id, and the get helpers give subclasses
 * trimmed text, floats and booleans.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.application.GameSurfaceActivity;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML配置文件解析器基类
 *
 * 根元素的每个子元素交给parseElement，结果按id存放
 */
abstract class XmlConfigParser
{
	// activity实例，用于读取asset文件
	private GameSurfaceActivity activity = null;
	
	// XML文档解析器
	private DocumentBuilder builder = null;
	
	public XmlConfigParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		this.activity = activity;
		// Throws ParserConfigurationException if no builder can be made, which is why every
		// subclass constructor declares it.
		this.builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
	
	/**
	 * 解析指定asset文件
	 * 
	 * @param file
	 * 			asset文件路径
	 * @return 按id存放的配置项
	 * @throws Exception
	 */
	public final HashMap parse(String file) throws Exception
	{
		HashMap result = new HashMap();
		InputStream in = activity.getAssets().open(file);
		try
		{
			NodeList elementsList = builder.parse(in).getDocumentElement().getChildNodes();
			for (int i = 0; i < elementsList.getLength(); i++)
			{
				Node elementNode = elementsList.item(i);
				if (elementNode.getNodeType() == Node.ELEMENT_NODE)
				{
					ConfigItem item = parseElement((Element)elementNode);
					if (item != null)
					{
						// A later item with the same id replaces the earlier one, and items
						// without an id child all share their default id as key.
						result.put(item.id, item);
					}
				}
			}
		}
		finally
		{
			// Closed in finally so the asset stream is released even when parsing or parseElement
			// throws.
			in.close();
		}
		return result;
	}
	
	/**
	 * 解析单个配置元素
	 */
	protected abstract ConfigItem parseElement(Element element);
	
	protected final String getTextValue(Node node)
	{
		return node.getTextContent().trim();
	}
	
	protected final float getNumberValue(Node node)
	{
		return Float.parseFloat(getTextValue(node));
	}
	
	protected final boolean getBooleanValue(Node node)
	{
		return Boolean.parseBoolean(getTextValue(node));
	}
}
