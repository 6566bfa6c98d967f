/*
 * Static helpers for drawing text, digit strips, 192 by 192 shades and dialog frames on a 384 by
 * 640 area, plus random numbers, big-endian decoding, a shell sort, rectangle tests and
 * table-based trigonometry in whole degrees. init must run before drawNumber or drawGrowingFrame,
 * since it fills digitImages, digitMetrics and frameImages. buildShade keeps one image in
 * shadeImage, keyed by shadeType and shadeValue. fillTiled, drawFrame and drawBackdrop all draw
 * that same image, so whichever call built it last decides what drawBackdrop shows.
 * drawGrowingFrame advances the shared animStep counter by one per call.
 */
package com.classic.game.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import app.asset.ResourceReader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil {

    /**
     * Four glyph strips, indexed by the font argument of drawNumber; each strip lays its cells
     * side by side in one row.
     */
    public static Image[] digitImages;
    public static Image[] frameImages;
    public static final Random random = new Random();
    private static Image spareImage = null;
    private static int spareCount = 0;
    private static byte spareByte = 32;
    // tan(0..45 degrees) scaled by 4096
    private static final short[] tangentTable = new short[]{0, 71, 143, 215, 286, 358, 431, 503, 576, 649, 722, 796, 871, 946, 1021, 1098, 1175, 1252, 1331, 1410, 1491, 1572, 1655, 1739, 1824, 1910, 1998, 2087, 2178, 2270, 2365, 2461, 2559, 2660, 2763, 2868, 2976, 3087, 3200, 3317, 3437, 3561, 3688, 3820, 3955, 4096};
    // sin(0..90 degrees) scaled by 4096
    private static final short[] sineTable = new short[]{0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 4096};
    /**
     * Cached 192 by 192 image; shadeType and shadeValue record what it was built from, so
     * buildShade can skip rebuilding it.
     */
    public static Image shadeImage = null;
    public static byte shadeType = -1;
    public static int shadeValue = -1;
    /**
     * Per font: [0] is one cell's width and [1] the strip height, both filled by loadDigitImages.
     */
    public static byte[][] digitMetrics = null;
    /**
     * Step of the opening animation in drawGrowingFrame; it starts at 1 and only grows there.
     */
    public static int animStep = 1;
    public static final int[] palette = new int[]{0, 16777215, 16711680, 4863, 44799, 65472, 65310, 9437439, 16122111, 16770048, 16753152};
    public static int spacing = 3;
    static int state = 0;
    static String pendingText = "";
    public static short[] shortBuffer = null;
    public static byte flag = 0;
    public static final byte lineMargin;

    /**
     * Takes the absolute value of a random int and reduces it modulo bound, so the result lies
     * below bound; a bound of zero throws ArithmeticException.
     */
    public static final byte randomByte(int bound) {
        return (byte)(Math.abs(random.nextInt()) % bound);
    }

    /**
     * Lays text out in rect (x, y, width, height), with line tops starting at rect[1] + scrollY.
     * Width is estimated per character: codes below 127 add halfCharWidth, others fontCharWidth.
     * Lines break at '&' or '|', which are not drawn, or when the running width passes rect[2].
     * Only lines whose top lies between one font height above the rect and its bottom edge are
     * drawn, and the clip trims them. For text that yields lines, the result is their total height
     * at fontHeight + 1 each, drawn or not.
     */
    public static final int drawWrappedText(Graphics graphics, String text, short scrollY, short[] rect, int anchor, int color) {
        short lineY = rect[1];
        short maxWidth = rect[2];
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        int lineWidth = 0;
        int lineStart = 0;
        short lastY = 0;
        String line = null;

        for(int index = 0; index < text.length(); ++index) {
            if(text.charAt(index) < 127) {
                lineWidth = lineWidth + TextRenderer.halfCharWidth;
            } else {
                lineWidth += TextRenderer.fontCharWidth;
            }

            // '&' and '|' force a line break
            if(text.charAt(index) == '&' || text.charAt(index) == '|') {
                line = text.substring(lineStart, index);
                lineWidth = 0;
                lineStart = index + 1;
            } else if(lineWidth > maxWidth) {
                // Steps index back before the overflowing character; after the word-break
                // adjustment below, the loop's increment lands on the character at the break, and
                // lineWidth restarts from 0 there.
                --index;
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;

                int breakIndex = index + 1;
                // If the overflowing character is a space, the line ends before it and lineStart
                // skips past it.
                if(text.charAt(breakIndex) != ' ') {
                    // back up to the last space so words are not split
                    while(breakIndex > lineStart && text.charAt(breakIndex) != ' ') {
                        --breakIndex;
                        --index;
                    }

                    if(breakIndex > lineStart) {
                        line = text.substring(lineStart, breakIndex);
                    } else {
                        // no space on the line: it breaks at the overflowing character
                        index += line.length();
                        breakIndex = index;
                    }
                }

                lineStart = breakIndex + 1;
            } else if(index == text.length() - 1) {
                line = text.substring(lineStart, index + 1);
                lineWidth = 0;
            }

            if(line != null) {
                short[] origin = new short[]{rect[0], rect[1]};
                if((anchor & Graphics.BOTTOM) != 0) {
                    origin[1] += rect[3];
                }

                // The anchor moves x to the rect's centre or right edge so each line aligns there;
                // drawString receives the same anchor.
                if((anchor & Graphics.HCENTER) != 0) {
                    origin[0] += rect[2] >> 1;
                } else if((anchor & Graphics.RIGHT) != 0) {
                    origin[0] += rect[2];
                }

                if(lineY + scrollY > rect[1] - TextRenderer.fontHeight && lineY + scrollY < rect[1] + rect[3]) {
                    TextRenderer.drawString(graphics, line, origin[0], lineY + scrollY, anchor, color);
                }

                // Lines advance by fontHeight + 1 even when skipped as off-screen, so scrolled
                // positions stay consistent.
                lineY = (short)(TextRenderer.fontHeight + 1 + lineY);
                line = null;
                lastY = lineY;
            }
        }

        // Sets the clip back to the whole 384 by 640 area, as the other drawing helpers here also
        // do.
        graphics.setClip(0, 0, 384, 640);
        return lastY - rect[1];
    }

    /**
     * Combines length bytes starting at offset, with data[offset] as the most significant; bytes
     * 0x01 0x02 with length 2 give 258. Results of length 1 or 2 are sign-extended through the
     * byte or short cast, so 0xFF 0xFE reads as -2.
     */
    public static final int readBigEndian(byte[] data, int offset, int length) {
        int value = 0;

        for(int index = length - 1; index >= 0; --index) {
            value = (255 & data[offset + index]) << ((length - index - 1) << 3) | value;
        }

        switch(length) {
        case 1:
            return (byte)value;
        case 2:
            return (short)value;
        default:
            return value;
        }
    }

    public static InputStream openResource(String name) {
        return ResourceReader.openResource(name);
    }

    /**
     * Returns a value from min to max inclusive: with min 3 and max 5, the modulo by 3 gives 0 to
     * 2, and then 3 is added.
     */
    public static short randomShort(int min, int max) {
        return (short)(Math.abs(random.nextInt()) % (max - min + 1) + min);
    }

    // digit strips and the four dialog-frame corners
    public static final void init() {
        loadDigitImages();
        frameImages = new Image[4];
        // Files frame1 to frame4 fill slots 0 to 3, which drawFrame places as the top-left,
        // top-right, bottom-right and bottom-left corners.
        for(int index = 0; index < 4; ++index) {
            frameImages[index] = loadImage("frame" + (index + 1));
        }
    }

    /**
     * Each strip's cell width is its width divided by its cell count; the bosssz strip has 11
     * cells, the extra cell 10 being the one drawNumber uses for '/'. loadImage returns null for a
     * missing file, so getWidth throws NullPointerException here in that case.
     */
    public static final void loadDigitImages() {
        digitImages = new Image[4];
        digitMetrics = new byte[4][2];
        digitImages[0] = loadImage("szn111");
        digitMetrics[0][0] = (byte)(digitImages[0].getWidth() / 10);
        digitMetrics[0][1] = (byte)digitImages[0].getHeight();
        digitImages[1] = loadImage("bosssz");
        digitMetrics[1][0] = (byte)(digitImages[1].getWidth() / 11);
        digitMetrics[1][1] = (byte)digitImages[1].getHeight();
        digitImages[2] = loadImage("szn112");
        digitMetrics[2][0] = (byte)(digitImages[2].getWidth() / 10);
        digitMetrics[2][1] = (byte)digitImages[2].getHeight();
        digitImages[3] = loadImage("jnsz");
        digitMetrics[3][0] = (byte)(digitImages[3].getWidth() / 10);
        digitMetrics[3][1] = (byte)digitImages[3].getHeight();
    }

    public static final void buildShade(byte type, int value) {
        // Rebuilds only when type or value differs from the cached pair; an unknown type leaves
        // shadeImage null but is still cached.
        if(type != shadeType || value != shadeValue) {
            shadeImage = null;
            switch(type) {
            // Type 1: every pixel takes value as its ARGB colour, alpha included.
            case 1:
                int[] pixels;
                int index;
                for(index = (pixels = new int[36864]).length - 1; index >= 0; --index) {
                    pixels[index] = value;
                }

                shadeImage = Image.createRGBImage(pixels, 192, 192, true);
                break;
            // Type 2: alpha grows with distance from the top-left pixel at value / 192 per pixel
            // of distance. With value 384 the step is 2, so pixel (3, 4), at distance 5, gets
            // alpha 10; values below 192 give step 0 and a fully transparent disc.
            case 2:
                pixels = new int[36864];
                int step = value / 192;

                for(short x = 191; x >= 0; --x) {
                    for(short y = 191; y >= 0; --y) {
                        // The radius starts at the larger coordinate, because the distance is
                        // never smaller than that, and the loop below raises it to the ceiling of
                        // the distance.
                        int radius;
                        if(x <= y) {
                            radius = y;
                        } else {
                            radius = x;
                        }

                        int distanceSquared = x * x + y * y;

                        // smallest radius whose square reaches the distance
                        while(radius * radius < distanceSquared) {
                            ++radius;
                        }

                        // Pixels beyond radius 192, in the far corner, become opaque black.
                        if(radius > 192) {
                            pixels[x + 192 * y] = -16777216;
                        } else {
                            pixels[x + 192 * y] = step * radius << 24;
                        }
                    }
                }

                shadeImage = Image.createRGBImage(pixels, 192, 192, true);
                break;
            // Type 3: alpha is index * value / 192, with index = x + 192 * y, so it rises by about
            // value per row; with value 1, row 10 gets alpha 10. Anything reaching 255 is clamped
            // to opaque black.
            case 3:
                pixels = new int[36864];

                for(index = pixels.length - 1; index >= 0; --index) {
                    int alpha = index * value / 192;
                    if(alpha >= 255) {
                        pixels[index] = -16777216;
                    } else {
                        pixels[index] = alpha << 24;
                    }
                }

                shadeImage = Image.createRGBImage(pixels, 192, 192, true);
            }

            // Recorded after building, so the next call with the same pair returns at once.
            shadeType = type;
            shadeValue = value;
        }
    }

    /**
     * Writes the length as a short, then each element as a big-endian short, so
     * DataInputStream.readShort can read them back in the same order.
     */
    public static final void writeShortArray(DataOutputStream stream, short[] values) throws Exception {
        stream.writeShort(values.length);

        for(short index = 0; index < values.length; index++) {
            stream.writeShort(values[index]);
        }

    }

    /**
     * Needs a 192 by 192 shadeImage already built. The four copies are rotated by 0, 90, 180 and
     * 270 degrees so that each copy's top-left pixel meets at (192, 320). A type 2 shade thus
     * forms one radial pattern centred there across the band from y 128 to 512, and the bands
     * above and below are filled black.
     */
    public static final void drawBackdrop(Graphics graphics) {
        graphics.drawImage(shadeImage, 192, 320, 0);
        graphics.drawRegion(shadeImage, 0, 0, 192, 192, Sprite.TRANS_ROT90, 0, 320, 0);
        graphics.drawRegion(shadeImage, 0, 0, 192, 192, Sprite.TRANS_ROT180, 0, 128, 0);
        graphics.drawRegion(shadeImage, 0, 0, 192, 192, Sprite.TRANS_ROT270, 192, 128, 0);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 384, 128);
        graphics.fillRect(0, 512, 384, 128);
    }

    /**
     * Builds or reuses a type 1 shade of color and repeats it across the clip; anchor 20 is TOP |
     * LEFT. A width of 400 draws columns at offsets 0, 192 and 384, the last one trimmed by the
     * clip. Because this replaces shadeImage, a later drawBackdrop shows the solid tile unless
     * buildShade runs again.
     */
    public static final void fillTiled(Graphics graphics, int x, int y, int width, int height, int color) {
        buildShade((byte)1, color);
        Image image = shadeImage;
        int tileWidth = image.getWidth();
        int tileHeight = image.getHeight();
        graphics.setClip(x, y, width, height);

        for(short offsetY = 0; offsetY < height; offsetY = (short)(offsetY + tileHeight)) {
            for(short offsetX = 0; offsetX < width; offsetX = (short)(offsetX + tileWidth)) {
                graphics.drawImage(image, x + offsetX, y + offsetY, 20);
            }
        }

        graphics.setClip(0, 0, 384, 640);
    }

    /**
     * Draws one strip cell per character, each cell anchored at the rect point chosen by anchor.
     * The offset shifts the run so its last cell sits on that point for RIGHT, or its middle for
     * HCENTER: with cell width 10 and "123" right-anchored, offset is -20 and the cells land at x
     * - 20, x - 10 and x.
     */
    public static final void drawNumber(Graphics graphics, String text, short[] rect, int anchor, byte font) {
        short x = rect[0];
        short y = rect[1];
        if((anchor & Graphics.RIGHT) != 0) {
            x += rect[2];
        } else if((anchor & Graphics.HCENTER) != 0) {
            x += rect[2] >> 1;
        }

        if((anchor & Graphics.BOTTOM) != 0) {
            y += rect[3];
        } else if((anchor & Graphics.VCENTER) != 0) {
            y += rect[3] >> 1;
        }

        int length = text.length();
        int offset;
        if((anchor & Graphics.RIGHT) != 0) {
            offset = -digitMetrics[font][0] * (length - 1);
        } else if((anchor & Graphics.HCENTER) != 0) {
            offset = -(digitMetrics[font][0] * (length - 1) >> 1);
        } else {
            offset = 0;
        }

        for(int index = 0; index != length; ++index) {
            short digit;
            switch(text.charAt(index)) {
            // Space and '-' draw nothing but still take a cell, since positions come from index.
            case 32:
            case 45:
                break;
            // '/' uses cell 10, which only the 11-cell strip at font 1 holds.
            case 47:
                digit = 10;
                graphics.drawRegion(digitImages[font], digitMetrics[font][0] * digit, 0, digitMetrics[font][0], digitMetrics[font][1], 0, x + digitMetrics[font][0] * index + offset, y, anchor);
                break;
            // Any other character is taken as a digit, and its cell is its code minus '0'.
            default:
                digit = (short)(text.charAt(index) - 48);
                graphics.drawRegion(digitImages[font], digitMetrics[font][0] * digit, 0, digitMetrics[font][0], digitMetrics[font][1], 0, x + digitMetrics[font][0] * index + offset, y, anchor);
            }
        }

    }

    public static final void fillTiledRect(Graphics graphics, short[] rect, int color) {
        fillTiled(graphics, rect[0], rect[1], rect[2], rect[3], color);
    }

    /**
     * Fills the interior, 3 pixels in from each edge, with a type 1 tile. It then draws three
     * 1-pixel border lines per side in three colours, stopping 12 pixels short of each corner, so
     * the corner images drawn last cover the ends.
     */
    private static void drawFrame(Graphics graphics, short[] rect, Image[] corners) {
        fillTiled(graphics, rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, -1056968771);
        graphics.setColor(6432559);
        graphics.drawLine(rect[0] + 12, rect[1], rect[0] + rect[2] - 12, rect[1]);
        graphics.drawLine(rect[0], rect[1] + 12, rect[0], rect[1] + rect[3] - 12);
        graphics.drawLine(rect[0] + 12, rect[1] + rect[3] - 1, rect[0] + rect[2] - 12, rect[1] + rect[3] - 1);
        graphics.drawLine(rect[0] + rect[2] - 1, rect[1] + 12, rect[0] + rect[2] - 1, rect[1] + rect[3] - 12);
        graphics.setColor(16762768);
        graphics.drawLine(rect[0] + 12, rect[1] + 1, rect[0] + rect[2] - 12, rect[1] + 1);
        graphics.drawLine(rect[0] + 1, rect[1] + 12, rect[0] + 1, rect[1] + rect[3] - 12);
        graphics.drawLine(rect[0] + 12, rect[1] + rect[3] - 2, rect[0] + rect[2] - 12, rect[1] + rect[3] - 2);
        graphics.drawLine(rect[0] + rect[2] - 2, rect[1] + 12, rect[0] + rect[2] - 2, rect[1] + rect[3] - 12);
        graphics.setColor(15172200);
        graphics.drawLine(rect[0] + 12, rect[1] + 2, rect[0] + rect[2] - 12, rect[1] + 2);
        graphics.drawLine(rect[0] + 2, rect[1] + 12, rect[0] + 2, rect[1] + rect[3] - 12);
        graphics.drawLine(rect[0] + 12, rect[1] + rect[3] - 3, rect[0] + rect[2] - 12, rect[1] + rect[3] - 3);
        graphics.drawLine(rect[0] + rect[2] - 3, rect[1] + 12, rect[0] + rect[2] - 3, rect[1] + rect[3] - 12);
        graphics.drawImage(corners[0], rect[0], rect[1], 20);
        graphics.drawImage(corners[1], rect[0] + rect[2] - 16, rect[1] - 8, 20);
        graphics.drawImage(corners[2], rect[0] + rect[2] - 12, rect[1] + rect[3] - 12, 20);
        graphics.drawImage(corners[3], rect[0], rect[1] + rect[3] - 12, 20);
    }

    // shell sort, ascending
    public static void sortShorts(short[] values) {
        // Halves the gap from length / 2 down to 1, doing gapped insertion passes; length 5 uses
        // gaps 2 then 1, and arrays of 0 or 1 elements are left as they are.
        int gap = values.length >> 1;

        while(gap > 0) {
            for(int i = gap; i < values.length; ++i) {
                for(int j = i - gap; j >= 0 && values[j] > values[j + gap]; j -= gap) {
                    short swap = values[j];
                    values[j] = values[j + gap];
                    values[j + gap] = swap;
                }
            }

            gap >>= 1;
        }

    }

    /**
     * Here rect holds two corners (left, top, right, bottom) with edges included, and needs
     * rect[0] <= rect[2] and rect[1] <= rect[3]; it is not the (x, y, width, height) form the
     * drawing helpers take.
     */
    public static boolean isInsideRect(int x, int y, short[] rect) {
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    /**
     * Works on an enlarged copy of rect, 6 pixels bigger on each side. While animStep is below 4,
     * it draws a centred frame whose half-size is animStep eighths of the full size, at least 12,
     * and returns false; a full width of 200 gives widths 50, 100 and 150 on the first three
     * calls. From step 4 on it draws the full frame and returns true, and nothing here sets
     * animStep back.
     */
    public static boolean drawGrowingFrame(Graphics graphics, short[] rect) {
        rect = new short[]{(short)(rect[0] - 6), (short)(rect[1] - 6), (short)(rect[2] + 12), (short)(rect[3] + 12)};
        if(animStep < 4) {
            int halfWidth = animStep * (rect[2] >> 3);
            int halfHeight = animStep * (rect[3] >> 3);
            if(halfWidth < 12) {
                halfWidth = 12;
            }

            if(halfHeight < 12) {
                halfHeight = 12;
            }

            drawFrame(graphics, new short[]{(short)(rect[0] + (rect[2] >> 1) - halfWidth), (short)(rect[1] + (rect[3] >> 1) - halfHeight), (short)(halfWidth << 1), (short)(halfHeight << 1)}, frameImages);
            ++animStep;
            return false;
        } else {
            drawFrame(graphics, rect, frameImages);
            return true;
        }
    }

    /**
     * Accepts the two corners in either order, so with rect {10, 0, 2, 5} x must lie from 2 to 10;
     * edges count as inside.
     */
    public static final boolean isPointInRect(short x, short y, short[] rect) {
        return (rect[0] <= rect[2]?x >= rect[0] && x <= rect[2]:x <= rect[0] && x >= rect[2]) && (rect[1] <= rect[3]?y >= rect[1] && y <= rect[3]:y <= rect[1] && y >= rect[3]);
    }

    /**
     * Both arrays hold corners (left, top, right, bottom); touching edges count as overlap, and a
     * null array gives false.
     */
    public static final boolean rectsOverlap(short[] first, int[] second) {
        return first != null && second != null ? (first[0] <= second[2] && second[0] <= first[2]?first[1] <= second[3] && second[1] <= first[3]?true:false:false):false;
    }

    // binary search in the tangent table for the nearest angle
    private static final int atanLookup(int ratio) {
        // Mid moves by steps of 11, 5, 2, 1 and 0. For ratio 2048 this ends with low 26 and high
        // 27, and since 2087 is 39 above and 1998 is 50 below, 27 is returned; ties go to low.
        int low = 0;
        int step = 22;
        int high = 44;
        int mid = 22;

        while(step > 0) {
            step >>= 1;
            if(tangentTable[mid] > ratio) {
                high = mid;
                mid -= step;
            } else {
                low = mid;
                mid += step;
            }
        }

        return tangentTable[high] - ratio >= ratio - tangentTable[low] ? low : high;
    }

    /**
     * Gives the angle of (x, y) in whole degrees, measured from positive x toward positive y. When
     * x is 0, the result is 90 for positive y and 270 otherwise, including the zero vector.
     */
    public static final int atan2Degrees(int x, int y) {
        if(x == 0) {
            if(y > 0) {
                return 90;
            } else {
                return 270;
            }
        } else {
            int absX;
            if(x < 0) {
                absX = -x;
            } else {
                absX = x;
            }

            int absY;
            if(y == 0) {
                if(x > 0) {
                    return 0;
                } else {
                    return 180;
                }
            } else {
                if(y < 0) {
                    absY = -y;
                } else {
                    absY = y;
                }

                int angle;
                // Folds the vector into 0 to 45 degrees by dividing the smaller component by the
                // larger, then reflects about 45 degrees when y dominates.
                if(absX >= absY) {
                    angle = atanLookup(4096 * absY / absX);
                } else {
                    angle = 90 - atanLookup(4096 * absX / absY);
                }

                // Maps the result back to its quadrant: for x 100 and y -50 the ratio 2048 gives
                // 27, and positive x with negative y turns that into 333.
                if(x >= 0) {
                    if(y < 0) {
                        angle = 360 - angle;
                    }
                } else if(y >= 0) {
                    angle = 180 - angle;
                } else {
                    angle += 180;
                }

                return angle;
            }
        }
    }

    /**
     * Loads /bin/<name>.png; any failure is swallowed, and null is returned.
     */
    public static final Image loadImage(String name) {
        Image image = null;

        try {
            image = Image.createImage("/bin/" + name + ".png");
        } catch (Exception e) {
        }

        return image;
    }

    /**
     * Returns radius * sin(angle) through the quarter-wave table and a 12-bit shift. Radius 100 at
     * 30 degrees gives 2048 * 100 >> 12 = 50, and at 210 degrees the third-quadrant branch gives
     * -50. angle must be 0 to 360, since anything else indexes outside sineTable.
     */
    public static final int scaledSin(int radius, int angle) {
        return angle <= 90?sineTable[angle] * radius >> 12:(angle <= 180?sineTable[180 - angle] * radius >> 12:(angle <= 270?-(sineTable[angle - 180] * radius >> 12):-(sineTable[360 - angle] * radius >> 12)));
    }

    /**
     * The caller owns and closes the returned stream.
     */
    public static final DataInputStream openDataStream(String name) throws Exception {
        return new DataInputStream(ResourceReader.openResource(name));
    }

    public static final int scaledCos(int radius, int angle) {
        // Uses cos(a) = sin(a + 90), subtracting 360 when that passes 360; angle 300 maps to
        // sin(30), which gives half of radius.
        return scaledSin(radius, angle > 270?angle - 270:angle + 90);
    }

    static {
        // Set when the class loads, from TextRenderer.fontHeight, so TextRenderer's static state
        // must already hold the font height by then.
        lineMargin = (byte)(TextRenderer.fontHeight + 3);
    }
}
