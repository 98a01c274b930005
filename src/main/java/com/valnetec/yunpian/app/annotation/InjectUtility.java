package com.valnetec.yunpian.app.annotation;

/**
 * Declares no fields or methods, so it carries no behaviour itself.
 */
public class InjectUtility {
}
