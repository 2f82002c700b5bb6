// Stand-in for Minecraft's font renderer (class_327): a plain metric of 6 GUI px per character and 9 px lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    static final int CELL = 6;
    static final int LINE = 9;

    public class_327() {
    }

    public int method_1727(String text) {
        return text == null ? 0 : CELL * text.codePointCount(0, text.length());
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 line) {
        return method_1727(line.text);
    }

    /** The longest prefix of text no wider than maxWidth. */
    public String method_27523(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / CELL));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Word-wraps text into lines no wider than width; words longer than a line are split. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int max = Math.max(1, width / CELL);
        for (String paragraph : text.getString().split("\n", -1)) {
            int[] cps = paragraph.codePoints().toArray();
            int start = 0;
            while (cps.length - start > max) {
                int space = -1;
                for (int i = start + max; i > start; i--) {
                    if (cps[i] == ' ') {
                        space = i;
                        break;
                    }
                }
                int end = space < 0 ? start + max : space;
                lines.add(new class_5481(new String(cps, start, end - start).stripTrailing(), text.method_10866()));
                start = space < 0 ? end : space + 1;
            }
            lines.add(new class_5481(new String(cps, start, cps.length - start).stripTrailing(), text.method_10866()));
        }
        return lines;
    }
}
