/*
 * Wraps a parsed W3C DOM Document and answers lookups by tag name across the whole document. The
 * single-value getters throw ConfigurationException when a tag occurs more than once, while the
 * list getters gather every occurrence in document order. getMap turns the root element's children
 * into nested maps, lists and strings, which XMLReader turns into JSON; it calls normalize on
 * nodes as it goes.
 */
package jp.valradex.api.internal.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.valradex.api.conf.ConfigurationException;
import jp.valradex.api.internal.util.WMUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLをパースした情報を保持するクラス
 * 
 * 内部的な作りはW3CDomのNodeを使い回している。
 *
 */
public class XMLObject {
    private Document doc = null;

    public XMLObject(Document doc) {
        this.doc = doc;
    }

    /**
     * Converts one level of children recursively: named elements become map entries, elements
     * named with an _element suffix become list items in order, and comments and whitespace-only
     * text are skipped. The first text node with other characters ends the call and returns its
     * string, dropping anything gathered so far. A later element with the same name overwrites the
     * earlier map entry.
     */
    private Object makeJsonMap(NodeList childNodes) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<Object> list = new ArrayList<Object>();

        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            childNode.normalize();
            if (childNode.getNodeType() == Node.TEXT_NODE) {
                // テキストノードの場合、getTextContentだと0x09等制御文字も取得する
                String textContent = childNode.getTextContent();
                // 制御文字のみでなければ、ノード名はそのままでテキストをreturn
                // きっとこのテキストは親ノードのテキストであると判断。
                if (!textContent.matches("[ \\t\\r\\n]+")) {
                    return childNode.getNodeValue();
                }
            } else if (childNode.getNodeType() == Node.COMMENT_NODE) {
                // コメントは無視する
            } else if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) childNode;
                NodeList childList = elem.getChildNodes();

                String nodeName = childNode.getNodeName();

                // ノード名先頭のexを取り除く
                nodeName = nodeName.replaceAll("ex312_ex1", "312_ex1");
                nodeName = nodeName.replaceAll("ex312_ex2", "312_ex2");

                if (nodeName.endsWith("_element")) {
                    // _elementで終わる配列要素名
                    list.add(makeJsonMap(childList));
                } else {
                    // それ以外の名前付きオブジェクトの場合
                    map.put(nodeName, makeJsonMap(childList));
                }

            }
        }

        // When both kinds occur, the list wins and the map entries are lost; an element with no
        // children, or only whitespace, yields null.
        if (list.size() != 0) {
            // 配列要素っぽいものがあれば
            return list;
        } else if (map.size() != 0) {
            // マップ要素っぽいものがあれば
            return map;
        } else {
            // 何も無い場合
            return null;
        }
    }

    /**
     * XML内にある属性値を取得する
     *
     * @param tagName タグ名
     * @param key     属性名
     * @return 属性値
     * @throws ConfigurationException タグ名の指定が不正な場合
     */
    public String getAttribute(String tagName, String key)
            throws ConfigurationException {
        // Gives null when the tag or the attribute is absent, because getAttributes then returns a
        // map without the key.
        return getAttributes(tagName).get(key);
    }

    /**
     * タグ内にあるすべての属性値を取得する
     *
     * @param tagName タグ名
     * @return タグ内にあるすべての属性値
     * @throws ConfigurationException タグ名の指定が不正な場合
     */
    public Map<String, String> getAttributes(String tagName)
            throws ConfigurationException {
        Map<String, String> result = new HashMap<String, String>();

        // The tag must be unique in the whole document, not just at one level.
        NodeList list = doc.getElementsByTagName(tagName);
        if (list.getLength() > 1) {
            throw new ConfigurationException(WMUtility.makeMessage(
                    "指定されたタグが複数存在します。タグ名=%s", tagName));
        }

        Element elem = (Element) list.item(0);

        // With no matching tag, item(0) is null and an empty map comes back instead of an
        // exception.
        if (elem == null) {
            return result;
        }

        NamedNodeMap attrs = elem.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Node item = attrs.item(i);
            result.put(item.getNodeName(), item.getNodeValue());
        }

        return result;
    }

    /**
     * 指定されたすべてのタグについて、タグ内にあるすべての属性値をリスト形式で取得する
     *
     * @param tagName タグ名
     * @return タグ内にあるすべての属性値
     */
    public List<Map<String, String>> getAttributesList(String tagName) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();

        NodeList list = doc.getElementsByTagName(tagName);

        for (int j = 0; j < list.getLength(); j++) {
            // One map per occurrence; an element with no attributes adds an empty map.
            Map<String, String> map = new HashMap<String, String>();

            Element elem = (Element) list.item(j);

            NamedNodeMap attrs = elem.getAttributes();

            for (int i = 0; i < attrs.getLength(); i++) {
                Node item = attrs.item(i);
                map.put(item.getNodeName(), item.getNodeValue());
            }
            result.add(map);
        }

        return result;
    }

    /**
     * XML内にあるタグの値を取得する
     *
     * @param tagName タグ名
     * @return 値
     * @throws ConfigurationException タグ名の指定が不正な場合
     */
    public String getContent(String tagName) throws ConfigurationException {
        NodeList list = doc.getElementsByTagName(tagName);

        if (list.getLength() > 1) {
            throw new ConfigurationException(WMUtility.makeMessage(
                    "指定されたタグが複数存在します。タグ名=%s", tagName));
        }

        Node item = list.item(0);

        // An absent tag gives null; a present one gives all its text, including nested elements'
        // text and whitespace.
        if (item == null) {
            return null;
        }

        return item.getTextContent();
    }

    /**
     * XML内にあるすべての指定されたタグの値をリスト形式で取得する
     *
     * @param tagName タグ名
     * @return 値
     */
    public List<String> getContents(String tagName) {
        List<String> result = new ArrayList<String>();

        NodeList list = doc.getElementsByTagName(tagName);

        // Unlike getContent, repeats are allowed, and an absent tag gives an empty list.
        for (int i = 0; i < list.getLength(); i++) {
            Node item = list.item(i);
            result.add(item.getTextContent());
        }

        return result;
    }

    public Document getDocument() {
        return doc;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getMap() {
        // The cast needs the root's children to convert to a map; if they are all _element items
        // or plain text it throws ClassCastException, and a root with no element children gives
        // null.
        return (Map<String, Object>) makeJsonMap(doc.getDocumentElement()
                .getChildNodes());
    }
}
