/*
 * Turns one child element of the game config root into a GameConfig by matching the names of its
 * element children and copying their trimmed text into fields. XmlConfigParser.parse calls
 * parseElement once per root child and files the result under its id.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.GameConfig;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 游戏配置文件解析器
 *
 */
final class GameConfigParser extends XmlConfigParser
{
	public GameConfigParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		GameConfig gameConfig = new GameConfig();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			// Only element children are matched, so whitespace text between tags is skipped.
			if (elementNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = elementNode.getNodeName();
				// Unknown names are ignored, a repeated name overwrites the earlier value, and a
				// missing name leaves the field default.
				if (name.equals("id"))
				{
					gameConfig.id = getTextValue(elementNode);
				}
				else if (name.equals("width"))
				{
					// Numbers are parsed as floats and truncated toward zero, so "720.9" becomes
					// 720; text that is not a number throws NumberFormatException out of parse.
					gameConfig.width = (int)getNumberValue(elementNode);
				}
				else if (name.equals("height"))
				{
					gameConfig.height = (int)getNumberValue(elementNode);
				}
				else if (name.equals("designwidth"))
				{
					gameConfig.designWidth = (int)getNumberValue(elementNode);
				}
				else if (name.equals("designheight"))
				{
					gameConfig.designHeight = (int)getNumberValue(elementNode);
				}
				else if (name.equals("scale"))
				{
					gameConfig.scale = (int)getNumberValue(elementNode);
				}
				else if (name.equals("pathfile"))
				{
					gameConfig.pathFile = getTextValue(elementNode);
				}
				else if (name.equals("animationfile"))
				{
					gameConfig.animationFile = getTextValue(elementNode);
				}
				else if (name.equals("levelfile"))
				{
					gameConfig.levelFile = getTextValue(elementNode);
				}
				else if (name.equals("menufile"))
				{
					gameConfig.menuFile = getTextValue(elementNode);
				}
				else if (name.equals("resourcefile"))
				{
					gameConfig.resourceFile = getTextValue(elementNode);
				}
			}
		}
		return gameConfig;
	}
}
