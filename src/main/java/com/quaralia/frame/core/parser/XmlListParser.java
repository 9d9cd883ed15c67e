package com.quaralia.frame.core.parser;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * XML list to models: every child element of the root is one entry, and each of its child
 * elements fills the model's public String field of the same name (case ignored).
 */
public class XmlListParser {

	public static <T> ArrayList<T> parse(String xml, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			Document doc = DocumentHelper.parseText(xml);
			for (Element entry : doc.getRootElement().elements()) {
				T item = clazz.newInstance();
				for (Element child : entry.elements()) {
					for (Field field : clazz.getFields()) {
						if (field.getType() == String.class && field.getName().equalsIgnoreCase(child.getName())) {
							field.set(item, child.getText());
						}
					}
				}
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List parseList(String xml, Class<?> clazz) {
		return parse(xml, clazz);
	}
}
