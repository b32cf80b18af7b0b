/*
 * Builds a BodyParams from one path element: its id, its passes count, and one Keyframe for each
 * keyframe child, appended in document order so the path steps keep the XML order.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.BodyParams;
import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.display.item.Keyframe;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 路径配置文件解析器
 *
 */
final class PathParser extends XmlConfigParser
{
	public PathParser(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		BodyParams path = new BodyParams();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			if (elementNode.getNodeType() == Node.ELEMENT_NODE)
			{
				if (elementNode.getNodeName().equals("id"))
				{
					path.id = getTextValue(elementNode);
				}
				else if (elementNode.getNodeName().equals("passes"))
				{
					// passes is truncated from a float, so "2.5" gives 2.
					path.passes = (int)getNumberValue(elementNode);
				}
				else if (elementNode.getNodeName().equals("keyframe"))
				{
					// 每个keyframe按文档顺序加入
					Keyframe keyframe = new Keyframe();
					NodeList itemsList = elementNode.getChildNodes();
					for (int j = 0; j < itemsList.getLength(); j++)
					{
						Node itemNode = itemsList.item(j);
						// Text nodes are named "#text" and fall through; a keyframe missing vx, vy
						// or duration keeps 0 for it.
						if (itemNode.getNodeName().equals("vx"))
						{
							keyframe.vx = getNumberValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("vy"))
						{
							keyframe.vy = getNumberValue(itemNode);
						}
						else if (itemNode.getNodeName().equals("duration"))
						{
							keyframe.duration = getNumberValue(itemNode);
						}
					}
					// Each keyframe element adds exactly one entry, even when it has no known
					// children.
					path.keyframes.add(keyframe);
				}
			}
		}
		return path;
	}
}
