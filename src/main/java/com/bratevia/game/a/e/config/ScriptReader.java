/*
 * Builds an ObjectConfig from one object element: identity and drawing fields come from direct
 * children, and physics settings from the children of a body element, written into the config's
 * own BodyConfig. Several body elements would all write into that same BodyConfig, later values
 * overwriting earlier ones.
 */
package com.bratevia.game.a.e.config;

import com.bratevia.game.engine.service.script.config.ConfigItem;
import com.bratevia.game.engine.service.script.config.ObjectConfig;
import com.bratevia.game.application.GameSurfaceActivity;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 物体脚本解析器
 *
 */
final class ScriptReader extends XmlConfigParser
{
	public ScriptReader(GameSurfaceActivity activity)
		throws ParserConfigurationException
	{
		super(activity);
	}
	
	@Override
	protected final ConfigItem parseElement(Element element)
	{
		ObjectConfig objectConfig = new ObjectConfig();
		NodeList elementsList = element.getChildNodes();
		for (int i = 0; i < elementsList.getLength(); i++)
		{
			Node elementNode = elementsList.item(i);
			if (elementNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String name = elementNode.getNodeName();
				if (name.equals("id"))
				{
					objectConfig.id = getTextValue(elementNode);
				}
				else if (name.equals("type"))
				{
					objectConfig.type = getTextValue(elementNode);
				}
				else if (name.equals("label"))
				{
					objectConfig.label = getTextValue(elementNode);
				}
				else if (name.equals("shape"))
				{
					objectConfig.shape = getTextValue(elementNode);
				}
				else if (name.equals("width"))
				{
					// Sizes stay floats, so "59" reads as 59.0.
					objectConfig.width = getNumberValue(elementNode);
				}
				else if (name.equals("height"))
				{
					objectConfig.height = getNumberValue(elementNode);
				}
				else if (name.equals("scale"))
				{
					objectConfig.scale = getNumberValue(elementNode);
				}
				else if (name.equals("body"))
				{
					// 物理属性
					NodeList itemsList = elementNode.getChildNodes();
					for (int j = 0; j < itemsList.getLength(); j++)
					{
						Node itemNode = itemsList.item(j);
						String itemName = itemNode.getNodeName();
						// Text nodes between body children are skipped here before any name
						// comparison.
						if (itemNode.getNodeType() != Node.ELEMENT_NODE)
						{
							continue;
						}
						if (itemName.equals("bodytype"))
						{
							objectConfig.body.bodyType = getTextValue(itemNode);
						}
						else if (itemName.equals("density"))
						{
							objectConfig.body.density = getNumberValue(itemNode);
						}
						else if (itemName.equals("friction"))
						{
							objectConfig.body.friction = getNumberValue(itemNode);
						}
						else if (itemName.equals("restitution"))
						{
							objectConfig.body.restitution = getNumberValue(itemNode);
						}
						else if (itemName.equals("sensor"))
						{
							// getBooleanValue yields true only for "true" in any letter case; "1"
							// or "yes" give false.
							objectConfig.body.sensor = getBooleanValue(itemNode);
						}
						else if (itemName.equals("groupindex"))
						{
							// The float is narrowed to int and then to short, so "-1" gives -1,
							// while 40000 wraps to -25536 rather than clamping.
							objectConfig.body.groupIndex = (short)getNumberValue(itemNode);
						}
						else if (itemName.equals("contact"))
						{
							// contact, zone and timed are stored as three independent flags on the
							// body.
							objectConfig.body.contactTracked = getBooleanValue(itemNode);
						}
						else if (itemName.equals("zone"))
						{
							objectConfig.body.sensorTracked = getBooleanValue(itemNode);
						}
						else if (itemName.equals("timed"))
						{
							objectConfig.body.timedTracked = getBooleanValue(itemNode);
						}
					}
				}
			}
		}
		return objectConfig;
	}
}
