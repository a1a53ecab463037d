/*
 * Runs the front-end screens as a static state machine. setState prepares a numbered state by
 * loading text, measuring labels or loading sprites, handleInput advances that state once per tick
 * from key presses, and paint draws it. leaveState tears the current state down and sets state to
 * -1, so every transition is written as leaveState followed by setState. Many screens go back
 * either to state 0 or to state 3, depending on whether GameScreen.gameState is 6. All data lives
 * in shared static fields, including one scratch TextBuffer and one line table that nearly every
 * draw reuses and overwrites.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * Has only static members, so the public constructor is never needed to reach any of them.
 */
public final class MenuScreen implements GameConstants
{
    /**
     * Current screen number. It is -1 between leaveState and the next setState. A value that
     * setState does not handle leaves it unchanged.
     */
    public static int state;
    /**
     * Highlighted row of the active list. It indexes MAIN_MENU_IDS in state 0, the languages in
     * state 1, ITEM_IDS in state 3 and SUB_MENU_IDS in state 7.
     */
    public static int selectedIndex;
    // first entry shown in the scrolling main menu
    private static int firstVisible = 0;
    /**
     * Appended after every help entry that setState(14) joins together.
     */
    private static TextBuffer separator = new TextBuffer( "|" );
    /**
     * Built by setState(14) and set back to null by leaveState. paint dereferences it in state 14,
     * so that state must only be painted after it has been entered.
     */
    private static TextBuffer helpText = null;
    /**
     * Bounds both the language loops and the wrap-around in state 1, so it must be above zero
     * before that list is shown.
     */
    public static int languageCount;
    /**
     * Set by initLabels to the lengths of MAIN_MENU_IDS, ITEM_IDS and SUB_MENU_IDS. listCount
     * sizes labelsA and gridCount sizes labelsB.
     */
    private static int mainCount;
    private static int listCount;
    private static int gridCount;
    /**
     * Raised by states 21 and 26 just before they enter state 25. The first tick of state 25
     * consumes it.
     */
    public static boolean pendingSwitch = false;
    /**
     * Objectives page shown in state 9, only ever 0 or 1. Moving left or right wraps between the
     * two.
     */
    private static int pageIndex = 0;
    /**
     * Pixel scroll of the help text. handleInput keeps it between 0 and 140 in steps of 10.
     */
    private static int helpScroll = 40;
    /**
     * Scroll of the state 5 text. Downward scrolling is bounded by helpTextHeight against the
     * screen height.
     */
    private static int warningScroll = 0;
    /**
     * Gates seedRandom. Without it, MathUtils keeps whatever seed it already had.
     */
    private static boolean showTimer = true;
    /**
     * Pixel height of the wrapped help text. It is recorded while state 14 is painted and read by
     * state 5 scrolling.
     */
    private static int helpTextHeight = 0;
    /**
     * Cell of the 6 by 6 slotMap grid under the map cursor in state 6. Both coordinates wrap
     * within 0 to 5.
     */
    private static int cursorRow = 1;
    private static int cursorCol = 1;
    /**
     * Arrow frame numbers rebuilt on each state 0 paint. Frames 13 to 16 are replaced by 92 to 95
     * while the matching key mask is held.
     */
    private static int[] arrowFrames = new int[4];
    /**
     * Row of the ability cursor in state 24, from 0 to 2.
     */
    private static byte slotIndex = 0;
    /**
     * Column of the ability cursor in state 24, from 0 to 2. Column 1 has no row 0.
     */
    private static byte slotMode = 0;
    /**
     * Grows by 3 each state 24 tick and drops to 0 whenever the cursor moves.
     */
    private static int frameTick = 0;
    /**
     * Set once an ability has been bought in state 24. paintAbilities then blinks that slot
     * instead of drawing the cursor.
     */
    public static boolean answered = false;
    /**
     * Bit number of the ability under the cursor. It is recomputed every state 24 tick from
     * slotMode and slotIndex.
     */
    private static int slotCursor = 0;
    /**
     * False while the state 24 cursor moves across the grid. True while the detail view of one
     * ability is shown and a purchase can be made.
     */
    private static boolean inputActive = false;
    /**
     * Stays at -1 while idle. A purchase sets it to 28, and each tick counts it down until 0
     * leaves for state 6.
     */
    private static int countdown = -1;
    /**
     * Which of the two commanders is chosen in state 25. It picks field 16 or field 17 of the
     * world slot as World.secondaryValue.
     */
    public static boolean attackCommander = true;
    /**
     * Number of 8-pixel middle pieces in each main menu bar. setState(0) sizes it from the widest
     * label.
     */
    private static int barSegments = 0;
    /**
     * Starts at half the screen height and drops by 22 per tick to 0. The menu slides up by that
     * many pixels, and input and highlighting wait until it reaches 0.
     */
    private static int slideOffset = 0;
    /**
     * Vertical step between main menu rows. It eases from 96 down to 32 by 6 per tick.
     */
    private static int rowOffset = 0;
    /**
     * Stays at -1 with no pending action. Confirming in state 0 sets it to 8, and it counts down
     * to 0, when the chosen entry is dispatched. The odd and even ticks drive the highlight blink.
     */
    private static int timeout = -1;
    /**
     * Filled by initRandom with 20 values below the screen height.
     */
    private static int[] offsetsX = new int[20];
    /**
     * Filled by initRandom with 20 values of -1 or +1.
     */
    private static int[] offsetsY = new int[20];
    /**
     * Advances by 20 each state 24 tick and goes back to 1 once it passes 508.
     */
    private static int wave = 1;
    /**
     * Line table for the help text and the map title. Element 0 holds the line count, and the
     * lines follow from element 1.
     */
    private static short[] wrapLines = new short[128];
    /**
     * Line count of the map title from its last wrap.
     */
    private static int titleLineCount = 0;
    /**
     * Text ids of the main menu entries, which also act as action codes in handleInput. Entry 703
     * sits at index 1 and is skipped whenever the continue store is hidden.
     */
    private static final int[] MAIN_MENU_IDS = {
      646, 703, 648, 650, 651, 652
    };
    /**
     * Labels of state 7 in row order. For 674, 672 and 678 the next id, id + 1, is the text shown
     * while the setting is off. labelsB uses the same order.
     */
    private static final int[] SUB_MENU_IDS = { 674, 672, 678, 680 };
    /**
     * Labels of the state 3 list. handleInput dispatches on these ids.
     */
    private static final int[] ITEM_IDS = { 654, 658, 651, 650, 655, 657 };
    /**
     * Pool of 196 slot objects created by initSlots. drawPage scans the first slotCount of them,
     * and state 17 moves among the first visibleSlots.
     */
    static MenuSlot[] slots;
    static int slotCount;
    static int visibleSlots;
	/**
	 * Used in state 17 both as an index into slots for the active test and as the id that drawPage
	 * matches.
	 */
	private static int selectedSlot = -1;
    /**
     * Index of the slot whose drawing drawPage holds back until the end, or -1.
     */
    private static int pendingSlot = -1;
    /**
     * Cached label buffers for the ITEM_IDS list, filled by setState(3). Each getText call may
     * reuse the buffer already stored at that index.
     */
    private static TextBuffer[] labelsA;
    /**
     * Cached label buffers for the SUB_MENU_IDS list. State 7 rewrites entries 0 to 2 when their
     * setting is toggled.
     */
    private static TextBuffer[] labelsB;
    /**
     * Widest state 3 label plus 32 pixels. It also sets the box width in paintLanguageList and in
     * paint state 7.
     */
    private static int widthA;
    /**
     * Widest language name plus 32 pixels, used as the box width for the language list.
     */
    private static int widthB;
    /**
     * Widest option label plus 32 pixels, used as the box width for the options list.
     */
    private static int widthC;
    
    /**
     * Must be assigned before states 0 and 2 are entered, because both call it without a null
     * check.
     */
    public static TitleScreen titleScreen = null;
    public static boolean dirty;
    
    /**
     * Shared text buffer. Most getText calls write into it, so its contents only last until the
     * next lookup.
     */
    private static TextBuffer scratch;
    /**
     * Shared line table for wrapped text. Element 0 holds the line count, and wrapText's return
     * value is stored back here in several places.
     */
    public static short[] scratchWidths = new short[128];
    /**
     * Text id shown in state 18. setState resets it to -1 on every call, so only setState(18)
     * gives it a real value.
     */
    private static int pendingId;

    /**
     * Line table of the full state 18 text, filled by wrapText in setState(18).
     */
    static short[] prevPositions = new short[20];
    /**
     * Partial copy of prevPositions covering only the lines revealed so far. paint draws state 18
     * from it.
     */
    private static short[] curPositions = new short[20];
    /**
     * Number of characters of the state 18 text revealed so far.
     */
    private static short caretPos;
    
    /**
     * Only row 0 is read here, by drawMainMenu.
     */
    private static int[][] menuTables = { MAIN_MENU_IDS, SUB_MENU_IDS, SUB_MENU_IDS, ITEM_IDS };
    
    /**
     * Creates all 196 slot objects, so that any index below 196 refers to a real object. It then
     * empties the table before loading world 364.
     */
    static void initSlots()
	{
		slots = new MenuSlot[196];
		for( int idx = 0; idx < 196; ++idx )
		{
			slots[idx] = new MenuSlot();
		}
		// Emptying the counts means drawPage and the state 17 navigation see no slots until they
		// are filled again.
		slotCount = 0;
		visibleSlots = 0;
		World.loadWorld( 364 );
    }
    
    /**
     * Draws every slot whose id equals slot, skipping inactive slots when activeOnly is set.
     * Matching slots are drawn in table order.
     */
    static void drawPage( final Graphics canvas , final int slot , final boolean activeOnly )
	{
		// Reset on every call, so a slot held back by an earlier page is not drawn again.
		pendingSlot = -1;
		for( int idx = 0; idx < slotCount; ++idx )
		{
			if( ( !activeOnly || slots[idx].active ) && ( slot == slots[idx].id ) )
			{
				// Kind 128 slots with a text are not drawn inside the loop. Only the
				// last matching one is drawn, after every other match.
				if( ( slots[idx].kind == 128 ) && ( slots[idx].textId != -1 ) )
				{
					pendingSlot = idx;
				}
				else
				{
					slots[idx].draw();
				}
			}
		}
		// The held-back slot is drawn after all the others, so it ends up on top of them.
		if( pendingSlot != -1 )
		{
			slots[pendingSlot].draw();
		}
    }

    public MenuScreen()
	{
    }

    /**
     * Must run before setState(3), which fills labelsA and labelsB, and before any state that
     * reads scratch. Until then those arrays and the buffer are null.
     */
    public static void initLabels()
	{
		mainCount = MAIN_MENU_IDS.length;
		labelsA = new TextBuffer[listCount = ITEM_IDS.length];
		labelsB = new TextBuffer[gridCount = SUB_MENU_IDS.length];
		scratch = new TextBuffer( "" );
		dirty = false;
    }
    
    /**
     * Prepares a state by setting its fields, then stores newState. A value with no case returns
     * early and leaves state untouched. Callers run leaveState first, so the old state's data is
     * released before the new one is set up.
     */
    public static void setState( final int newState )
	{
		pendingId = -1;
		
		// On every state change the flag is brought back in step with soundSetting before the new
		// state reads it.
		if( GameScreen.soundOn != GameScreen.soundSetting )
		{
			GameScreen.soundOn = GameScreen.soundSetting;
		}
		
		switch( newState )
		{
			case 0:
			{
				// The title screen runs in the background of the main menu. setState(2) disables
				// it again.
				titleScreen.setEnabled( true );
				selectedIndex = 0;
				firstVisible = 0;
				state = newState;
				int maxWidth = 0;
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				for( int id = 0; id < MAIN_MENU_IDS.length; ++id )
				{
					final int width;
					// Every main menu label is measured in style 0, the same style used to size
					// the bar.
					if( ( width = TextRenderer.stringWidth( scratch = StringTable.getText( MAIN_MENU_IDS[id] , scratch ) ) ) > maxWidth )
					{
						maxWidth = width;
					}
				}
				// Each bar segment is 8 pixels, with one spare segment added. The count is rounded
				// up to even so that barSegments / 2 in paintBar centres the bar exactly. For
				// example, a widest label of 50 gives 50 / 8 + 1 = 7, rounded up to 8.
				if( ( barSegments = maxWidth / 8 + 1 ) % 2 == 1 )
				{
					barSegments++;
				}
				// The menu starts half a screen lower and slides up in handleInput. Rows only
				// highlight once the slide ends.
				slideOffset = GameScreen.screenHeight >> 1;
				rowOffset = 96;
				// Fresh random offsets are drawn each time the main menu opens.
				initRandom();
				answered = false;
				// Clearing the countdown lets the next confirm key start a new selection.
				timeout = -1;
				// The music is stopped before sound 16 plays on entry, so tracks do not overlap.
				// With sound off, nothing is touched.
				if( GameScreen.soundOn )
				{
					GameScreen.soundManager.stopMusic();
					GameScreen.soundManager.stopSound();
					GameScreen.soundManager.playSound( 16 );
					return;
				}
				return;
			}

			case 1:
				// The list opens on the language currently in use, not on the first one.
				selectedIndex = StringTable.getLanguage();
				state = newState;
				return;
				
			case 2:
				// Text chunk 17 is loaded before the title plays. handleInput then runs the title
				// until it finishes and opens state 0.
				StringTable.loadChunk( 17 );
				titleScreen.setEnabled( false );
				selectedIndex = 0;
				state = newState;
				return;
			
			case 3:
			{
				widthA = 0;
				widthB = 0;
				widthC = 0;
				// Style 1 is set before measuring, because paintMenu draws the labels in that
				// style. Widths measured in another style would misfit the box.
				TextRenderer.setStyle( GameScreen.textStyles[1] );
				
				for( int id = 0; id < languageCount; ++id )
				{
					// Only the widest language name is kept here, into widthB.
					StringTable.getLanguageText( id , 0 , scratch );
					
					final int width;
					if( ( width = TextRenderer.stringWidth( scratch ) ) > widthB )
					{
						widthB = width;
					}
				}
				for( int id = 0; id < gridCount; ++id )
				{
					// Each toggle label is chosen from its current flag. For example, with effects
					// off, entry 672 shows text 673.
					switch( SUB_MENU_IDS[id] )
					{
						case 672:
							if( !GameScreen.effectsOn )
							{
								labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] + 1 , labelsB[id] );
								break;
							}
							labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] , labelsB[id] );
							break;
							
						case 674:
							if( !GameScreen.soundOn )
							{
								labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] + 1 , labelsB[id] );
								break;
							}
							labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] , labelsB[id] );
							break;
							
						case 678:
							if( !GameScreen.musicOn )
							{
								labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] + 1 , labelsB[id] );
								break;
							}
							labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] , labelsB[id] );
							break;
							
						default:
							labelsB[id] = StringTable.getText( SUB_MENU_IDS[id] , labelsB[id] );
							break;
					}
					final int width;
					if( ( width = TextRenderer.stringWidth( labelsB[id] ) ) > widthC )
					{
						widthC = width;
					}
				}
				// The list labels are cached once here, so paintMenu draws them without any
				// lookups.
				for( int id = 0; id < listCount; ++id )
				{
					labelsA[id] = StringTable.getText( ITEM_IDS[id] , labelsA[id] );
					final int width;
					if( ( width = TextRenderer.stringWidth( labelsA[id] ) ) > widthA )
					{
						widthA = width;
					}
				}
				// Each width gets 32 pixels of padding. For example, a widest label of 100 gives a
				// box 132 wide, centred with its left edge at (screenWidth - 132) >> 1.
				widthA += 32;
				widthB += 32;
				widthC += 32;
				selectedIndex = 0;
				state = newState;
			    return;
			}

			case 4:
				// States 4, 5, 6 and 13 all reset sprite 13 to palette 0. Other screens may have
				// switched it to palette 1 for side 1.
				SpriteBank.sprites[13].setPalette( 0 );
				selectedIndex = 0;
				state = newState;
				// The state 5 text always opens scrolled to the top.
				warningScroll = 0;
				return;
				
			case 5:
				SpriteBank.sprites[13].setPalette( 0 );
				selectedIndex = 0;
				state = newState;
				warningScroll = 0;
				return;
				
			case 6:
			{
				SpriteBank.sprites[13].setPalette( 0 );
				selectedIndex = 0;
				state = newState;
				// The first frame of the map is drawn straight into MapView.graphics here, before
				// the first paint of state 6.
				final Graphics canvas = MapView.graphics;
				Sprite.prepare( canvas );
				TextRenderer.begin( canvas );
				final Sprite mapSprite = SpriteBank.sprites[19];
				canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
				canvas.setColor( 1464494 );
				canvas.fillRect( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
				// Frame 106 of sprite 13 goes over the background, and the map sprite goes 25
				// pixels down.
				SpriteBank.sprites[13].draw( 106 , 0 , 0 , 0 );
				mapSprite.draw( 0 , 25 , 0 , 0 );
				// place the cursor on the current level
				for( int row = 0; row < 6; ++row )
				{
					for( int col = 0; col < 6; ++col )
					{
						if( GameConstants.slotMap[row][col] == GameScreen.nextLevel )
						{
							// The cursor starts on the cell that holds GameScreen.nextLevel. If no
							// cell matches, it keeps its previous position.
							cursorRow = row;
							cursorCol = col;
							return;
						}
					}
				}
				return;
			}
				
			case 7: 
				selectedIndex = 0;
				state = newState;
				return;
				
			case 8:
			case 27:
				state = newState;
				return;
				
			case 9: 
				pageIndex = 0;
				state = newState;
				return;
				
			case 13:
				SpriteBank.sprites[13].setPalette( 0 );
				state = newState;
				selectedIndex = 0;
				return;
				
			case 14: 
				// The help text always opens at the top.
				helpScroll = 0;
				state = newState;
				( helpText = new TextBuffer( 10000 , 0 ) ).clear();
				// Text ids 575 to 645, 71 entries, are joined into one buffer, each followed by
				// the separator. paint wraps this buffer afresh every frame.
				for( int id = 575; id <= 645; ++id )
				{
					helpText = helpText.append( StringTable.getText( id , scratch ) ).append( separator );
				}
				return;

			case 17:
				helpScroll = 0;
				// State 17 starts on slot 0, which is also the page id that drawPage matches.
				selectedSlot = 0;
				state = newState;
				return;
							
			case 18: 
				// The text id depends on World.levelWon from the level just played.
				SpriteBank.sprites[13].setPalette( 0 );
				// The result of the level just played, revealed by handleInput into curPositions.
				pendingId = World.levelWon ? 911 : 912;
				// The reveal starts with no characters shown.
				caretPos = 0;
				// The whole text is wrapped once into prevPositions, at the screen width minus 10.
				// handleInput then copies lines from it as they are revealed.
				TextRenderer.wrapText( StringTable.getText( pendingId , scratch ) , prevPositions , GameScreen.screenWidth - 10 , (short) 124 );
				state = newState;
				return;
				
			case 19: 
				state = newState;
				return;
				
			case 20:
				state = newState;
				return;
				
			case 21:
				state = newState;
				// The text is wrapped once on entry. paint wraps it again on each frame of states
				// 21 and 26.
				TextRenderer.wrapText( scratch = StringTable.getText( 655 , scratch ) , scratchWidths , GameScreen.screenWidth - 5 , (short) 124 );
				return;
				
			case 24:
				// The ability cursor starts at row 0 of column 0, with no purchase shown.
				slotIndex = 0;
				slotMode = 0;
				answered = false;
				state = newState;
				return;
				
			case 25:
			{
				// Each state 25 visit starts on the attack commander. A fixed choice in field 19
				// overrides this on the first tick.
				attackCommander = true;
				state = newState;
				// A timeout of -1 stops paintCommanderChoice from blinking the left picture.
				timeout = -1;
				final int[] ids;
				( ids = new int[SpriteBank.imageCounts[21]] )[0] = -1;
				// Flag 0x800 marks sprite 21 as loaded, and only then is loading skipped. The ids
				// array keeps -1 at element 0 and idx + 68 for each later image, so images 69
				// onward are read here.
				if( ( SpriteBank.sprites[21].flags & 0x800 ) == 0 )
				{
					// Sets bits 0x407 on the sprite's flags before reading resource 67.
					SpriteBank.sprites[21].flags |= 0x407;
					// An IOException is ignored, so image loading still runs even if the data
					// stream failed.
					try
					{
						final ResourceStream stream = new ResourceStream( 67 );
						SpriteBank.sprites[21].load( stream );
						stream.close();
					}
					catch( IOException ignored )
					{
					}
					System.gc();
					for( int idx = 1; idx < SpriteBank.imageCounts[21]; ++idx )
					{
						ids[idx] = idx + 68;
					}
					// ResourceStream.loadImages is given base 68 and the ids array, and the result
					// replaces the sprite's image array.
					SpriteBank.sprites[21].images = ResourceStream.loadImages( 68 , ids );
				}
				// Sprite 24 goes through the same steps, with data from resource 73 and images at
				// idx + 74. The ids array from sprite 21 is reused.
				if( ( SpriteBank.sprites[24].flags & 0x800 ) == 0 )
				{
					SpriteBank.sprites[24].flags |= 0x407;
					try
					{
						final ResourceStream stream = new ResourceStream( 73 );
						SpriteBank.sprites[24].load( stream );
						stream.close();
					}
					catch( IOException ignored )
					{
					}
					System.gc();
					for( int idx = 1; idx < SpriteBank.imageCounts[24]; ++idx )
					{
						ids[idx] = idx + 74;
					}
					SpriteBank.sprites[24].images = ResourceStream.loadImages( 74 , ids );
				}
				return;
			}

			case 26:
				state = newState;
				TextRenderer.wrapText( scratch = StringTable.getText( 656 , scratch ) , scratchWidths , GameScreen.screenWidth - 5 , (short) 124 );
				return;
				
			default:
				return;
		}
	}
	
    /**
     * Releases the per-state data of the state being left. It then always sets state to -1 and
     * selectedIndex to 0, so a setState call is expected to follow.
     */
    public static void leaveState()
	{
		switch( state )
		{
			case 4:
				// Leaving states 4 and 5 resets the World.
				World.reset();
				break;
				
			case 5:
				World.reset();
				break;

			case 9:
				// State 9 is left with its page reset, so it opens on page 0 next time.
				pageIndex = 0;
				break;

			case 14: 
				// Drops the large help buffer built by setState(14).
				helpText = null;
				break;

			case 18: 
				// Both 20-entry reveal tables are zeroed, so the next state 18 starts from empty
				// line tables.
				for( int idx = 0; idx < 20; ++idx )
				{
					prevPositions[idx] = ( curPositions[idx] = 0 );
				}
				break;

			default:
				break;
		}
		state = -1;		
		selectedIndex = 0;
    }

    /**
     * Runs one tick of the current state. It reads key masks through Input.keyPressed or
     * Input.keyHeld and may move to another state along the way. Most branches return right after
     * a transition, so the new state does not act until the next tick.
     */
    public static void handleInput()
	{
		switch( state )
		{
			case 0:
				// The confirm mask only starts the countdown when none is running, so repeated
				// presses do not restart it.
				if( timeout == -1 && Input.keyPressed( 4144 ) )
				{
					timeout = 8;
				}
				// The row spacing eases toward 32. From 96 it steps 90, 84 and so on to 36, then
				// 30 is clamped back to 32.
				if( rowOffset > 32 && ( rowOffset -= 6 ) < 32 )
				{
					rowOffset = 32;
				}
				// While the menu is still sliding in, every key is ignored.
				if( slideOffset > 0 )
				{
					if( ( slideOffset -= 22 ) < 0 )
					{
						slideOffset = 0;
					}
					return;
				}
				// The 8-tick countdown gives the highlight time to blink before the action runs.
				// All other keys wait until it ends.
				if( timeout > 0 )
				{
					timeout--;
					return;
				}
				if( timeout == 0 )
				{
					timeout = -1;
					// The action is picked by the selected entry's id, not its index. 646 opens
					// the map, 703 continues, 648 calls exitGame, 650 opens state 7, 651 opens
					// state 17 and 652 opens state 14.
					switch( MAIN_MENU_IDS[selectedIndex] )
					{
						case 3:
							leaveState();
							setState( 13 );
							break;
						case 646:
							leaveState();
							setState( 6 );
							return;
						case 648:
							GameScreen.exitGame( false );
							return;
						case 703:
							// Continue only works for a stored level from 0 to 11. Otherwise the
							// menu stays as it is.
							if( GameScreen.continueLevel >= 0 && GameScreen.continueLevel < 12 )
							{
								leaveState();
								final int textChunk;
								// Sets the world slot to the stored level. It loads that level's
								// text chunk if field 18 names one, then plays the script from
								// field 12.
								if( ( textChunk = World.getField( World.worldSlot = GameScreen.continueLevel , 18 ) ) != -1 )
								{
									StringTable.loadChunk( textChunk );
								}
								MessageBox.playScript( World.getField( World.worldSlot , 12 ) , true , true );
								return;
							}
							break;
						case 650:
							leaveState();
							setState( 7 );
							return;
						case 651:
							leaveState();
							setState( 17 );
							return;
						case 652:
							leaveState();
							setState( 14 );
							return;
						default:
							break;
					}
					return;
				}
				// Either of the two masks 524288 and 524352 leaves for state 13.
				if( !Input.keyPressed( 524288 ) && !Input.keyPressed( 524352 ) )
				{
					if( Input.keyPressed( 513 ) )
					{
						// Moving with mask 513 decreases the index. When the continue store is
						// hidden, it steps over entry 703 as well. The first test avoids reading
						// index -1.
						if( --selectedIndex >= 0 && StringTable.isHidden( GameScreen.continueStoreId ) && MAIN_MENU_IDS[selectedIndex] == 703 )
						{
							selectedIndex--;
						}
						if( selectedIndex < 0 )
						{
							// Going past the first row wraps to the last entry.
							selectedIndex = mainCount - 1;
						}
						if( selectedIndex < firstVisible )
						{
							firstVisible = selectedIndex;
						}
						// Counts the shown entries from the first visible one through the selected
						// one. More than three means the selection has fallen below the three-row
						// window.
						int shown = 0;
						for( int idx = firstVisible; idx < MAIN_MENU_IDS.length; idx++ )
						{
							if( !StringTable.isHidden( GameScreen.continueStoreId ) || MAIN_MENU_IDS[idx] != 703 )
							{
								shown++;
							}
							if( idx == selectedIndex )
							{
								break;
							}
						}
						// The window is moved back so that the selected entry is the third shown
						// row. For example, wrapping up from 0 to 5 with every entry shown counts
						// back 5, 4, 3, which gives firstVisible 3.
						if( shown > 3 )
						{
							firstVisible = selectedIndex;
							int count = 0;
							for( int idx = selectedIndex; idx >= 0; idx-- )
							{
								if( !StringTable.isHidden( GameScreen.continueStoreId ) || MAIN_MENU_IDS[idx] != 703 )
								{
									count++;
								}
								if( count == 3 )
								{
									firstVisible = idx;
									return;
								}
							}
						}
						return;
					}
					if( Input.keyPressed( 32770 ) )
					{
						// Moving with mask 32770 increases the index, and wrapping past the end
						// also returns the window to the top.
						if( ++selectedIndex >= mainCount )
						{
							selectedIndex = 0;
							firstVisible = 0;
						}
						// Steps over entry 703 when the continue store is hidden. 703 sits at
						// index 1, so the step lands on index 2.
						if( StringTable.isHidden( GameScreen.continueStoreId ) && MAIN_MENU_IDS[selectedIndex] == 703 )
						{
							selectedIndex++;
						}
						int shown = 0;
						for( int idx = firstVisible; idx < MAIN_MENU_IDS.length; idx++ )
						{
							if( !StringTable.isHidden( GameScreen.continueStoreId ) || MAIN_MENU_IDS[idx] != 703 )
							{
								shown++;
							}
							if( idx == selectedIndex )
							{
								break;
							}
						}
						// For example, with all six entries shown, firstVisible 0 and the
						// selection moved to 3, the count reaches 4. Counting back from 3 gives 3
						// at index 1, so firstVisible becomes 1.
						if( shown > 3 )
						{
							firstVisible = selectedIndex;
							int count = 0;
							for( int idx = selectedIndex; idx >= 0; idx-- )
							{
								if( !StringTable.isHidden( GameScreen.continueStoreId ) || MAIN_MENU_IDS[idx] != 703 )
								{
									count++;
								}
								if( count == 3 )
								{
									firstVisible = idx;
									return;
								}
							}
						}
						return;
					}
					return;
				}
				leaveState();
				setState( 13 );
				return;

			case 1:
				if( Input.keyPressed( 4144 ) )
				{
					// Confirming applies and stores the language. Squad.lastTitleId is set back to
					// -1 and the save buffer is written.
					StringTable.setLanguage( selectedIndex );
					Squad.lastTitleId = -1;
					GameScreen.language = selectedIndex;
					GameScreen.writeSaveBuffer();
					return;
				}
				if( Input.keyPressed( 524352 ) )
				{
					leaveState();
					if( GameScreen.gameState == 6 )
					{
						setState( 3 );
					}
					setState( 7 );
					return;
				}
				if( Input.keyPressed( 513 ) )
				{
					// Moving with mask 513 wraps from the first language to the last.
					if( --selectedIndex < 0 )
					{
						selectedIndex = languageCount - 1;
						return;
					}
				}
				else if( Input.keyPressed( 32770 ) )
				{
					// languageCount must be positive, or this modulo divides by zero.
					selectedIndex = ( selectedIndex + 1 ) % languageCount;
				}
				return;

			case 2:
				// The title animation runs until titleScreen reports it has finished, and then the
				// main menu opens.
				if( titleScreen.isPlaying() )
				{
					titleScreen.update();
					return;
				}
				leaveState();
				setState( 0 );
				return;

			case 3:
				if( Input.keyPressed( 4144 ) )
				{
					// Dispatch is by the id of the chosen row. 654 hands over to GameScreen state
					// 5 without leaving this state.
					switch( ITEM_IDS[selectedIndex] )
					{
						case 650:
							leaveState();
							setState( 7 );
							return;
						case 651:
							leaveState();
							setState( 17 );
							return;
						case 654:
							GameScreen.setState( 5 );
							return;
						case 655:
							leaveState();
							setState( 21 );
							return;
						case 657:
							leaveState();
							setState( 19 );
							break;
						case 658:
							leaveState();
							setState( 9 );
							return;
						default:
							break;
					}
					return;
				}
				if( Input.keyPressed( 524352 ) )
				{
					// Backing out suspends the World first when sound is on, then switches
					// GameScreen to state 5.
					if( GameScreen.soundOn )
					{
						World.suspend();
					}
					GameScreen.setState( 5 );
					return;
				}
				if( Input.keyPressed( 513 ) )
				{
					// Adding listCount - 1 before the modulo keeps the value non-negative. With
					// six items, moving up from 0 gives (0 + 5) % 6 = 5.
					selectedIndex = ( selectedIndex + listCount - 1 ) % listCount;
					return;
				}
				if( Input.keyPressed( 32770 ) )
				{
					selectedIndex = ( selectedIndex + 1 ) % listCount;
				}
				return;

			case 4:
				return;

			case 5:
				if( Input.keyPressed( 4144 ) )
				{
					// The confirm mask hands over to GameScreen state 8. The back mask returns to
					// GameScreen state 4 and the main menu.
					leaveState();
					GameScreen.setState( 8 );
					return;
				}
				if( Input.keyPressed( 524352 ) )
				{
					leaveState();
					GameScreen.setState( 4 );
					setState( 0 );
					if( GameScreen.soundOn )
					{
						GameScreen.soundManager.stopMusic();
						GameScreen.soundManager.stopSound();
						GameScreen.soundManager.playSound( 16 );
						return;
					}
				}
				else if( Input.keyHeld( 32770 ) )
				{
					// Scrolls down 10 pixels per tick while the key is held, but only while the
					// text still reaches past the screen bottom.
					if( helpTextHeight - warningScroll > GameScreen.screenHeight )
					{
						warningScroll += 10;
						return;
					}
				}
				else if( Input.keyHeld( 513 ) && warningScroll > 0 )
				{
					warningScroll -= 10;
				}
				return;

			case 6:
				if( Input.keyPressed( 4144 ) )
				{
					// A level can be entered only when its cell is not -1 and it is unlocked.
					// Levels 0 to 5 are open up to lastUnlockedA, levels 6 to 11 up to lastUnlockedB,
					// and levels 12 and above always pass. For example, lastUnlockedA 2 opens levels
					// 0, 1 and 2. paintMap applies the same test.
					if( GameConstants.slotMap[cursorRow][cursorCol] != -1 && ( GameConstants.slotMap[cursorRow][cursorCol] <= GameScreen.lastUnlockedA || GameConstants.slotMap[cursorRow][cursorCol] >= 6 )
							&& ( GameConstants.slotMap[cursorRow][cursorCol] <= GameScreen.lastUnlockedB || GameConstants.slotMap[cursorRow][cursorCol] >= 12 || GameConstants.slotMap[cursorRow][cursorCol] < 6 ) )
					{
						// Only the lower 16 bits of fields 15 and 16 are kept. The script then
						// plays with its first flag false, where continuing from state 0 passes
						// true.
						World.primaryValue = World.getField( World.worldSlot = GameConstants.slotMap[cursorRow][cursorCol] , 15 ) & 0xffff;
						World.secondaryValue = World.getField( World.worldSlot , 16 ) & 0xffff;
						final int textChunk;
						if( ( textChunk = World.getField( World.worldSlot , 18 ) ) != -1 )
						{
							StringTable.loadChunk( textChunk );
						}
						MessageBox.playScript( World.getField( World.worldSlot , 12 ) , false , true );
						return;
					}
					return;
				}
				if( Input.keyPressed( 524352 ) )
				{
					leaveState();
					setState( 0 );
					return;
				}
				if( Input.keyPressed( 513 ) )
				{
					// Up and down wrap the row within 0 to 5, and left and right wrap the column
					// the same way. One key is handled per tick.
					if( --cursorRow < 0 )
					{
						cursorRow = 5;
						return;
					}
				}
				else if( Input.keyPressed( 32770 ) )
				{
					if( ++cursorRow == 6 )
					{
						cursorRow = 0;
						return;
					}
				}
				else if( Input.keyPressed( 8200 ) )
				{
					if( ++cursorCol == 6 )
					{
						cursorCol = 0;
						return;
					}
				}
				else if( Input.keyPressed( 2052 ) && --cursorCol < 0 )
				{
					cursorCol = 5;
				}
				return;
	        
	        case 7:
	            // soundOn is brought back in step with soundSetting on every tick, so a temporary
	            // change elsewhere does not last in this screen.
	            GameScreen.soundOn = GameScreen.soundSetting;
	
	            if( Input.keyPressed( 4144 ) )
	            {
	                switch( SUB_MENU_IDS[selectedIndex] )
	                {
	                case 647:
	                    leaveState();
	                    setState( 1 );
	                    return;
	    
	                case 672:
	                    // Flips the effects flag and swaps labelsB[1] between 672 and 673. The
	                    // tone plays only when effects turn on. Clearing key 3 stops the same
	                    // press from acting again.
	                    if( GameScreen.effectsOn = !GameScreen.effectsOn )
	                        labelsB[1] = StringTable.getText( SUB_MENU_IDS[1], labelsB[1] );
	                    else
	                        labelsB[1] = StringTable.getText( SUB_MENU_IDS[1] + 1 , labelsB[1] );
	                    GameScreen.writeSaveBuffer();
	                    if( GameScreen.effectsOn )
	                        GameScreen.soundManager.playTone( 300 );
	                    Input.clearKey( 3 );
	                    return;
	    
	                case 674:
	                    // Flips both fields to the same value. Every state change also copies
	                    // soundSetting back into soundOn, so the two must stay equal here.
	                    GameScreen.soundSetting = ( GameScreen.soundOn = !GameScreen.soundOn );
	                    // labelsB[0] follows the sound flag, showing 674 when on and 675 when off.
	                    if( GameScreen.soundOn )
	                    {
	                    	labelsB[0] = StringTable.getText( SUB_MENU_IDS[0] , labelsB[0] );
	                    }
	                    else
	                    {
	                    	labelsB[0] = StringTable.getText( SUB_MENU_IDS[0] + 1 , labelsB[0] );
	                    }
	                    // Turning sound on restarts music handling and plays sound 16 after
	                    // stopping the music. Outside state 6 of GameScreen, the sound is stopped
	                    // as well. Turning it off only stops the sound.
	                    if( GameScreen.soundOn )
	                    {
	                        GameScreen.soundManager.setMusic( GameScreen.soundOn );
	                        if( GameScreen.gameState == 6 )
	                        {
	                            GameScreen.soundManager.stopMusic();
	                            GameScreen.soundManager.playSound( 16 );
	                        } else
	                        {
	                            GameScreen.soundManager.stopMusic();
	                            GameScreen.soundManager.stopSound();
	                            GameScreen.soundManager.playSound( 16 );
	                        }
	                    } else
	                    {
	                        GameScreen.soundManager.stopSound();
	                    }
	                    Input.clearKey( 3 );
	                    return;
	
	                case 676:
	                    GameScreen.hintsOn = !GameScreen.hintsOn;
	                    GameScreen.writeSaveBuffer();
	                    Cursor.arrowsShown = false;
	                    // Walks the eight tutorial tasks. Any entry whose first column is 1 is
	                    // zeroed in columns 0 and 2. For kinds 1 and 2 with column 7 set, the
	                    // actor it points to is removed as well.
	                    for( int idx = 0; idx < 8; idx++ )
	                    {
	                        if( TutorialTasks.tasks[idx][0] == 1 )
	                        {
	                            TutorialTasks.tasks[idx][0] = 0;
	                            TutorialTasks.tasks[idx][2] = 0;
	                            switch( TutorialTasks.tasks[idx][1] )
	                            {
	                            case 1:
	                            case 2:
	                                if( TutorialTasks.tasks[idx][7] != -1 )
	                                    World.remove( World.actorById( TutorialTasks.tasks[idx][7] ) );
	                                break;
	    
	                            default:
	                                break;
	                            }
	                        }
	                    }
	                    return;
	    
	                case 678:
	                    // Flips music, swaps labelsB[2] between 678 and 679, saves, and passes the
	                    // new flag to the sound manager.
	                    if( GameScreen.musicOn = !GameScreen.musicOn )
	                        labelsB[2] = StringTable.getText( SUB_MENU_IDS[2], labelsB[2] );
	                    else
	                        labelsB[2] = StringTable.getText( SUB_MENU_IDS[2] + 1, labelsB[2] );
	                    GameScreen.writeSaveBuffer();
	                    GameScreen.soundManager.setMusic( GameScreen.musicOn );
	                    return;
	    
	                case 680:
	                    // Entry 680 opens the state 20 confirmation only when GameScreen.gameState
	                    // is not 6. In that game state the row is not even reachable.
	                    if( GameScreen.gameState != 6 )
	                    {
	                        leaveState();
	                        setState( 20 );
	                    }
	                    break;

	                default:
	                    break;
	                }
	                return;
	            }
	            // Back goes to state 3 when GameScreen.gameState is 6, and to the main menu
	            // otherwise.
	            if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                if( GameScreen.gameState == 6 )
	                {
	                    setState( 3 );
	                    return;
	                }
	                setState( 0 );
	                return;
	            }
	            if( Input.keyPressed( 513 ) )
	            {
	                // With GameScreen.gameState 6, moving up onto row 3 (680) steps on to row 2.
	                // For example, up from row 0 wraps to 3 and then lands on 2.
	                if( --selectedIndex < 0 )
	                    selectedIndex = gridCount - 1;
	                if( GameScreen.gameState == 6 && SUB_MENU_IDS[selectedIndex] == 680 )
	                {
	                    selectedIndex--;
	                    return;
	                }
	            } else
	            if( Input.keyPressed( 32770 ) )
	            {
	                // Moving down onto row 3 under the same condition wraps straight to row 0.
	                selectedIndex = ( selectedIndex + 1 ) % gridCount;
	                if( GameScreen.gameState == 6 && SUB_MENU_IDS[selectedIndex] == 680 )
	                    selectedIndex = 0;
	            }
	            return;

	        case 8:
	        case 27:
	            MessageBox.update();
	            return;

	        case 9:
	            // Only two pages exist, so moving left or right flips between 0 and 1.
	            if( Input.keyPressed( 2052 ) )
	            {
	                if( --pageIndex < 0 )
	                {
	                    pageIndex = 1;
	                    return;
	                }
	            }
	            else if( Input.keyPressed( 8200 ) )
	            {
	                if( ++pageIndex > 1 )
	                {
	                    pageIndex = 0;
	                    return;
	                }
	            }
	            else if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                setState( 3 );
	            }
	            return;

	        case 13:
	            // Mask 32 writes the save buffer and exits the game. Back returns to the main
	            // menu.
	            if( Input.keyPressed( 32 ) )
	            {
	                GameScreen.writeSaveBuffer();
	                GameScreen.exitGame( true );
	                return;
	            }
	            if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                setState( 0 );
	                return;
	            }
	            break;
	
	        case 14:
	            // Scrolling uses keyHeld, so it repeats every tick in steps of 10 between 0 and
	            // 140. Back also uses keyHeld here.
	            if( Input.keyHeld( 32770 ) )
	            {
	                if( helpScroll < 140 )
	                {
	                    helpScroll += 10;
	                    return;
	                }
	            } else
	            if( Input.keyHeld( 513 ) )
	            {
	                if( helpScroll > 0 )
	                {
	                    helpScroll -= 10;
	                    return;
	                }
	            } else
	            if( Input.keyHeld( 524352 ) )
	            {
	                leaveState();
	                if( GameScreen.gameState == 6 )
	                {
	                    setState( 3 );
	                    return;
	                }
	                setState( 0 );
	            }
	            return;

	        case 17:
	            // Moves to the previous slot, wrapping to visibleSlots - 1, and keeps stepping
	            // past inactive slots. The search needs at least one active slot among the first
	            // visibleSlots to stop.
	            if( Input.keyPressed( 2052 ) )
	            {
	                if( --selectedSlot < 0 )
	                {
	                    selectedSlot = visibleSlots - 1;
	                }
	                while( !slots[selectedSlot].active )
	                {
	                    if( --selectedSlot < 0 )
	                    {
	                        selectedSlot = visibleSlots - 1;
	                    }
	                }
	            }
	            else if( Input.keyPressed( 8200 ) )
	            {
	                // Moves to the next slot and wraps to 0, again stepping past inactive slots.
	                if( ++selectedSlot >= visibleSlots )
	                {
	                    selectedSlot = 0;
	                }
	                while( !slots[selectedSlot].active )
	                {
	                    if( ++selectedSlot >= visibleSlots )
	                    {
	                        selectedSlot = 0;
	                    }
	                }
	            }
	            else if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                if( GameScreen.gameState == 6 )
	                {
	                    setState( 3 );
	                    return;
	                }
	                setState( 0 );
	            }
	            return;

	        case 18:
	        {
	            // With no text id set, or on the key mask 4144, the reveal is abandoned and the
	            // main menu takes over, or the abilities screen after a won level.
	            if( pendingId == -1 || Input.keyPressed( 4144 ) )
	            {
	                // After the switch, the code below still runs on this tick using pendingId.
	                // setState has reset pendingId to -1 by then.
	                leaveState();
	                setState( World.levelWon ? 24 : 0 );
	                GameScreen.continueLevel = -1;
	            }
	            // The text is fetched again each tick into scratch, because other code overwrites
	            // that buffer in between.
	            StringTable.getText( pendingId , scratch );
	            // reveal the text one character at a time, skipping spaces
	            if( caretPos < scratch.length() )
	            {
	                caretPos++;
	                // Any spaces after the newly revealed character are skipped at once, so each
	                // tick reveals a visible character.
	                while( scratch.charAt( caretPos ) == ' ' )
	                {
	                    caretPos++;
	                }
	            }
	            curPositions[0] = 0;
	            int idx;
	            // Copies each complete line of prevPositions whose end lies before the caret, then
	            // stores caretPos after them. For example, with prevPositions {2, 10, 25} and
	            // caretPos 12, curPositions becomes {1, 10, 12}.
	            for( idx = 1; caretPos > prevPositions[idx] && idx < prevPositions[0] + 1; idx++ )
	            {
	                curPositions[0] = (short) idx;
	                curPositions[idx] = prevPositions[idx];
	            }
	            curPositions[idx] = caretPos;
	            return;
	        }

	        case 19:
	            // Mask 32 hands over to GameScreen state 4. Back returns to state 3.
	            if( Input.keyPressed( 32 ) )
	            {
	                leaveState();
	                GameScreen.setState( 4 );
	                return;
	            }
	            if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                setState( 3 );
	            }
	            return;

	        case 20:
	            if( Input.keyPressed( 32 ) )
	            {
	                // Resetting lastUnlockedB to -1 makes every level from 6 to 11 fail the unlock
	                // test, while lastUnlockedA 0 keeps level 0 open.
	                GameScreen.lastUnlockedA = 0;
	                // Also clears the next level, the continue level, save slot 5 and both bonus
	                // bytes with the World mask. It saves before going back to state 7.
	                GameScreen.lastUnlockedB = -1;
	                GameScreen.nextLevel = 0;
	                GameScreen.saveSlot5 = 0;
	                GameScreen.continueLevel = -1;
	                GameScreen.bonusLow = 0;
	                GameScreen.bonusHigh = 0;
	                World.bonusMask = 0;
	                GameScreen.writeSaveBuffer();
	                leaveState();
	                setState( 7 );
	                return;
	            }
	            if( Input.keyPressed( 524352 ) )
	            {
	                leaveState();
	                setState( 7 );
	                return;
	            }
	            break;

	        case 21:
	        case 26:
	            if( Input.keyPressed( 32 ) )
	            {
	                // Starting a level resets the World and picks tipIndex from nextRandomRange(0,
	                // 20). It unloads sprites 0, 3 and 27, then moves GameScreen to state 4. This
	                // screen goes to commander choice with pendingSwitch raised.
	                World.reset();
	                GameScreen.levelActive = true;
	                GameScreen.spriteIndex = 0;
	                GameScreen.tipIndex = MathUtils.nextRandomRange( 0 , 20 );
	                SpriteBank.sprites[0].unload();
	                SpriteBank.sprites[3].unload();
	                SpriteBank.sprites[27].unload();
	                GameScreen.setState( 4 );
	                pendingSwitch = true;
	                setState( 25 );
	                return;
	            }
	            if( Input.keyPressed( 524352 ) )
	            {
	                // Back from state 26 returns to the map. Back from state 21 returns to state
	                // 3.
	                if( state == 26 )
	                {
	                    leaveState();
	                    setState( 6 );
	                    return;
	                }
	                leaveState();
	                setState( 3 );
	            }
	            return;

	        case 24:
	        {
	            frameTick += 3;
	            if( ( wave += 20 ) > 508 )
	            {
	                wave = 1;
	            }
	            // Side 1 works on bonusHigh and any other side on bonusLow. Each bit marks one
	            // bought ability.
	            byte bonus = GameScreen.bonusLow;
	            if( World.currentSide == 1 )
	            {
	                bonus = GameScreen.bonusHigh;
	            }
	            // Maps the cursor to a bit number. Column 0 uses bits 0 to 2 and column 1 rows 1
	            // and 2 use bits 3 and 4. Column 2 uses 5 to 7, so slotMode 2 with slotIndex 0
	            // gives 6 + 0 - 1 = 5.
	            slotCursor = slotMode * 3 + slotIndex - ( slotMode > 0 ? 1 : 0 );
	            // A byte of -1 has all eight slot bits set, so every slot is taken and the briefing
	            // of the level the win opened is started at once instead of waiting for input.
	            if( bonus == -1 && countdown == -1 )
	            {
	                // The briefing plays with secondaryValue taken from field 16 of the next
	                // level, which becomes the world slot.
	                World.secondaryValue = World.getField( World.worldSlot = GameScreen.nextLevel , 16 ) & 0xffff;
	                MessageBox.playScript( World.getField( World.worldSlot , 12 ) , false , true );
	                countdown = -1;
	            }
	            if( countdown == -1 )
	            {
	                if( !inputActive )
	                {
	                    // The confirm mask opens the detail view of the ability under the cursor.
	                    // Purchasing then happens from that view.
	                    if( Input.keyPressed( 4144 ) )
	                    {
	                        inputActive = true;
	                        return;
	                    }
	                    if( !Input.keyPressed( 513 ) && !Input.keyPressed( 32770 ) && !Input.keyPressed( 2052 ) && !Input.keyPressed( 8200 ) )
	                    {
	                        if( Input.keyPressed( 524352 ) )
	                        {
	                            return;
	                        }
	                    }
	                    else if( Input.keyPressed( 513 ) )
	                    {
	                        // Moving up lowers the row and restarts frameTick.
	                        if( slotIndex > 0 )
	                        {
	                            slotIndex--;
	                            frameTick = 0;
	                            // Moving up in mode 1 to index 0 would land on the slot that
	                            // collides with mode 0, so the mode is switched to 0 or 2 in the
	                            // same step, depending on attackCommander.
	                            if( slotMode == 1 && slotIndex == 0 )
	                            {
	                                if( !attackCommander )
	                                {
	                                    slotMode = 0;
	                                    return;
	                                }
	                                slotMode = 2;
	                                return;
	                            }
	                        }
	                    }
	                    else if( Input.keyPressed( 32770 ) )
	                    {
	                        // Moving down raises the row, with a limit of 2.
	                        if( slotIndex == 0 )
	                        {
	                            slotIndex++;
	                            frameTick = 0;
	                            return;
	                        }
	                        if( slotIndex == 1 )
	                        {
	                            slotIndex++;
	                            frameTick = 0;
	                            return;
	                        }
	                    }
	                    else if( Input.keyPressed( 2052 ) )
	                    {
	                        // Moving left from rows 1 and 2 lowers the column. From row 0, which
	                        // has no middle column, it jumps from column 2 straight to 0.
	                        if( slotIndex != 0 )
	                        {
	                            if( slotMode > 0 )
	                            {
	                                slotMode--;
	                                frameTick = 0;
	                                return;
	                            }
	                        }
	                        else if( slotMode == 2 )
	                        {
	                            slotMode = 0;
	                            frameTick = 0;
	                            return;
	                        }
	                    }
	                    else if( Input.keyPressed( 8200 ) )
	                    {
	                        // Moving right mirrors that. From row 0 it jumps from column 0 to
	                        // column 2, past the missing middle cell.
	                        if( slotIndex != 0 )
	                        {
	                            if( slotMode < 2 )
	                            {
	                                slotMode++;
	                                frameTick = 0;
	                                return;
	                            }
	                        }
	                        else if( slotMode == 0 )
	                        {
	                            slotMode = 2;
	                            frameTick = 0;
	                            return;
	                        }
	                    }
	                }
	                else if( Input.keyPressed( 32 ) )
	                {
	                    // Buying needs the slot's own bit to be clear and its prerequisite bit to
	                    // be set. Slot 3 needs bit 0x20 or bit 1. Slot 4 needs slot 3. Any other
	                    // slot above index 0 needs the slot just before it. The same test is
	                    // repeated in paintAbilities to show the prompt, and both copies must
	                    // change together.
	                    if( ( bonus & 1 << slotCursor ) == 0 && ( slotMode != 1 || ( slotIndex != 1 || ( bonus & 0x20 ) != 0 || ( bonus & 1 ) != 0 )
	                            && ( slotIndex != 2 || ( bonus & 1 << slotCursor - 1 ) != 0 ) )
	                            && ( slotMode == 1 || slotIndex <= 0 || ( bonus & 1 << slotCursor - 1 ) != 0 ) )
	                    {
	                        // The 28-tick countdown lets paintAbilities blink the bought slot
	                        // before the map returns.
	                        answered = true;
	                        countdown = 28;
	                        // Sets the bit of the bought slot. For example, buying slot 3 turns
	                        // bonus 0x01 into 0x09.
	                        final byte updated = (byte) ( bonus | 1 << slotCursor );
	                        if( World.currentSide == 1 )
	                        {
	                            GameScreen.bonusHigh = updated;
	                            // Side 1 bits go into the upper byte of World.bonusMask and the
	                            // other side's into the lower byte. The mask is only ORed, so bits
	                            // are never cleared here.
	                            World.bonusMask |= ( GameScreen.bonusHigh & 0xff ) << 8;
	                        }
	                        else
	                        {
	                            GameScreen.bonusLow = updated;
	                            World.bonusMask |= GameScreen.bonusLow & 0xff;
	                        }
	                        GameScreen.writeSaveBuffer();
	                        inputActive = false;
	                        return;
	                    }
	                }
	                else if( Input.keyPressed( 524352 ) )
	                {
	                    // Backing out of the detail view returns to the grid without buying
	                    // anything.
	                    inputActive = false;
	                    return;
	                }
	            }
	            else if( --countdown == 0 )
	            {
	                // Once the countdown ends, the map reopens.
	                leaveState();
	                setState( 6 );
	            }
	            return;
	        }

	        case 25:
	        {
	            final int noChoice;
	            // noChoice is 1 when field 19 is -1, which lets the player switch commanders. Any
	            // other value fixes the choice.
	            if( ( noChoice = World.getField( World.worldSlot , 19 ) == -1 ? 1 : 0 ) == 0 )
	            {
	                // pendingSwitch is raised just before this state is entered. On the first tick
	                // it applies the world's fixed choice once: a field value of 0 chooses the attack
	                // commander, and any other value the defence commander.
	                if( pendingSwitch )
	                {
	                    if( World.getField( World.worldSlot , 19 ) == 0 )
	                    {
	                        attackCommander = true;
	                    }
	                    else
	                    {
	                        attackCommander = false;
	                    }
	                    pendingSwitch = false;
	                }
	                // With a fixed choice, secondaryValue is refreshed every tick from field 16
	                // for attack and field 17 for defence.
	                if( attackCommander )
	                {
	                    World.secondaryValue = World.getField( World.worldSlot , 16 ) & 0xffff;
	                }
	                else
	                {
	                    World.secondaryValue = World.getField( World.worldSlot , 17 ) & 0xffff;
	                }
	            }
	            // This branch runs when no switch key is pressed or when the choice is fixed. It
	            // handles the back and confirm masks only.
	            if( !Input.keyPressed( 2052 ) && !Input.keyPressed( 8200 ) || noChoice == 0 )
	            {
	                if( Input.keyPressed( 524352 ) )
	                {
	                    leaveState();
	                    setState( 6 );
	                    return;
	                }
	                if( Input.keyPressed( 4144 ) )
	                {
	                    // Confirming stores field 15 as primaryValue and moves GameScreen to state
	                    // 8. It unloads sprite 24 when field 0 is 0 and sprite 21 otherwise, and
	                    // clears the countdown.
	                    World.primaryValue = World.getField( World.worldSlot , 15 ) & 0xffff;
	                    GameScreen.setState( 8 );
	                    if( World.getField( World.worldSlot , 0 ) == 0 )
	                    {
	                        SpriteBank.sprites[24].unload();
	                    }
	                    else
	                    {
	                        SpriteBank.sprites[21].unload();
	                    }
	                    countdown = -1;
	                }
	                return;
	            }
	            // A switch key flips the commander and reloads secondaryValue from the matching
	            // field.
	            if( attackCommander = !attackCommander )
	            {
	                World.secondaryValue = World.getField( World.worldSlot , 16 ) & 0xffff;
	                return;
	            }
	            World.secondaryValue = World.getField( World.worldSlot , 17 ) & 0xffff;
	            return;
	        }
	        
	        default:
	            return;
		}
	}
	
    /**
     * Draws the current state. Most screens use the shared scratch buffer and line table, so they
     * depend on nothing kept from an earlier frame.
     */
    public static void paint( final Graphics canvas )
	{
		System.out.println( "-------_state:" + state );
		
		switch( state )
		{
			case 0:
			{
				// The row mask keeps every entry. -3 clears bit 1 only, which hides entry 703 at
				// index 1 while the continue store is hidden.
				int mask = -1;
				if( StringTable.isHidden( GameScreen.continueStoreId ) )
				{
					mask = -3;
				}
				// The menu is drawn slideOffset pixels below its resting height, which is
				// levelSelectY + 30.
				drawMainMenu( canvas , true , (byte) 17 , (short) 0 , GameScreen.levelSelectY + slideOffset + 30 , 0 , mask , 3 , 1 );
				Squad.drawIcon( 21 , true , 1 , false , 0 );
				Squad.drawIcon( 19 , false , 1 , false , 0 );
				arrowFrames[0] = 13;
				arrowFrames[1] = 14;
				arrowFrames[2] = 15;
				arrowFrames[3] = 16;
				if( Input.keyHeld( 513 ) )
				{
					arrowFrames[0] = 92;
				}
				if( Input.keyHeld( 32770 ) )
				{
					arrowFrames[1] = 93;
				}
				if( Input.keyHeld( 2052 ) )
				{
					arrowFrames[2] = 94;
				}
				if( Input.keyHeld( 8200 ) )
				{
					arrowFrames[3] = 95;
				}
				// Painting the main menu resets World.currentSide to 0, so menus drawn afterwards use the
				// default frame colours.
				World.currentSide = 0;
				return;
			}
				
			case 1:
				if( GameScreen.gameState == 6 )
				{
					paintMenu( canvas , true );
					return;
				}
				paintLanguageList( canvas );
				return;
			
			case 2:
				// The title is only drawn while it is still playing. handleInput leaves the state
				// right after it ends.
				if( titleScreen.isPlaying() )
				{
					titleScreen.render( canvas );
				}
				return;
			
			case 3:
				paintMenu( canvas , false );
				return;
				
			case 4:
				return;
				
			case 5:
				// Draws text 665 centred near the top, with label 655 as the right-hand label and
				// label 3 as the other.
				TextRenderer.drawString( scratch = StringTable.getText( 665 , scratch ) , GameScreen.screenWidth >> 1 , 35 , 1 );
				Squad.drawLabel( StringTable.getText( 655 , scratch ) , true , 1 , false , false , 0 );
				Squad.drawLabel( StringTable.getText( 3 , scratch ) , false , 1 , false , false , 0 );
				return;

			case 6:
				paintMap( canvas );
				return;
				
			case 7:
			{
				// Inside GameScreen state 6 the options use the boxed list of paintMenu. Outside
				// it, the rows are drawn right-aligned on the background.
				if( GameScreen.gameState == 6 )
				{
					paintMenu( canvas , true );
					return;
				}
				int textY = GameScreen.screenHeight >> 1;
				int textX = GameScreen.screenWidth - 20;
				int anchor = 24;
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				// Row height is measured in style 0 and then the style goes back to 1. That height
				// spaces the rows outside GameScreen state 6.
				final int rowHeight = TextRenderer.lineHeight();
				TextRenderer.setStyle( GameScreen.textStyles[1] );
				if( GameScreen.gameState != 6 )
				{
					drawBackground();
				}
				else
				{
					clearScreen( canvas );
					// The box height covers two rows of line height plus 4, plus 15 pixels, and
					// one extra line for any language above 0.
					int boxHeight = 15 + ( SUB_MENU_IDS.length - 2 ) * ( TextRenderer.lineHeight() + 4 );
					if( GameScreen.language > 0 )
					{
						boxHeight += TextRenderer.lineHeight();
					}
					final int boxX = GameScreen.screenWidth - widthA >> 1;
					textY = GameScreen.screenHeight - boxHeight >> 1;
					anchor = 1;
					canvas.setColor( 2097152 );
					canvas.fillRect( boxX , textY , widthA , boxHeight );
					canvas.setColor( 10485760 );
					canvas.drawRect( boxX , textY , widthA , boxHeight );
					textX = GameScreen.screenWidth >> 1;
					textY += 15;
				}
				System.out.println( "-----_menuIndex:" + selectedIndex );
				canvas.setColor( 16777215 );
				canvas.drawRect( 222 , 119 + selectedIndex * 12 , 84 , 11 );
				// The selected row is drawn in style 0 and the others in style 1. The same test
				// repeats for each of the four rows.
				if( selectedIndex == 0 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[0] );
				}
				else
				{
					TextRenderer.setStyle( GameScreen.textStyles[1] );
				}
				if( GameScreen.soundOn )
				{
					StringTable.getText( SUB_MENU_IDS[0] , scratch );
				}
				else
				{
					StringTable.getText( SUB_MENU_IDS[0] + 1 , scratch );
				}
				TextRenderer.drawString( scratch , textX , textY , anchor );
				final int secondY;
				if( GameScreen.gameState == 6 )
				{
					secondY = textY + ( 4 + TextRenderer.lineHeight() );
				}
				else
				{
					secondY = textY + rowHeight;
				}
				if( selectedIndex == 1 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[0] );
				}
				else
				{
					TextRenderer.setStyle( GameScreen.textStyles[1] );
				}
				if( GameScreen.effectsOn )
				{
					StringTable.getText( SUB_MENU_IDS[1] , scratch );
				}
				else
				{
					StringTable.getText( SUB_MENU_IDS[1] + 1 , scratch );
				}
				TextRenderer.drawString( scratch , textX , secondY , anchor );
				final int thirdY;
				if( GameScreen.gameState == 6 )
				{
					thirdY = secondY + ( 4 + TextRenderer.lineHeight() );
				}
				else
				{
					thirdY = secondY + rowHeight;
				}
				if( selectedIndex == 2 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[0] );
				}
				else
				{
					TextRenderer.setStyle( GameScreen.textStyles[1] );
				}
				if( GameScreen.musicOn )
				{
					StringTable.getText( SUB_MENU_IDS[2] , scratch );
				}
				else
				{
					StringTable.getText( SUB_MENU_IDS[2] + 1 , scratch );
				}
				int wrapWidth = textX;
				if( GameScreen.gameState == 6 )
				{
					wrapWidth = GameScreen.screenWidth;
				}
				// The music label may wrap into several lines. It is drawn as lines only when
				// there is more than one.
				if( ( scratchWidths = TextRenderer.wrapText( scratch , scratchWidths , wrapWidth , (short) 124 ) )[0] > 1 )
				{
					TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , textX , thirdY , anchor );
				}
				else
				{
					TextRenderer.drawString( scratch , textX , thirdY , anchor );
				}
				final int fourthY;
				if( GameScreen.gameState == 6 )
				{
					// The next row moves down by one row height per wrapped line. For example, a
					// two-line label with a 12-pixel row height moves it 24 pixels.
					fourthY = thirdY + ( 4 + TextRenderer.lineHeight() ) * scratchWidths[0];
				}
				else
				{
					fourthY = thirdY + rowHeight * scratchWidths[0];
				}
				// Row 3 (680) is only drawn outside GameScreen state 6, which matches input
				// skipping that row there.
				if( GameScreen.gameState != 6 )
				{
					if( selectedIndex == 3 )
					{
						TextRenderer.setStyle( GameScreen.textStyles[0] );
					}
					else
					{
						TextRenderer.setStyle( GameScreen.textStyles[1] );
					}
					StringTable.getText( SUB_MENU_IDS[3] , scratch );
					TextRenderer.drawString( scratch , textX , fourthY , anchor );
				}
				if( GameScreen.gameState != 6 )
				{
					Squad.drawIcon( 21 , true , 1 , false , 0 );
				}
				else if( selectedIndex != 3 )
				{
					Squad.drawIcon( 21 , true , 1 , false , 0 );
				}
				Squad.drawIcon( 17 , false , 1 , false , 0 );
				if( GameScreen.gameState != 6 )
				{
					scratch = StringTable.getText( 650 , scratch );
					TextRenderer.setStyle( GameScreen.textStyles[0] );
					TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , 115 , 1 );
					return;
				}
				scratch = StringTable.getText( 650 , scratch );
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 3 , 1 );
				return;
			}
			
			case 8:
			case 27:
				MessageBox.render( canvas );
				return;
				
			case 9:
				paintObjectives( canvas );
				return;
				
			case 13:
				drawBackground();
				scratch = StringTable.getText( 16 , scratch );
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 1 , 1 );
				Squad.drawIcon( 17 , false , 1 , false , 0 );
				Squad.drawIcon( 21 , true , 1 , false , 0 );
				return;
				
			case 14:
			{
				// The help text wraps at 165 pixels on portrait screens and 210 on landscape ones.
				final int width = ( GameScreen.screenHeight > GameScreen.screenWidth ) ? 165 : 210;
				TextRenderer.setStyle( GameScreen.textStyles[1] );
				String version;
				try
				{ 
					// Reads the MIDlet-Version application attribute. Any failure leaves an empty
					// string, which is passed into the help text through format.
					version = MidletAttributes.get( "MIDlet-Version" ).trim(); 
				} 
				catch( Exception ignored )
				{
					version = "";
				}
				final TextBuffer formatted;
				TextRenderer.wrapText( formatted = helpText.format( version ) , wrapLines , width , (short) 124 );
				final short lineCount = wrapLines[0];
				// The text is clipped to a band 25 pixels from the top and bottom, and scrolled up
				// by helpScroll.
				canvas.setClip( 0 , 25 , GameScreen.screenWidth , GameScreen.screenHeight - 25 - 25 );
				TextRenderer.drawLines( formatted , wrapLines , 1 , lineCount , 20 , 35 - helpScroll , 20 );
				canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
				// The measured height is kept for the scroll checks here and in state 5.
				helpTextHeight = lineCount * TextRenderer.lineHeight();
				scratch = StringTable.getText( 652 , scratch );
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , 8 , 17 );
				TextRenderer.setStyle( GameScreen.textStyles[1] );
				System.out.println( "-----------_headHelp:" + helpScroll );
				// The upper arrow shows once the text has scrolled. Frame 1 shows while its key is
				// held and frame 3 otherwise.
				if( helpScroll > 0 )
				{
					final int frame;
					if( Input.keyHeld( 513 ) )
					{
						frame = 1;
					}
					else
					{
						frame = 3;
					}
					SpriteBank.sprites[1].draw( frame , GameScreen.screenWidth - 30 , 16 , 0 );
				}
				// The lower arrow shows while text remains below the view and the scroll has not
				// reached 140.
				if( helpTextHeight - helpScroll > GameScreen.screenHeight - 20 - 18 && helpScroll < 140 )
				{
					final int frame;
					if( Input.keyHeld( 32770 ) )
					{
						frame = 0;
					}
					else
					{
						frame = 2;
					}
					SpriteBank.sprites[1].draw( frame , GameScreen.screenWidth - 30 , GameScreen.screenHeight - 18 , 0 );
				}
				Squad.drawIcon( 17 , false , 1 , false , 0 );
				return;
			}
			
			case 17:
			{
				MathUtils.dimRect( canvas , 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
				if( GameScreen.gameState == 6 )
				{
					clearScreen( canvas );
					MathUtils.dimRect( canvas , 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
				}
				// Draws only the active slots whose id equals selectedSlot, with the side arrows
				// and back icon drawn over them.
				drawPage( canvas , selectedSlot , true );
				SpriteBank.sprites[42].draw( 17 , 0 , GameScreen.screenHeight / 2 - 11 , 0 );
				SpriteBank.sprites[42].draw( 17 , GameScreen.screenWidth , GameScreen.screenHeight / 2 - 11 , 1 );
				Squad.drawIcon( 17 , false , 1 , false , 0 );
				return;
			}
			
			case 18:
				drawBackground();
				StringTable.getText( pendingId , scratch );
				// Draws the lines revealed so far from curPositions, centred on the screen.
				TextRenderer.drawLines( scratch , curPositions , 1 , curPositions[0] , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 1 , 3 );
				Squad.drawLabel( StringTable.getText( 5 , scratch ) , true , 1 , false , false , 0 );
				return;
			
			case 19:
				clearScreen( canvas );
				// The text is wrapped again every frame into the shared line table, because other
				// draws overwrite it.
				TextRenderer.wrapText( scratch = StringTable.getText( 692 , scratch ) , scratchWidths , GameScreen.screenWidth - 5 , (short) 124 );
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 1 , 3 );
				SpriteBank.sprites[42].drawAnchored( 23 , 0 , GameScreen.screenHeight - 20 , 0 , 0 );
				Squad.drawIcon( 19 , false , 1 , false , 0 );
				Squad.drawIcon( 21 , true , 1 , false , 0 );
				return;
				
			case 20:
				drawBackground();
				scratch = StringTable.getText( 681 , scratch );
				TextRenderer.setStyle( GameScreen.textStyles[1] );
				// Text 681 wraps at the full screen width and is drawn centred.
				scratchWidths = TextRenderer.wrapText( scratch , scratchWidths , GameScreen.screenWidth , (short) 124 );
				TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 1 , 3 );
				Squad.drawIcon( 17 , false , 1 , false , 0 );
				Squad.drawIcon( 21 , true , 1 , false , 0 );
				return;
				
			case 21:
			case 26:
				clearScreen( canvas );
				if( state == 26 )
				{
					scratch = StringTable.getText( 656 , scratch );
				}
				else
				{
					scratch = StringTable.getText( 655 , scratch );
				}
				// The text is rewrapped each frame for the same reason as in state 19.
				TextRenderer.wrapText( scratch , scratchWidths , GameScreen.screenWidth - 5 , (short) 124 );
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , GameScreen.screenWidth >> 1 , GameScreen.screenHeight >> 1 , 3 );
				Squad.drawIcon( 19 , false , 1 , false , 0 );
				Squad.drawIcon( 21 , true , 1 , false , 0 );
				return;
				
			case 24:
				paintAbilities( canvas );
				return;
				
			case 25:
				paintCommanderChoice( canvas );
				return;

			default:
				return;
		}
	}

    public static void seedRandom()
	{
		// Seeds the shared random generator from the current time, but only while showTimer is
		// set.
		if( !showTimer )
		{
			return;
		}
		MathUtils.setSeed( System.currentTimeMillis() );
    }
    
    public static void drawBackground()
	{
		// Language 1 uses frame 2 of sprite 51 and every other language uses frame 1.
		if( GameScreen.language == 1 )
		{
			SpriteBank.sprites[51].draw( 2 , 0 , 0 , 0 );
			return;
		}
		SpriteBank.sprites[51].draw( 1 , 0 , 0 , 0 );
	}
    
    /**
     * Lists the language names centred on the screen, drawing the selected one in style 0. Inside
     * GameScreen state 6, it draws a dimmed screen and a framed box first.
     */
    private static void paintLanguageList( final Graphics canvas )
	{
		if( GameScreen.gameState != 6 )
		{
			drawBackground();
		}
		else
		{
			MathUtils.dimRect( canvas , 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			final int length = SUB_MENU_IDS.length;
			// The box is tall enough for twice the SUB_MENU_IDS count plus one line.
			final int boxHeight = ( ( length << 1 ) + 1 ) * TextRenderer.lineHeight();
			final int boxX = GameScreen.screenWidth - widthA >> 1;
			final int boxY = GameScreen.screenHeight - boxHeight >> 1;
			canvas.setColor( 2097152 );
			canvas.fillRect( boxX , boxY , widthA , boxHeight );
			canvas.setColor( 10485760 );
			canvas.drawRect( boxX , boxY , widthA , boxHeight );
		}
		TextRenderer.setStyle( GameScreen.textStyles[1] );
		final int rowHeight = TextRenderer.lineHeight();
		// Starts half the list's height above the centre. For example, a 200-pixel screen with 5
		// languages of 12 pixels starts at 70, and each name is drawn 30 pixels lower.
		int y = ( GameScreen.screenHeight >> 1 ) - ( rowHeight * languageCount >> 1 );
		for( int cnt = 0; cnt < languageCount; ++cnt )
		{
			StringTable.getLanguageText( cnt , 0 , scratch );
			if( cnt == selectedIndex )
			{
				TextRenderer.setStyle( GameScreen.textStyles[0] );
				TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , y + 30 , 17 );
				TextRenderer.setStyle( GameScreen.textStyles[1] );
			}
			else
			{
				TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , y + 30 , 1 );
			}
			y += rowHeight;
		}
		if( GameScreen.gameState != 6 )
		{
			Squad.drawIcon( 17 , false , 1 , false , 0 );
			Squad.drawIcon( 21 , true , 1 , false , 0 );
			return;
		}
		// Inside GameScreen state 6, text labels 6 and 4 replace the two corner icons.
		Squad.drawLabel( StringTable.getText( 6 , GameScreen.textBuffer ) , true , 1 , true , true , 0 );
		Squad.drawLabel( StringTable.getText( 4 , GameScreen.textBuffer ) , false , 1 , true , true , 0 );
    }

    /**
     * Draws a framed, centred list and a titled header box. options selects the language list in
     * state 1 or the options list, and false selects the ITEM_IDS list. Labels come from the
     * caches filled by setState(3).
     */
    private static void paintMenu( final Graphics canvas , final boolean options )
	{
		clearScreen( canvas );
		TextRenderer.setStyle( GameScreen.textStyles[1] );
		int itemTotal;
		final int boxWidth;
		if( options )
		{
			if( state == 1 )
			{
				itemTotal = languageCount;
				boxWidth = widthB;
			}
			else
			{
				itemTotal = gridCount;
				// Inside GameScreen state 6 the options box is sized for one row fewer, leaving
				// out row 3 (680).
				if( GameScreen.gameState == 6 )
				{
					itemTotal--;
				}
				boxWidth = widthC;
			}
		}
		else
		{
			itemTotal = listCount;
			boxWidth = widthA;
		}
		final int boxX = GameScreen.screenWidth - boxWidth >> 1;
		// Centres the rows vertically. For example, 6 items of 12-pixel lines on a 240-pixel
		// screen give (240 - 96) >> 1 = 72.
		int y = GameScreen.screenHeight - itemTotal * ( TextRenderer.lineHeight() + 4 ) >> 1;
		MathUtils.dimRect( canvas , boxX , y - 15 , boxWidth , ( TextRenderer.lineHeight() + 4 ) * itemTotal + 30 );
		// nested frame rings, outermost first
		for( int ring = GameConstants.frameColors.length - 1; ring >= 0; ring-- )
		{
			// Side 0 takes the frame colours in reverse ring order. Other sides use
			// altFrameColors, and ring 0 takes entry length - 3.
			if( World.currentSide == 0 )
			{
				canvas.setColor( GameConstants.frameColors[GameConstants.frameColors.length - ring - 1] );
			}
			else if( ring == 0 )
			{
				canvas.setColor( GameConstants.altFrameColors[GameConstants.frameColors.length - 3] );
			}
			else
			{
				canvas.setColor( GameConstants.altFrameColors[GameConstants.frameColors.length - ring - 1] );
			}
			// Each ring sits ring pixels outside the box. The outermost ring is drawn twice, the
			// second copy shifted 2 pixels down and right.
			if( ring == GameConstants.frameColors.length - 1 )
			{
				canvas.drawRect( boxX - ring , y - 15 - ring , boxWidth + ( ring << 1 ) - 2 , ( TextRenderer.lineHeight() + 4 ) * itemTotal + 2 * ( ring + 15 ) - 2 );
				canvas.drawRect( boxX - ring + 2 , y - 15 - ring + 2 , boxWidth + ( ring << 1 ) - 2 , ( TextRenderer.lineHeight() + 4 ) * itemTotal + 2 * ( ring + 15 ) - 2 );
			}
			else
			{
				canvas.drawRect( boxX - ring , y - 15 - ring , boxWidth + ( ring << 1 ) , ( TextRenderer.lineHeight() + 4 ) * itemTotal + 2 * ( ring + 15 ) );
			}
		}
		// Restores the row count for the options loop. Inside GameScreen state 6 the loop then
		// reaches row 3, which the test below skips.
		if( options && state != 1 )
		{
			itemTotal++;
		}
		for( int idx = 0; idx < itemTotal; idx++ )
		{
			if( !options || GameScreen.gameState != 6 || idx != 3 || state == 1 )
			{
				// The selected row gets a white outline the width of the box.
				if( idx == selectedIndex )
				{
					canvas.setColor( 16777215 );
					canvas.drawRect( boxX + 1 , y - 3 , boxWidth - 2 , TextRenderer.lineHeight() + 4 );
					TextRenderer.setStyle( GameScreen.textStyles[1] );
					if( options )
					{
						if( state == 1 )
						{
							StringTable.getLanguageText( idx , 0 , scratch );
							TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , y , 1 );
						}
						else
						{
							TextRenderer.drawString( labelsB[idx] , GameScreen.screenWidth >> 1 , y , 1 );
						}
					}
					else
					{
						TextRenderer.drawString( labelsA[idx] , GameScreen.screenWidth >> 1 , y , 1 );
					}
					if( World.currentSide == 0 )
					{
						TextRenderer.setStyle( GameScreen.textStyles[1] );
					}
					else
					{
						TextRenderer.setStyle( GameScreen.textStyles[1] );
					}
				}
				else if( options )
				{
					if( state == 1 )
					{
						StringTable.getLanguageText( idx , 0 , scratch );
						TextRenderer.drawString( scratch , GameScreen.screenWidth >> 1 , y , 1 );
					}
					else
					{
						TextRenderer.drawString( labelsB[idx] , GameScreen.screenWidth >> 1 , y , 1 );
					}
				}
				else
				{
					TextRenderer.drawString( labelsA[idx] , GameScreen.screenWidth >> 1 , y , 1 );
				}
				y += TextRenderer.lineHeight() + 4;
			}
		}
		SpriteBank.sprites[13].draw( 138 , 0 , 4 , 0 );
		if( options )
		{
			if( state == 1 )
			{
				scratch = StringTable.getText( 647 , scratch );
			}
			else
			{
				scratch = StringTable.getText( 650 , scratch );
			}
		}
		else
		{
			scratch = StringTable.getText( 693 , scratch );
		}
		// The header text wraps at 105 pixels. Its box height is the line count times the line
		// height plus 4.
		scratchWidths = TextRenderer.wrapText( scratch , scratchWidths , 105 , (short) 124 );
		canvas.setClip( 30 , 11 , 109 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
		// Fills the header with 17-pixel tiles, 7 across, clipped to 109 pixels wide. Edges of
		// frame 142 every 6 pixels and corners of frame 143 follow.
		for( int col = 0; col < 7; col++ )
		{
			for( int row = 0; row < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 17 + 1; row++ )
			{
				SpriteBank.sprites[13].draw( 137 , 30 + col * 17 , 11 + row * 17 , 0 );
			}
		}
		canvas.setClip( 30 , 9 , 109 , TextRenderer.lineHeight() * scratchWidths[0] + 4 + 4 );
		for( int col = -1; col < 20; col++ )
		{
			SpriteBank.sprites[13].draw( 142 , 30 + col * 6 , 9 , 0 );
			SpriteBank.sprites[13].draw( 142 , 30 + col * 6 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
		}
		canvas.setClip( 28 , 11 , 113 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
		for( int row = -1; row < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 6 + 2; row++ )
		{
			SpriteBank.sprites[13].draw( 142 , 28 , 11 + row * 6 , 7 );
			SpriteBank.sprites[13].draw( 142 , 141 , 11 + row * 6 , 4 );
		}
		canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		SpriteBank.sprites[13].draw( 143 , 30 , 9 , 1 );
		SpriteBank.sprites[13].draw( 143 , 28 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) , 6 );
		SpriteBank.sprites[13].draw( 143 , 139 , 9 , 0 );
		SpriteBank.sprites[13].draw( 143 , 139 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
		TextRenderer.setStyle( GameScreen.textStyles[1] );
		// The header lines are drawn centred on x 84, inside the tiled box.
		TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 84 , 13 , 1 );
		Squad.drawIcon( 19 , false , 1 , false , 0 );
		Squad.drawIcon( 21 , true , 1 , false , 0 );
    }

    /**
     * Lists the objectives on page pageIndex, up to 10, each below the one before. It uses its own
     * buffers instead of scratch.
     */
    private static void paintObjectives( final Graphics canvas )
	{
		MathUtils.dimRect( canvas , 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		clearScreen( canvas );
		MathUtils.dimRect( canvas , 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		int y = 20;
		short[] lineWidths = new short[25];
		TextBuffer text = new TextBuffer( "" );
		final int page;
		if( pageIndex == 0 )
		{
			GameScreen.drawString( 659 , 30 , 3 , GameScreen.textStyles[0] );
			page = 0;
		}
		else
		{
			GameScreen.drawString( 660 , 30 , 3 , GameScreen.textStyles[0] );
			page = 1;
		}
		for( int idx = 0; idx < 10; idx++ )
		{
			final int textId;
			// An objective is shown when it exists, its field 8 equals the page and its field 1
			// text id is not negative.
			if( Objectives.exists( idx ) && Objectives.getField( idx , 8 ) == page && ( textId = Objectives.getField( idx , 1 ) ) >= 0 )
			{
				text = StringTable.getText( textId , text );
				GameScreen.drawString( textId , y + 40 , 17 , GameScreen.textStyles[1] );
				// Wrapping at 290 pixels only measures the height. The next objective starts the
				// line count times the line height, plus 15, further down.
				lineWidths = TextRenderer.wrapText( StringTable.getText( textId , text ) , lineWidths , 290 , (short) 124 );
				y += TextRenderer.lineHeight() * lineWidths[0] + 15;
			}
		}
		SpriteBank.sprites[42].draw( 17 , 0 , GameScreen.screenHeight / 2 - 11 , 0 );
		SpriteBank.sprites[42].draw( 17 , GameScreen.screenWidth , GameScreen.screenHeight / 2 - 11 , 1 );
		Squad.drawIcon( 17 , false , 1 , false , 0 );
    }

    /**
     * Draws up to three rows of the main menu table, starting at firstVisible and skipping rows
     * whose mask bit is clear. It returns the height used. Only canvas, top and mask change the
     * result.
     */
    private static int drawMainMenu( final Graphics canvas , final boolean flag , final byte anchor , final short padding , final int top , final int left , final int mask , final int rows , final int spacing )
	{
		final int length = menuTables[0].length;
		int y = top;
		final int centerX = GameScreen.screenWidth >> 1;
		drawBackground();
		int shown = 0;
		int idx;
		for( idx = firstVisible; idx < length && shown < 3; idx++ )
		{
			if( ( mask & 1 << idx ) != 0 )
			{
				shown++;
				// The selected row uses style 3 once the slide is over and timeout % 2 is below 1.
				// That holds for -1 and even counts, so the row blinks on odd counts.
				if( idx == selectedIndex && slideOffset == 0 && timeout % 2 < 1 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[3] );
				}
				else if( idx != selectedIndex - 1 && idx != selectedIndex + 1 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[1] );
				}
				else
				{
					TextRenderer.setStyle( GameScreen.textStyles[1] );
				}
				// Entry 646 shows text 649 once lastUnlockedA is above 0, but it keeps its id 646
				// for dispatch.
				if( menuTables[0][idx] == 646 && GameScreen.lastUnlockedA > 0 )
				{
					StringTable.getText( 649 , scratch );
				}
				else
				{
					StringTable.getText( menuTables[0][idx] , scratch );
				}
				// Entry 648 is drawn in style 2 with the red colour value, and every other entry
				// in green.
				if( menuTables[0][idx] == 648 )
				{
					TextRenderer.setStyle( GameScreen.textStyles[2] );
					TextRenderer.setColor( 16711680 );
				}
				else
				{
					TextRenderer.setColor( 65280 );
				}
				if( idx == selectedIndex && slideOffset == 0 )
				{
					// The selected row wraps at twice the distance from the centre to the right
					// edge. With a 240-pixel screen that is 240.
					final int wrapWidth = GameScreen.screenWidth - centerX << 1;
					scratchWidths = TextRenderer.wrapText( scratch , scratchWidths , wrapWidth , (short) 124 );
				}
				if( state == 0 )
				{
					if( ( mask & 1 << idx ) != 0 )
					{
						if( idx == selectedIndex && slideOffset == 0 )
						{
							// A selected label that wraps is drawn as lines without its highlight
							// bar. A one-line label gets paintHighlight behind it.
							if( scratchWidths[0] > 1 )
							{
								TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , centerX , y , 17 );
							}
							else
							{
								paintHighlight( canvas , centerX , y );
								TextRenderer.drawString( scratch , centerX , y + 2 , 17 );
							}
						}
						else
						{
							paintBar( canvas , centerX , y );
							TextRenderer.drawString( scratch , centerX , y + 2 , 17 );
						}
						// In state 0 the rows are spaced by the easing rowOffset. Other states use
						// a fixed 32.
						y += rowOffset;
					}
				}
				else
				{
					if( idx == selectedIndex && slideOffset == 0 )
					{
						if( scratchWidths[0] > 1 )
						{
							TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , centerX , y , 17 );
						}
						else
						{
							paintHighlight( canvas , centerX , y );
							TextRenderer.drawString( scratch , centerX , y , 17 );
						}
					}
					else
					{
						paintBar( canvas , centerX , y );
						TextRenderer.drawString( scratch , centerX , y , 17 );
					}
					if( ( mask & 1 << idx ) == 0 )
					{
						TextRenderer.stringWidth( scratch );
					}
					y += 32;
				}
			}
		}
		// An arrow is drawn above when rows are scrolled off the top, and one below when the loop
		// stopped before the end of the table.
		if( firstVisible > 0 )
		{
			SpriteBank.sprites[1].draw( 3 , GameScreen.screenWidth >> 1 , top - 12 , 0 );
		}
		if( idx < length )
		{
			SpriteBank.sprites[1].draw( 2 , GameScreen.screenWidth >> 1 , y , 0 );
		}
		return y - top;
    }

    /**
     * Tiles frame 155 of sprite 13 across the width in 17-pixel steps. A last tile is placed flush
     * at width - 17 to cover the end. For width 40, tiles land at 0, 17 and 23.
     */
    public static void drawStrip( final int width , final int unusedX , final int unusedY , final int y )
	{
		final Sprite strip = SpriteBank.sprites[13];
		for( int x = 0; x + 17 < width; x += 17 )
		{
			strip.draw( 155 , x , y , 0 );
		}
		strip.draw( 155 , width - 17 , y , 0 );
    }

    /**
     * Fills the whole screen with colour 0.
     */
    public static void clearScreen( final Graphics canvas )
	{
		canvas.setColor( 0 );
		canvas.fillRect( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
    }
    
    /**
     * Draws the level map with the name and description of the cell under the cursor. It then
     * draws each open level's marker and the cursor. The 6 by 6 grid splits screenWidth - 100 into
     * six columns starting at x 50, with 16-pixel rows from y 60.
     */
    private static void paintMap( final Graphics canvas )
	{
		Sprite.prepare( canvas );
		TextRenderer.begin( canvas );
		final Sprite mapSprite = SpriteBank.sprites[19];
		canvas.setColor( 932756 );
		canvas.fillRect( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		mapSprite.draw( 0 , 0 , 0 , 0 );
		final byte level = GameConstants.slotMap[cursorRow][cursorCol];
		final TextBuffer titleBuf = new TextBuffer( "" );
		final TextBuffer nameBuf = new TextBuffer( "" );
		final TextBuffer descriptionBuf = new TextBuffer( "" );
		final TextBuffer title = StringTable.getText( 883 , titleBuf );
		final TextBuffer name;
		final TextBuffer description;
		// Levels below 6 show their name and description up to lastUnlockedA, and levels 6 to 11
		// up to lastUnlockedB. Any other cell shows texts 885 and 886 and is dimmed.
		if( level != -1 && ( level <= GameScreen.lastUnlockedA && level < 6 || level <= GameScreen.lastUnlockedB && level < 12 && level >= 6 ) )
		{
			World.getField( level , 0 );
			// The name text id is the level plus 153 and the description id the level plus 124.
			// For example, level 2 uses 155 and 126.
			name = StringTable.getText( level + 153 , nameBuf );
			description = StringTable.getText( level + 124 , descriptionBuf );
		}
		else
		{
			name = StringTable.getText( 885 , nameBuf );
			description = StringTable.getText( 886 , descriptionBuf );
			// The dimmed square sits centred in its column. With a 240-pixel screen, column 2
			// starts at 50 + 280 / 6 = 96, plus (23 - 16) / 2 = 3.
			MathUtils.dimRect( canvas , 50 + cursorCol * ( GameScreen.screenWidth - 100 ) / 6 + ( ( GameScreen.screenWidth - 100 ) / 6 - 16 ) / 2 , 60 + ( cursorRow << 4 ) , 16 , 16 );
		}
		SpriteBank.sprites[13].draw( 105 , 0 , 0 , 0 );
		TextRenderer.setStyle( GameScreen.textStyles[1] );
		TextRenderer.wrapText( title , wrapLines , 95 , (short) 124 );
		titleLineCount = wrapLines[0];
		// Spacing is tightened by 4 for the title only and set back to 0 right after.
		TextRenderer.setSpacing( -4 );
		TextRenderer.drawLines( title , wrapLines , 1 , titleLineCount , 36 , 16 , 3 );
		TextRenderer.setSpacing( 0 );
		TextRenderer.drawString( name , 70 , 33 , 3 );
		if( description.length() > 0 )
		{
			TextRenderer.setStyle( GameScreen.textStyles[1] );
			scratchWidths = TextRenderer.wrapText( description , scratchWidths , 140 , (short) 124 );
			// The description box is 140 pixels wide, centred across the screen and centred
			// vertically on y 200.
			final int boxX = ( GameScreen.screenWidth - 140 ) / 2;
			final int boxY = 200 - ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 2;
			canvas.setClip( boxX , boxY , 144 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int col = 0; col < 9; col++ )
			{
				for( int row = 0; row < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 17 + 1; row++ )
				{
					SpriteBank.sprites[13].draw( 137 , boxX + col * 17 , boxY + row * 17 , 0 );
				}
			}
			canvas.setClip( boxX , boxY - 2 , 144 , TextRenderer.lineHeight() * scratchWidths[0] + 4 + 4 );
			for( int col = -1; col < 26; col++ )
			{
				SpriteBank.sprites[13].draw( 142 , boxX + col * 6 , boxY - 2 , 0 );
				SpriteBank.sprites[13].draw( 142 , boxX + col * 6 , boxY + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
			}
			canvas.setClip( boxX - 2 , boxY , 148 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int row = -1; row < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 6 + 2; row++ )
			{
				SpriteBank.sprites[13].draw( 142 , boxX - 2 , boxY + row * 6 , 7 );
				SpriteBank.sprites[13].draw( 142 , boxX + 144 + 2 , boxY + row * 6 , 4 );
			}
			canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			SpriteBank.sprites[13].draw( 143 , boxX , boxY - 2 , 1 );
			SpriteBank.sprites[13].draw( 143 , boxX - 2 , boxY + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) , 6 );
			SpriteBank.sprites[13].draw( 143 , boxX + 140 + 4 , boxY - 2 , 0 );
			SpriteBank.sprites[13].draw( 143 , boxX + 140 + 4 , boxY + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
			TextRenderer.drawLines( description , scratchWidths , 1 , scratchWidths[0] , boxX + 70 + 2 , boxY + 2 , 1 );
		}
		for( int row = 0; row < 6; row++ )
		{
			for( int col = 0; col < 6; col++ )
			{
				final byte cell;
				// Uses the same unlock test as entering a level in handleInput. Locked cells get
				// no marker at all.
				if( ( cell = GameConstants.slotMap[row][col] ) != -1 && ( cell <= GameScreen.lastUnlockedA || cell >= 6 ) && ( cell <= GameScreen.lastUnlockedB || cell >= 12 || cell < 6 ) )
				{
					// Kind 1 levels use frames 0 and 1 of the map sprite, and the others frames 1
					// and 2.
					final int kind = World.getField( cell , 0 );
					int activeFrame = 1;
					if( kind == 1 )
					{
						activeFrame = 0;
					}
					int idleFrame = 2;
					if( kind == 1 )
					{
						idleFrame = 1;
					}
					// Only the cells holding lastUnlockedA or lastUnlockedB animate. The rest show a
					// still frame.
					if( cell != GameScreen.lastUnlockedA && cell != GameScreen.lastUnlockedB )
					{
						// Marker x is the column start plus half the column width. With a
						// 240-pixel screen, column 2 is at 96 + 11 = 107.
						mapSprite.draw( idleFrame , 50 + col * ( GameScreen.screenWidth - 100 ) / 6 + ( ( GameScreen.screenWidth - 100 ) / 6 >> 1 ) , 60 + ( row << 4 ) + 8 , 0 );
					}
					else
					{
						// The animated cells switch between two sub-frames every 4 frames.
						mapSprite.drawFrame( activeFrame , GameScreen.frameCounter / 4 % 2 , 50 + col * ( GameScreen.screenWidth - 100 ) / 6 + ( ( GameScreen.screenWidth - 100 ) / 6 >> 1 ) ,
								60 + ( row << 4 ) + 8 , 0 );
					}
				}
			}
		}
		canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		final byte cell;
		// The cursor uses frame 3 on a cell that can be entered and frame 2 on any other, both
		// animated.
		if( ( cell = GameConstants.slotMap[cursorRow][cursorCol] ) != -1 && ( cell <= GameScreen.lastUnlockedA || cell >= 6 ) && ( cell <= GameScreen.lastUnlockedB || cell >= 12 || cell < 6 ) )
		{
			mapSprite.drawFrame( 3 , GameScreen.frameCounter / 4 % 2 , 50 + cursorCol * ( GameScreen.screenWidth - 100 ) / 6 + ( ( GameScreen.screenWidth - 100 ) / 6 >> 1 ) , 60 + ( cursorRow << 4 ) + 8 , 0 );
		}
		else
		{
			mapSprite.drawFrame( 2 , GameScreen.frameCounter / 4 % 2 , 50 + cursorCol * ( GameScreen.screenWidth - 100 ) / 6 + ( ( GameScreen.screenWidth - 100 ) / 6 >> 1 ) , 60 + ( cursorRow << 4 ) + 8 , 0 );
		}
		Squad.drawIcon( 21 , true , 1 , false , 0 );
		Squad.drawIcon( 17 , false , 1 , false , 0 );
    }

    /**
     * Draws the ability screen for the side given by field 0 of the world slot. When inputActive
     * is false it shows the 8-slot grid, cursor and description box. When true it shows the detail
     * view of the slot under the cursor with a blinking buy prompt.
     */
    private static void paintAbilities( final Graphics canvas )
	{
		Sprite.prepare( canvas );
		TextRenderer.begin( canvas );
		int side = 0;
		// Side 1 reads bonusHigh and header text 707. Any other side reads bonusLow and text 706.
		byte b = GameScreen.bonusLow;
		scratch = StringTable.getText( 706 , scratch );
		// Centre line of the grid, 5 pixels left of half the game width. Every icon and link
		// position is counted from it.
		final int n2 = ( GameScreen.gameWidth >> 1 ) - 5;
		final Sprite sprite;
		if( World.getField( World.worldSlot , 0 ) == 0 )
		{
			sprite = SpriteBank.sprites[21];
		}
		else
		{
			sprite = SpriteBank.sprites[24];
		}
		if( World.getField( World.worldSlot , 0 ) == 1 )
		{
			side = 1;
			b = GameScreen.bonusHigh;
			scratch = StringTable.getText( 707 , scratch );                             
		}
		TextRenderer.setStyle( GameScreen.textStyles[1] );
		TextRenderer.setSpacing( -4 );
		int flags = 0;
		if( World.getField( World.worldSlot , 0 ) == 1 )
		{
			flags = 1;
		}
		int n5 = 0;
		if( flags == 1 )
		{
			n5 = 1;
		}
		if( !inputActive )
		{
			if( flags == 1 )
			{
				SpriteBank.sprites[13].setPalette( 1 );
			} else
			{
				SpriteBank.sprites[13].setPalette( 0 );
			}
			SpriteBank.sprites[13].draw( 138 , 0 , -46 , 0 );
			// The header box takes the text's width, capped at 125 pixels, and wraps to it.
			final int n6 = TextRenderer.stringWidth( scratch ) > 125 ? 125 : TextRenderer.stringWidth( scratch );
			scratchWidths = TextRenderer.wrapText( scratch , scratchWidths , n6 , (short) 124 );
			canvas.setClip( 30 , 11 , n6 + 4 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int n7 = 0; n7 < ( n6 + 4 ) / 17 + 1; n7++ )
			{
				for( int n8 = 0; n8 < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 17 + 1; n8++ )
				{
					SpriteBank.sprites[13].draw( 137 , 30 + n7 * 17 , 11 + n8 * 17 , 0 );
				}
			}
			canvas.setClip( 30 , 9 , n6 + 4 , TextRenderer.lineHeight() * scratchWidths[0] + 4 + 4 );
			for( int n7 = -1; n7 < ( n6 + 4 ) / 6 + 2; n7++ )
			{
				SpriteBank.sprites[13].draw( 142 , 30 + n7 * 6 , 9 , 0 );
				SpriteBank.sprites[13].draw( 142 , 30 + n7 * 6 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
			}
			canvas.setClip( 28 , 11 , n6 + 4 + 4 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int n7 = -1; n7 < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 6 + 2; n7++ )
			{
				SpriteBank.sprites[13].draw( 142 , 28 , 11 + n7 * 6 , 7 );
				SpriteBank.sprites[13].draw( 142 , 30 + ( n6 + 4 ) + 2 , 11 + n7 * 6 , 4 );
			}
			TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 30 + n6 / 2 + 2 , 12 , 1 );
			canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			SpriteBank.sprites[13].draw( 143 , 30 , 9 , 1 );
			SpriteBank.sprites[13].draw( 143 , 28 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) , 6 );
			SpriteBank.sprites[13].draw( 143 , n6 + 30 + 4 , 9 , 0 );
			SpriteBank.sprites[13].draw( 143 , n6 + 30 + 4 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
			// The two halves of the link tree are outlined in two colours, one on each side of the
			// centre line.
			canvas.setColor( 16753152 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) - 54 , 62 , ( GameScreen.gameWidth >> 1 ) - 54 + 54 + 1 , 62 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) - 54 , 64 , ( GameScreen.gameWidth >> 1 ) - 54 + 54 - 1 , 64 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) - 54 - 1 , 62 , ( GameScreen.gameWidth >> 1 ) - 54 - 1 , 145 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) - 54 + 1 , 62 , ( GameScreen.gameWidth >> 1 ) - 54 + 1 , 145 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) - 1 , 65 , ( GameScreen.gameWidth >> 1 ) - 1 , 147 );
			canvas.setColor( 9765119 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) + 1 , 65 , ( GameScreen.gameWidth >> 1 ) + 1 , 147 );
			canvas.drawLine( GameScreen.gameWidth >> 1 , 62 , ( GameScreen.gameWidth >> 1 ) + 54 + 1 , 62 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) + 1 , 64 , ( GameScreen.gameWidth >> 1 ) + 54 + 1 , 64 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) + 54 + 1 , 62 , ( GameScreen.gameWidth >> 1 ) + 54 + 1 , 145 );
			canvas.drawLine( ( GameScreen.gameWidth >> 1 ) + 54 - 1 , 62 , ( GameScreen.gameWidth >> 1 ) + 54 - 1 , 145 );
			// Owning bit 0 animates a flow along the top left link. The vertical links lengthen
			// from 54 to 82 pixels with bit 1, and from 54 to 95 with bit 3.
			if( ( b & 0x1 ) > 0 )
			{
				for( int n7 = 0; n7 < 3; n7++ )
				{
					canvas.setClip( n2 - 34 , 63 , 34 , 1 );
					sprite.draw( 10 , n2 - 34 - 20 + n7 * 20 + GameScreen.frameCounter % 20 , 63 , 0 );
				}
				for( int n7 = 0; n7 < 7; n7++ )
				{
					if( ( b & 0x2 ) > 0 )
					{
						canvas.setClip( n2 - 52 - 2 , 63 , 1 , 82 );
					}
					else
					{
						canvas.setClip( n2 - 52 - 2 , 63 , 1 , 54 );
					}
					sprite.draw( 9 , n2 - 52 - 2 , 50 + n7 * 20 + GameScreen.frameCounter % 20 , 0 );
					if( ( b & 0x8 ) > 0 )
					{
						canvas.setClip( n2 , 63 , 1 , 95 );
					}
					else
					{
						canvas.setClip( n2 , 63 , 1 , 54 );
					}
					sprite.draw( 9 , n2 , 30 + n7 * 20 + GameScreen.frameCounter % 20 + 3 , 0 );
				}
				canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			}
			// Bit 5 animates the right half the same way. Bit 6 lengthens its outer link.
			if( ( b & 0x20 ) > 0 )
			{
				for( int n7 = 0; n7 < 4; n7++ )
				{
					canvas.setClip( n2 , 63 , 54 , 1 );
					sprite.draw( 10 , n2 + 54 - n7 * 20 - GameScreen.frameCounter % 20 , 63 , 0 );
				}
				for( int n7 = 0; n7 < 8; n7++ )
				{
					if( ( b & 0x40 ) > 0 )
					{
						canvas.setClip( n2 + 52 + 2 , 63 , 1 , 82 );
					}
					else
					{
						canvas.setClip( n2 + 52 + 2 , 63 , 1 , 54 );
					}
					sprite.draw( 9 , n2 + 52 + 2 , 50 + n7 * 20 + GameScreen.frameCounter % 20 , 0 );
					if( ( b & 0x8 ) > 0 )
					{
						canvas.setClip( n2 , 63 , 1 , 95 );
					}
					else
					{
						canvas.setClip( n2 , 63 , 1 , 54 );
					}
					sprite.draw( 9 , n2 , 50 + n7 * 20 + GameScreen.frameCounter % 20 + 3 , 0 );
				}
				canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			}
			for( int i = 0; i < 8; ++i )
			{
				int locked = 0;
				int x = 0;
				int y = 0;
				switch( i )
				{
					case 0:
					case 1:
					case 2:
						// A slot in the left or right column is locked while neither it nor the
						// slot above it is owned. For example, bonus 0x01 leaves slot 1 open and
						// slot 2 locked.
						if( i > 0 && ( b & 1 << i - 1 ) == 0 && ( b & 1 << i ) == 0 )
						{
							locked = 1;
						}
						// Column 0 icons sit at n2 - 67 with rows 41 pixels apart from y 50.
						x = n2 - 65 - 2;
						y = 50 + i * 41;
						break;

					case 3:
					case 4:
						// Slot 3 is locked unless bit 0 or bit 5 is set, and slot 4 unless bit 3
						// or bit 4 is set.
						if( i == 3 && ( b & 0x1 ) == 0 && ( b & 0x20 ) == 0 || i == 4 && ( b & 0x8 ) == 0 && ( b & 0x10 ) == 0 )
						{
							locked = 1;
						}
						// The middle column has no top row, so slots 3 and 4 fall at y 91 and 132.
						x = n2 - 13;
						y = 50 + 41 * ( i - 2 );
						break;

					case 5:
					case 6:
					case 7:
						if( i > 5 && ( b & 1 << i - 1 ) == 0 && ( b & 1 << i ) == 0 )
						{
							locked = 1;
						}
						x = n2 + 39 + 2;
						y = 50 + 41 * ( i - 5 );
						break;

					default:
						break;
				}
				sprite.draw( i , x + 13 , y + 13 , 0 );
				// A slot just bought is dimmed on 3 of every 6 frames, so it blinks. Other owned
				// slots stay dimmed.
				if( answered && i == slotCursor )
				{
					if( GameScreen.frameCounter % 6 == 0 || GameScreen.frameCounter % 6 == 1 || GameScreen.frameCounter % 6 == 2 )
					{
						MathUtils.dimRect( canvas , x + 13 - 14 , y + 13 - 14 , 28 , 28 );
					}
				}
				else if( ( b & 1 << i ) > 0 )
				{
					MathUtils.dimRect( canvas , x + 13 - 14 , y + 13 - 14 , 28 , 28 );
				}
				if( locked != 0 )
				{
					sprite.draw( 8 , x + 6 , y + 6 , 0 );
				}
			}
			if( !answered )
			{
				int cursorX = 0;
				// Cursor x follows the column, and y is 50 plus 41 per row.
				switch( slotMode )
				{
					case 0:
						cursorX = n2 - 65 - 3;
						break;

					case 1:
						cursorX = n2 - 13 - 1;
						break;

					case 2:
						cursorX = n2 + 39 + 1;
						break;

					default:
						break;
				}
				final int cursorY = 50 + slotIndex * 41;
				SpriteBank.sprites[13].drawFrame( 16 , GameScreen.frameCounter / 2 % 2 , cursorX + 1 , cursorY , 0 );
			}
			// The description text id is 708 plus 16 for side 1 plus twice the slot. For example,
			// side 1 and slot 3 give 730.
			final int n9 = 708 + ( side << 4 ) + ( slotCursor << 1 );
			scratch = StringTable.getText( n9 , scratch );
			// Text 887 is appended to the description before wrapping at 125 pixels.
			final TextBuffer suffix = StringTable.getText( 887 , null );
			scratchWidths = TextRenderer.wrapText( scratch = scratch.append( suffix ) , scratchWidths , 125 , (short) 124 );
			canvas.setClip( 56 , 193 , 129 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int n7 = 0; n7 < 8; n7++ )
			{
				for( int n8 = 0; n8 < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 17 + 1; n8++ )
				{
					SpriteBank.sprites[13].draw( 137 , 56 + n7 * 17 , 193 + n8 * 17 , 0 );
				}
			}
			canvas.setClip( 56 , 191 , 129 , TextRenderer.lineHeight() * scratchWidths[0] + 4 + 4 );
			for( int n7 = -1; n7 < 23; n7++ )
			{
				SpriteBank.sprites[13].draw( 142 , 56 + n7 * 6 , 191 , 0 );
				SpriteBank.sprites[13].draw( 142 , 56 + n7 * 6 , 193 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
			}
			canvas.setClip( 54 , 193 , 133 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
			for( int n7 = -1; n7 < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 6 + 2; n7++ )
			{
				SpriteBank.sprites[13].draw( 142 , 54 , 193 + n7 * 6 , 7 );
				SpriteBank.sprites[13].draw( 142 , 187 , 193 + n7 * 6 , 4 );
			}
			TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 120 , 194 , 1 );
			canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
			Squad.drawIcon( 21 , true , 1 , false , n5 );
		}
		else
		{
			sprite.draw( slotCursor , n2 , 25 , 0 );
			// The detail view shows the slot's name text, then text 756 plus slotMode, then the
			// text that follows the name id.
			scratchWidths = TextRenderer.wrapText( scratch = StringTable.getText( 708 + ( slotCursor << 1 ) + ( side << 4 ) , scratch ) , scratchWidths , 125 , (short) 124 );
			TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , n2 , 54 , 1 );
			scratchWidths = TextRenderer.wrapText( scratch = StringTable.getText( 756 + slotMode , scratch ) , scratchWidths , 235 , (short) 124 );
			TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 5 , 70 , 0 );
			// The last paragraph starts one line below the end of the middle paragraph.
			final int n7 = 0 + ( scratchWidths[0] + 1 ) * TextRenderer.lineHeight();
			scratchWidths = TextRenderer.wrapText( scratch = StringTable.getText( 708 + ( side << 4 ) + 1 + ( slotCursor << 1 ) , scratch ) , scratchWidths , 235 , (short) 124 );
			TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 5 , n7 + 70 , 0 );
			Squad.drawIcon( 17 , false , 1 , false , n5 );
			// Same purchase test as in handleInput. When it passes, text 888 blinks every 10
			// frames and the confirm icon is drawn.
			if( ( b & 1 << slotCursor ) == 0 && ( slotMode != 1
					|| ( slotIndex != 1 || ( b & 0x20 ) != 0 || ( b & 1 ) != 0 ) && ( slotIndex != 2 || ( b & 1 << slotCursor - 1 ) != 0 ) )
					&& ( slotMode == 1 || slotIndex <= 0 || ( b & 1 << slotCursor - 1 ) != 0 ) )
			{
				if( GameScreen.frameCounter / 10 % 2 == 0 )
				{
					scratchWidths = TextRenderer.wrapText( scratch = StringTable.getText( 888 , scratch ) , scratchWidths , GameScreen.screenWidth , (short) 124 );
					TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , GameScreen.screenWidth / 2 , 182 , 1 );
				}
				Squad.drawIcon( 21 , true , 1 , false , n5 );
			}
		}
		// Sets the sprite's palette and the text spacing back to 0 on leaving.
		sprite.setPalette( 0 );
		TextRenderer.setSpacing( 0 );
    }

    /**
     * Draws a bar of barSegments middle pieces between two end caps, centred on centerX. For
     * example, 8 segments at centre 120 put the left cap at 80, the middles from 88 to 144 and the
     * mirrored cap at 160.
     */
    private static void paintBar( final Graphics canvas , final int centerX , final int y )
	{
		Sprite.prepare( canvas );
		int x = centerX - ( barSegments / 2 << 3 ) - 8;
		final Sprite bar;
		( bar = SpriteBank.sprites[42] ).draw( 1 , x , y , 0 );
		x += 8;
		for( int idx = 0; idx < barSegments; idx++ )
		{
			bar.draw( 2 , x , y , 0 );
			x += 8;
		}
		bar.draw( 1 , x + 8 , y , 1 );
    }

    private static void paintHighlight( final Graphics canvas , final int centerX , final int y )
	{
		Sprite.prepare( canvas );
		// Same geometry as paintBar, so the highlight lines up with the plain bars.
		int x = centerX - ( barSegments / 2 << 3 ) - 8;
		Sprite bar = SpriteBank.sprites[42];
		final int endFrame;
		final int middleFrame;
		// blink between the two bar sprites while the selection timeout runs
		if( timeout > 0 && timeout % 2 >= 1 )
		{
			// On odd countdown ticks the plain bar frames of sprite 42 are used. Otherwise,
			// including while no countdown runs, sprite 47 frames 0 and 1 are used.
			endFrame = 1;
			middleFrame = 2;
		}
		else
		{
			bar = SpriteBank.sprites[47];
			endFrame = 0;
			middleFrame = 1;
		}
		bar.draw( endFrame , x , y , 0 );
		x += 8;
		for( int idx = 0; idx < barSegments; idx++ )
		{
			bar.draw( middleFrame , x , y , 0 );
			x += 8;
		}
		bar.draw( endFrame , x + 8 , y , 1 );
    }

    /**
     * The direction entries use (r << 1) - 1, which turns 0 into -1 and 1 into +1.
     */
    static void initRandom()
	{
		for( int idx = 0; idx < 20; idx++ )
		{
			offsetsX[idx] = MathUtils.nextRandomBelow( GameScreen.screenHeight );
			offsetsY[idx] = ( MathUtils.nextRandomBelow( 2 ) << 1 ) - 1;
		}
    }

	/**
	 * Draws the commander choice. It shows a header, two labelled pictures 50 pixels left and
	 * right of the centre at y 104, a blinking marker beside the chosen side and, with a fixed
	 * choice, a mark on one picture.
	 */
	private static void paintCommanderChoice( final Graphics canvas )
	{
		Sprite.prepare( canvas );
		TextRenderer.begin( canvas );
		final int choice = World.getField( World.worldSlot , 19 );
		int n = 0;
		// Side 1 takes sprite 24 and palette 1 for the frame sprite. Any other side takes sprite
		// 21 and palette 0.
		if( World.getField( World.worldSlot , 0 ) == 1 )
		{
			n = 1;
		}
		final Sprite sprite;
		if( n == 0 )
		{
			sprite = SpriteBank.sprites[21];
			SpriteBank.sprites[13].setPalette( 0 );
		}
		else
		{
			sprite = SpriteBank.sprites[24];
			SpriteBank.sprites[13].setPalette( 1 );
		}
		SpriteBank.sprites[13].draw( 138 , 0 , 4 , 0 );
		// Header text 858 wraps at 125 pixels inside a tiled box of the same style as paintMenu's.
		scratchWidths = TextRenderer.wrapText( scratch = StringTable.getText( 858 , scratch ) , scratchWidths , 125 , (short) 124 );
		canvas.setClip( 30 , 11 , 129 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
		for( int m = 0; m < 8; m++ )
		{
			for( int n2 = 0; n2 < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 17 + 1; n2++ )
			{
				SpriteBank.sprites[13].draw( 137 , 30 + m * 17 , 11 + n2 * 17 , 0 );
			}
		}
		canvas.setClip( 30 , 9 , 129 , TextRenderer.lineHeight() * scratchWidths[0] + 4 + 4 );
		for( int m = -1; m < 23; m++ )
		{
			SpriteBank.sprites[13].draw( 142 , 30 + m * 6 , 9 , 0 );
			SpriteBank.sprites[13].draw( 142 , 30 + m * 6 , 11 + ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) + 2 , 2 );
		}
		canvas.setClip( 28 , 11 , 133 , TextRenderer.lineHeight() * scratchWidths[0] + 4 );
		for( int m = -1; m < ( TextRenderer.lineHeight() * scratchWidths[0] + 4 ) / 6 + 2; m++ )
		{
			SpriteBank.sprites[13].draw( 142 , 28 , 11 + m * 6 , 7 );
			SpriteBank.sprites[13].draw( 142 , 161 , 11 + m * 6 , 4 );
		}
		TextRenderer.drawLines( scratch , scratchWidths , 1 , scratchWidths[0] , 94 , 13 , 1 );
		canvas.setClip( 0 , 0 , GameScreen.screenWidth , GameScreen.screenHeight );
		scratch = StringTable.getText( 892 , scratch );
		Sprite leftSprite = SpriteBank.sprites[50];
		Sprite rightSprite;
		int leftFrame;
		int rightFrame;
		// With the attack commander chosen, sprite 50 is on the left and the side's sprite on the
		// right. The frames are 0 and 74 for side 0, or 2 and 72 for side 1.
		if( n == 0 )
		{
			rightSprite = sprite;
			leftFrame = 0;
			rightFrame = 74;
		}
		else
		{
			rightSprite = SpriteBank.sprites[24];
			leftFrame = 2;
			rightFrame = 72;
		}
		// With the defence commander, the two pictures swap sides and the marker blink moves to the right.
		if( !attackCommander )
		{
			if( n == 0 )
			{
				leftSprite = sprite;
				rightSprite = SpriteBank.sprites[50];
				leftFrame = 72;
				rightFrame = 1;
			}
			else
			{
				leftSprite = SpriteBank.sprites[24];
				rightSprite = SpriteBank.sprites[50];
				leftFrame = 74;
				rightFrame = 3;
			}
			// The marker beside the chosen picture is skipped on every seventh frame, so it
			// flickers.
			if( GameScreen.frameCounter % 7 != 0 )
			{
				if( n == 0 )
				{
					SpriteBank.sprites[50].draw( 4 , ( GameScreen.screenWidth >> 1 ) + 50 , 104 , 0 );
				}
				else
				{
					SpriteBank.sprites[50].draw( 5 , ( GameScreen.screenWidth >> 1 ) + 50 , 104 , 0 );
				}
			}
		}
		else if( GameScreen.frameCounter % 7 != 0 )
		{
			if( n == 0 )
			{
				SpriteBank.sprites[50].draw( 4 , ( GameScreen.screenWidth >> 1 ) - 50 , 104 , 0 );
			}
			else
			{
				SpriteBank.sprites[50].draw( 5 , ( GameScreen.screenWidth >> 1 ) - 50 , 104 , 0 );
			}
		}
		// With the attack commander and the countdown running, the left picture is hidden on even counts,
		// so it blinks.
		if( timeout > 0 && attackCommander && timeout % 2 == 0 )
		{
			sprite.setPalette( 1 );
		}
		else
		{
			sprite.setPalette( 0 );
			leftSprite.draw( leftFrame , ( GameScreen.screenWidth >> 1 ) - 50 , 104 , 0 );
		}
		rightSprite.draw( rightFrame , ( GameScreen.screenWidth >> 1 ) + 50 , 104 , 0 );
		// With a fixed choice, frame 154 marks the right picture when field 19 is 0 and the left
		// picture otherwise.
		if( choice != -1 )
		{
			if( choice == 0 )
			{
				SpriteBank.sprites[13].draw( 154 , ( GameScreen.screenWidth >> 1 ) + 50 , 104 , 0 );
			} else
			{
				SpriteBank.sprites[13].draw( 154 , ( GameScreen.screenWidth >> 1 ) - 50 , 104 , 0 );
			}
		}
		// Text 892 labels the left picture and text 893 the right one.
		TextRenderer.drawString( scratch , ( GameScreen.screenWidth >> 1 ) - 50 , 67 , 3 );
		TextRenderer.drawString( scratch = StringTable.getText( 893 , scratch ) , ( GameScreen.screenWidth >> 1 ) + 50 , 67 , 3 );
		// On side 1, sprite 42 is set to palette 1 before the two icons are drawn.
		if( n == 1 )
		{
			SpriteBank.sprites[42].setPalette( 1 );
		}
		Squad.drawIcon( 17 , false , 1 , false , n );
		Squad.drawIcon( 21 , true , 1 , false , n );
	}
}
