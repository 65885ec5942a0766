/*
 * Response type whose only own field is the content element holding all ordering details;
 * everything else is inherited from XTCIResponse.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "orderingdetails")
public class OrderingDetailsResponse extends XTCIResponse
{
	@Element
	private OrderingDetailsResponseContent content;

	public OrderingDetailsResponseContent getContent()
	{
		return content;
	}

	public void setContent(OrderingDetailsResponseContent content)
	{
		this.content = content;
	}

}
