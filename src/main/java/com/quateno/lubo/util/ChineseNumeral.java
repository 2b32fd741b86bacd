/*
 * Converts a long into Chinese numeral characters. toChineseParts walks the decimal digits from
 * the ones place, appending a unit and then a digit for each, reverses the list and trims a
 * trailing 个 or 零; toChinese joins the parts. Numbers longer than 13 digits give an empty array.
 */
package com.quateno.lubo.util;

import java.util.ArrayList;
import java.util.Collections;

public class ChineseNumeral {

    public int groupSize = 4;

    public String[] units = {"个","十","百","千","万","十","百","千","亿","十","百","千","万"};

    public String[] digits = {"零","一","二","三","四","五","六","七","八","九"};

    /**
     * 转换为中文
     * @param oneOmit 是否省略开头"一十"中的"一"
     */
    public String toChinese(long n, boolean oneOmit) {
        String[] parts = toChineseParts(n, oneOmit);
        StringBuffer result = new StringBuffer(32);
        for (String part : parts) {
            result.append(part);
        }
        return  result.toString();
    }

    public String[] toChineseParts(long n, boolean oneOmit) {
        String[] ret = new String[0];

        char[] chars;
        String d, u;
        // Single digits skip the unit logic. A negative n indexes digits below 0 and throws
        // ArrayIndexOutOfBoundsException.
        if (n < 10) {
            return new String[] { digits[(int)n] };
        }
        chars = String.valueOf(n).toCharArray();
        if (chars.length > units.length) {
            return ret;
        }
        // lastHigh: 上一次加入的是万/亿这样的分段单位
        boolean ignoreZero = false, hitZero = false, high = false, lastHigh = false;
        ArrayList<String> parts = new ArrayList(chars.length*2);
        // 从个位开始逐位处理，结果最后再反转
        for (int k= chars.length-1; k>=0; k--) {
            char c = chars[k];
            d = digits[c - '0'];
            u = units[chars.length-k-1];
            hitZero = c == '0';

            // A zero whose lower neighbour is also zero adds nothing, so a run of zeros yields a
            // single 零.
            ignoreZero = k < chars.length-1 && chars[k+1] == '0';

            // Positions 4, 8 and 12 are group units (万, 亿, 万), and they are added even when their
            // digit is zero.
            high = (chars.length- k-1) >= groupSize && (chars.length- k-1) % groupSize == 0;
            // An all-zero 万 group leaves its unit right before 亿, and that unit is replaced by a
            // single 零. For example, 100000000 gives 一亿. An all-zero 亿 group keeps its 亿.
            if (high && lastHigh && units[8].equals(u)) {
                int sz = parts.size();
                parts.remove(sz-1);
                if (!digits[0].equals(parts.get(sz-2))) {
                    parts.add( digits[0]);
                }
            }
            if (high || !hitZero) {
                parts.add(u);
                lastHigh = high;
            }
            // For 1005 the loop adds 个 五, then 零, then nothing, then 千 一; reversed and trimmed,
            // that is 一千零五.
            if (!hitZero || !ignoreZero && !high) {
                parts.add(d);
                lastHigh = false;
            }
        }
        Collections.reverse(parts);

        int sz = parts.size();

        d = parts.get(sz-1);
        if (digits[0].equals(d) || units[0].equals(d)) {
            parts.remove(sz-1);
        }
        // With oneOmit, 10 becomes 一十 after trimming and then 十.
        if (oneOmit && parts.get(0).equals(digits[1]) && parts.get(1).startsWith(units[1])) {
            parts.remove(0);
        }

        return parts.toArray(ret);
    }
}
