/*
 * Builds a LevelConfig from one level element: its id, its object script file and a PlacementDef
 * for each placement child. Placements are appended to level.placements in document order, so the
 * list follows the XML, and a level may hold any number of them.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.LevelConfig;
import com.bratevia.game.display.item.PlacementDef;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 关卡配置文件解析器
 *
 */
final class LevelParser extends XmlConfigParser
{
	public LevelParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		LevelConfig level = new LevelConfig();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			if (elementNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if (elementNode.getNodeName().equals("id"))
				{
					level.id = getTextValue(elementNode);
				}
				else if (elementNode.getNodeName().equals("objectfile"))
				{
					level.objectFile = getTextValue(elementNode);
				}
				else if (elementNode.getNodeName().equals("placement"))
				{
					// 摆放按文档顺序加入
					PlacementDef placement = new PlacementDef();
					NodeList itemsList = elementNode.getChildNodes();
					for (int j = 0; j < itemsList.getLength(); j++)
					{
						Node itemNode = itemsList.item(j);
						// The inner loop has no node type test, but DOM names text nodes "#text",
						// so they never match a field name.
						if (itemNode.getNodeName().equals("name"))
						{
							placement.name = getTextValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("object"))
						{
							placement.objectKey = getTextValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("path"))
						{
							placement.bodyParamsKey = getTextValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("x"))
						{
							// x, y and angle stay floats; a non-numeric value throws
							// NumberFormatException out of parse.
							placement.x = getNumberValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("y"))
						{
							placement.y = getNumberValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("angle"))
						{
							placement.angle = getNumberValue(itemNode);
						}
					}
					// A placement with none of the known children is still added, with its default
					// name and null object and path keys.
					level.placements.add(placement);
				}
			}
		}
		return level;
	}
}
