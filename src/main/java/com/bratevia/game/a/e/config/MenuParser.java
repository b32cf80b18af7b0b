/*
 * Builds a MenuConfig holding only the id of one menu element; every other child is ignored.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.MenuConfig;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 菜单配置文件解析器
 *
 */
final class MenuParser extends XmlConfigParser
{
	public MenuParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		MenuConfig menu = new MenuConfig();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			// DOM names text nodes "#text", so even without a node type test they never match
			// "id".
			if (elementNode.getNodeName().equals("id"))
			{
				menu.id = getTextValue(elementNode);
			}
		}
		return menu;
	}
}
