/*
 * String helpers for simple XML. Tags are found by plain indexOf on exact "<name>" and "</name>"
 * text, with no parsing, attribute support or nesting awareness.
 */
package com.quaralia.frame.core.xml;

public class XmlUtil {

    /**
     * Keeps only the digit characters, for example "v1.2a3" gives "123"; null gives "".
     */
    public static String extractDigits(String src) {
        if (src != null) {
            char[] tmp = src.toCharArray();

            StringBuffer res = new StringBuffer();
            for (char ch : tmp) {
                if (Character.isDigit(ch)) {
                    res.append(ch);
                }
            }
            return res.toString();
        } else {
            return "";
        }
    }

    /**
     * Uses the first start tag and the first end tag. For "<r><Status>True</Status></r>" and
     * "Status", begIndex is 3, the substring runs from 3 + 8 = 11 to endIndex 15, and the result
     * is "True". Null arguments or a substring exception give "".
     */
    public static String getTagContent(String xml, String tagName) {
        String res = "";
        if (xml != null && tagName != null) {
            try {
                String startTag = "<" + tagName + ">";
                String endTag = "</" + tagName + ">";
                int begIndex = xml.indexOf(startTag);
                int endIndex = xml.indexOf(endTag);
                String mid = xml.substring(begIndex + startTag.length(), endIndex);
                res = mid;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return res;
    }

    /**
     * Rebuilds the element from its inner text, so a missing tag yields an empty "<name></name>"
     * pair instead of "".
     */
    public static String wrapTag(String xml, String tagName) {
        String res = "";
        try {
            String mid = getTagContent(xml, tagName);
            res = "<" + tagName + ">" + mid + "</" + tagName + ">";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the first element including both tags; a null xml or a substring exception is caught
     * and gives "".
     */
    public static String getTagIncludingTags(String xml, String tagName) {
        String res = "";
        try {
            String startTag = "<" + tagName + ">";
            String endTag = "</" + tagName + ">";
            int begIndex = xml.indexOf(startTag);
            int endIndex = xml.indexOf(endTag);
            res = xml.substring(begIndex, endIndex + endTag.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Removes every CDATA opener and closer, wherever they occur. A null argument throws
     * NullPointerException.
     */
    public static String stripCData(String xmlValue) {
        return xmlValue.replace("<![CDATA[", "").replace("]]>", "");
    }

    /**
     * getTagContent returns "" instead of null, so stripCData always receives a string here.
     */
    public static String getTagTextWithoutCData(String xml, String tagName) {
        String xmlValue = getTagContent(xml, tagName);
        return stripCData(xmlValue);
    }
}
