/*
 * Builds a ResourceConfig from one resource element, collecting lists rather than single values:
 * each folder child adds an asset folder, each font child a FontConfig, and each sound or music
 * child a SoundResource. Every list keeps document order, and none of the children are required.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.ResourceConfig;
import com.bratevia.game.display.item.FontConfig;
import com.bratevia.game.display.item.SoundResource;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 资源配置文件解析器
 *
 */
final class ResourceParser extends XmlConfigParser
{
	public ResourceParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		ResourceConfig resource = new ResourceConfig();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			// No node type test is needed, because text nodes are named "#text" and match none of
			// the names below.
			String name = elementNode.getNodeName();
			if (name.equals("id"))
			{
				resource.id = getTextValue(elementNode);
			}
			else if (name.equals("folder"))
			{
				resource.assetFolders.add(getTextValue(elementNode));
			}
			else if (name.equals("font"))
			{
				FontConfig font = new FontConfig();
				NodeList itemsList = elementNode.getChildNodes();
				for (int j = 0; j < itemsList.getLength(); j++)
				{
					Node itemNode = itemsList.item(j);
					if (itemNode.getNodeName().equals("id"))
					{
						font.fontId = getTextValue(itemNode);
					}
					else if (itemNode.getNodeName().equals("asset"))
					{
						font.assetPath = getTextValue(itemNode);
					}
					else if (itemNode.getNodeName().equals("size"))
					{
						// textSize keeps the parsed float, such as 20.0 for "20".
						font.textSize = getNumberValue(itemNode);
					}
					else if (itemNode.getNodeName().equals("family"))
					{
						font.family = getTextValue(itemNode);
					}
				}
				// A font with no known children is still added with its defaults.
				resource.fonts.add(font);
			}
			else if (name.equals("sound") || name.equals("music"))
			{
				// sound与music格式相同，分别存放
				SoundResource sound = new SoundResource();
				// Both tags read the same name and asset children; the outer tag name then picks
				// which list gets the entry.
				NodeList itemsList = elementNode.getChildNodes();
				for (int j = 0; j < itemsList.getLength(); j++)
				{
					Node itemNode = itemsList.item(j);
					if (itemNode.getNodeName().equals("name"))
					{
						sound.name = getTextValue(itemNode);
					}
					else if (itemNode.getNodeName().equals("asset"))
					{
						sound.assetPath = getTextValue(itemNode);
					}
				}
				(name.equals("sound") ? resource.sounds : resource.music).add(sound);
			}
		}
		return resource;
	}
}
