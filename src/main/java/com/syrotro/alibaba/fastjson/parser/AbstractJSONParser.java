/*
 * Empty abstract base with no members, so subclasses inherit nothing from it.
 */
package com.syrotro.alibaba.fastjson.parser;

public abstract class AbstractJSONParser {
}
