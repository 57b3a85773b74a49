/*
 * Runs an input prompt that the player clears by pressing key sequences, one step at a time. init
 * reads the step table from attrs and queues icon captions. attach publishes the object as the
 * shared instance and parses the current step's key pattern once per load. handleKey walks that
 * pattern and then the steps. drawPrompt shows either a blinking text banner or the captions until
 * finish retires the object. loaded, instance, the blink state and scrolling are static, so every
 * prompt shares them.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Dialogue extends GameObject{
    /**
     * Cleared by finish, so the next attach parses a pattern again.
     */
    public static boolean loaded;
    public static Dialogue instance = new Dialogue();
    public static int blinkColor = 3143407;
    public static int blinkTimer = 0;

	public static boolean scrolling = false;

	static int scrollOffset;
	public boolean strictOrder;//When set, a wrong key is reported as not handled.
	public short count;
	public short resultIndex;
	public short[] sequence;//[i*3 + 0]:textIndex [i*3 + 1]:sequenceIndex [i*3 + 2]:iconType
	public boolean textMode;
	/**
	 * Counts the icon captions queued in init. addEffect fills the first free slot, so the closing
	 * caption added last in init lands at this index.
	 */
	public byte pendingIndex;
	public boolean finished;
	public Caption[] steps;
	int[] pattern;
	int matchPos;
	/**
	 * In text mode this counts frames after finishing. Otherwise it counts key presses and clears
	 * matchPos on every sixth one.
	 */
	int timer;

    int step = 0;

    /**
     * Stores a caption in the first empty slot and returns its index, or -1 when all count + 1
     * slots are taken.
     */
    private int addEffect(short iconAnimation, short textIndex, int x, int y, byte timer) {
        for (int i = 0; i < this.steps.length; i++)
        {
            if (this.steps[i] == null)
            {
                this.steps[i] = new Caption(iconAnimation, textIndex, x, y, timer);
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the key codes for the current step from the text named by the step's second field.
     * Digit characters already equal the Canvas KEY_NUM codes, so only codes 97 and 98 are
     * replaced.
     */
    private void parsePattern() {
        int[] pattern = new int[GameState.texts[sequence[step * 3 + 1]].length()];

        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = GameState.texts[sequence[step * 3 + 1]].charAt(i);
            if (pattern[i] == 97) pattern[i] = 6;
            if (pattern[i] == 98) pattern[i] = 7;
        }

        this.pattern = pattern;
    }

    @Override
    public final void updateFrame() {

	}

    public final void drawPrompt(Graphics g) {
        int textColor = 3143407;
        if (textMode) {
            int i;
			if ( GameState.mode == 17) {
				i = 15;
			} else {
				i = 230;
			}
			// The post-increment toggles the colour on the call that reads 6, so the colour
			// alternates every seven calls between textColor and -1.
			if (blinkTimer++ > 5) {
                blinkTimer = 0;
                blinkColor = blinkColor == textColor ? -1 : textColor;
            }
            MathUtil.fillTranslucentRect(g, 0, i, 600, TextDraw.lineHeight + 10, -1409286144);
			StringBuffer text = new StringBuffer();
			
            if (finished) {
				if (++timer > 10) {
					finish();
				} else {
					TextDraw.drawText(g,
							text.append(GameState.texts[resultIndex])
									.toString(), 300,
							i + 5, 17, blinkColor);
				}
            } else {
				text.append(GameState.texts[sequence[step * 3 + 0]]);
				String drawText = text.toString();
				scrolling = false;

				// Width is estimated as the character count times one glyph width. Past 595 the
				// line moves left one pixel per call and wraps from 601 back to -600, so it
				// re-enters from the right.
				if (drawText.length() * Fonts.wideCharWidth > 595) {
					scrolling = true;
				}

				if (scrolling) scrollOffset++;
				if (scrollOffset > 600) scrollOffset = -600;

				TextDraw.drawText(g, text.toString(),
						scrolling ? 300 - scrollOffset : 300, i + 5, 17,
						blinkColor);
			}
        } else if (finished) {
            if (steps[pendingIndex] != null) {
                steps[pendingIndex].draw(g, 300, 180);
                if (steps[pendingIndex].isDone()) {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            if (steps[step] != null) {
                steps[step].draw(g, 300, 100);
            }
        }
    }

    /**
     * Sets and clears the same flag pair that Missile.expire and Trigger use to retire an object,
     * then drops the captions.
     */
    private void finish() {
        Dialogue.loaded = false;
        setFlag(8192);
        clearFlag(8);

        if (steps != null) {
            int i = steps.length;
            while (--i > 0) {
                if (steps[i] != null) {
                    steps[i] = null;
                }
            }
        }
        steps = null;
    }

	public final void attach(GameObject obj) {
        instance = (Dialogue) obj;

        if (!loaded) {
            loaded = true;
            parsePattern();
        }
    }

    @Override
    public final void init() {
        // Attribute layout: 15 is text mode, 16 strict order, 17 the step count and 18 the result
        // text index. One triple per step follows from 19, so a count of 2 reads attrs 19 to 24.
        strictOrder = attrs[16] == 1;
        textMode = attrs[15] == 1;
        count = attrs[17];
        steps = new Caption[count + 1];

        resultIndex = attrs[18];
        sequence = new short[count * 3];

        for (int i = 0; i < count; i++) {
            sequence[i * 3 + 0] = attrs[i * 3 + 19];
            sequence[i * 3 + 1] = attrs[i * 3 + 20];
            sequence[i * 3 + 2] = attrs[i * 3 + 21];

            if (sequence[2] > 0) {
                addEffect(GameState.effectSet, sequence[i * 3 + 2], 0, 0, (byte) -1);
                pendingIndex++;
            }
        }

        addEffect(GameState.effectSet, (short) 42, 300, 180, (byte) 1);
    }

	/**
	 * Returns false only for a mismatched key in strict mode. Keys arriving after finishing are
	 * ignored but still reported as handled.
	 */
	final boolean handleKey(int keyId) {
		boolean handled = true;

		if (!finished) {
            switch (keyId)
			{
			default:
				break;
			case 1: //up
				keyId = Canvas.KEY_NUM2;
				break;
			case 2: //down
				keyId = Canvas.KEY_NUM8;
				break;
			case 3: //left
				keyId = Canvas.KEY_NUM4;
				break;
			case 4: //right
				keyId = Canvas.KEY_NUM6;
				break;
			case 5:
				keyId = Canvas.KEY_NUM5;
				break;
			}

			if (!textMode) {
                timer++;
                if (timer >= 6) {
                    timer = 0;
                    matchPos = 0;
                }
            }

            // A mismatch leaves matchPos where it was, so the next key is compared with the same
            // pattern entry.
            if (keyId == pattern[matchPos]) {
                matchPos++;

                if (matchPos == pattern.length) {
                    matchPos = 0;
                    step++;
					if (step >= count) {
						finished = true;
					} else {
						parsePattern();
					}
				}
            } else if (strictOrder) {
                handled = false;
            }
        }

        return handled;
    }

    @Override
    public final byte[][] getFrames() {
        return null;
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

}
