package com.quaralia.frame.core.parser;

public class XmlParser extends XmlListParser {
}
