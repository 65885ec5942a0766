package de.brilaro.html;

import com.brilaro.wdg.IGraphics;

import de.brilaro.core.graphics.RectF;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lays out rich text in html (paragraphs of styled spans) in a rectangle of the canvas, whose
 * unit is 1/10 mm, and writes changes of the styles back into the html.
 */
public class HTMLEngine
{
	private final IGraphics mGraphics;
	private final RectF mCanvas = new RectF();
	private Document mDocument;
	private BlockElement mRoot;

	private final BlockElement.LayoutContext mContext = new BlockElement.LayoutContext()
	{
		@Override
		public float convert(float value, Unit from, Unit to)
		{
			if (from == to)
			{
				return value;
			}
			float tenthMM = from == Unit.POINT ? Unit.pointTo0_1mm(value) : value;
			return to == Unit.POINT ? tenthMM / Unit.pointTo0_1mm(1f) : tenthMM;
		}

		@Override
		public RectF getCanvasRect()
		{
			return mCanvas;
		}

		@Override
		public IGraphics getGraphics()
		{
			return mGraphics;
		}
	};

	public HTMLEngine(IGraphics graphics)
	{
		mGraphics = graphics;
	}

	/**
	 * Builds one block per paragraph of the body; the body's style is the root style.
	 */
	public void buildRenderTree(Document html)
	{
		mDocument = html;
		NodeList bodies = html.getElementsByTagName("body");
		Element body = bodies.getLength() > 0 ? (Element) bodies.item(0) : html.getDocumentElement();
		RenderStyle bodyStyle = new RenderStyle(mGraphics);
		bodyStyle.parse(body);

		BlockElement.InlineTextFactory factory = new BlockElement.InlineTextFactory();
		List<FormatableElement> blocks = new ArrayList<>();
		NodeList paragraphs = body.getElementsByTagName("p");
		for (int i = 0; i < paragraphs.getLength(); i++)
		{
			blocks.add(factory.createBlockFromTag(mContext, (Element) paragraphs.item(i), bodyStyle));
		}
		mRoot = new BlockElement(body, blocks, bodyStyle);
	}

	public void layoutRenderTree(float width, float height)
	{
		mCanvas.set(0, 0, width, height);
		mRoot.measure(mContext);
		mRoot.layout(new RectF(mCanvas));
	}

	public RectF getBounds()
	{
		return mRoot.getBounds();
	}

	public FormatableElement getRenderTree()
	{
		return mRoot;
	}

	/**
	 * The html with the current styles.
	 */
	public String serializeRenderTree()
	{
		try
		{
			return XMLHelper.transform(mDocument);
		} catch (Exception e)
		{
			throw new ExceptionHTMLEngine("cannot serialize the html: " + e);
		}
	}
}
