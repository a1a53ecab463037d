/*
 * Static helpers: 8-direction step tables, rectangles kept as int[4] {left, top, right, bottom}, a
 * 48-bit linear congruential random generator, a key/value quicksort, cached number text for
 * timers and counters, and screen fade state. sortByKey hands its arrays to quickSort through
 * static fields, so only one sort can run at a time. drawSeconds and drawMinutes share one buffer
 * and its lastTime cache. A fade is begun by startFade, then advanced by stepFade and drawn by
 * drawFade.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

public final class MathUtils
	implements GameConstants
{

	/**
	 * 에이전트 8방향 이동 가능.
	 */
    public static byte dirX[] = { 0, 1, 1, 1, 0, -1, -1, -1 };
    /**
     * Index 0 steps (0, -1) and each next index turns 45 degrees toward +x: 2 is (1, 0), 4 is (0,
     * 1), 6 is (-1, 0).
     */
    public static byte dirY[] = { -1, -1, 0, 1, 1, 1, 0, -1 };
    static int screenBounds[] = new int[4];
    private static long randomSeed;
    static TextBuffer emptyText;
    private static int[] sortKeys;
    private static int[] sortValues;

    /**
     * The buffers and caches are declared further down without initializers, so these values
     * stand; the -1 caches make the first drawSeconds and drawCount calls build their text.
     */
    static 
    {
        randomSeed = 0L;
        emptyText = new TextBuffer("");
        sortKeys = null;
        sortValues = null;
        timeBuffer = new TextBuffer(64, 1);
        valueBuffer = new TextBuffer(64, 1);
        lastTime = -1;
        lastValue = -1;
        lastX = -1;
        lastFlag = -1;
    }
    
    /**
     * 특정 좌표 사이의 거리를 구해줌 (근사값).
     */
    public static int approxDistance(int dx, int dy)
    {
        int min = 0;
        int max = 0;
        if ((dx < 0)) dx = -dx;
        if ((dy < 0)) dy = -dy;
        if (dx < dy)
        { min = dx; max = dy; }
        else
        { min = dy; max = dx; }
        // Computes (246 * max + 102 * min) >> 8 from shifts, about 0.96 max + 0.40 min; for (3, 4)
        // that is (984 + 306) >> 8 = 5.
        int dist = max << 8;
        dist += (max << 3);
        dist -= (max << 4);
        dist -= (max << 1);
        dist += (min << 7);
        dist -= (min << 5);
        dist += (min << 3);
        dist -= (min << 1);
        dist >>= 8;
        return (int) dist;
    }

    /**
     * 특정 영역에 24픽셀 간격으로 타일 스프라이트를 출력함.
     */
    static void dimRect(Graphics canvas, int x, int y, int width, int height)
    {
        // Tiles start every 24 pixels and may run past the area, so the clip trims them;
        // afterwards the clip is set to the full screen, not to what it was before.
        canvas.setClip(x, y, width, height);

        int rectX = 0;
        int rectY = 0;

        for (rectX = x; rectX < x + width; rectX += 24)
        {
            for (rectY = y; rectY < y + height; rectY += 24)
            {
                SpriteBank.sprites[4].draw(0, rectX, rectY, 0);
            }
        }
        canvas.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static void resetBounds(int[] ary)
    {
        // An inverted box, so a following unionRect with a rectangle inside plus or minus 1024
        // yields that rectangle.
        ary[0] = 1024;
        ary[1] = 1024;
        ary[2] = -1024;
        ary[3] = -1024;
    }

    public static int[] setRect(int[] ary, int x, int y, int width, int height)
    {
        ary[0] = x;
        ary[1] = y;
        ary[2] = x + width;
        ary[3] = y + height;
        return ary;
    }

    public static int[] copyRect(int[] dst, int[] src)
    {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
        dst[3] = src[3];
        return dst;
    }

    public static void unionRect(int[] dst, int[] src1, int[] src2)
    {
        dst[0] = Math.min(src1[0], src2[0]);
        dst[1] = Math.min(src1[1], src2[1]);
        dst[2] = Math.max(src1[2], src2[2]);
        dst[3] = Math.max(src1[3], src2[3]);
    }

    public static boolean rectContains(int rect[], int x, int y)
    {
        // All edges are inclusive, so the corner (rect[2], rect[3]) counts as inside.
        if (x < rect[0]) return false;
        if (y < rect[1]) return false;
        if (x > rect[2]) return false;
        if (y > rect[3]) return false;
        return true;
    }

    public static boolean rectsIntersect(int rect1[], int rect2[])
    {
        int left = Math.max(rect1[0], rect2[0]);
        int top = Math.max(rect1[1], rect2[1]);
        int right = Math.min(rect1[2], rect2[2]);
        int bottom = Math.min(rect1[3], rect2[3]);
        // Rectangles sharing only an edge or a corner still count as intersecting.
        if (left > right) return false;
        if (top > bottom) return false;
        return true;
    }

    public static final int nextRandom()
    {
        // Same multiplier, increment and 48-bit mask as java.util.Random; the top 32 of the 48
        // bits are returned and can be negative as an int.
        randomSeed = randomSeed * 25214903917L + 11L & 0xffffffffffffL;
        if (randomSeed >= 0) return (int) (randomSeed >> 16);
        return (int) ((randomSeed >> 16) + 131072L);
    }

    public static final int nextRandomBelow(int max)
    {
        // max must be positive, since % 0 throws ArithmeticException; a draw of -17 with max 5
        // gives 2.
        return Math.abs(MathUtils.nextRandom()) % max;
    }

    public static int nextRandomRange(int min, int max)
    {
        // Gives a value in [min, max); min 3 and max 7 yield 3 to 6.
        return min + Math.abs(MathUtils.nextRandom()) % (max - min);
    }

    public static void setSeed(long seed)
    {
        // Scrambles and masks the seed as java.util.Random does, so equal seeds replay the same
        // sequence.
        randomSeed = (seed ^ 0x5deece66dL) & 0xffffffffffffL;
    }

    public static void fillArray(int array[], int value)
    {
        int length = array.length;
        if (length > 0)
        {
            array[0] = value;
        }
        // Doubles the filled prefix on each pass: for length 5 the passes copy 1, 2, then 1
        // element. An empty array is left as is.
        for (int step = 1; step < length; step += step)
        {
            System.arraycopy(array, 0, array, step, length - step < step ? length - step : step);
        }
    }

    public static void fillShortArray(short array[], short value)
    {
        int length = array.length;
        if (length > 0)
        {
            array[0] = value;
        }
        for (int step = 1; step < length; step += step)
        {
            System.arraycopy(array, 0, array, step, length - step < step ? length - step : step);
        }
    }

    public static byte[] readBytes(ResourceStream datareader, int bytes, byte ary[]) throws IOException
    {
        // A positive count always allocates a new array; ary comes back unchanged only when bytes
        // is zero or negative.
        if (bytes > 0)
        {    
        	ary = new byte[bytes];
            for (int i = 0; i < bytes; i++)
            {
                ary[i] = (byte) datareader.read();
            }
        }
        return ary;
    }

    public static short[] readShorts(ResourceStream datareader, int bytes, short array[], int unused) throws IOException
    {
    	// bytes counts shorts; a non-null array is reused and must hold at least that many, and
    	// unused is ignored.
    	if (bytes > 0)
        {
    		if (array == null)
            {
                array = new short[bytes];
            }
            for (int j = 0; j < bytes; j++)
            {
                array[j] = datareader.readShort();
            }
        }
        return array;
    }

    public static void sortByKey(int keys[], int values[], int count)
    {
        // Sorts the first count entries ascending by key, moving values along when that array is
        // non-null; the fields are cleared afterwards so the arrays are not held.
        MathUtils.sortKeys = keys;
        MathUtils.sortValues = values;
        quickSort(0, count - 1);
        MathUtils.sortKeys = null;
        MathUtils.sortValues = null;
    }

    private static void quickSort(int low, int high)
    {
        if (high <= low) return;
        int i = low;
        // The first key is the pivot: parked at high, keys not above it gathered in front, then
        // swapped to storeIndex, its final place. Keys 5, 2, 8 end as 2, 5, 8 with the pivot at
        // index 1.
        int pivot = MathUtils.sortKeys[i];
        swapEntries(i, high);
        int storeIndex = low;
        for (int j=low; j<high; j++)
        {
        	if (MathUtils.sortKeys[j] <= pivot)
            {
                swapEntries(storeIndex, j);
                storeIndex++;
            }
        }
        swapEntries(storeIndex, high);
        quickSort(low, storeIndex - 1);
        quickSort(storeIndex + 1, high);
    }

    private static void swapEntries(int idx1, int idx2)
    {
        int key1 = sortKeys[idx1];
        int temp = 0;
        temp = sortKeys[idx1];
        sortKeys[idx1] = sortKeys[idx2];
        sortKeys[idx2] = temp;
        if (sortValues != null)
        {
            key1 = sortValues[idx1];
            sortValues[idx1] = sortValues[idx2];
            sortValues[idx2] = key1;
        }
    }

    public static void drawSeconds(int seconds, int x, int y)
    {
    	// Rebuilds the text only when seconds changes.
    	if (lastTime != seconds)
        {
            lastTime = seconds;
            timeBuffer.clear();
            timeBuffer = prependNumber(timeBuffer, seconds, 0);
        }
        TextRenderer.drawString(timeBuffer, x, y, 33);
    }

    public static void drawMinutes(int seconds, int x, int y, int anchor)
    {
        // Always rebuilds, padding both fields to two digits: 125 gives 2 and 5, written 02:05;
        // 6000 gives 100:00.
        int mins = seconds / 60;
        int secs = seconds % 60;
        lastTime = seconds;
        timeBuffer.clear();
        if (mins < 10)
        {
            timeBuffer = prependNumber(timeBuffer, 0, 0);
        }
        timeBuffer = prependNumber(timeBuffer, mins, 0);
        timeBuffer.append(":");
        if (secs < 10)
        {
            timeBuffer = prependNumber(timeBuffer, 0, 0);
        }
        timeBuffer = prependNumber(timeBuffer, secs, 0);
        TextRenderer.drawString(timeBuffer, x, y, anchor);
    }
    
    private static TextBuffer timeBuffer;
    private static TextBuffer valueBuffer;
    private static int lastTime;
    private static int lastValue;
    private static int lastX;
    private static int lastFlag;

    public static void drawCount(int first, int second, TextBuffer cbuffer, int x, int y, int anchor)
    {
        // Rebuilds first, cbuffer, second only when a number changes, so cbuffer is read only
        // then; lastFlag stays 0 after the first call.
        if (lastValue != first || lastX != second || lastFlag != 0)
        {
            lastValue = first;
            lastX = second;
            lastFlag = 0;
            valueBuffer.clear();
            valueBuffer = prependNumber(valueBuffer, first, 0);
            valueBuffer.append(cbuffer);
            valueBuffer = prependNumber(valueBuffer, second, 0);
        }
        TextRenderer.drawString(valueBuffer, x, y, anchor);
    }

    /**
     * When the language is 3, values above 999 are grouped with "." and the remainder padded to
     * three digits: 12345 gives "12" + "." + "345", and 1234567 recurses on 1234 first. padDigits
     * 3 turns 7 into "007", and 2 turns it into "07". Any other padDigits adds no zeros.
     */
    public static TextBuffer appendNumber(TextBuffer buffer, int value, int padDigits)
    {
    	if (GameScreen.language == 3)
    	{
    		if (value > 999)
    		{
    			buffer = appendNumber(buffer, value / 1000, 0).append(".");
    			value %= 1000;
    			padDigits = 3;
    		}
    	}
    	if (padDigits == 3 && value < 100)
        {
            buffer = buffer.append("0");
            padDigits--;
        }
        if (padDigits == 2 && value < 10)
        {
            buffer = buffer.append("0");
        }
        buffer = buffer.append(value);
        return buffer;
    }

    /**
     * Same rules as appendNumber, also writing to the end of the buffer.
     */
    public static TextBuffer prependNumber(TextBuffer buffer, int value, int padDigits)
    {
    	if (GameScreen.language == 3)
    	{
    		if (value > 999)
    		{
    			buffer = prependNumber(buffer, value / 1000, 0).append(".");
    			value %= 1000;
    			padDigits = 3;
    		}
    	}
    	if (padDigits == 3 && value < 100)
        {
            buffer = buffer.append("0");
            padDigits--;
        }
        if (padDigits == 2 && value < 10)
        {
            buffer = buffer.append("0");
        }
        buffer = buffer.append(value);
        return buffer;
    }

    public static int halfProduct(int i, int j)
    {
        // Integer division truncates: 3 and 5 give 15 / 2 = 7.
        return j * i / 2;
    }

    public static int directionIndex(int dx, int fromY, int toY)
    {
        int dy = -fromY + toY;
        // Offsets both within 5 give 16, outside the 0-15 direction range.
        if ((Math.abs(dx) <= 5) && (Math.abs(dy) <= 5)) return 16;
        // length is 64 times the distance, so nx and ny scale each axis share to 0-64; dx² + dy²
        // must stay under 2^19, about distance 724, for the shift to fit in an int.
        int length = (dx * dx + dy * dy) << 12;
        length = (int)Math.sqrt(length);
        int nx = Math.abs((dx << 12) / length);
        int ny = Math.abs((dy << 12) / length);
        // In each quadrant nx up to 4 is the vertical index, up to 32 one step off it, both above
        // 32 the diagonal, the rest near-horizontal or horizontal; 0 is +y, 4 is -x, 8 is -y, 12
        // is +x. For (10, -10) both shares are 45, giving 10.
        if ((dx <= 0) && (dy > 0))
        {
            if (nx <= 4) return 0;
            if (nx <= 32) return 1;
            if ((nx > 32) && (ny > 32)) return 2;
            if (ny >= 4) return 3;
            return 4;
        }
        if ((dx < 0) && (dy <= 0))
        {
            if (nx <= 4) return 8;
            if (nx <= 32) return 7;
            if ((nx > 32) && (ny > 32)) return 6;
            if (ny >= 4) return 5;
            return 4;
        }
        if ((dx >= 0) && (dy < 0))
        {
            if (nx <= 4) return 8;
            if (nx <= 32) return 9;
            if ((nx > 32) && (ny > 32)) return 10;
            if (ny >= 4) return 11;
            return 12;
        }
        if (nx <= 4) return 0;
        if (nx <= 32) return 15;
        if ((nx > 32) && (ny > 32)) return 14;
        if (ny >= 4) return 13;
        return 12;
    }

    public static int fadeLevel = 0;
    public static boolean fadeBlack = false;
    public static int fadeSteps = 20;
    public static boolean fadeIn = false;
    /** The end-of-level dialog: shown, answered, and the ticks before it takes input. */
    static boolean dialogVisible;
    static boolean dialogAnswered;
    static int dialogTimer;
    /** Ticks the finished level's closing popup still holds the exit key. */
    static int popupTimer;

    public static void reset()
    {
        fadeLevel = 0;
        fadeBlack = false;
        fadeSteps = 20;
        fadeIn = false;
    }

    public static void startFade(boolean flag, int steps, boolean toBlack)
    {
        // Ignored while World.gameState is 2; a fade in starts at level 0, a fade out at steps.
        if (World.gameState == 2) return;
        fadeBlack = toBlack;
        fadeIn = flag;
        fadeSteps = steps;
        if (flag)
        {
            fadeLevel = 0;
        }
        else
        {
            fadeLevel = fadeSteps;
        }
    }

    public static void stepFade()
    {
        // Moves two levels per call while within fadeSteps: with 20 steps, a fade in reaches 20
        // and a fade out from 20 reaches 0 after ten calls each.
        if (fadeIn)
        {
            if (++fadeLevel <= fadeSteps)
            {
                fadeLevel++;
            }
        }
        else if (--fadeLevel > 0)
        {
            fadeLevel--;
        }
    }

    public static void drawFade(Graphics c1)
    {
        if (fadeLevel <= 0) return;

        int h = GameScreen.screenHeight / 2;
        if (fadeBlack)
            c1.setColor(0xff000000);
        else
            c1.setColor(0xffffffff);
        // Each bar is (half height / fadeSteps) * fadeLevel tall, one from the top and one from
        // the bottom: height 320 with 20 steps gives 8 pixels per level and full cover at 20.
        // setColor ignores the top byte.
        int barHeight = h / fadeSteps * fadeLevel;
        c1.fillRect(0, 0, GameScreen.screenWidth, barHeight);
        c1.fillRect(0, GameScreen.screenHeight - barHeight, GameScreen.screenWidth, barHeight);
    }
}
