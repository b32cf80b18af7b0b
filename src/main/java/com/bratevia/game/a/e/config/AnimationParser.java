/*
 * Turns one XML element that describes an animation into an AnimationConfig. Child elements named
 * id, type and loop fill the matching fields, and each frame child becomes a DisplayItem that is
 * appended to the frame list in document order. Unknown tags and non-element nodes are skipped,
 * and a null element gives null.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.AnimationConfig;
import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.display.item.DisplayItem;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 动画配置文件解析器 
 *
 */
final class AnimationParser extends XmlConfigParser
{
	public AnimationParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	/**
	 * An id, type or loop element that appears more than once overwrites the earlier value, while
	 * every frame element adds a new entry, so a frame list of three frame tags has three items.
	 */
	@Override
	protected final ConfigItem parseElement(Element elemennt)
	{
		if (elemennt != null)
		{
			AnimationConfig animationConfig = new AnimationConfig();
			NodeList elementsList = elemennt.getChildNodes();
			for (int i = 0; i < elementsList.getLength(); i++)
			{
				Node elementNode = elementsList.item(i);
				// getChildNodes also returns whitespace text and comment nodes between tags, so
				// only element nodes are examined.
				if (elementNode.getNodeType() == Node.ELEMENT_NODE)
				{
					if (elementNode.getNodeName().equals("id"))
					{
						animationConfig.id = getTextValue(elementNode);
					}
					else if (elementNode.getNodeName().equals("type"))
					{
						animationConfig.type = getTextValue(elementNode);
					}
					else if (elementNode.getNodeName().equals("loop"))
					{
						animationConfig.loop = getBooleanValue(elementNode);
					}
					else if (elementNode.getNodeName().equals("frame"))
					{
						// Each frame gets a fresh DisplayItem, and any of resourceid, width,
						// height, alpha or duration that is absent keeps the DisplayItem default.
						DisplayItem item = new DisplayItem();
						NodeList itemsList = elementNode.getChildNodes();
						for (int j = 0; j < itemsList.getLength(); j++)
						{
							Node itemNode = itemsList.item(j);
							if (itemNode.getNodeType() == Node.ELEMENT_NODE)
							{
								if (itemNode.getNodeName().equals("resourceid"))
								{
									item.resourceId = getTextValue(itemNode);
								}
								else if (itemNode.getNodeName().equals("width"))
								{
									item.width = getNumberValue(itemNode);
								}
								else if (itemNode.getNodeName().equals("height"))
								{
									item.height = getNumberValue(itemNode);
								}
								else if (itemNode.getNodeName().equals("alpha"))
								{
									item.alpha = getNumberValue(itemNode);
								}
								else if (itemNode.getNodeName().equals("duration"))
								{
									item.duration = getNumberValue(itemNode);
								}
							}
						}
						// The item is appended even when the frame had no recognised child, so an
						// empty frame tag still adds one entry.
						animationConfig.frames.add(item);
					}
				}
			}
			
			return animationConfig;
		}
		else
		{
			return null;
		}
	}
}
