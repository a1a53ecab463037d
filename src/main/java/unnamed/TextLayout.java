package unnamed;

/** The line table of the framed tooltips (Actor.drawTooltip), filled by TextRenderer.wrapText. */
public class TextLayout
{
	static short[] lines;
}
